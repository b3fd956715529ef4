/*
 * Attached to an earlier animation. When that animation ends, it shows firstBalance and hides z's
 * view. When lose is positive, it shows the deducted amount with a minus sign. It then starts a
 * 500 ms decelerating count from firstBalance to finalBalance. Each frame rewrites the balance
 * text, and BalanceAnimationEndListener closes the sequence.
 */
package com.gardera.daxin.manager;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.gardera.daxin.utils.CurrencyFormatter;

/**
 * 余额动画回调：动画结束后显示扣除金额，并将余额滚动到最终值
 */
class BalanceAnimationListener extends AnimatorListenerAdapter {
    final AutoGrabManager grabManager;
    final long firstBalance;
    final long lose;
    final long finalBalance;
    /**
     * Not used here; it is handed to BalanceAnimationEndListener, which runs it after the
     * count-up.
     */
    final Runnable onComplete;

    public BalanceAnimationListener(AutoGrabManager owner, long firstBalance,
                                    long lose, long finalBalance, Runnable onComplete) {
        this.grabManager = owner;
        this.firstBalance = firstBalance;
        this.lose = lose;
        this.finalBalance = finalBalance;
        this.onComplete = onComplete;
    }

    private void updateBalanceText(ValueAnimator valueAnimator) {
        // The animator works on floats, so each frame is rounded to a whole long; for example,
        // 1234.6 is shown as 1235.
        long animatedValue = Math.round((Float) valueAnimator.getAnimatedValue());
        AutoGrabManager.y(grabManager).setText(CurrencyFormatter.formatPhpAmountNoUnit(animatedValue, true));
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        AutoGrabManager.y(grabManager).setText(CurrencyFormatter.formatPhpAmountNoUnit(firstBalance, true));
        if (AutoGrabManager.z(grabManager) != null) {
            AutoGrabManager.z(grabManager).setVisibility(View.GONE);
        }
        // The deduction is shown only when lose is above zero. Alpha and scale are set back to 1,
        // so it appears at full size whatever state it was left in.
        if (AutoGrabManager.A(grabManager) != null && lose > 0) {
            String text = "-" + CurrencyFormatter.formatPhpAmount(lose, false); // 添加减号，PHP格式
            AutoGrabManager.A(grabManager).setText(text);
            AutoGrabManager.A(grabManager).setVisibility(View.VISIBLE);
            AutoGrabManager.A(grabManager).setAlpha(1.0f);
            AutoGrabManager.A(grabManager).setScaleX(1.0f);
            AutoGrabManager.A(grabManager).setScaleY(1.0f);

        }
        // ofFloat takes floats, so very large balances lose precision in the middle frames; the
        // end listener writes the exact final value.
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(firstBalance, finalBalance);
        valueAnimator.setDuration(500);
        valueAnimator.setInterpolator(new DecelerateInterpolator());
        valueAnimator.addUpdateListener(this::updateBalanceText);
        valueAnimator.addListener(new BalanceAnimationEndListener(this));
        valueAnimator.start();
    }
}
