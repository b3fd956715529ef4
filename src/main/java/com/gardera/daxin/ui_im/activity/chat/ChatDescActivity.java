/*
 * Runs the chat screen for one conversation. initView binds the views and the adapter to the
 * ChatListToDesc extra. initData then marks the conversation read, registers the history and
 * live-message callbacks, and starts updateUserInfo, whose init and profile requests lead to
 * onRefresh and initChatList. New messages come from the IM listener or a sticky "newChatMessage"
 * event and pass through addNewMessage. That method parks them while a guide or a history load is
 * running; otherwise it queues them for a batch that fires 200 ms after the last arrival and
 * reprocesses the whole list through DataProcessor. The red packet counters, the keyboard and
 * panel heights, and the floating buttons are kept in fields shared by the callbacks, which reach
 * them through the static accessors near the end.
 */
package com.gardera.daxin.ui_im.activity.chat;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.adjust.sdk.AdjustEvent;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.UriUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.StringUtils;
import com.flyjingfish.android_aop_annotation.AndroidAopJoinPoint;
import com.flyjingfish.android_aop_annotation.aop_anno.AopKeep;
import com.flyjingfish.android_aop_core.annotations.SingleClick;
import com.gardera.daxin.R;
import com.gardera.daxin.app.AppActivity;
import com.gardera.daxin.app.AppApplication;
import com.gardera.daxin.http.api_im.ClaimVideoRewardApi;
import com.gardera.daxin.http.api_im.GetOnlineHelpApi;
import com.gardera.daxin.http.api_im.GetTransferApi;
import com.gardera.daxin.http.api_im.GetUserApi;
import com.gardera.daxin.http.api_im.GetVideoListApi;
import com.gardera.daxin.http.api_im.InitializeApi;
import com.gardera.daxin.http.api_im.PhoneLoginAPi;
import com.gardera.daxin.http.api_im.redPacket.CouponListApi;
import com.gardera.daxin.http.api_im.redPacket.RedPacketCountApi;
import com.gardera.daxin.http.model.HttpData;
import com.gardera.daxin.http.model.ModelHelpers;
import com.gardera.daxin.manager.ChargeHintManager;
import com.gardera.daxin.manager.MediaManager;
import com.gardera.daxin.manager.MessageMenuManager;
import com.gardera.daxin.manager.SoundEffectManager;
import com.gardera.daxin.manager.StickyMessageManager;
import com.gardera.daxin.manager.UnreadRetryManager;
import com.gardera.daxin.ui_im.activity.BrowserActivity;
import com.gardera.daxin.ui_im.activity.LynxActivity;
import com.gardera.daxin.ui_im.activity.MediaSelectActivity;
import com.gardera.daxin.ui_im.activity.contact.ContactInfoActivity;
import com.gardera.daxin.ui_im.activity.group.AddMemberActivity;
import com.gardera.daxin.ui_im.activity.group.GroupInfoActivity;
import com.gardera.daxin.ui_im.activity.group.GroupNoticeActivity;
import com.gardera.daxin.ui_im.activity.group.SendPrivateRedActivity;
import com.gardera.daxin.ui_im.activity.group.SendPublicRedActivity;
import com.gardera.daxin.ui_im.activity.setting.CameraActivity;
import com.gardera.daxin.ui_im.activity.setting.FundRecordsActivity;
import com.gardera.daxin.ui_im.activity.setting.ImagePreviewActivity;
import com.gardera.daxin.ui_im.activity.setting.RedCouponActivity;
import com.gardera.daxin.ui_im.activity.setting.SetPasswordActivity;
import com.gardera.daxin.ui_im.activity.setting.ThirdBindActivity;
import com.gardera.daxin.ui_im.activity.setting.VideoPlayActivity;
import com.gardera.daxin.ui_im.activity.setting.VideoSelectActivity;
import com.gardera.daxin.ui_im.adapter.ChatDescAdapter;
import com.gardera.daxin.ui_im.adapter.chat_viewholder.ServiceHelpAdapter;
import com.gardera.daxin.ui_im.bean.ChatDescToReadPacketDesc;
import com.gardera.daxin.ui_im.bean.ChatListToDesc;
import com.gardera.daxin.ui_im.bean.MediaBean;
import com.gardera.daxin.ui_im.bean.MediaData;
import com.gardera.daxin.ui_im.bean.MessageEvent;
import com.gardera.daxin.ui_im.bean.RedPacketMsgBody;
import com.gardera.daxin.ui_im.dialog.BaseMessageDialog;
import com.gardera.daxin.ui_im.dialog.BrowserDialog;
import com.gardera.daxin.ui_im.dialog.ChatChargeDialog;
import com.gardera.daxin.ui_im.dialog.ChatForwardDialog;
import com.gardera.daxin.ui_im.dialog.SetPasswordDialog;
import com.gardera.daxin.ui_im.dialog.VideoHintDialog;
import com.gardera.daxin.ui_im.dialog.redPacket.DiceWarsDialog;
import com.gardera.daxin.ui_im.dialog.redPacket.GrabRedDialog;
import com.gardera.daxin.ui_im.dialog.redPacket.RedWarsDialog;
import com.gardera.daxin.ui_im.entity.CustodyMsg;
import com.gardera.daxin.ui_im.entity.EX;
import com.gardera.daxin.ui_im.entity.GroupMemberEX;
import com.gardera.daxin.ui_im.entity.NotificationMessage;
import com.gardera.daxin.ui_im.im.IMEvent;
import com.gardera.daxin.ui_im.listener.SafeCallback;
import com.gardera.daxin.ui_im.logic.ChatLogic;
import com.gardera.daxin.ui_im.logic.ChatMessageLogic;
import com.gardera.daxin.ui_im.logic.LoginLogic;
import com.gardera.daxin.utils.ChatLinkUtil;
import com.gardera.daxin.utils.ChatUiHelper;
import com.gardera.daxin.utils.CurrencyFormatter;
import com.gardera.daxin.utils.DataProcessor;
import com.gardera.daxin.utils.DraggableHelper;
import com.gardera.daxin.utils.GlideImageSaver;
import com.gardera.daxin.utils.JsonParserUtil;
import com.gardera.daxin.utils.LogUtil;
import com.gardera.daxin.utils.MessageMenuConfig;
import com.gardera.daxin.utils.VersionUtils;
import com.gardera.daxin.utils.VideoUtils;
import com.gardera.daxin.widget.GuideView;
import com.gardera.daxin.widget.RecordButton;
import com.google.common.reflect.TypeToken;
import com.hjq.bar.TitleBar;
import com.hjq.base.BaseAdapter;
import com.hjq.base.BaseDialog;
import com.hjq.http.EasyHttp;
import com.hjq.http.listener.HttpCallbackProxy;
import com.hjq.http.listener.OnHttpListener;
import com.hjq.http.request.PostRequest;
import com.hjq.language.MultiLanguages;
import com.hjq.shape.layout.ShapeLinearLayout;
import com.hjq.shape.layout.ShapeRelativeLayout;
import com.hjq.shape.view.ShapeButton;
import com.hjq.shape.view.ShapeTextView;
import com.hjq.toast.Toaster;
import com.hjq.widget.layout.SettingBar;
import com.hjq.widget.layout.WrapRecyclerView;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import io.openim.android.sdk.OpenIMClient;
import io.openim.android.sdk.enums.ViewType;
import io.openim.android.sdk.listener.OnAdvanceMsgListener;
import io.openim.android.sdk.listener.OnBase;
import io.openim.android.sdk.models.AdvancedMessage;
import io.openim.android.sdk.models.C2CReadReceiptInfo;
import io.openim.android.sdk.models.CardElem;
import io.openim.android.sdk.models.ConversationInfo;
import io.openim.android.sdk.models.ConversationReq;
import io.openim.android.sdk.models.CustomElem;
import io.openim.android.sdk.models.FriendshipInfo;
import io.openim.android.sdk.models.GroupInfo;
import io.openim.android.sdk.models.GroupMembersInfo;
import io.openim.android.sdk.models.GroupMessageReceipt;
import io.openim.android.sdk.models.KeyValue;
import io.openim.android.sdk.models.Message;
import io.openim.android.sdk.models.PictureInfo;
import io.openim.android.sdk.models.RevokedInfo;
import io.openim.android.sdk.models.UserInfo;
import io.openim.android.sdk.models.VideoElem;

import java.io.File;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 聊天窗口
 *
 * Chat screen for one conversation, driven by the ChatListToDesc passed in. The layout depends on
 * chatDataForChatList.chatType: 1 and 3 get their own setup, and every other value gets the service
 * layout with help topics and an optional TG button. It handles sticky MessageEvents on the main
 * thread, pages in message history, and reacts to IM message callbacks. It wires scrolling, the
 * keyboard, the bottom panels and the typed shortcut dialogs, and is its own refresh, child-click
 * and item-content listener.
 */
