package com.gardera.daxin.ui_im.activity.chat;
import android.animation.ValueAnimator;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import androidx.annotation.RequiresApi;
import androidx.recyclerview.widget.LinearLayoutManager;
import com.blankj.utilcode.util.GsonUtils;
import com.hjq.base.BaseAdapter;
import com.hjq.shape.view.ShapeTextView;
import com.hjq.widget.layout.WrapRecyclerView;
import com.gardera.daxin.R;
import com.gardera.daxin.app.AppActivity;
import com.gardera.daxin.manager.StickyMessageManager;
import com.gardera.daxin.ui_im.adapter.ChatDescAdapter;
import com.gardera.daxin.ui_im.bean.ChatListToDesc;
import com.gardera.daxin.ui_im.bean.MessageEvent;
import com.gardera.daxin.ui_im.bean.RedPacketMsgBody;
import com.gardera.daxin.ui_im.entity.EX;
import com.gardera.daxin.ui_im.entity.NotificationMessage;
import com.gardera.daxin.ui_im.logic.ChatLogic;
import com.gardera.daxin.ui_im.logic.LoginLogic;
import com.gardera.daxin.utils.ChatLinkUtil;
import com.gardera.daxin.utils.CurrencyFormatter;
import com.gardera.daxin.utils.DataProcessor;
import com.gardera.daxin.utils.JsonParserUtil;
import com.gardera.daxin.utils.LogUtil;
import com.gardera.daxin.widget.GuideView;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import io.openim.android.sdk.models.GroupInfo;
import io.openim.android.sdk.models.Message;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * 聊天详情页
 */
public final  class ChatDescActivity extends AppActivity implements BaseAdapter.OnChildClickListener, OnRefreshListener, ChatDescAdapter.OnItemContentClickListener {

    private LinearLayout mChange;

    private LinearLayout ll_service_menu;


    private int mOriginalContentHeight = 0;

    private boolean mIsInAnimation = false;
    /**
     * 视图相关
     */
    private WrapRecyclerView mRecyclerView;
    // 标准的适配器
    private ChatDescAdapter mAdapter;
    private LinearLayoutManager layoutManager;

    private List<Message> mMessageList = new ArrayList<>();
    private List<Message> mOriginList = new ArrayList<>();

    private boolean isRefresh = false;
    private boolean isneedBottom = false;
    private boolean isFirst = true;

    private boolean isGroupDiss = false;
    private boolean isJoinGroup = false;

    private boolean isOnline = false;

    private LinearLayout ll_group_notice_top;

    private String tgLink = "";
    public GroupInfo groupInfo;
    private ChatListToDesc chatDataForChatList;
    private StickyMessageManager stickyManager;

    // 存储置顶消息数据
    private List<StickyMessageManager.StickyItem> stickyMessages = new ArrayList<>();

    /**
     * The no-argument Handler binds to the Looper of the thread that creates the activity.
     */
    private final Handler mHandler = new Handler();

    private List<Message> pendingMessages = new ArrayList<>();
    private boolean isProcessingBatch = false;

    private ShapeTextView tv_balance, tv_balance_return;
    private ImageView mIvShow;

     private String isNewbie = "0";

    // 添加标志，确保只加载一次
    private volatile boolean isLoadingHistory = false;


    // 向导模式状态
    private boolean isGuideMode = false;
    private GuideView guideRedView;
    private boolean isAutoScrolling = false;



    // 红包数据管理
    private Map<RedPacketType, RedPacketData> redPacketDataMap = new HashMap<>();
    private List<RedPacketData> currentVisibleRedPackets = new ArrayList<>(); // 当前可见的红包列表


    // 状态变量
    private boolean isBottomPanelVisible = false;
    private boolean isKeyboardVisible = false;


    // 红包类型枚举
    public enum RedPacketType {
        GUESS("guess", R.drawable.ic_guess_red_packet),
        SIZE("size", R.drawable.ic_size_red_packet),
        /**
         * BOOBY_TRAP and RED use the same icon.
         */
        BOOBY_TRAP("booby_trap", R.drawable.list_red_packet_count),
        RED("red", R.drawable.list_red_packet_count);

        private String type;
        private int iconRes;

        RedPacketType(String type, int iconRes) {
            this.type = type;
            this.iconRes = iconRes;
        }

        public int getIconRes() {
            return iconRes;
        }

        public String getType() {
            return type;
        }
    }

    // 红包数据类
    public static class RedPacketData {
        public RedPacketType type;
        public int count;
        /**
         * Null until a button is bound to this entry.
         */
        public View buttonView;

