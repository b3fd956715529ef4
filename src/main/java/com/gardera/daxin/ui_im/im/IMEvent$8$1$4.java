/*
 * Listener for a WithdrawLeftDialog; confirming only dismisses the dialog and starts nothing else,
 * so it serves as a plain acknowledgement.
 */
package com.gardera.daxin.ui_im.im;

import com.hjq.base.BaseDialog;
import com.gardera.daxin.ui_im.dialog.WithdrawLeftDialog;

class IMEvent$8$1$4 implements WithdrawLeftDialog.OnListener {
    final IMEvent$8$1 this$2;

    public IMEvent$8$1$4(IMEvent$8$1 iMEvent$8$1) {
        this.this$2 = iMEvent$8$1;
    }

    @Override // com.gardera.daxin.ui_im.dialog.WithdrawLeftDialog.OnListener
    public void onConfirm(BaseDialog baseDialog) {
        baseDialog.dismiss();
    }
}
