/*
 * Shows a list of system notices built from IM history, a server feed and a local database.
 * initData starts a refresh. A refresh or load more reads history from the admin conversation
 * through OpenIMClient, unless isOnline is true, in which case it stops at once. It keeps messages
 * with content type 110 whose parsed EX type is 90 or 91, and posts the newest valid timestamp to
 * SystemNoticeApi. Returned notices are inserted in a database transaction, then checkAgain reads
 * stored announcements into the adapter. The shared isLoadMore flag, startMsg anchor and collect
 * list carry state across these asynchronous steps, so onRefresh must run before onLoadMore sets
 * up conversationID.
 */
package com.gardera.daxin.ui_im.activity.setting;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.adjust.sdk.AdjustEvent;
import com.blankj.utilcode.util.GsonUtils;
import com.flyjingfish.android_aop_core.annotations.SingleClick;
import com.hjq.bar.TitleBar;
import com.hjq.base.BaseDialog;
import com.hjq.http.EasyHttp;
import com.hjq.http.exception.NullBodyException;
import com.hjq.http.listener.HttpCallbackProxy;
import com.hjq.http.listener.OnHttpListener;
import com.hjq.toast.Toaster;
import com.hjq.widget.layout.WrapRecyclerView;
import com.gardera.daxin.R;
import com.gardera.daxin.app.AppActivity;
import com.gardera.daxin.app.AppApplication;
import com.gardera.daxin.http.api_im.InitializeApi;
import com.gardera.daxin.http.api_im.SearchByRemcodeApi;
import com.gardera.daxin.http.api_im.SystemNoticeApi;
import com.gardera.daxin.http.api_im.group.JoinGroupApi;
import com.gardera.daxin.http.model.HttpData;
import com.gardera.daxin.http.model.ModelHelpers;
import com.gardera.daxin.ui_im.DB.OpenIMDatabaseManager;
import com.gardera.daxin.ui_im.activity.BrowserActivity;
import com.gardera.daxin.ui_im.activity.chat.ChatDescActivity;
import com.gardera.daxin.ui_im.adapter.SystemNoticeAdapter;
import com.gardera.daxin.ui_im.bean.ChatListToDesc;
import com.gardera.daxin.ui_im.dialog.BaseMessageDialog;
import com.gardera.daxin.ui_im.dialog.BrowserDialog;
import com.gardera.daxin.ui_im.entity.EX;
import com.gardera.daxin.ui_im.logic.ChatLogic;
import com.gardera.daxin.ui_im.logic.LoginLogic;
import com.gardera.daxin.utils.CurrencyFormatter;
import com.gardera.daxin.utils.JsonParserUtil;
import com.gardera.daxin.utils.LinkUtils;
import com.gardera.daxin.utils.LogUtil;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;

import io.openim.android.sdk.OpenIMClient;
import io.openim.android.sdk.enums.ViewType;
import io.openim.android.sdk.listener.OnBase;
import io.openim.android.sdk.models.AdvancedMessage;
import io.openim.android.sdk.models.ConversationInfo;
import io.openim.android.sdk.models.FriendshipInfo;
import io.openim.android.sdk.models.Message;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;


/**
 * Implements OnRefreshLoadMoreListener so the SmartRefreshLayout calls onRefresh and onLoadMore on
 * this activity.
 */
public final class SystemNoticeActivity extends AppActivity implements OnRefreshLoadMoreListener {
    private ImageView iv_system_notice_back;

    private TextView tv_system_notice_read;

    private TitleBar tb_system_notice;

    private SmartRefreshLayout rl_notice_refresh;

    private WrapRecyclerView rv_system_notice;

    private SystemNoticeAdapter mAdapter;

    private RelativeLayout rl_notice_no_result;

    private int page = 1;

    /**
     * Page size of 100, used both for the IM history fetch and for the database query in
     * checkAgain.
     */
    private int size = 100;

