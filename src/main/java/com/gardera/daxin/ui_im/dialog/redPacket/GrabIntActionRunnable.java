/*
 * Posts one of eight GrabRedDialog.Builder steps that take a single int, such as
 * showListGuideLater, showExplainAfterMatch and the removeRedPacket variants. The int is stored
 * unchanged and passed as the step's only extra argument.
 */
package com.gardera.daxin.ui_im.dialog.redPacket;

public final class GrabIntActionRunnable implements Runnable {
    public final int kind;

    /**
     * Passed through as is, with no bounds check here, so any range rule lies in the target
     * method.
     */
    public final int index;
    public final GrabRedDialog.Builder owner;

    public GrabIntActionRunnable(GrabRedDialog.Builder builder, int index, int kind) {
        this.kind = kind;
        this.owner = builder;
        this.index = index;
    }

    @Override
    public final void run() {
        // Kind 7, or any value outside 0 to 6, reaches removeRedPacketRetry; kind 9, for example,
        // does not throw but calls that method.
        switch (this.kind) {
            case 0:
                GrabRedDialog.Builder.showListGuideLater(owner, index);
                return;
            case 1:
                GrabRedDialog.Builder.removeRedPacketLater(owner, index);
                return;
            case 2:
                GrabRedDialog.Builder.showListGuideAt(owner, index);
                return;
            case 3:
                GrabRedDialog.Builder.showListGuideNow(owner, index);
                return;
            case 4:
                GrabRedDialog.Builder.showGuideAfterMatch(owner, index);
                return;
            case 5:
                GrabRedDialog.Builder.removeRedPacketAgain(owner, index);
                return;
            case 6:
                GrabRedDialog.Builder.showExplainAfterMatch(owner, index);
                return;
            default:
                GrabRedDialog.Builder.removeRedPacketRetry(owner, index);
                return;
        }
    }

}
