/*
 * Keeps the chat screen's record of which bottom input area is open, the panel or the soft
 * keyboard, and moves the floating buttons after each change. Both callbacks treat the two areas
 * as exclusive: when one becomes visible, the other's flag and height are cleared before the new
 * state is stored. The button work is posted to the activity's handler, so it runs after every
 * field is written, and it reads the other area's flag only at that later moment.
 */
package com.gardera.daxin.ui_im.activity.chat;

import com.gardera.daxin.utils.ChatUiHelper;
import com.gardera.daxin.utils.LogUtil;
import com.gardera.daxin.http.model.ModelHelpers;

class BottomPanelStateListener implements ChatUiHelper.OnBottomPanelStateListener {
    final ChatDescActivity activity;

    public BottomPanelStateListener(ChatDescActivity activity) {
        this.activity = activity;
    }

     @Override
     public void onBottomPanelStateChanged(boolean visible, int type, int height) {
        ModelHelpers.appendAndLog(height, LogUtil.IM, new StringBuilder("📱 底部面板状态变化 | 可见:").append(visible).append(" | 类型:").append(type).append(" | 高度:"));
        if (visible) {
           // A visible panel replaces the keyboard, so the keyboard flag and height are zeroed
           // first; a panel hide leaves the keyboard state as it was.
           ChatDescActivity.setKeyboardVisible(this.activity, false);
           ChatDescActivity.setKeyboardHeight(this.activity, 0);
        }

        // All three panel fields are written on every call, so a hide stores the height and type
        // that were passed in.
        ChatDescActivity.setBottomPanelVisible(this.activity, visible);
        ChatDescActivity.setCurrentPanelType(this.activity, type);
        ChatDescActivity.setCurrentPanelHeight(this.activity, height);
        // The 50 ms delay lets the layout settle. On hide, the buttons go back only if the keyboard
        // is not showing in the meantime.
        ChatDescActivity.getHandler(this.activity).postDelayed(() -> {
           if (visible) {
              ChatDescActivity.callAdjustFloatingButtons(this.activity);
           } else if (!ChatDescActivity.isKeyboardVisible(this.activity)) {
              ChatDescActivity.callResetFloatingButtons(this.activity);
           }

        }, 50L);
     }

     @Override
     public void onKeyboardStateChanged(boolean visible, int height) {
        LogUtil.e(LogUtil.IM, "🎹 键盘状态变化 | 可见:" + visible + " | 高度:" + height);
        if (visible) {
           ChatDescActivity.setBottomPanelVisible(this.activity, false);
           // The panel type is stored as -1 together with the hidden flag and zero height; a
           // keyboard hide leaves the panel fields untouched.
           ChatDescActivity.setCurrentPanelType(this.activity, -1);
           ChatDescActivity.setCurrentPanelHeight(this.activity, 0);
        }

        // Written before the delayed step is posted, so the lambda below sees the new keyboard
        // state.
        ChatDescActivity.setKeyboardVisible(this.activity, visible);
        ChatDescActivity.setKeyboardHeight(this.activity, height);
        // Same delayed step: on hide, the buttons go back only if the panel is not open.
        ChatDescActivity.getHandler(this.activity).postDelayed(() -> {
           if (visible) {
              ChatDescActivity.callAdjustFloatingButtons(this.activity);
           } else if (!ChatDescActivity.isBottomPanelVisible(this.activity)) {
              ChatDescActivity.callResetFloatingButtons(this.activity);
           }

        }, 50L);
     }

     
  }
