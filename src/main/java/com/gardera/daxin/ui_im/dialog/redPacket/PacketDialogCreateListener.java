/*
 * Sets the soft input mode when a send-red-packet dialog is created. Kind 0 calls the LL builder's
 * setDialogSoftInputMode and any other kind calls the RE builder's; apart from kind, no state is
 * held.
 */
package com.gardera.daxin.ui_im.dialog.redPacket;

import com.hjq.base.BaseDialog;

public final class PacketDialogCreateListener implements BaseDialog.OnCreateListener {
    public final int kind;

    public PacketDialogCreateListener(int kind) {
        this.kind = kind;
    }

    @Override
    public final void onCreate(BaseDialog dialog) {
        switch (this.kind) {
            case 0:
                SendRedPacketLLDialog.Builder.setDialogSoftInputMode(dialog);
                return;
            default:
                SendRedPacketREDialog.Builder.setDialogSoftInputMode(dialog);
                return;
        }
    }

}
