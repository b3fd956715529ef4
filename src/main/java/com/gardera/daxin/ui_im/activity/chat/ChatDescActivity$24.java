/*
 * Handles the buttons of the set-password dialog opened from the chat screen. Cancel only closes
 * the dialog. Confirm closes it and then opens either the binding screen or the password screen,
 * depending on whether a phone is present.
 */
package com.gardera.daxin.ui_im.activity.chat;

import android.text.TextUtils;

import com.hjq.base.BaseDialog;
import com.gardera.daxin.app.AppApplication;
import com.gardera.daxin.ui_im.activity.setting.SetPasswordActivity;
import com.gardera.daxin.ui_im.activity.setting.ThirdBindActivity;
import com.gardera.daxin.ui_im.dialog.SetPasswordDialog;

class ChatDescActivity$24 implements SetPasswordDialog.OnListener {
    final ChatDescActivity activity;

    public ChatDescActivity$24(ChatDescActivity activity) {
        this.activity = activity;
    }

     @Override
     public void onCancel(BaseDialog dialog) {
        dialog.dismiss();
     }

     @Override
     public void onConfirm(BaseDialog dialog) {
        dialog.dismiss();
        // TextUtils.isEmpty treats null and an empty phone alike, and either one leads to
        // ThirdBindActivity, started from the application context. Any non-empty phone opens
        // SetPasswordActivity with the argument 3.
        if (TextUtils.isEmpty(ChatDescActivity.X0(this.activity).getPhone())) {
           ThirdBindActivity.start(AppApplication.getInstance());
        } else {
           SetPasswordActivity.start(this.activity.getContext(), 3);
        }

     }

     
  }
