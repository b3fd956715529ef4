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
            GrabRedDialog.Builder.V0(dialogBuilder, isOpen);
        } else {// 没有自定义的，根据群接收消息设置判断
            // A receive option of 2 turns the sound off and every other value leaves it on.
            boolean recvOpened = recvMsgOpt != 2;
            GrabRedDialog.Builder.V0(dialogBuilder, recvOpened);
        }

        // The manager has to be set before line 71, because the listener is attached to what K()
        // returns. The order of the arguments must match the AutoGrabManager constructor.
        GrabRedDialog.Builder.K0(dialogBuilder, new AutoGrabManager(
                dialogBuilder.getContext(), GrabRedDialog.Builder.Q(dialogBuilder), GrabRedDialog.Builder.z0(dialogBuilder),
                GrabRedDialog.Builder.G0(dialogBuilder), GrabRedDialog.Builder.H0(dialogBuilder), GrabRedDialog.Builder.I0(dialogBuilder), GrabRedDialog.Builder.z0(dialogBuilder),
                GrabRedDialog.Builder.k0(dialogBuilder), GrabRedDialog.Builder.M(dialogBuilder), GrabRedDialog.Builder.W(dialogBuilder), GrabRedDialog.Builder.V(dialogBuilder),
                GrabRedDialog.Builder.X(dialogBuilder), GrabRedDialog.Builder.m0(dialogBuilder), GrabRedDialog.Builder.l0(dialogBuilder), GrabRedDialog.Builder.y0(dialogBuilder),
                GrabRedDialog.Builder.x0(dialogBuilder), GrabRedDialog.Builder.F0(dialogBuilder), GrabRedDialog.Builder.E0(dialogBuilder), GrabRedDialog.Builder.j0(dialogBuilder),
                GrabRedDialog.Builder.Y(dialogBuilder), GrabRedDialog.Builder.C0(dialogBuilder),GrabRedDialog.Builder.h0(dialogBuilder)
        ));

        // These callbacks keep the manual buttons (o0, S, T, U) and the auto view n0 mutually
        // exclusive. Start hides the manual set and stop restores it.
        GrabRedDialog.Builder.K(dialogBuilder).setOnAutoGrabListener(new AutoGrabManager.OnAutoGrabListener() {

            @Override
            public void onAutoStart() {
                // Pause and resume only change the flag passed to R0 and leave the views alone, so
                // the layout stays in auto mode while paused.
                GrabRedDialog.Builder.R0(dialogBuilder, true);
                GrabRedDialog.Builder.o0(dialogBuilder).setVisibility(View.GONE);
                GrabRedDialog.Builder.S(dialogBuilder).setVisibility(View.GONE);
                GrabRedDialog.Builder.T(dialogBuilder).setVisibility(View.GONE);
                GrabRedDialog.Builder.U(dialogBuilder).setVisibility(View.GONE);
                GrabRedDialog.Builder.n0(dialogBuilder).setVisibility(View.VISIBLE);
                EventBus.getDefault().post(new MessageEvent<>("startAuto", "1"));
            }

            @Override
            public void onAutoStop() {
                GrabRedDialog.Builder.R0(dialogBuilder, false);
                GrabRedDialog.Builder.o0(dialogBuilder).setVisibility(View.VISIBLE);
                GrabRedDialog.Builder.S(dialogBuilder).setVisibility(View.VISIBLE);
                GrabRedDialog.Builder.T(dialogBuilder).setVisibility(View.VISIBLE);
                GrabRedDialog.Builder.U(dialogBuilder).setVisibility(View.VISIBLE);
                GrabRedDialog.Builder.n0(dialogBuilder).setVisibility(View.GONE);
                GrabRedDialog.Builder.m0(dialogBuilder).setVisibility(View.VISIBLE);
                GrabRedDialog.Builder.l0(dialogBuilder).setVisibility(View.GONE);
                // Stopping sends two events, one for the chat screen and one for the main screen.
                // It then runs D1 with the invite code, the same follow-up used by the manual
                // branches.
                EventBus.getDefault().post(new MessageEvent<>("endAuto", "1"));
                EventBus.getDefault().post(new MessageEvent<>("endAutoMain", "1"));
                GrabRedDialog.Builder.D1(dialogBuilder, inviteCode);

            }

            @Override
            public void onAutoPause() {
                GrabRedDialog.Builder.R0(dialogBuilder, false);
            }

            @Override
            public void onAutoResume() {
                GrabRedDialog.Builder.R0(dialogBuilder, true);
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
                // The work is posted to the q0 view so it runs on the UI thread after the current
                // frame, because the manager may report from elsewhere.
                GrabRedDialog.Builder.q0(dialogBuilder).post(() -> {
                    GrabRedDialog.Builder.K1(dialogBuilder);
                });
            }

            // 单个红包的整个抢包周期结束
            @Override
            public void onSingleGrabFinished() {
                LogUtil.e("[DEBUG_TIMING]", ">>> onSingleGrabFinished 触发 [单红包周期结束]");
                GrabRedDialog.Builder.q0(dialogBuilder).post(() -> {
                    GrabRedDialog.Builder.J1(dialogBuilder);
                });
            }


        });

        //显示余额
        if (info != null && !TextUtils.isEmpty(info.getPublicBalance())) {
            // The public balance is parsed as a long in minor units. A non-numeric string throws
            // NumberFormatException here. A null or empty balance shows "0".
            GrabRedDialog.Builder.G0(dialogBuilder).setText(CurrencyFormatter.formatPhpAmountNoUnit(Long.parseLong(info.getPublicBalance()), false));
        } else {
            GrabRedDialog.Builder.G0(dialogBuilder).setText("0");
        }

        GrabRedDialog.Builder.F1(dialogBuilder);

        // 调用 dp2px 方法进行转换
        GrabRedDialog.Builder.L0(dialogBuilder, KeyBoardObservable.dp2px(240.0F));

        // Any type other than 1 gets the manual layout: auto views hidden, grab and detail buttons
        // shown.
        if (redType != 1) {//普通红包按钮隐藏
            GrabRedDialog.Builder.m0(dialogBuilder).setVisibility(View.GONE);
            GrabRedDialog.Builder.l0(dialogBuilder).setVisibility(View.GONE);

            GrabRedDialog.Builder.n0(dialogBuilder).setVisibility(View.GONE);
            GrabRedDialog.Builder.o0(dialogBuilder).setVisibility(View.VISIBLE);
            GrabRedDialog.Builder.S(dialogBuilder).setVisibility(View.VISIBLE);
            GrabRedDialog.Builder.T(dialogBuilder).setVisibility(View.VISIBLE);
            GrabRedDialog.Builder.U(dialogBuilder).setVisibility(View.VISIBLE);

            GrabRedDialog.Builder.l1(dialogBuilder);
            GrabRedDialog.Builder.D1(dialogBuilder, inviteCode);


        } else {
            // Auto mode needs three things: b0 true, a nonzero custody group, and the custody
            // group equal to this group. This branch dereferences info without a null check,
            // unlike line 152.
            if (GrabRedDialog.Builder.b0(dialogBuilder) && info.getCustodyGroupID() != 0
                    && groupID.equals(String.valueOf(info.getCustodyGroupID()))) {//群聊且开启了闲时托管

                GrabRedDialog.Builder.o0(dialogBuilder).setVisibility(View.GONE);
                GrabRedDialog.Builder.S(dialogBuilder).setVisibility(View.GONE);
                GrabRedDialog.Builder.T(dialogBuilder).setVisibility(View.GONE);
                GrabRedDialog.Builder.U(dialogBuilder).setVisibility(View.GONE);

                GrabRedDialog.Builder.n0(dialogBuilder).setVisibility(View.VISIBLE);
                GrabRedDialog.Builder.m0(dialogBuilder).setVisibility(View.VISIBLE);
                GrabRedDialog.Builder.l0(dialogBuilder).setVisibility(View.GONE);


                // L() == 0 starts auto-grabbing right away. A value of 1 only draws the
                // placeholder cards and does not start. Any other value leaves the auto views
                // blank.
                if (GrabRedDialog.Builder.L(dialogBuilder) == 0) {

                    GrabRedDialog.Builder.F0(dialogBuilder).setText(R.string.s_cd_redDesc_auto_pause);
                    GrabRedDialog.Builder.j0(dialogBuilder).setImageResource(R.drawable.icon_auto_pause);
                    // The custody count goes through String.valueOf and then Long.parseLong, which
                    // widens it to the long that start() expects.
                    GrabRedDialog.Builder.K(dialogBuilder).start(info.getGradCount(), Long.parseLong(String.valueOf(info.getCustodyCount())));


                } else if (GrabRedDialog.Builder.L(dialogBuilder) == 1) {

                    GrabRedDialog.Builder.F0(dialogBuilder).setText(R.string.s_cd_redDesc_auto_pause);
                    GrabRedDialog.Builder.j0(dialogBuilder).setImageResource(R.drawable.icon_auto_play);
                    GrabRedDialog.Builder.K(dialogBuilder).showPlaceholderOnly(
                            info.getGradCount(),
                            info.getCustodyCount());
                }


            } else {
                //显示领取，查看详情
                GrabRedDialog.Builder.o0(dialogBuilder).setVisibility(View.VISIBLE);
                GrabRedDialog.Builder.S(dialogBuilder).setVisibility(View.VISIBLE);
                GrabRedDialog.Builder.T(dialogBuilder).setVisibility(View.VISIBLE);
                GrabRedDialog.Builder.U(dialogBuilder).setVisibility(View.VISIBLE);
                GrabRedDialog.Builder.m0(dialogBuilder).setVisibility(View.VISIBLE);
                GrabRedDialog.Builder.l0(dialogBuilder).setVisibility(View.GONE);

                GrabRedDialog.Builder.l1(dialogBuilder);
                GrabRedDialog.Builder.D1(dialogBuilder, inviteCode);
            }
        }
    }
}
