package com.gardera.daxin.ui_im.activity.chat;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.SPUtils;
import com.hjq.base.BaseAdapter;
import com.hjq.http.EasyHttp;
import com.hjq.http.listener.HttpCallbackProxy;
import com.hjq.shape.layout.ShapeLinearLayout;
import com.hjq.shape.view.ShapeTextView;
import com.hjq.toast.Toaster;
import com.gardera.daxin.R;
import com.gardera.daxin.app.AppActivity;
import com.gardera.daxin.http.api_im.GetUserApi;
import com.gardera.daxin.http.api_im.InitializeApi;
import com.gardera.daxin.http.api_im.redPacket.CouponListApi;
import com.gardera.daxin.http.model.HttpData;
import com.gardera.daxin.http.model.ModelHelpers;
import com.gardera.daxin.ui_im.adapter.ChatDescAdapter;
import com.gardera.daxin.ui_im.bean.ChatListToDesc;
import com.gardera.daxin.ui_im.entity.EX;
import com.gardera.daxin.ui_im.logic.LoginLogic;
import com.gardera.daxin.utils.DraggableHelper;
import com.gardera.daxin.utils.JsonParserUtil;
import com.gardera.daxin.utils.LogUtil;
import com.gardera.daxin.widget.GuideView;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import io.openim.android.sdk.OpenIMClient;
import io.openim.android.sdk.listener.OnBase;
import io.openim.android.sdk.models.Message;
import io.openim.android.sdk.models.UserInfo;
import java.util.ArrayList;
import java.util.List;

/**
 * 聊天窗口
 */
