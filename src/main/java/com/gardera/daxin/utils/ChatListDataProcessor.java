/*
 * Turns IM SDK conversation records into display rows for a chat list: it drops system-account
 * conversations, marks the customer-service conversation, reads flags such as VIP level, group
 * type, newbie group and red packet from EX JSON, and orders the rows. A full load runs
 * processConversationList, which filters and sorts, then fills attributes and reports through
 * DataLoadCallback. Incremental events go through processNewConversations, which merges and
 * re-sorts, or through processConversationChanges, which updates rows in place or asks for a full
 * reload. In both sort routines customer-service rows come first, then pinned rows by descending
 * pin position, then the rest by newest message. One shared instance keeps the highest pin
 * position in lastPin, guarded by a lock, plus an online flag that every attribute pass
 * overwrites.
 */
package com.gardera.daxin.utils;

import android.text.TextUtils;

import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.SPUtils;
import com.hjq.http.EasyHttp;
import com.hjq.http.listener.OnHttpListener;
import com.gardera.daxin.R;
import com.gardera.daxin.app.AppApplication;
import com.gardera.daxin.http.api_im.InitializeApi;
import com.gardera.daxin.http.api_im.PhoneLoginAPi;
import com.gardera.daxin.http.api_im.group.GetMembersInfoApi;
import com.gardera.daxin.http.model.HttpData;
import com.gardera.daxin.ui_im.entity.EX;
import com.gardera.daxin.ui_im.entity.NotificationMessage;
import com.gardera.daxin.ui_im.logic.LoginLogic;

import io.openim.android.sdk.models.ConversationInfo;
import io.openim.android.sdk.models.GroupInfo;
import io.openim.android.sdk.models.Message;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 会话列表数据处理工具类
 * 统一处理会话列表的过滤、排序和EX解析
 */
public class ChatListDataProcessor {

    private static final String TAG = "ChatListDataProcessor";
    /**
     * Set lazily by getInstance; the constructor is private, so callers reach the processor only
     * through that method.
     */
    private static ChatListDataProcessor instance;
    
    // 全局lastPin缓存，统一管理
    private int lastPin = 0;
    /**
     * Every read and write of lastPin in this class happens inside a synchronized block on this
     * object.
     */
    private final Object lastPinLock = new Object();
    
    // 初始化状态缓存
    private Map<String, GroupInfo> groupInfoCache = new HashMap<>();
    private Map<String, GetMembersInfoApi.Bean> userInfoCache = new HashMap<>();
    /**
     * Emptied by clearCache together with the other two maps.
     */
    private Map<String, Integer> redPacketCountCache = new HashMap<>();
    /**
     * Declared as a Boolean object so that clearCache can set it to null. checkInitialization
     * overwrites it from the server response, and each attribute pass recomputes it before copying
     * it into items.
     */
    private Boolean isOnline = true; // 默认为true
    /**
     * Holds the tasks waiting on one InitializeApi request. A size above one means a request is
     * already in flight, and the list is emptied after its response.
     */
    private List<Runnable> pendingTasks = new ArrayList<>();

    private ChatListDataProcessor() {
        // 私有构造函数
    }

    /**
     * Creates the shared processor on first use. The null check is repeated under the class lock
     * so that a thread which waited for the lock does not build a second instance.
     */
    public static ChatListDataProcessor getInstance() {
        if (instance == null) {
            synchronized (ChatListDataProcessor.class) {
                if (instance == null) {
                    instance = new ChatListDataProcessor();
                }
            }
        }
        return instance;
    }

    /**
     * 检查初始化状态，完成后依次执行等待中的任务
     *
     * @param runnable 初始化检查完成后要执行的任务
     */
    private void checkInitialization(Runnable runnable) {
        // A null runnable is not queued, but it still starts a request when no other task is
        // waiting.
        if (runnable != null) {
            pendingTasks.add(runnable);
        }
        // 已有请求在进行中，只排队等待
        if (pendingTasks.size() > 1) {
            // Example: call one queues A (size 1) and sends the request; call two queues B (size
            // 2) and returns here; the single response then runs A and then B.
            return;
        }
        // The request is tied to the application context, not to a screen, so no activity
        // lifecycle can cancel it.
        EasyHttp.post(AppApplication.getInstance())
                .api(new InitializeApi())
                .request(new OnHttpListener<HttpData<InitializeApi.Bean>>() {
                    @Override
                    public void onHttpFail(Throwable e) {
                        LogUtil.e(TAG, "初始化检查失败: " + e.getMessage());
                        // On a network failure the user counts as offline, yet every queued task
                        // still runs so that no caller is left waiting.
                        isOnline = Boolean.FALSE;
                        for (Runnable task : pendingTasks) {
                            // Each task runs inside its own try, so one task that throws does not
                            // stop the tasks after it.
                            try {
                                task.run();
                            } catch (Exception e1) {
                                LogUtil.e(TAG, "执行初始化任务失败: " + e1.getMessage());
                            }
                        }
                        // Emptying the queue lets the next call start a fresh request instead of
                        // only queueing.
                        pendingTasks.clear();
                    }

                    @Override
                    public void onHttpSuccess(HttpData<InitializeApi.Bean> data) {
                        // Online only when all three hold: HTTP code 200, a non-null body, and
                        // status 1. Any other response marks the user offline.
                        if (data.getCode() == 200 && data.getData() != null && data.getData().getStatus() == 1) {
                            isOnline = Boolean.TRUE;
                        } else {
                            isOnline = Boolean.FALSE;
                        }
                        for (Runnable task : pendingTasks) {
                            try {
                                task.run();
                            } catch (Exception e) {
                                LogUtil.e(TAG, "执行初始化任务失败: " + e.getMessage());
                            }
                        }
                        pendingTasks.clear();
                    }
                });
    }

    /**
     * 会话项封装类
     */
    public static class ChatListItem {

