/*
 * Runs the second half of the card flip in the grab-red-packet dialog. At the flip midpoint it
 * swaps the front face for the back. When the flip ends it picks one reveal sequence. Each
 * sequence can play the "highAmount" SVGA first, then always runs a coin fly to the balance, then
 * a completion step. That step either stores pending flip state on the Builder or hides the wallet
 * and finishes the flips with the packet ID. Amount and handling fee come from val$recordFinal,
 * while the landmine amount comes from val$record.
 */
package com.gardera.daxin.ui_im.dialog.redPacket;

import android.view.View;
import android.widget.FrameLayout;

import com.gardera.daxin.R;
import com.gardera.daxin.http.api_im.redPacket.GrabRedPacketGroupApi.Bean;

/**
 * The captured Builder, views, flags and both records are fixed at construction, so each flip
 * callback works on the values from the moment the listener was created.
 */
class GrabRedDialog$Builder$6 implements GrabRedDialog.Builder.FlipAnimationListener {
    final GrabRedDialog.Builder this$0;
    final View val$front;
    final View val$back;
    final FrameLayout val$backBonus;
    final FrameLayout val$backLast;
    final boolean val$hasCouponRewards;
    final boolean val$hasLastNumber;
    final boolean val$isFromGuide;
    final Bean val$recordFinal;
    final Bean val$record;
    final boolean val$isExclusive;

    public GrabRedDialog$Builder$6(GrabRedDialog.Builder this$0, View val$front, View val$back, FrameLayout val$backBonus, FrameLayout val$backLast,
                           boolean val$hasCouponRewards, boolean val$hasLastNumber, boolean val$isFromGuide, Bean val$recordFinal, Bean val$record, boolean val$isExclusive) {
        this.this$0 = this$0;
        this.val$front = val$front;
        this.val$back = val$back;
        this.val$backBonus = val$backBonus;
        this.val$backLast = val$backLast;
        this.val$hasCouponRewards = val$hasCouponRewards;
        this.val$hasLastNumber = val$hasLastNumber;
        this.val$isFromGuide = val$isFromGuide;
        this.val$recordFinal = val$recordFinal;
        this.val$record = val$record;
        this.val$isExclusive = val$isExclusive;
    }

    @Override
    public void onFlipEnd(boolean isFlipStepOne) {
        // The guide and reward branches pass this flag to startCoinFly, while the plain and
        // exclusive paths pass a literal false.
        boolean reward = val$hasCouponRewards || val$hasLastNumber;
        // Branch order decides overlaps: the guide path is tested first, so a guided exclusive
        // packet (isFromGuide true, isExclusive true) takes the guide path, and exclusive beats
        // reward.
        if (val$isFromGuide) {
            Runnable showFromGuide = () -> _applyFlipResultNow(val$recordFinal, val$isFromGuide, val$hasCouponRewards, val$hasLastNumber);
            // A nonzero openLuckyAnimation puts the SVGA before the coin fly. Zero skips straight
            // to the coin fly with the same completion runnable.
            if (val$recordFinal.getOpenLuckyAnimation() != 0) {
                Runnable showSvga = () -> _startCoinFlyFromGuideNow(val$recordFinal, val$record, val$isFromGuide, reward, showFromGuide);
                GrabRedDialog.Builder.playSvga(this.this$0, showSvga, "highAmount");
            } else {
                GrabRedDialog.Builder.startCoinFly(this.this$0, val$recordFinal.getAmount(), val$isFromGuide, val$record.getLandmineAmount(), val$recordFinal.getHandlingFee(), reward, showFromGuide);
            }
        } else if (val$isExclusive) {
            // Exclusive packets wait 600 ms on the main handler before revealing, and their reward
            // flags are not used on this path.
            GrabRedDialog.Builder.getMainHandler(this.this$0).postDelayed(() -> _revealAmountOrAnimateNow(val$recordFinal, val$record, val$isFromGuide), 600);
        } else if (reward) {
            // Coupon/bonus/last-number: coin fly first, then apply the flip result and run the next flip
            Runnable applyResult = () -> _applyFlipResultAndRefreshNow(val$recordFinal, val$isFromGuide, val$hasCouponRewards, val$hasLastNumber);
            if (val$recordFinal.getOpenLuckyAnimation() != 0) {
                Runnable showSvga = () -> _startCoinFlyWithRewardNow(val$recordFinal, val$record, val$isFromGuide, reward, applyResult);
                GrabRedDialog.Builder.playSvga(this.this$0, showSvga, "highAmount");
            } else {
                GrabRedDialog.Builder.startCoinFly(this.this$0, val$recordFinal.getAmount(), val$isFromGuide, val$record.getLandmineAmount(), val$recordFinal.getHandlingFee(), reward, applyResult);
            }
        } else {
            // Normal packet: SVGA high-amount mask first, then start coin fly
            Runnable startFly = () -> _hideFrontAndOpenPacketNow(val$recordFinal);
            // With openLuckyAnimation nonzero, the sequence is SVGA, then _showAmountThenRunNow's
            // coin fly, then startFly. Otherwise the coin fly runs at once and calls startFly.
            if (val$recordFinal.getOpenLuckyAnimation() != 0) {
                GrabRedDialog.Builder.playSvga(this.this$0, () -> _showAmountThenRunNow(val$recordFinal, val$record, val$isFromGuide, startFly), "highAmount");
            } else {
                GrabRedDialog.Builder.startCoinFly(this.this$0, val$recordFinal.getAmount(), val$isFromGuide, val$record.getLandmineAmount(), val$recordFinal.getHandlingFee(), false, startFly);
            }
        }
    }

