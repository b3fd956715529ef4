package com.gardera.daxin.ui_im.dialog.redPacket;

import android.text.TextUtils;
import android.view.View;

import com.blankj.utilcode.util.GsonUtils;
import com.gardera.daxin.R;
import com.gardera.daxin.http.api_im.PhoneLoginAPi;
import com.gardera.daxin.manager.AutoGrabManager;
import com.gardera.daxin.ui_im.bean.MessageEvent;
import com.gardera.daxin.ui_im.entity.EX;
import com.gardera.daxin.utils.CurrencyFormatter;
import com.gardera.daxin.utils.LogUtil;
import com.gardera.daxin.widget.KeyBoardObservable;

import io.openim.android.sdk.listener.OnBase;
import io.openim.android.sdk.models.ConversationInfo;

import org.greenrobot.eventbus.EventBus;

/**
 * Callback for the conversation lookup behind the red-packet grab dialog. Once the conversation
 * arrives it sets the sound flag, builds the auto-grab manager, shows the balance, and picks which
 * buttons to show for the packet type.
 */
class GrabRedConversationCallback implements OnBase<ConversationInfo> {
    public GrabRedConversationCallback(GrabRedDialog.Builder dialogBuilder, String inviteCode, PhoneLoginAPi.Bean info, int redType, String groupID) {
        this.dialogBuilder = dialogBuilder;
        this.inviteCode = inviteCode;
        this.info = info;
        this.redType = redType;
        this.groupID = groupID;
    }

    final GrabRedDialog.Builder dialogBuilder;
    final String inviteCode;
    final PhoneLoginAPi.Bean info;
    final int redType;
    final String groupID;

    @Override
    public void onError(int code, String error) {
        LogUtil.d("code = " + code + " error = " + error, LogUtil.IM);
    }