        /**
         * 会话信息
         */
        private ConversationInfo conversationInfo;
        /**
         * Starts false and changes only through setSelected; nothing in this file sets it.
         */
        private boolean isSelected = false;
        /**
         * 是否在线
         */
        private boolean isOnline;
        /**
         * 是否开启声音
         */
        private boolean openSound;
        /**
         * 是否是vip
         */
        private boolean isVip;
        /**
         * vip等级
         */
        private int vipLevel;
        /**
         * 原本vip，用于是否免费判断
         */
        private int originVip;
        /**
         * 群类型：1=大福利群，2=普通群
         */
        private int groupType;
        /**
         * 是否是新手群
         */
        private boolean isNewbie = false; // 默认不是新手
        /**
         * 是否为大型福利群
         */
        private int bigNew;
        /**
         * 是否有红包
         */
        private boolean hasRedPacket;
        /**
         * 用户信息（用于缓存）
         */
        private GetMembersInfoApi.Bean userInfo;
        /**
         * 群组信息（用于缓存）
         */
        private GroupInfo groupInfo;
        /**
         * 红包数量（用于缓存）
         */
        private int redPacketCount;
        /**
         * 是否是客服
         */
        private boolean isCustomerService = false; // 默认不是客服

        /**
         * Only the conversation is set here; every other flag keeps its default until an attribute
         * pass fills it in.
         */
        public ChatListItem(ConversationInfo conversationInfo) {
            this.conversationInfo = conversationInfo;
        }

        // Getters and Setters
        public ConversationInfo getConversationInfo() {
            return conversationInfo;
        }

        public boolean isSelected() {
            return isSelected;
        }

        public void setSelected(boolean selected) {
            isSelected = selected;
        }

        public boolean isOnline() {
            return isOnline;
        }

        public void setOnline(boolean online) {
            isOnline = online;
        }

        public boolean isOpenSound() {
            return openSound;
        }

        public void setOpenSound(boolean openSound) {
            this.openSound = openSound;
        }

        public boolean isVip() {
            return isVip;
        }

        public void setVip(boolean vip) {
            isVip = vip;
        }

        public int getVipLevel() {
            return vipLevel;
        }

        public void setVipLevel(int vipLevel) {
            this.vipLevel = vipLevel;
            // isVip is derived from the level, so a level of 0 or below clears a flag set earlier
            // by setVip(true).
            this.isVip = vipLevel > 0;
        }

        public int getOriginVip() {
            return originVip;
        }

        public void setOriginVip(int originVip) {
            this.originVip = originVip;
        }

        public int getGroupType() {
            return groupType;
        }

        public void setGroupType(int groupType) {
            this.groupType = groupType;
        }

        public boolean isNewbie() {
            return isNewbie;
        }

        public void setNewbie(boolean newbie) {
            isNewbie = newbie;
        }

        public int getBigNew() {
            return bigNew;
        }

        public void setBigNew(int bigNew) {
            this.bigNew = bigNew;
        }

        public boolean isCustomerService() {
            return isCustomerService;
        }

        public void setCustomerService(boolean customerService) {
            isCustomerService = customerService;
        }

        public boolean hasRedPacket() {
            return hasRedPacket;
        }

        public void setHasRedPacket(boolean hasRedPacket) {
            this.hasRedPacket = hasRedPacket;
        }

        public GetMembersInfoApi.Bean getUserInfo() {
            return userInfo;
        }

        public void setUserInfo(GetMembersInfoApi.Bean userInfo) {
            this.userInfo = userInfo;
        }

        public GroupInfo getGroupInfo() {
            return groupInfo;
        }

        public void setGroupInfo(GroupInfo groupInfo) {
            this.groupInfo = groupInfo;
        }

        public int getRedPacketCount() {
            return redPacketCount;
        }

        public void setRedPacketCount(int redPacketCount) {
            this.redPacketCount = redPacketCount;
            // The flag is true only for a count of exactly 1. A count of 0, or of 2, leaves it
            // false.
            this.hasRedPacket = redPacketCount == 1;
        }
    }

    /**
     * 清理缓存
     */
    public void clearCache() {
        groupInfoCache.clear();
        userInfoCache.clear();
        redPacketCountCache.clear();
        // After this, isOnline stays null until checkInitialization or an attribute pass assigns
        // it again.
        isOnline = null;
        // Queued tasks are dropped here without being run.
        pendingTasks.clear();
    }

    /**
     * 处理新增会话列表
     *
     * @param conversationList 当前的conversationList
     * @param existingItems    已存在的items
     * @param callback         回调
     */
    public void processNewConversations(List<ConversationInfo> conversationList,
                                        List<ChatListItem> existingItems,
                                        DataLoadCallback callback) {
        // Null or empty input returns without calling the callback at all.
        if (conversationList == null || conversationList.isEmpty() || existingItems == null) {
            return;
        }

        // 加载客服用户ID
        PhoneLoginAPi.Bean bean = (PhoneLoginAPi.Bean) GsonUtils.fromJson(LoginLogic.getUserLoginInfo(), PhoneLoginAPi.Bean.class);
        if (bean != null) {
            bean.getCustomerUserID();
        }
        // This per-user preferences file stores set_service_success_count, which is added to the
        // customer-service conversation's unread count.
        SPUtils customerIDSP = SPUtils.getInstance("sp_userid_" + LoginLogic.getUserID());

        // 找出真正的新会话
        List<ChatListItem> newItems = new ArrayList<>();
        // The label lets a match found in the inner scan of existing items skip straight to the
        // next incoming conversation.
        outerLoop:
        for (ConversationInfo info : conversationList) {
            // 过滤系统会话
            if (info.getUserID().equals("imAdmin") || info.getUserID().equals("openIMAdmin")) {
                continue;
            }

            // 过滤群已解散消息
            Message message = (Message) GsonUtils.fromJson(info.getLatestMsg(), Message.class);
            // The latest message is parsed from its JSON first; conversations whose latest message
            // has type 1201 are left out before the duplicate check runs.
            if (message != null && message.getContentType() == 1201) {
                continue;
            }

            // 检查是否在已有items中
            String conversationID = info.getConversationID();
            // A linear scan of the current rows; any ID already present means this is an update,
            // not a new conversation.
            for (ChatListItem item : existingItems) {
                if (item.getConversationInfo().getConversationID().equals(conversationID)) {
                    continue outerLoop; // 不是新会话，跳过
                }
            }

            // 创建新的ChatListItem
            ChatListItem item = new ChatListItem(info);

            // 处理客服相关
            if (bean != null && String.valueOf(bean.getCustomerUserID()).equals(info.getUserID())) {
                // 客服会话特殊处理
                int unreadCount = info.getUnreadCount() + customerIDSP.getInt("set_service_success_count", 0);
                // The ConversationInfo itself is changed, so the caller's object now holds the
                // sum. Example: 2 SDK unread plus a stored count of 3 gives 5.
                info.setUnreadCount(unreadCount);
                // Replaces the row built above with one over the same, now-adjusted info, so that
                // it can be flagged as customer service.
                item = new ChatListItem(info);
                item.setCustomerService(true);
            }

            // 设置属性
            setItemAttributesFromEx(item);
            newItems.add(item);
        }

        // When every incoming conversation is filtered out or already present, the callback is not
        // called.
        if (!newItems.isEmpty()) {
            // 合并所有items
            List<ChatListItem> allItems = new ArrayList<>(existingItems);
            // existingItems itself is not modified; the merged copy is sorted and handed to the
            // callback.
            allItems.addAll(newItems);

            // 重新排序
            List<ChatListItem> sortedItems = sortConversationList(allItems);

            // 更新全局lastPin缓存
            updateLastPinFromItems(sortedItems);

            if (callback != null) {
                // The callback gets a new list with customer service first, then pinned rows, then
                // rows by recency.
                callback.onDataLoaded(sortedItems);
            }
        }
    }