public final class ChatDescActivity extends AppActivity implements BaseAdapter.OnChildClickListener, //消息点击事件
        OnRefreshListener, ChatDescAdapter.OnItemContentClickListener  {


    // 声明按钮引用
    private DraggableHelper tgHelper;
    private DraggableHelper zaloHelper;
    private int buttonSize;
    private boolean isDraggableInit = false;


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


    private InitializeApi.Bean initBean;

    private SmartRefreshLayout mRefreshLayout;
    private LinearLayout ll_service_menu, ll_create_group,llChat,llContent,ll_auto_count, ll_coupon_count, ll_chatDesc_bottom;
    private ShapeLinearLayout ll_bottom_content;
    /// 红包容器
    private LinearLayout llRedPacketContainer;

    /**
     * 临时存新消息
     */
    private List<Message> pendingMessages = new ArrayList<>();
    /**
     * Compared with "2" in getRedCoupon; the default "0" skips the coupon request.
     */
    private String isNewbie = "0";

    // 标记是否正在加载初始数据
    private volatile boolean isLoadingHistory = false;

    // 临时存放加载期间收到的新消息
    private final List<Message> pendingMessagesDuringLoad = new ArrayList<>();

    // 引导视图及引导模式
    private GuideView guideRedView;
    /**
     * Checked before isLoadingHistory, so guide-mode buffering wins when both are set.
     */
    private boolean isGuideMode = false;
    // 引导期间收到的新消息
    private final List<Message> pendingMessagesDuringGuide = new ArrayList<>();

    // 各类红包数量
    private int guessCount = 0;
    private int sizeCount = 0;
    private int boobyTrapCount = 0;

    private int parentHeight;

    // 底部面板状态
    private boolean isBottomPanelVisible = false;
    private int currentPanelType = -1;
    private int currentPanelHeight = 0;

    // 键盘状态管理
    private boolean isKeyboardVisible = false;
    private int keyboardHeight = 0;
    private boolean isPositionAdjusted = false;

    private boolean firstTime = false;


    // 红包类型枚举
    public enum RedPacketType {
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
     * Routes one incoming message. A message is kept only if it belongs to this screen's
     * conversation and its clientMsgID is in neither mOriginList nor pendingMessages. Guide mode
     * is checked before history loading, so a message that arrives during both goes to the guide
     * buffer.
     */
    private void addNewMessage(Message newMessage) {
        LogUtil.e(LogUtil.IM, "发送者|" + newMessage.getSendID() +"|接收者|"+newMessage.getRecvID() +"|群ID|"+newMessage.getGroupID());
        JsonParserUtil.safeExParseFromMessage(newMessage); // 解析 ex 字段
        boolean isMessageForThisSession = false;
        // Session type 1 is treated as a private chat and every other value as a group chat.
        if (newMessage.getSessionType() == 1) {
            // 私聊：检查消息是否与当前会话相关（发送方或接收方）
            if ((LoginLogic.getUserID().equals(newMessage.getSendID()) || LoginLogic.getUserID().equals(newMessage.getRecvID()))
                    && TextUtils.isEmpty(chatDataForChatList.revGroupID)) {
                isMessageForThisSession = true;
            }
        } else {
            // 群聊：检查消息的groupID是否与chatDataForChatList.revGroupID匹配
            if (chatDataForChatList.revGroupID.equals(newMessage.getGroupID()) && TextUtils.isEmpty(chatDataForChatList.revUserID)) {
                isMessageForThisSession = true;
            }
        }  // 验证是否属于当前会话

        if (isMessageForThisSession) {
            // Any message for this conversation switches from the create-group view to the chat
            // view, including duplicates.
            ll_create_group.setVisibility(View.GONE);
            llChat.setVisibility(View.VISIBLE);
            if (!isIdExistInList(mOriginList,newMessage.getClientMsgID()) && !isIdExistInList(pendingMessages,newMessage.getClientMsgID())) {
                // ========== 1. 判断是否在引导模式 ==========
                if (isGuideMode) {
                    // 引导模式：先暂存，不处理
                    synchronized (pendingMessagesDuringGuide) {
                        pendingMessagesDuringGuide.add(newMessage);
                    }
                    LogUtil.e(LogUtil.IM, "引导模式中，暂存新消息，clientMsgId=" + newMessage.getClientMsgID());
                    return;
                }
                // ========== 2. 判断是否正在加载历史消息，加载期间先暂存 ==========
                if (isLoadingHistory) {
                    synchronized (pendingMessagesDuringLoad) {
                        pendingMessagesDuringLoad.add(newMessage);
                    }
                    LogUtil.e(LogUtil.IM, "正在加载历史消息，新消息暂存，clientMsgId=" + newMessage.getClientMsgID());
                    return;
                }
                // The message goes into pendingMessages before it is processed, so a repeat of the
                // same clientMsgID is caught by the duplicate check above.
                pendingMessages.add(newMessage);
                processImmediateMessageLogic(newMessage);
                scheduleBatchProcess();
            } else {
                // A duplicate is not queued again; only mRefreshLayout.l() is called.
                mRefreshLayout.l();
            }
        }

    }

    /**
     * 根据键盘和底部面板的高度调整悬浮按钮位置
     */
    private void adjustFloatingButtonsForBottomOffset() {
        // Returns when the buttons are not set up yet or neither helper exists.
        if (!isDraggableInit || (tgHelper == null && zaloHelper == null)) {
            return;
        }
        // 按钮正在被拖动或触摸时不调整
        if ((tgHelper != null && (tgHelper.isBeingDragged() || tgHelper.isBeingTouched()))
                || (zaloHelper != null && (zaloHelper.isBeingDragged() || zaloHelper.isBeingTouched()))) {
            LogUtil.e(LogUtil.IM, "⏭️ 按钮正在被触摸或拖动，跳过位置调整");
            return;
        }

        // The keyboard and panel heights add up. A visible panel counts only when its height is
        // above 0.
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

        // With no offset the buttons go back to their reset position instead of being placed here.
        // isPositionAdjusted is not set on this path.
        if (bottomOffset == 0) {
            LogUtil.e(LogUtil.IM, "📏 偏移量为0，重置按钮位置");
            resetFloatingButtonsPosition();
            return;
        }
        ModelHelpers.logValue(bottomOffset, "📏 底部总偏移量: ", LogUtil.IM);

        // 可用高度至少能放下两个按钮
        int availableHeight = Math.max(parentHeight - bottomOffset, dpToPx(20) + buttonSize * 2);
        int bottomSafeZone = dpToPx(20);
        int gap = dpToPx(10);

        if (tgHelper != null && zaloHelper != null) {
            // 两个按钮都存在时，上下排列：Zalo 在下方，TG 在其上方
            float zaloBaseY = availableHeight - buttonSize - bottomSafeZone;
            float zaloY = Math.max(dpToPx(10), zaloBaseY);
            zaloHelper.getTargetView().setY(zaloY);

            float tgBaseY = zaloY - buttonSize - gap;
            float tgY = Math.max(dpToPx(10), tgBaseY);
            tgHelper.getTargetView().setY(tgY);

            // Both helpers get the reduced height instead of parentHeight.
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
        isPositionAdjusted = true;
    }

    private void adjustRecyclerViewPadding() {
        if (ll_service_menu.getVisibility() == View.VISIBLE) {
            // Runs only while the service menu is visible. The work is posted to run later on the
            // UI thread, not inline.
            ll_service_menu.post(new ChatDescRunnable(this, 3));
        }
    }

    /**
     * 拉黑联系人
     */
    private void blockContact() {
        // Only success is handled: on success the block flag and the label are updated.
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
        // Unblocking also hides the blocked layout.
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
        // An empty or null blacklist clears inBlack. A non-empty list sets it only when the peer
        // is found and never clears it. The user-info request below runs whether or not the peer
        // is blocked.
        OpenIMClient.getInstance().friendshipManager.getBlacklist(new OnBase<List<UserInfo>>() {
            @Override
            public void onSuccess(List<UserInfo> list) {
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
                                    // Success needs code 200 and non-null data. With a null ex
                                    // nothing is applied and no toast is shown.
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
        // Null or empty text is ignored silently, without a toast.
        if (TextUtils.isEmpty(text)) {
            return;
        }
        ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData name = ClipData.newPlainText("message", text);
        clipboardManager.setPrimaryClip(name);
        Toaster.d(getString(R.string.s_group_copy_success));
    }

    /**
     * 创建红包按钮（默认隐藏）
     */
    private View createRedPacketButton(RedPacketType type, int index) {
        // Inflating against the container without attaching gives the view
        // LinearLayout.LayoutParams, which the cast below relies on.
        View itemView = LayoutInflater.from(this).inflate(R.layout.item_red_packet_button, llRedPacketContainer, false);
        ImageView ivIcon = itemView.findViewById(R.id.iv_red_packet_icon);
        ShapeTextView tvCount = itemView.findViewById(R.id.tv_red_packet_count);
        ivIcon.setImageResource(type.getIconRes());
        itemView.setOnClickListener(v -> onRedPacketButtonClick(type, v));
        // The button stays hidden until the counts are shown.
        itemView.setVisibility(View.GONE);
        // 第一个按钮去掉上边距
        if (index == 0) {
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
        int beforeCount = getCountByType(packetType);
        LogUtil.e(LogUtil.IM, "decreaseRedPacketCount before: " + packetType.name() + " = " + beforeCount + ", packetId=" + packetId);

        // Counts never drop below 0. RED has no counter, so its count stays 0, but the display is
        // still refreshed.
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
        updateRedPacketDisplay(guessCount, sizeCount, boobyTrapCount);
    }

    // 引导相关方法

    private void dismissGuideAndRestore(ViewGroup rootView, Message msg, int position, boolean callOriginal) {
        // 1. 移除引导视图
        if (guideRedView != null) {
            // Order matters here: the view is removed and the flag stored first, then the original
            // click runs while guide mode is still set, and guide mode is restored last.
            rootView.removeView(guideRedView);
            guideRedView = null;
        }

        // 2. 标记引导已显示
        if (spUtils != null) {
            // When spUtils is null this flag is not stored.
            spUtils.put("need_send_guide", false,false);
        }

        // 3. 调用原方法
        if (callOriginal) {
            onContentClick(position);
        }

        // 4. 恢复引导模式
        restoreGuideMode();
    }

    /**
     * 历史消息加载完成，处理加载期间暂存的新消息
     */
    private void finishLoadingHistory() {
        // The flag is cleared before the buffer is drained, so messages that arrive from now on
        // take the normal path in addNewMessage.
        isLoadingHistory = false;
        if (!pendingMessagesDuringLoad.isEmpty()) {
            synchronized (pendingMessagesDuringLoad) {
                pendingMessages.addAll(pendingMessagesDuringLoad);
                pendingMessagesDuringLoad.clear();
            }
            scheduleBatchProcess();
        }
    }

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
        // Only isNewbie "2" fetches coupons; the default "0" never does.
        if (!isNewbie.equals("2")) {
            return;
        }
        EasyHttp.post(this).api(new CouponListApi())
                .request(new HttpCallbackProxy<HttpData<CouponListApi.Bean>>(this) {
                    @Override
                    public void onHttpFail(@NonNull Throwable e) {
                        // A failed request is dropped without any message to the user.
                        e.fillInStackTrace();
                    }

                    @Override
                    public void onHttpSuccess(@NonNull HttpData<CouponListApi.Bean> data) {
                        if (data.getCode() == 200 && data.getData() != null) {
                            setRealCouponCount(ChatDescActivity.this, data.getData().getCanUseCount());
                            // A count of 0 or less hides the badge. Above 99 it shows "99+": for
                            // example, 150 shows "99+" and 42 shows "42".
                            if (getRealCouponCount(ChatDescActivity.this) <= 0) {
                                getLlCouponCount(ChatDescActivity.this).setVisibility(View.GONE);
                                return;
                            }
                            getLlCouponCount(ChatDescActivity.this).setVisibility(View.VISIBLE);
                            if (getRealCouponCount(ChatDescActivity.this) > 99) {
                                getTvCouponCount(ChatDescActivity.this).setText("99+");
                                return;
                            }
                            getTvCouponCount(ChatDescActivity.this)
                                    .setText(String.valueOf(getRealCouponCount(ChatDescActivity.this)));
                            return;
                        }
                        // A reply that is not 200, or has no data, shows the server's message.
                        Toaster.d(data.getMessage());
                    }
                });
    }

    /**
     * Static accessors give code outside this class access to private fields and methods.
     */
    public static LinearLayout getLlContent(ChatDescActivity chatDescActivity) { return chatDescActivity.llContent; }
    public static void setCurrentPanelType(ChatDescActivity chatDescActivity, int i) { chatDescActivity.currentPanelType = i; }
    public static void applyUserInfo(ChatDescActivity chatDescActivity, int i, int i2) { chatDescActivity.setUserInfo(i, i2); }

    public static LinearLayout getLlRedPacketContainer(ChatDescActivity chatDescActivity) { return chatDescActivity.llRedPacketContainer; }
    public static void resetFirstTime(ChatDescActivity chatDescActivity) { chatDescActivity.firstTime = false; }
    /**
     * Passes an empty string as the second argument.
     */
    public static void showDefaultDiceWar(ChatDescActivity chatDescActivity, int i) { chatDescActivity.showDiceWar(i, ""); }

    public static LinearLayout getLlAutoCount(ChatDescActivity chatDescActivity) { return chatDescActivity.ll_auto_count; }
    public static void clearGuideRedView(ChatDescActivity chatDescActivity) { chatDescActivity.guideRedView = null; }
    public static void showDefaultRedList(ChatDescActivity chatDescActivity) { chatDescActivity.showRedList(1); }

    public static ShapeLinearLayout getLlBottomContent(ChatDescActivity chatDescActivity) { return chatDescActivity.ll_bottom_content; }
    public static void setInBlack(ChatDescActivity chatDescActivity, boolean z) { chatDescActivity.inBlack = z; }
    public static void openDicePacketDesc(ChatDescActivity chatDescActivity, int i) { chatDescActivity.toDicePacketDesc(i, 1); }

    public static LinearLayout getLlChatDescBottom(ChatDescActivity chatDescActivity) { return chatDescActivity.ll_chatDesc_bottom; }
    public static void setInitBean(ChatDescActivity chatDescActivity, InitializeApi.Bean bean) { chatDescActivity.initBean = bean; }
    public static void openReadPacketDesc(ChatDescActivity chatDescActivity, int i, int i2, int i3) { chatDescActivity.toReadPacketDesc(i, i2, i3); }

    public static boolean matchesMessageId(String content, Message message) { return isMessageIdMatch(content, message); }
    public static LinearLayout getLlCouponCount(ChatDescActivity chatDescActivity) { return chatDescActivity.ll_coupon_count; }
    public static void setInviteCode(ChatDescActivity chatDescActivity, String str) { chatDescActivity.inviteCode = str; }
    public static void retryShowRedList(ChatDescActivity chatDescActivity) { chatDescActivity.tryShowRedListWithRetry(1, 0); }
}
