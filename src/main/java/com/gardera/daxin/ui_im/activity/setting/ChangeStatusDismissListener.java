/*
 * Forwards a dialog's dismissal straight to a static handler and keeps no state of its own.
 */
package com.gardera.daxin.ui_im.activity.setting;

import com.hjq.base.BaseDialog;

public final class ChangeStatusDismissListener
        implements com.hjq.base.BaseDialog.OnDismissListener {

    @Override
    public final void onDismiss(BaseDialog dialog) {
        ChangeStatusActivity$1.onDialogDismissed(dialog);
    }
}