    /**
     * Reward completion: hides the wallet and fills every pending field on the Builder. It does
     * this before calling performNextFlip2, so the next flip starts only after the pending record
     * and flags are set.
     */
    private void _applyFlipResultAndRefreshNow(Bean record, boolean isFromGuide, boolean hasCouponRewards, boolean hasLastNumber) {
        GrabRedDialog.Builder.getRlWallet(this.this$0).setVisibility(View.INVISIBLE);
        GrabRedDialog.Builder.markPendingFlips(this.this$0);
        GrabRedDialog.Builder.setPendingRecord(this.this$0, record);
        GrabRedDialog.Builder.setPendingIsFromGuide(this.this$0, isFromGuide);
        GrabRedDialog.Builder.setPendingHasCouponRewards(this.this$0, hasCouponRewards);
        GrabRedDialog.Builder.setPendingHasLastNumber(this.this$0, hasLastNumber);
        GrabRedDialog.Builder.setPendingFlipStepOne(this.this$0);
        GrabRedDialog.Builder.performNextFlip2(this.this$0);
    }

    /**
     * Used after the exclusive SVGA path. The wallet hides at once, and finishFlipsWithId runs 500
     * ms later on the main handler.
     */
    private void _hideAndDelayedFinishNow(Bean record) {
        GrabRedDialog.Builder.getRlWallet(this.this$0).setVisibility(View.INVISIBLE);
        GrabRedDialog.Builder.getMainHandler(this.this$0).postDelayed(() -> _openPacketWithIdNow(record), 500);
    }

    /**
     * Plain-packet completion: hides the wallet and finishes the flips with no delay.
     */
    private void _hideFrontAndOpenPacketNow(Bean record) {
        GrabRedDialog.Builder.getRlWallet(this.this$0).setVisibility(View.INVISIBLE);
        GrabRedDialog.Builder.finishFlipsWithId(this.this$0, true, record.getPacketID());
    }

    /**
     * Guide completion stores the same pending state as the reward path but starts no further
     * flip. In explain mode it writes false under index 3 for the no-bomb step key. It shows
     * explain step 3 on ll_result_area only at counts 1, 5 or 10: a count of 5 shows it, a count
     * of 4 does not.
     */
    private void _applyFlipResultNow(Bean record, boolean isFromGuide, boolean hasCouponRewards, boolean hasLastNumber) {
        GrabRedDialog.Builder.getRlWallet(this.this$0).setVisibility(View.INVISIBLE);
        GrabRedDialog.Builder.markPendingFlips(this.this$0);
        GrabRedDialog.Builder.setPendingRecord(this.this$0, record);
        GrabRedDialog.Builder.setPendingIsFromGuide(this.this$0, isFromGuide);
        GrabRedDialog.Builder.setPendingHasCouponRewards(this.this$0, hasCouponRewards);
        GrabRedDialog.Builder.setPendingHasLastNumber(this.this$0, hasLastNumber);
        GrabRedDialog.Builder.setPendingFlipStepOne(this.this$0);
        if (GrabRedDialog.Builder.getIsExplainMode(this.this$0)) {
            GrabRedDialog.Builder.getSpUtils(this.this$0).d(3, "user_get_packet_list_no_bomb_step", false);
            if (GrabRedDialog.Builder.getCount(this.this$0) == 1 || GrabRedDialog.Builder.getCount(this.this$0) == 5 || GrabRedDialog.Builder.getCount(this.this$0) == 10) {
                GrabRedDialog.Builder.showListExplainStep(this.this$0, R.id.ll_result_area, 3);
            }
        }
    }

