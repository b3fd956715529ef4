/*
 * Feeds each animation frame to a ShapeTextView, through GrabRedDialog.Builder.setBonusAnimValue
 * for kind 0 and RedWarsDialog.Builder.onBonusMoneyTick for any other kind.
 */
package com.gardera.daxin.ui_im.dialog.redPacket;

import android.animation.ValueAnimator;

import com.hjq.shape.view.ShapeTextView;

public final class TextViewAnimatorListener implements ValueAnimator.AnimatorUpdateListener {
    public final int kind;

    /**
     * The same view receives every frame of the animator this listener is attached to.
     */
    public final ShapeTextView textView;

    public TextViewAnimatorListener(ShapeTextView shapeTextView, int kind) {
        this.kind = kind;
        this.textView = shapeTextView;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        switch (this.kind) {
            case 0:
                GrabRedDialog.Builder.setBonusAnimValue(textView, valueAnimator);
                return;
            default:
                RedWarsDialog.Builder.onBonusMoneyTick(textView, valueAnimator);
                return;
        }
    }

}