    /**
     * 处理会话列表变化（带回调）
     *
     * @param updatedConversations 更新的conversationInfo列表
     * @param existingItems        已存在的item列表
     * @param callback             回调
     */
    public void processConversationChanges(List<ConversationInfo> updatedConversations,
                                           List<ChatListItem> existingItems,
                                           DataLoadCallback callback) {
        // Null or empty input returns at once, with no callback.
        if (updatedConversations == null || updatedConversations.isEmpty() || existingItems == null) {
            return;
        }

        // 创建ID到ConversationInfo的映射
        Map<String, ConversationInfo> updatedConversationMap = new HashMap<>();
        for (ConversationInfo info : updatedConversations) {
            // If two entries share an ID, the later one in the list wins.
            updatedConversationMap.put(info.getConversationID(), info);
        }

        // 加载客服用户ID
        PhoneLoginAPi.Bean bean = (PhoneLoginAPi.Bean) GsonUtils.fromJson(LoginLogic.getUserLoginInfo(), PhoneLoginAPi.Bean.class);
        if (bean != null) {
            bean.getCustomerUserID();
        }
        SPUtils customerIDSP = SPUtils.getInstance("sp_userid_" + LoginLogic.getUserID());

        // 检查是否需要全量刷新
        boolean needFullRefresh = false;

        // An index loop is used so that a row can be replaced in place with set(i) and its
        // position reported to onItemUpdated.
        for (int i = 0; i < existingItems.size(); i++) {
            ChatListItem item = existingItems.get(i);
            String conversationID = item.getConversationInfo().getConversationID();

            if (updatedConversationMap.containsKey(conversationID)) {
                ConversationInfo existingInfo = item.getConversationInfo();
                ConversationInfo updatedInfo = updatedConversationMap.get(conversationID);

                // 检查关键属性变化
                boolean pinChanged = updatedInfo.isPinned() != existingInfo.isPinned();
                // Both EX strings are parsed; a missing or unparsable EX counts as pin position 0
                // on either side.
                boolean pinPosChanged = getPinPosFromEx(existingInfo.getEx()) != getPinPosFromEx(updatedInfo.getEx());
                // Any difference in latest-message time, even an older one, counts as a change
                // that needs re-ordering.
                boolean timeChanged = updatedInfo.getLatestMsgSendTime() != existingInfo.getLatestMsgSendTime();

                // 特殊处理客服会话
                if (bean != null && String.valueOf(bean.getCustomerUserID()).equals(updatedInfo.getUserID())) {
                    // 客服会话不需要全量刷新
                    int unreadCount = updatedInfo.getUnreadCount() + customerIDSP.getInt("set_service_success_count", 0);
                    // The stored service count is added to the SDK unread count each time this
                    // conversation arrives in a change batch.
                    updatedInfo.setUnreadCount(unreadCount);
                    ChatListItem newItem = new ChatListItem(updatedInfo);
                    newItem.setCustomerService(true);

                    // 设置属性
                    setItemAttributesFromEx(newItem);

                    // 更新items
                    existingItems.set(i, newItem);

                    // 触发单个item更新回调
                    if (callback != null) {
                        // Customer-service rows are always replaced in place, whatever changed,
                        // because they stay at the top of the list.
                        callback.onItemUpdated(i, newItem);
                    }
                } else if (pinChanged || pinPosChanged || timeChanged) {
                    // A pin state, pin position or time change can move the row, so an in-place
                    // update is not enough.
                    needFullRefresh = true;
                    // Rows before index i have already been replaced and reported; the rows after
                    // it are left as they were.
                    break;
                } else {
                    // 只是普通属性变化，不需要重新排序
                    ChatListItem newItem = new ChatListItem(updatedInfo);

                    // 设置属性
                    setItemAttributesFromEx(newItem);

                    // 更新items
                    existingItems.set(i, newItem);

                    // 触发单个item更新回调
                    if (callback != null) {
                        // Same position, new row object: only the displayed attributes changed,
                        // not the order.
                        callback.onItemUpdated(i, newItem);
                    }
                }
            }
        }

        // 检查是否有新会话
        if (!needFullRefresh) {
            // Any incoming ID that has no row yet also forces a full reload.
            for (ConversationInfo info : updatedConversations) {
                boolean exists = false;
                for (ChatListItem item : existingItems) {
                    if (item.getConversationInfo().getConversationID().equals(info.getConversationID())) {
                        exists = true;
                        break;
                    }
                }
                if (!exists) {
                    needFullRefresh = true;
                    break;
                }
            }
        }

        // 如果需要全量刷新，通过回调通知
        if (needFullRefresh && callback != null) {
            // A full reload is signalled as onError with this fixed string; this method never
            // calls onDataLoaded.
            callback.onError("NEED_FULL_REFRESH");
        }
    }

