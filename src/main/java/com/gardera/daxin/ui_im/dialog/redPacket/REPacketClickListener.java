/*
 * Routes clicks in a SendRedPacketREDialog to one of three builder handlers by kind:
 * dismissOnClick, hideKeyboardAndDismiss or hideKeyboardOnClick. It matches LLPacketClickListener,
 * but its calls target the RE builder.
 */
package com.gardera.daxin.ui_im.dialog.redPacket;

import android.view.View;

public final class REPacketClickListener implements View.OnClickListener {
    public final int kind;

    public final SendRedPacketREDialog.Builder owner;

    public REPacketClickListener(SendRedPacketREDialog.Builder builder, int kind) {
        this.kind = kind;
        this.owner = builder;
    }

    @Override
    public final void onClick(View view) {
        // Kind 2, or any value other than 0 and 1, calls hideKeyboardOnClick; every branch passes
        // on the clicked view.
        switch (this.kind) {
            case 0:
                SendRedPacketREDialog.Builder.dismissOnClick(owner, view);
                return;
            case 1:
                SendRedPacketREDialog.Builder.hideKeyboardAndDismiss(owner, view);
                return;
            default:
                SendRedPacketREDialog.Builder.hideKeyboardOnClick(owner, view);
                return;
        }
    }

}
