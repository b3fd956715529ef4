/*
 * Forwards each ValueAnimator frame to one of two GrabRedDialog.Builder balance-tick methods,
 * selected once by kind when the listener is built.
 */
package com.gardera.daxin.ui_im.dialog.redPacket;

import android.animation.ValueAnimator;

public final class GrabAnimatorListener implements ValueAnimator.AnimatorUpdateListener {
    public final int kind;

    public final GrabRedDialog.Builder owner;

    public GrabAnimatorListener(GrabRedDialog.Builder builder, int kind) {
        this.kind = kind;
        this.owner = builder;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        // Called on every frame; kind 0 goes to updateBalanceTick, and any other value goes to
        // updateBalanceTickAlt.
        switch (this.kind) {
            case 0:
                GrabRedDialog.Builder.updateBalanceTick(owner, valueAnimator);
                return;
            default:
                GrabRedDialog.Builder.updateBalanceTickAlt(owner, valueAnimator);
                return;
        }
    }

}