    /**
     * 处理会话列表，返回完整的ChatListItem列表
     *
     * @param conversationInfoList 输入的会话列表
     * @param callback             回调
     */
    public void processConversationList(List<ConversationInfo> conversationInfoList,
                                        DataLoadCallback callback) {
        // Null and empty input both produce one onDataLoaded call with a new empty list.
        if (conversationInfoList == null) {
            if (callback != null) {
                callback.onDataLoaded(new ArrayList<>());
            }
            return;
        }

        if (conversationInfoList.isEmpty()) {
            LogUtil.e(TAG, "会话列表为空");
            if (callback != null) {
                callback.onDataLoaded(new ArrayList<>());
            }
            return;
        }

        LogUtil.e(TAG, "开始处理会话列表，数量：" + conversationInfoList.size());

        // 1. 过滤和分类会话
        List<ChatListItem> filteredItems = filterAndSortConversations(conversationInfoList);
        LogUtil.e(TAG, "过滤后数量：" + filteredItems.size());

        // 2. 设置attributes
        setItemsAttributes(filteredItems, callback);
    }

    /**
     * 过滤和排序会话列表
     *
     * @param conversationInfoList 原始会话列表
     * @return 过滤排序后的ChatListItem列表
     */
    private List<ChatListItem> filterAndSortConversations(List<ConversationInfo> conversationInfoList) {
        // Ordinary rows go here and are sorted below; customer-service rows are kept apart in the
        // next list and later put in front.
        List<ChatListItem> tempItems = new ArrayList<>();
        List<ChatListItem> customerServiceItems = new ArrayList<>();

        // Null input yields an empty list and leaves lastPin unchanged.
        if (conversationInfoList == null) {
            LogUtil.e(TAG, "传入的会话列表为null");
            return tempItems;
        }
        LogUtil.e(TAG, "原始会话数量：" + conversationInfoList.size());

        int filteredCount = 0; // 记录被过滤的数量
        // Stays 0 when no conversation is pinned, so lastPin is reset to 0 in that case.
        int maxPinPos = 0; // 记录最大pin值
        int customerServiceCount = 0;
        SPUtils customerIDSP = null;
        String customerUserID = null;

        // 获取客服ID
        PhoneLoginAPi.Bean bean = (PhoneLoginAPi.Bean) GsonUtils.fromJson(LoginLogic.getUserLoginInfo(), PhoneLoginAPi.Bean.class);
        if (bean != null) {
            // The customer-service ID is turned into a string so it can be compared with the
            // string user IDs of the conversations.
            customerUserID = String.valueOf(bean.getCustomerUserID());
        }

        // 获取用户ID相关的客服计数
        String userID = LoginLogic.getUserID();
        customerIDSP = SPUtils.getInstance("sp_userid_" + userID);
        // Read once before the loop and added to the customer-service unread count below.
        customerServiceCount = customerIDSP.getInt("set_service_success_count", 0);

        // 循环：分离客服会话和普通会话，过滤不需要的会话
        for (ConversationInfo info : conversationInfoList) {
            // 1. 过滤掉特定管理员账号
            if (info.getUserID().equals("imAdmin") ||
                    info.getUserID().equals("openIMAdmin")) {
                // 提前清理不需要的会话
                filteredCount++;
                // Excluded accounts get no row and are only counted for the log line below.
                continue;
            }

            // 2. 创建item
            ChatListItem item = new ChatListItem(info);

            // 3. 检查是否是客服会话
            boolean isCustomerService = customerUserID != null && customerUserID.equals(info.getUserID());

            // A conversation counts as customer service only when a login record exists and its
            // user ID equals the stored customer-service ID.
            if (isCustomerService) {
                // 处理客服会话
                int unreadCount = info.getUnreadCount() + customerServiceCount;
                // As in the incremental paths, the caller's ConversationInfo is changed in place.
                info.setUnreadCount(unreadCount);
                ChatListItem chatListItem = new ChatListItem(info);
                chatListItem.setCustomerService(true);
                // The item created a few lines above is not used on this branch; a fresh item
                // carrying the flag is stored instead.
                customerServiceItems.add(chatListItem);
            } else {
                // 普通会话
                tempItems.add(item);

                // 统计pin值（如果是置顶会话）
                if (info.isPinned()) {
                    // Only pinned ordinary conversations count. Example: pinned positions 3 and 7
                    // give 7; a pinned row with no EX adds 0.
                    int pinPos = getPinPosFromEx(info.getEx());
                    if (pinPos > maxPinPos) {
                        maxPinPos = pinPos;
                    }
                }
            }
        }

        // 更新全局lastPin变量（线程安全）
        synchronized (lastPinLock) {
            // lastPin is replaced, not raised, so a reload with lower pin positions lowers it.
            lastPin = maxPinPos;
            LogUtil.e(TAG, "更新lastPin: " + lastPin + ", 最大PinPos: " + maxPinPos);
        }

        LogUtil.e(TAG, "过滤后剩余：" + (tempItems.size() + customerServiceItems.size()) +
                "，过滤掉：" + filteredCount + "，客服会话：" + customerServiceItems.size());

        // 排序普通会话
        Collections.sort(tempItems, new Comparator<ChatListItem>() {
            // Pinned rows come before unpinned ones. Two pinned rows are ordered by pin position,
            // larger first; two unpinned rows by send time, newer first. Example: pin positions 5
            // and 2 sort as 5, 2; times 1000 and 2000 sort as 2000, 1000.
            @Override
            public int compare(ChatListItem item1, ChatListItem item2) {
                ConversationInfo info1 = item1.getConversationInfo();
                ConversationInfo info2 = item2.getConversationInfo();

                // 首先按置顶状态排序
                if (info1.isPinned() && !info2.isPinned()) {
                    return -1; // item1置顶，排在前面
                } else if (!info1.isPinned() && info2.isPinned()) {
                    return 1; // item2置顶，排在前面
                } else if (info1.isPinned() && info2.isPinned()) {
                    // 都置顶：按PinPos大小排序（PinPos大的排在前面）
                    int pinPos1 = getPinPosFromEx(info1.getEx());
                    // EX is parsed again on every comparison; equal pin positions keep their input
                    // order because Collections.sort is stable.
                    int pinPos2 = getPinPosFromEx(info2.getEx());

                    // 注意：降序排序，pinPos2减pinPos1
                    return Integer.compare(pinPos2, pinPos1);
                }

                // 都不置顶：按最后消息时间排序（时间新的排在前面）
                // 注意：降序排序，time2减time1
                return Long.compare(info2.getLatestMsgSendTime(), info1.getLatestMsgSendTime());
            }
        });

        // 组合客服会话和普通会话
        List<ChatListItem> allItems = new ArrayList<>();
        // Customer-service rows keep their input order and are not sorted.
        allItems.addAll(customerServiceItems);
        allItems.addAll(tempItems);

        return allItems;
    }

