package com.gardera.daxin.ui_im.activity.chat;

import com.gardera.daxin.utils.ChatUiHelper;
import com.gardera.daxin.utils.LogUtil;
import com.gardera.daxin.http.model.ModelHelpers;

class ChatDescActivity$39 implements ChatUiHelper.OnBottomPanelStateListener {
    final ChatDescActivity activity;

    public ChatDescActivity$39(ChatDescActivity activity) {
        this.activity = activity;
    }

     @Override
     public void onBottomPanelStateChanged(boolean visible, int type, int height) {
        ModelHelpers.appendAndLog(height, LogUtil.IM, new StringBuilder("📱 底部面板状态变化 | 可见:").append(visible).append(" | 类型:").append(type).append(" | 高度:"));
        if (visible) {
           ChatDescActivity.n1(this.activity, false);
           ChatDescActivity.u1(this.activity, 0);
        }

        ChatDescActivity.j1(this.activity, visible);
        ChatDescActivity.b1(this.activity, type);
        ChatDescActivity.a1(this.activity, height);
        // The 50 ms delay lets the layout settle. On hide, V1 runs only if the keyboard (P) is not
        // showing in the meantime.
        ChatDescActivity.E(this.activity).postDelayed(() -> {
           if (visible) {
              ChatDescActivity.F1(this.activity);
           } else if (!ChatDescActivity.P(this.activity)) {
              ChatDescActivity.V1(this.activity);
           }

        }, 50L);
     }

     @Override
     public void onKeyboardStateChanged(boolean visible, int height) {
        LogUtil.e(LogUtil.IM, "🎹 键盘状态变化 | 可见:" + visible + " | 高度:" + height);
        // Showing the keyboard resets the panel to hidden, type -1 and height 0.
        if (visible) {
           ChatDescActivity.j1(this.activity, false);
           ChatDescActivity.b1(this.activity, -1);
           ChatDescActivity.a1(this.activity, 0);
        }

        ChatDescActivity.n1(this.activity, visible);
        ChatDescActivity.u1(this.activity, height);
        // Same delayed step: on hide, V1 runs only if the panel (M) is not open.
        ChatDescActivity.E(this.activity).postDelayed(() -> {
           if (visible) {
              ChatDescActivity.F1(this.activity);
           } else if (!ChatDescActivity.M(this.activity)) {
              ChatDescActivity.V1(this.activity);
           }

        }, 50L);
     }

     
  }
