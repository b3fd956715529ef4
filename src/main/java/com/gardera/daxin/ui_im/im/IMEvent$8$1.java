/*
 * Handles the reply to the initialize request that starts when an EX message arrives. A reply with
 * code 200 and data is stored in the global singleton cache and saved as JSON through LoginLogic.
 * Only when the returned status is not 1 does it branch on the EX type. Depending on that type it
 * shows a dialog over the top activity, requests the friend promotion config, posts an EventBus
 * message to the main screen, or runs the system notice check on the outer listener's IMEvent.
 */
package com.gardera.daxin.ui_im.im;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.blankj.utilcode.util.GsonUtils;
import com.hjq.base.BaseActivity;
import com.hjq.base.BaseDialog;
import com.hjq.http.EasyHttp;
import com.hjq.http.listener.OnHttpListener;
import com.gardera.daxin.R;
import com.gardera.daxin.app.AppApplication;
import com.gardera.daxin.datacache.AppGlobalDataSingletonCache;
import com.gardera.daxin.http.api_im.FriendPPApi;
import com.gardera.daxin.http.api_im.InitializeApi;
import com.gardera.daxin.http.model.HttpData;
import com.gardera.daxin.manager.ActivityManager;
import com.gardera.daxin.ui_im.bean.MessageEvent;
import com.gardera.daxin.ui_im.dialog.ChargeSuccessDialog;
import com.gardera.daxin.ui_im.dialog.ExperienceDialog;
import com.gardera.daxin.ui_im.dialog.WithdrawHintDialog;
import com.gardera.daxin.ui_im.dialog.WithdrawLeftDialog;
import com.gardera.daxin.ui_im.entity.EX;
import com.gardera.daxin.ui_im.logic.LoginLogic;
import com.gardera.daxin.utils.CurrencyFormatter;
import com.gardera.daxin.utils.IMTimeUtils;
import com.gardera.daxin.utils.LogUtil;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

class IMEvent$8$1 implements OnHttpListener<HttpData<InitializeApi.Bean>> {
    /**
     * Outer message listener, kept so the branches can reach its imEvent for dialogs and notice
     * checks.
     */
    final /* synthetic */ AdvanceMsgListenerImpl outer;
    /**
     * The EX payload that led to this request; its type and amounts decide which branch runs.
     */
    final /* synthetic */ EX ex;

    public IMEvent$8$1(AdvanceMsgListenerImpl event$8, EX ex) {
        this.outer = event$8;
        this.ex = ex;
    }

