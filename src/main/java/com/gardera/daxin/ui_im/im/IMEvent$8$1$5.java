/*
 * Handles the three actions of a ChargeSuccessDialog, using the ex and outer fields of the
 * enclosing IMEvent$8$1. Cancel closes the dialog. Confirm closes it and hands the IMEvent to
 * IMEvent.t or IMEvent.s, depending on the group ID. The description action opens an in-app
 * browser on a campaign page.
 */
package com.gardera.daxin.ui_im.im;

import android.text.TextUtils;

import com.hjq.base.BaseDialog;
import com.gardera.daxin.R;
import com.gardera.daxin.app.AppApplication;
import com.gardera.daxin.ui_im.activity.BrowserActivity;
import com.gardera.daxin.ui_im.dialog.ChargeSuccessDialog;
import com.gardera.daxin.http.model.ModelHelpers;

class IMEvent$8$1$5 implements ChargeSuccessDialog.OnListener {
    final IMEvent$8$1 this$2;

    public IMEvent$8$1$5(IMEvent$8$1 iMEvent$8$1) {
        this.this$2 = iMEvent$8$1;
    }

    @Override // com.gardera.daxin.ui_im.dialog.ChargeSuccessDialog.OnListener
    public void onCancel(BaseDialog baseDialog) {
        baseDialog.dismiss();
    }

    @Override // com.gardera.daxin.ui_im.dialog.ChargeSuccessDialog.OnListener
    public void onConfirm(BaseDialog baseDialog) {
        baseDialog.dismiss();
        // A null or empty group ID, or the string "0", takes the t branch; any other ID, such as
        // "42", is passed on to s.
        if (TextUtils.isEmpty(this.this$2.ex.getGroupID()) || this.this$2.ex.getGroupID().equals("0")) {
            IMEvent.t(this.this$2.outer.imEvent);
        } else {
            IMEvent.s(this.this$2.outer.imEvent, this.this$2.ex.getGroupID());
        }
    }

    @Override // com.gardera.daxin.ui_im.dialog.ChargeSuccessDialog.OnListener
    public void onDesc(BaseDialog baseDialog) {
        // The URL joins the H5 base URL derived from the dialog with "campaign.html"; unlike the
        // other actions, this one leaves the dialog open behind the browser.
        String url = ModelHelpers.joinUrl(ModelHelpers.h5BaseUrl(baseDialog), "campaign.html");
        BrowserActivity.start(AppApplication.getInstance(), url,
                AppApplication.getInstance().getString(R.string.s_mine_item_mission), false, "onlyTaskpage=1");
    }
}
