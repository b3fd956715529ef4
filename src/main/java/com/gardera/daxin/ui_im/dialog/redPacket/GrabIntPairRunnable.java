/*
 * Defers a grab-guide retry on a GrabRedDialog.Builder with two ints, calling retryGrabGuideCount
 * for kind 0 and retryGrabGuide for any other kind.
 */
package com.gardera.daxin.ui_im.dialog.redPacket;

public final class GrabIntPairRunnable implements Runnable {
    public final int kind;

    /**
     * offsetX and offsetY keep this order in both target calls, and kind comes after them in the
     * constructor.
     */
    public final int offsetX;

    public final int offsetY;
    public final GrabRedDialog.Builder owner;

    public GrabIntPairRunnable(GrabRedDialog.Builder builder, int offsetX, int offsetY, int kind) {
        this.kind = kind;
        this.owner = builder;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                GrabRedDialog.Builder.retryGrabGuideCount(owner, offsetX, offsetY);
                return;
            default:
                GrabRedDialog.Builder.retryGrabGuide(owner, offsetX, offsetY);
                return;
        }
    }
}
