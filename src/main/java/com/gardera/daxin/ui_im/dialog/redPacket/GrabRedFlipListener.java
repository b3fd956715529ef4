/*
 * Finishes one card flip in the grab dialog. At the midpoint it reveals the card's back view. At
 * the end it waits 300 ms, picks a reward kind from builder state, and always settles through I1
 * with a Runnable that later calls p1 or x1. A coupon reward first animates the first card's bonus
 * text from its tagged value by the coupon amount, then settles when that animation ends. A
 * last-digit reward, or a missing view or tag, settles directly.
 */
package com.gardera.daxin.ui_im.dialog.redPacket;

import android.view.View;

import com.hjq.shape.view.ShapeTextView;
import com.gardera.daxin.R;

class GrabRedFlipListener implements GrabRedDialog.Builder.FlipAnimationListener {
    final GrabRedDialog.Builder dialogBuilder;
    final View finalTargetBack;
    final View centerView;
    /**
     * Passed negated to the settle call and also chooses which of the two final calls runs in
     * handleFlipResult.
     */
    final boolean isLastFlip;
    final long finalExtraAmount;
    /**
     * Used only for settling; the flag passed to the final call is instead the isOpen value from
     * onFlipEnd.
     */
    final boolean isFromGuideFinal;

    public GrabRedFlipListener(GrabRedDialog.Builder dialogBuilder, View finalTargetBack, View centerView, boolean isLastFlip, long finalExtraAmount, boolean isFromGuideFinal) {
        this.dialogBuilder = dialogBuilder;
        this.finalTargetBack = finalTargetBack;
        this.centerView = centerView;
        this.isLastFlip = isLastFlip;
        this.finalExtraAmount = finalExtraAmount;
        this.isFromGuideFinal = isFromGuideFinal;
    }

    /**
     * Makes the same I1 call as the inline branches; it is used only as the end action of the
     * coupon animation.
     */
    private void settleFlip(long extraAmount, boolean isFromGuide, boolean isLastFlip, Runnable onAllDone) {
        GrabRedDialog.Builder.I1(dialogBuilder, extraAmount, isFromGuide, GrabRedDialog.Builder.u0(dialogBuilder).getLandmineAmount(), GrabRedDialog.Builder.u0(dialogBuilder).getHandlingFee(), !isLastFlip, onAllDone);
    }

    /**
     * The last flip goes to p1 with the packet id; any earlier flip goes to x1.
     */
    private void handleFlipResult(boolean isLastFlip, boolean isFromGuide) {
        if (isLastFlip) {
            GrabRedDialog.Builder.p1(dialogBuilder, isFromGuide, GrabRedDialog.Builder.u0(dialogBuilder).getPacketID());
        } else {
            GrabRedDialog.Builder.x1(dialogBuilder);
        }
    }


    @Override
    public void onFlipEnd(boolean isOpen) {

        //判断有没有优惠券或者尾号奖励
        centerView.postDelayed(() -> {

            String rewardType;
            // s0 equal to 2 with coupon rewards other than "0" picks the coupon path. s0 equal to
            // 3 with a last-digit amount other than "0" picks the last-digit path. Any other case
            // gets no reward step.
            if (GrabRedDialog.Builder.s0(dialogBuilder) == 2 && !GrabRedDialog.Builder.u0(dialogBuilder).getCouponRewards().equals("0")) {
                rewardType = "useCoupon";
            } else if (GrabRedDialog.Builder.s0(dialogBuilder) == 3 && !GrabRedDialog.Builder.u0(dialogBuilder).getLastDigitRewardAmount().equals("0")) {
                rewardType = "lastDigit";
            } else {
                rewardType = null;
            }
            // 准备最终的清算逻辑 Runnable
            Runnable onAllDone = () -> handleFlipResult(isLastFlip, isOpen);

            // With no reward kind, settling runs right after the 300 ms delay, with no extra step.
            if (rewardType != null) {
                // The lambda and the reward type are handed over together; settling happens only
                // inside that lambda.
                GrabRedDialog.Builder.A1(dialogBuilder,
                        () -> {

                            boolean handledByAnim = false;
                            if ("useCoupon".equals(rewardType)) {
                                View cardView = GrabRedDialog.Builder.S(dialogBuilder).getChildAt(0);
                                if (cardView != null) {
                                    ShapeTextView bonusTv = cardView.findViewById(R.id.redWars_bonus_money_tv);
                                    // The tag must hold a Long starting amount. For example, a tag
                                    // of 500 and coupon rewards "200" pass 500 and 200 to H1,
                                    // whose end action settles.
                                    if (bonusTv != null && bonusTv.getTag() != null) {
                                        long startVal = (long) bonusTv.getTag();
                                        long diff = Long.parseLong(GrabRedDialog.Builder.u0(dialogBuilder).getCouponRewards());

                                        // 动画结束后执行清算
                                        GrabRedDialog.Builder.H1(dialogBuilder,
                                                bonusTv,
                                                startVal,
                                                diff,
                                                () -> settleFlip(finalExtraAmount, isFromGuideFinal, isLastFlip, onAllDone)
                                        );
                                        handledByAnim = true;
                                    }
                                }
                            }

                            if (!handledByAnim) {
                                // "lastDigit" 或找不到 View 时直接清算
                                GrabRedDialog.Builder.I1(dialogBuilder, finalExtraAmount, isFromGuideFinal, GrabRedDialog.Builder.u0(dialogBuilder).getLandmineAmount(), GrabRedDialog.Builder.u0(dialogBuilder).getHandlingFee(), !isLastFlip, onAllDone);
                            }
                        },
                        rewardType
                );
            } else {
                // 无奖励动画
                GrabRedDialog.Builder.I1(dialogBuilder, finalExtraAmount, isFromGuideFinal, GrabRedDialog.Builder.u0(dialogBuilder).getLandmineAmount(), GrabRedDialog.Builder.u0(dialogBuilder).getHandlingFee(), !isLastFlip, onAllDone);
            }

        }, 300);
    }

    @Override
    public void onFlipHalf() {
        // The back view stays hidden until this midpoint callback makes it visible.
        finalTargetBack.setVisibility(View.VISIBLE);
    }


}
