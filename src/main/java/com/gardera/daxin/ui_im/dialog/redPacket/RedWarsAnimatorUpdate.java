/*
 * Passes each ValueAnimator frame to a red-wars dialog builder. The constructor index picks the
 * handler: 0 goes to onBalanceTick and any other value to onBalanceTickRepeat, and both receive
 * the animator so they can read its current value.
 */
package com.gardera.daxin.ui_im.dialog.redPacket;

import android.animation.ValueAnimator;

public final class RedWarsAnimatorUpdate implements ValueAnimator.AnimatorUpdateListener {
    public final int caseIndex;
    public final RedWarsDialog.Builder builder;

    public RedWarsAnimatorUpdate(RedWarsDialog.Builder builder, int i) {
        this.caseIndex = i;
        this.builder = builder;
    }

    @Override 
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        switch (this.caseIndex) {
            case 0:
                RedWarsDialog.Builder.onBalanceTick(this.builder, valueAnimator);
                return;
            default:
                RedWarsDialog.Builder.onBalanceTickRepeat(this.builder, valueAnimator);
                return;
        }
    }
}
