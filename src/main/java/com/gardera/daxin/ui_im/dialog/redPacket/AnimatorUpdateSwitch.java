/*
 * Forwards ValueAnimator update callbacks to one of two static handlers. The case index is fixed
 * at construction: 0 casts the held adapter to GrabRedDialog$Builder$9, and any other value casts
 * it to RedWarsDialog$Builder$17.
 */
package com.gardera.daxin.ui_im.dialog.redPacket;

import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;

public final class AnimatorUpdateSwitch implements ValueAnimator.AnimatorUpdateListener {
    public final int caseIndex;
    public final AnimatorListenerAdapter adapter;

    public AnimatorUpdateSwitch(AnimatorListenerAdapter animatorListenerAdapter, int i) {
        this.caseIndex = i;
        this.adapter = animatorListenerAdapter;
    }

    @Override 
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        switch (this.caseIndex) {
            case 0:
                GrabRedDialog$Builder$9.updateAnimatedBalance((GrabRedDialog$Builder$9) this.adapter, valueAnimator);
                return;
            default:
                // Every index other than 0 lands here, so such an index must be paired with a
                // RedWarsDialog$Builder$17 adapter, or the cast throws ClassCastException.
                RedWarsDialog$Builder$17.handleAnimationUpdate((RedWarsDialog$Builder$17) this.adapter, valueAnimator);
                return;
        }
    }
}