    /**
     * 从EX字符串中解析PinPos
     *
     * @param ex EX字符串
     * @return PinPos值，如果没有或解析出错则返回0
     */
    private int getPinPosFromEx(String ex) {
        // Null or empty EX gives 0, which sorts like the lowest pin position.
        if (TextUtils.isEmpty(ex)) {
            return 0;
        }

        try {
            // Any parse exception, or a null parse result, also gives 0, so a malformed EX never
            // stops a sort.
            EX exEntity = (EX) GsonUtils.fromJson(ex, EX.class);
            return exEntity != null ? exEntity.getPinPos() : 0;
        } catch (Exception e) {
            LogUtil.e(TAG, "解析PinPos失败: " + e.getMessage());
            return 0;
        }
    }

    /**
     * 从消息中提取文本内容
     * 专门用于会话列表预览显示
     *
     * @param message 消息对象
     * @return 消息的文本内容
     */
    public static String getMessageContent(Message message, boolean isGroup) {
        // A null message gives an empty preview instead of a label.
        if (message == null) {
            return "";
        }

        int contentType = message.getContentType();

        // Each content type maps to a localized label. Only type 101 returns the message's own
        // text, and type 103 appends the voice duration. Example: duration 5 gives the voice
        // label, a space, then 5''.
        switch (contentType) {
            case 1509:
                return AppApplication.getInstance().getString(R.string.s_chat_content_type_MEMBER_INVITED_NTF);

            case 1510:
                // For 1510 the notification detail JSON is parsed. If it names an entrant with a
                // nickname, that nickname is placed before the label; otherwise the default label
                // is returned.
                NotificationMessage msg = (NotificationMessage) GsonUtils.fromJson(message.getNotificationElem().getDetail()
                        , NotificationMessage.class);

                if (msg != null && msg.getEntrantUser() != null &&
                        !TextUtils.isEmpty(msg.getEntrantUser().getNickname())) {

                    return msg.getEntrantUser().getNickname() + " " +
                            AppApplication.getInstance().getString(R.string.s_chat_content_type_MEMBER_ENTER_NTF);
                }
                return AppApplication.getInstance().getString(R.string.s_chat_content_type_MEMBER_ENTER_NTF_default);
            case 1511:
                if (isGroup) {
                    return AppApplication.getInstance().getString(R.string.s_chat_content_type_GROUP_DISBAND_NTF);
                } else {
                    return AppApplication.getInstance().getString(R.string.s_chat_content_type_GROUP_DISBAND_NTF);
                }
            case 1501:
                return AppApplication.getInstance().getString(R.string.s_chat_content_type_GROUP_CREATED_NTF);
            case 1519:
                return AppApplication.getInstance().getString(R.string.s_chat_content_type_group_notice);
            case 101:
                // 文本消息
                return message.getTextElem().getContent();
            case 102:
                // 图片消息
                return AppApplication.getInstance().getString(R.string.s_chat_content_type_image);
            case 104:
                // 视频消息
                return AppApplication.getInstance().getString(R.string.s_chat_content_type_video);
            case 105:
                // 文件消息
                return AppApplication.getInstance().getString(R.string.s_chat_content_type_file);
            case 103:
                // 语音消息
                return AppApplication.getInstance().getString(R.string.s_chat_content_voice) + " " + message.getSoundElem().getDuration() + "''";
            case 107:
                return AppApplication.getInstance().getString(R.string.s_chat_content_type_together);
            case 108:
                // 名片消息
                return AppApplication.getInstance().getString(R.string.s_chat_content_type_card);
            case 109:
                // 位置消息
                return AppApplication.getInstance().getString(R.string.s_chat_content_type_location);
            case 110:
                //红包 交易 交易完成
                EX mExEntity = JsonParserUtil.safeExParseFromMessage(message);
                if (isGroup) {
                    // In group chats every type-110 message shows the generic message label.
                    return AppApplication.getInstance().getString(R.string.s_chat_content_type_message);
                }
                if (mExEntity != null) {
                    // In private chats: EX types 5 and 6 show the transfer label, 7 the
                    // finished-transfer label, 1 the red-packet label, and any other type the
                    // generic label.
                    if (mExEntity.getType() == 5 || mExEntity.getType() == 6) {
                        return AppApplication.getInstance().getString(R.string.s_chat_content_type_transfer);
                    }
                    if (mExEntity.getType() == 7) {
                        return AppApplication.getInstance().getString(R.string.s_chat_content_type_transfer_over);
                    }
                    if (mExEntity.getType() == 1) {
                        return AppApplication.getInstance().getString(R.string.s_chat_content_red_packet);
                    }
                    return AppApplication.getInstance().getString(R.string.s_chat_content_type_message);
                }
                // A private type-110 message whose EX cannot be read shows no preview text.
                return "";
            default:
                // 默认处理
                return AppApplication.getInstance().getString(R.string.s_chat_content_type_new_message);
        }
    }

