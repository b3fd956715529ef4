/*
 * Listener for a WithdrawHintDialog: confirming closes the dialog, then passes the IMEvent reached
 * through the enclosing IMEvent$8$1's outer field to IMEvent.q.
 */
package com.gardera.daxin.ui_im.im;

import com.hjq.base.BaseDialog;
import com.gardera.daxin.ui_im.dialog.WithdrawHintDialog;

class IMEvent$8$1$2 implements WithdrawHintDialog.OnListener {
    final IMEvent$8$1 this$2;

    public IMEvent$8$1$2(IMEvent$8$1 iMEvent$8$1) {
        this.this$2 = iMEvent$8$1;
    }

    @Override // com.gardera.daxin.ui_im.dialog.WithdrawHintDialog.OnListener
    public void onConfirm(BaseDialog baseDialog) {
        baseDialog.dismiss();
        IMEvent.q(this.this$2.outer.imEvent);
    }
}
