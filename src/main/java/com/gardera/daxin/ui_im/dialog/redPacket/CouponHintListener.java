/*
 * Reacts to the buttons of the coupon hint dialog. Cancel only closes the dialog. Confirm closes
 * it and, for a non-empty group id, looks up that group's conversation through the OpenIM SDK,
 * then opens the chat screen. Next closes it after advancing the newbie guide, where the step
 * comes from two boolean flags in the builder's preferences. The send-guide flag is checked before
 * the plain guide flag, so at most one branch runs. Guide changes go out as "showGuide" EventBus
 * messages carrying "1" or "0", always posted from the main thread.
 */
package com.gardera.daxin.ui_im.dialog.redPacket;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.blankj.utilcode.util.GsonUtils;
import com.hjq.base.BaseActivity;
import com.hjq.base.BaseDialog;
import com.gardera.daxin.app.AppApplication;
import com.gardera.daxin.http.api_im.InitializeApi;
import com.gardera.daxin.http.api_im.PhoneLoginAPi;
import com.gardera.daxin.manager.ActivityManager;
import com.gardera.daxin.ui_im.activity.MainActivity;
import com.gardera.daxin.ui_im.activity.chat.ChatDescActivity;
import com.gardera.daxin.ui_im.activity.setting.SetPasswordActivity;
import com.gardera.daxin.ui_im.activity.setting.ThirdBindActivity;
import com.gardera.daxin.ui_im.bean.ChatListToDesc;
import com.gardera.daxin.ui_im.bean.MessageEvent;
import com.gardera.daxin.ui_im.dialog.CouponHintDialog;
import com.gardera.daxin.ui_im.dialog.SetPasswordDialog;
import com.gardera.daxin.ui_im.entity.EX;

import io.openim.android.sdk.OpenIMClient;
import io.openim.android.sdk.listener.OnBase;
import io.openim.android.sdk.models.ConversationInfo;

import org.greenrobot.eventbus.EventBus;

/**
 * Handles the coupon hint dialog buttons of the grab dialog. Every path dismisses the coupon
 * dialog, whose dismiss listener in the builder then runs the next step; the confirm path also
 * opens the group's chat.
 */
class CouponHintListener implements CouponHintDialog.OnListener {
    /**
     * Supplies the preferences that hold the guide flags read and written in onNext.
     */
    final GrabRedDialog.Builder dialogBuilder;
    /**
     * Gates the guide logic: a null bean, or a newbie-guide value other than 1, skips straight to
     * the final dismiss.
     */
    final InitializeApi.Bean bean;
    /**
     * Its transaction-password flag and phone decide the third guide step; a null value takes the
     * password-prompt path and, on confirm, the password screen.
     */
    final PhoneLoginAPi.Bean info;


    public CouponHintListener(GrabRedDialog.Builder dialogBuilder, InitializeApi.Bean bean, PhoneLoginAPi.Bean info) {
        this.dialogBuilder = dialogBuilder;
        this.bean = bean;
        this.info = info;
    }

    /**
     * Static so it can serve as a method reference for a main-looper Handler; runGuideOff mirrors
     * it with the off value.
     */
    static public void runGuideOn() {
        emitGuideOn();
    }

    private static void emitGuideOn() {
        // Subscribers tell on from off only by the value, "1" here and "0" in emitGuideOff, under
        // the same "showGuide" key.
        EventBus.getDefault().post(new MessageEvent<>("showGuide", String.valueOf(1)));
    }


    static public void runGuideOff() {
        emitGuideOff();
    }

    private static void emitGuideOff() {
        EventBus.getDefault().post(new MessageEvent<>("showGuide", String.valueOf(0)));
    }