public final class ChatDescActivity extends AppActivity implements BaseAdapter.OnChildClickListener, //消息点击事件
        OnRefreshListener, ChatDescAdapter.OnItemContentClickListener  {


    // 声明按钮引用
    private DraggableHelper tgHelper;
    private DraggableHelper zaloHelper;
    /**
     * Side length in px of each floating button. initDraggableButtons sets it to dpToPx(48), and
     * every position calculation in the adjust and reset methods uses it.
     */
    private int buttonSize;
    /**
     * Set once initDraggableButtons has measured fl1, including when the TG button is hidden. The
     * adjust and reset methods return early until then, and onDestroy clears it again.
     */
    private boolean isDraggableInit = false;


    /**
     * Per-user preferences opened in initData under "sp_userid_" plus the login user ID. The guide
     * flags need_guide and need_send_guide, their _step keys, guide_group_id and
     * user_get_custody_count are read and written through it.
     */
    private SPUtils spUtils;

    /**
     * 过滤重复消息
     */
    private List<Message> mOriginList = new ArrayList<>();

    /**
     * 当前会话信息
     */
    private ChatListToDesc chatDataForChatList;

    /**
     * 是否在黑名单
     */
    private boolean inBlack = false;
    /**
     * 邀请码
     */
    private String inviteCode = "";


    /**
     * Init config from the InitializeApi request in updateUserInfo, or the cached copy when that
     * request fails. getRedPackets does nothing while it is null or its status is 1.
     */
    private InitializeApi.Bean initBean;

    /**
     * Pull-to-refresh wrapper around the message list. The scroll listener enables refresh only
     * while the list cannot scroll further up, and each pull loads the next older history page
     * through onRefresh.
     */
    private SmartRefreshLayout mRefreshLayout;
    /**
     * ll_create_group and llChat are switched by addNewMessage: any message for this session hides
     * the create-group view and shows the chat. ll_chatDesc_bottom is the input bar, which is
     * hidden for non-members of a group.
     */
    private LinearLayout ll_service_menu, ll_create_group,llChat,llContent,ll_auto_count, ll_coupon_count, ll_chatDesc_bottom;
    /**
     * Rounded background behind the input row. The record-state listener in initChatUi recolours
     * its stroke and fill while the record button is held.
     */
    private ShapeLinearLayout ll_bottom_content;
    /// 红包容器
    private LinearLayout llRedPacketContainer;

    /**
     * 临时存新消息
     */
    private List<Message> pendingMessages = new ArrayList<>();
    /**
     * The group's isSearchAndJoin value as text, copied in initGroupInfo. Only "2" enables the
     * coupon counter, and setGroupInfo writes the value back into the conversation ex.
     */
    private String isNewbie = "0";

    // 标记是否正在加载初始数据
    private volatile boolean isLoadingHistory = false;

    // 临时存放加载期间收到的新消息
    private final List<Message> pendingMessagesDuringLoad = new ArrayList<>();

    // 引导视图及引导模式
    private GuideView guideRedView;
    /**
     * Set when showRedPacketGuide adds its overlay and cleared by restoreGuideMode. While it is
     * set, addNewMessage parks new messages in pendingMessagesDuringGuide instead of queueing them
     * for display.
     */
    private boolean isGuideMode = false;
    // 引导期间收到的新消息
    private final List<Message> pendingMessagesDuringGuide = new ArrayList<>();

    // 各类红包数量
    private int guessCount = 0;
    /**
     * sizeCount and boobyTrapCount work like guessCount. Decrements are guarded against going
     * below zero, and updateRedPacketDisplay clamps every counter with Math.max(0, …).
     */
    private int sizeCount = 0;
    private int boobyTrapCount = 0;

    /**
     * Height of fl1 in px. initDraggableButtons measures it and onWindowFocusChanged refreshes it
     * when the container size changes; the floating button positions are derived from it.
     */
    private int parentHeight;

    // 底部面板状态
    private boolean isBottomPanelVisible = false;
    /**
     * -1 until a panel type is reported through setCurrentPanelType. It is only logged in
     * adjustFloatingButtonsForBottomOffset.
     */
    private int currentPanelType = -1;
    /**
     * Height in px of the open emoji or add panel. It is added to the keyboard height when the
     * floating buttons are lifted, and it counts only while isBottomPanelVisible is true.
     */
    private int currentPanelHeight = 0;

    // 键盘状态管理
    private boolean isKeyboardVisible = false;
    /**
     * Last keyboard height reported through setKeyboardHeight. hideSoftInput resets it to 0
     * together with isKeyboardVisible.
     */
    private int keyboardHeight = 0;
    /**
     * Set after adjustFloatingButtonsForBottomOffset has lifted the buttons and cleared by
     * resetFloatingButtonsPosition.
     */
    private boolean isPositionAdjusted = false;

    /**
     * True from initData until the first profile response arrives. onResume skips its own refresh
     * while it is set, so the first entry does not send the init and profile requests twice.
     */
    private boolean firstTime = false;


    // 红包类型枚举
    public enum RedPacketType {
        /**
         * Each value carries a type string and an icon; only the icon is read in this class. RED
         * has no counter: getCountByType reports 0 for it, and increase and decrease leave every
         * counter unchanged.
         */
        GUESS("guess", R.drawable.ic_guess_red_packet),
        SIZE("size", R.drawable.ic_size_red_packet),
        BOOBY_TRAP("booby_trap", R.drawable.list_red_packet_count),
        RED("red", R.drawable.list_red_packet_count);

        private String type;
        private int iconRes;

        RedPacketType(String type, int iconRes) {
            this.type = type;
            this.iconRes = iconRes;
        }

        public int getIconRes() { return iconRes; }
        public String getType() { return type; }
    }

    /**
     * Entry point for every live message, whether from the IM listener or a newChatMessage event.
     * A message with session type 1 belongs here when the peer is its sender or receiver and this
     * screen has no group ID. Any other session type belongs here when its group ID matches and
     * this screen has no user ID. Messages for other sessions are dropped without any side effect.
     */
    private void addNewMessage(Message newMessage) {
        LogUtil.e(LogUtil.IM, "发送者|" + newMessage.getSendID() +"|接收者|"+newMessage.getRecvID() +"|群ID|"+newMessage.getGroupID());
        JsonParserUtil.safeExParseFromMessage(newMessage); // 解析 ex 字段
        boolean isMessageForThisSession = false;
        // For a private message revUserID is dereferenced, and for any other session type
        // revGroupID is, so the chat data must carry a non-null value for the field in use.
        if (newMessage.getSessionType() == 1) {
            // 私聊：检查消息是否与当前会话相关（发送方或接收方）
            if ((chatDataForChatList.revUserID.equals(newMessage.getSendID()) || chatDataForChatList.revUserID.equals(newMessage.getRecvID()))
                    && TextUtils.isEmpty(chatDataForChatList.revGroupID)) {
                isMessageForThisSession = true;
            }
        } else {
            // 群聊：检查消息的groupID是否与chatDataForChatList.revGroupID匹配
            if (chatDataForChatList.revGroupID.equals(newMessage.getGroupID()) && TextUtils.isEmpty(chatDataForChatList.revUserID)) {
                isMessageForThisSession = true;
            }
        }  // 验证是否属于当前会话

        // Even a duplicate message for this session switches the screen from the create-group view
        // to the chat view before the duplicate check runs.
        if (isMessageForThisSession) {
            ll_create_group.setVisibility(View.GONE);
            llChat.setVisibility(View.VISIBLE);
            // Duplicates are found by clientMsgID in the shown list and the pending queue only.
            // The guide and loading buffers are not searched, so the same message arriving twice
            // while one of them holds it is parked twice.
            if (!isIdExistInList(mOriginList,newMessage.getClientMsgID()) && !isIdExistInList(pendingMessages,newMessage.getClientMsgID())) {
                // ========== 1. 判断是否在引导模式 ==========
                if (isGuideMode) {
                    // 引导模式：先暂存，不处理
                    synchronized (pendingMessagesDuringGuide) {
                        // Taken under the buffer's lock because restoreGuideMode drains this
                        // buffer under the same lock. The message reaches the screen only when
                        // guide mode ends.
                        pendingMessagesDuringGuide.add(newMessage);
                    }
                    LogUtil.e(LogUtil.IM, "引导模式中，暂存新消息，clientMsgId=" + newMessage.getClientMsgID());
                    return;
                }
                // ========== 2. 判断是否正在加载历史消息，加载期间先暂存 ==========
                if (isLoadingHistory) {
                    // Checked after guide mode, so a message arriving during both a guide and a
                    // load goes to the guide buffer. restoreGuideMode calls finishLoadingHistory
                    // first and then moves the guide buffer, so load-time messages are queued
                    // before guide-time ones.
                    synchronized (pendingMessagesDuringLoad) {
                        pendingMessagesDuringLoad.add(newMessage);
                    }
                    LogUtil.e(LogUtil.IM, "正在加载历史消息，新消息暂存，clientMsgId=" + newMessage.getClientMsgID());
                    return;
                }
                // The red packet counters and the notice bar react at once through
                // processImmediateMessageLogic. The list waits for the debounced batch, so several
                // messages arriving within 200 ms of each other are applied in a single
                // DataProcessor pass.
                pendingMessages.add(newMessage);
                processImmediateMessageLogic(newMessage);
                scheduleBatchProcess();
            } else {
                // A duplicate is not queued again; only the pending refresh is finished.
                mRefreshLayout.finishRefresh();
            }
        }

    }

    /**
     * 根据键盘和底部面板的高度调整悬浮按钮位置
     */
    private void adjustFloatingButtonsForBottomOffset() {
        // Nothing to move before fl1 has been measured, or when no drag helper exists.
        if (!isDraggableInit || (tgHelper == null && zaloHelper == null)) {
            return;
        }
        // 按钮正在被拖动或触摸时不调整
        if ((tgHelper != null && (tgHelper.isBeingDragged() || tgHelper.isBeingTouched()))
                || (zaloHelper != null && (zaloHelper.isBeingDragged() || zaloHelper.isBeingTouched()))) {
            LogUtil.e(LogUtil.IM, "⏭️ 按钮正在被触摸或拖动，跳过位置调整");
            return;
        }

        // The offset adds up the keyboard height and the open panel height; either one alone is
        // enough to lift the buttons.
        int bottomOffset = 0;
        if (isKeyboardVisible) {
            bottomOffset = keyboardHeight;
            ModelHelpers.appendAndLog(keyboardHeight, LogUtil.IM, new StringBuilder("🎹 键盘可见，高度:"));
        }
        if (isBottomPanelVisible && currentPanelHeight > 0) {
            bottomOffset += currentPanelHeight;
            StringBuilder panelLog = new StringBuilder("📱 面板可见，类型:").append(currentPanelType).append(" 高度:");
            ModelHelpers.appendAndLog(currentPanelHeight, LogUtil.IM, panelLog);
        }

        // A zero offset means that neither the keyboard nor a panel takes space, so the default
        // positions are restored instead.
        if (bottomOffset == 0) {
            LogUtil.e(LogUtil.IM, "📏 偏移量为0，重置按钮位置");
            resetFloatingButtonsPosition();
            return;
        }
        ModelHelpers.logValue(bottomOffset, "📏 底部总偏移量: ", LogUtil.IM);

        // 可用高度至少能放下两个按钮
        int availableHeight = Math.max(parentHeight - bottomOffset, dpToPx(20) + buttonSize * 2);
        // Example, assuming dpToPx gives 40 for 20dp and 20 for 10dp: with parentHeight 1600, an
        // offset of 700 and buttonSize 96, availableHeight = max(900, 40 + 192) = 900. The floor
        // of 20dp plus two buttons keeps room for both buttons even when the offset nearly fills
        // the container.
        int bottomSafeZone = dpToPx(20);
        int gap = dpToPx(10);

        // Continuing the example: zaloY = 900 - 96 - 40 = 764 and tgY = 764 - 96 - 20 = 648, so
        // the TG button sits one gap above the zalo one.
        if (tgHelper != null && zaloHelper != null) {
            // 两个按钮都存在时，上下排列：Zalo 在下方，TG 在其上方
            float zaloBaseY = availableHeight - buttonSize - bottomSafeZone;
            // The 10dp floor keeps a button inside the top of the container when little height is
            // left below the keyboard.
            float zaloY = Math.max(dpToPx(10), zaloBaseY);
            zaloHelper.getTargetView().setY(zaloY);

            float tgBaseY = zaloY - buttonSize - gap;
            float tgY = Math.max(dpToPx(10), tgBaseY);
            tgHelper.getTargetView().setY(tgY);

            // The helpers get the reduced height here. resetFloatingButtonsPosition later hands
            // back the full fl1 size through updateParentSize.
            tgHelper.setParentHeight(availableHeight);
            zaloHelper.setParentHeight(availableHeight);

            ModelHelpers.appendAndLog(availableHeight, LogUtil.IM,
                    new StringBuilder("↕️ 保持上下排列 | TG_Y:").append(tgY).append(" | Zalo_Y:").append(zaloY)
                            .append(" | 可用高度:"));
        } else if (tgHelper != null) {
            // 只有 TG 按钮
            float tgBaseY = availableHeight - buttonSize - bottomSafeZone;
            float tgY = Math.max(dpToPx(10), tgBaseY);
            tgHelper.getTargetView().setY(tgY);
            tgHelper.setParentHeight(availableHeight);
        } else if (zaloHelper != null) {
            // 只有 Zalo 按钮
            float zaloBaseY = availableHeight - buttonSize - bottomSafeZone;
            float zaloY = Math.max(dpToPx(10), zaloBaseY);
            zaloHelper.getTargetView().setY(zaloY);
            zaloHelper.setParentHeight(availableHeight);
        }
        // Only the one-button and two-button branches set positions; the flag is set whichever
        // branch ran.
        isPositionAdjusted = true;
    }

    /**
     * Only acts while the service menu is visible. The work is posted to the menu view, so it runs
     * after that view's pending layout pass.
     */
    private void adjustRecyclerViewPadding() {
        if (ll_service_menu.getVisibility() == View.VISIBLE) {
            ll_service_menu.post(new ChatDescRunnable(this, 3));
        }
    }

    /**
     * 拉黑联系人
     */
    private void blockContact() {
        // On success the local block flag, the toast and the banner label change together. Only
        // onSuccess is overridden here.
        OpenIMClient.getInstance().friendshipManager.addBlacklist(new OnBase<String>() {
            @Override
            public void onSuccess(String data) {
                toast(getString(R.string.s_contact_info_user_black_success));
                setInBlack(ChatDescActivity.this, true);
                getTvBlockContact(ChatDescActivity.this).setText(getString(R.string.s_contact_info_user_black_off));
            }
        }, chatDataForChatList.revUserID);
    }

    /**
     * 取消拉黑联系人
     */
    private void blockOffContact() {
        // Unblocking also hides the not-friend banner, besides restoring the block label and the
        // flag.
        OpenIMClient.getInstance().friendshipManager.removeBlacklist(new OnBase<String>() {
            @Override
            public void onSuccess(String data) {
                toast(getString(R.string.s_contact_info_user_black_off_success));
                setInBlack(ChatDescActivity.this, false);
                getTvBlockContact(ChatDescActivity.this).setText(getString(R.string.s_block_contact));
                getBlockedLayout(ChatDescActivity.this).setVisibility(View.GONE);
            }
        }, chatDataForChatList.revUserID);
    }

    /**
     * 检查对方是否在黑名单中，并获取对方用户信息
     */
    private void checkBlackList() {
        // Looks for the peer's user ID in the blacklist. A non-empty list without the peer hides
        // the banner, while an empty or null list only clears the flag and leaves the banner as it
        // was.
        OpenIMClient.getInstance().friendshipManager.getBlacklist(new OnBase<List<UserInfo>>() {
            @Override
            public void onSuccess(List<UserInfo> list) {
                // The loop stops at the first match, so one blacklist entry is enough to switch
                // the label to unblock.
                if (list != null && !list.isEmpty()) {
                    for (UserInfo info : list) {
                        if (info.getUserID().equals(getChatDataForChatList(ChatDescActivity.this).revUserID)) {
                            setInBlack(ChatDescActivity.this, true);
                            getTvBlockContact(ChatDescActivity.this).setText(getString(R.string.s_contact_info_user_black_off));
                            break;
                        }
                    }
                    if (!isInBlack(ChatDescActivity.this)) {
                        getBlockedLayout(ChatDescActivity.this).setVisibility(View.GONE);
                    }
                } else {
                    setInBlack(ChatDescActivity.this, false);
                }
                // The profile request runs whatever the blacklist result. It is skipped for a peer
                // ID that is empty or not all digits, because GetUserApi takes the ID as an int.
                if (!shouldSkipUserInfoRequest(ChatDescActivity.this)) {
                    EasyHttp.post(ChatDescActivity.this)
                            .api(new GetUserApi()
                                    .setUserID(Integer.parseInt(getChatDataForChatList(ChatDescActivity.this).revUserID)))
                            .request(new HttpCallbackProxy<HttpData<GetUserApi.Bean>>(ChatDescActivity.this) {
                                @Override
                                public void onHttpFail(@NonNull Throwable e) {
                                    super.onHttpFail(e);
                                    e.printStackTrace();
                                    toast(getString(R.string.http_network_error));
                                }

                                @Override
                                public void onHttpSuccess(@NonNull HttpData<GetUserApi.Bean> data) {
                                    // Only a 200 reply with data counts. Its vip and originalVip
                                    // values are written into the private conversation's ex; a
                                    // reply without an ex changes nothing. Any other reply shows
                                    // the user-info failure toast.
                                    if (data.getCode() == 200 && data.getData() != null) {
                                        LogUtil.e("ContactInfo", "获得用户信息：" + GsonUtils.toJson(data.getData()));
                                        EX ex = data.getData().getEx();
                                        if (ex != null) {
                                            applyUserInfo(ChatDescActivity.this, ex.getVip(), ex.getOriginalVip());
                                        }
                                        return;
                                    }
                                    toast(getString(R.string.s_contact_info_user_fail));
                                }
                            });
                }
            }
        });
    }

    /**
     * 复制
     */
    private void copyText(String text) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        // Empty or null text is ignored before this point, so copy on a message without text
        // neither touches the clipboard nor shows a toast.
        ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData name = ClipData.newPlainText("message", text);
        clipboardManager.setPrimaryClip(name);
        Toaster.d(getString(R.string.s_group_copy_success));
    }

    /**
     * 创建红包按钮（默认隐藏）
     */
    private View createRedPacketButton(RedPacketType type, int index) {
        // Inflated with the container as the parent but not attached to it, so LinearLayout params
        // exist for the margin change below. The caller adds the view itself.
        View itemView = LayoutInflater.from(this).inflate(R.layout.item_red_packet_button, llRedPacketContainer, false);
        ImageView ivIcon = itemView.findViewById(R.id.iv_red_packet_icon);
        ShapeTextView tvCount = itemView.findViewById(R.id.tv_red_packet_count);
        ivIcon.setImageResource(type.getIconRes());
        itemView.setOnClickListener(v -> onRedPacketButtonClicked(type, v));
        // Hidden until updateRedPacketButtonsVisibility finds a positive count for this type.
        itemView.setVisibility(View.GONE);
        // 第一个按钮去掉上边距
        if (index == 0) {
            // Only sets the starting margin. updateRedPacketButtonsVisibility recomputes every top
            // margin by the visible order, 0 for the first button and 8dp for the others.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) itemView.getLayoutParams();
            if (params != null) {
                params.topMargin = 0;
                itemView.setLayoutParams(params);
            }
        }
        return itemView;
    }

    // 红包相关事件处理
    private void decreaseRedPacketCount(RedPacketType packetType, int packetId) {
        // Decrements only the counter of the given type and never below zero. For RED no case
        // matches, yet the display is still rebuilt and the conversation ex is still rewritten.
        int beforeCount = getCountByType(packetType);
        LogUtil.e(LogUtil.IM, "decreaseRedPacketCount before: " + packetType.name() + " = " + beforeCount + ", packetId=" + packetId);

        switch (packetType) {
            case GUESS:
                if (guessCount > 0) guessCount--;
                break;
            case SIZE:
                if (sizeCount > 0) sizeCount--;
                break;
            case BOOBY_TRAP:
                if (boobyTrapCount > 0) boobyTrapCount--;
                break;
        }

        int afterCount = getCountByType(packetType);
        LogUtil.e(LogUtil.IM, "decreaseRedPacketCount after: " + packetType.name() + " = " + afterCount);
        // updateRedPacketDisplay also calls setGroupInfo, so every count change writes the type
        // flag into the conversation ex.
        updateRedPacketDisplay(guessCount, sizeCount, boobyTrapCount);
    }

    // 引导相关方法

    private void dismissGuideAndRestore(ViewGroup rootView, Message msg, int position, boolean callOriginal) {
        // 1. 移除引导视图
        if (guideRedView != null) {
            // Removes the overlay from the root it was added to and drops the reference, which
            // lets a later guide be shown again.
            rootView.removeView(guideRedView);
            guideRedView = null;
        }

        // 2. 标记引导已显示
        if (spUtils != null) {
            // Marks the send guide as done. With SPUtils a false third argument writes through
            // apply rather than commit.
            spUtils.put("need_send_guide", false,false);
        }

        // 3. 调用原方法
        if (callOriginal) {
            // Next and a tap on the highlight replay the tap on the red packet as a normal content
            // click, which opens its dialog or detail page. Skip passes false and only closes the
            // overlay.
            onContentClick(position);
        }

        // 4. 恢复引导模式
        restoreGuideMode();
    }

    /**
     * 历史消息加载完成，处理加载期间暂存的新消息
     */
    private void finishLoadingHistory() {
        // The flag is cleared first, so messages arriving during the drain go straight to
        // pendingMessages. The buffered ones are then moved over and one batch is scheduled.
        isLoadingHistory = false;
        if (!pendingMessagesDuringLoad.isEmpty()) {
            // Locked against addNewMessage adding to the buffer at the same time.
            synchronized (pendingMessagesDuringLoad) {
                pendingMessages.addAll(pendingMessagesDuringLoad);
                pendingMessagesDuringLoad.clear();
            }
            scheduleBatchProcess();
        }
    }

    /**
     * RED and any other value report 0, which keeps the guarded decrement paths from doing
     * anything for plain red packets.
     */
    private int getCountByType(RedPacketType type) {
        switch (type) {
            case GUESS:
                return guessCount;
            case SIZE:
                return sizeCount;
            case BOOBY_TRAP:
                return boobyTrapCount;
            default:
                return 0;
        }
    }

    /**
     * 获取可用优惠券数量（仅新用户）
     */
    private void getRedCoupon() {
        // Coupons are offered only in groups whose isSearchAndJoin is "2"; every other group
        // returns before the request.
        if (!isNewbie.equals("2")) {
            return;
        }
        EasyHttp.post(this).api(new CouponListApi())
                .request(new HttpCallbackProxy<HttpData<CouponListApi.Bean>>(this) {
                    @Override
                    public void onHttpFail(@NonNull Throwable e) {
                        e.fillInStackTrace();
                    }

                    @Override
                    public void onHttpSuccess(@NonNull HttpData<CouponListApi.Bean> data) {
                        if (data.getCode() == 200 && data.getData() != null) {
                            // The real count is kept apart from the label, because the label is
                            // capped at "99+". The couponUpdate event reads the real count back
                            // when the label shows the cap.
                            setRealCouponCount(ChatDescActivity.this, data.getData().getCanUseCount());
                            if (getRealCouponCount(ChatDescActivity.this) <= 0) {
                                getLlCouponCount(ChatDescActivity.this).setVisibility(View.GONE);
                                return;
                            }
                            getLlCouponCount(ChatDescActivity.this).setVisibility(View.VISIBLE);
                            // Example: a count of 150 shows "99+" while realCouponCount stays 150;
                            // a count of 0 hides the counter.
                            if (getRealCouponCount(ChatDescActivity.this) > 99) {
                                getTvCouponCount(ChatDescActivity.this).setText("99+");
                                return;
                            }
                            getTvCouponCount(ChatDescActivity.this)
                                    .setText(String.valueOf(getRealCouponCount(ChatDescActivity.this)));
                            return;
                        }
                        Toaster.d(data.getMessage());
                    }
                });
    }

    public static LinearLayout getLlContent(ChatDescActivity chatDescActivity) { return chatDescActivity.llContent; }
    public static void setCurrentPanelType(ChatDescActivity chatDescActivity, int i) { chatDescActivity.currentPanelType = i; }
    /**
     * Stores vip and originalVip in the ex of the private conversation with the peer, through
     * setUserInfo(int, int).
     */
    public static void applyUserInfo(ChatDescActivity chatDescActivity, int i, int i2) { chatDescActivity.setUserInfo(i, i2); }

    public static LinearLayout getLlRedPacketContainer(ChatDescActivity chatDescActivity) { return chatDescActivity.llRedPacketContainer; }
    public static void resetFirstTime(ChatDescActivity chatDescActivity) { chatDescActivity.firstTime = false; }
    /**
     * Opens the dice dialog for the packet with an empty open-time string.
     */
    public static void showDefaultDiceWar(ChatDescActivity chatDescActivity, int i) { chatDescActivity.showDiceWar(i, ""); }

    public static LinearLayout getLlAutoCount(ChatDescActivity chatDescActivity) { return chatDescActivity.ll_auto_count; }
    public static void clearGuideRedView(ChatDescActivity chatDescActivity) { chatDescActivity.guideRedView = null; }
    /**
     * List type 1 is the booby trap list, the same code onRedPacketClick uses for BOOBY_TRAP.
     */
    public static void showDefaultRedList(ChatDescActivity chatDescActivity) { chatDescActivity.showRedList(1); }

    public static ShapeLinearLayout getLlBottomContent(ChatDescActivity chatDescActivity) { return chatDescActivity.ll_bottom_content; }
    public static void setInBlack(ChatDescActivity chatDescActivity, boolean inBlack) { chatDescActivity.inBlack = inBlack; }
    /**
     * Opens the dice detail with status 1.
     */
    public static void openDicePacketDesc(ChatDescActivity chatDescActivity, int i) { chatDescActivity.toDicePacketDesc(i, 1); }

    public static LinearLayout getLlChatDescBottom(ChatDescActivity chatDescActivity) { return chatDescActivity.ll_chatDesc_bottom; }
    public static void setInitBean(ChatDescActivity chatDescActivity, InitializeApi.Bean bean) { chatDescActivity.initBean = bean; }
    /**
     * The arguments are passed on as packet ID, status and group type, the order toReadPacketDesc
     * takes.
     */
    public static void openReadPacketDesc(ChatDescActivity chatDescActivity, int i, int i2, int i3) { chatDescActivity.toReadPacketDesc(i, i2, i3); }

    /**
     * Compares by clientMsgID, so the message must carry a non-null one.
     */
    public static boolean matchesMessageId(String content, Message message) { return hasClientMsgId(content, message); }
    public static LinearLayout getLlCouponCount(ChatDescActivity chatDescActivity) { return chatDescActivity.ll_coupon_count; }
    public static void setInviteCode(ChatDescActivity chatDescActivity, String str) { chatDescActivity.inviteCode = str; }
    /**
     * Starts the retry chain for list type 1 at count 0; tryShowRedListWithRetry gives up once the
     * count passes 10.
     */
    public static void retryShowRedList(ChatDescActivity chatDescActivity) { chatDescActivity.tryShowRedListWithRetry(1, 0); }

    /**
     * Set through setAdmin when the user's member record has role level 60. Nothing in this class
     * sets it back to false.
     */
    private boolean isAdmin = false;
    /**
     * Set by the history callback when a load fails or returns an empty page, and cleared by a
     * non-empty page.
     */
    private boolean isAll = false;
    /**
     * Keyed by getTypeCode (5, 2, 1, or 0), each entry holding the packet IDs this user grabbed. A
     * later finished or expired message for one of these packets then skips its decrement, because
     * the grab already counted it down.
     */
    private Map<Integer, List<Integer>> grabbedPacketsMap = new HashMap<>(); // 缓存已抢红包IDs
    private LinearLayout ll_group_notice_top;

    /**
     * Filled by initGroupInfo and again by sendRedPacket. It stays null in private and service
     * chats and until the group request answers, and most group paths check it first.
     */
    public GroupInfo groupInfo;

    private EditText et_content;



    // 根据消息获取红包类型（type 或 redPacketType 任一匹配即可）
    private RedPacketType getRedPacketTypeFromMsg(RedPacketMsgBody redPacketMsgBody) {
        // Either field can carry the kind. When they disagree, 5 wins over 2 and 2 wins over 1.
        // Example: type 4 with redPacketType 2 maps to SIZE.
        if (redPacketMsgBody.getType() == 5 || redPacketMsgBody.getRedPacketType() == 5) {
            return RedPacketType.GUESS;
        } else if (redPacketMsgBody.getType() == 2 || redPacketMsgBody.getRedPacketType() == 2) {
            return RedPacketType.SIZE;
        } else if (redPacketMsgBody.getType() == 1 || redPacketMsgBody.getRedPacketType() == 1) {
            return RedPacketType.BOOBY_TRAP;
        }

        // 默认返回普通红包
        return RedPacketType.RED;
    }



    /**
     * 检查红包数量，用于动态更新UI
     */
    private void getRedPackets() {
        // No counts in online mode (status 1) or before init data exists.
        if (this.initBean == null || this.initBean.getStatus() == 1) return;
        if (this.groupInfo != null) {
            // Parsed before the status check; the ex supplies the invite code that the count
            // request is keyed by.
            EX ex = GsonUtils.fromJson(this.groupInfo.getEx(), EX.class);
            // A group with status 2, which onClick treats as dissolved, gets type 0 written to its
            // conversation ex and no count request.
            if (groupInfo!=null&&groupInfo.getStatus()!=null&&groupInfo.getStatus().intValue() == 2){
                setGroupInfo(0, chatDataForChatList.groupType, isNewbie);
                return;
            }
            // Private groups (groupType 1) keep no red packet counters, and a group without a
            // parsable ex cannot be queried.
            if (chatDataForChatList.groupType != 1 && ex != null) {
                EasyHttp.post(this).api(new RedPacketCountApi().setGroupInviteCode(ex.getInvite()))
                        .request(new HttpCallbackProxy<HttpData<RedPacketCountApi.Bean>>(this) {

                            @Override
                            public void onHttpFail(@NonNull Throwable throwable) {
                                Toaster.b(R.string.http_network_error);
                            }

                            @Override
                            public void onHttpSuccess(@NonNull HttpData<RedPacketCountApi.Bean> result) {
                                if (result.getCode() == 200 && result.getData() != null) {
                                    // A group limit of 0 falls back to 50. Counts at or above the
                                    // limit show as "limit+", for example "50+".
                                    ChatDescActivity.setLimit(ChatDescActivity.this, result.getData().getGrpLimit() == 0 ? 50 : result.getData().getGrpLimit());
                                    // The server fields map to the counters as guess to GUESS,
                                    // luck to SIZE, and redPacketCount to BOOBY_TRAP.
                                    int guess = result.getData().getGuessRedPacketCount();
                                    int size = result.getData().getLuckRedPacketCount();
                                    int boobyTrap = result.getData().getRedPacketCount();
                                    ChatDescActivity.updateRedPacketCounts(ChatDescActivity.this, guess, size, boobyTrap);
                                    // The list guide needs every one of these: the guide flag on,
                                    // at least one booby trap packet, not online, need_guide set
                                    // at step 2, and this group as the stored guide group.
                                    if (!ChatDescActivity.isGuideDismissed(ChatDescActivity.this) && ChatDescActivity.getBoobyTrapCount(ChatDescActivity.this) > 0 && ChatDescActivity.isRedPacketEnabled(ChatDescActivity.this) && ChatDescActivity.getSpUtils(ChatDescActivity.this).getBoolean("need_guide", false) && ChatDescActivity.getSpUtils(ChatDescActivity.this).getInt("need_guide_step", 0) == 2 && ChatDescActivity.getSpUtils(ChatDescActivity.this).getString("guide_group_id").equals(ChatDescActivity.getChatDataForChatList(ChatDescActivity.this).revGroupID)) {
                                        View view = ChatDescActivity.this.getRedPacketButtonView(ChatDescActivity.RedPacketType.BOOBY_TRAP);
                                        if (view != null) ChatDescActivity.this.showRedGuide(0, view);
                                    }
                                    // The send guide needs the input bar's red packet button
                                    // visible (0 is View.VISIBLE), need_send_guide set at step 2,
                                    // and the same guide group.
                                    if (!ChatDescActivity.isGuideDismissed(ChatDescActivity.this) && ChatDescActivity.isRedPacketEnabled(ChatDescActivity.this) && ChatDescActivity.getSendGuideView(ChatDescActivity.this).getVisibility() == 0 && ChatDescActivity.getSpUtils(ChatDescActivity.this).getBoolean("need_send_guide", false) && ChatDescActivity.getSpUtils(ChatDescActivity.this).getInt("need_send_guide_step", 0) == 2 && ChatDescActivity.getSpUtils(ChatDescActivity.this).getString("guide_group_id").equals(ChatDescActivity.getChatDataForChatList(ChatDescActivity.this).revGroupID))
                                        ChatDescActivity.this.showRedGuide(1, null);
                                    // Turns showGuide off once neither stored guide flag is still
                                    // set, so later count replies do not try again.
                                    ChatDescActivity.updateGuideState(ChatDescActivity.this);
                                } else {
                                    Toaster.d(result.getMessage());
                                }

                            }
                        });
            }
        }
    }

    // 获取类型代码（用于记录）
    private int getTypeCode(RedPacketType type) {
        // The same codes getRedPacketTypeFromMsg reads from the messages. RED shares code 0 with
        // anything unmapped, so grabbed plain packets are all stored under 0.
        switch (type) {
            case GUESS: return 5;
            case SIZE: return 2;
            case BOOBY_TRAP: return 1;
            case RED:
            default: return 0;
        }
    }


    private void gotoChat(String userid) {

        // Opens the private chat for a card's user. When no local conversation exists, the SDK
        // derives the conversation ID for session type 1, and the name and avatar stay unset.
        OpenIMClient.getInstance().conversationManager.getOneConversation(new OnBase<ConversationInfo>() {
            @Override
            public void onError(int code, String error) {
                LogUtil.e(LogUtil.IM, "code = " + code + " error = " + error);
            }

            @Override
            public void onSuccess(ConversationInfo data) {

                ChatListToDesc chatListToDesc = new ChatListToDesc();
                if (data == null || data.getConversationID() == null) {
                    String roomId = OpenIMClient.getInstance().conversationManager.getConversationIDBySessionType(userid, 1);
                    chatListToDesc.conversationID = roomId;
                } else {
                    chatListToDesc.conversationID = data.getConversationID();
                    chatListToDesc.sendName = data.getShowName();
                    chatListToDesc.revAvatar = data.getFaceURL();
                }
                chatListToDesc.chatType = 1;
                chatListToDesc.revUserID = userid;
                // A new instance of this screen is started on top of the current one instead of
                // reusing it.
                start(ChatDescActivity.this, chatListToDesc);
            }
        }, userid, 1);


    }

    /**
     * 发放视频奖励
     */
    private void grantReward(String amount) {
        ((PostRequest) EasyHttp.post(this).api(new ClaimVideoRewardApi()
                .setId(Integer.parseInt(amount)))).request(new HttpCallbackProxy<HttpData<ClaimVideoRewardApi.Bean>>(this) {


            @Override
            public void onHttpSuccess(@NonNull HttpData<ClaimVideoRewardApi.Bean> result) {
                // Only a 200 reply with data shows the reward dialog with the returned amount, and
                // both of its buttons only dismiss it. Any other reply toasts the server message.
                if (result.getCode() == 200 && result.getData() != null) {
                    new VideoHintDialog.Builder(ChatDescActivity.this, result.getData().getAmount())
                            .setListener(new VideoHintDialog.OnListener() {
                                @Override
                                public void onCancel(BaseDialog dialog) {
                                    dialog.dismiss();
                                }

                                @Override
                                public void onConfirm(BaseDialog dialog) {


                                    dialog.dismiss();
                                }
                            }).show();
                } else {
                    toast(result.getMessage());
                }
            }

            @Override
            public void onHttpFail(@NonNull Throwable throwable) {
                super.onHttpFail(throwable);
                throwable.printStackTrace();
                toast(getString(R.string.http_network_error));
            }
        });
    }

    /**
     * Lets callers outside the class use scrollToPositionAndWait; the callback runs once the row
     * is found after the waits.
     */
    public static void scrollToPositionAndWait3(ChatDescActivity instance, int i, Runnable runnable) {
        instance.scrollToPositionAndWait(i, runnable);
    }

    public static LinearLayout getLlCreateGroup(ChatDescActivity instance) {
        return instance.ll_create_group;
    }

    public static void setAdmin(ChatDescActivity instance) {
        instance.isAdmin = true;
    }

    /**
     * Replaces the counters with the server values, clamped at zero, and refreshes the buttons and
     * the conversation ex.
     */
    public static void updateRedPacketCounts(ChatDescActivity instance, int guess, int size, int boobyTrap) {
        instance.updateRedPacketDisplay(guess,size,boobyTrap);
    }

    // 检查是否已抢该红包
    private boolean hasGrabbedPacket(RedPacketType type, int packetId) {
        int typeCode = getTypeCode(type);
        // Looked up by type code, so the same packet ID under different types is tracked
        // separately.
        List<Integer> ids = grabbedPacketsMap.get(typeCode);
        return ids != null && ids.contains(packetId);
    }


    /**
     * Hides the IME for et_content and clears the keyboard state at once instead of waiting for
     * the next layout pass. The floating buttons go back only if no panel still needs the space.
     */
    private void hideSoftInput() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && et_content != null) {
            imm.hideSoftInputFromWindow(et_content.getWindowToken(), 0);
        }
        // 重置键盘状态标志
        if (isKeyboardVisible) {
            // Only a keyboard that was marked visible is reset, so a repeated call has no further
            // effect.
            isKeyboardVisible = false;
            keyboardHeight = 0;
            // 如果底部面板也没有显示，恢复按钮位置
            if (!isBottomPanelVisible) {
                resetFloatingButtonsPosition();
            }
        }
    }

    /**
     * Update step of the wallet balance count-up that getConversationStatus starts on updateAuto.
     */
    public static void animateConversationStatus(ChatDescActivity instance, ValueAnimator valueAnimator) {
        instance.updateBalance(valueAnimator);
    }

    public static LinearLayout getLlGroupNoticeTop(ChatDescActivity instance) {
        return instance.ll_group_notice_top;
    }

    public static void setAll(ChatDescActivity instance, boolean isAll) {
        instance.isAll = isAll;
    }

    /**
     * 增加对应类型的红包计数
     */
    private void increaseRedPacketCount(RedPacketType type, int packetId) {

        // Counts up without an upper bound; the limit only caps what the label shows.
        int before = getCountByType(type);
        LogUtil.e("increaseRedPacketCount", "increaseRedPacketCount before: " + type.name() + " = " + before + ", packetId=" + packetId);

        // 增加相应计数
        switch (type) {
            case GUESS:
                guessCount++;
                break;
            case SIZE:
                sizeCount++;
                break;
            case BOOBY_TRAP:
                boobyTrapCount++;
                break;
            case RED:
            default:
                // 普通红包不增加计数
                break;
        }

        int after = getCountByType(type);
        LogUtil.e(LogUtil.IM, "increaseRedPacketCount after: " + type.name() + " = " + after);

        // 更新UI
        updateRedPacketDisplay(guessCount, sizeCount, boobyTrapCount);
    }

    /**
     * Installs layout logging and two global-layout listeners, one recording llContent's first
     * height and one resizing llContent for the keyboard. Neither listener is removed, so both run
     * on every layout pass of the screen.
     */
    private void initBottom() {
        // 1. 输出llContent的布局信息
        llContent.post(new Runnable() {
            @Override
            public void run() {
                // Posted so the logged sizes come from after the first layout; this runnable only
                // logs.
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) ChatDescActivity.getLlContent(ChatDescActivity.this).getLayoutParams();
                LogUtil.e(LogUtil.IM, "📐 内容布局 | height:" + params.height
                        + " | weight:" + params.weight
                        + " | 实际高度:" + ChatDescActivity.getLlContent(ChatDescActivity.this).getHeight());

                // 2. 检查RecyclerView尺寸
                if (ChatDescActivity.getRecyclerView(ChatDescActivity.this) != null) {
                    LogUtil.e(LogUtil.IM, "📐 RecyclerView | 高度:" + ChatDescActivity.getRecyclerView(ChatDescActivity.this).getHeight()
                            + " | 是否在测量中:" + ChatDescActivity.getRecyclerView(ChatDescActivity.this).isLayoutRequested());

                    // 3. 检查视图树中的高度
                    LogUtil.e(LogUtil.IM, "🌳 视图树高度检查: ");
                    LogUtil.e(LogUtil.IM, "   - 根布局: " + getWindow().getDecorView().getHeight());
                    LogUtil.e(LogUtil.IM, "   - 内容根布局(llContent): " + ChatDescActivity.getLlContent(ChatDescActivity.this).getHeight());
                    LogUtil.e(LogUtil.IM, "   - RecyclerView: " + ChatDescActivity.getRecyclerView(ChatDescActivity.this).getHeight());
                    LogUtil.e(LogUtil.IM, "   - 底部输入栏: " + ChatDescActivity.getLlChatDescBottom(ChatDescActivity.this).getHeight());
                }
            }
        });

        // 记录llContent的原始高度
        llContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Records the first non-zero height only; later keyboard resizes do not overwrite
                // it.
                if (ChatDescActivity.getOriginalContentHeight(ChatDescActivity.this) == 0 && ChatDescActivity.getLlContent(ChatDescActivity.this).getHeight() > 0) {
                    ChatDescActivity.setOriginalContentHeight(ChatDescActivity.this, ChatDescActivity.getLlContent(ChatDescActivity.this).getHeight());
                    LogUtil.e(LogUtil.IM, "📐 记录llContent原始高度: " + ChatDescActivity.getOriginalContentHeight(ChatDescActivity.this));
                }
            }
        });

        final View rootView = getWindow().getDecorView();
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            // 使用成员变量而不是局部变量
            private int mLastKeyboardHeight = 0;
            private int mStatusBarHeight = 0;
            private int mTitleBarHeight = 0;
            private boolean mIsSpecialDevice = false;

            @Override
            public void onGlobalLayout() {
                // 检测是否是特殊设备
                if (!mIsSpecialDevice) {
                    // The check repeats on every pass until a match is found, because the flag
                    // only latches to true. Any manufacturer or brand containing one of the listed
                    // substrings counts as special, and the short "mi" matches any name containing
                    // those two letters.
                    String manufacturer = Build.MANUFACTURER.toLowerCase();
                    String brand = Build.BRAND.toLowerCase();
                    mIsSpecialDevice = manufacturer.contains("xiaomi") || manufacturer.contains("mi") ||
                            manufacturer.contains("huawei") || manufacturer.contains("honor") ||
                            manufacturer.contains("nubia") || brand.contains("xiaomi") ||
                            brand.contains("mi") || brand.contains("huawei") ||
                            brand.contains("honor") || brand.contains("nubia");
                }

                // 1. 获取状态栏高度（只在第一次获取）
                if (mStatusBarHeight == 0) {
                    // Read from the system dimension once; if the resource is missing it stays 0
                    // and the status bar is not subtracted.
                    int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
                    if (resourceId > 0) {
                        mStatusBarHeight = getResources().getDimensionPixelSize(resourceId);
                    }
                }

                // 2. 获取titleBar高度
                if (mTitleBarHeight == 0 && ChatDescActivity.getChatTitleBar(ChatDescActivity.this) != null) {
                    // Read on the first pass after the title bar has a height; a height of 0 is
                    // retried on the next pass.
                    mTitleBarHeight = ChatDescActivity.getChatTitleBar(ChatDescActivity.this).getHeight();
                }

                // 3. 如果正在动画中，不处理键盘事件
                if (ChatDescActivity.isInAnimation(ChatDescActivity.this)) {
                    return;
                }

                // 4. 计算键盘高度
                Rect r = new Rect();
                // The visible frame's bottom is where the covered area starts, so the root height
                // minus r.bottom covers the keyboard and anything else below the frame.
                rootView.getWindowVisibleDisplayFrame(r);
                int screenHeight = rootView.getHeight();

                // 非特殊设备需要减去状态栏高度
                int keypadHeight = 0;
                // On the special devices the status bar is not subtracted; everywhere else it is.
                if (mIsSpecialDevice) {
                    // 小米设备：简单计算法
                    keypadHeight = screenHeight - r.bottom;

                    // 小米设备：第一次键盘显示时调整布局
                    if (mLastKeyboardHeight == 0 && keypadHeight > 200) {
                        // On the first keyboard taller than 200 px on those devices, llContent is
                        // put back on weight 1 before the height below is applied.
                        LinearLayout.LayoutParams contentParams =
                                (LinearLayout.LayoutParams) ChatDescActivity.getLlContent(ChatDescActivity.this).getLayoutParams();
                        contentParams.height = 0;  // 让weight生效
                        contentParams.weight = 1.0f;
                        ChatDescActivity.getLlContent(ChatDescActivity.this).setLayoutParams(contentParams);
                        ChatDescActivity.getLlContent(ChatDescActivity.this).requestLayout();
                    }
                } else {
                    // 其他设备：标准计算法
                    keypadHeight = screenHeight - r.bottom - mStatusBarHeight;
                }

                // 5. 检查键盘高度是否已经变化
                if (Math.abs(keypadHeight - mLastKeyboardHeight) > 10) { // 允许10px的误差
                    // Changes of 10 px or less are ignored, so small layout jitters do not resize
                    // the list. Example: a previous height of 820 and a new one of 826 is ignored,
                    // while a drop to 0 counts as a change.
                    mLastKeyboardHeight = keypadHeight; // 更新缓存

                    LogUtil.e(LogUtil.IM, "🎹 键盘状态变更 | 高度:" + keypadHeight +
                            " | 可见底:" + r.bottom + " | 屏幕高:" + screenHeight +
                            " | 设备:" + Build.MANUFACTURER + " | 特殊设备:" + mIsSpecialDevice);

                    // 键盘弹出
                    if (!ChatDescActivity.isInAnimation(ChatDescActivity.this) && keypadHeight > 200) {
                        // A keypad height over 200 px counts as an open keyboard; anything else
                        // goes to the closed branch below.
                        int inputTypeHeight = ChatDescActivity.getLlChatDescBottom(ChatDescActivity.this).getHeight();
                        // 10dp rounded to px, the gap kept between the list and the input bar.
                        int gap = (int) (10 * getResources().getDisplayMetrics().density + 0.5f);

                        if (mIsSpecialDevice) {
                            // 小米设备：动态调整llContent高度
                            // 使用系统坐标计算法：r.bottom - titleBarHeight - inputTypeHeight - gap
                            int contentHeight = r.bottom - mTitleBarHeight - inputTypeHeight - gap;
                            // Example: r.bottom 1500, title bar 150, input bar 130 and a gap of 27
                            // give a content height of 1500 - 150 - 130 - 27 = 1193. A negative
                            // result is clamped to 0.
                            if (contentHeight < 0) contentHeight = 0;

                            LinearLayout.LayoutParams contentParams =
                                    (LinearLayout.LayoutParams) ChatDescActivity.getLlContent(ChatDescActivity.this).getLayoutParams();
                            contentParams.height = contentHeight;
                            // Weight 0 lets the fixed height decide instead of the LinearLayout's
                            // share-out.
                            contentParams.weight = 0.0f;
                            ChatDescActivity.getLlContent(ChatDescActivity.this).setLayoutParams(contentParams);

                            LogUtil.e(LogUtil.IM, "⚡ 小米设备设置llContent高度: " + contentParams.height +
                                    " | 键盘:" + keypadHeight +
                                    " | 可用高度:" + contentHeight);
                        } else {
                            // 其他设备：也动态调整llContent高度（和小米一样）
                            int adjustedHeight = screenHeight - keypadHeight - mTitleBarHeight - inputTypeHeight - gap;
                            // Example: root 2400, keyboard 900, title bar 150, input bar 130 and a
                            // gap of 27 give 1193, the same space as the special-device formula
                            // when r.bottom is 1500.
                            if (adjustedHeight < 0) adjustedHeight = 0;

                            LinearLayout.LayoutParams contentParams =
                                    (LinearLayout.LayoutParams) ChatDescActivity.getLlContent(ChatDescActivity.this).getLayoutParams();
                            contentParams.height = adjustedHeight;
                            contentParams.weight = 0.0f;
                            ChatDescActivity.getLlContent(ChatDescActivity.this).setLayoutParams(contentParams);

                            LogUtil.e(LogUtil.IM, "⚡ 设置llContent高度: " + contentParams.height +
                                    " | 特殊设备:" + mIsSpecialDevice + " | 键盘:" + keypadHeight +
                                    " | 可用高度:" + adjustedHeight);
                        }

                        // Posted, so the scroll happens after the new height has been laid out.
                        rootView.post(new Runnable() {
                            @Override
                            public void run() {
                                scrollToBottom();
                            }
                        });
                    }
                    // 键盘收起
                    else {
                        // 统一恢复：使用weight=1，让系统自动计算
                        LinearLayout.LayoutParams contentParams =
                                (LinearLayout.LayoutParams) ChatDescActivity.getLlContent(ChatDescActivity.this).getLayoutParams();
                        // Height 0 with weight 1 lets the LinearLayout share out the remaining
                        // space again, undoing the fixed height set when the keyboard opened.
                        contentParams.height = 0;  // 让weight生效
                        contentParams.weight = 1.0f;
                        ChatDescActivity.getLlContent(ChatDescActivity.this).setLayoutParams(contentParams);

                        scrollToBottom();                    }

                    // 强制布局刷新
                    ChatDescActivity.getLlContent(ChatDescActivity.this).requestLayout();
                    // Both llContent and the list are asked for a new layout pass, so the changed
                    // params take effect at once.
                    if (ChatDescActivity.getRecyclerView(ChatDescActivity.this) != null) {
                        ChatDescActivity.getRecyclerView(ChatDescActivity.this).requestLayout();
                    }
                }
            }
        });
    }
    /**
     * Switches between keyboard, emoji panel, add panel and voice input; created and bound in
     * initChatUi.
     */
    private ChatUiHelper mUiHelper;
    private RecordButton btnAudio;
    private ImageView ivAudio;
    private ImageView ivAdd;
    private ImageView ivReadPacket;
    private ImageView ivEmo;
    private LinearLayout llAdd;
    private WrapRecyclerView mRv;
    private LinearLayout rlEmotion;
    private RelativeLayout bottom_layout;
    private ShapeButton iv_chatDesc_send;
    /**
     * The logged-in user's profile, set from the profile request or re-read from the stored login
     * JSON before each money action. It can be null when that JSON is missing.
     */
    private PhoneLoginAPi.Bean userInfo;

    private ShapeRelativeLayout mShow;
    private LinearLayout mChange;

    private ImageView iv_go_tg;
    /**
     * Online mode comes from init status 1. It stops red packet counting and the typed shortcuts,
     * and it hides the service menu and the TG button.
     */
    private boolean isOnline = false;
    private RelativeLayout rlContact;
    /**
     * Link opened by the floating TG button. Set from userInfo.getContact in service chats;
     * openTgLink ignores an empty value.
     */
    private String tgLink = "";

    /**
     * Applies the init config and builds the UI for the chat type. Type 1 sets the title and
     * checks friendship; type 3 loads group info once; any other type becomes a service chat with
     * the help menu and the TG button.
     */
    private void initChatList(InitializeApi.Bean bean) {
        initBean = bean;
        // The profile result is only logged.
        OpenIMClient.getInstance().userInfoManager.getSelfUserInfo(new OnBase<UserInfo>() {

            @Override
            public void onSuccess(UserInfo data) {
                LogUtil.e(LogUtil.IM, "获取自己信息:" + GsonUtils.toJson(data));
            }

            @Override
            public void onError(int code, String error) {

            }
        });

        // Private chat: the send-red-packet button and the service menu are hidden.
        if (chatDataForChatList.chatType == 1) {
            tv_chatDesc_titleName.setText(chatDataForChatList.sendName);
            ivReadPacket.setVisibility(View.GONE);
            ll_service_menu.setVisibility(View.GONE);
            // The friend check is skipped only when the peer is the user; a missing profile still
            // runs it.
            if (userInfo == null || !chatDataForChatList.revUserID.equals(String.valueOf(userInfo.getId()))) {
                //判断是否是好友
                List<String> list = new ArrayList<>();
                list.add(chatDataForChatList.revUserID);

                OpenIMClient.getInstance().friendshipManager.checkFriend(new OnBase<List<FriendshipInfo>>() {
                    @Override
                    public void onError(int code, String error) {
                        OnBase.super.onError(code, error);
                        ModelHelpers.logValue("获取好友关系出错:", error, LogUtil.IM);
                    }

                    @Override
                    public void onSuccess(List<FriendshipInfo> friendshipInfos) {
                        // Only the entry for the peer is used; the loop stops at it.
                        if (friendshipInfos == null || friendshipInfos.isEmpty()) return;
                        for (FriendshipInfo info : friendshipInfos) {
                            if (info.getUserID().equals(getChatDataForChatList(ChatDescActivity.this).revUserID)) {
                                // A result of 0 shows the add-friend and block banner. Any other
                                // result changes the banner's contact text to the deleted-contact
                                // string.
                                if (info.getResult() == 0) {
                                    getLl_not_friend_menu(ChatDescActivity.this).setVisibility(View.VISIBLE);
                                } else {
                                    getTvContactStatus(ChatDescActivity.this).setText(getString(R.string.s_contact_info_user_delete));
                                }
                                // Either result continues into checkBlackList, which sets the
                                // block label and syncs the peer's VIP values.
                                updateFriendMenu(ChatDescActivity.this);
                                break;
                            }
                        }
                    }
                }, list);
            } else {
                ll_not_friend_menu.setVisibility(View.GONE);
            }
        } else if (chatDataForChatList.chatType == 3) {
            // Groups have no exchange entry, and the video entry stays invisible while still
            // taking its space.
            rlExchange.setVisibility(View.GONE);
            rlVideo.setVisibility(View.INVISIBLE);
            ll_service_menu.setVisibility(View.GONE);
            // Group info is built only by the first call; later config refreshes keep the existing
            // groupInfo.
            if (groupInfo == null) {
                initGroupInfo(bean);
            }
        } else {
            tv_chatDesc_titleName.setText(chatDataForChatList.sendName);
            ivReadPacket.setVisibility(View.GONE);
            rlExchange.setVisibility(View.INVISIBLE);
            rlContact.setVisibility(View.INVISIBLE);
            /**
             * 如果不是联系人 那么菜单栏改成服务单
             */
            tv_chatDesc_more.setVisibility(View.GONE);
            // Service chat: the help menu shows only outside online mode, then the list padding is
            // adjusted to it.
            if (!isOnline) {
                ll_service_menu.setVisibility(View.VISIBLE);
                adjustRecyclerViewPadding();
            }
            // The service-click analytics event is tracked each time the service UI is built.
            AdjustEvent event = new AdjustEvent(getString(R.string.adjust_event_click_service));
            ModelHelpers.trackAdjustEvent(event, "event_time", event);
            // 判断是否需要显示TG按钮
            if (!isOnline && userInfo != null && !TextUtils.isEmpty(userInfo.getContact())) {
                // The TG button shows only outside online mode and only when the profile has a
                // contact link.
                tgLink = userInfo.getContact();
                iv_go_tg.setVisibility(View.VISIBLE);
            }

            // 等布局完成后再初始化可拖拽按钮
            if (iv_go_tg.getVisibility() == View.VISIBLE) {
                // Posted to fl1, so the container has been measured when the draggable buttons are
                // set up; nothing is posted while the button is hidden.
                fl1.post(new ChatDescRunnable(this, 5));
            }
            if (!isOnline && userInfo != null && !TextUtils.isEmpty(userInfo.getCustomerHelps())) {
                Type type = new TypeToken<List<PhoneLoginAPi.Helps>>() {
                }.getType();
                // The help topics come as a JSON list inside the profile; an empty or null list
                // leaves the question list unset.
                List<PhoneLoginAPi.Helps> list = GsonUtils.fromJson(userInfo.getCustomerHelps(), type);
                SPUtils sp = SPUtils.getInstance("sp_userid_" + userInfo.getId());
                // Resets the per-user service success count to 0; a true third argument makes
                // SPUtils write through commit.
                sp.put("set_service_success_count", 0, true);
                if (list != null && !list.isEmpty()) {
                    mRv.setLayoutManager(new LinearLayoutManager(this));
                    ServiceHelpAdapter serviceHelpAdapter = new ServiceHelpAdapter(this);
                    mRv.setAdapter(serviceHelpAdapter);
                    serviceHelpAdapter.setData(list);
                    serviceHelpAdapter.setOnItemClickListener((link, title) -> {
                        AdjustEvent event2 = new AdjustEvent(getString(R.string.adjust_event_click_service_guess));
                        ModelHelpers.trackAdjustEvent(event2, "event_time", event2);
                        BrowserActivity.start(this, link, title, false, "");
                    });
                    // isShowQues starts true, so the first tap collapses the list: the switch
                    // button and the list are hidden, the arrow is turned 180 degrees and the
                    // title line is shown. A second tap reverses all of it.
                    mShow.setOnClickListener(v -> {
                        ChatDescActivity.setShowQues(this, !ChatDescActivity.isMoreExpanded(this));
                        if (ChatDescActivity.isMoreExpanded(this)) {
                            getChange(this).setVisibility(View.VISIBLE);
                            getRecyclerView2(this).setVisibility(View.VISIBLE);
                            getIvShow(this).setRotation(0);
                            getTitleBar(this).setLineVisible(false);
                        } else {
                            getChange(this).setVisibility(View.GONE);
                            getRecyclerView2(this).setVisibility(View.GONE);
                            getIvShow(this).setRotation(180);
                            getTitleBar(this).setLineVisible(true);
                        }
                        ChatDescActivity.updateMoreMenu(this);
                    });
                    // Fetches a new set of help topics. An empty reply keeps the current ones, and
                    // a non-200 reply toasts its message.
                    mChange.setOnClickListener(view -> EasyHttp.post(this)
                            .api(new GetOnlineHelpApi())
                            .request(new OnHttpListener<HttpData<List<PhoneLoginAPi.Helps>>>() {
                                @Override
                                public void onHttpFail(@NonNull Throwable throwable) {
                                    Toaster.b(R.string.http_network_error);
                                }

                                @Override
                                public void onHttpSuccess(@NonNull HttpData<List<PhoneLoginAPi.Helps>> result) {
                                    if (result.getCode() == 200 && result.getData() != null) {
                                        if (!result.getData().isEmpty()) {
                                            serviceHelpAdapter.clearData();
                                            serviceHelpAdapter.setData(result.getData());
                                        }
                                    } else {
                                        toast(result.getMessage());
                                    }
                                }
                            }));
                }
            }
        }

    }

    /**
     * Binds the input widgets to ChatUiHelper and wires the recording and panel callbacks. It
     * needs the views found in initView, which must already be set when this runs.
     */
    private void initChatUi() {
        //初始化底层键盘
        mUiHelper = ChatUiHelper.with(this);
        mUiHelper.bindContentLayout(llContent)
                .bindttToSendButton(iv_chatDesc_send)
                .bindEditText(et_content)
                .bindBottomLayout(bottom_layout)
                .bindEmojiLayout(rlEmotion)
                .bindAddLayout(llAdd)
                .bindToAddButton(ivAdd)
                .bindToEmojiButton(ivEmo)
                .bindToRedPacketButton(ivReadPacket, new ChatUiHelper.OnRedPacketListener() {
                    @Override
                    public void onRedPacketClick() {
                        // The stored login profile is read again on each tap, so a password set in
                        // the meantime is seen.
                        ChatDescActivity.setUserInfo(ChatDescActivity.this,
                                (PhoneLoginAPi.Bean) GsonUtils.fromJson(LoginLogic.getUserLoginInfo(), PhoneLoginAPi.Bean.class));
                        if (getUserInfo(ChatDescActivity.this) == null) return;
                        if (getUserInfo(ChatDescActivity.this).isSetTransPassword()) {
                            ChatDescActivity.showRedPacket(ChatDescActivity.this);
                        } else {
                            //不设置交易密码，先设置
                            new SetPasswordDialog.Builder(getContext())
                                    .setListener(new SetPasswordDialog.OnListener() {
                                        @Override
                                        public void onCancel(BaseDialog dialog) {
                                            dialog.dismiss();
                                        }

                                        @Override
                                        public void onConfirm(BaseDialog dialog) {
                                            dialog.dismiss();
                                            // Without a phone number the user binds one first;
                                            // otherwise the password page opens with argument 3.
                                            if (TextUtils.isEmpty(getUserInfo(ChatDescActivity.this).getPhone())) {
                                                //先跳转去绑定手机号
                                                ThirdBindActivity.start(AppApplication.getInstance());
                                            } else {
                                                //直接跳转去设置交易密码
                                                SetPasswordActivity.start(getContext(), 3);
                                            }
                                        }
                                    }).show();
                        }
                    }
                })
                .bindAudioBtn(btnAudio)
                .bindAudioIv(ivAudio)
                .bindEmojiData();
        //录音回调
        btnAudio.setOnFinishedRecordListener(new RecordButton.OnFinishedRecordListener() {
            @Override
            public void onFinishedRecord(String audioPath, int time) {
                LogUtil.e(LogUtil.IM, "录音结束回调");
                // Only a recording file that exists is sent, as a sound message with its duration;
                // a missing file is dropped without notice.
                File file = new File(audioPath);
                if (file.exists()) {
                    Message message = OpenIMClient.getInstance().messageManager.createSoundMessageFromFullPath(audioPath, time);
                    ChatMessageLogic.sendMsg(getAdapter(ChatDescActivity.this), message, getInputEdit(ChatDescActivity.this),
                            getChatDataForChatList(ChatDescActivity.this), getLlCreateGroup(ChatDescActivity.this),
                            getLlChat(ChatDescActivity.this), false, ChatDescActivity.this);
                }
            }
        });

        btnAudio.setOnRecordStateListener(new RecordButton.OnRecordStateListener() {
            @Override
            public void onRecordEnd() {
                // Recording ended: the white background comes back and the hidden buttons
                // reappear.
                getLlBottomContent(ChatDescActivity.this).getShapeDrawableBuilder()
                        .setStrokeColor(getColor(R.color.im_textColor_DDDDDD))
                        .setSolidColor(getColor(com.hjq.base.R.color.white))
                        .intoBackground();
                getBtnAudio(ChatDescActivity.this).setBackgroundColor(getColor(com.hjq.base.R.color.white));
                getIvSendTip(ChatDescActivity.this).setVisibility(View.VISIBLE);
                // The input bar's red packet button comes back only in groupType 2 chats, and only
                // while the service menu is hidden.
                if (!isMenuVisible(ChatDescActivity.this) && getChatDataForChatList(ChatDescActivity.this).groupType == 2) {
                    getIvGroupTip(ChatDescActivity.this).setVisibility(View.VISIBLE);
                }
                getIvAudioTip(ChatDescActivity.this).setVisibility(View.VISIBLE);
            }

            @Override
            public void onRecordStart() {
                // Recording started: the input row and the record button are tinted, and the add,
                // red packet and voice-toggle buttons are hidden.
                getLlBottomContent(ChatDescActivity.this).getShapeDrawableBuilder()
                        .setStrokeColor(getColor(com.hjq.base.R.color.transparent))
                        .setSolidColor(getColor(R.color.im_strokeColor_37F3D3))
                        .intoBackground();
                getBtnAudio(ChatDescActivity.this).setBackgroundColor(getColor(R.color.im_strokeColor_37F3D3));
                getIvSendTip(ChatDescActivity.this).setVisibility(View.GONE);
                getIvGroupTip(ChatDescActivity.this).setVisibility(View.GONE);
                getIvAudioTip(ChatDescActivity.this).setVisibility(View.GONE);
            }
        });

        // Panel open, close and height changes go to a BottomPanelStateListener bound to this
        // activity.
        mUiHelper.setOnBottomPanelStateListener(new BottomPanelStateListener(this));
    }

    private int parentWidth;
    private ImageView tv_chatDesc_more;
    private RelativeLayout rlVideo;
    private LinearLayout ll_not_friend_menu;
    private TextView tv_chatDesc_titleName;
    private FrameLayout fl1;
    private RelativeLayout rlExchange;

    private void initDraggableButtons() {
        if (isDraggableInit) return; // 确保只初始化一次

        // 1. 确保父容器尺寸已知
        if (fl1.getWidth() == 0 || fl1.getHeight() == 0) {
            // fl1 has not been measured yet, so a ChatDescRunnable with code 1 is posted and this
            // call returns without setting the init flag.
            fl1.post(new ChatDescRunnable(this, 1));
            return;
        }

        // 2. 记录父容器尺寸
        parentWidth = fl1.getWidth();
        parentHeight = fl1.getHeight();

        // 3. 获取按钮尺寸
        buttonSize = dpToPx(48);
        int bottomMargin = dpToPx(20); // 距离底部的外边距
        int verticalGap = dpToPx(10); // 按钮之间的垂直间距

        //设置 TG 按钮的位置
        if (iv_go_tg.getVisibility() == View.VISIBLE) {
            // Example, assuming dpToPx gives 144 for 48dp, 60 for 20dp and 30 for 10dp, with fl1
            // at 1080x1800: x = 1080 - 144 - 60 = 876 and y = 1800 - 144 - 60 - 144 - 30 = 1422,
            // which leaves one button slot free below the TG button.
            int x = parentWidth - buttonSize - bottomMargin;
            int y = parentHeight - buttonSize - bottomMargin - buttonSize - verticalGap;
            y = Math.max(dpToPx(10), y); // 设置最小顶部边距
            iv_go_tg.setX(x);
            iv_go_tg.setY(y);
            //设置磁吸效果，靠近屏幕边缘
            tgHelper = new DraggableHelper(iv_go_tg, parentWidth, parentHeight, buttonSize, buttonSize);
            tgHelper.setEnableSnapToEdge(true);
            tgHelper.setCollisionMargin(20);
            tgHelper.setOnClickListener(this::openTgLink);
            tgHelper.setup();
        }
        // Marked done even when the TG button is hidden, so later calls return at once.
        isDraggableInit = true;
        // A second ChatDescRunnable, with code 2, is posted to run 300 ms later.
        fl1.postDelayed(new ChatDescRunnable(this, 2), 300);
    }
    private MessageMenuManager messageMenuManager;
    /**
     * Oldest message loaded so far; onRefresh asks for the page before it. Delete, revoke and
     * forward reset it to null together with isFirst, which makes the next load a full reload.
     */
    public Message startMsg = null;
    /**
     * Page size of every history request.
     */
    private int size = 600;
    /**
     * Set from the SDK's membership check in initGroupInfo; the group detail page opens only while
     * it is true.
     */
    private boolean isJoinGroup = false;

    private WrapRecyclerView mRecyclerView;

    /**
     * One entry per counted type, built by initRedPacketButtons. RED has no entry.
     */
    private Map<RedPacketType, RedPacketData> redPacketDataMap = new HashMap<>();

    // 红包数据类
    public static class RedPacketData {
        public RedPacketType type;
        public int count;
        public View buttonView;  // 关联的按钮视图

        public RedPacketData(RedPacketType type, int count) {
            this.type = type;
            this.count = count;
        }
    }

    /**
     * Loads this group's info and configures the group UI from its ex: wallets, header actions,
     * notice bar, admin rights and the group tag. 500 ms later the membership check decides
     * whether the input bar shows.
     */
    private void initGroupInfo(InitializeApi.Bean bean) {
        List<String> groupIDList = new ArrayList<>();
        if (bean != null) {
            // Missing init data counts as online, which hides the red packet features for this
            // group.
            isOnline = bean.getStatus() == 1;
        } else {
            isOnline = true;
        }
        groupIDList.add(chatDataForChatList.revGroupID);
        //Accepts the value of the group list to query
        OpenIMClient.getInstance().groupManager.getGroupsInfo(new OnBase<List<GroupInfo>>() {
            @Override
            public void onError(int code, String error) {
                ModelHelpers.logConcatenated(code, "群信息失败|", "|", error, LogUtil.IM);
            }

            @Override
            public void onSuccess(List<GroupInfo> data) {
                // Find the corresponding group information based on the group ID
                int size = data.size();
                if(size > 0){
                    for (int i = 0; i < size; i++) {
                        if(getChatDataForChatList(ChatDescActivity.this).revGroupID.equals(data.get(i).getGroupID())){
                            ChatDescActivity.this.groupInfo  = data.get(i);
                            LogUtil.e(LogUtil.IM, "得到群信息：" + GsonUtils.toJson(groupInfo));
                            // 从EX字段解析配置信息
                            EX ex = JsonParserUtil.safeExParseFromGroupInfo(groupInfo);

                            // isSearchAndJoin goes into isNewbie and into the chat data. isBigNew
                            // is copied only when the value is "2".
                            ChatDescActivity.setNewbie(ChatDescActivity.this, ex.getIsSearchAndJoin());
                            ChatDescActivity.this.getChatDataForChatList(ChatDescActivity.this).isSearchAndJoin = ex.getIsSearchAndJoin();
                            if (!TextUtils.isEmpty(ChatDescActivity.getGroupTypeValue(ChatDescActivity.this)) && ChatDescActivity.getGroupTypeValue(ChatDescActivity.this).equals("2")) {
                                ChatDescActivity.this.getChatDataForChatList(ChatDescActivity.this).isBigNew = ex.getBigWelfareGroup();
                            }

                            ChatDescActivity.setInviteCode(ChatDescActivity.this, ex.getInvite());
                            // The groupType from the group ex replaces the one that came in the
                            // intent; the checks below use the new value.
                            ChatDescActivity.this.getChatDataForChatList(ChatDescActivity.this).groupType = ex.getGroupType();
                            //大额红包
                            if(!ChatDescActivity.isPrivateGroup(ChatDescActivity.this) && ChatDescActivity.this.getChatDataForChatList(ChatDescActivity.this).groupType == 2){
                                ChatDescActivity.getRlPublicBalance(ChatDescActivity.this).setVisibility(View.VISIBLE);
                                if(ChatDescActivity.getUserInfo(ChatDescActivity.this) != null && !TextUtils.isEmpty(ChatDescActivity.getUserInfo(ChatDescActivity.this).getPublicBalance())){
                                    ChatDescActivity.getBalanceTextView(ChatDescActivity.this).setText(
                                            CurrencyFormatter.formatPhpAmountNoUnit(
                                                    Long.parseLong(ChatDescActivity.getUserInfo(ChatDescActivity.this).getPublicBalance()),
                                                    false
                                            )
                                    );
                                }else{
                                    ChatDescActivity.getBalanceTextView(ChatDescActivity.this).setText("0");
                                }
                                //全额退款
                                ChatDescActivity.getRlFullRefund(ChatDescActivity.this).setVisibility(View.VISIBLE);
                                if(ChatDescActivity.getUserInfo(ChatDescActivity.this) != null && !TextUtils.isEmpty(ChatDescActivity.getUserInfo(ChatDescActivity.this).getFullRefundBalance())){
                                    ChatDescActivity.getRefundTextView(ChatDescActivity.this)
                                            .setText(
                                                    CurrencyFormatter.formatPhpAmountNoUnit(
                                                            Long.parseLong(ChatDescActivity.getUserInfo(ChatDescActivity.this).getFullRefundBalance()), false
                                                    )
                                            );
                                }else{
                                    ChatDescActivity.getRefundTextView(ChatDescActivity.this).setText("0");
                                }
                                // The custody counter shows only in the group recorded as the
                                // user's custody group, as grabbed/total.
                                if(ChatDescActivity.getUserInfo(ChatDescActivity.this) != null && String.valueOf(ChatDescActivity.getUserInfo(ChatDescActivity.this).getCustodyGroupID()).equals(ChatDescActivity.this.getChatDataForChatList(ChatDescActivity.this).revGroupID)){
                                    ChatDescActivity.getLlAutoCount(ChatDescActivity.this).setVisibility(View.VISIBLE);
                                    ChatDescActivity.getTvGradCount(ChatDescActivity.this).setText(ChatDescActivity.getUserInfo(ChatDescActivity.this).getGradCount()+"/"+ChatDescActivity.getUserInfo(ChatDescActivity.this).getCustodyCount());
                                }
                            }
                            //私聊交互
                            if (ChatDescActivity.isPrivateGroup(ChatDescActivity.this)) {
                                // Private groups hide the input bar's red packet button and the
                                // add panel's red packet entry. Owner-type groups (ex groupType 1)
                                // show only the entry; every other group shows only the button.
                                ChatDescActivity.getIvGroupIconA(ChatDescActivity.this).setVisibility(View.GONE);
                                ChatDescActivity.getRlOwnerActions(ChatDescActivity.this).setVisibility(View.GONE);
                                ChatDescActivity.getRlMemberActions(ChatDescActivity.this).setVisibility(View.INVISIBLE);
                            } else if (ex.getGroupType() == 1) {
                                ChatDescActivity.getIvGroupIconA(ChatDescActivity.this).setVisibility(View.GONE);
                                ChatDescActivity.getRlOwnerActions(ChatDescActivity.this).setVisibility(View.VISIBLE);
                                ChatDescActivity.getRlMemberActions(ChatDescActivity.this).setVisibility(View.GONE);
                            } else {
                                ChatDescActivity.getIvGroupIconA(ChatDescActivity.this).setVisibility(View.VISIBLE);
                                ChatDescActivity.getRlOwnerActions(ChatDescActivity.this).setVisibility(View.GONE);
                                ChatDescActivity.getRlMemberActions(ChatDescActivity.this).setVisibility(View.INVISIBLE);
                            }
                            // 根据EX字段设置群公告显示状态
                            ChatDescActivity.setShowGroupNotice(ChatDescActivity.this, ex.isShowGroupNotice());
                            // The notice bar shows only when the ex enables it and the group has
                            // notice text, which is then put into the sticky bar.
                            if (ChatDescActivity.isGroupNoticeEnabled(ChatDescActivity.this)) {
                                // 只有有群公告内容时才显示贴顶区域
                                if (!TextUtils.isEmpty(groupInfo.getNotification())) {
                                    // The notice item is passed with true to updateStickyData
                                    // together with the shared stickyMessages list.
                                    ChatDescActivity.getLlGroupNoticeTop(ChatDescActivity.this).setVisibility(View.VISIBLE);
                                    // 更新贴顶消息数据
                                    com.gardera.daxin.manager.StickyMessageManager.StickyItem groupNoticeItem =
                                            new com.gardera.daxin.manager.StickyMessageManager.StickyItem(
                                                    com.gardera.daxin.manager.StickyMessageManager.StickyType.GROUP_ANNOUNCEMENT,
                                                    getString(R.string.s_chat_content_group_notice),
                                                    R.drawable.icon_chat_desc_group_notice,
                                                    ChatDescActivity.this.groupInfo.getNotification(),
                                                    ""
                                            );
                                    ChatDescActivity.getStickyManager(ChatDescActivity.this).updateStickyData(groupNoticeItem, ChatDescActivity.getStickyList(ChatDescActivity.this), true);
                                }
                            }


                            final List<String> list = new ArrayList<>();
                            list.add(LoginLogic.getUserID());
                            // Queries only the current user's member record in this group.
                            OpenIMClient.getInstance().groupManager.getGroupMembersInfo(new OnBase<List<GroupMembersInfo>>() {

                                @Override
                                public void onError(int code, String error) {
                                    ModelHelpers.logValue("getGroupMembersInfo failed = ", error, LogUtil.IM);
                                }

                                @Override
                                public void onSuccess(List<GroupMembersInfo> data) {
                                    if (!data.isEmpty()) {
                                        for (GroupMembersInfo groupMembersInfo : data) {
                                            // 判断当前用户是否是管理员身份
                                            if (groupMembersInfo.getUserID().equals(LoginLogic.getUserID()) && groupMembersInfo.getRoleLevel() == 60) {
                                                // Role level 60 makes the user an admin. canDelete
                                                // and canPin come from the member ex; an empty ex
                                                // leaves both off but keeps admin.
                                                ChatDescActivity.setAdmin(ChatDescActivity.this);
                                                String ex = groupMembersInfo.getEx();
                                                if (TextUtils.isEmpty(ex)) {
                                                    continue;
                                                }
                                                GroupMemberEX bean = GsonUtils.fromJson(ex, GroupMemberEX.class);
                                                if (bean.isCanDelete()) {
                                                    ChatDescActivity.showDeleteAction(ChatDescActivity.this);
                                                }
                                                if (bean.isCanPin()) {
                                                    ChatDescActivity.showPinAction(ChatDescActivity.this);
                                                }
                                                break;
                                            }
                                        }

                                        // The notice close button shows for the creator passed in
                                        // the chat data or for the group's owner, and is hidden
                                        // for everyone else.
                                        if (ChatDescActivity.isOwner(ChatDescActivity.this) || groupInfo.getOwnerUserID().equals(LoginLogic.getUserID()) ) {
                                            ChatDescActivity.getIvGroupIconB(ChatDescActivity.this).setVisibility(View.VISIBLE);
                                        }else{
                                            ChatDescActivity.getIvGroupIconB(ChatDescActivity.this).setVisibility(View.GONE);
                                        }

                                    }
                                }
                            }, groupInfo.getGroupID(), list);


                            // Only the first group with a matching ID is applied.
                            break;
                        }

                    }
                    ChatDescActivity.getTvGroupName(ChatDescActivity.this).setText(groupInfo.getGroupName());
                    // Private groups hide the side red packet buttons and write type 0 and their
                    // group type into the conversation ex.
                    if(ChatDescActivity.isPrivateGroup(ChatDescActivity.this)){
                        ChatDescActivity.getLlRedPacketContainer(ChatDescActivity.this).setVisibility(View.GONE);
                        ChatDescActivity.showGroupTypeInfo(ChatDescActivity.this, ChatDescActivity.this.getChatDataForChatList(ChatDescActivity.this).groupType, ChatDescActivity.getGroupTypeValue(ChatDescActivity.this));
                    }
                    // The membership check runs 500 ms later through a SafeCallback bound to this
                    // activity.
                    ChatDescActivity.getHandler(ChatDescActivity.this).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            OpenIMClient.getInstance().groupManager.isJoinGroup(groupInfo.getGroupID(), new SafeCallback<Boolean>(ChatDescActivity.this) {
                                @Override
                                public void onErrorSafe(int code, String error) {
                                    ModelHelpers.logValue("isjoin error = ", error, LogUtil.IM);
                                }

                                @Override
                                public void onSuccessSafe(Boolean data) {
                                    ChatDescActivity.setJoinGroup(ChatDescActivity.this, data);
                                    LogUtil.e(LogUtil.IM, "isJoin = " + data);
                                    // A non-member gets no input bar. A member gets it back
                                    // together with the counts and coupons, and a chat opened from
                                    // auto mode also starts the red packet list with retries.
                                    if (!data) {
                                        ChatDescActivity.getLlChatDescBottom(ChatDescActivity.this).setVisibility(View.GONE);
                                    } else {
                                        ChatDescActivity.showJoinedPanel(ChatDescActivity.this);
                                        // 已入群后重试获取和显示红包数据
                                        if (ChatDescActivity.this.getChatDataForChatList(ChatDescActivity.this).isFromAuto) {
                                            ChatDescActivity.retryShowRedList(ChatDescActivity.this);
                                        }
                                    }
                                }
                            });
                        }
                    }, 500);
                }else{
                    toast(R.string.s_hint_group_error);
                }

            }
        }, groupIDList);
    }

    /**
     * Builds the long-press menu and wires its actions: copy, delete or revoke, forward and save
     * image. Pin, translate and custom entries have empty handlers.
     */
    @RequiresApi
    private void initMessageMenuManager() {
        messageMenuManager = new MessageMenuManager(this);
        messageMenuManager.setMessageMenuListener(new MessageMenuManager.MessageMenuListener() {
            @Override
            public void onCopyClick(Object message) {
                String text = ""; // 复制的文本
                Message data = (Message) message;
                // Text messages (101) copy their content, group notifications (1519) copy the
                // notice from their detail JSON, and every other type copies an empty string,
                // which copyText ignores.
                if (data.getContentType() == 101) {
                    text = data.getTextElem().getContent();
                } else if (data.getContentType() == 1519) {
                    NotificationMessage notificationMessage = GsonUtils.fromJson(data.getNotificationElem().getDetail(), NotificationMessage.class);
                    if (notificationMessage.getGroup() != null) {
                        text = notificationMessage.getGroup().getNotification();
                    }
                }
                ChatDescActivity.copyText(ChatDescActivity.this, text);
            }

            @Override
            public void onDeleteClick(Object message) {
                Message data = (Message) message;
                // Messages with status 3 are deleted from local storage only; any other status is
                // revoked on the server. Either success clears mOriginList and reloads history
                // from the newest page.
                if(data.getStatus() == 3){
                    OpenIMClient.getInstance().messageManager.deleteMessageFromLocalStorage(getChatDataForChatList(ChatDescActivity.this).conversationID, data.getClientMsgID(), new OnBase<String>() {
                        @Override
                        public void onError(int code, String error) {
                            LogUtil.e(LogUtil.IM, "删除消息失败");
                        }

                        @Override
                        public void onSuccess(String data) {
                            LogUtil.e(LogUtil.IM, "删除消息成功");
                            ChatDescActivity.setFirst(ChatDescActivity.this, true);
                            ChatDescActivity.this.startMsg = null;
                            ChatDescActivity.getOriginList(ChatDescActivity.this).clear();
                            onRefresh(ChatDescActivity.getRefreshLayout(ChatDescActivity.this));
                        }
                    });
                }else{
                    OpenIMClient.getInstance().messageManager.revokeMessageV2(new OnBase<String>() {
                        @Override
                        public void onError(int code, String error) {
                            LogUtil.e(LogUtil.IM, "撤回消息失败");
                            // Only two error texts map to toasts, the admin-only one and the
                            // own-message-only one; any other revoke error is only logged.
                            if(error.contains("only group admin")){
                                toast(getString(R.string.s_chat_content_delete_only_admin));
                            }else if(error.contains("yourself message can be revoked")){
                                toast(getString(R.string.s_chat_content_delete_only_own));
                            }
                        }

                        @Override
                        public void onSuccess(String data) {
                            LogUtil.e(LogUtil.IM, "撤回消息成功");
                            ChatDescActivity.setFirst(ChatDescActivity.this, true);
                            ChatDescActivity.this.startMsg = null;
                            ChatDescActivity.getOriginList(ChatDescActivity.this).clear();
                            onRefresh(ChatDescActivity.getRefreshLayout(ChatDescActivity.this));
                        }
                    }, getChatDataForChatList(ChatDescActivity.this).conversationID, data.getClientMsgID());
                }
            }

            @Override
            public void onPinClick(Object message) {
            }

            @Override
            public void onForwardClick(Object message) {
                Message data = (Message) message;
                new ChatForwardDialog.Builder(ChatDescActivity.this, data, getChatDataForChatList(ChatDescActivity.this))
                    .setListener(new ChatForwardDialog.OnListener() {
                        @Override
                        public void onConfirm(BaseDialog dialog) {
                            dialog.dismiss();
                            // At the bottom the whole history is reloaded. Otherwise only the page
                            // after the newest message in mOriginList is fetched and appended,
                            // which keeps the scroll position.
                            if(isRecyclerViewAtBottom(ChatDescActivity.getRecyclerView(ChatDescActivity.this))){
                                ChatDescActivity.setFirst(ChatDescActivity.this, true);
                                ChatDescActivity.this.startMsg = null;
                                ChatDescActivity.getOriginList(ChatDescActivity.this).clear();
                                onRefresh(ChatDescActivity.getRefreshLayout(ChatDescActivity.this));
                                return;
                            }
                            // 转发弹层成功确认后，重新拉取历史消息
                            ChatDescActivity.markLoadingHistory(ChatDescActivity.this);
                            // Needs mOriginList to be non-empty, because its last element is the
                            // anchor of the reverse request. The loading flag set just above holds
                            // live messages back until finishLoadingHistory runs.
                            OpenIMClient.getInstance().messageManager.getAdvancedHistoryMessageListReverse(new OnBase<AdvancedMessage>() {
                                @Override
                                public void onError(int code, String error) {
                                    ModelHelpers.logConcatenated(code, "进入聊天界面得到聊天信息：code:", " error:", error, LogUtil.IM);
                                    ChatDescActivity.callFinishLoadingHistory(ChatDescActivity.this);
                                }
                                @Override
                                public void onSuccess(AdvancedMessage data) {
                                    LogUtil.e(LogUtil.IM, "转发后得到聊天消息数量：" + data.getMessageList().size());
                                    if (!data.getMessageList().isEmpty()) {
                                        List<Message> messageList = data.getMessageList();
                                        ChatDescActivity.getOriginList(ChatDescActivity.this).addAll(messageList);
                                        ChatDescActivity.updateMessageList(ChatDescActivity.this, ChatDescActivity.getOriginList(ChatDescActivity.this), false);
                                    } else {
                                        ChatDescActivity.callFinishLoadingHistory(ChatDescActivity.this);
                                    }
                                }
                            },getChatDataForChatList(ChatDescActivity.this).conversationID, (Message) ChatDescActivity.getOriginList(ChatDescActivity.this).get(ChatDescActivity.getOriginList(ChatDescActivity.this).size() - 1), ChatDescActivity.getHistoryPageSize(ChatDescActivity.this), ViewType.History);
                        }
                    })
                    .show();
            }

            @Override
            public void onTransClick(Object message) {
            }

            @Override
            public void onCustomMenuClick(String menuKey, Object message) {
            }

            @Override
            public void onSaveClick(Object message) {
                Message data = (Message) message;
                // Only pictures (102) are saved, from the source picture URL; both save callbacks
                // are empty.
                if (data.getContentType() == 102) {
                    PictureInfo bigPicture = data.getPictureElem().getSourcePicture();
                    GlideImageSaver.saveImage(ChatDescActivity.this, 
                            bigPicture.getUrl(),
                            new GlideImageSaver.SaveCallback() {
                        @Override
                        public void onSuccess(String filePath) {
                        }

                        @Override
                        public void onFailed(String error) {
                        }
                    });
                }
            }
        });

        messageMenuManager.setOnMenuDismissListener(new MessageMenuManager.OnMenuDismissListener() {
            @Override
            public void onMenuDismiss() {

            }
        });
    }

    /**
     * Rebuilds the three side buttons in the fixed order guess, size, booby trap. All start hidden
     * with a count of 0 until the first counts arrive.
     */
    private void initRedPacketButtons() {
        llRedPacketContainer.removeAllViews();
        redPacketDataMap.clear();
        
        RedPacketType[] types = {RedPacketType.GUESS, RedPacketType.SIZE, RedPacketType.BOOBY_TRAP};
        for (int i = 0; i < types.length; i++) {
            RedPacketType type = types[i];
            View buttonView = createRedPacketButton(type, i);
            RedPacketData data = new RedPacketData(type, 0);
            data.buttonView = buttonView;
            redPacketDataMap.put(type, data);
            llRedPacketContainer.addView(buttonView);
        }
    }

    public static boolean isRecyclerViewAtBottom(RecyclerView recyclerView) {
        if (recyclerView == null) {
            return false;
        }

        // At the bottom when the offset plus the visible extent reaches the scroll range. Example:
        // offset 3000, extent 1200 and range 4200 is at the bottom, while offset 2990 is not. A
        // list shorter than the view always counts as being at the bottom.
        int offset = recyclerView.computeVerticalScrollOffset();
        int range = recyclerView.computeVerticalScrollRange();
        return offset + recyclerView.computeVerticalScrollExtent() >= range;

    }

    /**
     * 判断软键盘是否显示
     */
    private boolean isSoftInputShown() {
        // Uses InputMethodManager.isActive for et_content, that is whether the IME serves the
        // field, as the signal that the keyboard is showing.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        return imm != null && imm.isActive(et_content);
    }

    /**
     * 判断触摸点是否在 RecyclerView 的空白区域
     * @return true, 如果触摸在空白区域; false, 如果触摸在 Item 上
     */
    private boolean isTouchInRecyclerViewBlankArea(MotionEvent ev) {
        // 获取触摸点的坐标
        float x = ev.getX();
        // The touch coordinates from the list's own touch listener are in the list's space, which
        // is what findChildViewUnder expects.
        float y = ev.getY();

        View childView = mRecyclerView.findChildViewUnder(x, y);

        // 如果 childView 为 null，说明触摸点下方没有任何 ItemView，即在空白区域
        return childView == null;
    }

    public static void callShowItemGuide(ChatDescActivity activity, Message message, int lastDataPosition) {
        // The arguments are passed on in the order showRedPacketGuide takes them: position first,
        // then message.
        activity.showRedPacketGuide(lastDataPosition, message);
    }

    public static LinearLayout getLl_not_friend_menu(ChatDescActivity activity) {
        return activity.ll_not_friend_menu;
    }

    public static void setBottomPanelVisible(ChatDescActivity activity, boolean isBottomPanelVisible) {
        activity.isBottomPanelVisible = isBottomPanelVisible;
    }

    /**
     * This forwards the type and the retry count unchanged, so the caller controls where the count
     * starts.
     */
    public static void callTryShowRedList(ChatDescActivity activity, int type, int retryCount) {
        activity.tryShowRedListWithRetry(type, retryCount);
    }


    /**
     * First non-zero llContent height, recorded by initBottom.
     */
    private int mOriginalContentHeight = 0;

    /**
     * While it is true the keyboard listener in initBottom skips its pass.
     */
    private boolean mIsInAnimation = false;
    // 标准的适配器
    private ChatDescAdapter mAdapter;
    /**
     * Shared by the scroll helpers, which find rows by layout position (header included).
     */
    private LinearLayoutManager layoutManager;

    /**
     * The processed list last handed to the adapter by processDataAsync.
     */
    private List<Message> mMessageList = new ArrayList<>();

    /**
     * Set after the first page arrives. From then on the history callback treats a non-empty page
     * as an older page and puts it in front.
     */
    private boolean isRefresh = false;
    /**
     * Latched by processBatchMessages and kept true until resetNeedBottom clears it, so later
     * batches scroll too.
     */
    private boolean needScrollToBottom = false;
    /**
     * True until the first non-empty history page arrives. Delete, revoke and forward set it again
     * to force a full reload.
     */
    private boolean isFirst = true;

    /**
     * Set through markGroupDismissed; an open red packet then only shows the dissolved-group
     * toast.
     */
    private boolean isGroupDiss = false;
    /**
     * Owns the sticky bar above the list, which shows the group notice.
     */
    private StickyMessageManager stickyManager;

    // 存储置顶消息数据
    private List<StickyMessageManager.StickyItem> stickyMessages = new ArrayList<>();

    /**
     * Created on the UI thread, so it posts to the main looper. It carries the batch debounce, the
     * red list retries and the processed-list hand-off, and onDestroy removes everything posted to
     * it.
     */
    private final Handler mHandler = new Handler();
    /**
     * Guards processBatchMessages against re-entry. It is true only during the synchronous part,
     * since the processing it starts finishes later.
     */
    private boolean isProcessingBatch = false;

    private ShapeTextView tv_balance, tv_balance_return;
    private ImageView mIvShow;
    /**
     * Set by scrollToBottom and cleared by scrollToBottomPosition once the bottom correction has
     * run.
     */
    private boolean isAutoScrolling = false;
    /**
     * Rebuilt in priority order from the map after every count change, and read by
     * getVisibleRedPacketButtons.
     */
    private List<RedPacketData> currentVisibleRedPackets = new ArrayList<>(); // 当前可见的红包列表

    /**
     * Sets the list's top padding to the service menu height, keeps the other paddings, and
     * scrolls the list back to its start.
     */
    private void applyServiceMenuPadding() {
        // 根据服务菜单高度动态设置RecyclerView的顶部padding
        int menuHeight = ll_service_menu.getHeight();
        // Until the menu has a height, the method posts itself again every 50 ms.
        if (menuHeight > 0) {
            mRecyclerView.setPadding(
                    mRecyclerView.getPaddingLeft(),
                    menuHeight,
                    mRecyclerView.getPaddingRight(),
                    mRecyclerView.getPaddingBottom()
            );

            // 滚动到顶部
            mRecyclerView.scrollTo(0, 0);
        } else {
            // 如果高度还未计算，延迟执行
            ll_service_menu.postDelayed(() -> applyServiceMenuPadding(), 50);
        }
    }


    /**
     * 红包按钮点击
     */
    private void onRedPacketButtonClicked(RedPacketType type, View buttonView) {

        // 调用红包点击处理逻辑
        onRedPacketClick(type);
    }

    /**
     * 按红包类型打开对应的红包列表，群信息缺失时提示网络错误
     */
    private void onRedPacketClick(RedPacketType type) {
        // Maps to the list codes passed on to GrabRedDialog: guess 5, size 2, booby trap 1. RED
        // opens nothing.
        int redListType;
        switch (type) {
            case GUESS:
                redListType = 5;
                break;
            case SIZE:
                redListType = 2;
                break;
            case BOOBY_TRAP:
                redListType = 1;
                break;
            default:
                return;
        }
        // Needs loaded group info with a non-empty ex; otherwise the network error text is shown.
        if (groupInfo != null && !TextUtils.isEmpty(groupInfo.getEx())) {
            showRedList(redListType);
        } else {
            toast(getString(R.string.http_network_error));
        }
    }

    private void openTgLink(View view) {
        if (TextUtils.isEmpty(tgLink)) {
            return;
        }
        ChatLinkUtil.openBrowser(this, tgLink);
    }


    /**
     * 查找自己发送的红包并定位引导
     */
    private void findSelfRedPacketAndGuide() {
        // 查找自己发送的红包
        int myRedPacketPosition = -1;

        // Adapter indexes are offset by the header count to get the layout position that the
        // scroll helpers and findViewByPosition use.
        int headerCount = mRecyclerView.getHeaderViewsCount();

        // An empty adapter ends guide mode at once.
        if (mAdapter.getItemCount() == 0) {
            isGuideMode = false;
            return;
        }

        Message myRedPacketMessage = null;
        // 从后往前查找自己的红包
        List<Object> dataList = mAdapter.getData();
        // The scan runs from the newest message. It matches the first message whose EX parses and
        // whose sendID is this user, and content type is not checked. Date headers share the list
        // with the messages and are skipped.
        for (int i = dataList.size() - 1; i >= 0; i--) {
            if (!(mAdapter.getItem(i) instanceof Message)) {
                continue;
            }
            Message message = (Message) mAdapter.getItem(i);
            EX exObj = JsonParserUtil.safeExParseFromMessage(message);
            if (exObj != null && ChatLogic.isSentByMe(exObj.getSendID())) {
                myRedPacketPosition = headerCount + i;
                myRedPacketMessage = message;
                break;
            }
        }


        // Nothing found ends guide mode, and the messages parked in the guide buffer wait until
        // restoreGuideMode runs.
        if (myRedPacketMessage == null) {
            LogUtil.e("GuideView", "没找到自己发送的红包消息");
            isGuideMode = false;
            return;
        }

        // 处理引导逻辑
        final int finalMyRedPacketPosition = myRedPacketPosition;
        final Message finalMyRedPacketMessage = myRedPacketMessage;

        // 先滚动到目标红包，确保已经渲染后再显示引导
        scrollToPositionAndWait(finalMyRedPacketPosition,
                () -> showRedPacketGuide(finalMyRedPacketPosition, finalMyRedPacketMessage));
    }

    /**
     * Second half of scrollToBottom. If the last row's bottom is still below the visible area
     * (list height minus bottom padding), the list scrolls by the difference. Example: row bottom
     * 2100, height 2000 and padding 40 scroll by 140.
     */
    private void scrollToBottomPosition(int position) {
        View targetView = layoutManager.findViewByPosition(position);
        if (targetView != null) {
            int scrollDistance = targetView.getBottom() - (mRecyclerView.getHeight() - mRecyclerView.getPaddingBottom());
            if (scrollDistance > 0) {
                mRecyclerView.scrollBy(0, scrollDistance);
            }
        }

        // Cleared even when the row was not laid out and nothing moved.
        isAutoScrolling = false;
    }

    /**
     * 找到目标View执行操作
     */
    private void runIfViewFound(int position, Runnable runnable) {
        // Last try after the wait in scrollThenRunWhenFound; giving up ends guide mode and
        // releases the buffered messages.
        View targetView = layoutManager.findViewByPosition(position);
        if (targetView != null) {
            runnable.run();
        } else {
            LogUtil.e("GuideView", "无法找到目标View，放弃引导");
            restoreGuideMode();
        }
    }

    /**
     * 滚动到指定Item并执行操作
     */
    private void scrollThenRunWhenFound(int position, Runnable runnable) {
        // Runs the action at once if the row is on screen. Otherwise the row is jumped to the top
        // and checked again after 300 ms, so after scrollToPositionAndWait the action runs within
        // about 500 ms or not at all.
        View targetView = layoutManager.findViewByPosition(position);
        if (targetView != null) {
            runnable.run();
        } else {
            layoutManager.scrollToPositionWithOffset(position, 0);
            mRecyclerView.postDelayed(() -> {
                runIfViewFound(position, runnable);
            }, 300);
        }
    }

    /**
     * 显示红包引导
     */
    private void showRedPacketGuide(int lastDataPosition, Message myRedPacketMessage) {
        // 获取目标view并传递给GuideView
        View targetView = mRecyclerView.getLayoutManager().findViewByPosition(lastDataPosition);
        // The position is a layout position including the header; a row that is not laid out ends
        // guide mode.
        if (targetView == null) {
            LogUtil.e("GuideView", "目标item为null");
            restoreGuideMode();
            return;
        }

        // 获取目标View中的iv_cdItem_redPacket_ll
        View targetRedPacketView = targetView.findViewById(R.id.iv_cdItem_redPacket_ll);
        // The highlight is the red packet body inside the row. A row without it ends guide mode,
        // which happens when the newest own message is not a red packet.
        if (targetRedPacketView == null) {
            LogUtil.e("GuideView", "目标View为null");
            restoreGuideMode();
            return;
        }

        // Only one overlay at a time; an existing one ends this attempt.
        if (guideRedView != null) {
            LogUtil.e("GuideView", "guideView已存在");
            restoreGuideMode();
            return;
        }

        // Added to the decor view, so the overlay covers the whole window, title bar included.
        final ViewGroup decorView = (ViewGroup) getWindow().getDecorView();



        // 创建GuideView，传入目标View
        guideRedView = new GuideView(getActivity(), targetRedPacketView);

        // 配置引导参数
        guideRedView
                .setHintText(getString(R.string.s_guide_red_send_finish))
                .setHintPosition(GuideView.HintPosition.REVERSE)  // 设置提示文字位置
                .setNextText(getString(R.string.s_guide_Done))
                .setShowFingerOnHole(true)
                .setFingerPosition(GuideView.FingerPosition.BOTTOM_CENTER)
                .showNextButton(true)
                .setShowFingerOnButton(false)
                .setSkipHide(true)
                .setOnGuideListener(new GuideView.OnGuideListener() {
                    @Override
                    public void onNext() {
                        // Next and a tap on the highlight close the guide and replay the tap on
                        // the packet. Skip only closes it. Each path then ends guide mode.
                        ChatDescActivity.handleGuideAction(ChatDescActivity.this, decorView, myRedPacketMessage, lastDataPosition, true);
                    }

                    @Override
                    public void onSkip() {
                        ChatDescActivity.handleGuideAction(ChatDescActivity.this, decorView, myRedPacketMessage, lastDataPosition, false);
                    }

                    @Override
                    public void onTargetClick() {
                        ChatDescActivity.handleGuideAction(ChatDescActivity.this, decorView, myRedPacketMessage, lastDataPosition, true);
                    }
                });

        decorView.addView(guideRedView);
        // Guide mode holds new messages back, and stopScroll keeps the highlighted row in place
        // under the overlay.
        isGuideMode = true;
        mRecyclerView.stopScroll();
        LogUtil.e("GuideView", "GuideView已添加");
    }


    /**
     * Both retry helpers add one to the count before calling tryShowRedListWithRetry again.
     */
    private void retryShowRedListFirst(int type, int retryCount) {
        tryShowRedListWithRetry(type, retryCount + 1);
    }

    private void retryShowRedListSecond(int type, int retryCount) {
        tryShowRedListWithRetry(type, retryCount + 1);
    }


    /**
     * Compares by clientMsgID; message2 must carry a non-null ID.
     */
    private static boolean sameClientMsgId(Message message, Message message2) {
        return message2.getClientMsgID().equals(message.getClientMsgID());
    }

    /**
     * Applies the queued messages: copies and clears pendingMessages, appends them to the
     * adapter's message list, decides whether to scroll, and reprocesses the whole list
     * asynchronously.
     */
    @RequiresApi
    private void processBatchMessages() {
        // Returns when a batch is already running or nothing is queued.
        if (isProcessingBatch || pendingMessages.isEmpty()) return;

        isProcessingBatch = true;
        try {
            List<Message> toProcess = new ArrayList<>(pendingMessages);
            pendingMessages.clear();

            // mOriginList is replaced by what the adapter returns before the append, so the next
            // dedup in addNewMessage searches that list.
            mOriginList = mAdapter.getMessageList();
            mOriginList.addAll(toProcess);

            // 已需要滚动到底部时不再继续判断
            for (Message message : toProcess) {
                // One message that should scroll is enough; the flag may also still be true from
                // an earlier batch.
                if (needScrollToBottom) break;
                needScrollToBottom = shouldMessageCauseScroll(message);
            }
            // The whole list, not just the new messages, is reprocessed. The flag is reset in
            // finally as soon as this returns, while the processing may still be running.
            processDataAsync(mOriginList, needScrollToBottom);
        }finally {

            // 重置标志，允许处理下一批消息
            isProcessingBatch = false;
        }
    }

    /**
     * DataProcessor works on the full list and calls back. The result is posted to the main
     * handler, put into the adapter, and scrolled only when needBottom is set.
     */
    @RequiresApi
    private void processDataAsync(List<Message> originList, boolean needBottom) {
        // 使用增强版本处理数据
        DataProcessor.processDataAsyncEnhanced(originList, new DataProcessor.ProcessCallback() {
            @Override
            public void onError(String errorMessage) {
                // The list keeps what it showed; only the guide state is released.
                LogUtil.e(LogUtil.IM, "批量处理新消息失败: " + errorMessage);
                // A failed batch keeps what the list showed and only releases the guide state and
                // the buffered messages.
                restoreGuideMode();
            }

            @Override
            public void onComplete(List<Message> processedMessages) {
                mHandler.post(() -> {
                    // The processed list replaces mMessageList and the adapter data in one step.
                    mMessageList = processedMessages;
                    mAdapter.setMessageData(processedMessages);

                    if (needBottom) {

                        // With a guide pending, the jump to the bottom is replaced by locating the
                        // user's own red packet, which scrolls to that packet instead.
                        if (isGuideMode) {
                            findSelfRedPacketAndGuide();
                        }else {
                            mAdapter.scrollToBottom(true);
                        }

                        // Restored right away, which also releases the buffered messages.
                        // findSelfRedPacketAndGuide sets guide mode again only when its overlay is
                        // actually added, after its scroll wait.
                        restoreGuideMode();
                    }
                });
            }
        }, this, chatDataForChatList.conversationID, isOnline);

    }


    /**
     * Side effects that do not wait for the batch: red packet counters and events for custom
     * messages (110), and the notice bar for group notifications (1519).
     */
    private void processImmediateMessageLogic(Message message) {
        EX ex = JsonParserUtil.safeExParseFromMessage(message);
        // A custom message without a parsable ex gets no immediate handling; it still reaches the
        // list through the batch.
        if (message.getContentType() == 110 && ex!=null ) {
            int state = ex.getType();
            RedPacketMsgBody redPacketMsgBody = GsonUtils.fromJson(message.getCustomElem().getData(), RedPacketMsgBody.class);
            // The packet ID comes from id, or from redPacketID when id is 0.
            int id = redPacketMsgBody.getId() == 0 ? redPacketMsgBody.getRedPacketID() : redPacketMsgBody.getId();

            // Ex type 1 is a newly sent packet. The addRedPacket event is posted even in online
            // mode, before the online check.
            if (state == 1) {
                EventBus.getDefault().post(new MessageEvent<>("addRedPacket", GsonUtils.toJson(message)));
                if (isOnline) return;
                RedPacketType redPacketTypeFromMsg = getRedPacketTypeFromMsg(redPacketMsgBody);
                // Types 4 and 6, in either field, are packets directed at one user;
                // isToCurrentUser compares their target with the login user ID.
                boolean isEnable = (redPacketMsgBody.getType() == 4 || redPacketMsgBody.getType() == 6
                        || redPacketMsgBody.getRedPacketType() == 4 || redPacketMsgBody.getRedPacketType() == 6);
                boolean isToCurrentUser = false;
                if (isEnable) {
                    if (String.valueOf(redPacketMsgBody.getToUserID()).equals(LoginLogic.getUserID())) {
                        isToCurrentUser = true;
                    }
                }
                // When both fields are 4, or both are 6, the counter rises only for the target
                // user. Every other packet is counted for everyone. Example: type 1 with
                // redPacketType 1 counts as BOOBY_TRAP for every member.
                if ((redPacketMsgBody.getType() == 4 && redPacketMsgBody.getRedPacketType() == 4)
                        || (redPacketMsgBody.getType() == 6 && redPacketMsgBody.getRedPacketType() == 6)) {
                    if (isToCurrentUser) {
                        increaseRedPacketCount(redPacketTypeFromMsg, id);
                    }
                } else {
                    increaseRedPacketCount(redPacketTypeFromMsg, id);
                }

            } else if (state == 2 || state == 3 || state == 4) {

                // States 2, 3 and 4 update a packet; online mode ignores them.
                if (isOnline) return;
                RedPacketType redPacketTypeFromMsg = getRedPacketTypeFromMsg(redPacketMsgBody);
                // States 3 and 4 close the packet. removeRedPacket goes out first, then the
                // counter drops unless this user already grabbed the packet (counted down then) or
                // the packet was directed.
                if (state == 3 || state == 4) {
                    EventBus.getDefault().post(new MessageEvent<>("removeRedPacket", id+""));

                    // The grab already decremented this packet, so a second decrement is skipped.
                    if (hasGrabbedPacket(redPacketTypeFromMsg, id)) {
                        return;
                    }

                    // Directed packets never added to the shared counter, so they are not
                    // subtracted either.
                    if (redPacketMsgBody.getType() == 4 && redPacketMsgBody.getRedPacketType() == 4) {
                        return;
                    }

                    if (redPacketMsgBody.getType() == 6 && redPacketMsgBody.getRedPacketType() == 6) {
                        return;
                    }

                    if (getCountByType(redPacketTypeFromMsg) > 0) {
                        decreaseRedPacketCount(redPacketTypeFromMsg, id);
                    }
                    return;
                }
                // State 2 with this user as the grabber counts the packet down once, directed ones
                // excepted, and records it so a later close skips it.
                if (LoginLogic.getUserID().equals(redPacketMsgBody.getGradUserID() + "")) {
                    if (!((redPacketMsgBody.getType() == 4 && redPacketMsgBody.getRedPacketType() == 4)
                            || (redPacketMsgBody.getType() == 6 && redPacketMsgBody.getRedPacketType() == 6))) {
                        if (getCountByType(redPacketTypeFromMsg) > 0) {
                            decreaseRedPacketCount(redPacketTypeFromMsg, id);
                        }
                    }
                    // Recorded even for directed packets, which keeps the grabbed set complete.
                    addGrabbedPacket(redPacketTypeFromMsg, id);
                }

                // Guess packets (5 in either field) post a refreshPlayer event with the packet
                // body.
                if (redPacketMsgBody.getType() == 5 || redPacketMsgBody.getRedPacketType() == 5) {
                    EventBus.getDefault().post(new MessageEvent<>("refreshPlayer", GsonUtils.toJson(redPacketMsgBody)));
                }
            }

        } else if (message.getContentType() == 1519) {
            // 群组通知
            ll_group_notice_top.setVisibility(View.VISIBLE);
            // Any group notification shows the notice bar. One that carries group data also
            // replaces the sticky notice text with the group's current notice.
            NotificationMessage notificationMessage = GsonUtils.fromJson(message.getNotificationElem().getDetail(), NotificationMessage.class);
            if (notificationMessage.getGroup() != null) {
                StickyMessageManager.StickyItem stickyItem = new StickyMessageManager.StickyItem(
                        StickyMessageManager.StickyType.GROUP_ANNOUNCEMENT,
                        getString(R.string.s_chat_content_group_notice),
                        R.drawable.icon_chat_desc_group_notice,
                        notificationMessage.getGroup().getNotification(), "");
                stickyManager.updateStickyData(stickyItem, stickyMessages, true);
            }
        }
    }

    /**
     * Built from the map counts only, in the fixed order guess, size, booby trap, so the top
     * button is always the first type in that order that has packets.
     */
    private void rebuildVisibleRedPacketsList() {

        // 清空可见列表
        currentVisibleRedPackets.clear();

        // 按优先级顺序检查，只添加有数量的红包
        RedPacketType[] priorityOrder = {RedPacketType.GUESS, RedPacketType.SIZE, RedPacketType.BOOBY_TRAP};

        for (RedPacketType type : priorityOrder) {
            RedPacketData data = redPacketDataMap.get(type);
            if (data != null && data.count > 0) {
                currentVisibleRedPackets.add(data);
                LogUtil.e(LogUtil.IM, "添加可见红包: " + type.name() + ", 数量=" + data.count);
            } else {
                LogUtil.e(LogUtil.IM, "红包不可见: " + type.name() + ", data=" + (data != null ? data.count : "null"));
            }
        }

        LogUtil.e(LogUtil.IM, "可见红包列表大小: " + currentVisibleRedPackets.size());
    }

    private void refreshRedPacketMessagesFromCache() {
        List<Message> messages = mAdapter.getMessageList();
        if (messages == null || messages.isEmpty()) {
            return;
        }
        String conversationID = chatDataForChatList.conversationID;
        boolean refreshed = false;
        int headerOffset = mRecyclerView.getHeaderViewsCount();
        // Re-applies cached red packet status to the shown custom messages and redraws only the
        // rows that changed.
        for (int i = 0; i < messages.size(); i++) {
            Message message = messages.get(i);
            if (message.getContentType() != 110) {
                continue;
            }
            boolean updated = DataProcessor.applyCachedStatusToRedPacket(message, conversationID);
            if (updated) {
                refreshed = true;
                // Adapter rows are offset by the header count.
                mAdapter.notifyItemChanged(headerOffset + i);
            }
        }
        if (refreshed) {
            LogUtil.e(LogUtil.IM, "已从缓存刷新部分红包消息");
        }
    }



    /**
     * The animator runs on float amounts in minor units. Rounding before formatting gives whole
     * units; for example 12345.6 becomes 12346.
     */
    private void updateBalance(ValueAnimator animation) {
        float animatedValue = (float) animation.getAnimatedValue();
        long balanceInCents = Math.round(animatedValue);
        tv_balance.setText(CurrencyFormatter.formatPhpAmountNoUnit(balanceInCents, false));
    }

    /**
     * Same step for the return wallet label.
     */
    private void updateBalanceReturn(ValueAnimator animation) {
        float animatedValue = (float) animation.getAnimatedValue();
        long balanceInCents = Math.round(animatedValue);
        tv_balance_return.setText(CurrencyFormatter.formatPhpAmountNoUnit(balanceInCents, false));
    }



    /**
     * Both refresh helpers only call initDraggableButtons, which returns at once after its first
     * successful setup.
     */
    private void refreshDraggableButtons() {
        initDraggableButtons();
    }

    private void refreshDraggableButtonsAgain() {
        initDraggableButtons();
    }

    /**
     * Lifts the buttons only while something occupies the bottom; the closed case belongs to
     * resetFloatingButtonsPosition.
     */
    private void adjustFloatingIfNeeded() {
        if (!isKeyboardVisible && !isBottomPanelVisible) return;
        adjustFloatingButtonsForBottomOffset();
    }

    private static boolean hasClientMsgId(String str, Message message) {
        return message.getClientMsgID().equals(str);
    }


    public static void callAdjustFloatingButtons(ChatDescActivity instance) {
        instance.adjustFloatingIfNeeded();
    }

    public static boolean isInAnimation(ChatDescActivity instance) {
        return instance.mIsInAnimation;
    }





    /**
     * Calls initDraggableButtons; this is the entry for the second ChatDescRunnable pass.
     */
    public static void callInitDraggableButtons(ChatDescActivity instance) {
        instance.refreshDraggableButtonsAgain();
    }

    public static void callRefreshDraggableButtons(ChatDescActivity instance) {
        instance.refreshDraggableButtons();
    }

    public static boolean isSameMessage(Message message, Message message2) {
        return sameClientMsgId(message, message2);
    }


    /**
     * Must be paired with finishLoadingHistory; otherwise live messages stay in
     * pendingMessagesDuringLoad.
     */
    public static void markLoadingHistory(ChatDescActivity instance) {
        instance.isLoadingHistory = true;
    }

    /**
     * The accessors below give callbacks and helpers access to private state; they do no checks of
     * their own.
     */
    public static void setKeyboardVisible(ChatDescActivity instance, boolean visible) {
        instance.isKeyboardVisible = visible;
    }


    public static void callShowItemGuide(ChatDescActivity instance) {
        instance.findSelfRedPacketAndGuide();
    }



    public static ChatDescAdapter getAdapter(ChatDescActivity instance) {
        return instance.mAdapter;
    }

    public static List getMessageList2(ChatDescActivity instance) {
        return instance.mMessageList;
    }

    public static List getOriginList(ChatDescActivity instance) {
        return instance.mOriginList;
    }

    public static void setNewbie(ChatDescActivity instance, String str) {
        instance.isNewbie = str;
    }

    public static void setFirst(ChatDescActivity instance, boolean flag) {
        instance.isFirst = flag;
    }

    public static ImageView getIvShow(ChatDescActivity instance) {
        return instance.mIvShow;
    }

    /**
     * Goes through retryShowRedListFirst, so the chain continues at retryCount + 1.
     */
    public static void callTryShowRedListWithRetry(ChatDescActivity instance, int type, int retryCount) {
        instance.retryShowRedListFirst(type, retryCount);
    }

    public static LinearLayout getChange(ChatDescActivity instance) {
        return instance.mChange;
    }

    public static void markGroupDismissed(ChatDescActivity instance) {
        instance.isGroupDiss = true;
    }

    /**
     * Sets online mode directly; updateUserInfo calls it from the init status before the history
     * loads.
     */
    public static void setOnline2(ChatDescActivity instance, boolean flag) {
        instance.isOnline = flag;
    }

    public static void setJoinGroup(ChatDescActivity instance, boolean flag) {
        instance.isJoinGroup = flag;
    }

    public static int getOriginalContentHeight(ChatDescActivity instance) {
        return instance.mOriginalContentHeight;
    }

    public static Handler getHandler(ChatDescActivity instance) {
        return instance.mHandler;
    }

    public static void markRefresh(ChatDescActivity instance) {
        instance.isRefresh = true;
    }

    /**
     * Blocks a second dice dialog while one is open; every outcome of the dialog clears it again.
     */
    private boolean showDialog = false;
    /**
     * The pending debounce task. It is replaced on each schedule, so only the newest one runs.
     */
    private Runnable batchProcessRunnable; // 批量处理的Runnable

    private boolean isShowQues = true; // 是否显示提示 默认为true

    /**
     * Returns only "?", which the shortcut pages get appended to their page URL.
     */
    private String setLanguageParams() {
        return "?";
    }
    //[section] 标记是否正在重置位置
    private boolean isResettingPosition = false;

    /**
     * 重新设置按钮位置：按钮被触摸、底部面板或键盘可见时跳过，否则排列到底部
     */
    private void resetFloatingButtonsPosition() {
        //[section] 如果已经在重置中，忽略重复调用
        if (!isDraggableInit || isResettingPosition) {
            // Returns before setup, or while a reset is already running.
            return;
        }

        //[section] 检查是否正在被触摸或拖动
        if ((tgHelper != null && (tgHelper.isBeingDragged() || tgHelper.isBeingTouched()))
                || (zaloHelper != null && (zaloHelper.isBeingDragged() || zaloHelper.isBeingTouched()))) {
            LogUtil.e(LogUtil.IM,
                    "⏭️ 按钮正在被触摸，跳过位置重置");
            return;
        }

        //[section] 如果底部面板或键盘可见，不要重置位置
        boolean isSomethingVisible = isBottomPanelVisible || isKeyboardVisible;

        // Keeps the lifted positions while the keyboard or a panel still takes space.
        if (isSomethingVisible) {
            LogUtil.e(LogUtil.IM,
                    "⏭️ 底部面板或键盘仍然可见，跳过位置重置");
            return;
        }

        // Guards against re-entry; the method finishes synchronously and clears the flag at the
        // end.
        isResettingPosition = true; // 标记为重置中
        LogUtil.e(LogUtil.IM, "🔄 重置按钮位置");

        int margin = dpToPx(20); // 底部边距

        float retractExtra = dpToPx(10);
        float targetYZala;
        float targetYTg;

        //[section] 两个按钮都有 → 上下排列
        if (tgHelper != null && zaloHelper != null) {
            // Example, assuming dpToPx gives 144, 60 and 30 for 48dp, 20dp and 10dp, with
            // parentHeight 1800: zalo goes to 1596 and TG to 1596 - 144 - 30 = 1422, the same TG
            // spot initDraggableButtons uses.
            targetYZala = parentHeight - buttonSize - margin;
            //[section] Zalo在下
            zaloHelper.getTargetView().setY(Math.max(dpToPx(10), targetYZala));

            targetYTg = targetYZala - buttonSize - retractExtra;
            //[section] TG在上
            tgHelper.getTargetView().setY(Math.max(dpToPx(10), targetYTg));

            //[section] 更新边界
            tgHelper.updateParentSize(parentWidth, parentHeight);
            zaloHelper.updateParentSize(parentWidth, parentHeight);

            LogUtil.e(LogUtil.IM, "↕️ 恢复上下排列 | TG_Y:" + targetYTg + " | Zalo_Y:" + targetYZala);
        } else if (tgHelper != null) {
            //[section] 只有TG按钮 → 放在底部
            float y = parentHeight - buttonSize - margin;

            tgHelper.getTargetView().setY(Math.max(dpToPx(10), y));

            tgHelper.updateParentSize(parentWidth, parentHeight);
        } else if (zaloHelper != null) {
            //[section] 只有Zalo按钮 → 放在底部

            float y = parentHeight - buttonSize - margin;

            zaloHelper.getTargetView().setY(Math.max(dpToPx(10), y));

            zaloHelper.updateParentSize(parentWidth, parentHeight);
        }

        //[section] 状态重置
        isPositionAdjusted = false;
        isResettingPosition = false;

        LogUtil.e(LogUtil.IM, "✅ 按钮位置重置完成");
    }

    //[section] 收口引导状态恢复
    private void restoreGuideMode() {
        // Ends guide mode and releases both buffers. finishLoadingHistory also clears the loading
        // flag, so this ends a running history load as well.
        isGuideMode = false;
        finishLoadingHistory();

        //[section] 如果期间有消息，转入批量处理
        if (!pendingMessagesDuringGuide.isEmpty()) {
            synchronized (pendingMessagesDuringGuide) {
                // Guide-time messages are queued after the load-time ones that
                // finishLoadingHistory moved just before.
                pendingMessages.addAll(pendingMessagesDuringGuide);
                pendingMessagesDuringGuide.clear();
            }
            scheduleBatchProcess();
        }
    }

    /**
     * Update step of the return-balance count-up that getConversationStatus starts on updateAuto.
     */
    public static void onStatusAnimationUpdate(ChatDescActivity activity, ValueAnimator animator) {
        activity.updateBalanceReturn(animator);
    }

    public static WrapRecyclerView getRecyclerView(ChatDescActivity activity) {
        return activity.mRecyclerView;
    }

    public static void setShowQues(ChatDescActivity activity, boolean isShowQues) {
        activity.isShowQues = isShowQues;
    }

    /**
     * Debounce: each call cancels the waiting task and posts a new one, so a burst of messages is
     * applied once, 200 ms after the last arrival.
     */
    private void scheduleBatchProcess() {
    	// 如果已有待执行的批量处理任务，先取消
    	if (batchProcessRunnable != null) {
    	mHandler.removeCallbacks(batchProcessRunnable);
    	}
    	// 创建新的批量处理任务
    	batchProcessRunnable = new Runnable() {
    	@Override
    	@RequiresApi
    	public void run() {
    		// Runs on the main handler through processBatch.
    		processBatch(ChatDescActivity.this);
    	}
    	};
    	// 延迟200ms执行批量处理
    	mHandler.postDelayed(batchProcessRunnable, 200);
    }

    /**
     * Stops any fling first so it does not override the jump, puts the row at the top, and 200 ms
     * later checks for it through runScrollToPositionTask.
     */
    private void scrollToPositionAndWait(final int position, final Runnable callback) {
        //[section] 停止滚动，然后定位到目标位置
        mRecyclerView.stopScroll();
        layoutManager.scrollToPositionWithOffset(position, 0);
        //[section] 延迟执行回调，确保RecyclerView完成滚动和布局
        mRecyclerView.postDelayed(() -> runScrollToPositionTask(this, position, callback), 200);
    }

    //[section] 打开文件选择
    private void selectFileFromLocal() {
        // Opens the system document picker for any openable type. The result returns to
        // onActivityResult with request code 12.
        Intent intent = new Intent();
        if (VersionUtils.isTargetQ(getActivity())) {
            intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
        } else {
            intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
        }
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        startActivityForResult(intent, 12);
    }

    /**
     * If the SDK cannot build an image message from the path, a text placeholder with the
     * unsupported-type string is sent instead.
     */
    private void sendImageMessage(String fullPath) {
        Message message = OpenIMClient.getInstance().messageManager
                .createImageMessageFromFullPath(fullPath);
        if (message == null) {
            message = OpenIMClient.getInstance().messageManager
                    .createTextMessage("[" + getString(R.string.unsupported_type) + "]");
        }
        // No input field is passed, so typed text stays in place.
        ChatMessageLogic.sendMsg(mAdapter, message, null, chatDataForChatList, ll_create_group, llChat, false, this);
    }

    /**
     * Refreshes the group info before picking the send page. Private groups get the private page;
     * other groups need admin or owner rights, or at least one packet kind enabled in the ex.
     */
    private void sendRedPacket() {
        //[section] 先获取群信息，再进入发红包页面
        ArrayList<String> strList = new ArrayList<>();
        strList.add(chatDataForChatList.revGroupID);
        OpenIMClient.getInstance().groupManager.getGroupsInfo(new OnBase<List<GroupInfo>>() {
            @Override
            public void onError(int code, String error) {
                ModelHelpers.logConcatenated(code, "群信息失败|", "|", error, LogUtil.IM);
            }

            @Override
            public void onSuccess(List<GroupInfo> data) {
                int length = data.size();
                if (length > 0) {
                    for (int i = 0; i < length; i++) {
                        if (getChatDataForChatList(ChatDescActivity.this).revGroupID.equals(data.get(i).getGroupID())) {
                            groupInfo = data.get(i);
                            LogUtil.e(LogUtil.IM, "得到群信息：" + GsonUtils.toJson(groupInfo));
                            EX groupEx = JsonParserUtil.safeExParseFromGroupInfo(groupInfo);
                            //[section] 单聊红包
                            if (getChatDataForChatList(ChatDescActivity.this).groupType == 1) {
                                // The private page gets the invite code and the full group JSON.
                                SendPrivateRedActivity.start(ChatDescActivity.this,
                                        groupEx.getInvite(), GsonUtils.toJson(groupInfo));
                            } else {
                                //[section] 群聊红包
                                int isGroupManager = 0;
                                // Admin comes from the member role check in initGroupInfo; owner
                                // from the group's owner ID.
                                if (isGroupAdmin(ChatDescActivity.this)
                                        || groupInfo.getOwnerUserID().equals(LoginLogic.getUserID())) {
                                    isGroupManager = 1;
                                }
                                // Example: a plain member in a group with sendGuess 0 and sendLei
                                // 0 only sees the sending-closed notice.
                                if (isGroupManager == 0 && groupEx.getSendGuess() == 0 && groupEx.getSendLei() == 0) {
                                    new BaseMessageDialog.Builder(ChatDescActivity.this)
                                            .setTitle(getString(R.string.im_tips))
                                            .setMessage(getString(R.string.s_group_setting_close_hint))
                                            .setNoConfirm(true)
                                            .setCancel(getString(R.string.im_ok))
                                            .show();
                                } else {
                                    // Passes the amount list as JSON, the dice amount string, the
                                    // manager flag (0 or 1), both enable flags, and the notice
                                    // sound setting.
                                    SendPublicRedActivity.start(ChatDescActivity.this,
                                            groupEx.getInvite(),
                                            getChatDataForChatList(ChatDescActivity.this).revGroupID,
                                            GsonUtils.toJson(groupEx.getGroupAmountArr()), groupEx.getDiceAmountStr(), isGroupManager,
                                            groupEx.getSendGuess(), groupEx.getSendLei(), getChatDataForChatList(ChatDescActivity.this).isNotice);
                                }
                            }
                            break;
                        }
                    }
                } else {
                    toast(R.string.s_sendRedPacket_http_fail);
                }
            }
        }, strList);
    }

    private void sendVideoMessage(MediaBean mediaBean) {
        File file = new File(mediaBean.getPath()); // 打开指定文件路径
        if (file.exists()) {
            // The thumbnail path comes from VideoUtils; a missing file sends nothing.
            Message msg = OpenIMClient.getInstance().messageManager.createVideoMessageFromFullPath(mediaBean.getPath(), mediaBean.getMimeType(),
                    mediaBean.getDuration(), VideoUtils.getVideoThumbnailPath(mediaBean.getPath()));
            ChatMessageLogic.sendMsg(mAdapter, msg, et_content, chatDataForChatList, ll_create_group, llChat, false, this);
        }
    }

    /**
     * Rewrites the group conversation's ex with type, groupType and isSearchAndJoin and keeps the
     * other ex fields. The mute mark is synced on the way; session type 3 with the group ID finds
     * the conversation.
     */
    private void setGroupInfo(final int type, final int groupType, final String isSearch) {
        OpenIMClient.getInstance().conversationManager.getOneConversation(new OnBase<ConversationInfo>() {
            @Override
            public void onError(int code, String error) {
                ModelHelpers.logConcatenated(code, "code = ", " error = ", error, LogUtil.IM);
            }

            @Override
            public void onSuccess(ConversationInfo data) {
                if (data == null) return;
                // recvMsgOpt 0 hides the mute mark; any other value shows it.
                if (data.getRecvMsgOpt() == 0) {
                    getRedPacketIcon(ChatDescActivity.this).setVisibility(View.GONE);
                } else {
                    getRedPacketIcon(ChatDescActivity.this).setVisibility(View.VISIBLE);
                }
                ConversationReq conversationReq = new ConversationReq();
                EX exInfo;
                // An empty ex starts from a fresh object, so only the fields set below are
                // written.
                if (TextUtils.isEmpty(data.getEx())) {
                    exInfo = new EX();
                } else {
                    exInfo = GsonUtils.fromJson(data.getEx(), EX.class);
                }
                exInfo.setType(type);
                exInfo.setGroupType(groupType);
                exInfo.setIsSearchAndJoin(isSearch);
                // isBigNew is written only for search-and-join "2".
                if (!TextUtils.isEmpty(isSearch) && isSearch.equals("2")) {
                    exInfo.setBigWelfareGroup(getChatDataForChatList(ChatDescActivity.this).isBigNew);
                }
                //[section] 在这里对扩展字段进行修改并回传
                conversationReq.setEx(GsonUtils.toJson(exInfo));
                OpenIMClient.getInstance().conversationManager.setConversation(new OnBase<String>() {
                    @Override
                    public void onError(int code, String error) {
                        ModelHelpers.logConcatenated(code, "code = ", " error = ", error, LogUtil.IM);
                    }

                    @Override
                    public void onSuccess(String data) {
                        LogUtil.e(LogUtil.IM, "更新会话信息成功");
                    }
                }, getChatDataForChatList(ChatDescActivity.this).conversationID, conversationReq);
            }
        }, chatDataForChatList.revGroupID, 3);
    }

    /**
     * The same read-modify-write on the private conversation (session type 1 with the peer ID),
     * storing vip and originalVip.
     */
    private void setUserInfo(final int vip, final int originVip) {
        OpenIMClient.getInstance().conversationManager.getOneConversation(new OnBase<ConversationInfo>() {
            @Override
            public void onError(int code, String error) {
                ModelHelpers.logConcatenated(code, "code = ", " error = ", error, LogUtil.IM);
            }

            @Override
            public void onSuccess(ConversationInfo data) {
                if (data == null) return;
                if (data.getRecvMsgOpt() == 0) {
                    getRedPacketIcon(ChatDescActivity.this).setVisibility(View.GONE);
                } else {
                    getRedPacketIcon(ChatDescActivity.this).setVisibility(View.VISIBLE);
                }
                ConversationReq conversationReq = new ConversationReq();
                EX exInfo = null;
                if (TextUtils.isEmpty(data.getEx())) {
                    exInfo = new EX();
                } else {
                    exInfo = GsonUtils.fromJson(data.getEx(), EX.class);
                }
                // Only these two fields change; the rest of the parsed ex is written back as it
                // was.
                exInfo.setVip(vip);
                exInfo.setOriginalVip(originVip);
                //[section] 在这里对扩展字段进行修改并回传
                conversationReq.setEx(GsonUtils.toJson(exInfo));
                OpenIMClient.getInstance().conversationManager.setConversation(new OnBase<String>() {
                    @Override
                    public void onError(int code, String error) {
                        ModelHelpers.logConcatenated(code, "code = ", " error = ", error, LogUtil.IM);
                    }

                    @Override
                    public void onSuccess(String data) {
                        LogUtil.e(LogUtil.IM, "更新会话信息成功");
                    }
                }, getChatDataForChatList(ChatDescActivity.this).conversationID, conversationReq);
            }
        }, chatDataForChatList.revUserID, 1);
    }

    //[section] 判断消息是否应该导致滚动到底部

    private boolean shouldMessageCauseScroll(Message msg) {
        // 使用安全方法解析EX字段
        EX ex = JsonParserUtil.safeExParseFromMessage(msg);
        // contentType == 110 的特殊情况
        if (msg.getContentType() == 110 && ex != null) {
            // New packets (ex type 1) and ex types 5 and 6 scroll only when the list is already at
            // the bottom. Status updates 2 to 4 and any other ex type never scroll.
            if (ex.getType() == 1) {
                return isRecyclerViewAtBottom(mRecyclerView);
            } else if (ex.getType() == 2 || ex.getType() == 3 || ex.getType() == 4) {
                return false;
            } else if (ex.getType() == 5 || ex.getType() == 6) {
                return isRecyclerViewAtBottom(mRecyclerView);
            } else {
                return false;
            }
        }
        // The two remaining branches give the same answer: scroll only when the list is already at
        // the bottom.
        if (msg.getContentType() > 1000) {
            return isRecyclerViewAtBottom(mRecyclerView);
        }
        // 其他情况按是否在底部决定
        return isRecyclerViewAtBottom(mRecyclerView);
    }

    /**
     * The dialog receives the packet ID as text, an empty second value and the group ID; the
     * invite argument is not passed on.
     */
    private void showDiceWar(int id, String invite) {
        if (showDialog) {
            return;
        }
        // Set before the dialog is built, so a fast second tap returns above.
        showDialog = true;
        new DiceWarsDialog.Builder(this, String.valueOf(id), "", chatDataForChatList.revGroupID)
                .setListener(new DiceWarsDialog.OnListener() {
                    @Override
                    public void onConfirm(BaseDialog dialog) {
                        dialog.dismiss();
                        clearShowDialog(ChatDescActivity.this);
                    }

                    @Override
                    public void onDesc(BaseDialog dialog) {
                        dialog.dismiss();
                        clearShowDialog(ChatDescActivity.this);
                    }

                    @Override
                    public void onFail(BaseDialog dialog) {
                        dialog.dismiss();
                        clearShowDialog(ChatDescActivity.this);
                    }
                })
                .create().show();
    }

    //[section] 显示红包列表

    private void showRedList(int type) {
        // Nothing happens without an invite code. The profile is fetched first, stored, and handed
        // to GrabRedDialog together with the list type.
        if (!TextUtils.isEmpty(inviteCode)) {
            ((PostRequest) ModelHelpers.applyUserInfoApi(EasyHttp.post(this)))
                    .request(new HttpCallbackProxy<HttpData<PhoneLoginAPi.Bean>>(this) {

                                 @Override
                                 public void onHttpSuccess(@NonNull HttpData<PhoneLoginAPi.Bean> result) {
                                     if (result.getCode() == 200 && result.getData() != null) {
                                         // The fresh profile is also saved as the stored login
                                         // info, which later money taps re-read.
                                         setUserInfo(ChatDescActivity.this, result.getData());
                                         LoginLogic.saveUserLoginInfo(GsonUtils.toJson(result.getData()));
                                         new GrabRedDialog.Builder(ChatDescActivity.this, getInviteCode(ChatDescActivity.this),
                                                 getChatDataForChatList(ChatDescActivity.this).groupType, getChatDataForChatList(ChatDescActivity.this).revGroupID, type, getUserInfo(ChatDescActivity.this))
                                                 .setListener(new GrabRedDialog.OnListener() {
                                                     @Override
                                                     public void onConfirm(BaseDialog dialog) {
                                                         dialog.dismiss();
                                                         // Closing the dialog turns the guide off and fetches
                                                         // the counts again.
                                                         setShowGuide(ChatDescActivity.this, false);
                                                         resetGrabState(ChatDescActivity.this);
                                                     }

                                                     @Override
                                                     public void onDescConfirm(int groupType, int taskId) {
                                                         // taskId 5 opens the dice detail; any other value
                                                         // opens the red packet detail with status 1.
                                                         if (taskId == 5) {
                                                             openDicePacketDesc(ChatDescActivity.this, groupType);
                                                         } else {
                                                             openReadPacketDesc(ChatDescActivity.this, groupType, 1,
                                                                     getChatDataForChatList(ChatDescActivity.this).groupType);
                                                         }
                                                     }

                                                     @Override
                                                     public void onDice(int groupType) {
                                                         showDefaultDiceWar(ChatDescActivity.this, groupType);
                                                     }

                                                     @Override
                                                     public void onGrabConfirm(BaseDialog dialog, int groupType) {
                                                         if (getChatDataForChatList(ChatDescActivity.this).isNotice) {
                                                             // Sound 5 plays only if notices are on for this
                                                             // chat.
                                                             getSoundManager(ChatDescActivity.this).playSound(5);
                                                         }
                                                         openReadPacketDesc(ChatDescActivity.this, groupType, 2,
                                                                 getChatDataForChatList(ChatDescActivity.this).groupType);
                                                     }
                                                 }).create().show();
                                     } else Toaster.d(result.getMessage());
                                 }

                                 @Override
                                 public void onHttpFail(@NonNull Throwable throwable) {
                                     Toaster.b(R.string.http_network_error);
                                 }
                             }
                    );
        }
    }

    private SettingBar mTitle;
    private OnBase<String> markMessageAsReadByConIDOnBase;
    /**
     * Time of the last non-zero vertical scroll, set by the scroll listener.
     */
    private long lastUserScrollTime = 0;
    /**
     * Coupon count without the 99 cap; see getRedCoupon and the couponUpdate event.
     */
    private int realCouponCount = 0;
    /**
     * Display cap for red packet counts. It stays 0 until the first count reply, which means no
     * cap.
     */
    private int limit = 0;
    /**
     * The chat data goes in as the "type" extra, which initView reads back.
     */
    public static void start(Context context, ChatListToDesc user) {
        Intent intent = new Intent(context, ChatDescActivity.class);
        intent.putExtra("type", user);
        // 如果不是 Activity 的 Context，则需要添加新任务栈的标记
        if (!(context instanceof Activity)) {
            // A context that is not an Activity needs NEW_TASK to start an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }


    //读红包进入的详细页
    private void toReadPacketDesc(int id, int type,int groupType)
    {
        // An ID of -1 means no packet; the detail-failed toast is shown instead.
        if(id != -1)
        {
            ChatDescToReadPacketDesc params = new ChatDescToReadPacketDesc();
            params.packetID = id;
            params.status = type;
            params.groupType = groupType;
            RedPacketDescActivity.start(this, params);
        }
        else
        {
            toast(getString(R.string.s_cd_redWars_detail_fail));
        }
    }

    /**
     * Same rule for dice packets, with no group type passed.
     */
    private void toDicePacketDesc(int id, int type)
    {
        if(id != -1)
        {
            ChatDescToReadPacketDesc params = new ChatDescToReadPacketDesc();
            params.packetID = id;
            params.status = type;
            DiceDescActivity.start(this, params);
        }
        else
        {
            toast(getString(R.string.s_cd_redWars_detail_fail));
        }
    }

    /**
     * Shows the red packet result dialog for message m. On a win the reward is added to the wallet
     * label and the detail opens.
     */
    private void  showRedWar(Message m, int groupType)
    {
        new RedWarsDialog.Builder(this, m, isOnline, groupType)
                .setData()
                .setListener(new RedWarsDialog.OnListener() {
                    @Override
                    public void onConfirm(BaseDialog dialog, long reward) {
                        dialog.dismiss();
                        // The balance label is formatted text; removing every "." and "," leaves a
                        // digit string to parse. For example "1.250" becomes 1250, and a reward of 50
                        // makes 1300, which is formatted again.
                        String strAmount = ChatDescActivity.getBalanceTextView(ChatDescActivity.this).getText().toString().replaceAll("[.,]", "");
                        long lAmount = 0;
                        try
                        {
                            // An unparsable label counts as 0, so the label then shows only the
                            // reward.
                            lAmount = Long.parseLong(strAmount);
                        }catch (NumberFormatException e) {

                        }
                        // The reward is added as a raw long and formatted the same way as the
                        // balances.
                        lAmount = lAmount + reward;
                        getBalanceTextView(ChatDescActivity.this).setText(CurrencyFormatter.formatPhpAmountNoUnit(lAmount, false));

                        if(ChatDescActivity.getChatDataForChatList(ChatDescActivity.this).isNotice)
                        {
                            getSoundManager(ChatDescActivity.this).playSound(5);
                        }

                        // Both the win and the detail buttons open the packet detail with status
                        // 1.
                        RedPacketMsgBody packetBody = GsonUtils.fromJson(m.getCustomElem().getData(), RedPacketMsgBody.class);
                        openReadPacketDesc(ChatDescActivity.this, packetBody.getId(), 1, groupType);
                    }

                    @Override
                    public void onDesc(BaseDialog dialog) {
                        dialog.dismiss();
                        RedPacketMsgBody packetBody = GsonUtils.fromJson(m.getCustomElem().getData(), RedPacketMsgBody.class);
                        openReadPacketDesc(ChatDescActivity.this, packetBody.getId(), 1, groupType);

                    }

                    @Override
                    public void onFail(BaseDialog dialog)
                    {
                        dialog.dismiss();
                    }
                })
                .create()
                .show();
    }
    /**
     * Only logs the text under the IM tag.
     */
    public static void relayInitText(String outText)
    {
        onInitViewMessage(outText);
    }
    public static SmartRefreshLayout getRefreshLayout(ChatDescActivity activity) {
        return activity.mRefreshLayout;
    }
    public static void resetNeedBottom(ChatDescActivity activity) {
        activity.needScrollToBottom = false;
    }

    /**
     * Opens the red list once the chat list is idle (no batch, no history load), checking every
     * 300 ms. Example: starting at 0 it tries counts 0 to 10, about 3 seconds in all, then stops.
     */
    private void tryShowRedListWithRetry(int type, int retryCount)
    {
        if (retryCount > 10) {
            LogUtil.e("AutoRedPacket",
                    "\u91cd\u8bd5\u6b21\u6570\u8fc7\u591a\uff0c\u653e\u5f03\u5f39\u51fa\u6258\u7ba1\u5f39\u7a97");
            return;
        }
        // A busy list defers the attempt instead of opening the dialog over changing data.
        if (!isProcessingBatch && !isLoadingHistory) {
            try {
                // An exception from showRedList also schedules a retry.
                showRedList(type);
            } catch (Exception e) {
                e.printStackTrace();
                mHandler.postDelayed(() -> tryShowRedListWithRetry(type, retryCount + 1), 300L);
            }
            return;
        }
        // 列表正忙，稍后重试
        ModelHelpers.logValue(retryCount,
                "\u804a\u5929\u5217\u8868\u6b63\u5728\u9891\u7e41\u66f4\u65b0\u4e2d\uff0c\u5ef6\u8fdf\u518d\u8bd5... retryCount=",
                "AutoRedPacket");
        mHandler.postDelayed(() -> tryShowRedListWithRetry(type, retryCount + 1), 300L);
    }

    public static WrapRecyclerView getRecyclerView2(ChatDescActivity activity) {
        return activity.mRv;
    }
    public static void setKeyboardHeight(ChatDescActivity activity, int keyboardHeight) {
        activity.keyboardHeight = keyboardHeight;
    }
    public static void runAdjustPaddingTask(ChatDescActivity activity) {
        activity.applyServiceMenuPadding();
    }
    public static SettingBar getTitleBar(ChatDescActivity activity) {
        return activity.mTitle;
    }
    public static void setLastUserScrollTime(ChatDescActivity activity, long lastUserScrollTime) {
        activity.lastUserScrollTime = lastUserScrollTime;
    }
    public static void runScrollToPositionTask(ChatDescActivity activity, int position, Runnable runnable) {
        activity.scrollThenRunWhenFound(position, runnable);
    }
    public static ChatUiHelper getUiHelper(ChatDescActivity activity) {
        return activity.mUiHelper;
    }
    public static void setLimit(ChatDescActivity activity, int limit) {
        activity.limit = limit;
    }
    public static void runScrollToBottomTask(ChatDescActivity activity, int position) {
        activity.scrollToBottomPosition(position);
    }
    public static OnBase getMarkReadOnBase(ChatDescActivity activity) {
        return activity.markMessageAsReadByConIDOnBase;
    }
    public static void callAdjustRecyclerViewPadding(ChatDescActivity activity) {
        activity.adjustRecyclerViewPadding();
    }
    public static int getRealCouponCount(ChatDescActivity activity) {
        return activity.realCouponCount;
    }
    public static void setRealCouponCount(ChatDescActivity activity, int realCouponCount) {
        activity.realCouponCount = realCouponCount;
    }
    public static int getBoobyTrapCount(ChatDescActivity activity) {
        return activity.boobyTrapCount;
    }
    public static RelativeLayout getExchangeLayout(ChatDescActivity activity) {
        return activity.rlExchange;
    }
    public static void setShouldAutoScroll(ChatDescActivity activity, boolean shouldAutoScroll) {
        activity.shouldAutoScroll = shouldAutoScroll;
    }
    /**
     * Turned off when the user stops scrolling away from the bottom with nothing queued, and back
     * on when a scroll stops at the bottom. scrollToBottom does nothing while it is false.
     */
    private boolean shouldAutoScroll = true;

    /**
     * Shows the side buttons from the visible list. All are hidden first, then the visible ones
     * are shown in order with their counts; no visible packet hides the container.
     */
    private void updateRedPacketButtonsVisibility()
    {
        // A missing or empty visible list goes to the hide-all branch below.
        if (currentVisibleRedPackets != null && !currentVisibleRedPackets.isEmpty()) {
            // 先隐藏全部按钮，再按顺序显示可见的红包
            for (RedPacketData data : redPacketDataMap.values()) {
                if (data.buttonView != null) {
                    data.buttonView.setVisibility(View.GONE);
                }
            }
            for (int i = 0; i < currentVisibleRedPackets.size(); i++) {
                RedPacketData data = currentVisibleRedPackets.get(i);
                if (data.buttonView != null) {
                    data.buttonView.setVisibility(View.VISIBLE);
                    ShapeTextView tvCount = data.buttonView.findViewById(R.id.tv_red_packet_count);
                    // 如果数量达到阈值，显示 "count+"
                    if (limit > 0 && data.count >= limit) {
                        // Example with limit 50: a count of 50 shows "50+" and 49 shows "49"; with
                        // limit 0 every count shows as is.
                        tvCount.setText(limit + "+");
                    } else {
                        tvCount.setText(String.valueOf(data.count));
                    }
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) data.buttonView.getLayoutParams();
                    if (layoutParams != null) {
                        // The first visible button has no top gap, every later one 8dp, whatever
                        // its place in the fixed order.
                        layoutParams.topMargin = i == 0 ? 0 : dpToPx(8);
                        data.buttonView.setLayoutParams(layoutParams);
                    }
                    LogUtil.e(LogUtil.IM,
                            "\u663e\u793a\u7ea2\u5305\u6309\u94ae: " + data.type.name() + ", \u6570\u91cf=" + data.count
                            + ", \u4f4d\u7f6e=" + i);
                }
            }
            llRedPacketContainer.setVisibility(View.VISIBLE);
        }
        else
        {
            for (RedPacketData data : redPacketDataMap.values()) {
                if (data.buttonView != null) {
                    data.buttonView.setVisibility(View.GONE);
                }
            }
            // The container hides only after every button has been hidden.
            llRedPacketContainer.setVisibility(View.GONE);
            LogUtil.e(LogUtil.IM, "\u6ca1\u6709\u53ef\u89c1\u7ea2\u5305\uff0c\u9690\u85cf\u5bb9\u5668");
        }
    }

    /**
     * Writes the count and the label even for a count of 0; visibility is left to
     * updateRedPacketButtonsVisibility.
     */
    private void updateRedPacketData(RedPacketType type, int count) {
        RedPacketData data = redPacketDataMap.get(type);
        if (data != null) {
            // Types without a map entry, such as RED, are ignored.
            data.count = count;

            // 更新按钮显示
            if (data.buttonView != null) {
                ShapeTextView tvCount = data.buttonView.findViewById(R.id.tv_red_packet_count);
                // 如果数量达到阈值，显示 "count+"
                if (limit > 0 && count >= limit) {
                    tvCount.setText(limit + "+");
                } else {
                    tvCount.setText(String.valueOf(count));
                }
            }
        }
    }

    /**
     * Redraws from the current counters, which also rewrites the conversation ex.
     */
    private void updateRedPacketDisplay() {
        updateRedPacketDisplay(guessCount, sizeCount, boobyTrapCount);
    }

    public static void setOriginalContentHeight(ChatDescActivity activity, int origHeight) {
        activity.mOriginalContentHeight = origHeight;
    }
    /**
     * Two chained requests, init config and then the user profile. isEnter true (first entry) sets
     * the mode, loads history and builds the screen; false (resume) only refreshes the two wallet
     * labels.
     */
    private void updateUserInfo(boolean isEnter)
    {
        // The init request is built through ModelHelpers and sent as a POST.
        PostRequest applyInitPost = (PostRequest)ModelHelpers.applyInitApi(EasyHttp.post(this));

        applyInitPost.request(new OnHttpListener<HttpData<InitializeApi.Bean>>()
        {
            @Override
            public void onHttpSuccess(@NonNull HttpData<InitializeApi.Bean> httpData1)
            {
                // A reply that is not a 200 with data does nothing at all; only a transport
                // failure falls back to the cache.
                if(httpData1.getCode() == 200 && httpData1.getData() != null)
                {
                    // Stored as the cached init info that the failure path reads next time.
                    setInitBean(ChatDescActivity.this, httpData1.getData());
                    String strInitInfoJson = GsonUtils.toJson(getInitBean(ChatDescActivity.this));
                    LoginLogic.saveInitInfo(strInitInfoJson);

                    PostRequest postRequest = (PostRequest)ModelHelpers.applyUserInfoApi(EasyHttp.post(ChatDescActivity.this));

                    postRequest
                            .request(new HttpCallbackProxy<HttpData<PhoneLoginAPi.Bean>>(this)
                        {
                            @Override
                            public void onHttpSuccess(@NonNull HttpData<PhoneLoginAPi.Bean> httpData)
                            {
                                // Cleared on any reply, so later resumes do refresh.
                                resetFirstTime(ChatDescActivity.this);

                                if(httpData.getCode() == 200 && httpData.getData() != null)
                                {
                                    //登录成功
                                    setUserInfo(ChatDescActivity.this, httpData.getData());
                                    LoginLogic.saveUserLoginInfo(GsonUtils.toJson(httpData.getData()));

                                    if(isEnter)
                                    {
                                        // Online mode hides the send-guide button, the exchange
                                        // entry and the add panel's red packet entry, and makes
                                        // the side buttons invisible.
                                        if(getInitBean(ChatDescActivity.this).getStatus() == 1)
                                        {
                                            getSendGuideView(ChatDescActivity.this).setVisibility(View.GONE);

                                            getExchangeLayout(ChatDescActivity.this).setVisibility(View.GONE);
                                            getPacketLayout(ChatDescActivity.this).setVisibility(View.GONE);
                                            getGuideLayout(ChatDescActivity.this).setVisibility(View.INVISIBLE);
                                            setOnline2(ChatDescActivity.this, true);
                                        }
                                        else
                                        {
                                            // Outside online mode the guide follows the init's
                                            // newbieGuide flag, 1 meaning on.
                                            setShowGuide(ChatDescActivity.this, getInitBean(ChatDescActivity.this).getNewbieGuide() == 1 ? true:false);
                                            setOnline2(ChatDescActivity.this, false);
                                        }

                                        // The adapter learns the mode before the first history
                                        // load.
                                        getAdapter(ChatDescActivity.this).setOnline(isOnline(ChatDescActivity.this));

                                        // History starts loading before initChatList builds the UI
                                        // for the chat type.
                                        onRefresh(getRefreshLayout(ChatDescActivity.this));
                                        setInitInfo(ChatDescActivity.this, getInitBean(ChatDescActivity.this));
                                    }
                                    else
                                    {
                                        // Resume path: a missing profile or an empty balance shows
                                        // "0".
                                        if((getUserInfo(ChatDescActivity.this) == null) || TextUtils.isEmpty(getUserInfo(ChatDescActivity.this).getPublicBalance()))
                                        {
                                            getBalanceTextView(ChatDescActivity.this).setText("0");
                                        }
                                        else
                                        {
                                            //显示余额
                                            String strAmount = getUserInfo(ChatDescActivity.this).getPublicBalance();
                                            // The balance is minor-unit text, formatted without a
                                            // unit.
                                            long lAmount = Long.parseLong(strAmount);

                                            getBalanceTextView(ChatDescActivity.this).setText(CurrencyFormatter.formatPhpAmountNoUnit(lAmount, false));
                                        }

                                        if((getUserInfo(ChatDescActivity.this) == null) || TextUtils.isEmpty(getUserInfo(ChatDescActivity.this).getFullRefundBalance()))
                                        {
                                            getRefundTextView(ChatDescActivity.this).setText("0");
                                        }
                                        else
                                        {
                                            //显示余额
                                            String strAmount = getUserInfo(ChatDescActivity.this).getFullRefundBalance();
                                            long lAmount = Long.parseLong(strAmount);
                                            getRefundTextView(ChatDescActivity.this).setText(CurrencyFormatter.formatPhpAmountNoUnit(lAmount, false));
                                        }
                                    }
                                }
                                else
                                {
                                    Toaster.d(httpData.getMessage());
                                }
                            }

                            @Override
                            public void onHttpFail(@NonNull Throwable throwable)
                            {
                                Toaster.b(R.string.http_network_error);
                            }
                        });


                }
            }


            // Without fresh init data the screen still loads history, and it builds from the
            // cached profile and init config.
            @Override
            public void onHttpFail(Throwable throwable )
            {
                //当请求失败的时候，使用本地缓存的数据
                LogUtil.e(LogUtil.HTTP, "初始化数据失败|");

                onRefresh(ChatDescActivity.getRefreshLayout(ChatDescActivity.this));
                ChatDescActivity.setUserInfo(ChatDescActivity.this, GsonUtils.fromJson(LoginLogic.getUserLoginInfo(), PhoneLoginAPi.Bean.class));
                setInitInfo(ChatDescActivity.this, LoginLogic.getInitInfoBean());
            }
        });
    }

    /**
     * Upsert by clientMsgID: a message with the same ID is replaced in place, any other message is
     * appended. The index argument does not affect the position.
     */
    public void addOriginData(int index, Message message)
    {
        // 已存在相同 clientMsgID 的消息则替换，否则追加
        if (mOriginList.stream().anyMatch(item -> item.getClientMsgID().equals(message.getClientMsgID()))) {
            int found = -1;
            for (int i = 0; i < mOriginList.size(); i++) {
                if (mOriginList.get(i).getClientMsgID().equals(message.getClientMsgID())) {
                    found = i;
                    break;
                }
            }
            if (found != -1) {
                mOriginList.set(found, message);
            }
            return;
        }
        // No match, so the message goes to the end of mOriginList.
        mOriginList.add(message);
    }
    // 获取聊天信息回调
    private OnBase<AdvancedMessage> getAdvancedHistoryMessageListOnBase;
    // 监听消息事件回调
    private OnAdvanceMsgListener onAdvanceMsgListener;
    // 是否显示引导
    private boolean showGuide = false;
    // UI组件引用
    private ShapeTextView tv_income_coupon, tv_income_amount, tv_income_amount_return, tv_coupon_count;
    private TextView tv_group_title, tv_group_content, tv_block_contact;
    private ImageView iv_group_icon, iv_chatDesc_notice;
    private ShapeTextView tv_auto_count;
    // 记录自动挂机状态
    private boolean isAutoWorking = true;  // 默认为开启状态

    // 处理会话相关的事件
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    @RequiresApi
    public void getConversationStatus(MessageEvent event) {
        // Dispatches on the event type string. Sticky delivery also hands over events posted
        // before registration, and the handled event is removed at the end.
        if (event.getType().equals("InBlackList")) {
            // InBlackList true shows the banner with the unblock label; false hides the banner.
            inBlack = (boolean) event.getData();
            if (!inBlack) {
                ll_not_friend_menu.setVisibility(View.GONE);
            } else {
                ll_not_friend_menu.setVisibility(View.VISIBLE);
                tv_block_contact.setText(getString(R.string.s_contact_info_user_black_off));
            }
        } else if (event.getType().equals("UpdateNotice")) {
            // UpdateNotice carries whether notices are on; off shows the mute mark.
            if (!(boolean) event.getData()) {
                iv_chatDesc_notice.setVisibility(View.VISIBLE);
            } else {
                iv_chatDesc_notice.setVisibility(View.GONE);
            }
        } else if (event.getType().equals("UpdateSound")) {
            // The sound setting is kept in the chat data and checked before each red packet sound.
            chatDataForChatList.isNotice = (boolean) event.getData();
        } else if (event.getType().equals("changeGroupName")) {
            tv_chatDesc_titleName.setText(String.valueOf(event.getData()));
        } else if (event.getType().equals("IsNotFriend")) {
            // IsNotFriend false shows the add and block banner; true hides it.
            if (!(boolean) event.getData()) {
                ll_not_friend_menu.setVisibility(View.VISIBLE);
            } else {
                ll_not_friend_menu.setVisibility(View.GONE);
            }
        } else if (event.getType().equals("newChatMessage")) {
            String s = String.valueOf(event.getData());
            if (!TextUtils.isEmpty(s)) {
                // The message arrives as JSON and takes the same path as the IM callback.
                Message message = GsonUtils.fromJson(s, Message.class);
                addNewMessage(message);
            }
        } else if (event.getType().equals("newNotice")) {
            String data = (String) event.getData();
            // newNotice always shows the bar and fills it only when the text is not empty.
            ll_group_notice_top.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(data)) {
                iv_group_icon.setImageDrawable(getDrawable(R.drawable.icon_chat_desc_group_notice));
                tv_group_title.setText(getString(R.string.s_chat_content_group_notice));
                tv_group_content.setText(data);
            }
        } else if (event.getType().equals("sendContact")) {
            String data = String.valueOf(event.getData());
            // Turns the picked user's JSON into a card message and sends it without touching the
            // input field.
            UserInfo userInfo = GsonUtils.fromJson(data, UserInfo.class);
            CardElem card = new CardElem();
            card.setUserID(userInfo.getUserID());
            card.setFaceURL(userInfo.getFaceURL());
            card.setNickname(userInfo.getNickname());
            card.setEx(userInfo.getEx());
            Message message = OpenIMClient.getInstance().messageManager.createCardMessage(card);
            ChatMessageLogic.sendMsg(mAdapter, message, null, chatDataForChatList, ll_create_group, llChat, false, ChatDescActivity.this);
        } else if (event.getType().equals("sendRedResult")) {
            // After a red packet is sent the list jumps to the bottom. On success, outside online
            // mode, the guide for one's own packet starts if the guide is on and this is the
            // stored guide group.
            scrollToBottom();
            if ((boolean) event.getData()) {
                if (!isOnline) {
                    if (showGuide && spUtils.getString("guide_group_id").equals(chatDataForChatList.revGroupID)) {
                        showItemGuide();
                    }
                }
            }
        } else if (event.getType().equals("couponUpdate")) {
            // Coupon updates count only in groups whose isSearchAndJoin is "2".
            if (!isNewbie.equals("2")) {
                return;
            }
            
            // 获取新的优惠券数量
            int newCount = Integer.parseInt(event.getData().toString());
            String currentCountStr = tv_coupon_count.getText().toString();
            if (TextUtils.isEmpty(currentCountStr)) {
                currentCountStr = "0";
            }
            
            // 计算变化量
            int currentCount = currentCountStr.equals("99+") ? realCouponCount : Integer.parseInt(currentCountStr);
            // Example: label "99+" with realCouponCount 120 and a new count of 118 gives -2, shown
            // as "-2"; label "5" and a new count of 8 shows "+3".
            int delta = newCount - currentCount;
            
            // A count of 0 or less hides the counter without any change label.
            if (newCount > 0) {
                ll_coupon_count.setVisibility(View.VISIBLE);
                
                // 显示变化动画
                if (tv_income_coupon != null && delta != 0) {
                    String deltaText = String.valueOf(delta);
                    tv_income_coupon.setText((delta > 0 ? "+" : "") + deltaText);
                    tv_income_coupon.setVisibility(View.VISIBLE);
                    tv_income_coupon.setAlpha(1f);
                    tv_income_coupon.setScaleX(1f);
                    tv_income_coupon.setScaleY(1f);
                    
                    // 800ms后隐藏动画
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            tv_income_coupon.setVisibility(View.GONE);
                        }
                    }, 800);
                }
                
                // 更新优惠券数量显示
                if (newCount > 99) {
                    tv_coupon_count.setText("99+");
                } else {
                    tv_coupon_count.setText(String.valueOf(newCount));
                }
            } else {
                ll_coupon_count.setVisibility(View.GONE);
            }
            
            // 更新真实数量
            realCouponCount = newCount;
        } else if (event.getType().equals("updateBalance")) {
            tv_balance.setText(event.getData().toString());
        } else if (event.getType().equals("updateReturnBalance")) {
            tv_balance_return.setText(event.getData().toString());
        } else if (event.getType().equals("updateAuto")) {
            // Custody update. It refreshes the grabbed/total counter for this group while auto
            // mode is on, animates the wallet by the net amount, and animates the return wallet by
            // any positive full-return amount.
            String jsonData = event.getData().toString();
            LogUtil.i("chat", "updateAuto jsonData 1: " + jsonData);
            if (TextUtils.isEmpty(jsonData)) {
                return;
            }
            
            CustodyMsg custodyMsg = GsonUtils.fromJson(jsonData, CustodyMsg.class);
            // Unparsable JSON ends the handling here.
            if (custodyMsg == null) {
                return;
            }
            
            // 更新托管数量显示
                if (chatDataForChatList.revGroupID.equals(custodyMsg.getGroupID()) && isAutoWorking) {
                // The counter hides once grabbed equals total.
                if (custodyMsg.getGradCount() == custodyMsg.getCustodyCount()) {
                        ll_auto_count.setVisibility(View.GONE);
                    } else {
                        ll_auto_count.setVisibility(View.VISIBLE);
                    tv_auto_count.setText(custodyMsg.getGradCount() + "/" + custodyMsg.getCustodyCount());
                    }
            }
            
            // 获取当前余额（带小数点时换算为分）
            String currentBalanceStr = tv_balance.getText().toString().replaceAll("\\,", "");
            long currentBalance = 0;
            try {
                if (currentBalanceStr.contains(".")) {
                    currentBalance = new BigDecimal(currentBalanceStr)
                        .multiply(new BigDecimal("100"))
                        .setScale(0, RoundingMode.HALF_UP)
                        .longValue();
                } else {
                    currentBalance = Long.parseLong(currentBalanceStr);
                }
            } catch (NumberFormatException e) {
                LogUtil.i("chat", "Failed to parse current balance: " + currentBalanceStr);
            }

            // 计算收入金额（balanceChange + lastDigitRewardAmount + couponRewards - landmineAmount - handlingFee）
            long balanceChange = custodyMsg.getAmount();
            // These string fields go through Long.parseLong without a catch, so a non-numeric
            // value throws here, before any animation starts; an empty one counts as no reward.
            long lastDigitRewardAmount = TextUtils.isEmpty(custodyMsg.getLastDigitRewardAmount()) ? 0 : Long.parseLong(custodyMsg.getLastDigitRewardAmount());
            long couponRewards = TextUtils.isEmpty(custodyMsg.getCouponRewards()) ? 0 : Long.parseLong(custodyMsg.getCouponRewards());
            long landmineAmount = custodyMsg.getLandmineAmount();
            long handlingFee = (long) custodyMsg.getHandlingFee();
            
            // Example: amount 1000, last-digit reward 50, coupon rewards 20, landmine 300 and fee
            // 10 give 1000 + 50 + 20 - 300 - 10 = 760.
            long amountInFen = balanceChange + lastDigitRewardAmount + couponRewards - landmineAmount - handlingFee;
            // 新余额
            long newBalance = currentBalance + amountInFen;
            // 打印新的余额
            LogUtil.i("chat", "currentBalance: " + currentBalance + ", amount: " + amountInFen + ", newBalance: " + newBalance);

            
            // 显示+金额动画
            if (tv_income_amount != null) {
                String deltaText = (amountInFen >= 0 ? "+" : "") + 
                                 CurrencyFormatter.formatPhpAmount(amountInFen, false);
                tv_income_amount.setText(deltaText);
                tv_income_amount.setVisibility(View.VISIBLE);
                tv_income_amount.setAlpha(1f);
                tv_income_amount.setScaleX(1f);
                tv_income_amount.setScaleY(1f);
            }
            
            // 创建余额动画
            ValueAnimator animator = ValueAnimator.ofFloat(currentBalance, newBalance);
            // Counts from the parsed balance to the new one over 800 ms; onAnimationEnd then
            // writes the exact final value.
            animator.setDuration(800);  // 动画时长800ms
            animator.setInterpolator(new DecelerateInterpolator());
            
            // Each frame is written through a ChatDescAnimatorListener with code 0.
            animator.addUpdateListener(new ChatDescAnimatorListener(this, 0));
            
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // 更新最终余额
                    tv_balance.setText(CurrencyFormatter.formatPhpAmountNoUnit(newBalance, false));
                    
                    // 隐藏+金额
                    if (tv_income_amount != null) {
                        tv_income_amount.setVisibility(View.GONE);
                    }
                }
            });
            
            animator.start();

            // 处理返水金额
            if (custodyMsg.getFullReturnBalance() != null) {
                // Only a positive full-return amount animates the return wallet.
                if (Long.parseLong(custodyMsg.getFullReturnBalance()) > 0) {
                    // 获取当前返点余额
                    String currentReturnBalanceStr = tv_balance_return.getText().toString().replaceAll("[.,]", "");
                    // This label is parsed by stripping dots and commas; for example "12.50" reads
                    // as 1250.
                    long currentReturnBalance = 0;
                    try {
                        currentReturnBalance = Long.parseLong(currentReturnBalanceStr);
                    } catch (NumberFormatException e) {
                        // 解析失败时按0处理
                    }
                    
                    // 计算新的返水余额（当前返水余额 + 需要增加的返水金额）
                    long newReturnBalance = currentReturnBalance + Long.parseLong(custodyMsg.getFullReturnBalance());
                    
                    // 显示返点金额动画
                    if (tv_income_amount_return != null) {
                        // The plus sign follows the new total's sign, while the text shows the
                        // added amount.
                        String returnDeltaText = (newReturnBalance < 0 ? "" : "+") + 
                                              CurrencyFormatter.formatPhpAmount(Long.parseLong(custodyMsg.getFullReturnBalance()), false);
                        tv_income_amount_return.setText(returnDeltaText);
                        tv_income_amount_return.setVisibility(View.VISIBLE);
                        tv_income_amount_return.setAlpha(1f);
                        tv_income_amount_return.setScaleX(1f);
                        tv_income_amount_return.setScaleY(1f);
                    }
                    
                    // 创建返点余额动画
                    ValueAnimator returnAnimator = ValueAnimator.ofFloat(currentReturnBalance, newReturnBalance);
                    // Same 800 ms decelerating count as the wallet, with frames through a
                    // ChatDescAnimatorListener with code 1.
                    returnAnimator.setDuration(800);
                    returnAnimator.setInterpolator(new DecelerateInterpolator());
                    
                    returnAnimator.addUpdateListener(new ChatDescAnimatorListener(this, 1));
                    
                    returnAnimator.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // 更新最终余额
                            tv_balance_return.setText(CurrencyFormatter.formatPhpAmountNoUnit(newReturnBalance, false));
                            
                            // 隐藏返点金额
                            if (tv_income_amount_return != null) {
                                tv_income_amount_return.setVisibility(View.GONE);
                            }
                        }
                    });
                    
                    returnAnimator.start();
                }
            }
        } else if (event.getType().equals("endAuto")) {
            // Auto mode off: the counter hides, and later updateAuto events no longer touch it.
            ll_auto_count.setVisibility(View.GONE);
            isAutoWorking = false;
            }else if (event.getType().equals("startAuto")) {
            // 开启自动挂机
                isAutoWorking = true;
            // Auto mode on. An empty group ID ends here; the counter shows "0/" plus the stored
            // custody count only in that group, and -1 when none is stored.
            String groupID = event.getData().toString();
            if (TextUtils.isEmpty(groupID)) {
                return;
            }
            if(groupID.equals(chatDataForChatList.revGroupID)){
            ll_auto_count.setVisibility(View.VISIBLE);
            tv_auto_count.setText("0/" + spUtils.getLong("user_get_custody_count", -1)); // 显示为 0/xxx
            }
        }
        // Removing the sticky copy keeps it from reaching this screen again after a later
        // registration.
        EventBus.getDefault().removeStickyEvent(event);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_chat_desc;
    }

    // 方法用于根据红包类型获取对应的按钮视图
    public View getRedPacketButtonView(RedPacketType type) {
        // A count of 0 gives null, so a guide never points at a button for a type without packets.
        RedPacketData data = redPacketDataMap.get(type);
        if (data != null && data.count > 0) {
            return data.buttonView;
        }
        return null;
    }

    // 方法用于获取所有可见的红包按钮视图
    public List<View> getVisibleRedPacketButtons() {
        // Keeps only buttons that are actually visible, in the visible list's order.
        List<View> visibleButtons = new ArrayList<>();
        for (RedPacketData data : currentVisibleRedPackets) {
            if (data.buttonView != null && data.buttonView.getVisibility() == View.VISIBLE) {
                visibleButtons.add(data.buttonView);
            }
        }
        return visibleButtons;
    }

    @Override
    public void initData() {
        // 初始化当前用户的SPUtils
        spUtils = SPUtils.getInstance("sp_userid_" + LoginLogic.getUserID());

        // 标记消息已读成功回调
        markMessageAsReadByConIDOnBase = new OnBase<String>() {
            // A failed read mark puts the conversation into UnreadRetryManager for a later
            // attempt.
            @Override
            public void onError(int code, String error) {
                ModelHelpers.logConcatenated(code, "标记消息已读失败|", "|", error, LogUtil.IM);
                
                // 将未读消息添加到重试队列
                UnreadRetryManager.getInstance(getContext())
                    .addPendingConversation(chatDataForChatList.conversationID);
            }

            @Override
            public void onSuccess(String data) {
                ModelHelpers.logValue("标记消息已读成功|data|", data, LogUtil.IM);
            }
        };

        // Without a conversation ID nothing is marked read.
        if (!TextUtils.isEmpty(chatDataForChatList.conversationID)) {
            OpenIMClient.getInstance().messageManager.markMessageAsReadByConID(markMessageAsReadByConIDOnBase, chatDataForChatList.conversationID);
        }

        // 得到聊天内容相关信息
        getAdvancedHistoryMessageListOnBase = new OnBase<AdvancedMessage>() {
            @Override
            public void onError(int code, String error) {
                // On failure isAll is set and the current list is processed and shown again,
                // scrolled only if already at the bottom.
                ModelHelpers.logConcatenated(code, "进入聊天界面得到聊天信息：code:", " error:", error, LogUtil.IM);
                setAll(ChatDescActivity.this, true);

                updateMessageList(ChatDescActivity.this, getOriginList(ChatDescActivity.this), isRecyclerViewAtBottom(getRecyclerView(ChatDescActivity.this)));
            }

            @RequiresApi
            @Override
            public void onSuccess(AdvancedMessage data) {
                LogUtil.e(LogUtil.IM, "进入聊天界面得到聊天信息成功得到聊天消息数量：" + data.getMessageList().size());
                // An empty page means no more older messages: isAll is set and the list is
                // redrawn.
                if (data.getMessageList().isEmpty()) {
                    setAll(ChatDescActivity.this, true);

                    updateMessageList(ChatDescActivity.this, getOriginList(ChatDescActivity.this), isRecyclerViewAtBottom(getRecyclerView(ChatDescActivity.this)));
                } else {
                    // Any non-empty page clears isAll.
                    setAll(ChatDescActivity.this, false);
                    
                    // 如果是第一次进入
                    if (isFirst(ChatDescActivity.this)) {
                        // First page: both lists are emptied, so a reload after delete or revoke
                        // starts clean.
                        getMessageList2(ChatDescActivity.this).clear();
                        getOriginList(ChatDescActivity.this).clear();
                        setFirst(ChatDescActivity.this, false);
                        // The page is prepended, so element 0 is its oldest message and becomes
                        // the anchor for the next older page.
                        startMsg = data.getMessageList().get(0);
                        getOriginList(ChatDescActivity.this).addAll(0, data.getMessageList());
                        updateMessageList(ChatDescActivity.this, getOriginList(ChatDescActivity.this), true);
                        // From now on non-empty pages are handled as older pages.
                        markRefresh(ChatDescActivity.this);
                    } else {
                        // 下滑加载更多
                        if (isLoadMore(ChatDescActivity.this)) {
                            // Older pages go in front of the list and are shown without scrolling,
                            // which keeps the user's place.
                            startMsg = data.getMessageList().get(0);
                            getOriginList(ChatDescActivity.this).addAll(0, data.getMessageList());
                            updateMessageList(ChatDescActivity.this, getOriginList(ChatDescActivity.this), false);
                        }
                    }
                }
            }
        };

        //监听聊天数据返回
        onAdvanceMsgListener = new OnAdvanceMsgListener() {
            @Override
            public void onRecvNewMessage(Message message) {
                // 收到新消息
                onReceiveNewMessage(ChatDescActivity.this, message);
            }

            @Override
            public void onRecvC2CReadReceipt(List<C2CReadReceiptInfo> list) {
                // 好友读信回执
            }

            @Override
            public void onRecvGroupMessageReadReceipt(GroupMessageReceipt groupMessageReceipt) {
                // 群消息回执
            }

            @Override
            public void onRecvMessageRevokedV2(RevokedInfo info) {
                // 消息被撤回
                LogUtil.e(LogUtil.IM, "消息被撤回 info = " + GsonUtils.toJson(info));
                // A revoke removes the first shown message with that clientMsgID from the adapter;
                // mOriginList and the pending queues are left as they are.
                List<Message> list = getAdapter(ChatDescActivity.this).getMessageList();
                for (Message message : list) {
                    if (message.getClientMsgID().equals(info.getClientMsgID())) {
                        getAdapter(ChatDescActivity.this).removeItem(message);
                        break;
                    }
                }
            }

            @Override
            public void onMsgDeleted(Message message) {
                // 消息已删除
            }

            @Override
            public void onRecvOnlineOnlyMessage(String s) {
                // 收到在线消息
            }

            @Override
            public void onRecvOfflineNewMessage(List<Message> list) {
                // 离线消息
            }

            @Override
            public void onRecvMessageExtensionsChanged(String s, List<KeyValue> list) {
                // 消息扩展消息更改
            }

            @Override
            public void onRecvMessageExtensionsDeleted(String s, List<String> list) {
                // 消息扩展信息删除
            }

            @Override
            public void onRecvMessageExtensionsAdded(String s, List<KeyValue> list) {
                // 消息扩展信息添加
            }
        };

        // Removed again in onDestroy, together with the reference.
        IMEvent.getInstance().addAdvanceMsgListener(onAdvanceMsgListener);

        // 首次进入
        firstTime = true;
        // 初始化用户信息
        updateUserInfo(true);
        // 初始化聊天界面
        initChatUi();

        // Registered last, so sticky events delivered on registration find the callbacks above
        // already set up.
        EventBus.getDefault().register(this);
    }


    private TitleBar tb_chatDesc_titleBar;
    private ImageView iv_chatDesc_back;
    private ShapeTextView tv_chatDesc_unReadNumber;
    private RelativeLayout rlRedPacket, rlFile;
    private RelativeLayout rl_wallet;
    private ImageView iv_go_bottom, iv_my_wallet, iv_menu_close;
    private SoundEffectManager soundManager;
    private LinearLayout ll_group_content;  // 群公告容器 + 菜单
    private TextView tv_add_friend;  // 屏蔽联系人和申请添加好友
    private RelativeLayout rl_wallet_return;  // 返回用户钱包
    private TextView tv_loss_amount_return;  // 输赢金额
    private ImageView iv_group_close;  // 群组图标 + 关闭按钮
    private ShapeLinearLayout mContent;

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void initView() {
        // Logs the window's soft input mode.
        ModelHelpers.appendAndLog(getWindow().getAttributes().softInputMode, LogUtil.IM,
                new StringBuilder("⚙️当前SoftInputMode: "));

        tb_chatDesc_titleBar = findViewById(R.id.tb_chatDesc_titleBar);
        llChat = findViewById(R.id.llChat);
        iv_chatDesc_back = findViewById(R.id.iv_chatDesc_back);
        tv_chatDesc_unReadNumber = findViewById(R.id.tv_chatDesc_unReadNumber);
        tv_chatDesc_titleName = findViewById(R.id.tv_chatDesc_titleName);
        tv_chatDesc_more = findViewById(R.id.tv_chatDesc_more);
        ll_not_friend_menu = findViewById(R.id.ll_not_friend_menu);
        tv_block_contact = findViewById(R.id.tv_block_contact);
        tv_add_friend = findViewById(R.id.tv_add_friend);
        iv_menu_close = findViewById(R.id.iv_menu_close);
        iv_chatDesc_notice = findViewById(R.id.iv_chatDesc_notice);
        ll_group_notice_top = findViewById(R.id.ll_group_notice_top);
        ll_group_content = findViewById(R.id.ll_group_content);
        ll_bottom_content = findViewById(R.id.ll_bottom_content);
        ll_service_menu = findViewById(R.id.ll_service_menu);
        ll_coupon_count = findViewById(R.id.ll_coupon_count);
        tv_coupon_count = findViewById(R.id.tv_coupon_count);
        ll_auto_count = findViewById(R.id.ll_auto_count);
        tv_auto_count = findViewById(R.id.tv_auto_count);
        tv_income_amount = findViewById(R.id.tv_income_amount);
        tv_income_coupon = findViewById(R.id.tv_income_coupon);
        rl_wallet_return = findViewById(R.id.rl_wallet_return);
        tv_balance_return = findViewById(R.id.tv_balance_return);
        tv_income_amount_return = findViewById(R.id.tv_income_amount_return);
        tv_loss_amount_return = findViewById(R.id.tv_loss_amount_return);
        iv_group_icon = findViewById(R.id.iv_group_icon);
        tv_group_title = findViewById(R.id.tv_group_title);
        tv_group_content = findViewById(R.id.tv_group_content);
        iv_group_close = findViewById(R.id.iv_group_close);



        mRecyclerView = findViewById(R.id.rv_chatDesc);
        mRefreshLayout = findViewById(R.id.rl_status_refresh);
        llContent = findViewById(R.id.llContent);
        ll_create_group = findViewById(R.id.ll_create_group);
        ll_chatDesc_bottom = findViewById(R.id.ll_chatDesc_bottom);
        rlExchange = findViewById(R.id.rlExchange);
        rlContact = findViewById(R.id.rlContact);
        rlVideo = findViewById(R.id.rlVideo);
        rlRedPacket = findViewById(R.id.rlRedPacket);
        rlFile = findViewById(R.id.rlFile);

        ivAudio = findViewById(R.id.ivAudio);
        ivReadPacket = findViewById(R.id.ivReadPacket);
        et_content = findViewById(R.id.et_content);
        btnAudio = findViewById(R.id.btnAudio);
        ivEmo = findViewById(R.id.ivEmo);
        ivAdd = findViewById(R.id.ivAdd);
        iv_chatDesc_send = findViewById(R.id.iv_chatDesc_send);

        bottom_layout = findViewById(R.id.bottom_layout);

        rlEmotion = findViewById(R.id.rlEmotion);
        llAdd = findViewById(R.id.llAdd);
        llRedPacketContainer = findViewById(R.id.ll_red_packet_container);
        iv_go_bottom = findViewById(R.id.iv_go_bottom);
        mContent = findViewById(R.id.ll_content_show);
        mRv = findViewById(R.id.rv_service_questions);
        mTitle = findViewById(R.id.sb_title_show);
        mChange = findViewById(R.id.sb_change_question);
        mShow = findViewById(R.id.rl_show_question);
        mIvShow = findViewById(R.id.iv_show);
        iv_go_tg = findViewById(R.id.iv_go_tg);
        fl1 = findViewById(R.id.fl1);
        rl_wallet = findViewById(R.id.rl_wallet);
        iv_my_wallet = findViewById(R.id.iv_my_wallet);
        tv_balance = findViewById(R.id.tv_balance);

        // Pull-to-refresh starts disabled; the scroll listener turns it on at the top.
        mRefreshLayout.setEnableRefresh(false);
        mRefreshLayout.setOnRefreshListener(this);

        layoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(layoutManager);

        // Read before the adapter is built, because the adapter takes it.
        chatDataForChatList = (ChatListToDesc) getSerializable("type");

        // The adapter gets the input field, the chat data and this activity.
        mAdapter = new ChatDescAdapter(this, et_content, chatDataForChatList,this);
        // 设置列表内容点击监听
        mAdapter.setOnItemContentClickListener(this);
        // 设置文本失败项点击监听
        mAdapter.setOnChildClickListener(R.id.tv_cdItem_text_fail, this);
        // Only the text failure mark is registered here; onChildClick accepts the other failure
        // marks too.
        mRecyclerView.setAdapter(mAdapter);

        // 初始化音效管理器
        soundManager = SoundEffectManager.getInstance(this);

        // 添加全局布局监听器，监听键盘弹出
        mRecyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            // A one-shot listener: the first layout pass that finds the keyboard flag set scrolls
            // down and removes itself.
            @Override
            public void onGlobalLayout() {
                // 检查键盘是否可见
                boolean isKeyboardVisible = !isKeyboardHidden(ChatDescActivity.this);
                if (isKeyboardVisible) {
                    // 键盘弹出，滚动到底部
                    scrollToBottom();
                    // 移除监听器，避免重复回调
                    getRecyclerView(ChatDescActivity.this).getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            }
        });

        // 添加滚动监听器，检测用户是否手动滚动
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Adapter updates pause while the list moves and resume once it is idle.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // 滚动停止时允许更新
                    getAdapter(ChatDescActivity.this).setAllowUpdates(true);
                    // 检查滚动停止时的位置，如果用户已经在底部，重新启用自动滚动
                    if (isRecyclerViewAtBottom(recyclerView)) {
                        setShouldAutoScroll(ChatDescActivity.this, true);
                    } else {
                        // 只有当没有新消息时才禁用自动滚动
                        if (!hasNewMessageArrived(ChatDescActivity.this)) {
                            // Stopping away from the bottom turns auto-scroll off, unless messages
                            // are queued.
                            setShouldAutoScroll(ChatDescActivity.this, false);
                        }
                    }
                } else {
                    // 滚动时暂停更新
                    getAdapter(ChatDescActivity.this).setAllowUpdates(false);
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Pull-to-refresh works only at the very top.
                if (!recyclerView.canScrollVertically(-1)) {
                    // 已经滚动到顶部
                    getRefreshLayout(ChatDescActivity.this).setEnableRefresh(true);
                } else {
                    // 没有到顶部
                    getRefreshLayout(ChatDescActivity.this).setEnableRefresh(false);
                }
                // 记录用户滚动时间
                if (dy != 0) {
                    // Any vertical movement updates the last scroll time.
                    setLastUserScrollTime(ChatDescActivity.this, System.currentTimeMillis());
                }
            }
        });

        // 添加触摸监听器，检测用户是否与RecyclerView交互
        this.mRecyclerView.setOnTouchListener(new View.OnTouchListener() {
            // On touch down it clears the item selection when touching an item. It then closes an
            // open panel, or drops the focus and the keyboard, or only drops the focus. It returns
            // false, so the list still gets the touch.
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // 如果用户点击了RecyclerView
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // 检查触摸点是否在消息项上
                    if (isTouchOnMessageItem(ChatDescActivity.this, event)) {
                        // 触摸点在消息项上：清除选中状态
                        getAdapter(ChatDescActivity.this).clearSelectionFromOutside();
                    }

                    // 检查是否有任何面板（表情/功能面板）是打开的
                    boolean bottomLayoutVisible = getBottomLayout(ChatDescActivity.this).getVisibility() == View.VISIBLE;
                    // The focus is read before anything is closed.
                    boolean editTextFocused = isInputFocused(ChatDescActivity.this);

                    // With ChatUiHelper the panel closes through it, otherwise it is simply
                    // hidden.
                    if (bottomLayoutVisible) {
                        // 有面板打开，先关闭面板
                        if (getUiHelper(ChatDescActivity.this) == null) {
                            getBottomLayout(ChatDescActivity.this).setVisibility(View.GONE);
                        } else {
                            getUiHelper(ChatDescActivity.this).hideBottomLayout(false);
                        }
                    } else if (editTextFocused) {
                        // 没有面板但有焦点，处理键盘
                        getInputEdit(ChatDescActivity.this).clearFocus();
                        // 隐藏键盘
                        hideSoftKeyboard(ChatDescActivity.this);

                        // 键盘已关闭且可以安全地滚动时滚动到底部
                        if (!isKeyboardVisible(ChatDescActivity.this)) {
                            // hideSoftKeyboard has just cleared the keyboard flag, so the scroll
                            // runs whenever the list is idle.
                            if (canScrollToBottomSafely(ChatDescActivity.this)) {
                                performScrollToBottom(ChatDescActivity.this);
                            }
                        }
                    } else {
                        // 没有任何面板和焦点，且触摸空白区域
                        // 检查是否可以安全地滚动到底部
                        getInputEdit(ChatDescActivity.this).clearFocus();
                        if (canScrollToBottomSafely(ChatDescActivity.this)) {
                            performScrollToBottom(ChatDescActivity.this);
                        }
                    }

                    // 重置表情按钮为聊天表情图标
                    if (getEmojiButton(ChatDescActivity.this) != null) {
                        getEmojiButton(ChatDescActivity.this).setImageResource(R.drawable.chat_desc_face);
                    }
                }
                // Returning false lets the list scroll and the rows receive the click.
                return false;
            }
        });

        // 将 View onClick 统一处理
        setOnClickListener(
                R.id.iv_chatDesc_back,
                R.id.tv_chatDesc_more,
                R.id.sb_add_member,
                R.id.ll_coupon_count,
                R.id.iv_chatDesc_send,
                R.id.rlGallery,
                R.id.rlContact,
                R.id.rlExchange,
                R.id.iv_go_bottom,
                R.id.ll_auto_count,
                R.id.rlPhoto,
                R.id.rlVideo,
                R.id.rlRedPacket,
                R.id.rlFile,
                R.id.rlLocation,
                R.id.rl_wallet,
                R.id.rl_wallet_return,
                R.id.tv_block_contact,
                R.id.tv_add_friend,
                R.id.iv_menu_close,
                R.id.iv_group_close);

        // 初始化具体消息菜单管理器
        initMessageMenuManager();

        // 初始化红包按钮
        initRedPacketButtons();

        // No loading indicator on this screen.
        setNeedLoading(false);

        // 添加焦点变化监听器
        et_content.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Focus gain scrolls down, so the newest messages stay above the keyboard.
                if (hasFocus) {
                    // 获得焦点时滚动到底部
                    scrollToBottom();
                }
            }
        });

        // 添加点击监听器
        et_content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the input either closes the open panel and then raises the keyboard, or
                // raises it directly, and ends by scrolling down.
                LogUtil.e(LogUtil.IM, "⚡ 输入框点击 - 立即处理");

                // 检查是否正在显示表情面板或功能面板
                if (getBottomLayout(ChatDescActivity.this) != null && getBottomLayout(ChatDescActivity.this).isShown()) {
                    // 关闭面板
                    getBottomLayout(ChatDescActivity.this).setVisibility(View.GONE);
                    if (getEmojiButton(ChatDescActivity.this) != null) {
                        getEmojiButton(ChatDescActivity.this).setImageResource(R.drawable.chat_desc_face);
                    }

                    // 设备兼容性检查和延迟
                    String manufacturer = Build.MANUFACTURER;
                    // On the listed manufacturers the keyboard is requested 80 ms after the panel
                    // closes; elsewhere at once.
                    if (manufacturer != null && (manufacturer.toLowerCase().contains("xiaomi") ||
                            manufacturer.toLowerCase().contains("mi"))) {
                        // 小米设备：延迟80ms显示键盘
                        getInputEdit(ChatDescActivity.this).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                getInputEdit(ChatDescActivity.this).requestFocus();
                                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                                if (imm != null) {
                                    imm.showSoftInput(getInputEdit(ChatDescActivity.this), InputMethodManager.SHOW_IMPLICIT);
                                }
                                scrollToBottom();
                            }
                        }, 80);
                        return;
                    } else {
                        // 其他设备：立即显示键盘
                        getInputEdit(ChatDescActivity.this).requestFocus();
                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        if (imm != null) {
                            imm.showSoftInput(getInputEdit(ChatDescActivity.this), InputMethodManager.SHOW_IMPLICIT);
                        }
                        scrollToBottom();
                        return;
                    }
                }

                // 普通情况（没有面板）：立即显示键盘
                getInputEdit(ChatDescActivity.this).requestFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.showSoftInput(getInputEdit(ChatDescActivity.this), InputMethodManager.SHOW_IMPLICIT);
                }
                scrollToBottom();
            }
        });

        // 添加文本变化监听器
        et_content.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Reacts only to one inserted character, only when the whole text equals it, and
                // only outside online mode.
                if (count == 1 && !isShortcutDisabled(ChatDescActivity.this)) {
                    // "#" opens the cash and charge dialog.
                    if (s.toString().equals("#")) {
                        new ChatChargeDialog.Builder(ChatDescActivity.this.getContext()).setListener(new ChatChargeDialog.OnListener() {
                            @Override
                            public void onCash(BaseDialog dialog) {
                                dialog.dismiss();
                                setUserInfo(ChatDescActivity.this, GsonUtils.fromJson(LoginLogic.getUserLoginInfo(), PhoneLoginAPi.Bean.class));

                                if (getUserInfo(ChatDescActivity.this) == null) {
                                    return;
                                }
                                if (getUserInfo(ChatDescActivity.this).isSetTransPassword()) {
                                    // Withdrawal needs a transaction password; without one the
                                    // password dialog leads to phone binding or to the password
                                    // page.
                                    new BrowserDialog.Builder(ChatDescActivity.this).setTitle(getString(R.string.s_mine_item_withdraw)).setUrl(LoginLogic.getInitInternalH5() + "withdraw.html" + getUrlParams(ChatDescActivity.this), "").show();
                                } else {
                                    new SetPasswordDialog.Builder(ChatDescActivity.this).setListener(new SetPasswordDialog.OnListener() {
                                        @Override
                                        public void onCancel(BaseDialog dialog) {
                                            dialog.dismiss();
                                        }

                                        @Override
                                        public void onConfirm(BaseDialog dialog) {
                                            dialog.dismiss();
                                            if (TextUtils.isEmpty(getUserInfo(ChatDescActivity.this).getPhone())) {
                                                ThirdBindActivity.start(AppApplication.getInstance());
                                            } else {
                                                SetPasswordActivity.start(AppApplication.getInstance(), 3);
                                            }
                                        }
                                    }).show();
                                }
                            }

                            @Override
                            public void onCharge(BaseDialog dialog) {
                                dialog.dismiss();
                                // Charging opens the vip page in a browser dialog.
                                new BrowserDialog.Builder(ChatDescActivity.this).setTitle(getString(R.string.s_mine_item_recharge)).setUrl(LoginLogic.getInitInternalH5() + "vip.html" + getUrlParams(ChatDescActivity.this), "").show();
                            }
                        }).show();
                    } else if (s.toString().equals("&") && getChatDataForChatList(ChatDescActivity.this).chatType == 3 && groupInfo != null) {
                        // "&" in a group with loaded info asks first, then opens the red packet
                        // record page with the group ID.
                        new BaseMessageDialog.Builder(getContext()).setTitle(getString(R.string.s_chat_dialog_red_record_title)).setNoMessage(true)
                                .setConfirm(getString(R.string.s_chat_dialog_yes))
                                .setCancel(getString(R.string.s_chat_dialog_no))
                                .setListener(new BaseMessageDialog.OnListener() {
                                    @Override
                                    public void onCancel(BaseDialog dialog) {
                                        dialog.dismiss();
                                    }

                                    @Override
                                    public void onConfirm(BaseDialog dialog) {
                                        dialog.dismiss();
                                        // The group ID goes in as the extra query part.
                                        new BrowserDialog.Builder(ChatDescActivity.this).setTitle(getString(R.string.s_chat_red_record_title)).setUrl(LoginLogic.getInitInternalH5() + "record.html" + getUrlParams(ChatDescActivity.this), "&groupID=" + groupInfo.getGroupID()).show();
                                    }
                                }).show();
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        // Logs the incoming chat data as JSON.
        LogUtil.e(LogUtil.IM, "传过来的数据：" + GsonUtils.toJson(chatDataForChatList));

        // Keyboard handling needs the views found above.
        initBottom();

        // 初始化粘性消息管理器
        stickyManager = new StickyMessageManager(
                getContentView(),
                chatDataForChatList.chatType == 1 ? chatDataForChatList.revUserID : chatDataForChatList.revGroupID,  // toUserId/groupId
                // The sticky bar shows the group notice only, so a tap on it needs no scroll.
                messageID -> LogUtil.e(LogUtil.IM, "点击贴顶消息: " + messageID)
        );
        // 根据聊天类型尝试显示充值提示
        String entryPoint = null;
        // The charge hint entry point depends on the chat type: 1 private, 3 group, 4 service. Any
        // other type shows no hint.
        if (this.chatDataForChatList.chatType == 1) {
            entryPoint = "chat_desc_private";  // 私聊
        } else if (this.chatDataForChatList.chatType == 3) {
            entryPoint = "chat_desc_group";    // 群聊
        } else if (this.chatDataForChatList.chatType == 4) {
            entryPoint = "chat_desc_service";  // 客服
        }
        if (entryPoint != null) {
            ChargeHintManager.getInstance(this).tryShowChargeHint(entryPoint);
        }
    }

    @RequiresApi
    public boolean isIdExistInList(List<Message> list, String targetId) {
        // Compared by clientMsgID, the id addNewMessage deduplicates on; a message without a
        // custom element is matched too.
        return list.stream().anyMatch(message -> StringUtils.equals(message.getClientMsgID(), targetId));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1020 with result 4097 comes from the reward video started in onPlayVideoClick;
        // the returned video ID goes to grantReward.
        if (requestCode == 1020 && resultCode == 4097) {
            String video_id = data.getStringExtra("extra_video_id");
            grantReward(video_id);
        } else if (requestCode == 12 && resultCode == RESULT_OK) {
            // The file chosen in selectFileFromLocal goes out through sendImageMessage.
            File file = UriUtils.uri2File(data.getData());
            // A URI that cannot be turned into a file is ignored.
            if (file == null) {
                return;
            }
            sendImageMessage(file.getPath());
        }
    }

    // 添加好友
    @Override
    public void onAddFriend(String revUserID) {
        // Friend requests from the adapter take the same path as the banner button.
        addFriend(revUserID);
    }

    @SuppressLint("GestureBackNavigation")
    @Override
    public void onBackPressed() {
        // 返回键时，或是菜单还是表情菜单，则都要隐藏，恢复初始化界面
        if (bottom_layout != null && bottom_layout.isShown()) {
            // Back closes, in this order, a bottom panel, the keyboard, then the message menu;
            // only when none of them is open does the screen close.
            if (mUiHelper != null) {
                mUiHelper.hideBottomLayout(false);
            } else {
                bottom_layout.setVisibility(View.GONE);
            }
            if (ivEmo != null) {
                ivEmo.setImageResource(R.drawable.chat_desc_face);
            }
        } else if (isSoftInputShown()) {
            hideSoftInput();
        } else if (messageMenuManager != null && messageMenuManager.isShowing()) {
            messageMenuManager.dismissMenu();
        } else {
            // The default back handling closes the activity.
            super.onBackPressed(); // 会回调finish方法
        }
    }

    // AndroidAOP join points of the two @SingleClick handlers
    private volatile AndroidAopJoinPoint onClick$$fc507a8ed4f1311b889bca687d47e38a$$AndroidAOPField;
    /**
     * Join points for the two SingleClick handlers, built on their first use and then reused.
     */
    private volatile AndroidAopJoinPoint onContentClick$$b8f0900a3aaaf2154129da719a404efe$$AndroidAOPField;

    // RecyclerView 列表子控件点击监听 包括重发消息点击
    @Override
    public void onChildClick(RecyclerView recyclerView, View childView, int position) {
        // Only the failure marks of sent messages retry; any other child is ignored.
        if (!(childView.getId() == R.id.tv_cdItem_text_fail ||
                childView.getId() == R.id.tv_cdItem_audio_fail ||
                childView.getId() == R.id.tv_cdItem_audio_fail ||
                childView.getId() == R.id.tv_cdItem_video_fail ||
                childView.getId() == R.id.tv_cdItem_redPacket_fail ||
                childView.getId() == R.id.tv_cdItem_file_fail)) {
            return;
        }
        LogUtil.e(LogUtil.IM, "点击了失败按钮");
        // Every failure mark resends through the text retry with the row position.
        ChatMessageLogic.retrySendTextMsg(mAdapter, position, et_content, chatDataForChatList, ll_create_group, llChat, true, this);
    }

    @Override
    @AopKeep(keepName = "onClick")
    @SingleClick(1000L)
    public void onClick(View view) {
        // The join point is built once inside a block locked on the activity, then each click goes
        // through it with the view as its only argument. The handling itself is in the
        // $$AndroidAOP method it names.
        if (onClick$$fc507a8ed4f1311b889bca687d47e38a$$AndroidAOPField == null) {
            synchronized (this) {
                if (onClick$$fc507a8ed4f1311b889bca687d47e38a$$AndroidAOPField == null) {
                    AndroidAopJoinPoint point = new AndroidAopJoinPoint("com_gardera_daxin_ui_im_activity_chat_ChatDescActivity$Invoke6cf3d3368cd2fa8e3277ae68ddc6e551",
                            ChatDescActivity.class, "onClick", "onClick$$fc507a8ed4f1311b889bca687d47e38a$$AndroidAOP",
                            this);
                    point.k = new String[0];
                    point.c_3 = new Class[]{View.class};
                    point.e = new String[]{"view"};
                    point.d = void.class;
                    point.c(new ChatDescActivity$Invoke6cf3d3368cd2fa8e3277ae68ddc6e551());
                    onClick$$fc507a8ed4f1311b889bca687d47e38a$$AndroidAOPField = point;
                }
            }
        }
        // Every click ends up here, whether or not the join point was just built.
        onClick$$fc507a8ed4f1311b889bca687d47e38a$$AndroidAOPField.b(new Object[]{view});
    }

    @AopKeep(keepName = "onClick$$fc507a8ed4f1311b889bca687d47e38a$$AndroidAOP")
    public final void onClick$$fc507a8ed4f1311b889bca687d47e38a$$AndroidAOP(View view) {
        // Dispatch by view ID.
        if (view.getId() == R.id.iv_chatDesc_back) {
            this.finish();
        } else if (view.getId() == R.id.tv_chatDesc_more) {//聊天设置的点击事件
            // 跳转到联系人详情
            if (chatDataForChatList.chatType == 1) {
                // Private chats open the contact page; every other type goes to the group branch.
                ContactInfoActivity.start(getContext(), chatDataForChatList.revUserID);
                // 跳转到群组详情
            } else {
                // 1.如果是在群里
                // 2.如果还没加群且群组正常存活
                if(groupInfo != null && (groupInfo.getStatus() != 2)) {
                    // The group page needs a live group (status not 2) and membership. Status 2
                    // shows the dissolved text, and missing info the group error.
                    if(isJoinGroup) {
                        GroupInfoActivity.start(getContext(), groupInfo.getGroupID());
                    } else {
                        toast(getString(R.string.s_member_not_in_group));
                    }
                } else {
                    // 1.如果数据异常
                    // 2.如果群组被解散
                    if(groupInfo != null && groupInfo.getStatus() == 2) {
                        // Distinguishes a dissolved group from group info that never loaded.
                        toast(getString(R.string.s_member_group_dissolve));
                    } else {
                        toast(getString(R.string.s_hint_group_error));
                    }
                }
            }
        } else if (view.getId() == R.id.sb_add_member) {
            // Needs groupInfo loaded; the invite code comes from the group ex.
            AddMemberActivity.start(getContext(), JsonParserUtil.safeExParseFromGroupInfo(groupInfo).getInvite(), groupInfo.getGroupName(),
                    groupInfo.getGroupID(), "");
        } else if (view.getId() == R.id.iv_chatDesc_send) {
            // 发送文本消息
            ChatMessageLogic.sendTextMsg(mAdapter, et_content, chatDataForChatList, ll_create_group, llChat, false, this);
        } else if (view.getId() == R.id.rlPhoto) {
            // The camera may return a photo or a video; each goes out as the matching message
            // type.
            CameraActivity.start(this, false, new CameraActivity.OnCameraListener() {
                @Override
                public void onResult(Pair<String, MediaData> mediaPair) {
                    // The pair holds a single item, wrapped in a list for the loop.
                    List<MediaData> mediaList = Arrays.asList(mediaPair.second);
                    // 发送拍摄的图片或视频
                    for (MediaData mediaData : mediaList) {
                        if (mediaData.isVideo()) {
                            ChatMessageLogic.sendVideoMessage(mAdapter, et_content, chatDataForChatList, ll_create_group, llChat, mediaData.getPath(), ChatDescActivity.this);
                        } else {
                            ChatMessageLogic.sendImgMessage(mAdapter, et_content, chatDataForChatList, ll_create_group, llChat, mediaData.getPath(), ChatDescActivity.this);
                        }
                    }
                }
            });
        } else if (view.getId() == R.id.rlVideo) {
            VideoSelectActivity.start(this, new VideoSelectActivity.OnVideoSelectListener() {
                @Override
                public void onSelected(Pair<String, MediaData> mediaPair) {
                    ChatMessageLogic.sendVideoMessage(mAdapter, et_content, chatDataForChatList, ll_create_group, llChat, mediaPair.second.getPath(), ChatDescActivity.this);
                }
            });
        } else if (view.getId() == R.id.rlGallery) {
            MediaSelectActivity.start(this, 1, 0, new MediaSelectActivity.OnMediaSelectListener() {
                @Override
                public void onSelected(Pair<String, MediaData> mediaPair) {
                    // Only the first item is used. Videos are sent from the item's path, images
                    // from mediaPair.first.
                    MediaData mediaData = Arrays.asList(mediaPair.second).get(0);
                    if (mediaData.isVideo()) {
                        ChatMessageLogic.sendVideoMessage(mAdapter, et_content, chatDataForChatList, ll_create_group, llChat, mediaData.getPath(), ChatDescActivity.this);
                    } else {
                        // 发送媒体图片消息
                        ChatMessageLogic.sendImgMessage(mAdapter, et_content, chatDataForChatList, ll_create_group, llChat, mediaPair.first, ChatDescActivity.this);
                    }
                }
            });
            //设置钱包密码，已经有钱包密码了就直接去了
        } else if (view.getId() == R.id.rlRedPacket) {
            // The stored profile is re-read, so a password set meanwhile is seen.
            userInfo = GsonUtils.fromJson(LoginLogic.getUserLoginInfo(), PhoneLoginAPi.Bean.class);
            if (userInfo != null) {
                // Without a transaction password, this tap only shows the dialog and no packet is
                // sent. The user has to set one and tap again afterwards.
                if (!userInfo.isSetTransPassword()) {
                    new SetPasswordDialog.Builder(getContext())
                            .setListener(new SetPasswordDialog.OnListener() {
                                @Override
                                public void onCancel(BaseDialog dialog) {
                                    dialog.dismiss();
                                }

                                @Override
                                public void onConfirm(BaseDialog dialog) {
                                    dialog.dismiss();
                                    if (TextUtils.isEmpty(getUserInfo(ChatDescActivity.this).getPhone())) {
                                        ThirdBindActivity.start(AppApplication.getInstance());
                                    } else {
                                        SetPasswordActivity.start(getContext(), 3);
                                    }
                                }
                            })
                            .show();
                } else if (chatDataForChatList.chatType == 3) {
                    // Only group chats send red packets from here; elsewhere a tap with a password
                    // set does nothing.
                    sendRedPacket();
                }

            }

        } else if (view.getId() == R.id.rlExchange) {
            userInfo = GsonUtils.fromJson(LoginLogic.getUserLoginInfo(), PhoneLoginAPi.Bean.class);
            if (userInfo != null) {
                // Exchange needs a transaction password like the red packet entry; with one it
                // opens the exchange page for the peer.
                if (userInfo.isSetTransPassword()) {
                    ChatExchangeActivity.start(getContext(), chatDataForChatList.revUserID);
                } else {
                    new SetPasswordDialog.Builder(getContext())
                            .setListener(new SetPasswordDialog.OnListener() {
                                @Override
                                public void onCancel(BaseDialog dialog) {
                                    dialog.dismiss();
                                }

                                @Override
                                public void onConfirm(BaseDialog dialog) {
                                    dialog.dismiss();
                                    if (TextUtils.isEmpty(getUserInfo(ChatDescActivity.this).getPhone())) {
                                        ThirdBindActivity.start(AppApplication.getInstance());
                                    } else {
                                        SetPasswordActivity.start(getContext(), 3);
                                    }
                                }
                            })
                            .show();
                }
            }
        } else if (view.getId() == R.id.rlContact) {
            // Opens the contact picker with the peer's avatar, name, ID and chat type.
            ChatContactActivity.start(getContext(), chatDataForChatList.revAvatar, chatDataForChatList.sendName,
                    chatDataForChatList.revUserID, chatDataForChatList.chatType);
        } else if (view.getId() == R.id.rlFile) {
            selectFileFromLocal();
        } else if (view.getId() == R.id.ll_coupon_count) {
            RedCouponActivity.start(this);
        } else if (view.getId() == R.id.rl_wallet) {
            FundRecordsActivity.start(this);
        } else if (view.getId() == R.id.rl_wallet_return) {
            // The task page opens in LynxActivity when the init config says lynx 1, otherwise as
            // an H5 campaign page with tab 1 and the app language.
            if (initBean != null && initBean.getLynx() == 1) {
                LynxActivity.start(getContext(),"",
                        AppApplication.getInstance().getString(R.string.s_mine_item_mission),
                        "abd123456");
            } else {
                String url = LoginLogic.getInitH5() + "campaign.html";
                BrowserActivity.start(AppApplication.getInstance(), url, AppApplication.getInstance().getString(R.string.s_mine_item_mission), false,
                        "tab=1&lang=" + MultiLanguages.getAppLanguage(AppApplication.getInstance()).getLanguage());
            }
        } else if (view.getId() == R.id.ll_auto_count) {
            // The custody counter opens the booby trap list (type 1).
            showRedList(1);
        } else if (view.getId() == R.id.iv_go_bottom) {
            scrollToBottom();
        } else if (view.getId() == R.id.iv_menu_close) {
            ll_not_friend_menu.setVisibility(View.GONE);
        } else if (view.getId() == R.id.tv_block_contact) {
            // The block button toggles by the current flag.
            if (inBlack) {
                blockOffContact();
            } else {
                blockContact();
            }
        } else if (view.getId() == R.id.tv_add_friend) {
            addFriend(chatDataForChatList.revUserID);
        } else if (view.getId() == R.id.ll_group_content) {
            GroupNoticeActivity.start(getContext(), groupInfo.getGroupID());
        } else if (view.getId() == R.id.iv_group_close) {
            new BaseMessageDialog.Builder(this)
                    .setTitle(getString(R.string.s_chat_group_notice_unpin_title))
                    .setNoMessage(true)
                    .setConfirm(getString(R.string.s_chat_group_notice_unpin))
                    .setListener(new BaseMessageDialog.OnListener() {
                        @Override
                        public void onConfirm(BaseDialog dialog) {
                            dialog.dismiss();
                            getLlGroupNoticeTop(ChatDescActivity.this).setVisibility(View.GONE);
                            // The ex is written only when the bar shows the group notice title;
                            // any other bar content is hidden locally only.
                            if (!TextUtils.isEmpty(getTvGroupTitle(ChatDescActivity.this).getText())
                                    && getTvGroupTitle(ChatDescActivity.this).getText().toString()
                                    .equals(AppApplication.getInstance().getString(R.string.s_chat_content_group_notice))) {
                                // Only the group ID and the new ex are set on the object sent to
                                // the SDK.
                                GroupInfo info = new GroupInfo();
                                info.setGroupID(groupInfo.getGroupID());
                                EX ex;
                                if (TextUtils.isEmpty(groupInfo.getEx())) {
                                    ex = new EX();
                                } else {
                                    ex = GsonUtils.fromJson(groupInfo.getEx(), EX.class);
                                }
                                // Only showGroupNotice changes before the object is written back.
                                ex.setShowGroupNotice(false);
                                info.setEx(GsonUtils.toJson(ex));
                                OpenIMClient.getInstance().groupManager.setGroupInfo(info, new OnBase<String>() {
                                    @Override
                                    public void onError(int code, String error) {
                                        // The notice bar was already hidden locally; nothing is
                                        // rolled back.
                                        ModelHelpers.logConcatenated(code, "保存展示群公告失败： code = ", " error = ", error, LogUtil.IM);
                                    }

                                    @Override
                                    public void onSuccess(String data) {
                                        LogUtil.e(LogUtil.IM, "保存展示群公告成功");
                                    }
                                });
                            }
                        }

                        @Override
                        public void onCancel(BaseDialog dialog) {
                            dialog.dismiss();
                        }
                    }).show();
        }
    }

    // 消息内容点击：视频播放、图片预览、红包/转账详情、名片跳转
    @Override
    @AopKeep(keepName = "onContentClick")
    @SingleClick(1000L)
    public void onContentClick(int position) {
        // Same join point pattern as onClick, with the position as the only argument.
        if (onContentClick$$b8f0900a3aaaf2154129da719a404efe$$AndroidAOPField == null) {
            synchronized (this) {
                if (onContentClick$$b8f0900a3aaaf2154129da719a404efe$$AndroidAOPField == null) {
                    AndroidAopJoinPoint point = new AndroidAopJoinPoint("com_gardera_daxin_ui_im_activity_chat_ChatDescActivity$Invoke85c9933f4c127b4061b2b0dc21d2a3e8",
                            ChatDescActivity.class, "onContentClick", "onContentClick$$b8f0900a3aaaf2154129da719a404efe$$AndroidAOP",
                            this);
                    point.k = new String[0];
                    point.c_3 = new Class[]{int.class};
                    point.e = new String[]{"position"};
                    point.d = void.class;
                    point.c(new ChatDescActivity$Invoke85c9933f4c127b4061b2b0dc21d2a3e8());
                    onContentClick$$b8f0900a3aaaf2154129da719a404efe$$AndroidAOPField = point;
                }
            }
        }
        // Every content tap goes through the join point.
        onContentClick$$b8f0900a3aaaf2154129da719a404efe$$AndroidAOPField.b(new Object[]{position});
    }

    @AopKeep(keepName = "onContentClick$$b8f0900a3aaaf2154129da719a404efe$$AndroidAOP")
    public final void onContentClick$$b8f0900a3aaaf2154129da719a404efe$$AndroidAOP(int position) {
        // The position is passed to getItem as it came from the adapter.
        Message message = (Message) mAdapter.getItem(position);

        // true:代表消息在自己方 false:代表消息在对方
        boolean isSendByMe = ChatLogic.isSentByMe(message.getSendID());

        // Video: records the last viewed message and plays the video URL in portrait.
        if (message.getContentType() == 104) {//视频类型
            LoginLogic.saveLastViewedMessageId(message.getClientMsgID());
            VideoElem videoElem = message.getVideoElem();
            String s = videoElem.getVideoUrl();
            VideoPlayActivity.Builder builder = new VideoPlayActivity.Builder().setVideoSource(videoElem.getVideoUrl()).setActivityOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            builder.start(this);
        } else if (message.getContentType() == 101) {//点击不做任何事

        } else if (message.getContentType() == 102) {//图片类型
            LoginLogic.saveLastViewedMessageId(message.getClientMsgID());
            // The image preview gets only this message's source picture, at index 0.
            PictureInfo pictureInfo = message.getPictureElem().getSourcePicture();
            ArrayList<String> data = new ArrayList<>();
            data.add(pictureInfo.getUrl());
            ImagePreviewActivity.start(this, data, data.size() - 1);
        } else if (message.getContentType() == 110) {//自定义类型 红包 转账
            // Custom messages: ex type 1 is a red packet, 5 to 7 a transfer, 10 a game. The parsed
            // ex must not be null here.
            EX exMessageBean = JsonParserUtil.safeExParseFromMessage(message);
            CustomElem customElem = message.getCustomElem();
            RedPacketMsgBody redPacketMsgBody = GsonUtils.fromJson(customElem.getData(), RedPacketMsgBody.class);
            JsonParserUtil.safeExParseFromGroupInfo(groupInfo);
            LoginLogic.saveLastViewedMessageId(message.getClientMsgID());
            // Red packet taps go by the ex status.
            if (exMessageBean.getType() == 1) {//红包类型状态点击处理
                // Status 2 means grabbed out. If this user is among the grabbers, a normal packet
                // opens its detail with status 2, and a dice packet (type 5) opens its detail
                // after the open time or the dice dialog before it.
                if (exMessageBean.getStatus() == 2) {//已经被抢完
                    // 该 红包领取人 Id 数组 是否包含 该用户 Id 字符串
                    List<Long> list = exMessageBean.getGradUserIds();
                    String grabUserId = LoginLogic.getUserID();
                    if (list != null && !list.isEmpty()) {
                        // The user ID is parsed as a long to match the ID list; an empty list does
                        // nothing.
                        if (list.contains(Long.parseLong(grabUserId))) {// 领取了该红包
                            if (redPacketMsgBody.getType() != 5) {
                                toReadPacketDesc(redPacketMsgBody.getId(), 2, chatDataForChatList.groupType);
                            } else {
                                // 计算还剩下多久时间可以开奖
                                long openTimestamp = 0;
                                if (redPacketMsgBody.getOpenTime() != 0) {
                                    // The open time is in seconds. Example: an open time of
                                    // 1,000,120 with the current time at 1,000,000 s leaves 120 s,
                                    // so the dice dialog opens.
                                    long curTimeStamp = System.currentTimeMillis()/1000;
                                    openTimestamp = redPacketMsgBody.getOpenTime() - curTimeStamp;
                                }
                                // An open time of 0 leaves the remaining time at 0, which goes to
                                // the detail.
                                if (openTimestamp <= 0) {// 如果以及开奖了 走详情
                                    toDicePacketDesc(redPacketMsgBody.getId(), 2);
                                } else { // 如果没有开奖 则走应戦弹窗
                                    showDiceWar(redPacketMsgBody.getId(),String.valueOf(redPacketMsgBody.getOpenTime()));
                                }
                            }
                        } else {// 没领取
                            // Not among the grabbers: a normal packet shows the result dialog, an
                            // own dice packet opens its detail, and any other dice packet opens
                            // the dice dialog.
                            if (redPacketMsgBody.getType() != 5) {
                                showRedWar(message, chatDataForChatList.groupType);
                            } else { // 骰子包
                                if (ChatLogic.isSentByMe(exMessageBean.getSendID())) {// 是自己发的红包
                                    toDicePacketDesc(redPacketMsgBody.getId(), 2);
                                } else { // 阻拦在外直接应戦
                                    showDiceWar(redPacketMsgBody.getId(),String.valueOf(redPacketMsgBody.getOpenTime()));
                                }
                            }
                        }
                    }
                } else if (exMessageBean.getStatus() == 3) {//已过期
                    // Expired (3) and returned (4) packets open the detail with that status; dice
                    // packets use the dice page.
                    if (redPacketMsgBody.getType() != 5) {
                        toReadPacketDesc(redPacketMsgBody.getId(), 3, chatDataForChatList.groupType);
                    } else {
                        toDicePacketDesc(redPacketMsgBody.getId(), 3);
                    }
                } else if (exMessageBean.getStatus() == 4) {//已退还
                    if (redPacketMsgBody.getType() != 5) {
                        toReadPacketDesc(redPacketMsgBody.getId(), 4, chatDataForChatList.groupType);
                    } else {
                        toDicePacketDesc(redPacketMsgBody.getId(), 4);
                    }
                } else {
                    // Any other status is still open; in a dissolved group it only shows the
                    // dissolved toast.
                    if (isGroupDiss) {
                        //群已经被解散时
                        toast(getString(R.string.s_member_group_dissolve));
                        return;
                    }
                    //不等于2，3，4的是没领完的红包
                    if (redPacketMsgBody.getType() != 5) {
                        showRedWar(message, chatDataForChatList.groupType);
                    } else { // 骰子包
                        if (ChatLogic.isSentByMe(exMessageBean.getSendID())) {// 是自己发的红包
                            toDicePacketDesc(redPacketMsgBody.getId(), 1);
                        } else { // 阻拦在外直接应戦
                            showDiceWar(redPacketMsgBody.getId(),"");
                        }
                    }

                }
            } else if (exMessageBean.getType() == 5 || exMessageBean.getType() == 6 || exMessageBean.getType() == 7) {//转账
                // Transfers read their transfer ID from the same custom data.
                GetTransferApi.Bean bean = GsonUtils.fromJson(customElem.getData(), GetTransferApi.Bean.class);
                String transferId=bean.getTransferId();
                TransferDescActivity.start(getContext(),transferId);
            } else if (exMessageBean.getType() == 10) {
                //跳转游戏
                String url = LoginLogic.getInitH5() + "game-dice.html" ;

                // The game opens as a full-screen H5 page with from=chat.
                BrowserActivity.start(AppApplication.getInstance(),url,"noTitle",false,"from=chat");
            }
        } else if (message.getContentType() == 108) {//名片
            LoginLogic.saveLastViewedMessageId(message.getClientMsgID());
            CardElem cardElem = message.getCardElem();
            // A card opens or creates the private chat with that user.
            gotoChat(cardElem.getUserID());
        }

    }

    @Override
    public boolean isStatusBarEnabled() {
        // 使用沉浸式状态栏
        return true;
    }
    // 是否可以删除消息
    private boolean canDelete = false;
    // 是否可以置顶消息
    private boolean canPin = false;

    @Override
    public void onDestroy() {
        // Unhooks the IM listener first, so no callback reaches a screen that is being torn down.
        IMEvent.getInstance().removeAdvanceMsgListener(onAdvanceMsgListener);

        // 清理所有监听器和回调
        if (onAdvanceMsgListener != null) {
            onAdvanceMsgListener = null;
        }


        // The references are dropped after the listener has been removed.
        if (markMessageAsReadByConIDOnBase != null) {
            markMessageAsReadByConIDOnBase = null;
        }
        if (getAdvancedHistoryMessageListOnBase != null) {
            getAdvancedHistoryMessageListOnBase = null;
        }

        // 清理弹窗管理器
        if (messageMenuManager != null) {
            messageMenuManager.release();
        }

        // 清理录音按钮
        if (btnAudio != null) {
            btnAudio.release();
        }

        // 清理红包数据
        if (redPacketDataMap != null) {
            // The side button data and the visible list are emptied.
            redPacketDataMap.clear();
        }
        if (currentVisibleRedPackets != null) {
            currentVisibleRedPackets.clear();
        }

        // 清理引导相关数据
        isGuideMode = false;
        // Parked messages are discarded, not shown.
        pendingMessagesDuringGuide.clear();
        pendingMessagesDuringLoad.clear();

        // 清理Handler消息
        if (mHandler != null) {
            // Removes every pending task, including the batch debounce, the red list retries and
            // any processed-list hand-off.
            mHandler.removeCallbacksAndMessages(null);
        }

        // 停止音频播放
        MediaManager.getInstance().stopPlaying();

        // 注销EventBus
        EventBus.getDefault().unregister(this);

        // The drag helpers are released after the base teardown.
        super.onDestroy();

        // 清理拖动辅助类
        if (tgHelper != null) {
            // Each helper is destroyed and dropped, and the init flag is cleared so a later setup
            // would run again.
            tgHelper.destroy();
            tgHelper = null;
        }

        // 清理拖动辅助类
        if (zaloHelper != null) {
            zaloHelper.destroy();
            zaloHelper = null;
        }
        // 重置初始化标志
        isDraggableInit = false;
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // On regaining focus after setup, a changed fl1 size is pushed to the helpers and the
        // buttons are placed for the current bottom state.
        if (hasFocus && isDraggableInit) {
            // 已经初始化时，检查父容器尺寸是否变化
            int newWidth = fl1.getWidth();
            int newHeight = fl1.getHeight();
            // Nothing moves when the size is unchanged.
            if (newWidth != parentWidth || newHeight != parentHeight) {

                parentWidth = newWidth;
                parentHeight = newHeight;

                // 更新两个拖动辅助类的父容器尺寸
                if (tgHelper != null) {
                    tgHelper.updateParentSize(parentWidth, parentHeight);
                }
                if (zaloHelper != null) {
                    zaloHelper.updateParentSize(parentWidth, parentHeight);
                }

                // 更新完父容器后，立即调整位置
                if (isKeyboardVisible || isBottomPanelVisible) {
                    // 如果键盘或输入面板显示，立即调整到相应位置
                    adjustFloatingButtonsForBottomOffset();
                } else {
                    // 如果都没显示，重置到默认位置
                    resetFloatingButtonsPosition();
                }
            }
        }
    }

    @Override
    public void onGroupTitle(String title) {
        tv_chatDesc_titleName.setText(title);
    }

    @Override
    @SuppressLint("GestureBackNavigation")
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes an open panel (without ChatUiHelper) or the keyboard and consumes the key;
        // otherwise the key goes on to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 底部面板显示时先收起面板
            if (bottom_layout != null && bottom_layout.isShown()) {
                // Unlike onBackPressed, the panel is hidden directly here.
                bottom_layout.setVisibility(View.GONE);
                if (ivEmo != null) {
                    ivEmo.setImageResource(R.drawable.chat_desc_face);
                }
                return true;
            }
            // 软键盘显示时先收起键盘
            if (isSoftInputShown()) {
                // The keyboard state is reset along with hiding the IME.
                hideSoftInput();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Any playing audio stops when the screen leaves the foreground.
        MediaManager.getInstance().stopPlaying();
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        // Loads the page before startMsg (600 messages) through the shared history callback, with
        // live messages held back until the load finishes.
        if (mRecyclerView != null && mAdapter != null) {
            mRecyclerView.stopScroll();
            // Set before the request, so messages that arrive meanwhile are buffered.
            isLoadingHistory = true;
            // 加载更早的历史消息
            OpenIMClient.getInstance().messageManager.getAdvancedHistoryMessageList(getAdvancedHistoryMessageListOnBase,
                    chatDataForChatList.conversationID, startMsg, size, ViewType.History);
            return;
        }
        // Without a list or adapter the refresh indicator just ends.
        mRefreshLayout.finishRefresh();
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtil.i(LogUtil.IM, ChatDescActivity.class.getName() + ":onResume");
        // After the first entry, a resume refreshes only the wallet labels.
        if (!firstTime) {
            updateUserInfo(false);
        }
    }

    @Override
    public void onRightClick(TitleBar bar) {}

    @Override
    public void onTitleClick(TitleBar bar) {}

    public void scrollToBottom() {
        // Does nothing while auto-scroll is off or the adapter is empty.
        if (!shouldAutoScroll) return;

        // Set before the empty check, so an empty list leaves it set until the next scroll.
        isAutoScrolling = true;
        int headerCount = mRecyclerView.getHeaderViewsCount();
        int itemCount = 0;

        // 检查数据是否准备好
        if (mAdapter != null) {
            itemCount = mAdapter.getItemCount();
        }

        // 如果没有数据，直接返回
        if (itemCount == 0) {
            return;
        }

        // Example: 1 header and 30 items give target position 1 + 30 - 1 = 30.
        int targetPosition = headerCount + itemCount - 1;

        // 滚动到最后一项，并设置底部对齐
        layoutManager.scrollToPositionWithOffset(targetPosition, Integer.MIN_VALUE);

        // After the first jump, scrollToBottomPosition corrects any remaining overhang 50 ms
        // later.
        mRecyclerView.postDelayed(() -> scrollToBottomPosition(targetPosition), 50L);
    }

    public void showItemGuide() {
        // Needs the layout manager and adapter in place.
        if (mRecyclerView.getLayoutManager() == null || mAdapter == null) {
            return;
        }
        // After 500 ms a ChatDescRunnable with code 0 takes over.
        mRecyclerView.postDelayed(new ChatDescRunnable(this, 0), 500L);
    }

    /**
     * 显示红包引导
     */
    public void showRedGuide(int guideType, View targetView) {
        // 如果guideView已经存在，不重复添加
        if (guideRedView != null) {
            // Only one guide overlay at a time. Unlike showRedPacketGuide, this overlay does not
            // set guide mode, so messages keep flowing.
            LogUtil.e("GuideView", "guideView已经存在");
            return;
        }

        // 如果目标视图无效，直接返回
        if (guideType == 0 && targetView == null) {
            // 取地雷红包按钮的view
            targetView = getRedPacketButtonView(RedPacketType.BOOBY_TRAP);
            // Type 0 falls back to the booby trap button; a zero count shows no guide.
            if (targetView == null) {
                LogUtil.e("GuideView", "地雷红包按钮不可见，不显示引导");
                return;
            }
        }

        if (guideType == 1) {
            // Type 1 always points at the input bar's red packet button, whatever target was
            // passed.
            targetView = ivReadPacket;
            // A hidden send button shows no guide.
            if (targetView == null || targetView.getVisibility() != View.VISIBLE) {
                LogUtil.e("GuideView", "发红包按钮不可见，不显示引导");
                return;
            }
        }

        // 找到根布局
        ViewGroup decorView = (ViewGroup) getActivity().getWindow().getDecorView();

        // 创建GuideView
        guideRedView = new GuideView(getActivity(), targetView);

        // 根据引导类型配置GuideView
        if (guideType == 0) {
            // 红包列表引导
            guideRedView.setHintText(getString(R.string.s_guide_red_list)).setHintPosition(GuideView.HintPosition.REVERSE).setShowFingerOnHole(false).setIvLineAlignment(GuideView.LineAlignment.END).setIvLineMarginRight(16).showNextButton(false);
        } else {
            // 底部发红包引导
            guideRedView.setHintText(getString(R.string.s_guide_bottom_red)).setHintPosition(GuideView.HintPosition.REVERSE).setShowFingerOnHole(false).setIvLineAlignment(GuideView.LineAlignment.END).setIvLineMarginRight(16).showNextButton(true);  // 发红包需要显示下一步按钮
        }


        // 设置监听器 - 统一处理逻辑
        guideRedView.setOnGuideListener(new GuideView.OnGuideListener() {
            @Override
            public void onNext() {
                // Every outcome first removes the overlay and drops the reference.
                LogUtil.e("GuideView", "点击了下一步");
                decorView.removeView(getGuideRedView(ChatDescActivity.this));
                clearGuideRedView(ChatDescActivity.this);
                if (guideType == 0) {
                    // 红包列表引导下一步
                    if (getSpUtils(ChatDescActivity.this) != null) {
                        // The list guide's Next moves need_guide_step to 3 and opens the booby
                        // trap list.
                        getSpUtils(ChatDescActivity.this).put("need_guide_step", 3, false);
                    }
                    // The list opens with type 1.
                    showDefaultRedList(ChatDescActivity.this);
                } else if (guideType == 1) {
                    // 发红包引导下一步
                    if (getSpUtils(ChatDescActivity.this) != null) {
                        getSpUtils(ChatDescActivity.this).put("need_send_guide_step", 3, false);
                    }
                    showSendGuideNextStep(ChatDescActivity.this);
                }
            }

            @Override
            public void onSkip() {
                LogUtil.e("GuideView", "点击了跳过");
                // 跳过引导
                decorView.removeView(getGuideRedView(ChatDescActivity.this));
                clearGuideRedView(ChatDescActivity.this);
                if (getSpUtils(ChatDescActivity.this) != null) {
                    if (guideType == 0) {
                        // Skip turns off the stored flag of the guide that was showing.
                        getSpUtils(ChatDescActivity.this).put("need_guide", false, false);
                    } else if (guideType == 1) {
                        getSpUtils(ChatDescActivity.this).put("need_send_guide", false, false);
                    }
                }
            }

            @Override
            public void onTargetClick() {
                LogUtil.e("GuideView", "点击了高亮区域");
                // 点击高亮区域
                decorView.removeView(getGuideRedView(ChatDescActivity.this));
                clearGuideRedView(ChatDescActivity.this);
                if (guideType == 0) {
                    if (getSpUtils(ChatDescActivity.this) != null) {
                        getSpUtils(ChatDescActivity.this).put("need_guide_step", 3, false);
                    }
                    // A tap on the highlighted button opens the booby trap list as a normal tap
                    // would.
                    handleRedPacketClick(ChatDescActivity.this, RedPacketType.BOOBY_TRAP);
                } else if (guideType == 1) {
                    if (getSpUtils(ChatDescActivity.this) != null) {
                        getSpUtils(ChatDescActivity.this).put("need_send_guide_step", 3, false);
                    }
                    showSendGuideNextStep(ChatDescActivity.this);
                }
            }

        });

        // 添加到根布局
        decorView.addView(guideRedView);

        LogUtil.e("GuideView", "GuideView已添加，targetView: " + targetView.getClass().getSimpleName());
    }

    /**
     * Clamps the counters at zero, pushes them into the map and the buttons, then writes the type
     * flag into the conversation ex.
     */
    private void updateRedPacketDisplay(int guessCount, int sizeCount, int boobyTrapCount) {
        // 防止负数
        this.guessCount = Math.max(0, guessCount);
        // Math.max(0, …) also covers server values below zero.
        this.sizeCount = Math.max(0, sizeCount);
        this.boobyTrapCount = Math.max(0, boobyTrapCount);
        StringBuilder builder = new StringBuilder("updateRedPacketDisplay: 竞猜=").append(this.guessCount)
                .append(", 大小=").append(this.sizeCount).append(", 地雷=");
        ModelHelpers.appendAndLog(this.boobyTrapCount, LogUtil.IM, builder);

        // 更新新的数据管理结构
        if (redPacketDataMap != null) {
            // Each map entry and label is updated before the visible list is rebuilt.
            updateRedPacketData(RedPacketType.GUESS, this.guessCount);
            updateRedPacketData(RedPacketType.SIZE, this.sizeCount);
            updateRedPacketData(RedPacketType.BOOBY_TRAP, this.boobyTrapCount);
            rebuildVisibleRedPacketsList();
            updateRedPacketButtonsVisibility();
        }

        // Example: counts 0, 2 and 0 write type 100; all zero writes type 0.
        int isServerSide;
        if ((this.guessCount + this.sizeCount + this.boobyTrapCount) > 0) isServerSide = 100;
        else isServerSide = 0;
        // Every display update rewrites the conversation ex through setGroupInfo.
        setGroupInfo(isServerSide, chatDataForChatList.groupType, isNewbie);
    }

    /**
     * Only recommended videos (ex type 20) play here. The memo field is the video source, and the
     * result comes back with request 1020 for the reward.
     */
    @Override
    public void onPlayVideoClick(int position) {
        int headerViewsCount = mRecyclerView.getHeaderViewsCount();
        // The position is passed to getItem as it came from the adapter.
        Message msg = (Message) mAdapter.getItem(position);

        if (msg.getContentType() == 110) {
            EX ex = JsonParserUtil.safeExParseFromMessage(msg);
            CustomElem customElem = msg.getCustomElem();

            // Other custom types do nothing on this tap.
            if (ex.getType() == 20) { //视频推荐

                //标记已读
                LoginLogic.saveLastViewedMessageId(msg.getClientMsgID());

                // The custom data parses as a video list item carrying the memo and the ID.
                GetVideoListApi.Bean videoItem = GsonUtils.fromJson(customElem.getData(), GetVideoListApi.Bean.class);
                //获取视频名称
                String videoName = videoItem.getMemo();
                //启动视频播放界面
                new VideoPlayActivity.Builder().setVideoSource(videoItem.getMemo()).setVideoId(String.valueOf(videoItem.getId())).setSpecialVideo(true).setAutoOver(true).startForResult(this, 1020);
            }
        }
    }

    /**
     * Long-press menus exist for text and group notifications (101, 1519), images (102) and videos
     * (104). Own messages and the group owner get the fuller menu, admins a variant chosen by
     * canDelete and canPin, and everyone else the read-only variant.
     */
    @Override
    public void onContentLongClick(View view, int position) {

        int headerViewsCount = mRecyclerView.getHeaderViewsCount();
        // Other content types show no menu.
        Message msg = (Message) mAdapter.getItem(position);

        // 支持文本消息和高级文本消息的长按事件
        if (msg.getContentType() == 101 || msg.getContentType() == 1519) {
            //判断是自己发送还是  群聊
            if (ChatLogic.isSentByMe(msg.getSendID())) {//判断是自己发送
                // Text from oneself uses the manager's default menu.
                messageMenuManager.showMenu(view, msg);
            } else {//别人的消息
                //是群聊
                if (chatDataForChatList.chatType == 3 && groupInfo != null) {
                    //判断是否是群主
                    if (groupInfo.getOwnerUserID().equals(LoginLogic.getUserID())) {
                        messageMenuManager.showMenu(view, msg);
                    } else {
                        // An admin with neither delete nor pin rights gets no text menu.
                        if (isAdmin) {
                            //是群管理员
                            if (canDelete && canPin) {
                                messageMenuManager.showMenu(view, msg, MessageMenuConfig.createForTextAdmin());
                            } else if (canDelete) {
                                messageMenuManager.showMenu(view, msg, MessageMenuConfig.createForTextAdminNoPin());
                            } else if (canPin) {
                                messageMenuManager.showMenu(view, msg, MessageMenuConfig.createForTextAdminNoDelete());
                            }
                        } else {
                            //既不是管理员，也不是自己发送的，则不显示删除和置顶菜单
                            messageMenuManager.showMenu(view, msg, MessageMenuConfig.createForTextMessageNotMe());
                        }
                    }
                } else {
                    //不是群聊，则不显示删除和置顶菜单
                    messageMenuManager.showMenu(view, msg, MessageMenuConfig.createForTextMessageNotMe());
                }
            }
        }
        // 支持图片消息的长按事件
        else if (msg.getContentType() == 102) {
            //判断是自己发送还是  群聊
            if (ChatLogic.isSentByMe(msg.getSendID())) {//判断是自己发送
                // 我发送的图片消息：包含"转发"、"多选"、"引用"、"收藏"、"撤回"、"删除"
                messageMenuManager.showMenu(view, msg, MessageMenuConfig.createForImageMessage());
            } else {//别人的消息
                //是群聊
                if (chatDataForChatList.chatType == 3 && groupInfo != null) {
                    //判断是否是群主
                    if (groupInfo.getOwnerUserID().equals(LoginLogic.getUserID())) {
                        // 群主的图片消息：包含"转发"、"多选"、"引用"、"收藏"、"撤回"、"删除"
                        messageMenuManager.showMenu(view, msg, MessageMenuConfig.createForImageMessage());
                    } else {
                        // The same admin rule for images: neither right, no menu.
                        if (isAdmin) {
                            //是群管理员
                            if (canDelete && canPin) {
                                // 管理员图片消息：包含"转发"、"多选"、"引用"、"收藏"、"删除"、"置顶"
                                messageMenuManager.showMenu(view, msg, MessageMenuConfig.createForImageMessageAdmin());
                            } else if (canDelete) {
                                // 管理员图片消息（无置顶和撤回）：包含"转发"、"多选"、"引用"、"收藏"、"删除"
                                messageMenuManager.showMenu(view, msg, MessageMenuConfig.createForImageMessageNoPin());
                            } else if (canPin) {
                                // 管理员图片消息（无删除）：包含"转发"、"多选"、"引用"、"收藏"、"置顶"
                                messageMenuManager.showMenu(view, msg, MessageMenuConfig.createForImageMessageAdminNoDelete());
                            }
                        } else {
                            //既不是管理员，也不是自己发送的：包含"转发"、"多选"、"引用"、"收藏"
                            messageMenuManager.showMenu(view, msg, MessageMenuConfig.createForImageMessageNotMe());
                        }
                    }
                } else {
                    //不是群聊，则不显示删除和置顶菜单：包含"转发"、"多选"、"引用"、"收藏"
                    messageMenuManager.showMenu(view, msg, MessageMenuConfig.createForImageMessageNotMe());
                }
            }
        }
        // 支持视频消息的长按事件
        else if (msg.getContentType() == 104) {
            //判断是自己发送还是  群聊
            if (ChatLogic.isSentByMe(msg.getSendID())) {//判断是自己发送
                // 根据视频菜单规则显示对应的菜单
                messageMenuManager.showMenu(view, msg, MessageMenuConfig.createForVideoMessage());
            } else {//别人的消息
                //是群聊
                if (chatDataForChatList.chatType == 3 && groupInfo != null) {
                    //判断是否是群主
                    if (groupInfo.getOwnerUserID().equals(LoginLogic.getUserID())) {
                        // 群主的视频消息：包含"转发"、"多选"、"引用"、"收藏"、"撤回"、"删除"
                        messageMenuManager.showMenu(view, msg, MessageMenuConfig.createForVideoMessage());
                    } else {
                        // The same admin rule for videos.
                        if (isAdmin) {
                            //是群管理员
                            if (canDelete && canPin) {
                                // 管理员视频消息：包含"转发"、"多选"、"引用"、"收藏"、"删除"、"置顶"
                                messageMenuManager.showMenu(view, msg, MessageMenuConfig.createForVideoMessageAdmin());
                            } else if (canDelete) {
                                // 管理员视频消息（无置顶）：包含"转发"、"多选"、"引用"、"收藏"、"删除"
                                messageMenuManager.showMenu(view, msg, MessageMenuConfig.createForVideoMessageAdminNoPin());
                            } else if (canPin) {
                                // 管理员视频消息（无删除）：包含"转发"、"多选"、"引用"、"收藏"、"置顶"
                                messageMenuManager.showMenu(view, msg, MessageMenuConfig.createForVideoMessageAdminNoDelete());
                            }
                        } else {
                            //既不是管理员，也不是自己发送的：包含"转发"、"多选"、"引用"、"收藏"
                            messageMenuManager.showMenu(view, msg, MessageMenuConfig.createForVideoMessageNotMe());
                        }
                    }
                } else {
                    //不是群聊，则不显示删除和置顶菜单：包含"转发"、"多选"、"引用"、"收藏"
                    messageMenuManager.showMenu(view, msg, MessageMenuConfig.createForVideoMessageNotMe());
                }
            }

        }
    }

    // ---------------------------------------------------------------------------------------------
    // Bottom panel and keyboard state reported by ChatUiHelper
    // ---------------------------------------------------------------------------------------------

    public static void setCurrentPanelHeight(ChatDescActivity activity, int height) { activity.currentPanelHeight = height; }
    /**
     * Panel and keyboard state read and written by the panel listener and the keyboard code.
     */
    public static boolean isBottomPanelVisible(ChatDescActivity activity) { return activity.isBottomPanelVisible; }
    public static boolean isKeyboardVisible(ChatDescActivity activity) { return activity.isKeyboardVisible; }
    public static boolean isKeyboardHidden(ChatDescActivity activity) { return !activity.isKeyboardVisible; }
    public static void callResetFloatingButtons(ChatDescActivity activity) { activity.resetFloatingButtonsPosition(); }

    // ---------------------------------------------------------------------------------------------
    // History pages
    // ---------------------------------------------------------------------------------------------

    /**
     * Shows the loaded history: the messages go through DataProcessor, then HistoryPageCallback
     * puts them in the list.
     */
    public static void updateMessageList(ChatDescActivity activity, List originalData, boolean needScroll) {
        // The page is passed as the list to process, together with the scroll flag and the online
        // mode.
        DataProcessor.processDataAsyncEnhanced(originalData, new HistoryPageCallback(activity, originalData, needScroll),
                activity, getChatDataForChatList(activity).conversationID, activity.isOnline);
    }

    public static void callFinishLoadingHistory(ChatDescActivity activity) { activity.finishLoadingHistory(); }
    public static void callRefreshRedPacketMessagesFromCache(ChatDescActivity activity) { activity.refreshRedPacketMessagesFromCache(); }
    public static boolean isAll(ChatDescActivity activity) { return activity.isAll; }
    public static boolean isFirst(ChatDescActivity activity) { return activity.isFirst; }
    /**
     * After the first page every further load is an older page (load more).
     */
    public static boolean isLoadMore(ChatDescActivity activity) { return activity.isRefresh; }
    public static int getHistoryPageSize(ChatDescActivity activity) { return activity.size; }
    /**
     * IM callback path into addNewMessage.
     */
    public static void onReceiveNewMessage(ChatDescActivity activity, Message message) { activity.addNewMessage(message); }
    /**
     * The debounced task's path into processBatchMessages.
     */
    public static void processBatch(ChatDescActivity activity) { activity.processBatchMessages(); }

    // ---------------------------------------------------------------------------------------------
    // Views and state used by the callbacks
    // ---------------------------------------------------------------------------------------------

    public static ChatListToDesc getChatDataForChatList(ChatDescActivity activity) { return activity.chatDataForChatList; }
    /**
     * Can be null until a profile has been loaded or read from storage.
     */
    public static PhoneLoginAPi.Bean getUserInfo(ChatDescActivity activity) { return activity.userInfo; }
    /**
     * Replaces the cached profile; no copy is made here.
     */
    public static void setUserInfo(ChatDescActivity activity, PhoneLoginAPi.Bean bean) { activity.userInfo = bean; }
    public static InitializeApi.Bean getInitBean(ChatDescActivity activity) { return activity.initBean; }
    /**
     * Applies the init config to the screen for the current chat type.
     */
    public static void setInitInfo(ChatDescActivity activity, InitializeApi.Bean bean) { activity.initChatList(bean); }
    /**
     * Online mode as last set from the init status.
     */
    public static boolean isOnline(ChatDescActivity activity) { return activity.isOnline; }
    /**
     * Null before initData runs.
     */
    public static SPUtils getSpUtils(ChatDescActivity activity) { return activity.spUtils; }
    public static SoundEffectManager getSoundManager(ChatDescActivity activity) { return activity.soundManager; }
    public static StickyMessageManager getStickyManager(ChatDescActivity activity) { return activity.stickyManager; }
    public static List<StickyMessageManager.StickyItem> getStickyList(ChatDescActivity activity) { return activity.stickyMessages; }
    public static GuideView getGuideRedView(ChatDescActivity activity) { return activity.guideRedView; }
    public static String getInviteCode(ChatDescActivity activity) { return activity.inviteCode; }
    public static TitleBar getChatTitleBar(ChatDescActivity activity) { return activity.tb_chatDesc_titleBar; }
    public static EditText getInputEdit(ChatDescActivity activity) { return activity.et_content; }
    public static RelativeLayout getBottomLayout(ChatDescActivity activity) { return activity.bottom_layout; }
    public static ImageView getEmojiButton(ChatDescActivity activity) { return activity.ivEmo; }
    public static RecordButton getBtnAudio(ChatDescActivity activity) { return activity.btnAudio; }
    public static LinearLayout getLlChat(ChatDescActivity activity) { return activity.llChat; }
    public static TextView getTvBlockContact(ChatDescActivity activity) { return activity.tv_block_contact; }
    public static TextView getTvGroupTitle(ChatDescActivity activity) { return activity.tv_group_title; }
    public static ShapeTextView getTvCouponCount(ChatDescActivity activity) { return activity.tv_coupon_count; }
    /** The chat title, which shows the group name in a group chat. */
    public static TextView getTvGroupName(ChatDescActivity activity) { return activity.tv_chatDesc_titleName; }
    /** The wallet row's balance, also used for the public (custody) balance. */
    public static ShapeTextView getBalanceTextView(ChatDescActivity activity) { return activity.tv_balance; }
    /** The return-wallet row's balance, which shows the full refund balance. */
    public static ShapeTextView getRefundTextView(ChatDescActivity activity) { return activity.tv_balance_return; }
    public static RelativeLayout getRlPublicBalance(ChatDescActivity activity) { return activity.rl_wallet; }
    public static RelativeLayout getRlFullRefund(ChatDescActivity activity) { return activity.rl_wallet_return; }
    /** The custody counter, shown as grabbed/total. */
    public static ShapeTextView getTvGradCount(ChatDescActivity activity) { return activity.tv_auto_count; }
    /** The banner for a peer who is no friend, which also carries the block action. */
    public static LinearLayout getBlockedLayout(ChatDescActivity activity) { return activity.ll_not_friend_menu; }
    /** The contact action in the not-friend banner. */
    public static TextView getTvContactStatus(ChatDescActivity activity) { return activity.tv_add_friend; }
    /**
     * The do-not-disturb mark in the title bar, shown unless the conversation receives messages
     * normally (recvMsgOpt 0).
     */
    public static ImageView getRedPacketIcon(ChatDescActivity activity) { return activity.iv_chatDesc_notice; }
    /** The input bar's red packet button, which the send guide points at. */
    public static ImageView getSendGuideView(ChatDescActivity activity) { return activity.ivReadPacket; }
    /** The red packet entry of the add panel. */
    public static RelativeLayout getPacketLayout(ChatDescActivity activity) { return activity.rlRedPacket; }
    /** The red packet buttons, which the list guide points at. */
    public static LinearLayout getGuideLayout(ChatDescActivity activity) { return activity.llRedPacketContainer; }

    // Views the recording state hides while the record button is held.
    public static ImageView getIvSendTip(ChatDescActivity activity) { return activity.ivAdd; }
    /**
     * Hidden with the other buttons while recording.
     */
    public static ImageView getIvGroupTip(ChatDescActivity activity) { return activity.ivReadPacket; }
    public static ImageView getIvAudioTip(ChatDescActivity activity) { return activity.ivAudio; }
    /** Whether the service menu is showing (service chats only). */
    public static boolean isMenuVisible(ChatDescActivity activity) { return activity.ll_service_menu.getVisibility() == View.VISIBLE; }

    // 群公告是否展示（来自群EX）
    private boolean showGroupNotice = false;

    // Group header: which red packet entries a group type offers.
    public static ImageView getIvGroupIconA(ChatDescActivity activity) { return activity.ivReadPacket; }
    /** The notice bar's close (unpin) button, offered to the group owner. */
    public static ImageView getIvGroupIconB(ChatDescActivity activity) { return activity.iv_group_close; }
    /**
     * The add panel's red packet entry.
     */
    public static RelativeLayout getRlOwnerActions(ChatDescActivity activity) { return activity.rlRedPacket; }
    /**
     * The add panel's video entry.
     */
    public static RelativeLayout getRlMemberActions(ChatDescActivity activity) { return activity.rlVideo; }

    public static boolean isInBlack(ChatDescActivity activity) { return activity.inBlack; }
    /**
     * Reads the role-60 admin flag from initGroupInfo.
     */
    public static boolean isGroupAdmin(ChatDescActivity activity) { return activity.isAdmin; }
    public static void showDeleteAction(ChatDescActivity activity) { activity.canDelete = true; }
    public static void showPinAction(ChatDescActivity activity) { activity.canPin = true; }
    /** Whether this user created the group, as passed in with the chat data. */
    public static boolean isOwner(ChatDescActivity activity) { return activity.chatDataForChatList.isCreateGroup; }
    /** groupType 1 is a private (one-to-one) red packet group, 2 a public group. */
    public static boolean isPrivateGroup(ChatDescActivity activity) { return activity.chatDataForChatList.groupType == 1; }
    /** The group's isSearchAndJoin value; "2" marks a newbie group. */
    public static String getGroupTypeValue(ChatDescActivity activity) { return activity.isNewbie; }
    public static void setShowGroupNotice(ChatDescActivity activity, boolean show) { activity.showGroupNotice = show; }
    public static boolean isGroupNoticeEnabled(ChatDescActivity activity) { return activity.showGroupNotice; }
    /**
     * Releases the dice dialog guard.
     */
    public static void clearShowDialog(ChatDescActivity activity) { activity.showDialog = false; }
    public static boolean isMoreExpanded(ChatDescActivity activity) { return activity.isShowQues; }
    public static void setShowGuide(ChatDescActivity activity, boolean show) { activity.showGuide = show; }
    public static boolean isGuideDismissed(ChatDescActivity activity) { return !activity.showGuide; }
    /** Red packets exist only while not online (status 1 hides them). */
    public static boolean isRedPacketEnabled(ChatDescActivity activity) { return !activity.isOnline; }
    /** The typed "#" and "&" shortcuts open money dialogs, which online mode does not offer. */
    public static boolean isShortcutDisabled(ChatDescActivity activity) { return activity.isOnline; }
    public static boolean isInputFocused(ChatDescActivity activity) { return activity.et_content.hasFocus(); }
    public static void hideSoftKeyboard(ChatDescActivity activity) { activity.hideSoftInput(); }
    /**
     * Treats any touch over a row as a touch on a message.
     */
    public static boolean isTouchOnMessageItem(ChatDescActivity activity, MotionEvent event) { return !activity.isTouchInRecyclerViewBlankArea(event); }
    /**
     * A jump to the bottom waits while a guide holds the list, history is loading or a batch is
     * being applied.
     */
    public static boolean canScrollToBottomSafely(ChatDescActivity activity) {
        return !activity.isGuideMode && !activity.isLoadingHistory && !activity.isProcessingBatch;
    }
    public static void performScrollToBottom(ChatDescActivity activity) { activity.scrollToBottom(); }
    /** New messages are waiting to be applied to the list. */
    public static boolean hasNewMessageArrived(ChatDescActivity activity) { return !activity.pendingMessages.isEmpty(); }
    /** The query string the H5 pages opened from the shortcuts get. */
    public static String getUrlParams(ChatDescActivity activity) { return activity.setLanguageParams(); }
    /**
     * Ignores empty text.
     */
    public static void copyText(ChatDescActivity activity, String text) { activity.copyText(text); }
    /**
     * Called by every outcome of the own-packet guide.
     */
    public static void handleGuideAction(ChatDescActivity activity, ViewGroup rootView, Message message, int position, boolean callOriginal) {
        activity.dismissGuideAndRestore(rootView, message, position, callOriginal);
    }
    /**
     * Same mapping as a tap on the side button.
     */
    public static void handleRedPacketClick(ChatDescActivity activity, RedPacketType type) { activity.onRedPacketClick(type); }

    /**
     * The user-info request needs the peer's numeric user ID, so a chat without one skips it.
     */
    public static boolean shouldSkipUserInfoRequest(ChatDescActivity activity) {
        // Digits only, so Integer.parseInt in checkBlackList can read it.
        String revUserID = activity.chatDataForChatList.revUserID;
        return TextUtils.isEmpty(revUserID) || !TextUtils.isDigitsOnly(revUserID);
    }

    /**
     * After the friendship check the banner's block label follows the blacklist, and the peer's
     * VIP info is refreshed.
     */
    public static void updateFriendMenu(ChatDescActivity activity) { activity.checkBlackList(); }

    /**
     * The help list changes the service menu's height, so the list padding follows it.
     */
    public static void updateMoreMenu(ChatDescActivity activity) { activity.adjustRecyclerViewPadding(); }

    /**
     * The transaction password is set, so the red packet flow opens.
     */
    public static void showRedPacket(ChatDescActivity activity) { activity.sendRedPacket(); }

    /**
     * A member of the group gets the input bar back, and with it the group's red packet and
     * coupon counts.
     */
    public static void showJoinedPanel(ChatDescActivity activity) {
        getLlChatDescBottom(activity).setVisibility(View.VISIBLE);
        // Counts and coupons are requested right after the bar shows.
        activity.getRedPackets();
        activity.getRedCoupon();
    }

    /**
     * A group without red packet counts still writes its type to the conversation's ex, which the
     * conversation list reads for the group tag.
     */
    public static void showGroupTypeInfo(ChatDescActivity activity, int groupType, String groupTypeValue) {
        // Writes type 0, so the conversation carries no open-packet flag.
        activity.setGroupInfo(0, groupType, groupTypeValue);
    }

    /**
     * After a grab the server's counts are the current ones, so they are fetched again.
     */
    public static void resetGrabState(ChatDescActivity activity) { activity.getRedPackets(); }

    /**
     * The guide stays on only while one of its stored flags is still set; a skipped or finished
     * guide turns it off.
     */
    public static void updateGuideState(ChatDescActivity activity) {
        // Without preferences the flag stays as it is.
        SPUtils sp = activity.spUtils;
        if (sp == null) {
            return;
        }
        // Once false it stays false, because the new value is ANDed with the old one.
        activity.showGuide = activity.showGuide
                && (sp.getBoolean("need_guide", false) || sp.getBoolean("need_send_guide", false));
    }

    /**
     * The send guide's next step is the tap it pointed at.
     */
    public static void showSendGuideNextStep(ChatDescActivity activity) { activity.ivReadPacket.performClick(); }

    /**
     * Only logs the text under the IM tag.
     */
    private static void onInitViewMessage(String text) {
        LogUtil.e(LogUtil.IM, text);
    }

    // 记录已抢红包，按类型代码缓存红包ID
    private void addGrabbedPacket(RedPacketType type, int packetId) {
        // Creates the ID list on first use and keeps each ID only once.
        int typeCode = getTypeCode(type);
        List<Integer> ids = grabbedPacketsMap.get(typeCode);
        if (ids == null) {
            ids = new ArrayList<>();
            grabbedPacketsMap.put(typeCode, ids);
        }
        // A repeated grab message does not add the same ID twice.
        if (!ids.contains(packetId)) {
            ids.add(packetId);
        }
    }

    /**
     * 添加好友：发送好友申请
     */
    private void addFriend(String userID) {
        // Empty IDs and the user's own ID are refused before any request.
        if (TextUtils.isEmpty(userID)) {
            return;
        }
        if (userID.equals(LoginLogic.getUserID())) {
            toast(getString(R.string.add_friend_self_hint));
            return;
        }
        // The request carries the default apply text; errors are logged and their text is shown as
        // a toast.
        OpenIMClient.getInstance().friendshipManager.addFriend(new OnBase<String>() {
            @Override
            public void onError(int code, String error) {
                ModelHelpers.logConcatenated(code, "添加好友失败|", "|", error, LogUtil.IM);
                toast(error);
            }

            @Override
            public void onSuccess(String data) {
                toast(getString(R.string.s_search_result_add_friend_success));
            }
        }, userID, getString(R.string.s_contact_apply_friend));
    }
}