    /**
     * 设置items的各种属性（EX解析）
     *
     * @param items    要设置属性的items
     * @param callback 回调
     */
    private void setItemsAttributes(List<ChatListItem> items, DataLoadCallback callback) {
        // Like processConversationList, an empty input still gets one onDataLoaded call.
        if (items == null || items.isEmpty()) {
            if (callback != null) {
                callback.onDataLoaded(new ArrayList<>());
            }
            return;
        }

        // 获取初始化信息 - 检查是否为空
        InitializeApi.Bean initBean = LoginLogic.getInitInfoBean();
        // 如果初始化数据为空，则使用默认值或默认行为
        isOnline = (initBean != null && initBean.getStatus() == 1) ||
                LoginLogic.getUserID().equals("110942") ||
                LoginLogic.getUserID().equals("110684");

        // The online flag just computed is true when the cached init info has status 1 or when the
        // user ID is one of two fixed values. It overwrites the shared field and is copied into
        // every item.
        LogUtil.e(TAG, "开始设置items属性，数量：" + items.size());

        for (ChatListItem item : items) {
            ConversationInfo info = item.getConversationInfo();

            // 设置在线状态
            item.setOnline(isOnline);

            // 获取EX数据
            String ex = info.getEx();

            // 处理免打扰逻辑
            int recvMsgOpt = info.getRecvMsgOpt();
            // A muted conversation has its unread count set to 0 on the ConversationInfo itself,
            // so no badge is shown.
            if (recvMsgOpt != 0) { // 0正常，1 不接收消息，2接收消息不提示
                info.setUnreadCount(0);
            }

            // 获取消息对象
            Message message = null;
            EX messageExJson = null;
            // If the latest message JSON fails to parse, message stays null and only the
            // conversation's own EX can set attributes.
            try {
                message = (Message) GsonUtils.fromJson(info.getLatestMsg(), Message.class);
                if (message != null) {
                    messageExJson = JsonParserUtil.safeExParseFromMessage(message);
                }
            } catch (Exception e) {
                LogUtil.e(TAG, "解析最新消息异常: " + e.getMessage());
            }

            // EX sources are tried in order: the conversation's own EX, then the latest message's
            // EX, then the group info inside a notification message. The first source present is
            // used.
            if (!TextUtils.isEmpty(ex)) {
                // 解析EX字段
                EX exEntity = (EX) GsonUtils.fromJson(ex, EX.class);
                if (exEntity != null) {
                    // 设置开启声音
                    item.setOpenSound(exEntity.isOpenSound() == 0);

                    // 设置其他属性
                    setAttributesFromEX(info, exEntity, item, message);
                }
            } else {
                // 从消息中解析EX
                if (messageExJson != null) {
                    // Without conversation EX, the sound setting is not touched and openSound
                    // keeps its default of false.
                    setAttributesFromEX(info, messageExJson, item, message);
                } else {
                    // 检查会话类型
                    if (info.getConversationType() == 1 && !item.isCustomerService()) {
                        // 私聊会话无需处理
                    } else if (info.getConversationType() == 3) {
                        // 群聊会话 - 处理群组信息
                        // 检查是否是通知消息
                        if (message != null && message.getContentType() > 1000) {
                            // Only content types above 1000 carry a notification detail whose JSON
                            // holds the group info.
                            NotificationMessage ntfMessage = (NotificationMessage) GsonUtils.fromJson(message.getNotificationElem().getDetail(), NotificationMessage.class);
                            // When no EX source is found, the item keeps its defaults: not VIP,
                            // group type 0, not newbie, no red packet.
                            EX groupExJson = JsonParserUtil.safeExParseFromGroupInfo(ntfMessage.getGroup());

                            if (groupExJson != null) {
                                setAttributesFromEX(info, groupExJson, item, message);
                            }
                        }
                    }
                }
            }
        }

        LogUtil.e(TAG, "所有items属性设置完成，准备回调，item数量：" + items.size());

        // 回调 - 通知数据已加载完成
        if (callback != null) {
            // Called once, on the caller's thread, with the same list instance that was passed in
            // and changed in place.
            callback.onDataLoaded(items);
        }
    }