    @Override
    public void onSuccess(ConversationInfo data) {
        // A null conversation leaves the dialog untouched: no manager is created, no balance is
        // shown, and no buttons are switched.
        if (data == null) return;

        //是否静音
        int recvMsgOpt = data.getRecvMsgOpt();

        //是否拆包提示音
        EX chatEX = null;
        // The group's ex JSON is parsed only when it is non-empty, so an empty string falls
        // through to the receive-message option below.
        if (!TextUtils.isEmpty(data.getEx())) {
            chatEX = GsonUtils.fromJson(data.getEx(), EX.class);
        }
        if (chatEX != null) {// 优先使用群自定义的
            // The custom setting wins whenever it parses. isOpenSound() == 0 means sound on, so
            // any other value turns it off.
            boolean isOpen = chatEX.isOpenSound() == 0;
            dialogBuilder.isOpenSound = isOpen;
        } else {// 没有自定义的，根据群接收消息设置判断
            // A receive option of 2 turns the sound off and every other value leaves it on.
            boolean recvOpened = recvMsgOpt != 2;
            dialogBuilder.isOpenSound = recvOpened;
        }

        // The manager has to be set before its listener is attached below. The order of the
        // arguments must match the AutoGrabManager constructor.
        dialogBuilder.autoGrabManager = new AutoGrabManager(
                dialogBuilder.getContext(), dialogBuilder.dialogRootContainer, dialogBuilder.rl_wallet,
                dialogBuilder.tv_balance, dialogBuilder.tv_income_amount, dialogBuilder.tv_loss_amount, dialogBuilder.rl_wallet,
                dialogBuilder.iv_my_wallet, dialogBuilder.btn_coin_start, dialogBuilder.fl_auto_left, dialogBuilder.fl_auto_center,
                dialogBuilder.fl_auto_right, dialogBuilder.ll_auto_ready, dialogBuilder.ll_auto_menu, dialogBuilder.rl_auto_start,
                dialogBuilder.rl_auto_end, dialogBuilder.tv_auto_status, dialogBuilder.tv_auto_count, dialogBuilder.iv_auto_status,
                dialogBuilder.fl_svga_container, dialogBuilder.svga_player,dialogBuilder.isOpenSound
        );

        // These callbacks keep the manual card list and the auto view mutually
        // exclusive. Start hides the manual set and stop restores it.
        dialogBuilder.autoGrabManager.setOnAutoGrabListener(new AutoGrabManager.OnAutoGrabListener() {

            @Override
            public void onAutoStart() {
                // Pause and resume only change isAutoWorking and leave the views alone, so
                // the layout stays in auto mode while paused.
                dialogBuilder.isAutoWorking = true;
                dialogBuilder.ll_dialog_content.setVisibility(View.GONE);
                dialogBuilder.flCenter.setVisibility(View.GONE);
                dialogBuilder.flLeft.setVisibility(View.GONE);
                dialogBuilder.flRight.setVisibility(View.GONE);
                dialogBuilder.ll_dialog_auto.setVisibility(View.VISIBLE);
                EventBus.getDefault().post(new MessageEvent<>("startAuto", "1"));
            }

            @Override
            public void onAutoStop() {
                dialogBuilder.isAutoWorking = false;
                dialogBuilder.ll_dialog_content.setVisibility(View.VISIBLE);
                dialogBuilder.flCenter.setVisibility(View.VISIBLE);
                dialogBuilder.flLeft.setVisibility(View.VISIBLE);
                dialogBuilder.flRight.setVisibility(View.VISIBLE);
                dialogBuilder.ll_dialog_auto.setVisibility(View.GONE);
                dialogBuilder.ll_auto_ready.setVisibility(View.VISIBLE);
                dialogBuilder.ll_auto_menu.setVisibility(View.GONE);
                // Stopping sends two events, one for the chat screen and one for the main screen.
                // It then requests the list with the invite code, the same follow-up used by
                // the manual branches.
                EventBus.getDefault().post(new MessageEvent<>("endAuto", "1"));
                EventBus.getDefault().post(new MessageEvent<>("endAutoMain", "1"));
                dialogBuilder.requestList(inviteCode);

            }

            @Override
            public void onAutoPause() {
                dialogBuilder.isAutoWorking = false;
            }

            @Override
            public void onAutoResume() {
                dialogBuilder.isAutoWorking = true;
            }

            @Override
            public void onNeedRefreshList() {

            }

            @Override
            public void onBalanceUpdate(String newBalance) {

            }

            @Override
            public void onGrabFailed(int code, String message) {

            }

            @Override
            public void onAllGrabbed() {

            }

            // 单次翻牌动画完成
            @Override
            public void onPacketFlipFinished() {
                LogUtil.e("[DEBUG_TIMING]", ">>> onPacketFlipFinished 触发 [全返弹窗入口]");
                // The work is posted to the main thread so it runs after the current frame,
                // because the manager may report from elsewhere.
                dialogBuilder.mainHandler.post(() -> {
                    dialogBuilder.tryShowFullReturnDialogAndResume();
                });
            }

            // 单个红包的整个抢包周期结束
            @Override
            public void onSingleGrabFinished() {
                LogUtil.e("[DEBUG_TIMING]", ">>> onSingleGrabFinished 触发 [单红包周期结束]");
                dialogBuilder.mainHandler.post(() -> {
                    dialogBuilder.processEventQueue();
                });
            }


        });

        //显示余额
        if (info != null && !TextUtils.isEmpty(info.getPublicBalance())) {
            // The public balance is parsed as a long in minor units. A non-numeric string throws
            // NumberFormatException here. A null or empty balance shows "0".
            dialogBuilder.tv_balance.setText(CurrencyFormatter.formatPhpAmountNoUnit(Long.parseLong(info.getPublicBalance()), false));
        } else {
            dialogBuilder.tv_balance.setText("0");
        }

        dialogBuilder.setupTouchAndRender();

        // 调用 dp2px 方法进行转换
        dialogBuilder.cardOffset = KeyBoardObservable.dp2px(240.0F);

        // Any type other than 1 gets the manual layout: auto views hidden, grab and detail buttons
        // shown.
        if (redType != 1) {//普通红包按钮隐藏
            dialogBuilder.ll_auto_ready.setVisibility(View.GONE);
            dialogBuilder.ll_auto_menu.setVisibility(View.GONE);

            dialogBuilder.ll_dialog_auto.setVisibility(View.GONE);
            dialogBuilder.ll_dialog_content.setVisibility(View.VISIBLE);
            dialogBuilder.flCenter.setVisibility(View.VISIBLE);
            dialogBuilder.flLeft.setVisibility(View.VISIBLE);
            dialogBuilder.flRight.setVisibility(View.VISIBLE);

            dialogBuilder.resetCardsPosition();
            dialogBuilder.requestList(inviteCode);


        } else {
            // Auto mode needs three things: a custody task, a nonzero custody group, and the
            // custody group equal to this group. A null info falls through to the manual layout,
            // like the balance above.
            if (dialogBuilder.isAutoWorking && info != null && info.getCustodyGroupID() != 0
                    && groupID.equals(String.valueOf(info.getCustodyGroupID()))) {//群聊且开启了闲时托管

                dialogBuilder.ll_dialog_content.setVisibility(View.GONE);
                dialogBuilder.flCenter.setVisibility(View.GONE);
                dialogBuilder.flLeft.setVisibility(View.GONE);
                dialogBuilder.flRight.setVisibility(View.GONE);

                dialogBuilder.ll_dialog_auto.setVisibility(View.VISIBLE);
                dialogBuilder.ll_auto_ready.setVisibility(View.VISIBLE);
                dialogBuilder.ll_auto_menu.setVisibility(View.GONE);


                // Custody status 0 starts auto-grabbing right away. A value of 1 only draws the
                // placeholder cards and does not start. Any other value leaves the auto views
                // blank.
                if (dialogBuilder.autoStatus == 0) {

                    dialogBuilder.tv_auto_status.setText(R.string.s_cd_redDesc_auto_pause);
                    dialogBuilder.iv_auto_status.setImageResource(R.drawable.icon_auto_pause);
                    // The custody count goes through String.valueOf and then Long.parseLong, which
                    // widens it to the long that start() expects.
                    dialogBuilder.autoGrabManager.start(info.getGradCount(), Long.parseLong(String.valueOf(info.getCustodyCount())));


                } else if (dialogBuilder.autoStatus == 1) {

                    dialogBuilder.tv_auto_status.setText(R.string.s_cd_redDesc_auto_pause);
                    dialogBuilder.iv_auto_status.setImageResource(R.drawable.icon_auto_play);
                    dialogBuilder.autoGrabManager.showPlaceholderOnly(
                            info.getGradCount(),
                            info.getCustodyCount());
                }


            } else {
                //显示领取，查看详情
                dialogBuilder.ll_dialog_content.setVisibility(View.VISIBLE);
                dialogBuilder.flCenter.setVisibility(View.VISIBLE);
                dialogBuilder.flLeft.setVisibility(View.VISIBLE);
                dialogBuilder.flRight.setVisibility(View.VISIBLE);
                dialogBuilder.ll_auto_ready.setVisibility(View.VISIBLE);
                dialogBuilder.ll_auto_menu.setVisibility(View.GONE);

                dialogBuilder.resetCardsPosition();
                dialogBuilder.requestList(inviteCode);
            }
        }
    }
}
