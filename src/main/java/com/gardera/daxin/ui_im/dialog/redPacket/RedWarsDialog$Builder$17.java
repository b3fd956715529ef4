/*
 * Runs when the balance animation ends: it pins the wallet text to firstBalanceCents, hides the
 * coin text and shows the loss as a negative amount when there is one. It then starts a 500 ms
 * animator whose start and end values are equal, and the nested adapter on that animator does the
 * final cleanup and runs onIncomeComplete when it ends.
 */
package com.gardera.daxin.ui_im.dialog.redPacket;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.gardera.daxin.utils.CurrencyFormatter;

class RedWarsDialog$Builder$17 extends AnimatorListenerAdapter {
        final RedWarsDialog.Builder builder;
        final long firstBalanceCents;
        final long lose;
        final Runnable onIncomeComplete;

        public RedWarsDialog$Builder$17(RedWarsDialog.Builder builder, long firstBalanceCents, long lose, Runnable onIncomeComplete) {
            this.builder = builder;
            this.firstBalanceCents = firstBalanceCents;
            this.lose = lose;
            this.onIncomeComplete = onIncomeComplete;
        }

        /**
         * Each frame rounds the animated float back to a whole number before formatting; with
         * equal start and end values, e.g. 12345 to 12345, every frame writes the same text.
         */
        private void updateBalanceText(ValueAnimator animation) {
            float value = (float) animation.getAnimatedValue();

            long balance = Math.round(value);
            builder.walletBalanceTv.setText(CurrencyFormatter.formatPhpAmountNoUnit(balance, false));
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            // 动画结束，更新钱包并清理
            builder.walletBalanceTv.setText(CurrencyFormatter.formatPhpAmountNoUnit(firstBalanceCents, false));
            if (builder.tvWalletCoin != null) {
                builder.tvWalletCoin.setVisibility(View.GONE);
            }

            if (builder.tvLossHint != null) {
                // A loss of zero or less leaves the hint view as it was; e.g. lose 250 shows the
                // formatted 250 with a leading minus.
                if (lose > 0) {
                    // 加上负号
                    String loseText = "-" + CurrencyFormatter.formatPhpAmount(lose, false);
                    // 显示 Hint
                    builder.tvLossHint.setText(loseText);
                    builder.tvLossHint.setVisibility(View.VISIBLE);
                    builder.tvLossHint.setAlpha(1.0f); // 保证完全显现
                    builder.tvLossHint.setScaleX(1.0f);
                    builder.tvLossHint.setScaleY(1.0f);
                }
            }

            // 余额保持不变，区间从 firstBalanceCents -> firstBalanceCents，纯粹作为 500ms 的倒计时
            float startValue = (float) firstBalanceCents;
            float endValue = (float) firstBalanceCents;

            ValueAnimator balanceFinalAnim = ValueAnimator.ofFloat(startValue, endValue);

            // 时长 500 毫秒（半秒）
            balanceFinalAnim.setDuration(500);

            balanceFinalAnim.setInterpolator(new DecelerateInterpolator());
            balanceFinalAnim.addUpdateListener(this::updateBalanceText);

            // The listener is registered before start so the end callback is in place when the 500
            // ms elapse.
            balanceFinalAnim.addListener(new RedWarsDialog$Builder$17$1(this));

            balanceFinalAnim.start();
        }
    }
