/*
 * Handles the centre card flip. At the midpoint it shows finalTargetBack; 300 ms after the flip
 * ends, it picks the follow-up. A bonus animation through T comes first when q gives 2 and coupon
 * rewards aren't "0", or when q gives 3 and last-digit rewards aren't "0". The amount sequence
 * through X runs in every case. The settle step passed down at the end calls O or S according to
 * the stored isLastFlip, not onFlipEnd's argument.
 */
package com.gardera.daxin.manager;

import android.view.View;

import com.hjq.shape.view.ShapeTextView;
import com.gardera.daxin.R;

/**
 * 中心牌翻牌回调：翻到一半时显示背面，结束后延迟播放奖励与金额动画
 */
class CenterFlipCallback implements AutoGrabManager.FlipCallback {
    final AutoGrabManager grabManager;
    final View finalTargetBack;
    final View centerView;
    final boolean isLastFlip;
    final long finalExtraAmount;

    public CenterFlipCallback(AutoGrabManager owner, View finalTargetBack,
                              View centerView, boolean isLastFlip, long finalExtraAmount) {
        this.grabManager = owner;
        this.finalTargetBack = finalTargetBack;
        this.centerView = centerView;
        this.isLastFlip = isLastFlip;
        this.finalExtraAmount = finalExtraAmount;
    }

    @Override
    public void onFlipHalf() {
        finalTargetBack.setVisibility(View.VISIBLE);
    }

    @Override
    public void onFlipEnd(boolean isFinal) {
        // The isFinal argument is ignored; the isLastFlip value captured at construction is used.
        centerView.postDelayed(() -> onDelayedFlipEnd(isLastFlip, centerView, finalExtraAmount), 300);
    }

    private void onDelayedFlipEnd(boolean f, View cv, long extra) {
        String bonusType;
        // equals is called directly on the getter's result, so a null reward string would throw
        // here; "0" means no bonus.
        if (AutoGrabManager.q(grabManager) == 2 && !AutoGrabManager.s(grabManager).getCouponRewards().equals("0")) {
            bonusType = "useCoupon";
        } else if (AutoGrabManager.q(grabManager) == 3 && !AutoGrabManager.s(grabManager).getLastDigitRewardAmount().equals("0")) {
            bonusType = "lastDigit";
        } else {
            bonusType = null;
        }
        // The final step, passed down so that in every branch it is handed on as the last
        // callback.
        Runnable settleRunnable = () -> finishFlip(f);
        if (bonusType != null) {
            AutoGrabManager.T(grabManager, bonusType, () -> {
                if ("useCoupon".equals(bonusType)) {
                    ShapeTextView bonusTv = cv.findViewById(R.id.redWars_bonus_money_tv);
                    // The tag is read as a Long amount; when there is no view or no tag, the
                    // coupon step is skipped and only X runs.
                    if (bonusTv != null && bonusTv.getTag() != null) {
                        long amount = (Long) bonusTv.getTag();
                        // parseLong throws on a non-numeric coupon value, which was checked above
                        // only against "0".
                        long oldAmount = Long.parseLong(AutoGrabManager.s(grabManager).getCouponRewards());
                        // settleAmount is handed to W as its follow-up, so X and then
                        // settleRunnable come after it.
                        AutoGrabManager.W(grabManager, bonusTv, amount, oldAmount, () -> settleAmount(extra, settleRunnable, f));
                    } else {
                        // The flag passed to X is !f, so it is true when this is not the last
                        // flip.
                        AutoGrabManager.X(grabManager, extra, AutoGrabManager.s(grabManager).getLandmineAmount(), AutoGrabManager.s(grabManager).getHandlingFee(), !f, settleRunnable);
                    }
                } else {
                    AutoGrabManager.X(grabManager, extra, AutoGrabManager.s(grabManager).getLandmineAmount(), AutoGrabManager.s(grabManager).getHandlingFee(), !f, settleRunnable);
                }
            });
        } else {
            AutoGrabManager.X(grabManager, extra, AutoGrabManager.s(grabManager).getLandmineAmount(), AutoGrabManager.s(grabManager).getHandlingFee(), !f, settleRunnable);
        }
    }

    private void settleAmount(long extra, Runnable settle, boolean f) {
        AutoGrabManager.X(grabManager, extra, AutoGrabManager.s(grabManager).getLandmineAmount(), AutoGrabManager.s(grabManager).getHandlingFee(), !f, settle);
    }

    /**
     * true, meaning the last flip, calls O; false calls S.
     */
    private void finishFlip(boolean result) {
        if (result) {
            AutoGrabManager.O(grabManager);
        } else {
            AutoGrabManager.S(grabManager);
        }
    }
}