    /**
     * true 执行加载更多 ，false 执行刷新
     */
    private boolean isLoadMore = false;

    /**
     * Anchor passed to getAdvancedHistoryMessageList; null on refresh so no anchor is given, then
     * set to the first message of each page received.
     */
    private Message startMsg;

    /**
     * 消息体
     */
    private List<Message> collect = new ArrayList<>();

    /**
     * Assigned only in the non-isOnline branch of onRefresh; singleRead and allRead pass it to the
     * database manager, so while isOnline is true it stays null.
     */
    private String conversationID;

    /**
     * Recomputed in initData: true only when the init bean exists and its status is 1, and then
     * refresh and load more finish without fetching anything.
     */
    private boolean isOnline = true;

    /**
     * Starts the screen from any Context with an explicit Intent that carries no extras.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, SystemNoticeActivity.class);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_system_notice;
    }


    @Override
    public void initView() {
        iv_system_notice_back = findViewById(R.id.iv_system_notice_back);
        tv_system_notice_read = findViewById(R.id.tv_system_notice_read);
        tb_system_notice = findViewById(R.id.tb_system_notice);
        rl_notice_refresh = findViewById(R.id.rl_notice_refresh);
        rv_system_notice = findViewById(R.id.rv_system_notice);
        rl_notice_no_result = findViewById(R.id.rl_notice_no_result);
        // The title bar is made non-clickable and non-focusable; onRightClick and onTitleClick
        // below are empty as well.
        tb_system_notice.setClickable(false);
        tb_system_notice.setFocusable(false);
        tb_system_notice.c(null);
        // Routes both views to onClick, which finishes on back and marks the whole conversation
        // read on the other.
        setOnClickListener(iv_system_notice_back, tv_system_notice_read);

        rl_notice_refresh.setOnRefreshLoadMoreListener(this);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        rv_system_notice.setLayoutManager(linearLayoutManager);
        mAdapter = new SystemNoticeAdapter(getContext());
        // The menu callback opens the recharge page in a dialog, while onLink and onRead both go
        // through singleRead, so tapping a link marks that notice read instead of opening it here.
        mAdapter.setOnNoticeMenuListener(new SystemNoticeAdapter.OnNoticeMenuListener() {

            @Override
            public void onNoticeMenu(int position) {
                // Builds the H5 address for vip.html with a trailing query mark and shows it in a
                // BrowserDialog titled with the recharge string.
                String url = ModelHelpers.buildH5Url(new StringBuilder(), "vip.html?");
                new BrowserDialog.Builder(SystemNoticeActivity.this)
                        .setTitle(getString(R.string.s_mine_item_recharge))
                        .setUrl(url, "")
                        .setListener(new BrowserDialog.OnListener() {
                            @Override
                            public void onConfirm(BaseDialog dialog) {
                                // Confirming reruns initData, which re-evaluates isOnline from the
                                // latest init bean and triggers a fresh autoRefresh.
                                initData();
                            }
                        })
                        .show();
            }

            @Override
            public void onLink(String url) {
                singleRead(url);
            }

            @Override
            public void onRead(String link) {
                singleRead(link);
            }
        });
        rv_system_notice.setAdapter(mAdapter);
    }

    @Override
    public void initData() {
        InitializeApi.Bean initInfoBean = LoginLogic.getInitInfoBean();
        isOnline = initInfoBean != null && initInfoBean.getStatus() == 1;
        // autoRefresh makes the SmartRefreshLayout enter its refresh state and call onRefresh,
        // which starts the whole load chain.
        rl_notice_refresh.autoRefresh();
    }


    @SingleClick(1000L)
    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.iv_system_notice_back) {
            finish();
        } else if (viewId == R.id.tv_system_notice_read) {
            allRead();
        }
    }

    /**
     * 取消息列表中最新的有效时间戳，无有效时间戳时返回 "0"
     */
    public String getLatestTimestampStream(List<Message> messages) {
        // Null or empty input yields "0"; callers with an empty history page pass "" to
        // updateSystemNotice instead of calling this.
        if (messages == null || messages.isEmpty()) {
            return String.valueOf(0);
        }

        // 链式流处理：解析 + 过滤空值 + 格式校验 + 转换为 long + 取最大值
        long maxTimestamp = messages.stream()
                .map(JsonParserUtil::safeExParseFromMessage) // 安全解析
                .filter(Objects::nonNull) // 过滤解析失败的消息
                .map(EX::getTimeStr) // 取时间戳字符串
                .filter(Objects::nonNull) // 过滤 null
                .filter(s -> !s.isEmpty()) // 过滤空字符串
                .mapToLong(s -> { // 转换为 long 并校验
                    // Example: timeStr values "500", "x", "" and "900" become 500, then 0 after
                    // logging for "x" (the empty one was already dropped), and 900; the t > 0
                    // filter removes the 0 and max gives 900, so "900" is returned.
                    try {
                        return Long.parseLong(s);
                    } catch (NumberFormatException e) {
                        LogUtil.e("TimeUtils", "时间戳格式错误: " + s);
                        return 0;
                    }
                })
                .filter(t -> t > 0) // 过滤无效时间戳
                .max()
                .orElse(0); // 无有效时间戳时返回 0

        return String.valueOf(maxTimestamp);
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        // Set before the isOnline check so updateSystemNotice and checkAgain stop the load-more
        // indicator rather than the refresh one.
        isLoadMore = true;
        if (isOnline) {
            rl_notice_refresh.finishLoadMore();
        } else {
            // Fetches the next page from the conversation chosen by the last refresh, anchored on
            // startMsg; both must have been set by onRefresh first.
            OpenIMClient.getInstance().messageManager.getAdvancedHistoryMessageList(new OnBase<AdvancedMessage>() {
                @Override
                public void onError(int code, String error) {
                    rl_notice_refresh.finishLoadMore();
                }

                @Override
                public void onSuccess(AdvancedMessage data) {
                    LogUtil.e(LogUtil.IM, "具体系统信息：" + GsonUtils.toJson(data.getMessageList()));

                    List<Message> messageList = data.getMessageList();
                    // An empty page still calls the server, with an empty time string, so the list
                    // can be reloaded from the database.
                    if (messageList.isEmpty()) {
                        updateSystemNotice("");
                        return;
                    }

                    // Unlike onRefresh, collect is not reset here, so matches are appended to
                    // whatever list it holds, which after checkAgain is the last database result.
                    for (Message message : messageList) {
                        if (message.getContentType() == 110) {
                            EX ex = JsonParserUtil.safeExParseFromMessage(message);
                            if (ex != null) {
                                if (ex.getType() == 90 || ex.getType() == 91) {
                                    collect.add(message);
                                }
                            }
                        }
                    }
                    // The first message of this page becomes the anchor for the next load more.
                    startMsg = messageList.get(0);

                    // If nothing matched, the timestamp is taken from every message of the page
                    // instead of only the matching ones.
                    if (collect.isEmpty()) {
                        updateSystemNotice(getLatestTimestampStream(messageList));
                    } else {
                        updateSystemNotice(getLatestTimestampStream(collect));
                    }
                }
            }, conversationID, startMsg, size, ViewType.History);
        }

    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        // Clearing the anchor makes the history request start without a starting message instead
        // of continuing from the last page.
        startMsg = null;

        isLoadMore = false;
        if (isOnline) {
            rl_notice_refresh.finishRefresh();
        } else {
            // Looks up the conversation ID for the openIMAdmin user with session type 1;
            // singleRead and allRead later reuse this ID.
            conversationID = OpenIMClient.getInstance().conversationManager.getConversationIDBySessionType("openIMAdmin", 1);

            OpenIMClient.getInstance().messageManager.getAdvancedHistoryMessageList(new OnBase<AdvancedMessage>() {
                @Override
                public void onError(int code, String error) {
                    ModelHelpers.logConcatenated(code, "具体系统信息错误：", " error = ", error, LogUtil.IM);
                    rl_notice_refresh.finishRefresh();
                }

                @Override
                public void onSuccess(AdvancedMessage data) {
                    LogUtil.e(LogUtil.IM, "具体系统信息：" + GsonUtils.toJson(data.getMessageList()));

                    List<Message> messageList = data.getMessageList();
                    if (messageList.isEmpty()) {
                        updateSystemNotice("");
                        return;
                    }
                    // A fresh list is created so earlier pages or database rows do not feed into
                    // the timestamp.
                    collect = new ArrayList<>();
                    for (Message message : messageList) {
                        if (message.getContentType() == 110) {
                            EX ex = JsonParserUtil.safeExParseFromMessage(message);
                            if (ex != null) {
                                if (ex.getType() == 90 || ex.getType() == 91) {
                                    collect.add(message);
                                }
                            }
                        }
                    }
                    startMsg = messageList.get(0);

                    if (collect.isEmpty()) {
                        updateSystemNotice(getLatestTimestampStream(messageList));
                    } else {
                        updateSystemNotice(getLatestTimestampStream(collect));
                    }
                }
            }, conversationID, startMsg, size, ViewType.History);
        }
    }

