/*
 * Drives the card flip after a grab. Halfway through it swaps the card's front for its back and
 * hides two builder views. At the end it restores the card, derives two flags from the bean's
 * coupon and last-digit rewards, and starts settlement, first playing the "highAmount" coin flight
 * when getOpenLuckyAnimation() is non-zero. Settlement's completion runs afterFlip, which either
 * skips all animations or starts the countdown together with the shake and fly animations.
 */
package com.gardera.daxin.ui_im.dialog.redPacket;

import android.text.TextUtils;
import android.view.View;

import com.gardera.daxin.R;
import com.gardera.daxin.http.api_im.redPacket.GrabRedPacketGroupApi;

class RedWarsDialog$Builder$6 implements RedWarsDialog.FlipAnimationListener {
            final RedWarsDialog.Builder builder;
            final View cardView;
            final GrabRedPacketGroupApi.Bean bean;

            public RedWarsDialog$Builder$6(RedWarsDialog.Builder builder, View cardView, GrabRedPacketGroupApi.Bean bean) {
                this.builder = builder;
                this.cardView = cardView;
                this.bean = bean;
            }

            /**
             * isLucky receives the coupon-reward flag and hasZhongLei the last-digit flag built in
             * onFlipEnd, and these are what land in mIsLuckyHit and mHasZhongLei.
             */
            private void afterFlip(boolean isLucky, boolean hasZhongLei) {
                // 隐藏飞金币容器
                builder.tv_coin_container.setVisibility(View.INVISIBLE);

                // 如果既不是押中也不是踩雷（红包已空），跳过所有动画
                if (!isLucky && !hasZhongLei) {
                    builder.skipAllAnimations();
                    return;
                }

                builder.countdown();

                // 设置标志位
                builder.mIsLuckyHit = isLucky;
                builder.mHasZhongLei = hasZhongLei;

                // 所有触发的动画同时开始
                builder.playRollerHorizontalShake();  // 滚珠UI抖动
                builder.playCharacterFlyAnimation();  // 角色闪避动画
            }

            @Override
            public void onFlipEnd(boolean isLucky) {
                // 结束切换，还原
                builder.v_flip_to_front();

                // 处理结算和动画
                boolean pendingTips = false, isInterrupt = false;
                // A reward counts only when it is non-empty and not the exact text "0": null, ""
                // and "0" give false, while "0.00" gives true.
                if (!TextUtils.isEmpty(bean.getCouponRewards()) && !bean.getCouponRewards().equals("0")) {
                    pendingTips = true;
                }
                if (!TextUtils.isEmpty(bean.getLastDigitRewardAmount()) && !bean.getLastDigitRewardAmount().equals("0")) {
                    isInterrupt = true;
                }
                // 构造完成回调，被两个分支共用
                boolean finalPendingTips = pendingTips;
                boolean finalWagerInterrupt = isInterrupt;
                // The lambda needs effectively final copies of the two flags, hence
                // finalPendingTips and finalWagerInterrupt.
                Runnable size = () -> afterFlip(finalPendingTips, finalWagerInterrupt);
                if (bean.getOpenLuckyAnimation() != 0) {
                    // 先播 highAmount 金币，再执行结算
                    builder.playSpecialCoinFly("highAmount", () -> {
                        builder.executeSettlement(
                                bean.getAmount(),
                                bean.getLandmineAmount(),
                                bean.getHandlingFee(),
                                size,
                                !finalPendingTips && !finalWagerInterrupt
                        );
                    });
                } else {
                    builder.executeSettlement(
                            bean.getAmount(),
                            bean.getLandmineAmount(),
                            bean.getHandlingFee(),
                            size,
                            !pendingTips && !isInterrupt
                    );
                }
            }

            /**
             * 半程回调
             */
            @Override
            public void onFlipHalf() {
                cardView
                        .findViewById(R.id.fl_front)
                        .setVisibility(View.GONE);
                cardView
                        .findViewById(R.id.fl_back)
                        .setVisibility(View.VISIBLE);
                // 隐藏转盘和按钮
                builder.tv_reduce_to_zero.setVisibility(View.INVISIBLE);
                builder.tv_big_small.setVisibility(View.INVISIBLE);
            }
        }
