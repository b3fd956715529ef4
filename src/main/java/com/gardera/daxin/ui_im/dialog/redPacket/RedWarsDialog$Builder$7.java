/*
 * Drives one card flip in the red packet dialog and the reward animations that follow it. Halfway
 * through the turn it shows the card's back face and hides the description and close icon. Once
 * the flip ends it updates the description rotation and waits 300 ms. It then picks an SVGA
 * animation from the outer builder's pending flip step and pending record, plays it, and may roll
 * the bonus amount before the coins fly. After the coins land it hides the wallet and either
 * finishes with onAllFlipped or moves on with advanceFlip.
 */
package com.gardera.daxin.ui_im.dialog.redPacket;

import android.view.View;

import com.hjq.shape.view.ShapeTextView;
import com.gardera.daxin.R;

class RedWarsDialog$Builder$7 implements RedWarsDialog.FlipAnimationListener {
    /**
     * Holds the values for one flip: the back face to reveal, the card view whose handler runs the
     * delayed finish, whether this is the last flip, and the extra amount that coin fly starts
     * from.
     */
    public RedWarsDialog$Builder$7(RedWarsDialog.Builder builder, View finalTargetBack, View cardView, boolean isLastFlip, long finalExtraAmount) {
        this.outer = builder;
        this.finalTargetBack = finalTargetBack;
        this.cardView = cardView;
        this.isLastFlip = isLastFlip;
        this.finalExtraAmount = finalExtraAmount;
    }

    /**
     * This is the end of the chain for one flip. Advancing only after the coin animation finishes
     * makes the flips run one after another instead of overlapping.
     */
    private void invokeOnFlipEnd0(boolean allFlipped) {
        RedWarsDialog.Builder.getWalletLayout(this.outer).setVisibility(View.INVISIBLE);

        if (allFlipped) {
            RedWarsDialog.Builder.onAllFlipped(this.outer);
        } else {
            RedWarsDialog.Builder.advanceFlip(this.outer);
        }
    }

    private void invokeOnFlipEnd1(final long startAmount,final Runnable callback, final boolean invokeCallbackFirst) {
        final long bombAmount = RedWarsDialog.Builder.getPendingRecord(this.outer)
                .getLandmineAmount();

        RedWarsDialog.Builder.startCoinFly(
                RedWarsDialog.Builder.getPendingRecord(this.outer).getHandlingFee(),
                startAmount, bombAmount, this.outer, callback, !invokeCallbackFirst);
    }

    private void invokeOnFlipEnd2(final String animationName,
                                  final View targetBack,
                                  final long extraAmount,
                                  final Runnable next,
                                  final boolean allFlipped) {
        if ("useCoupon".equals(animationName)) {
            final ShapeTextView bonusMoney =
                    targetBack.findViewById(R.id.redWars_bonus_money_tv);

            // The roll needs a Long start amount stored as the view's tag. If the view is missing
            // or its tag is null, control falls through to a plain coin fly with no roll.
            if (bonusMoney != null && bonusMoney.getTag() != null) {
                final long fromAmount = (Long) bonusMoney.getTag();
                // A coupon value that is not a plain integer makes parseLong throw
                // NumberFormatException here.
                final long toAmount = Long.parseLong(RedWarsDialog.Builder.getPendingRecord(this.outer).getCouponRewards());
                RedWarsDialog.Builder.startBonusRoll(this.outer, bonusMoney, fromAmount, toAmount,
                        () -> invokeOnFlipEnd1(extraAmount, next, allFlipped));
                return;
            }
        }
        final long bombAmount = RedWarsDialog.Builder.getPendingRecord(this.outer)
                .getLandmineAmount();

        RedWarsDialog.Builder.startCoinFly(
                RedWarsDialog.Builder.getPendingRecord(this.outer).getHandlingFee(),
                extraAmount, bombAmount, this.outer, next, !allFlipped);
    }

    private void invokeOnFlipEnd3(final boolean allFlipped,
                                                   final View targetBack,
                                                   final long extraAmount) {

        // Flip step 2 may carry a coupon reward, step 3 a last-digit reward
        final String animationName;

        // The check is an exact string compare with "0". For example, step 2 with coupon rewards
        // of "0" leaves animationName null, so no SVGA plays and coin fly runs at once.
        if (RedWarsDialog.Builder.getPendingFlipStep(this.outer) == 2
                && !RedWarsDialog.Builder.getPendingRecord(this.outer)
                   .getCouponRewards().equals("0")) {
            animationName = "useCoupon";
        } else if (RedWarsDialog.Builder.getPendingFlipStep(this.outer) == 3
                && !RedWarsDialog.Builder.getPendingRecord(this.outer)
                   .getLastDigitRewardAmount().equals("0")) {
            animationName = "lastDigit";
        } else {
            animationName = null;
        }

        // Every branch below hands this same runnable to coin fly, so the wallet is hidden and the
        // flip advances once, whichever path is taken.
        final Runnable next = () -> invokeOnFlipEnd0(allFlipped);

        if (animationName != null) {
            RedWarsDialog.Builder.playSvgaResource(this.outer, animationName,
                    () -> invokeOnFlipEnd2(animationName, targetBack, extraAmount, next, allFlipped));
            return;
        }
        final long bombAmount = RedWarsDialog.Builder.getPendingRecord(this.outer)
                .getLandmineAmount();

        RedWarsDialog.Builder.startCoinFly(
                RedWarsDialog.Builder.getPendingRecord(this.outer).getHandlingFee(),
                extraAmount, bombAmount, this.outer, next, !allFlipped);
    }

    @Override
    public void onFlipEnd(final boolean isFront) {
        RedWarsDialog.Builder.updateDescRotationCall(this.outer);

        // 动画结束后延迟一段时间，执行收尾工作
        cardView.postDelayed(() -> invokeOnFlipEnd3(isLastFlip, this.finalTargetBack, this.finalExtraAmount), 300);
    }

    @Override
    public void onFlipHalf() {
        // Nothing in this listener makes the description or the close icon visible again.
        finalTargetBack.setVisibility(View.VISIBLE);
        RedWarsDialog.Builder.getDescLayout(this.outer).setVisibility(View.INVISIBLE);
        RedWarsDialog.Builder.getCloseDialogIcon(this.outer).setVisibility(View.INVISIBLE);
    }

    final RedWarsDialog.Builder outer;
    final View finalTargetBack;
    final View cardView;
    final boolean isLastFlip;
    final long finalExtraAmount;
}