    /**
     * 更新 System 系统内容
     */
    private void updateSystemNotice(String timeStr) {
        // Posts the time string to SystemNoticeApi; both callbacks stop the indicator that matches
        // isLoadMore before looking at the data.
        EasyHttp.post(this)
                .api(new SystemNoticeApi().setTimeStr(timeStr))
                .request(new OnHttpListener<HttpData<List<SystemNoticeApi.Bean>>>() {

                    @Override
                    public void onHttpFail(@NonNull Throwable e) {
                        if (isLoadMore) {
                            rl_notice_refresh.finishLoadMore();
                        } else {
                            rl_notice_refresh.finishRefresh();
                        }
                    }

                    @Override
                    public void onHttpSuccess(@NonNull HttpData<List<SystemNoticeApi.Bean>> result) {
                        if (isLoadMore) {
                            rl_notice_refresh.finishLoadMore();
                        } else {
                            rl_notice_refresh.finishRefresh();
                        }
                        // A 200 code with a non-empty list is stored and then reloaded; an empty
                        // list skips the insert and reloads straight from the database; any other
                        // code or null data only shows the server message.
                        if (result.getCode() == 200 && result.getData() != null) {
                            if (!result.getData().isEmpty()) {
                                insertNotice(result.getData());
                            } else {
                                checkAgain();
                            }
                        } else {
                            toast(result.getMessage());
                        }
                    }
                });
    }

