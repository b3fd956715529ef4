/*
 * Defers a coupon step that needs a list on a GrabRedDialog.Builder, picking one of seven targets
 * by kind, such as showCouponsBeforeReturn, showCouponsAfterFlips or showCachedCoupons. The list
 * is stored by reference, not copied, so changes made to it before run() executes are visible to
 * the target.
 */
package com.gardera.daxin.ui_im.dialog.redPacket;

import java.util.List;

public final class GrabListActionRunnable implements Runnable {
    public final int kind;

    public final GrabRedDialog.Builder owner;
    public final List items;

    public GrabListActionRunnable(GrabRedDialog.Builder builder, List items, int kind) {
        this.kind = kind;
        this.owner = builder;
        this.items = items;
    }

    @Override
    public final void run() {
        // Kinds 0 to 5 are explicit; 6 or any other value goes to showReturnCoupons.
        switch (this.kind) {
            case 0:
                GrabRedDialog.Builder.showCouponsBeforeReturn(owner, items);
                return;
            case 1:
                GrabRedDialog.Builder.showCouponsAfterFinish(owner, items);
                return;
            case 2:
                GrabRedDialog.Builder.showCouponsOrContinue(owner, items);
                return;
            case 3:
                GrabRedDialog.Builder.showCouponsAfterFlips(owner, items);
                return;
            case 4:
                GrabRedDialog.Builder.showCachedCoupons(owner, items);
                return;
            case 5:
                GrabRedDialog.Builder.showCouponsAfterUpdate(owner, items);
                return;
            default:
                GrabRedDialog.Builder.showReturnCoupons(owner, items);
                return;
        }
    }
}
