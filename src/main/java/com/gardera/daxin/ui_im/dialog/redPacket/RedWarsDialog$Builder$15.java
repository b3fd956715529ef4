/*
 * Reacts to the coin-fly animation for a settlement: when the flight starts it shows the builder's
 * coin container and plays a sound, each arriving coin bumps the wallet icon to 1.1 scale and
 * back, and once every coin has landed it hands the captured amount, loss, fee, completion
 * callback and final-settlement flag to the builder's requestBalanceUpdate. All of these values
 * are fixed at construction, so the update uses the figures from when the animation was set up.
 */
package com.gardera.daxin.ui_im.dialog.redPacket;

import android.view.View;
import android.widget.ImageView;

import com.gardera.daxin.manager.SoundEffectManager;
import com.gardera.daxin.utils.CoinFlyAnimationHelper;

class RedWarsDialog$Builder$15 implements CoinFlyAnimationHelper.OnCoinAnimationListener {
        final RedWarsDialog.Builder builder;
        final ImageView walletIv;
        final long amount;
        final long lose;
        final float handlingFee;
        final boolean isFinalSettlement;
        final Runnable onComplete;

        public RedWarsDialog$Builder$15(RedWarsDialog.Builder builder, ImageView walletIv, long amount, long lose,
                float handlingFee, boolean isFinalSettlement, Runnable onComplete) {
            this.builder = builder;
            this.walletIv = walletIv;
            this.amount = amount;
            this.lose = lose;
            this.handlingFee = handlingFee;
            this.isFinalSettlement = isFinalSettlement;
            this.onComplete = onComplete;
        }

        @Override
        public void onCoinFlyStart() {
            builder.tv_coin_container.setVisibility(View.VISIBLE); // 金币飞行开始时显示金币容器
            SoundEffectManager.getInstance(builder.getContext()).playSound(11, 3.0f);
        }

        @Override
        public void onCoinArrived(int remaining) {
            // 每当一枚金币到达，钱包图标弹跳一次
            walletIv.animate().scaleX(1.1f).scaleY(1.1f).setDuration(200).withEndAction(() -> animateScaleBack(walletIv));
        }

        @Override
        public void onAllCoinsArrived() {
            // 动画结束后，更新余额并执行结算动画
            builder.requestBalanceUpdate(amount, lose, handlingFee, onComplete, isFinalSettlement);
        }

        @Override
        public void onCoinFlyEnd() {

        }

        private static void animateScaleBack(ImageView walletIv) {
            walletIv.animate()
                    .scaleX(1.0f)
                    .scaleY(1.0f)
                    .setDuration(200)
                    .start();
        }
    }