    /**
     * Sends a friend request with the apply-friend string as its message; on success it records an
     * Adjust event and shows a success toast, while errors are only logged.
     */
    private void addFriend(String userID) {
        OpenIMClient.getInstance().friendshipManager.addFriend(new OnBase<String>() {
            @Override
            public void onError(int code, String error) {
                ModelHelpers.logConcatenated(code, "加好友发送失败|", "|", error, LogUtil.IM);
            }

            @Override
            public void onSuccess(String data) {
                LogUtil.e(LogUtil.IM, "加好友成功！");
                AdjustEvent adjustEvent = new AdjustEvent(getString(R.string.adjust_event_add_friend));
                ModelHelpers.trackAdjustEvent(adjustEvent, "event_time", adjustEvent);
                toast(R.string.s_search_result_add_friend_success);
            }
        }, userID, getString(R.string.s_contact_apply_friend));
    }

    /**
     * 更新库
     */
    private void insertNotice(List<SystemNoticeApi.Bean> beanList) {
        // queryInsertSystemAnnouncements runs as the body of runInTransaction, and
        // handleInsertNoticeResult receives either its Boolean or the thrown error.
        String userID = LoginLogic.getUserID();

        // 在数据库事务中写入公告，完成后重新查询
        OpenIMDatabaseManager.getInstance().runInTransaction(() -> queryInsertSystemAnnouncements(beanList, userID),
                (result, throwable) -> handleInsertNoticeResult(result, throwable));
    }

