/*
 * Animator update listener bound to one AutoGrabManager. Opcode 0 forwards each frame to
 * onBalanceRollUpdate, and any other opcode forwards it to onBalanceRollUpdateAlt; both receive
 * the same manager and animator.
 */
package com.gardera.daxin.manager;

import android.animation.ValueAnimator;

public final class AutoGrabAnimatorListener implements ValueAnimator.AnimatorUpdateListener {
    public final int opcode;
    /**
     * Typed as AutoGrabManager rather than Object, so no cast can fail when frames arrive.
     */
    public final AutoGrabManager target;

    public AutoGrabAnimatorListener(AutoGrabManager autoGrabManager, int i) {
        this.opcode = i;
        this.target = autoGrabManager;
    }

    @Override // android.animation.ValueAnimator.AnimatorUpdateListener
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        switch (this.opcode) {
            case 0:
                AutoGrabManager.onBalanceRollUpdate(this.target, valueAnimator);
                return;
            default:
                AutoGrabManager.onBalanceRollUpdateAlt(this.target, valueAnimator);
                return;
        }
    }
}
