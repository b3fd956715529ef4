/*
 * Handles the first card flip for a CustodyMsg result. At the midpoint it hides fl_front and shows
 * fl_back. At the end it plays the amount sequence through X, with T and "highAmount" first when
 * openLuckyAnimation is non-zero. settleFlip then hides t's view and calls D and G when the grab
 * and custody counts match. It runs the bonus chain ending in S when a coupon or last-digit reward
 * exists, and calls O otherwise.
 */
package com.gardera.daxin.manager;

import android.text.TextUtils;
import android.view.View;

import com.gardera.daxin.R;
import com.gardera.daxin.ui_im.entity.CustodyMsg;
import com.gardera.daxin.utils.LogUtil;

/**
 * 首次翻牌回调：翻到一半时显示背面，结束后播放金额动画并结算结果
 */
class ResultFlipCallback implements AutoGrabManager.FlipCallback {
    final AutoGrabManager grabManager;
    final View view;
    final CustodyMsg result;

    public ResultFlipCallback(AutoGrabManager owner, View v, CustodyMsg r) {
        this.grabManager = owner;
        this.view = v;
        this.result = r;
    }

    @Override
    public void onFlipHalf() {
        view.findViewById(R.id.fl_front).setVisibility(View.GONE);
        view.findViewById(R.id.fl_back).setVisibility(View.VISIBLE);
    }

    @Override
    public void onFlipEnd(boolean isLastFlip) {
        // A reward counts only when it is non-empty and not "0". TextUtils.isEmpty also covers
        // null, so equals never runs on null.
        boolean hasCoupon = !TextUtils.isEmpty(result.getCouponRewards()) && !result.getCouponRewards().equals("0");
        boolean hasLastNumber = !TextUtils.isEmpty(result.getLastDigitRewardAmount()) && !result.getLastDigitRewardAmount().equals("0");
        LogUtil.e("[DEBUG_TIMING]", "[Auto] performResultFlip.onFlipEnd 首次翻牌结束，hasCoupon=" + hasCoupon + ", hasLastNumber=" + hasLastNumber + ", openLucky=" + result.getOpenLuckyAnimation());

        // Computed now from result's counts, before any animation runs.
        boolean isComplete = result.getGradCount() == result.getCustodyCount();
        Runnable settle = () -> settleFlip(isComplete, hasCoupon, hasLastNumber, result);

        if (result.getOpenLuckyAnimation() != 0) {
            AutoGrabManager.T(grabManager, "highAmount", () -> {
                // The flag is true only when there is neither a coupon nor a last-digit reward;
                // for example, a coupon of "5" makes it false.
                AutoGrabManager.X(grabManager, result.getAmount(), result.getLandmineAmount(), result.getHandlingFee(), !(hasCoupon || hasLastNumber), settle);
            });
        } else {
            AutoGrabManager.X(grabManager, result.getAmount(), result.getLandmineAmount(), result.getHandlingFee(), !(hasCoupon || hasLastNumber), settle);
        }
    }

    private void settleFlip(boolean complete, boolean hasCoupon, boolean hasLastNo, CustodyMsg result) {
        AutoGrabManager.t(grabManager).setVisibility(View.INVISIBLE);
        if (complete) {
            AutoGrabManager.D(grabManager);
            AutoGrabManager.G(grabManager);
        }
        if (hasCoupon || hasLastNo) {
            AutoGrabManager.B(grabManager);
            AutoGrabManager.L(grabManager, result);
            AutoGrabManager.J(grabManager, hasCoupon);
            AutoGrabManager.K(grabManager, hasLastNo);
            AutoGrabManager.I(grabManager);
            AutoGrabManager.S(grabManager);
        } else {
            AutoGrabManager.O(grabManager);
        }
    }
}
