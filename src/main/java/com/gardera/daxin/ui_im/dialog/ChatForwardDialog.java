/*
 * Forwards one existing IM message to conversations or friends that the user picks, optionally
 * sending a typed text to each target first. The constructor fills a preview of the message, wires
 * two list adapters and a debounced search box, then loads the conversation list. A toggle
 * switches to a friend list, which is loaded from the SDK and then given ex values from an HTTP
 * call. The field `mode` (0 conversations, 1 contacts) decides which list search filters and whose
 * selection is sent. Targets are sent to one at a time, each next send starting from the previous
 * send's callback, and then the counts are toasted and the listener is called.
 */
package com.gardera.daxin.ui_im.dialog;

import android.content.Context;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.flyjingfish.android_aop_core.annotations.SingleClick;
import com.hjq.base.BaseDialog;
import com.hjq.http.EasyHttp;
import com.hjq.http.listener.OnHttpListener;
import com.hjq.toast.Toaster;
import com.hjq.widget.layout.WrapRecyclerView;
import com.gardera.daxin.R;
import com.gardera.daxin.app.AppApplication;
import com.gardera.daxin.http.api_im.MyFriendsApi;
import com.gardera.daxin.http.api_im.PhoneLoginAPi;
import com.gardera.daxin.http.model.HttpData;
import com.gardera.daxin.ui_im.adapter.ChatForwardAdapter;
import com.gardera.daxin.ui_im.adapter.ForwardContactAdapter;
import com.gardera.daxin.ui_im.bean.ChatListToDesc;
import com.gardera.daxin.ui_im.bean.ForwardInfoBean;
import com.gardera.daxin.ui_im.bean.contact.MyContactGroup;
import com.gardera.daxin.ui_im.entity.EX;
import com.gardera.daxin.ui_im.entity.NotificationMessage;
import com.gardera.daxin.ui_im.logic.ContactLogic;
import com.gardera.daxin.ui_im.logic.LoginLogic;
import com.gardera.daxin.utils.ChatListDataProcessor;
import com.gardera.daxin.utils.JsonParserUtil;
import com.gardera.daxin.utils.LogUtil;

import io.openim.android.sdk.OpenIMClient;
import io.openim.android.sdk.listener.OnBase;
import io.openim.android.sdk.listener.OnMsgSendCallback;
import io.openim.android.sdk.models.ConversationInfo;
import io.openim.android.sdk.models.FileElem;
import io.openim.android.sdk.models.Message;
import io.openim.android.sdk.models.OfflinePushInfo;
import io.openim.android.sdk.models.PictureElem;
import io.openim.android.sdk.models.PictureInfo;
import io.openim.android.sdk.models.UserInfo;
import io.openim.android.sdk.models.VideoElem;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

/**
 *    desc   : 消息转发对话框
 */
public final class ChatForwardDialog {
    /**
     * Callback for the dialog's owner. onConfirm runs once the send run has attempted every
     * selected target, whatever the outcome; onClose has an empty default, so implementers may
     * override only onConfirm.
     */
    public interface OnListener {
        void onConfirm(BaseDialog dialog);

        default void onClose(BaseDialog dialog) {
        }
    }

