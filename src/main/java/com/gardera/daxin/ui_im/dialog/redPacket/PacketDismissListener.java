/*
 * Handles dialog dismissal for three builders. Kind 0 calls
 * GrabRedDialog.Builder.onAddDismissListener, kind 1 restores the soft input mode through the LL
 * send builder, and any other kind does the same through the RE send builder.
 * PacketDialogCreateListener sets that mode on create.
 */
package com.gardera.daxin.ui_im.dialog.redPacket;

import com.hjq.base.BaseDialog;

public final class PacketDismissListener implements BaseDialog.OnDismissListener {
    public final int kind;

    /**
     * Stored as the common BaseDialog.Builder and cast in onDismiss, so it must be the builder
     * type that kind names.
     */
    public final BaseDialog.Builder owner;

    public PacketDismissListener(BaseDialog.Builder builder, int kind) {
        this.kind = kind;
        this.owner = builder;
    }

    @Override
    public final void onDismiss(BaseDialog dialog) {
        switch (this.kind) {
            case 0:
                GrabRedDialog.Builder.onAddDismissListener((GrabRedDialog.Builder) owner, dialog);
                return;
            case 1:
                SendRedPacketLLDialog.Builder.restoreSoftInputMode((SendRedPacketLLDialog.Builder) owner, dialog);
                return;
            default:
                SendRedPacketREDialog.Builder.restoreSoftInputMode((SendRedPacketREDialog.Builder) owner, dialog);
                return;
        }
    }

}