        public RedPacketData(RedPacketType type, int count) {
            this.type = type;
            this.count = count;
        }
    }

    private void applyServiceMenuPadding() {
        // 根据服务菜单高度动态设置RecyclerView的顶部padding
        int menuHeight = ll_service_menu.getHeight();
        // Height is 0 until the menu is measured. The method reschedules itself every 50 ms for as
        // long as it stays 0.
        if (menuHeight > 0) {
            // The top padding equals the menu height, so the first rows start below the menu.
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
            // RED has no list type, so a click on it does nothing.
            default:
                return;
        }
        // The list opens only when groupInfo exists and its ex is non-empty.
        if (groupInfo != null && !TextUtils.isEmpty(groupInfo.getEx())) {
            showRedList(redListType);
        } else {
            toast(getString(R.string.http_network_error));
        }
    }

    private void openTgLink(View view) {
        // An empty link does nothing.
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

        int headerCount = mRecyclerView.getHeaderViewsCount();

        if (mAdapter.getItemCount() == 0) {
            isGuideMode = false;
            return;
        }

        Message myRedPacketMessage = null;
        // 从后往前查找自己的红包
        List<Message> dataList = mAdapter.getData();
        // The scan runs from the newest message. It matches the first message whose EX parses and
        // whose sendID is this user, and content type is not checked.
        for (int i = dataList.size() - 1; i >= 0; i--) {
            Message message = mAdapter.getItem(i);
            EX exObj = JsonParserUtil.safeExParseFromMessage(message);
            if (exObj != null && ChatLogic.isSentByMe(exObj.getSendID())) {
                // Adapter positions count header views, so the header count is added to the data
                // index. For example, 1 header and index 4 give 5.
                myRedPacketPosition = headerCount + i;
                myRedPacketMessage = message;
                break;
            }
        }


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

    private void scrollToBottomPosition(int position) {
        View targetView = layoutManager.findViewByPosition(position);
        if (targetView != null) {
            // This scrolls only when the item's bottom is below the visible area. For example,
            // height 1000, paddingBottom 100 and item bottom 950 give a scroll of 50.
            int scrollDistance = targetView.getBottom() - (mRecyclerView.getHeight() - mRecyclerView.getPaddingBottom());
            if (scrollDistance > 0) {
                mRecyclerView.scrollBy(0, scrollDistance);
            }
        }

        // Cleared even when the item is not laid out and nothing was scrolled.
        isAutoScrolling = false;
    }

    /**
     * 找到目标View执行操作
     */
    private void runIfViewFound(int position, Runnable runnable) {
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
        // If the item is already laid out, the runnable runs now. Otherwise the list scrolls the
        // item to the top and checks once more after 300 ms.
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
        // Every bail-out calls restoreGuideMode so guide state does not stay half-set.
        if (targetView == null) {
            LogUtil.e("GuideView", "目标item为null");
            restoreGuideMode();
            return;
        }

        // 获取目标View中的iv_cdItem_redPacket_ll
        View targetRedPacketView = targetView.findViewById(R.id.iv_cdItem_redPacket_ll);
        if (targetRedPacketView == null) {
            LogUtil.e("GuideView", "目标View为null");
            restoreGuideMode();
            return;
        }

        // Only one GuideView may be attached at a time. A second request is dropped.
        if (guideRedView != null) {
            LogUtil.e("GuideView", "guideView已存在");
            restoreGuideMode();
            return;
        }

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
                        // Done and tapping the target both pass true. Skip passes false.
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

        // Attaching to the decor view lets the overlay cover the whole window. Scrolling is then
        // stopped so the target does not move away from the highlighted hole.
        decorView.addView(guideRedView);
        isGuideMode = true;
        mRecyclerView.stopScroll();
        LogUtil.e("GuideView", "GuideView已添加");
    }


    private void retryShowRedListFirst(int type, int retryCount) {
        // Each retry raises the count by one before trying again.
        tryShowRedListWithRetry(type, retryCount + 1);
    }

    private void retryShowRedListSecond(int type, int retryCount) {
        tryShowRedListWithRetry(type, retryCount + 1);
    }


    private static boolean sameClientMsgId(Message message, Message message2) {
        // message2's client ID must be non-null. message's may be null, which gives false.
        return message2.getClientMsgID().equals(message.getClientMsgID());
    }

    @RequiresApi
    private void processBatchMessages() {
        // Re-entry and empty-queue guard. Messages queued while a batch runs stay in
        // pendingMessages until the next call.
        if (isProcessingBatch || pendingMessages.isEmpty()) return;

        isProcessingBatch = true;
        try {
            // The pending messages are copied before the queue is cleared. The batch is then
            // appended to the list the adapter returns, so later adapter reads include these
            // messages.
            List<Message> toProcess = new ArrayList<>(pendingMessages);
            pendingMessages.clear();

            mOriginList = mAdapter.getMessageList();
            mOriginList.addAll(toProcess);

            // 已需要滚动到底部时不再继续判断
            for (Message message : toProcess) {
                if (isneedBottom) break;
                isneedBottom = shouldMessageCauseScroll(message);
            }
            processDataAsync(mOriginList, isneedBottom);
        }finally {

            // 重置标志，允许处理下一批消息
            isProcessingBatch = false;
        }
    }

    @RequiresApi
    private void processDataAsync(List<Message> originList, boolean needBottom) {
        // 使用增强版本处理数据
        DataProcessor.processDataAsyncEnhanced(originList, processedMessages -> {
            // Results are applied through mHandler, so the list and adapter are updated on the
            // thread whose Looper created the activity.
            mHandler.post(() -> {
                mMessageList = processedMessages;
                mAdapter.setData(processedMessages);

                // In guide mode, the list jumps to the user's own message instead of the bottom.
                // restoreGuideMode runs after either branch, but only when a scroll was requested.
                if (needBottom) {

                    if (isGuideMode) {
                        findSelfRedPacketAndGuide();
                    }else {
                        mAdapter.scrollToBottom(true);
                    }

                    restoreGuideMode();
                }
            });
        }, this, chatDataForChatList.conversationID, isOnline);

    }


    private void processImmediateMessageLogic(Message message) {
        EX exam = JsonParserUtil.safeExParseFromMessage(message);
        if (message.getContentType() == 110 && exam!=null ) {
            int state = exam.getType();
            RedPacketMsgBody redPacketMsgBody = GsonUtils.fromJson(message.getCustomElem().getData(), RedPacketMsgBody.class);
            // The id falls back to getRedPacketID when getId is 0. For example, getId 0 with
            // getRedPacketID 57 gives 57.
            int id = redPacketMsgBody.getId() == 0 ? redPacketMsgBody.getRedPacketID() : redPacketMsgBody.getId();

            if (state == 1) {
                // addRedPacket is posted before the isOnline check, so it goes out even when
                // online. The counters below change only when not online.
                EventBus.getDefault().post(new MessageEvent<>("addRedPacket", GsonUtils.toJson(message)));
                if (isOnline) return;
                RedPacketType redPacketTypeFromMsg = getRedPacketTypeFromMsg(redPacketMsgBody);
                boolean isEnable = (redPacketMsgBody.getType() == 4 || redPacketMsgBody.getType() == 6
                        || redPacketMsgBody.getRedPacketType() == 4 || redPacketMsgBody.getRedPacketType() == 6);
                boolean isDiscention = false;
                if (isEnable) {
                    if (String.valueOf(redPacketMsgBody.getToUserID()).equals(LoginLogic.getUserID())) {
                        isDiscention = true;
                    }
                }
                // When both type fields are 4, or both are 6, the count rises only if toUserID is
                // the current user. Any other combination, including a single field of 4 or 6, is
                // always counted.
                if ((redPacketMsgBody.getType() == 4 && redPacketMsgBody.getRedPacketType() == 4)
                        || (redPacketMsgBody.getType() == 6 && redPacketMsgBody.getRedPacketType() == 6)) {
                    if (isDiscention) {
                        increaseRedPacketCount(redPacketTypeFromMsg, id);
                    }
                } else {
                    increaseRedPacketCount(redPacketTypeFromMsg, id);
                }

            } else if (state == 2 || state == 3 || state == 4) {

                // When online, state 2, 3 and 4 messages post nothing and change no counts.
                if (isOnline) return;
                RedPacketType redPacketTypeFromMsg = getRedPacketTypeFromMsg(redPacketMsgBody);
                if (state == 3 || state == 4) {
                    EventBus.getDefault().post(new MessageEvent<>("removeRedPacket", id+""));

                    // A packet this user already grabbed was decremented in the state 2 path
                    // below. Returning here keeps it from being subtracted twice.
                    if (hasGrabbedPacket(redPacketTypeFromMsg, id)) {
                        return;
                    }

                    if (redPacketMsgBody.getType() == 4 && redPacketMsgBody.getRedPacketType() == 4) {
                        return;
                    }

                    if (redPacketMsgBody.getType() == 6 && redPacketMsgBody.getRedPacketType() == 6) {
                        return;
                    }

                    // The count is decreased only while positive. This keeps it from going below
                    // zero.
                    if (getCountByType(redPacketTypeFromMsg) > 0) {
                        decreaseRedPacketCount(redPacketTypeFromMsg, id);
                    }
                    return;
                }
                // The grab is recorded for every type, even 4 and 6, which are not decremented.
                // This lets a later state 3 or 4 message for the same id be skipped.
                if (LoginLogic.getUserID().equals(redPacketMsgBody.getGradUserID() + "")) {
                    if (!((redPacketMsgBody.getType() == 4 && redPacketMsgBody.getRedPacketType() == 4)
                            || (redPacketMsgBody.getType() == 6 && redPacketMsgBody.getRedPacketType() == 6))) {
                        if (getCountByType(redPacketTypeFromMsg) > 0) {
                            decreaseRedPacketCount(redPacketTypeFromMsg, id);
                        }
                    }
                    addGrabbedPacket(redPacketTypeFromMsg, id);
                }

                // Only state 2 messages reach this point, because states 3 and 4 have already
                // returned.
                if (redPacketMsgBody.getType() == 5 || redPacketMsgBody.getRedPacketType() == 5) {
                    EventBus.getDefault().post(new MessageEvent<>("refreshPlayer", GsonUtils.toJson(redPacketMsgBody)));
                }
            }

        } else if (message.getContentType() == 1519) {
            // 群组通知
            ll_group_notice_top.setVisibility(View.VISIBLE);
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
        for (int i = 0; i < messages.size(); i++) {
            Message message = messages.get(i);
            // Only content type 110 messages are checked against the status cache.
            if (message.getContentType() != 110) {
                continue;
            }
            boolean updated = DataProcessor.applyCachedStatusToRedPacket(message, conversationID);
            if (updated) {
                refreshed = true;
                // The header offset turns the data index into an adapter position.
                mAdapter.notifyItemChanged(headerOffset + i);
            }
        }
        if (refreshed) {
            LogUtil.e(LogUtil.IM, "已从缓存刷新部分红包消息");
        }
    }



    private void updateBalance(ValueAnimator animation) {
        // The animated value is in cents and is rounded to the nearest cent, so 1234.6f gives
        // 1235. A float holds every whole number of cents only up to 16,777,216.
        float animatedValue = (float) animation.getAnimatedValue();
        long balanceInCents = Math.round(animatedValue);
        tv_balance.setText(CurrencyFormatter.formatPhpAmountNoUnit(balanceInCents, false));
    }

    private void updateBalanceReturn(ValueAnimator animation) {
        float animatedValue = (float) animation.getAnimatedValue();
        long balanceInCents = Math.round(animatedValue);
        tv_balance_return.setText(CurrencyFormatter.formatPhpAmountNoUnit(balanceInCents, false));
    }



    private void refreshDraggableButtons() {
        initDraggableButtons();
    }

    private void refreshDraggableButtonsAgain() {
        initDraggableButtons();
    }

    private void adjustFloatingIfNeeded() {
        // Floating buttons are moved only while the keyboard or the bottom panel is showing.
        if (!isKeyboardVisible && !isBottomPanelVisible) return;
        adjustFloatingButtonsForBottomOffset();
    }

    private static boolean hasClientMsgId(String str, Message message) {
        // The message's client ID must be non-null. A null str gives false.
        return message.getClientMsgID().equals(str);
    }


    /**
     * These static accessors give other classes access to private state and helpers of a given
     * instance.
     */
    public static void callAdjustFloatingButtons(ChatDescActivity instance) {
        instance.adjustFloatingIfNeeded();
    }

    public static boolean isInAnimation(ChatDescActivity instance) {
        return instance.mIsInAnimation;
    }





    /**
     * This and callRefreshDraggableButtons both rebuild the buttons through initDraggableButtons.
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


    public static void markLoadingHistory(ChatDescActivity instance) {
        instance.isLoadingHistory = true;
    }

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

    public static void callTryShowRedListWithRetry(ChatDescActivity instance, int type, int retryCount) {
        instance.retryShowRedListFirst(type, retryCount);
    }

    public static LinearLayout getChange(ChatDescActivity instance) {
        return instance.mChange;
    }

    public static void markGroupDismissed(ChatDescActivity instance) {
        instance.isGroupDiss = true;
    }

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

}