    @Override
    public void onHttpSuccess(@NonNull HttpData<InitializeApi.Bean> result) {
        // A non-200 code or missing data returns before anything is cached, so the old config
        // stays in place and no dialog appears.
        if (result.getCode() != 200) return;
        if (result.getData() == null) return;

        AppGlobalDataSingletonCache.getInstance().setRedPacketConfig(result.getData());
        LoginLogic.saveInitInfo(GsonUtils.toJson(result.getData()));

        // Status 1 stops here after caching. Every type-specific action below runs only for other
        // status values.
        if (result.getData().getStatus() != 1) {
            if (ex.getType() == 70) {
                // The top activity is cast to BaseActivity, so it must be one when this reply
                // arrives. The listener bodies are empty, so the buttons add nothing beyond the
                // dialog's own handling.
                WithdrawHintDialog.Builder w2 = new WithdrawHintDialog.Builder((BaseActivity) ActivityManager
                        .getInstance().getTopActivity());
                w2.setListener(new WithdrawHintDialog.OnListener() {
                    @Override
                    public void onConfirm(BaseDialog dialog) {
                    }

                    @Override
                    public void onCancel(BaseDialog dialog) {
                    }
                });
                w2.show();
            } else if (ex.getType() == 80) {
                // The gift amount must be an integer string, because Integer.parseInt throws on
                // anything else before the dialog is built.
                ExperienceDialog.Builder eDialog = new ExperienceDialog.Builder
                        ((BaseActivity) ActivityManager.getInstance().getTopActivity())
                        .setMoney(CurrencyFormatter.formatPhpAmount(Integer.parseInt(ex.getGiftAmount())));
                eDialog.setListener(new ExperienceDialog.OnListener() {
                    @Override
                    public void onConfirm(BaseDialog dialog) {
                    }

                    @Override
                    public void onCancel(BaseDialog dialog) {
                    }
                }).create().show();
            } else if (ex.getType() == 81) {
                // Type 81 shows no dialog. It fetches the friend promotion config and stores it
                // only when that reply is code 200 with data. A failed request is silently
                // dropped.
                EasyHttp.post(AppApplication.getInstance()).api(new FriendPPApi()).request(new OnHttpListener<HttpData<FriendPPApi.Bean>>() {
                    @Override
                    public void onHttpSuccess(@NonNull HttpData<FriendPPApi.Bean> result1) {
                        if (result1.getCode() != 200) return;
                        if (result1.getData() == null) return;

                        AppGlobalDataSingletonCache.getInstance().setFriendPromotionConfig(result1.getData());
                    }

                    @Override
                    public void onHttpFail(@NonNull Throwable throwable) {
                    }
                });
            } else if (ex.getType() == 82) {
                //发送一条消息通知主界面，展示弹窗。
                if (IMEvent.sIsRedGrabDialogBusy) {
                    // When a red-packet dialog is busy, the title is sent to the main screen
                    // instead of opening a second dialog. A call that is off the main thread goes
                    // through a main-looper Handler, so the EventBus post always comes from the
                    // main thread.
                    if (Looper.getMainLooper() == Looper.myLooper()) {
                        EventBus.getDefault().post(new MessageEvent<String>("showWithdrawNow", ex.getSysNotificationTitle()));
                    } else {
                        new Handler(Looper.getMainLooper()).post(() -> {
                            EventBus.getDefault().post(new MessageEvent<String>("showWithdrawNow", ex.getSysNotificationTitle()));
                        });
                    }
                } else {
                    // Type 82 with no busy dialog. Confirming closes the dialog.
                    BaseActivity activity = (BaseActivity) ActivityManager.getInstance().getTopActivity();
                    WithdrawLeftDialog.Builder dialog = new WithdrawLeftDialog.Builder(activity, ex.getSysNotificationTitle());
                    // The listener object gets this callback as its constructor argument.
                    dialog.setListener(new IMEvent$8$1$4(this));
                    dialog.show();
                }
            } else if (ex.getType() == 90 || ex.getType() == 91) {
                // Types 90 and 91 share the same handling, a system notice check on the outer
                // IMEvent.
                IMEvent.invokeCheckSystemNotice(outer.imEvent);
            } else if (ex.getType() == 71) {
                //账户处理进度消息体
                if (!TextUtils.isEmpty(ex.getTargetAmount()) && !TextUtils.isEmpty(ex.getProcessedAmount())) {
                    BaseActivity activity = (BaseActivity) ActivityManager.getInstance().getTopActivity();
                    float targetAmount = Float.parseFloat(ex.getTargetAmount());
                    float processedAmount = Float.parseFloat(ex.getProcessedAmount());
                    // Any popup type below 2, including 0 and negative values, takes the
                    // everyday-task path. The whole EX is serialized to JSON as the event payload.
                    if (ex.getPopupType() < 2) {
                        if (IMEvent.sIsRedGrabDialogBusy) {
                            if (Looper.getMainLooper() == Looper.myLooper()) {
                                EventBus.getDefault().post(new MessageEvent<String>("showEveryday", GsonUtils.toJson(ex)));
                            } else {
                                new Handler(Looper.getMainLooper()).post(() -> {
                                    EventBus.getDefault().post(new MessageEvent<String>("showEveryday", GsonUtils.toJson(ex)));
                                });
                            }
                        } else {
                            IMEvent.invokeShowEveryTaskDialog(outer.imEvent, ex);
                        }
                    } else if (ex.getPopupType() == 2) {
                        if (IMEvent.sIsCouponShowing) {
                            // The coupon list is captured before the coupon dialog is dismissed so
                            // it can be reopened afterwards. For example, with three cached
                            // coupons the coupon dialog closes, the VIP success dialog opens, and
                            // a later main-loop task reopens the coupon dialog with those three.
                            // An empty or null cache reopens nothing.
                            List couponDataCache = IMEvent.sCouponDataCache;
                            if (IMEvent.sCouponDialog != null) {
                                IMEvent.sCouponDialog.dismiss();
                            }
                            IMEvent.invokeShowVipSuccessDialog(outer.imEvent, ex.getTargetAmount(), ex.getRewardAmount());

                            new Handler(Looper.getMainLooper())
                                    .post(() -> {
                                        if (couponDataCache != null && !couponDataCache.isEmpty()) {
                                            IMEvent.invokeShowCouponDialog(outer.imEvent, couponDataCache);
                                        }
                                    });
                        } else {
                            IMEvent.invokeShowVipSuccessDialog(outer.imEvent, ex.getTargetAmount(), ex.getRewardAmount());
                        }
                    } else if (ex.getPopupType() == 3) {
                        //充值
                        if (ex.getRechargeSuccessCount() == 1) {
                            AdjustEvent adjustEvent = new AdjustEvent(AppApplication.getInstance().getString(R.string.adjust_event_first_charge));
                            adjustEvent.addCallbackParameter("event_time", IMTimeUtils.formatSystemTime());
                            Adjust.trackEvent(adjustEvent);
                        } else {
                            AdjustEvent adjustEvent = new AdjustEvent(AppApplication.getInstance().getString(R.string.adjust_event_charge_again));
                            adjustEvent.addCallbackParameter("event_time", IMTimeUtils.formatSystemTime());
                            Adjust.trackEvent(adjustEvent);
                        }
                        AdjustEvent adjustEvent = new AdjustEvent(AppApplication.getInstance().getString(R.string.adjust_event_charge_success));
                        adjustEvent.addCallbackParameter("event_time", IMTimeUtils.formatSystemTime());
                        Adjust.trackEvent(adjustEvent);

                        //充值成功弹窗。
                        ChargeSuccessDialog.Builder builder = new ChargeSuccessDialog.Builder(activity,
                                ex.getRechargeAmount(),
                                ex.getPopSeconds(),
                                ex.getRewardAmount(),
                                CurrencyFormatter.formatPhpAmount(Long.parseLong(ex.getRewardAmount()) * 365, false));

                        builder.setListener(new ChargeSuccessDialog.OnListener() {
                            @Override
                            public void onConfirm(BaseDialog dialog) {
                            }

                            @Override
                            public void onCancel(BaseDialog dialog) {
                            }
                        });
                        builder.show();
                    }
                }
            }
        }
    }

    @Override
    public void onHttpFail(@NonNull Throwable throwable) {
        // On a network failure only a log line is written. No cache is updated and no dialog is
        // shown.
        LogUtil.e(LogUtil.HTTP, "初始化数据失败|");
    }
}
