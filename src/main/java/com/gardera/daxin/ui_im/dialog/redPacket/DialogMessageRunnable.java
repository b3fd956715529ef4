/*
 * Defers work on a dialog builder with one payload, chosen by kind. Kinds 0 and 1 pass a Message
 * to GrabRedDialog.Builder, and any other kind passes a List to
 * RedWarsDialog.Builder.showCouponsFromList. The builder and the payload must both match kind,
 * since run() casts each of them.
 */
package com.gardera.daxin.ui_im.dialog.redPacket;

import com.hjq.base.BaseDialog;

import io.openim.android.sdk.models.Message;

import java.util.List;

public final class DialogMessageRunnable implements Runnable {
    public final int kind;

    /**
     * Typed as the shared BaseDialog.Builder base so that one field serves both dialog builders.
     */
    public final BaseDialog.Builder dialogBuilder;
    public final Object payload;

    public DialogMessageRunnable(BaseDialog.Builder builder, Object payload, int kind) {
        this.kind = kind;
        this.dialogBuilder = builder;
        this.payload = payload;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                GrabRedDialog.Builder.handleAddRedPacketLater((GrabRedDialog.Builder) dialogBuilder, (Message) payload);
                return;
            case 1:
                GrabRedDialog.Builder.handleAddRedPacketRetry((GrabRedDialog.Builder) dialogBuilder, (Message) payload);
                return;
            default:
                // The List is raw, so its element types are not checked here.
                RedWarsDialog.Builder.showCouponsFromList((RedWarsDialog.Builder) dialogBuilder, (List) payload);
                return;
        }
    }

}