    /**
     * Holds all dialog state. It is built around the one message given to the constructor, and
     * every view is looked up once in that constructor before any helper touches it.
     */
    public static class Builder
            extends BaseDialog.Builder<Builder> {
        private final TextView tv_forward_list_title;
        private final TextView tv_forward_shift;
        private final WrapRecyclerView rv_forward_contact_list;
        private final WrapRecyclerView rv_forward_chat_list;
        private final EditText et_search;
        private final TextView iv_forward_send;
        private final TextView tv_forward_content;
        private final EditText et_forward_content;
        private final RelativeLayout rl_no_result;
        /**
         * Nullable; sendMessagesRecursively checks it before calling onConfirm, so a dialog
         * without a listener still finishes its send run.
         */
        private @Nullable
        OnListener mListener;

        /**
         * Backs the conversation list shown in mode 0; its selected items are what get sent in
         * that mode.
         */
        private ChatForwardAdapter mAdapter;
        /**
         * Backs the grouped friend list shown in mode 1; its selected items are what get sent in
         * that mode.
         */
        private ForwardContactAdapter sAdapter;
        private ChatListDataProcessor dataProcessor;
        /**
         * Latest processed conversation list. Its emptiness, not the adapter's, decides whether
         * search and refresh show the no-data view.
         */
        private List<ChatListDataProcessor.ChatListItem> chatItems = new ArrayList<>();
        /**
         * Replaced wholesale by the grouped result of each contact load; performSearch checks its
         * emptiness before filtering.
         */
        private List<MyContactGroup> allContacts = new ArrayList<>();
        /**
         * Overwritten by whichever adapter last reported a selection change; sendForwardMessages
         * asks the adapter for the current mode through getSelectedForwardItems rather than
         * reading this field.
         */
        private List<ForwardInfoBean> selectedItems = new ArrayList<>();

        // 搜索优化相关变量
        private Handler searchHandler = new Handler();
        /**
         * The pending search task, kept so the next keystroke can cancel it before it runs.
         */
        private Runnable searchRunnable;
        /**
         * For example, typing "abc" with under 300 ms between keys cancels the searches for "a"
         * and "ab", so only one search, for "abc", runs 300 ms after the last key.
         */
        private static final int SEARCH_DELAY = 300; // 防抖延迟时间(ms)

        // 模式标识：0-聊天列表模式，1-联系人列表模式
        private int mode = 0;

        // 添加原数据缓存
        private List<ChatListDataProcessor.ChatListItem> originalChatItems = new ArrayList<>();
        /**
         * Snapshot restored when the search text becomes empty; it is refilled on every successful
         * contact load, alongside allContacts.
         */
        private List<MyContactGroup> originalContacts = new ArrayList<>();
        /**
         * The message being forwarded. Its content type picks how it is rebuilt, and its session
         * type decides whether group fields are copied into the ex of each sent message.
         */
        private Message msg;
        private ChatListToDesc desc;

        /**
         * Order matters: views are found before setForwardContent writes the preview, and
         * setChatList runs last because it calls mAdapter.clearData, which needs initAdapters to
         * have created the adapter.
         */
        public Builder(Context context, Message m, ChatListToDesc d) {
            super(context);
            this.msg = m;
            this.desc = d;

            setContentView(R.layout.dialog_forward);
            et_search = findViewById(R.id.et_search);
            tv_forward_list_title = findViewById(R.id.tv_forward_list_title);
            tv_forward_shift = findViewById(R.id.tv_forward_shift);
            rv_forward_contact_list = findViewById(R.id.rv_forward_contact_list);
            rv_forward_chat_list = findViewById(R.id.rv_forward_chat_list);
            tv_forward_content = findViewById(R.id.tv_forward_content);
            et_forward_content = findViewById(R.id.et_forward_content);
            rl_no_result = findViewById(R.id.rl_no_result);
            iv_forward_send = findViewById(R.id.iv_forward_send);

            // All three clicks are routed to onClick below.
            setOnClickListener(R.id.iv_forward_back, R.id.tv_forward_shift, R.id.iv_forward_send);

            // 初始化消息
            setForwardContent(m);
            // 初始化适配器
            initAdapters(context);
            // 设置搜索监听器
            setupSearch();
            // 默认设置消息模式
            setChatList();
        }

        /**
         * Fills the preview line from the message. Type 101 shows its text element, 102 and 104
         * show fixed labels, 1519 shows the group notification parsed from the notification
         * detail, and any other type clears the preview to an empty string.
         */
        private void setForwardContent(Message message) {
            if (message.getContentType() == 101) {
                tv_forward_content.setText(message.getTextElem().getContent());
            } else if (message.getContentType() == 102) {
                tv_forward_content.setText(AppApplication.getInstance().getString(R.string.s_chat_content_type_image));
            } else if (message.getContentType() == 104) {
                tv_forward_content.setText(AppApplication.getInstance().getString(R.string.s_chat_content_type_video));
            } else if (message.getContentType() == 1519) {
                NotificationMessage tip = GsonUtils.fromJson(message.getNotificationElem().getDetail(), NotificationMessage.class);
                // When the parsed notification has no group, the preview is left untouched rather
                // than cleared.
                if (tip.getGroup() != null) {
                    tv_forward_content.setText(tip.getGroup().getNotification());
                }
            } else {
                tv_forward_content.setText("");
            }
        }

        /**
         * Both adapters report selection changes into the same selectedItems field, so whichever
         * list fired last decides its contents.
         */
        private void initAdapters(Context context) {
            // 初始化会话列表适配器
            mAdapter = new ChatForwardAdapter(context);
            mAdapter.setOnSelectionChangeListener(items -> {
                selectedItems = items;
            });

            rv_forward_chat_list.setLayoutManager(new LinearLayoutManager(getContext()));
            rv_forward_chat_list.setAdapter(mAdapter);

            // 初始化联系人列表适配器
            sAdapter = new ForwardContactAdapter(context);
            sAdapter.setOnSelectionChangeListener(items -> {
                selectedItems = items;
            });

            rv_forward_contact_list.setLayoutManager(new LinearLayoutManager(getContext()));
            rv_forward_contact_list.setAdapter(sAdapter);

            // 初始化数据处理器
            dataProcessor = ChatListDataProcessor.getInstance();
        }

        /**
         * 设置搜索功能（带防抖）
         */
        private void setupSearch() {
            // Only onTextChanged does work; the other two callbacks are required by TextWatcher
            // and stay empty.
            et_search.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // 取消之前的延迟任务
                    if (searchRunnable != null) {
                        // Cancelling the previous task is what makes the search debounced; without
                        // it every keystroke would run its own filter after the delay.
                        searchHandler.removeCallbacks(searchRunnable);
                    }

                    // 创建新的延迟搜索任务
                    searchRunnable = new Runnable() {
                        @Override
                        public void run() {
                            performSearch(s.toString());
                        }
                    };

                    // The no-argument Handler uses the looper of the thread that ran the
                    // constructor, so performSearch runs there and may touch views.
                    searchHandler.postDelayed(searchRunnable, SEARCH_DELAY);
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
        }

        /**
         * 执行搜索操作
         */
        private void performSearch(String query) {
            // An empty query restores the full list for the current mode instead of filtering. If
            // that mode has loaded nothing, the no-data view is shown.
            if (TextUtils.isEmpty(query)) {
                // 搜索为空时，显示所有数据
                if (mode == 0) { // 会话模式
                    // chatItems and originalChatItems are filled together in setChatList, so
                    // checking one tells whether the other has data to restore.
                    if (!chatItems.isEmpty()) {
                        // 恢复原始数据
                        rv_forward_contact_list.setVisibility(View.GONE);
                        rv_forward_chat_list.setVisibility(View.VISIBLE);
                        rl_no_result.setVisibility(View.GONE);
                        // The snapshot is handed back to the adapter, undoing any earlier filter.
                        mAdapter.setData(originalChatItems);
                    } else {
                        showNoData();
                    }
                } else { // 联系人模式
                    if (!allContacts.isEmpty()) {
                        // 恢复原始数据
                        rv_forward_chat_list.setVisibility(View.GONE);
                        rv_forward_contact_list.setVisibility(View.VISIBLE);
                        rl_no_result.setVisibility(View.GONE);
                        sAdapter.setData(originalContacts);
                    } else {
                        showNoData();
                    }
                }
                return;
            }

            // 根据当前模式过滤数据
            if (mode == 0) { // 会话模式
                // Without loaded items there is nothing to filter, so this falls through to
                // showNoData.
                if (!chatItems.isEmpty()) {
                    // filter narrows the adapter's own data, and getData then returns the filtered
                    // rows. A query such as "zz" that matches nothing leaves it empty, so both
                    // lists hide and the no-result view appears.
                    mAdapter.filter(query);
                    if (mAdapter.getData().isEmpty()) {
                        rv_forward_contact_list.setVisibility(View.GONE);
                        rv_forward_chat_list.setVisibility(View.GONE);
                        rl_no_result.setVisibility(View.VISIBLE);
                    } else {
                        rv_forward_contact_list.setVisibility(View.GONE);
                        rv_forward_chat_list.setVisibility(View.VISIBLE);
                        rl_no_result.setVisibility(View.GONE);
                    }
                } else {
                    showNoData();
                }
            } else { // 联系人模式
                if (!allContacts.isEmpty()) {
                    // Same flow as conversation mode, using the contact adapter's own filter and
                    // data.
                    sAdapter.filter(query);
                    if (sAdapter.getData().isEmpty()) {
                        rv_forward_contact_list.setVisibility(View.GONE);
                        rv_forward_chat_list.setVisibility(View.GONE);
                        rl_no_result.setVisibility(View.VISIBLE);
                    } else {
                        rv_forward_chat_list.setVisibility(View.GONE);
                        rv_forward_contact_list.setVisibility(View.VISIBLE);
                        rl_no_result.setVisibility(View.GONE);
                    }
                } else {
                    showNoData();
                }
            }
        }

        /**
         * Loads contacts in two stages: the SDK friend list, then an HTTP page of friend records
         * whose ex values are merged in by user ID before grouping. The adapter is cleared first,
         * so stale rows vanish while loading.
         */
        private void setContactList() {
            sAdapter.clearData();
            OpenIMClient.getInstance().friendshipManager.getFriendList(new OnBase<List<UserInfo>>() {
                @Override
                public void onError(int code, String error) {
                    LogUtil.e(LogUtil.IM, "获取好友列表失败:" + error + "(" + code + ")");
                    showNoData();
                }

                @Override
                public void onSuccess(List<UserInfo> data) {
                    LogUtil.e(LogUtil.IM, "得到我的好友数量:" + data.size());
                    // With no friends the HTTP call is skipped entirely and the no-data view is
                    // shown.
                    if (data.isEmpty()) {
                        showNoData();
                        return;
                    }
                    // 获取EX数据，标识好友标签
                    EasyHttp.post(AppApplication.getInstance())
                            .api(new MyFriendsApi()
                                    .setPageNum(1)
                                    .setPageSize(10000)
                            )
                            .request(new OnHttpListener<HttpData<MyFriendsApi.Bean>>() {
                                @Override
                                public void onHttpFail(@NonNull Throwable e) {
                                    showNoData();
                                }

                                @Override
                                public void onHttpSuccess(@NonNull HttpData<MyFriendsApi.Bean> result) {
                                    // Only a result code of 200 is processed; with a null data
                                    // body the method returns without touching the UI.
                                    if (result.getCode() == 200) {
                                        if (result.getData() == null) {
                                            return;
                                        }
                                        List<MyFriendsApi.Bean.FriendInfo> records = result.getData().getRecords();
                                        if (records.isEmpty()) {
                                            // 查询数量为0
                                            showNoData();
                                            return;
                                        }
                                        // 将 records 列表转换为 Map
                                        Map<String, String> memberMap = new HashMap<>();
                                        for (MyFriendsApi.Bean.FriendInfo record : records) {
                                            memberMap.put(record.getFriend_user_id(), record.getEx());
                                        }
                                        // 遍历好友列表并更新 ex 字段
                                        data.forEach(member -> {
                                            // Friends absent from the map, or mapped to null, keep
                                            // their existing ex value.
                                            String exValue = memberMap.get(member.getUserID());
                                            if (exValue != null) {
                                                member.setEx(exValue);
                                            }
                                        });
                                        // 对好友列表进行分组整理
                                        allContacts = ContactLogic.ContactsGroup(data);
                                        originalContacts.clear();
                                        originalContacts.addAll(allContacts);
                                        // updateContactListUI only fills the adapter while mode is
                                        // still 1, so a load that finishes after the user switches
                                        // back does not replace the conversation list.
                                        updateContactListUI();
                                    }
                                }
                            });
                }
            }, false);
        }

        /**
         * Loads all conversations from the SDK and hands them to the shared processor, which
         * delivers ready-made list items through a callback. The adapter is cleared first so stale
         * rows vanish while loading.
         */
        private void setChatList() {
            LogUtil.e(LogUtil.IM, "开始刷新会话列表");
            mAdapter.clearData();
            // 直接使用OpenIM SDK获取会话列表
            OpenIMClient.getInstance().conversationManager.getAllConversationList(new OnBase<List<ConversationInfo>>() {
                @Override
                public void onError(int code, String error) {
                    LogUtil.e(LogUtil.IM, "得到会话列表失败：" + "code=" + code + ", error=" + error);
                    // On failure, previously loaded items are shown again if there are any;
                    // otherwise the no-data view is shown.
                    if (chatItems.isEmpty()) {
                        showNoData();
                    } else {
                        updateChatListUI();
                    }
                }

                @Override
                public void onSuccess(List<ConversationInfo> data) {
                    LogUtil.e(LogUtil.IM, "成功获取会话列表，数量：" + (data != null ? data.size() : 0));
                    // 使用数据处理器处理会话列表
                    dataProcessor.processConversationList(data, new ChatListDataProcessor.DataLoadCallback() {
                        @Override
                        public void onDataLoaded(List<ChatListDataProcessor.ChatListItem> dataList) {
                            // 回到主线程更新UI
                            ThreadUtils.runOnUiThread(() -> {
                                LogUtil.e(LogUtil.IM, "数据处理器返回数据，数量：" + dataList.size());
                                // Both lists get the same items: chatItems feeds the display, and
                                // originalChatItems is what an empty search restores.
                                chatItems.clear();
                                chatItems.addAll(dataList);
                                originalChatItems.clear();
                                originalChatItems.addAll(dataList);
                                updateChatListUI();
                            });
                        }

                        @Override
                        public void onError(String error) {
                            // A processing failure is only logged; the adapter stays cleared.
                            LogUtil.e(LogUtil.IM, "数据处理失败: " + error);
                        }

                        @Override
                        public void onItemUpdated(int position, ChatListDataProcessor.ChatListItem dataItem) {
                            // 不支持部分更新
                        }
                    });
                }
            });
        }

        /**
         * Collects the targets from the adapter for the current mode and starts the sequential
         * send run. An empty selection shows a toast and sends nothing.
         */
        private void sendForwardMessages() {
            List<ForwardInfoBean> selectedInfo = getSelectedForwardItems();
            if (selectedInfo.isEmpty()) {
                Toaster.d(getString(R.string.s_chat_forward_select_none));
                return;
            }

            // 获取用户输入的文本内容
            String userText = et_forward_content.getText().toString().trim();

            // AtomicInteger serves as a mutable counter that the anonymous callbacks can capture;
            // the same three instances are threaded through every step of one run.
            final AtomicInteger index = new AtomicInteger(0);
            final AtomicInteger successCount = new AtomicInteger(0);
            final AtomicInteger failCount = new AtomicInteger(0);

            LogUtil.d("ChatForwardDialog", "开始转发消息: 选中" + selectedInfo.size() + "个会话, 消息类型=" + msg.getContentType() + ", 用户文本=" + userText);

            // 检查是否为文件类型消息（图片、视频、文件）
            boolean isFileMessage = (msg.getContentType() == 102 ||
                    msg.getContentType() == 104 ||
                    msg.getContentType() == 105);

            if (isFileMessage) {
                // 文件类型消息直接发送，不需要预处理
                sendMessagesRecursively(selectedInfo, userText, index, successCount, failCount);
            } else {
                // 非文件类型消息，直接发送
                LogUtil.d("ChatForwardDialog", "非文件消息，直接发送");
                sendMessagesRecursively(selectedInfo, userText, index, successCount, failCount);
            }
        }

        /**
         * 递归发送消息到不同会话
         */
        private void sendMessagesRecursively(List<ForwardInfoBean> items, String userText,
                                             AtomicInteger index, AtomicInteger successCount, AtomicInteger failCount) {
            // The run ends when index reaches the target count. For example, three targets with
            // one failed send toast 2 and 1. The listener then receives the dialog; this method
            // does not dismiss it.
            if (index.get() >= items.size()) {
                // 所有消息发送完成
                Toaster.d(String.format(getString(R.string.s_chat_forward_result), successCount.get(), failCount.get()));

                if (mListener != null) {
                    mListener.onConfirm(getDialog());
                }
                return;
            }

            // Each call handles exactly one target; the next one is reached only through a send
            // callback.
            ForwardInfoBean item = items.get(index.get());

            // 如果用户有输入文本，先发送文本消息
            if (!TextUtils.isEmpty(userText)) {
                // With typed text, the text goes first and the forwarded message follows for the
                // same target.
                sendTextThenForward(item, userText, items, index, successCount, failCount);
            } else {
                // 直接发送转发消息
                sendForwardMessageOnly(item, userText, items, index, successCount, failCount);
            }
        }

        /**
         * 仅发送转发消息（不包含文本）
         */
        private void sendForwardMessageOnly(ForwardInfoBean item, String userText, List<ForwardInfoBean> items,
                                            AtomicInteger index, AtomicInteger successCount, AtomicInteger failCount) {
            // Each outcome increments exactly one counter and then the index before recursing, so
            // every target is counted once and processed in list order.
            doSendForwardMessage(item.getRevUserID(), item.getRevGroupID(),
                    new SendCallback() {
                        @Override
                        public void onSuccess() {
                            successCount.incrementAndGet();
                            index.incrementAndGet();
                            // 继续发送下一个
                            sendMessagesRecursively(items, userText, index, successCount, failCount);
                        }

                        @Override
                        public void onError(int errorCode, String errorMsg) {
                            failCount.incrementAndGet();
                            index.incrementAndGet();
                            // 继续发送下一个
                            sendMessagesRecursively(items, userText, index, successCount, failCount);
                        }
                    });
        }

        /**
         * If the text send fails, the target counts as failed and its forward is skipped. If the
         * text succeeds, the forward's outcome alone decides the count, so a target can count as
         * failed even though its text was delivered.
         */
        private void sendTextThenForward(ForwardInfoBean item, String userText, List<ForwardInfoBean> items,
                                         AtomicInteger index, AtomicInteger successCount, AtomicInteger failCount) {
            doSendForwardTextMessage(item.getRevUserID(), item.getRevGroupID(), userText,
                    new SendCallback() {
                        @Override
                        public void onSuccess() {
                            // 开始转发消息
                            sendForwardMessageOnly(item, userText, items, index, successCount, failCount);
                        }

                        @Override
                        public void onError(int errorCode, String errorMsg) {
                            failCount.incrementAndGet();
                            index.incrementAndGet();
                            sendMessagesRecursively(items, userText, index, successCount, failCount);
                        }
                    });
        }

        /**
         * 获取当前选中的转发信息
         * 从对应adapter中获取选中项
         */
        private List<ForwardInfoBean> getSelectedForwardItems() {
            // This local list shadows the field and is returned, empty, only when the adapter for
            // the current mode is null.
            List<ForwardInfoBean> selectedItems = new ArrayList<>();
            if (mode == 0) {
                if (mAdapter != null) {
                    return mAdapter.getSelectedForwardInfoBeans();
                }
            } else {
                if (sAdapter != null) {
                    return sAdapter.getSelectedForwardInfoBeans();
                }
            }
            return selectedItems;
        }

        /**
         * 更新聊天列表UI
         */
        private void updateChatListUI() {
            // An empty list shows the no-data view whatever the mode. A non-empty list is only
            // pushed into the adapter in mode 0, so late data does not hide the contact list.
            if (chatItems.isEmpty()) {
                showNoData();
                return;
            } else {
                rl_no_result.setVisibility(View.GONE);
            }

            // 更新显示
            if (mode == 0) {
                rv_forward_contact_list.setVisibility(View.GONE);
                rv_forward_chat_list.setVisibility(View.VISIBLE);
                // The adapter is given chatItems itself, the list that setChatList clears and
                // refills.
                mAdapter.setData(chatItems);
            }
            LogUtil.e(LogUtil.IM, "得到会话列表成功数量: " + chatItems.size());
        }

        /**
         * 更新联系人列表UI
         */
        private void updateContactListUI() {
            // Mirror of updateChatListUI for contacts: the no-data view on empty in any mode, and
            // the adapter is filled only in mode 1.
            if (allContacts.isEmpty()) {
                showNoData();
                return;
            } else {
                rl_no_result.setVisibility(View.GONE);
            }

            // 更新显示
            if (mode == 1) {
                rv_forward_chat_list.setVisibility(View.GONE);
                rv_forward_contact_list.setVisibility(View.VISIBLE);
                sAdapter.setData(allContacts);
            }
        }

        /**
         * 转发消息
         */
        private void doSendForwardMessage(String revUserID, String groupID, SendCallback callback) {
            // A null result, for example a media message with neither a usable URL nor a local
            // file, is reported as error -1, so the target counts as failed and the run continues.
            Message forwardMessage = createForwardMessageByType(msg);
            if (forwardMessage == null) {
                callback.onError(-1, "创建转发消息失败");
                return;
            }

            forwardMessage.setStatus(1);

            // 设置EX信息
            EX exMessage = JsonParserUtil.safeExParseFromMessage(forwardMessage);
            if (exMessage == null) {
                exMessage = new EX();
            }
            if (msg.getSessionType() != 1) {
                if (exMessage.getGroupInfo() != null) {
                    exMessage.setGroupInfo(exMessage.getGroupInfo());
                    exMessage.setGroupType(exMessage.getGroupInfo().getGroupType());
                }
            }
            // The stored login info is parsed again on every send to get the vip value for the ex.
            PhoneLoginAPi.Bean b = GsonUtils.fromJson(LoginLogic.getUserLoginInfo(), PhoneLoginAPi.Bean.class);
            exMessage.setVip(b.getVip());
            forwardMessage.setEx(GsonUtils.toJson(exMessage));

            // 设置离线推送信息
            OfflinePushInfo offlinePushInfo = new OfflinePushInfo();
            // The push description is the one-line summary from getContentText, for example the
            // image label for an image, and the title is the message's sender nickname.
            offlinePushInfo.setDesc(getContentText(forwardMessage));
            offlinePushInfo.setTitle(forwardMessage.getSenderNickname());

            // 判断是否使用notOss方法发送
            boolean useNotOss = shouldUseNotOss(forwardMessage);
            LogUtil.d("ChatForwardDialog", "发送消息，useNotOss=" + useNotOss + ", 消息类型=" + forwardMessage.getContentType());

            // Progress is only logged; success or failure alone advances the send run.
            OnMsgSendCallback sendCallback = new OnMsgSendCallback() {
                @Override
                public void onError(int errCode, String errMsg) {
                    LogUtil.e(LogUtil.IM, "发送转发消息失败: " + errMsg + "(" + errCode + ")");
                    callback.onError(errCode, errMsg);
                }

                @Override
                public void onProgress(long progress) {
                    LogUtil.d(LogUtil.IM, "发送转发消息进度: " + progress);
                }

                @Override
                public void onSuccess(Message message) {
                    LogUtil.d(LogUtil.IM, "发送转发消息成功");
                    callback.onSuccess();
                }
            };

            if (useNotOss) {
                // 使用notOss方法发送
                OpenIMClient.getInstance().messageManager.sendMessageNotOss(sendCallback, forwardMessage, revUserID, groupID, offlinePushInfo);
            } else {
                // 使用普通方法发送其他消息
                OpenIMClient.getInstance().messageManager.sendMessage(sendCallback, forwardMessage, revUserID, groupID, offlinePushInfo);
            }
        }

        /**
         * 发送转发文本消息
         *
         * @param recvID 接收者ID
         * @param text   文本内容
         */
        private void doSendForwardTextMessage(String recvID, String groupID, String text,
                                              SendCallback callback) {
            // Builds and sends the optional user text with the same ex and push setup as
            // doSendForwardMessage, but always through the plain sendMessage path.
            Message message = OpenIMClient.getInstance().messageManager.createTextMessage(text);
            if (message == null) {
                callback.onError(-1, "Message Create Failed");
                return;
            }
            // 设置消息状态
            message.setStatus(1);

            // 设置自定义消息  解析失败 new Ex对象
            EX exMessage = JsonParserUtil.safeExParseFromMessage(message);
            if (exMessage == null) {
                exMessage = new EX();
            }
            if (msg.getSessionType() != 1) {
                if (exMessage.getGroupInfo() != null) {
                    exMessage.setGroupInfo(exMessage.getGroupInfo());
                    exMessage.setGroupType(exMessage.getGroupInfo().getGroupType());
                }
            }
            PhoneLoginAPi.Bean b = GsonUtils.fromJson(LoginLogic.getUserLoginInfo(), PhoneLoginAPi.Bean.class);
            exMessage.setVip(b.getVip());
            message.setEx(GsonUtils.toJson(exMessage));

            // 创建离线推送配置
            OfflinePushInfo offlinePushInfo = new OfflinePushInfo();
            offlinePushInfo.setDesc(getContentText(message));
            offlinePushInfo.setTitle(message.getSenderNickname());
            OpenIMClient.getInstance().messageManager.sendMessage(new OnMsgSendCallback() {
                @Override
                public void onError(int code, String error) {
                    LogUtil.e(LogUtil.IM, "发送文本消息失败: " + error + "(" + code + ")");
                    callback.onError(code, error);
                }

                @Override
                public void onProgress(long progress) {
                }

                @Override
                public void onSuccess(Message message) {
                    LogUtil.e(LogUtil.IM, "发送文本消息成功");
                    callback.onSuccess();
                }
            }, message, recvID, groupID, offlinePushInfo);
        }


        /**
         * 显示无数据状态
         * 隐藏两个RecyclerView，显示无数据提示视图
         */
        private void showNoData() {
            // Used for empty data and for load failures; it hides both lists regardless of the
            // current mode.
            rv_forward_contact_list.setVisibility(View.GONE);
            rv_forward_chat_list.setVisibility(View.GONE);
            rl_no_result.setVisibility(View.VISIBLE);
        }

        /**
         * 判断是否应该使用notOss方法发送消息
         * 对于只有网络地址、没有本地文件的消息使用notOss方法
         *
         * @param message 消息对象
         * @return 是否使用notOss方法
         */
        private boolean shouldUseNotOss(Message message) {
            // Returns true only for types 102, 104 and 105 when the element exists, no file exists
            // at its local path, and remote data is present. For images, remote data means any
            // non-null PictureInfo, not a URL prefix. An image with a sourcePicture and an empty
            // sourcePath returns true.
            switch (message.getContentType()) {
                case 102:
                    PictureElem pictureElem = message.getPictureElem();
                    if (pictureElem != null) {
                        // 检查是否有本地文件
                        boolean hasLocalFile = !TextUtils.isEmpty(pictureElem.getSourcePath()) &&
                                new File(pictureElem.getSourcePath()).exists();
                        // 检查是否有网络URL
                        boolean hasNetworkUrl = (pictureElem.getSourcePicture() != null ||
                                pictureElem.getBigPicture() != null ||
                                pictureElem.getSnapshotPicture() != null);

                        LogUtil.d("ChatForwardDialog", "图片消息检查: hasLocalFile=" + hasLocalFile + ", hasPictureInfo=" + hasNetworkUrl);

                        // 如果只有网络URL但没有本地文件，可以使用notOss
                        if (!hasLocalFile && hasNetworkUrl) {
                            return true;
                        }
                    }
                    break;

                case 104:
                    VideoElem videoElem = message.getVideoElem();
                    if (videoElem != null) {
                        // 检查是否有本地视频文件
                        boolean hasLocalFile = !TextUtils.isEmpty(videoElem.getVideoPath()) &&
                                new File(videoElem.getVideoPath()).exists();
                        // 检查是否有网络URL
                        boolean hasNetworkUrl = !TextUtils.isEmpty(videoElem.getVideoUrl());

                        LogUtil.d("ChatForwardDialog", "视频消息检查: hasLocalFile=" + hasLocalFile + ", hasNetworkUrl=" + hasNetworkUrl);

                        // 如果只有网络URL但没有本地文件，可以使用notOss
                        if (!hasLocalFile && hasNetworkUrl) {
                            return true;
                        }
                    }
                    break;

                case 105:
                    FileElem fileElem = message.getFileElem();
                    if (fileElem != null) {
                        // 检查是否有本地文件
                        boolean hasLocalFile = !TextUtils.isEmpty(fileElem.getFilePath()) &&
                                new File(fileElem.getFilePath()).exists();
                        // 检查是否有网络URL
                        boolean hasNetworkUrl = !TextUtils.isEmpty(fileElem.getSourceUrl());

                        LogUtil.d("ChatForwardDialog", "文件消息检查: hasLocalFile=" + hasLocalFile + ", hasNetworkUrl=" + hasNetworkUrl);

                        // 如果只有网络URL但没有本地文件，可以使用notOss
                        if (!hasLocalFile && hasNetworkUrl) {
                            return true;
                        }
                    }
                    break;
            }
            // Every other type, and media with a local file or without remote data, uses the
            // ordinary send.
            return false;
        }

        /**
         * 发送回调接口
         */
        public interface SendCallback {
            void onSuccess();

            void onError(int errorCode, String errorMsg);
        }

        /**
         * 文件准备回调接口
         */
        public interface FilePrepareCallback {
            void onFileReady(String localPath);

            void onError(String error);
        }

        /**
         * 根据消息类型创建ForwardMessage
         */
        private Message createForwardMessageByType(Message srcMsg) {
            // Picks a builder by content type. Media types are rebuilt from URLs or local files;
            // 1519 becomes a plain text message holding the group notification, or "" when there
            // is no group; any other type is copied by the SDK's createForwardMessage.
            int contentType = srcMsg.getContentType();

            switch (contentType) {
                case 102:
                    return createImageForwardMessage(srcMsg);

                case 104:
                    return createVideoForwardMessage(srcMsg);

                case 105:
                    return createFileForwardMessage(srcMsg);

                case 1519:
                    // 群公告消息需要特殊处理 - 创建TEXT消息而不是ForwardMessage
                    NotificationMessage tip = GsonUtils.fromJson(srcMsg.getNotificationElem().getDetail(), NotificationMessage.class);
                    String content = (tip.getGroup() != null) ? tip.getGroup().getNotification() : "";
                    return OpenIMClient.getInstance().messageManager.createTextMessage(content);

                default:
                    // 其他类型使用默认的ForwardMessage创建方法
                    return OpenIMClient.getInstance().messageManager.createForwardMessage(srcMsg);
            }
        }

        /**
         * 图片消息转发 - 根据本地文件状态决定是否重新发送
         */
        private Message createImageForwardMessage(Message srcMsg) {
            // Missing PictureInfo objects give "" as the URL, which fails the "http" check. A
            // remote URL is used only when the local file is gone; an existing local file makes
            // the SDK forward the original message; with neither, null is returned.
            PictureElem srcElem = srcMsg.getPictureElem();

            // 获取各种图片路径信息，优先使用网络URL
            PictureInfo sourcePicture = srcElem.getSourcePicture();
            PictureInfo bigPicture = srcElem.getBigPicture();
            PictureInfo snapshotPicture = srcElem.getSnapshotPicture();

            String sourceUrl = (sourcePicture != null) ? sourcePicture.getUrl() : "";
            String bigUrl = (bigPicture != null) ? bigPicture.getUrl() : "";
            String snapshotUrl = (snapshotPicture != null) ? snapshotPicture.getUrl() : "";

            // The "http" prefix also matches "https"; any one of the three URLs is enough.
            boolean hasNetworkUrl = sourceUrl.startsWith("http") || bigUrl.startsWith("http") || snapshotUrl.startsWith("http");
            String sourcePath = srcElem.getSourcePath();
            boolean hasLocalFile = !TextUtils.isEmpty(sourcePath) && new File(sourcePath).exists();

            // 如果有网络URL且没有本地文件，通过URL重新创建
            if (hasNetworkUrl && !hasLocalFile) {
                LogUtil.d("ChatForwardDialog", "通过URL创建图片消息");
                // 使用createImageMessageByURL方法，传递完整的PictureInfo对象
                if (sourcePicture == null) {
                    // createImageMessageByURL is always given three PictureInfo objects; ones that
                    // were missing get an empty URL.
                    sourcePicture = new PictureInfo();
                    sourcePicture.setUrl(sourceUrl);
                }
                if (bigPicture == null) {
                    bigPicture = new PictureInfo();
                    bigPicture.setUrl(bigUrl);
                }
                if (snapshotPicture == null) {
                    snapshotPicture = new PictureInfo();
                    snapshotPicture.setUrl(snapshotUrl);
                }
                return OpenIMClient.getInstance().messageManager.createImageMessageByURL("", sourcePicture, bigPicture, snapshotPicture);
            } else if (hasLocalFile) {
                // 本地文件仍然存在，直接转发
                LogUtil.d("ChatForwardDialog", "通过本地文件创建图片消息");
                return OpenIMClient.getInstance().messageManager.createForwardMessage(srcMsg);
            } else {
                // 既没有网络URL也没有本地文件
                LogUtil.e("ChatForwardDialog", "图片消息既无网络URL也无本地文件");
                return null;
            }
        }

        /**
         * 视频消息转发 - 根据本地文件状态决定是否重新发送
         */
        private Message createVideoForwardMessage(Message srcMsg) {
            VideoElem srcElem = srcMsg.getVideoElem();

            // 优先使用网络URL
            String videoUrl = srcElem.getVideoUrl();
            String snapshotUrl = srcElem.getSnapshotUrl();
            // && binds tighter than ||, so either a video URL or a snapshot URL starting with
            // "http" sets the flag.
            boolean hasNetworkUrl = !TextUtils.isEmpty(videoUrl) && videoUrl.startsWith("http") ||
                    !TextUtils.isEmpty(snapshotUrl) && snapshotUrl.startsWith("http");

            String videoPath = srcElem.getVideoPath();
            String snapshotPath = srcElem.getSnapshotPath();
            // Only the video file's presence counts; the snapshot path is not checked here.
            boolean hasLocalFile = !TextUtils.isEmpty(videoPath) && new File(videoPath).exists();

            if (hasNetworkUrl && !hasLocalFile) {
                // 只有网络URL但没有本地文件，使用createVideoMessageByURL方法
                LogUtil.d("ChatForwardDialog", "通过URL创建视频消息");
                return OpenIMClient.getInstance().messageManager.createVideoMessageByURL(srcElem);
            } else if (hasLocalFile) {
                // 本地文件仍然存在，直接转发
                LogUtil.d("ChatForwardDialog", "通过本地文件创建视频消息");
                return OpenIMClient.getInstance().messageManager.createForwardMessage(srcMsg);
            } else {
                // 既没有网络URL也没有本地文件
                LogUtil.e("ChatForwardDialog", "视频消息既无网络URL也无本地文件");
                return null;
            }
        }

        /**
         * 文件消息转发 - 根据本地文件状态决定是否重新发送
         */
        private Message createFileForwardMessage(Message srcMsg) {
            // Same rule as images and videos: a remote URL only when the local file is gone, the
            // SDK forward copy when the file exists, null when neither is available.
            FileElem srcElem = srcMsg.getFileElem();

            // 优先使用网络URL
            String sourceUrl = srcElem.getSourceUrl();
            boolean hasNetworkUrl = !TextUtils.isEmpty(sourceUrl) && sourceUrl.startsWith("http");

            String filePath = srcElem.getFilePath();
            boolean hasLocalFile = !TextUtils.isEmpty(filePath) && new File(filePath).exists();

            if (hasNetworkUrl && !hasLocalFile) {
                // 只有网络URL但没有本地文件，使用createFileMessageByURL方法
                LogUtil.d("ChatForwardDialog", "通过URL创建文件消息");
                return OpenIMClient.getInstance().messageManager.createFileMessageByURL(srcElem);
            } else if (hasLocalFile) {
                // 本地文件仍然存在，直接转发
                LogUtil.d("ChatForwardDialog", "通过本地文件创建文件消息");
                return OpenIMClient.getInstance().messageManager.createForwardMessage(srcMsg);
            } else {
                // 既没有网络URL也没有本地文件
                LogUtil.e("ChatForwardDialog", "文件消息既无网络URL也无本地文件");
                return null;
            }
        }

        /**
         * Returns this so the call can be chained with other builder settings.
         */
        public Builder setListener(OnListener listener) {
            mListener = listener;
            return this;
        }

        /**
         * SingleClick is given a 1000 ms interval to suppress rapid repeat clicks. This matters
         * for the send button, because each click starts a full send run.
         */
        @Override
        @SingleClick(1000L)
        public void onClick(View view) {
            int viewId = view.getId();
            if (viewId == R.id.iv_forward_back) {
                dismiss();
            } else if (viewId == R.id.tv_forward_shift) {

                // Each switch sets visibility at once, relabels the button to offer the other
                // mode, and reloads that mode's data from scratch.
                if (mode == 0) {
                    mode = 1;
                    rv_forward_contact_list.setVisibility(View.VISIBLE);
                    rv_forward_chat_list.setVisibility(View.GONE);
                    tv_forward_shift.setText(getString(R.string.s_chat_content_share_from_chat_list));
                    setContactList();
                } else {
                    mode = 0;
                    rv_forward_contact_list.setVisibility(View.GONE);
                    rv_forward_chat_list.setVisibility(View.VISIBLE);
                    tv_forward_shift.setText(getString(R.string.s_chat_content_share_from_contact));
                    setChatList();
                }

                // 切换模式时清空搜索
                et_search.setText("");
            } else if (viewId == R.id.iv_forward_send) {
                sendForwardMessages();
            }


        }
    }

