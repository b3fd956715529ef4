/*
 * Listener for an ExperienceDialog: confirming closes the dialog and then starts SearchActivity
 * from the application context, passing false as its second argument.
 */
package com.gardera.daxin.ui_im.im;

import com.hjq.base.BaseDialog;
import com.gardera.daxin.app.AppApplication;
import com.gardera.daxin.ui_im.activity.contact.SearchActivity;
import com.gardera.daxin.ui_im.dialog.ExperienceDialog;

class IMEvent$8$1$1 implements ExperienceDialog.OnListener {
    final IMEvent$8$1 this$2;

    public IMEvent$8$1$1(IMEvent$8$1 iMEvent$8$1) {
        this.this$2 = iMEvent$8$1;
    }

    @Override // com.gardera.daxin.ui_im.dialog.ExperienceDialog.OnListener
    public void onConfirm(BaseDialog baseDialog) {
        baseDialog.dismiss();
        SearchActivity.start(AppApplication.getInstance(), false);
    }
}
