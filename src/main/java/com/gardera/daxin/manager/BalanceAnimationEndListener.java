/*
 * Runs when the balance count-up started by BalanceAnimationListener ends. It writes the final
 * balance, hides the views from z and A when present, passes the same formatted balance to
 * onBalanceUpdate on n's result when that is set, and then runs onComplete.
 */
package com.gardera.daxin.manager;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import com.gardera.daxin.utils.CurrencyFormatter;

/**
 * 余额滚动动画结束：显示最终余额、隐藏变动提示并通知回调
 */
class BalanceAnimationEndListener extends AnimatorListenerAdapter {
    final BalanceAnimationListener owner;

    public BalanceAnimationEndListener(BalanceAnimationListener owner) {
        this.owner = owner;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // Writing the exact finalBalance here replaces the last rounded float frame, which could
        // differ slightly from it.
        AutoGrabManager.y(owner.grabManager).setText(CurrencyFormatter.formatPhpAmountNoUnit(owner.finalBalance, true));
        if (AutoGrabManager.z(owner.grabManager) != null) {
            AutoGrabManager.z(owner.grabManager).setVisibility(View.GONE);
        }
        if (AutoGrabManager.A(owner.grabManager) != null) {
            AutoGrabManager.A(owner.grabManager).setVisibility(View.GONE);
        }
        if (AutoGrabManager.n(owner.grabManager) != null) {
            AutoGrabManager.n(owner.grabManager).onBalanceUpdate(CurrencyFormatter.formatPhpAmountNoUnit(owner.finalBalance, true));
        }
        // onComplete runs last, after all view changes, and may be null.
        if (owner.onComplete != null) {
            owner.onComplete.run();
        }
    }
}