    @Override
    public void onCancel(BaseDialog dialog) {
        // A null or already hidden dialog is skipped, so a repeated cancel does nothing.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    public void onConfirm(BaseDialog dialog, String groupId) {

        // Closing comes before the empty-id check, so an empty group id still closes the dialog
        // but opens no chat.
        dialog.dismiss();

        if (TextUtils.isEmpty(groupId)) return;

        OpenIMClient.getInstance().conversationManager.getOneConversation(new OnBase<ConversationInfo>() {
            @Override
            public void onSuccess(ConversationInfo data) {

                ChatListToDesc chatListToDesc = new ChatListToDesc();
                chatListToDesc.conversationID = data.getConversationID();
                // Chat type 3 matches the session type 3 passed to getOneConversation below.
                chatListToDesc.chatType = 3;
                chatListToDesc.revGroupID = groupId;
                chatListToDesc.isCreateGroup = false;

                EX chatEX = null;
                // isNotice is set only when the ex JSON parses; otherwise it keeps its default.
                // For example, recvMsgOpt 0 with openSound 0 gives true, while recvMsgOpt 2 gives
                // false whatever the sound flag is.
                if (!TextUtils.isEmpty(data.getEx())) {
                    chatEX = GsonUtils.fromJson(data.getEx(), EX.class);
                    if (chatEX != null) {// 接收消息且群内开启提示音
                        boolean isOpen = data.getRecvMsgOpt() != 2 && chatEX.isOpenSound() == 0;
                        chatListToDesc.isNotice = isOpen;
                    }


                }

                ChatDescActivity.start(AppApplication.getInstance(), chatListToDesc);

            }

            @Override
            public void onError(int code, String error) {

            }
        }, groupId, 3);


    }

    @Override
    public void onNext(BaseDialog dialog, int step) {


        if (bean != null && bean.getNewbieGuide() == 1) {

            if (dialogBuilder.getSpUtils().getBoolean("need_send_guide", false)) {//第3步
                if (info != null && info.isSetTransPassword()) {//已经设置了交易密码
                    // Posting runs inline on the main thread; from any other thread it is handed
                    // to a main-looper Handler, so the event is always posted from the main
                    // thread.
                    if (Looper.getMainLooper() == Looper.myLooper()) {//判断当前线程是否在主线程
                        //主线程
                        emitGuideOn();
                    } else {
                        new Handler(Looper.getMainLooper()).post(
                                CouponHintListener::runGuideOn
                        );
                    }
                    // When the post was queued, this start call runs before the queued event is
                    // posted.
                    MainActivity.start(AppApplication.getInstance(), 0);
                } else {
                    // Saves step 7 under need_send_guide_step before the password prompt is shown.
                    dialogBuilder.getSpUtils().put("need_send_guide_step", 7, false);
                    // The prompt is hosted by the activity on top of the stack, cast to
                    // BaseActivity.
                    new SetPasswordDialog.Builder(
                            (BaseActivity) (ActivityManager.getInstance()).getTopActivity())
                            .setNoCancel(true)
                            .setListener(new SetPasswordDialog.OnListener() {
                                @Override
                                public void onCancel(BaseDialog dialog) {

                                    dialog.dismiss();
                                }

                                @Override
                                public void onConfirm(BaseDialog dialog) {

                                    dialog.dismiss();
                                    // A user with no phone is sent to account binding; otherwise,
                                    // including a null info, the password screen opens with
                                    // argument 3.
                                    if (info != null && TextUtils.isEmpty(info.getPhone())) {
                                        ThirdBindActivity.start(AppApplication.getInstance());
                                    } else {
                                        SetPasswordActivity.start(AppApplication.getInstance(), 3);
                                    }


                                }
                            }).show();

                }

            } else if (dialogBuilder.getSpUtils().getBoolean("need_guide", false)) {//第2步
                // Second guide step, reached only when the send-guide flag is false; it posts the
                // off value and opens the main screen.
                if (Looper.getMainLooper() == Looper.myLooper()) {//判断当前线程是否在主线程
                    //主线程
                    emitGuideOff();
                } else {
                    new Handler(Looper.getMainLooper()).post(
                            CouponHintListener::runGuideOff
                    );
                }
                MainActivity.start(AppApplication.getInstance(), 0);
            }
        }
        // Runs on every path, including both guide branches, so the coupon dialog always closes
        // after next.
        dialog.dismiss();
    }
}
