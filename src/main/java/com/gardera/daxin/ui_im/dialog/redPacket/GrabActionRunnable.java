/*
 * Lets a GrabRedDialog.Builder post any of eight argument-free steps as a Runnable, among them
 * slidePrevFinish, resetAnimAndShowWithdraw, confirmIfEmpty and checkCachedCoupons. The builder is
 * the only captured state, and kind picks the step.
 */
package com.gardera.daxin.ui_im.dialog.redPacket;

public final class GrabActionRunnable implements Runnable {
    public final int kind;

    public final GrabRedDialog.Builder owner;

    /**
     * Kinds 0 to 6 select explicit cases; 7, or any other value including negatives, goes to
     * slideNextFinish.
     */
    public GrabActionRunnable(GrabRedDialog.Builder builder, int kind) {
        this.kind = kind;
        this.owner = builder;
    }

    @Override
    public final void run() {
        // Each case returns right after its call, so exactly one builder method runs per run().
        switch (this.kind) {
            case 0:
                GrabRedDialog.Builder.slidePrevFinish(owner);
                return;
            case 1:
                GrabRedDialog.Builder.resetAnimAndShowWithdraw(owner);
                return;
            case 2:
                GrabRedDialog.Builder.confirmIfEmpty(owner);
                return;
            case 3:
                GrabRedDialog.Builder.dismissOnEmpty(owner);
                return;
            case 4:
                GrabRedDialog.Builder.checkCachedCoupons(owner);
                return;
            case 5:
                GrabRedDialog.Builder.checkCachedWithdrawNow(owner);
                return;
            case 6:
                GrabRedDialog.Builder.resumeAfterReturnDialog(owner);
                return;
            default:
                GrabRedDialog.Builder.slideNextFinish(owner);
                return;
        }
    }

}