    /**
     * Exclusive path without SVGA: the wallet hides at once and the packet finishes after 500 ms,
     * matching the SVGA variant's timing.
     */
    private void _hideAndDelayedRevealNow(Bean record) {
        GrabRedDialog.Builder.getRlWallet(this.this$0).setVisibility(View.INVISIBLE);
        GrabRedDialog.Builder.getMainHandler(this.this$0).postDelayed(() -> _openPacketByIdNow(record), 500);
    }

    private void _openPacketWithIdNow(Bean record) {
        GrabRedDialog.Builder.finishFlipsWithId(this.this$0, true, record.getPacketID());
    }

    private void _openPacketByIdNow(Bean record) {
        GrabRedDialog.Builder.finishFlipsWithId(this.this$0, true, record.getPacketID());
    }

    /**
     * Runs after the exclusive 600 ms delay. Both branches end by hiding the wallet and finishing
     * the flips 500 ms later; only the SVGA step differs.
     */
    private void _revealAmountOrAnimateNow(Bean recordNow, Bean record, boolean isFromGuide) {
        if (recordNow.getOpenLuckyAnimation() != 0) {
            GrabRedDialog.Builder.playSvga(this.this$0, () -> _showAmountAnimatedNow(recordNow, record, isFromGuide), "highAmount");
        } else {
            GrabRedDialog.Builder.startCoinFly(this.this$0, recordNow.getAmount(), isFromGuide, record.getLandmineAmount(), recordNow.getHandlingFee(), false, () -> _hideAndDelayedRevealNow(recordNow));
        }
    }

    private void _showAmountAnimatedNow(Bean recordNow, Bean record, boolean isFromGuide) {
        GrabRedDialog.Builder.startCoinFly(this.this$0, recordNow.getAmount(), isFromGuide, record.getLandmineAmount(), recordNow.getHandlingFee(), false, () -> _hideAndDelayedFinishNow(recordNow));
    }

    /**
     * Coin fly for the plain SVGA path, with reward always false and the caller's runnable as
     * completion.
     */
    private void _showAmountThenRunNow(Bean recordNow, Bean record, boolean isFromGuide, Runnable onComplete) {
        GrabRedDialog.Builder.startCoinFly(this.this$0, recordNow.getAmount(), isFromGuide, record.getLandmineAmount(), recordNow.getHandlingFee(), false, onComplete);
    }

    /**
     * The same coin fly as _startCoinFlyWithRewardNow, kept as the guide-path callback after the
     * SVGA.
     */
    private void _startCoinFlyFromGuideNow(Bean recordNow, Bean record, boolean isFromGuide, boolean reward, Runnable onComplete) {
        GrabRedDialog.Builder.startCoinFly(this.this$0, recordNow.getAmount(), isFromGuide, record.getLandmineAmount(), recordNow.getHandlingFee(), reward, onComplete);
    }

    private void _startCoinFlyWithRewardNow(Bean recordNow, Bean record, boolean isFromGuide, boolean reward, Runnable onComplete) {
        GrabRedDialog.Builder.startCoinFly(this.this$0, recordNow.getAmount(), isFromGuide, record.getLandmineAmount(), recordNow.getHandlingFee(), reward, onComplete);
    }

    /**
     * Runs at the flip midpoint. The bonus and last-number panels are hidden here whatever the
     * reward flags are.
     */
    @Override
    public void onFlipHalf() {
        val$front.setVisibility(View.GONE);
        val$back.setVisibility(View.VISIBLE);
        val$backBonus.setVisibility(View.GONE);
        val$backLast.setVisibility(View.GONE);
    }
}
