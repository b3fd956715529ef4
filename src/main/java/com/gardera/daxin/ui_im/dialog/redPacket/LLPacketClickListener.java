/*
 * Routes clicks in a SendRedPacketLLDialog to one of three builder handlers by kind:
 * dismissOnClick, hideKeyboardAndDismiss or hideKeyboardOnClick. REPacketClickListener has the
 * same shape for SendRedPacketREDialog.
 */
package com.gardera.daxin.ui_im.dialog.redPacket;

import android.view.View;

public final class LLPacketClickListener implements View.OnClickListener {
    public final int kind;

    public final SendRedPacketLLDialog.Builder owner;

    public LLPacketClickListener(SendRedPacketLLDialog.Builder builder, int kind) {
        this.kind = kind;
        this.owner = builder;
    }

    @Override
    public final void onClick(View view) {
        // Kind 2, or any value other than 0 and 1, calls hideKeyboardOnClick; every branch passes
        // on the clicked view.
        switch (this.kind) {
            case 0:
                SendRedPacketLLDialog.Builder.dismissOnClick(owner, view);
                return;
            case 1:
                SendRedPacketLLDialog.Builder.hideKeyboardAndDismiss(owner, view);
                return;
            default:
                SendRedPacketLLDialog.Builder.hideKeyboardOnClick(owner, view);
                return;
        }
    }

}