    /**
     * Public entry point used for push descriptions; it simply delegates to getContent.
     */
    public static String getContentText(Message message) {
        return getContent(message);
    }

    /**
     * Maps a content type to a one-line summary. Type 101 returns its text, type 103 appends the
     * duration and two apostrophes (duration 5 gives the voice label then " 5''"), type 110
     * branches on the ex type, and other types get a generic new-message label.
     */
    private static String getContent(Message message) {
        switch (message.getContentType()) {
            case 101:
                return message.getTextElem().getContent();
            case 102:
                return AppApplication.getInstance().getString(R.string.s_chat_content_type_image);
            case 103:
                return AppApplication.getInstance().getString(R.string.s_chat_content_voice) + " " + message.getSoundElem().getDuration() + "''";
            case 104:
                return AppApplication.getInstance().getString(R.string.s_chat_content_type_video);
            case 105:
                return AppApplication.getInstance().getString(R.string.s_chat_content_type_file);
            case 108: {
                return AppApplication.getInstance().getString(R.string.s_chat_content_type_card);
            }
            case 110: {

                EX ex = JsonParserUtil.safeExParseFromMessage(message);

                // Ex types 5, 6, 7 and 1 pick specific labels; any other ex type falls back to the
                // generic message label.
                if (ex.getType() == 5) {
                    return AppApplication.getInstance().getString(R.string.s_chat_content_type_transfer_send);
                } else if (ex.getType() == 6) {
                    return AppApplication.getInstance().getString(R.string.s_chat_content_type_transfer_receive);
                } else if (ex.getType() == 7) {
                    return AppApplication.getInstance().getString(R.string.s_chat_content_type_transfer_over);
                } else if (ex.getType() == 1) {
                    return AppApplication.getInstance().getString(R.string.s_chat_content_red_packet);
                } else {
                    return AppApplication.getInstance().getString(R.string.s_chat_content_type_message);
                }
            }
            default:
                return AppApplication.getInstance().getString(R.string.s_chat_content_type_new_message);
        }
    }
}
