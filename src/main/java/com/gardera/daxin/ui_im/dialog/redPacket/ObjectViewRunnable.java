/*
 * Runs a deferred action on a stored object. Kinds 0 and 1 treat it as a GrabRedDialog$Builder$1$1
 * and call runPostedAction or finishPostedAction. Any other kind treats it as an ImageView for
 * RedWarsDialog$Builder$15.updateImageView.
 */
package com.gardera.daxin.ui_im.dialog.redPacket;

import android.widget.ImageView;

public final class ObjectViewRunnable implements Runnable {
    public final int kind;

    /**
     * Its type must fit kind, or the cast in run() throws ClassCastException.
     */
    public final Object target;

    public ObjectViewRunnable(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                GrabRedDialog$Builder$1$1.runPostedAction((GrabRedDialog$Builder$1$1) this.target);
                return;
            case 1:
                GrabRedDialog$Builder$1$1.finishPostedAction((GrabRedDialog$Builder$1$1) this.target);
                return;
            default:
                RedWarsDialog$Builder$15.updateImageView((ImageView) this.target);
                return;
        }
    }
}
