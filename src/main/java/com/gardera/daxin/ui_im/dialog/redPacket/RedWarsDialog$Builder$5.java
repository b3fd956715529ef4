/*
 * Handles the reply to a grab-red-packet request. Failures and non-200 replies show a message
 * where needed and report onFail to the builder's listener. A successful grab computes the net
 * amount and reports an Adjust event by packet type. It then either ends early by dismissing the
 * dialog and passing the amount to onConfirm, or records the pending full-return balance, marks
 * the grab dialog busy, advances the grab counter and starts the win animation.
 */
package com.gardera.daxin.ui_im.dialog.redPacket;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.blankj.utilcode.util.GsonUtils;
import com.hjq.http.exception.NullBodyException;
import com.hjq.http.listener.OnHttpListener;
import com.hjq.toast.Toaster;
import com.gardera.daxin.R;
import com.gardera.daxin.http.api_im.redPacket.GrabRedPacketGroupApi;
import com.gardera.daxin.http.model.HttpData;
import com.gardera.daxin.ui_im.bean.RedPacketMsgBody;
import com.gardera.daxin.ui_im.im.IMEvent;
import com.gardera.daxin.utils.IMTimeUtils;
import com.gardera.daxin.utils.LogUtil;

class RedWarsDialog$Builder$5 implements OnHttpListener<HttpData<GrabRedPacketGroupApi.Bean>> {
        final RedWarsDialog.Builder builder;

        public RedWarsDialog$Builder$5(RedWarsDialog.Builder builder) {
            this.builder = builder;
        }

        /**
         * TextUtils.isEmpty treats null and the empty string alike, so both give 0; "150" gives
         * 150.
         */
        private static long parseReward(String value) {
            return TextUtils.isEmpty(value) ? 0 : Long.parseLong(value);
        }

        @Override
        public void onHttpFail(Throwable throwable) {
            LogUtil.e(LogUtil.HTTP, "抢红包失败|");
            if (throwable instanceof NullBodyException) {
                // A NullBodyException whose message is exactly "dialog showing...." shows no
                // toast; one with a null message or any other text does.
                if (throwable.getMessage() == null || !throwable.getMessage().equals("dialog showing....")) {
                    Toaster.b(R.string.http_network_error);
                }
            } else {
                Toaster.b(R.string.http_network_error);
            }
            throwable.printStackTrace();
            builder.mListener.onFail(builder.getDialog());
        }

        @Override
        public void onHttpSuccess(@NonNull HttpData<GrabRedPacketGroupApi.Bean> result) {
            // Both a 200 code and non-null data are needed; a 200 with null data takes the error
            // branch.
            if (result.getCode() == 200 && null != result.getData()) {
                GrabRedPacketGroupApi.Bean data = result.getData();
                LogUtil.e(LogUtil.IM, "数据返回");
                if (null != builder.mEmptyRunnable) {
                    builder.mEmptyRunnable.cleanup();
                }
                // getType() below is called without a null check, so the current message must
                // carry custom data that parses to a RedPacketMsgBody.
                RedPacketMsgBody customBody = GsonUtils.fromJson(builder.mCurrentMsg.getCustomElem().getData(), RedPacketMsgBody.class);
                long amount = data.getAmount();

                // Coupon and last-digit rewards arrive as strings; an empty or missing value counts
                // as zero, a non-numeric value throws NumberFormatException.
                long totalPayout = amount + parseReward(data.getCouponRewards());
                // Worked example: amount 1000, coupon "200", last-digit "50", landmine 300 and fee
                // 10.7 give totalPayout 1200 and finalAmount 50 + 1200 - 300 - 10 = 940, since the
                // cast drops the fee's fraction.
                long finalAmount = parseReward(data.getLastDigitRewardAmount()) + totalPayout - data.getLandmineAmount() - (long) data.getHandlingFee();

                // 上报
                AdjustEvent event = null;
                if (customBody.getType() == 1) {
                    event = new AdjustEvent(builder.getString(R.string.adjust_event_grab_bomb));
                    event.addCallbackParameter("event_time", IMTimeUtils.formatSystemTime());
                    // At grab positions 1, 5 or 10 with no landmine, the event is tracked and the
                    // dialog closes at once, skipping the busy flag, the counter increment and the
                    // win animation.
                    if (data.getLandmineAmount() == 0 && (builder.mUserGetPacketListPosition == 1 || builder.mUserGetPacketListPosition == 5 || builder.mUserGetPacketListPosition == 10)) {
                        builder.getSharedPreferencesUtils().d(3, "user_get_packet_no_bomb_step", false);
                        builder.getSharedPreferencesUtils().d(customBody.getId(), "user_get_packet_id", false);
                        Adjust.trackEvent(event);
                        // 取消红包赛车窗口
                        builder.dismiss();
                        builder.mListener.onConfirm(builder.getDialog(), finalAmount);
                        return;
                    } else if (data.getLandmineAmount() > 0 && builder.getSharedPreferencesUtils().b("user_get_bomb") != 2
                    && builder.getSharedPreferencesUtils().b("user_get_bomb") != 4){
                        builder.getSharedPreferencesUtils().d(1, "user_get_bomb", false);
                        builder.getSharedPreferencesUtils().d(1, "user_get_bomb", false);
                        builder.getSharedPreferencesUtils().d(customBody.getId(), "user_get_packet_id", false);
                        Adjust.trackEvent(event);

                        // 取消红包赛车窗口
                        builder.dismiss();
                        builder.mListener.onConfirm(builder.getDialog(), finalAmount);
                        return;
                    }
                    // Reached only when neither early exit applied; the type 1 event is then
                    // tracked below, so each path tracks it once.
                    builder.getSharedPreferencesUtils().d(customBody.getId(), "user_get_packet_id", false);
                } else if (customBody.getType() == 2) {
                    event = new AdjustEvent(builder.getString(R.string.adjust_event_grab_lucky));
                    event.addCallbackParameter("event_time", IMTimeUtils.formatSystemTime());
                }
                if (null != event) {
                    Adjust.trackEvent(event);
                }
                // The check compares text, so "0" is skipped but "0.00" is kept as pending.
                if (!TextUtils.isEmpty(data.getFullReturnBalance()) && !"0".equals(data.getFullReturnBalance())) {
                    builder.mPendingFullReturnBalance = data.getFullReturnBalance();
                    LogUtil.e(LogUtil.IM, "埋雷结果含全返金额, 待动效完成后弹出: " + builder.mPendingFullReturnBalance);
                }
                IMEvent.sIsRedGrabDialogBusy = true;
                // The counter moves only on this path; e.g. going from 4 to 5 here makes the next
                // landmine-free type 1 grab take the early exit.
                builder.mUserGetPacketListPosition++;
                builder.getSharedPreferencesUtils().d(builder.mUserGetPacketListPosition, "user_get_packet_no_bomb", false);
                builder.handleWinAnimation(data);
                LogUtil.e(LogUtil.HTTP, "抢红包成功|" + GsonUtils.toJson(result));
            } else {
                // 出错的解析
                if (!builder.handleExceptionResult(result.getResponseHeaders().toString()))
                    Toaster.e(result.getMessage());
                builder.mListener.onFail(builder.getDialog());
            }
        }
    }
