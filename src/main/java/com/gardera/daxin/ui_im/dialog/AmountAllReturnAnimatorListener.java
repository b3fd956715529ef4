/*
 * Forwards animator update callbacks to one of two static handlers on
 * AmountAllReturnDialog.Builder. The integer kind, fixed at construction, picks the handler: 0
 * selects the primary handler and any other value the secondary one.
 */
package com.gardera.daxin.ui_im.dialog;

import android.animation.ValueAnimator;

public final class AmountAllReturnAnimatorListener implements ValueAnimator.AnimatorUpdateListener {
    public final int kind;
    public final AmountAllReturnDialog.Builder builder;

    public AmountAllReturnAnimatorListener(final AmountAllReturnDialog.Builder builder, final int kind) {
        this.kind = kind;
        this.builder = builder;
    }

    @Override
    public final void onAnimationUpdate(final ValueAnimator valueAnimator) {
        // The kind is final, so an instance always drives the same handler for every frame of the
        // animator it is attached to.
        switch (this.kind) {
            default:
                AmountAllReturnDialog.Builder.onSecondaryAnimatorUpdate(this.builder, valueAnimator);
                return;
            case 0:
                AmountAllReturnDialog.Builder.onPrimaryAnimatorUpdate(this.builder, valueAnimator);
        }
    }
}