    /**
     * 从EX数据设置item属性
     */
    private void setAttributesFromEX(ConversationInfo info, EX exEntity,
                                     ChatListItem item, Message message) {
        // One exception anywhere in the body stops the remaining steps; it is logged, and the item
        // keeps whatever was already set.
        try {
            // 获取消息中的EX数据
            EX messageExJson = null;
            if (message != null) {
                // The message EX is parsed again here, even when exEntity itself came from this
                // message.
                messageExJson = JsonParserUtil.safeExParseFromMessage(message);
            }

            // Only private chats that are not customer service and group chats (type 3) are
            // handled; any other row gets no attributes from this method.
            if (info.getConversationType() == 1 && !item.isCustomerService()) {
                // 私聊会话
                if (exEntity.getVip() != 0) {
                    // 直接使用EX中的vip
                    item.setVip(true);
                    // Because setVipLevel sets isVip to level > 0, a negative EX vip value ends
                    // with isVip false despite the line above.
                    item.setVipLevel(exEntity.getVip());
                } else {
                    if (messageExJson != null) {
                        item.setVipLevel(messageExJson.getVip());
                        // Here the level comes from the latest message's EX, with its original VIP
                        // value kept separately.
                        item.setOriginVip(messageExJson.getOriginalVip());
                    } else {
                        // 从消息解析用户信息
                        if (message != null && message.getContentType() > 1000) {
                            // 通知消息，从notificationElem获取用户信息
                            NotificationMessage ntfMessage = (NotificationMessage) GsonUtils.fromJson(
                                    message.getNotificationElem().getDetail(),
                                    NotificationMessage.class);
                            // For notification messages the VIP data is read from the operating
                            // user's EX inside the notification detail.
                            EX userExJson = JsonParserUtil.safeExParseFromUserInfo(ntfMessage.getOpUser());

                            if (userExJson != null) {
                                item.setVipLevel(userExJson.getVip());
                                item.setOriginVip(userExJson.getOriginalVip());
                            }
                        } else {
                            item.setVip(false);
                            item.setVipLevel(exEntity.getVip());
                            // exEntity's vip is 0 on this path, so the level is 0 and isVip stays
                            // false.
                            item.setOriginVip(exEntity.getOriginalVip());
                        }
                    }
                }
            } else if (info.getConversationType() == 3) {
                // 群聊会话
                // 从EX中解析群类型
                if (exEntity.getGroupType() != 0) {
                    // 如果EX中有群类型，直接使用（1=大福利群，2=普通群）
                    if (exEntity.getGroupType() == 1) {
                        item.setGroupType(1);
                    } else {
                        // Any non-zero group type other than 1 is stored as 2.
                        item.setGroupType(2);
                    }
                }
                // EX中的群信息优先
                if (exEntity.getGroupInfo() != null) {
                    // Group info nested in EX overrides the top-level type. Example: top-level 1
                    // with nested type 3 ends as 2.
                    if (exEntity.getGroupInfo().getGroupType() == 1) {
                        item.setGroupType(1);
                    } else {
                        item.setGroupType(2);
                    }
                }
                // 设置新手群标识
                if (TextUtils.isEmpty(exEntity.getIsSearchAndJoin())) {
                    // EX without a search-and-join value falls back to the message EX, then to the
                    // notification's group info.
                    if (messageExJson != null) {
                        // 使用消息中的EX数据
                        boolean isNewbie = !TextUtils.isEmpty(messageExJson.getIsSearchAndJoin()) &&
                                messageExJson.getIsSearchAndJoin().equals("2");
                        // Only the value "2" marks a newbie group; any other value, or a missing
                        // one, clears the flag.
                        item.setNewbie(isNewbie);
                        // The big-welfare mark is copied only for newbie groups; otherwise bigNew
                        // keeps its earlier value.
                        if (item.isNewbie()) {
                            //大福利群标记
                            item.setBigNew(messageExJson.getBigWelfareGroup());
                        }
                    } else {
                        // 检查是否是通知消息
                        if (message != null && message.getContentType() > 1000) {
                            // 通知消息，从notificationElem获取群组信息
                            NotificationMessage ntfMessage = (NotificationMessage) GsonUtils.fromJson(
                                    message.getNotificationElem().getDetail(),
                                    NotificationMessage.class);
                            EX groupExJson = JsonParserUtil.safeExParseFromGroupInfo(ntfMessage.getGroup());

                            if (groupExJson != null) {
                                boolean isNewbie = !TextUtils.isEmpty(groupExJson.getIsSearchAndJoin()) &&
                                        groupExJson.getIsSearchAndJoin().equals("2");
                                item.setNewbie(isNewbie);
                                if (item.isNewbie()) {
                                    //大福利群标记
                                    item.setBigNew(groupExJson.getBigWelfareGroup());
                                }
                            }
                        }
                    }
                } else {
                    // EX's own value is used here, and the same "2" rule applies.
                    boolean isNewbie = exEntity.getIsSearchAndJoin() != null && exEntity.getIsSearchAndJoin().equals("2");
                    item.setNewbie(isNewbie);
                    if (item.isNewbie()) {
                        //大福利群标记
                        item.setBigNew(exEntity.getBigWelfareGroup());
                    }
                }

                LogUtil.d(TAG, "ex.getType(): " + exEntity.getType() + ", 期望是100");

                // A red packet is detected when EX type is 100, or, failing that, when the latest
                // message has content type 110 and its EX type is 1.
                boolean hasRedPacket = (exEntity.getType() == 100);
                int redPacketCount = hasRedPacket ? 1 : 0;
                if (hasRedPacket) {
                    LogUtil.d(TAG, "检测到红包，hasRedPacket设置为true");
                } else {
                    // 同时检查消息内容，确保判断准确
                    if (message != null && message.getContentType() == 110) {
                        // 解析消息中的ex字段
                        if (messageExJson != null) {
                            boolean msgHasRedPacket = (messageExJson.getType() == 1);
                            if (msgHasRedPacket) {
                                hasRedPacket = true;
                                redPacketCount = 1;
                                LogUtil.d(TAG, "从消息检测到红包");
                            }
                        }
                    }
                }
                // 直接在这里设置item的红包状态
                item.setRedPacketCount(redPacketCount);
                item.setHasRedPacket(hasRedPacket);

                LogUtil.d(TAG, "item红包状态最终设置: " + hasRedPacket);
            }

        } catch (Exception e) {
            LogUtil.e(TAG, "解析ex字段异常: " + e.getMessage());
        }
    }

    /**
     * 设置单个item的属性（从EX字段）
     */
    private void setItemAttributesFromEx(ChatListItem item) {
        // Applies the same attribute steps as the loop in setItemsAttributes, to one item, for the
        // incremental paths. It does not call the callback.
        if (item == null) return;

        ConversationInfo info = item.getConversationInfo();
        String ex = info.getEx();

        // 获取在线状态
        InitializeApi.Bean initBean = LoginLogic.getInitInfoBean();
        // Recomputed for each item and written to the shared field, with the same
        // status-or-fixed-ID rule as the full pass.
        isOnline = (initBean != null && initBean.getStatus() == 1) ||
                LoginLogic.getUserID().equals("110942") ||
                LoginLogic.getUserID().equals("110684");
        item.setOnline(isOnline);

        // 处理免打扰逻辑
        int recvMsgOpt = info.getRecvMsgOpt();
        // Changes the ConversationInfo held by the item, the same object the caller passed in.
        if (recvMsgOpt != 0) { // 0正常，1 不接收消息，2接收消息不提示
            info.setUnreadCount(0);
        }

        // 获取消息对象
        Message message = null;
        EX messageExJson = null;
        // A parse failure leaves message null, so only the conversation's EX can apply.
        try {
            message = (Message) GsonUtils.fromJson(info.getLatestMsg(), Message.class);
            if (message != null) {
                messageExJson = JsonParserUtil.safeExParseFromMessage(message);
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "解析最新消息异常: " + e.getMessage());
        }

        // Same order as the full pass: conversation EX first, then the message's EX, then a group
        // notification's group info.
        if (!TextUtils.isEmpty(ex)) {
            // 解析EX字段
            EX exEntity = (EX) GsonUtils.fromJson(ex, EX.class);
            if (exEntity != null) {
                // 设置开启声音
                item.setOpenSound(exEntity.isOpenSound() == 0);

                // 设置其他属性
                setAttributesFromEX(info, exEntity, item, message);
            }
        } else {
            // 尝试从消息中解析EX
            if (messageExJson != null) {
                // 从消息中获取的EX
                setAttributesFromEX(info, messageExJson, item, message);
            } else {
                // 私聊会话无需处理
                if (info.getConversationType() == 1 && !item.isCustomerService()) {
                }
                // 处理群聊会话
                else if (info.getConversationType() == 3) {
                    // Private chats with no EX source get no attributes; group rows try the
                    // notification detail only for content types above 1000.
                    if (message != null && message.getContentType() > 1000) {
                        NotificationMessage ntfMessage = (NotificationMessage) GsonUtils.fromJson(
                                message.getNotificationElem().getDetail(),
                                NotificationMessage.class);
                        EX groupExJson = JsonParserUtil.safeExParseFromGroupInfo(ntfMessage.getGroup());

                        if (groupExJson != null) {
                            setAttributesFromEX(info, groupExJson, item, message);
                        }
                    }
                }
            }
        }
    }

