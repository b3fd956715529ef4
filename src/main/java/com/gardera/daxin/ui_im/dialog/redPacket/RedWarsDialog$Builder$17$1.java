/*
 * Finishes the 500 ms hold started by the enclosing listener: it writes the final balance into the
 * wallet text, broadcasts that text, hides the coin and loss-hint views and then runs the
 * income-complete callback.
 */
package com.gardera.daxin.ui_im.dialog.redPacket;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import com.gardera.daxin.ui_im.bean.MessageEvent;
import com.gardera.daxin.utils.CurrencyFormatter;

import org.greenrobot.eventbus.EventBus;

class RedWarsDialog$Builder$17$1 extends AnimatorListenerAdapter {
        final RedWarsDialog$Builder$17 parent;

        public RedWarsDialog$Builder$17$1(RedWarsDialog$Builder$17 parent) {
            this.parent = parent;
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            // 动画结束，更新钱包并清理
            parent.builder.walletBalanceTv.setText(CurrencyFormatter.formatPhpAmountNoUnit(parent.firstBalanceCents, false));
            // The sticky event carries the formatted string read back from the view, not the raw
            // number, and stays available to subscribers that register later.
            EventBus.getDefault().postSticky(new MessageEvent<>("updateBalance", parent.builder.walletBalanceTv.getText().toString()));
            if (parent.builder.tvWalletCoin != null) {
                parent.builder.tvWalletCoin.setVisibility(View.GONE);
            }
            if (parent.builder.tvLossHint != null) {
                parent.builder.tvLossHint.setVisibility(View.GONE);
            }

            if (parent.onIncomeComplete != null) {
                parent.onIncomeComplete.run();
            }
        }
    }
