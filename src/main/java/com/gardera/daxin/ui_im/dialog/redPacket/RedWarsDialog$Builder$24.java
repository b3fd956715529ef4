/*
 * Handles the three outcomes of the coupon hint dialog. Confirming with a group ID asks the OpenIM
 * conversation manager for that group's conversation, and the nested callback opens the chat once
 * it arrives. onNext drives the newbie guide: depending on stored flags and whether a transaction
 * password is set, it posts a showGuide event and opens MainActivity, or records guide step 7 and
 * asks the user to set a password first.
 */
package com.gardera.daxin.ui_im.dialog.redPacket;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.hjq.base.BaseActivity;
import com.hjq.base.BaseDialog;
import com.gardera.daxin.app.AppApplication;
import com.gardera.daxin.http.api_im.InitializeApi;
import com.gardera.daxin.http.api_im.PhoneLoginAPi;
import com.gardera.daxin.manager.ActivityManager;
import com.gardera.daxin.ui_im.activity.MainActivity;
import com.gardera.daxin.ui_im.bean.MessageEvent;
import com.gardera.daxin.ui_im.dialog.CouponHintDialog;
import com.gardera.daxin.ui_im.dialog.SetPasswordDialog;

import io.openim.android.sdk.OpenIMClient;

import org.greenrobot.eventbus.EventBus;

/**
 * Listener for the coupon hint dialog shown from the red wars dialog; every path dismisses it,
 * and the dialog's own dismiss listener then runs the next step.
 */
class RedWarsDialog$Builder$24 implements CouponHintDialog.OnListener {
        final RedWarsDialog.Builder builder;
        final InitializeApi.Bean bean;
        /**
         * bean and info can be null; every use checks them first.
         */
        final PhoneLoginAPi.Bean info;

        public RedWarsDialog$Builder$24(RedWarsDialog.Builder builder, InitializeApi.Bean bean, PhoneLoginAPi.Bean info) {
            this.builder = builder;
            this.bean = bean;
            this.info = info;
        }

        @Override
        public void onCancel(BaseDialog dialog) {
            dialog.dismiss();
        }

        @Override
        public void onConfirm(BaseDialog dialog, String groupID) {
            dialog.dismiss();
            // An empty group ID just closes the dialog without navigating.
            if (TextUtils.isEmpty(groupID)) return;
            // The lookup is asynchronous, so the hint dialog is already gone when the result
            // arrives.
            OpenIMClient.getInstance().conversationManager.getOneConversation(new RedWarsDialog$Builder$24$1(this, groupID), groupID, 3);
        }

        @Override
        public void onNext(BaseDialog dialog, int isConfirm) {
            // Without a bean, or with newbieGuide other than 1, onNext only dismisses the dialog.
            if (bean != null && bean.getNewbieGuide() == 1) {
                // need_send_guide takes precedence over need_guide: when both are true only this
                // branch runs.
                if (builder.getSharedPreferencesUtils().getBoolean("need_send_guide", false)) {
                    if (info != null && info.isSetTransPassword()) {// 已设置交易密码直接跳转首页
                        // On the main thread the event is posted at once, before
                        // MainActivity.start; from another thread it is queued on the main looper
                        // and runs after this method returns.
                        if (Looper.getMainLooper() == Looper.myLooper()) {
                            EventBus.getDefault().post(new MessageEvent<>("showGuide", String.valueOf(1)));
                        } else {
                            new Handler(Looper.getMainLooper()).post(
                                    () -> EventBus.getDefault().post(new MessageEvent<>("showGuide", String.valueOf(1))));
                        }
                        MainActivity.start(AppApplication.getInstance(), 0);
                    } else {
                        // 未设置密码弹出密码弹窗
                        builder.getSharedPreferencesUtils().put("need_send_guide_step", 7, false);
                        // The top activity must be a BaseActivity, or this cast throws
                        // ClassCastException.
                        new SetPasswordDialog.Builder((BaseActivity) ActivityManager.getInstance().getTopActivity())
                                .setNoCancel(true)
                                .setListener(new RedWarsDialog$Builder$24$2(this))
                                .show();
                    }
                } else if (builder.getSharedPreferencesUtils().getBoolean("need_guide", false)) {
                    if (Looper.getMainLooper() == Looper.myLooper()) {
                        EventBus.getDefault().post(new MessageEvent<>("showGuide", String.valueOf(0)));
                    } else {
                        new Handler(Looper.getMainLooper()).post(
                                () -> EventBus.getDefault().post(new MessageEvent<>("showGuide", String.valueOf(0))));
                    }
                    MainActivity.start(AppApplication.getInstance(), 0);
                }
            }
            // Dismissal runs after every branch, including the guide paths.
            dialog.dismiss();
        }
    }
