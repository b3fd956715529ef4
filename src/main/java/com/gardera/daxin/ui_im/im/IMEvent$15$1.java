/*
 * Handles the two buttons of a SetPasswordDialog. Cancel only closes the dialog, while confirm
 * closes it and then opens a setup screen from the application context. The screen it opens
 * depends on the info object held by the enclosing CouponListenerImpl.
 */
package com.gardera.daxin.ui_im.im;

import android.text.TextUtils;

import com.hjq.base.BaseDialog;
import com.gardera.daxin.app.AppApplication;
import com.gardera.daxin.ui_im.activity.setting.SetPasswordActivity;
import com.gardera.daxin.ui_im.activity.setting.ThirdBindActivity;
import com.gardera.daxin.ui_im.dialog.SetPasswordDialog;

class IMEvent$15$1 implements SetPasswordDialog.OnListener {
    final CouponListenerImpl this$1;

    public IMEvent$15$1(CouponListenerImpl iMEvent$15) {
        this.this$1 = iMEvent$15;
    }

    @Override
    public void onCancel(BaseDialog baseDialog) {
        baseDialog.dismiss();
    }

    @Override // com.gardera.daxin.ui_im.dialog.SetPasswordDialog.OnListener
    public void onConfirm(BaseDialog baseDialog) {
        baseDialog.dismiss();
        // Only a non-null info with an empty phone opens ThirdBindActivity; a null info, or one
        // that has a phone, falls through to SetPasswordActivity with argument 3.
        if (this.this$1.info != null && TextUtils.isEmpty(this.this$1.info.getPhone())) {
            ThirdBindActivity.start(AppApplication.getInstance());
        } else {
            SetPasswordActivity.start(AppApplication.getInstance(), 3);
        }
    }
}
