/*
 * Runs when an earlier animation ends. It shows firstBalance and hides the income label. When lose
 * is positive it shows the loss as a minus amount. It then counts the balance text from
 * firstBalance to finalBalance over 500 ms with a decelerating curve, and
 * GrabRedDialog$Builder$9$1 finishes on the exact final value.
 */
package com.gardera.daxin.ui_im.dialog.redPacket;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.gardera.daxin.utils.CurrencyFormatter;

class GrabRedDialog$Builder$9 extends AnimatorListenerAdapter {
    final GrabRedDialog.Builder this$0;
    final long val$firstBalance;
    final long val$lose;
    final long val$finalBalance;
    final Runnable val$onIncomeComplete;

    public GrabRedDialog$Builder$9(GrabRedDialog.Builder this$0, long val$firstBalance, long val$lose, long val$finalBalance, Runnable val$onIncomeComplete) {
        this.this$0 = this$0;
        this.val$firstBalance = val$firstBalance;
        this.val$lose = val$lose;
        this.val$finalBalance = val$finalBalance;
        this.val$onIncomeComplete = val$onIncomeComplete;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        GrabRedDialog.Builder.getBalanceView(this.this$0).setText(CurrencyFormatter.formatPhpAmountNoUnit(val$firstBalance, false));
        if (GrabRedDialog.Builder.getIncomeView(this.this$0) != null)
            GrabRedDialog.Builder.getIncomeView(this.this$0).setVisibility(View.GONE);
        // A loss of zero or less leaves the loss label untouched. Alpha and scale are reset to 1
        // so the label shows at full size and opacity, whatever values it held before.
        if (GrabRedDialog.Builder.getLossView(this.this$0) != null && val$lose > 0) {
            String lossStr = "-" + CurrencyFormatter.formatPhpAmount(val$lose, false);
            GrabRedDialog.Builder.getLossView(this.this$0).setText(lossStr);
            GrabRedDialog.Builder.getLossView(this.this$0).setVisibility(View.VISIBLE);
            GrabRedDialog.Builder.getLossView(this.this$0).setAlpha(1f);
            GrabRedDialog.Builder.getLossView(this.this$0).setScaleX(1f);
            GrabRedDialog.Builder.getLossView(this.this$0).setScaleY(1f);
        }
        // ofFloat turns both longs into floats. Values above 16,777,216 can round in the middle
        // frames, which is why the end listener writes the exact long.
        ValueAnimator anim = ValueAnimator.ofFloat(val$firstBalance, val$finalBalance);
        anim.setDuration(500);
        anim.setInterpolator(new DecelerateInterpolator());
        anim.addUpdateListener(animation2 -> setAnimatedBalance(animation2));
        // The end listener replaces the last animated frame with finalBalance and triggers the
        // completion callback.
        anim.addListener(new GrabRedDialog$Builder$9$1(this));
        anim.start();
    }

    private void setAnimatedBalance(ValueAnimator animation) {
        // Each frame's float is rounded to the nearest whole unit before formatting, e.g. 12172.6
        // becomes 12173.
        long current = Math.round((Float) animation.getAnimatedValue());
        GrabRedDialog.Builder.getBalanceView(this.this$0).setText(CurrencyFormatter.formatPhpAmountNoUnit(current, false));
    }
}
