/*
 * Forwards each ValueAnimator frame to one of two static handlers, chosen by the opcode fixed at
 * construction. Opcode 0 casts target to AutoGrabManager$19, and any other opcode casts it to
 * ShapeTextView.
 */
package com.gardera.daxin.manager;

import android.animation.ValueAnimator;

import com.hjq.shape.view.ShapeTextView;

public final class AnimatorDispatcher implements ValueAnimator.AnimatorUpdateListener {
    public final int opcode;
    public final Object target;

    public AnimatorDispatcher(Object target, int opcode) {
        this.opcode = opcode;
        this.target = target;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animator) {
        // The target must have the type its opcode expects, or the cast throws ClassCastException
        // on the first frame rather than at construction.
        switch (this.opcode) {
            case 0:
                AutoGrabManager$19.onRollAnimationUpdate((AutoGrabManager$19) this.target, animator);
                return;
            default:
                AutoGrabManager.onBonusRollUpdate((ShapeTextView) this.target, animator);
                return;
        }
    }
}
