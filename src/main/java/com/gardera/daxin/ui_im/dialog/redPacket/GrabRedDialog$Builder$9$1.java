/*
 * Closes the balance count-up. It writes the exact final balance, broadcasts the displayed text as
 * a sticky "updateBalance" event, hides the income and loss labels, and then runs the optional
 * completion callback last.
 */
package com.gardera.daxin.ui_im.dialog.redPacket;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.gardera.daxin.ui_im.bean.MessageEvent;
import com.gardera.daxin.utils.CurrencyFormatter;

import org.greenrobot.eventbus.EventBus;

class GrabRedDialog$Builder$9$1 extends AnimatorListenerAdapter {
    final GrabRedDialog$Builder$9 this$1;

    public GrabRedDialog$Builder$9$1(final GrabRedDialog$Builder$9 this$1) {
        super();
        this.this$1 = this$1;
    }

    @Override
    public void onAnimationEnd(final Animator animation) {
        // Setting the long finalBalance directly corrects any rounding left by the float-based
        // animation frames.
        GrabRedDialog.Builder.getBalanceView(this$1.this$0).setText(CurrencyFormatter.formatPhpAmountNoUnit(this$1.val$finalBalance, false));
        // The event carries the formatted text read back from the view, not the numeric balance.
        EventBus.getDefault().postSticky(new MessageEvent<>("updateBalance", GrabRedDialog.Builder.getBalanceView(this$1.this$0).getText().toString()));
        if (GrabRedDialog.Builder.getIncomeView(this$1.this$0) != null) {
            // 8 is the value of View.GONE.
            GrabRedDialog.Builder.getIncomeView(this$1.this$0).setVisibility(8);
        }
        if (GrabRedDialog.Builder.getLossView(this$1.this$0) != null) {
            GrabRedDialog.Builder.getLossView(this$1.this$0).setVisibility(8);
        }
        // The completion runnable may be null; it runs only after the balance and labels are
        // settled.
        Runnable onIncomeComplete = this$1.val$onIncomeComplete;
        if (onIncomeComplete != null) {
            onIncomeComplete.run();
        }
    }
}