    private void handleInsertNoticeResult(Boolean result, Throwable throwable) {
        // A thrown error stops here without reloading; a false result is only logged, and the list
        // is still reloaded from the database.
        if (throwable != null) {
            LogUtil.e(LogUtil.IM, "数据库操作失败", throwable);
            return;
        }

        if(result){
            LogUtil.e(LogUtil.IM, "插入数据成功");
        }else {
            LogUtil.e(LogUtil.IM, "插入数据失败");
        }
        checkAgain();
    }

    /**
     * Reads stored announcements for the current user into the adapter; reached after an insert or
     * when the server returned no new notices.
     */
    private void checkAgain() {
        // 记下发起查询时的模式，回调中按同一模式处理
        boolean isLoadMore = this.isLoadMore;
        // In load-more mode the bound is the send time of the last item in the adapter; an empty
        // adapter uses Long.MAX_VALUE. A refresh passes Long.MAX_VALUE so no send time is
        // cut off.
        long finalTimeStr = isLoadMore && !mAdapter.getData().isEmpty() ? mAdapter.getItem(mAdapter.getData().size() - 1).getSendTime() : Long.MAX_VALUE;
        String userID = LoginLogic.getUserID();
        // Example: on load more with 40 rows whose last send time is 1000, the query asks for up
        // to 100 rows bounded by 1000; on refresh, or with an empty adapter, the bound is
        // Long.MAX_VALUE.
        OpenIMDatabaseManager.getInstance().runInTransaction(() -> {
            if (isLoadMore) {
                return OpenIMDatabaseManager.getInstance().getSystemAnnouncements(userID, finalTimeStr, size);
            } else {
                return OpenIMDatabaseManager.getInstance().getSystemAnnouncements(userID, Long.MAX_VALUE, size);
            }
        }, (beans, e) -> {
            if (e != null) {
                LogUtil.e(LogUtil.IM, "数据库操作失败", e);
            } else {
                // A null result becomes an empty list so the isEmpty checks below cannot fail; the
                // result also replaces the shared collect list.
                collect = beans == null ? new ArrayList<>() : beans;
                if (isLoadMore) {
                    rl_notice_refresh.finishLoadMore();
                    if (!collect.isEmpty()) {
                        mAdapter.addData(collect);
                    }
                } else {
                    rl_notice_refresh.finishRefresh();
                    // On refresh the adapter is replaced only when rows came back; an empty result
                    // leaves the current rows and the empty-state view unchanged.
                    if (!collect.isEmpty()) {
                        mAdapter.clearData();
                        mAdapter.setData(collect);
                        rl_notice_no_result.setVisibility(View.GONE);
                        rv_system_notice.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    /**
     * Marks one notice read by the link or ID the adapter passed, inside the conversation set by
     * the last refresh.
     */
    private void singleRead(String linkOrId) {
        // 在数据库事务中标记单条已读
        OpenIMDatabaseManager.getInstance().runInTransaction(() -> markSingleReadInTransaction(linkOrId),
                (result, throwable) -> handleSingleReadResult(result, throwable));
    }

    private void handleSingleReadResult(Boolean result, Throwable throwable) {
        if (throwable != null) {
            LogUtil.e(LogUtil.IM, "数据库操作失败", throwable);
            return;
        }

        // Success calls onRefresh directly rather than autoRefresh, reloading through the same
        // chain as a pull; an error is logged and nothing reloads.
        if (result) {
            onRefresh(rl_notice_refresh);
        } else {
            LogUtil.e(LogUtil.IM, "标记已读失败");
        }
    }

    /**
     * Declared to throw Exception so it can be called from the lambda given to runInTransaction.
     */
    private Boolean markSingleReadInTransaction(String linkOrId) throws Exception {
        return OpenIMDatabaseManager.getInstance().markSingleMessageAsRead(conversationID, linkOrId);
    }

    /**
     * Marks every message of conversationID read in one transaction; handleAllReadResult then
     * shows a toast and reloads.
     */
    private void allRead() {
        // 在数据库事务中将整个会话标记为已读
        OpenIMDatabaseManager.getInstance().runInTransaction(() -> OpenIMDatabaseManager.getInstance().markMessagesAsRead(conversationID),
                (result, throwable) -> handleAllReadResult(result, throwable));
    }


    /**
     * Left empty, as is onTitleClick; the title bar is also made unclickable in initView.
     */
    @Override
    public void onRightClick(TitleBar titleBar) {
    }

    @Override
    public void onTitleClick(TitleBar titleBar) {
    }

    /**
     * Opens a chat with revUserID using session type 1, fetching the conversation first so name
     * and avatar can be filled in.
     */
    private void gotoChat(String revUserID) {
        OpenIMClient.getInstance().conversationManager.getOneConversation(new OnBase<ConversationInfo>() {
            @Override
            public void onError(int code, String error) {
                ModelHelpers.logConcatenated(code,"code = "," error = ",error,LogUtil.IM);
            }

            @Override
            public void onSuccess(ConversationInfo data) {
                ChatListToDesc chatListToDesc = new ChatListToDesc();
                // If the SDK returns no conversation or one without an ID, the ID is derived from
                // the user ID and session type and the name and avatar stay unset; otherwise all
                // three come from the conversation.
                if (data == null || data.getConversationID() == null) {
                    String conversationId = OpenIMClient.getInstance().conversationManager.getConversationIDBySessionType(revUserID, 1);
                    chatListToDesc.conversationID = conversationId;
                } else {
                    chatListToDesc.conversationID = data.getConversationID();
                    chatListToDesc.sendName = data.getShowName();
                    chatListToDesc.revAvatar = data.getFaceURL();
                }
                chatListToDesc.chatType = 1;
                chatListToDesc.revUserID = revUserID;
                ChatDescActivity.start(SystemNoticeActivity.this, chatListToDesc);
            }
        }, revUserID, 1);
    }

    /**
     * Dispatches a link by the type field from LinkUtils.parseShortLink: invite links look up a
     * user by remCode, groupInvite links join a group, and any other value goes to the system
     * viewer.
     */
    private void checkUrl(String url) {
        Map<String, String> linkMap = LinkUtils.parseShortLink(url);

        String type = linkMap.get("type");
        if ("invite".equals(type)) {
            // invite 类型
            String remCode = linkMap.get("remCode");
            EasyHttp.post(this)
                    .api(new SearchByRemcodeApi().setRemCode(remCode))
                    .request(new HttpCallbackProxy<HttpData<SearchByRemcodeApi.Bean>>(this) {
                        @Override
                        public void onHttpFail(@NonNull Throwable e) {
                            super.onHttpFail(e);
                            e.printStackTrace();
                        }

                        @Override
                        public void onHttpSuccess(@NonNull HttpData<SearchByRemcodeApi.Bean> result) {
                            if (result.getCode() == 200 && result.getData() != null) {
                                String revID = String.valueOf(result.getData().getUserID());
                                // A code that belongs to the current user stops here with a hint
                                // toast instead of a friend check.
                                if (!ChatLogic.isSentByMe(revID)) {
                                    ArrayList<String> userIdList = new ArrayList<>();
                                    userIdList.add(revID);
                                    //查询好友信息
                                    OpenIMClient.getInstance().friendshipManager.checkFriend(new OnBase<List<FriendshipInfo>>() {
                                        @Override
                                        public void onError(int code, String error) {
                                            OnBase.super.onError(code, error);
                                        }

                                        @Override
                                        public void onSuccess(List<FriendshipInfo> data) {
                                            if (data != null && !data.isEmpty()) {
                                                // Only the entry for the looked-up user is acted on:
                                                // result 0 sends a friend request, 1 opens the chat,
                                                // other values do nothing, and the loop stops at
                                                // that entry.
                                                for (FriendshipInfo friendshipInfo : data) {
                                                    if (friendshipInfo.getUserID().equals(String.valueOf(result.getData().getUserID()))) {
                                                        if (friendshipInfo.getResult() == 0) {
                                                            //非好友
                                                            addFriend(String.valueOf(result.getData().getUserID()));
                                                        } else if (friendshipInfo.getResult() == 1) {
                                                            //是好友
                                                            gotoChat(String.valueOf(result.getData().getUserID()));
                                                        }
                                                        break;
                                                    }
                                                }
                                            }
                                        }
                                    }, userIdList);
                                } else {
                                    toast(getString(R.string.add_friend_self_hint));
                                }
                            } else {
                                toast(result.getMessage());
                            }
                        }
                    });
        } else if ("groupInvite".equals(type)) {
            // group invite 类型
            String groupCode = linkMap.get("groupCode");
            String remCode = linkMap.get("remCode");
            // Joins by the group invite code with invite type 4.
            EasyHttp.post(this)
                    .api(new JoinGroupApi().setGroupInviteCode(groupCode).setInviteType(4))
                    .request(new HttpCallbackProxy<HttpData<JoinGroupApi.Bean>>(SystemNoticeActivity.this) {
                        @Override
                        public void onHttpFail(@NonNull Throwable e) {
                            // A NullBodyException with the message "dialog showing...." returns
                            // quietly; every other failure passes R.string.http_network_error to
                            // Toaster.
                            if (e instanceof NullBodyException) {
                                if (e.getMessage() != null && e.getMessage().equals("dialog showing....")) {
                                    return;
                                }
                                Toaster.b(R.string.http_network_error);
                            } else {
                                Toaster.b(R.string.http_network_error);
                            }
                        }

                        @Override
                        public void onHttpSuccess(@NonNull HttpData<JoinGroupApi.Bean> result) {
                            if (result.getCode() == 200 && result.getData() != null) {
                                LogUtil.e(LogUtil.IM, "加入群成功");
                                // With a group ID the group conversation is fetched with session
                                // type 3 and opened; without one only the server's success message
                                // is shown.
                                if (!TextUtils.isEmpty(result.getData().getGroupId())) {
                                    OpenIMClient.getInstance().conversationManager.getOneConversation(new OnBase<ConversationInfo>() {
                                        @Override
                                        public void onSuccess(ConversationInfo data) {
                                            ChatListToDesc chatListToDesc = new ChatListToDesc();
                                            chatListToDesc.conversationID = data.getConversationID();
                                            chatListToDesc.chatType = 3;
                                            chatListToDesc.revGroupID = result.getData().getGroupId();
                                            chatListToDesc.isCreateGroup = false;
                                            // isNotice is set true when the conversation's EX has
                                            // openSound 0; an empty EX, or one that parses to
                                            // null, leaves it at its default.
                                            if (!TextUtils.isEmpty(data.getEx())) {
                                                EX ex = GsonUtils.fromJson(data.getEx(), EX.class);
                                                if (ex != null) {
                                                    chatListToDesc.isNotice = ex.isOpenSound() == 0;
                                                }
                                            }
                                            ChatDescActivity.start(SystemNoticeActivity.this, chatListToDesc);
                                        }

                                        @Override
                                        public void onError(int code, String error) {

                                        }
                                    }, result.getData().getGroupId(), 3);
                                } else {
                                    toast(result.getData().getSuccessMsg());
                                }
                            } else {
                                LogUtil.e(LogUtil.IM, "加入群失败");
                                InitializeApi.Bean initInfoBean = LoginLogic.getInitInfoBean();
                                // The balance dialog is built only when the init status is not 1,
                                // the code is 10402, data is present and an amount is given; other
                                // failures pass the server message to Toaster.
                                if ((initInfoBean != null && initInfoBean.getStatus() != 1) && result.getCode() == 10402 && result.getData() != null) {
                                    //余额不足
                                    if (!TextUtils.isEmpty(result.getData().getAmount())) {
                                        // The text is the first hint, a newline, the amount
                                        // formatted by CurrencyFormatter, another newline, and
                                        // then the second hint added by
                                        // ModelHelpers.appendAppString.
                                        StringBuilder format = new StringBuilder(
                                                AppApplication.getInstance().getString(R.string.s_contact_group_join_failed_balance_hint)).append("\n")
                                                .append(CurrencyFormatter.formatPhpAmount(Float.parseFloat(result.getData().getAmount()), false)).append("\n");
                                        format = new StringBuilder(ModelHelpers.appendAppString(AppApplication.getInstance(), R.string.s_contact_group_join_failed_balance_hint2, format));
                                        SpannableString ssb = new SpannableString(format.toString());
                                        String amountFormatted = CurrencyFormatter.formatPhpAmount(Float.parseFloat(result.getData().getAmount()), false);
                                        // Pattern.quote makes the formatted amount match
                                        // literally, so a '.' in it is not read as a regex
                                        // wildcard.
                                        String quoted = Pattern.quote(amountFormatted);
                                        Pattern pattern = Pattern.compile(quoted);
                                        Matcher matcher = pattern.matcher(ssb);


                                        // start and end are overwritten by each match; if none is
                                        // found they stay -1 and the guard below skips the span.
                                        int start = -1, end = -1;
                                        while (matcher.find()) {
                                            start = matcher.start();
                                            end = matcher.end();
                                        }

                                        // 将最后一处金额标红
                                        if (start >= 0 && end > start) {
                                            ssb.setSpan(new ForegroundColorSpan(getColor(R.color.im_textColor_E93838)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                        }
                                        new BaseMessageDialog.Builder(SystemNoticeActivity.this)
                                                .setTitle(getString(R.string.im_tips))
                                                .setMessage(ssb)
                                                .setConfirm(getString(R.string.s_mine_item_recharge))
                                                .setListener(new BaseMessageDialog.OnListener() {
                                                    @Override
                                                    public void onConfirm(BaseDialog dialog) {
                                                        // The recharge page is opened from the application
                                                        // context with the recharge string as its title.
                                                        String urlRecharge = ModelHelpers.buildH5Url(ModelHelpers.h5UrlBuilder(dialog), "vip.html");
                                                        BrowserActivity.start(AppApplication.getInstance(), urlRecharge, AppApplication.getInstance().getString(R.string.s_mine_item_recharge), false, "");
                                                    }
                                                }).show();
                                    }
                                } else {
                                    Toaster.d(result.getMessage());
                                }
                            }
                        }
                    });
        } else {
            // 交给系统打开链接
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from the
            // application context, not from this activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            AppApplication.getInstance().startActivity(intent);
        }
    }

    /**
     * On success it shows the all-read toast and calls autoRefresh to reload the list; a false
     * result or an error is only logged.
     */
    private void handleAllReadResult(Boolean result, Throwable throwable) {
        if (throwable != null) {
            LogUtil.e(LogUtil.IM, "数据库操作失败", throwable);
        } else {
            if (result) {
                this.toast(this.getString(R.string.s_system_notice_read_all_success));
                this.rl_notice_refresh.autoRefresh();
            } else {
                LogUtil.e(LogUtil.IM, "标记已读失败");
            }

        }
    }

    /**
     * Static wrapper that returns the database manager's insert result, so insertNotice can use it
     * as the transaction body.
     */
    private static Boolean queryInsertSystemAnnouncements(List<SystemNoticeApi.Bean> beanList, String userID) throws Exception {
        return OpenIMDatabaseManager.getInstance().insertSystemAnnouncements(beanList, userID);
    }
}