    /**
     * 从已排序的items中更新lastPin
     *
     * @param items 已排序的ChatListItems
     */
    private void updateLastPinFromItems(List<ChatListItem> items) {
        // Null or empty input leaves lastPin at its current value.
        if (items == null || items.isEmpty()) {
            return;
        }

        int maxPinPos = 0;
        for (ChatListItem item : items) {
            ConversationInfo info = item.getConversationInfo();

            // 跳过客服会话
            if (item.isCustomerService()) {
                // Customer-service rows are left out, as in filterAndSortConversations.
                continue;
            }

            // 统计置顶会话的pinPos
            if (info.isPinned()) {
                int pinPos = getPinPosFromEx(info.getEx());
                if (pinPos > maxPinPos) {
                    maxPinPos = pinPos;
                }
            }
        }

        // 更新全局lastPin
        synchronized (lastPinLock) {
            // Replaced, not raised: if no pinned row remains, lastPin drops to 0.
            lastPin = maxPinPos;
            LogUtil.e(TAG, "从items列表更新lastPin: " + lastPin);
        }
    }

    /**
     * 获取当前的lastPin值
     *
     * @return lastPin值
     */
    public int getLastPin() {
        // Reads under the same lock as the writers, so a value set in another thread is seen.
        synchronized (lastPinLock) {
            return lastPin;
        }
    }

    /**
     * 更新lastPin值（当有新的会话被设置为置顶时）
     *
     * @param newPinPos 新的pinPos值
     */
    public void updatePinPos(int newPinPos) {
        synchronized (lastPinLock) {
            // Only raises the value. Example: with lastPin 7, an update to 5 leaves 7, while an
            // update to 9 sets 9.
            if (newPinPos > lastPin) {
                lastPin = newPinPos;
                LogUtil.e(TAG, "更新lastPin为新值: " + lastPin);
            }
        }
    }

    /**
     * 对会话列表进行排序
     *
     * @param items 要排序的列表
     * @return 排序后的列表
     */
    public List<ChatListItem> sortConversationList(List<ChatListItem> items) {
        // Null or empty input is returned as the same reference; any other input gives a new list
        // and the input list is not reordered.
        if (items == null || items.isEmpty()) {
            return items;
        }

        List<ChatListItem> customerServiceItems = new ArrayList<>();
        List<ChatListItem> normalItems = new ArrayList<>();

        for (ChatListItem item : items) {
            // Customer-service rows bypass the comparator and keep their relative order.
            if (item.isCustomerService()) {
                customerServiceItems.add(item);
            } else {
                normalItems.add(item);
            }
        }

        // 排序普通会话
        Collections.sort(normalItems, new Comparator<ChatListItem>() {
            // Uses the same order as filterAndSortConversations: pinned before unpinned, pinned by
            // descending pin position, the rest by descending send time. Ties keep their order
            // because Collections.sort is stable.
            @Override
            public int compare(ChatListItem item1, ChatListItem item2) {
                ConversationInfo info1 = item1.getConversationInfo();
                ConversationInfo info2 = item2.getConversationInfo();

                // 首先按置顶状态排序
                if (info1.isPinned() && !info2.isPinned()) {
                    return -1; // item1置顶，排在前面
                } else if (!info1.isPinned() && info2.isPinned()) {
                    return 1; // item2置顶，排在前面
                } else if (info1.isPinned() && info2.isPinned()) {
                    // 都置顶：按PinPos大小排序（PinPos大的排在前面）
                    int pinPos1 = getPinPosFromEx(info1.getEx());
                    int pinPos2 = getPinPosFromEx(info2.getEx());

                    // 降序排序，pinPos2减pinPos1
                    return Integer.compare(pinPos2, pinPos1);
                }

                // 都不置顶：按最后消息时间排序（时间新的排在前面）
                // 降序排序，time2减time1
                return Long.compare(info2.getLatestMsgSendTime(), info1.getLatestMsgSendTime());
            }
        });

        // 组合客服会话和普通会话
        List<ChatListItem> result = new ArrayList<>();
        // Customer-service rows always lead the result, ahead of any pinned row.
        result.addAll(customerServiceItems);
        result.addAll(normalItems);

        return result;
    }

    /**
     * 数据加载回调接口
     */
    public interface DataLoadCallback {
        /**
         * Receives the full row list after a complete load or a merge of new conversations; the
         * list may be empty.
         */
        void onDataLoaded(List<ChatListItem> items);

        /**
         * The position is an index into the existingItems list the caller passed, where the new
         * row has already been stored.
         */
        void onItemUpdated(int position, ChatListItem item);

        /**
         * Also carries the fixed string NEED_FULL_REFRESH, which asks the caller to reload the
         * whole list.
         */
        void onError(String error);
    }
}
