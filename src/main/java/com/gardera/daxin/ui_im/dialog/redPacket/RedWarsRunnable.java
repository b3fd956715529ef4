/*
 * A Runnable that runs one of three red-wars builder actions chosen by its constructor index.
 * Index 0 calls playPendingCoupons, 1 calls showPendingCouponsAfterFlip, and any other value calls
 * showPendingCouponsThenClear.
 */
package com.gardera.daxin.ui_im.dialog.redPacket;

public final class RedWarsRunnable implements Runnable {
    public final int caseIndex;
    public final RedWarsDialog.Builder builder;

    public RedWarsRunnable(RedWarsDialog.Builder builder, int i) {
        this.caseIndex = i;
        this.builder = builder;
    }

    @Override 
    public final void run() {
        switch (this.caseIndex) {
            case 0:
                RedWarsDialog.Builder.playPendingCoupons(this.builder);
                return;
            case 1:
                RedWarsDialog.Builder.showPendingCouponsAfterFlip(this.builder);
                return;
            default:
                RedWarsDialog.Builder.showPendingCouponsThenClear(this.builder);
                return;
        }
    }
}
