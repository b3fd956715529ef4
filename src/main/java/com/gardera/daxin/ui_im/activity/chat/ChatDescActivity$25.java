/*
 * Handles the same set-password dialog buttons as ChatDescActivity$24, with identical behaviour.
 * Cancel dismisses the dialog, and confirm dismisses it before choosing between the binding screen
 * and the password screen.
 */
package com.gardera.daxin.ui_im.activity.chat;

import android.text.TextUtils;

import com.hjq.base.BaseDialog;
import com.gardera.daxin.app.AppApplication;
import com.gardera.daxin.ui_im.activity.setting.SetPasswordActivity;
import com.gardera.daxin.ui_im.activity.setting.ThirdBindActivity;
import com.gardera.daxin.ui_im.dialog.SetPasswordDialog;

class ChatDescActivity$25 implements SetPasswordDialog.OnListener {
    final ChatDescActivity activity;

    public ChatDescActivity$25(ChatDescActivity activity) {
        this.activity = activity;
    }

     @Override
     public void onCancel(BaseDialog dialog) {
        dialog.dismiss();
     }

     @Override
     public void onConfirm(BaseDialog dialog) {
        dialog.dismiss();
        // A null or empty phone from X0's object opens ThirdBindActivity through the application
        // instance. Otherwise SetPasswordActivity starts from the activity's context with 3.
        if (TextUtils.isEmpty(ChatDescActivity.X0(this.activity).getPhone())) {
           ThirdBindActivity.start(AppApplication.getInstance());
        } else {
           SetPasswordActivity.start(this.activity.getContext(), 3);
        }

     }

     
  }
