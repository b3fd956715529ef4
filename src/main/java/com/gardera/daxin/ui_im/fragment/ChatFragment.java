/*
 * Holds every IM conversation in chatListItems and shows it, or a filtered view of it, in a list
 * view topped by a notice header. Data arrives three ways. reloadChatList and pull-to-refresh ask
 * the SDK for every conversation; the conversation listener hands changes and new conversations to
 * the shared ChatListDataProcessor; and system notices come over HTTP and are stored in the local
 * database. The public static helpers give the callback objects the fragment's views and list, and
 * applyChatListItems replaces the list and redraws through updateChatListUi. onDestroy undoes the
 * conversation listener, EventBus, the pending search, both popups and the guide.
 */
package com.gardera.daxin.ui_im.fragment;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.SPUtils;
import com.flyjingfish.android_aop_annotation.AndroidAopJoinPoint;
import com.flyjingfish.android_aop_annotation.aop_anno.AopKeep;
import com.flyjingfish.android_aop_core.annotations.SingleClick;
import com.hjq.http.EasyHttp;
import com.hjq.http.listener.OnHttpListener;
import com.hjq.widget.layout.WrapRecyclerView;
import com.hjq.widget.view.ClearEditText;
import com.gardera.daxin.R;
import com.gardera.daxin.app.AppFragment;
import com.gardera.daxin.http.api_im.PhoneLoginAPi;
import com.gardera.daxin.http.api_im.SystemNoticeApi;
import com.gardera.daxin.http.model.HttpData;
import com.gardera.daxin.http.model.ModelHelpers;
import com.gardera.daxin.ui_im.DB.OpenIMDatabaseManager;
import com.gardera.daxin.ui_im.activity.MainActivity;
import com.gardera.daxin.ui_im.activity.chat.ChatDescActivity;
import com.gardera.daxin.ui_im.activity.contact.AddFriendsActivity;
import com.gardera.daxin.ui_im.activity.contact.SearchActivity;
import com.gardera.daxin.ui_im.activity.group.CreateGroupActivity;
import com.gardera.daxin.ui_im.activity.setting.ScanQRActivity;
import com.gardera.daxin.ui_im.activity.setting.SystemNoticeActivity;
import com.gardera.daxin.ui_im.adapter.ChatListAdapter;
import com.gardera.daxin.ui_im.bean.ChatListToDesc;
import com.gardera.daxin.ui_im.bean.MessageEvent;
import com.gardera.daxin.ui_im.dialog.BaseMessageDialog;
import com.gardera.daxin.ui_im.entity.EX;
import com.gardera.daxin.ui_im.im.Constants;
import com.gardera.daxin.ui_im.im.IMEvent;
import com.gardera.daxin.ui_im.logic.LoginLogic;
import com.gardera.daxin.utils.AvatarGenerator;
import com.gardera.daxin.utils.ChatListDataProcessor;
import com.gardera.daxin.utils.JsonParserUtil;
import com.gardera.daxin.utils.LogUtil;
import com.gardera.daxin.widget.GuideView;
import com.gardera.daxin.widget.LongClickPopup;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import io.openim.android.sdk.OpenIMClient;
import io.openim.android.sdk.listener.OnBase;
import io.openim.android.sdk.listener.OnConversationListener;
import io.openim.android.sdk.models.ConversationInfo;
import io.openim.android.sdk.models.ConversationReq;
import io.openim.android.sdk.models.Message;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The conversation list tab. It loads the IM conversations through ChatListDataProcessor (customer service first,
 * then pinned by pin position, then by latest message), keeps them current from the IM conversation events, and
 * filters them by the search box. Its header is the entry to the system notifications. A long press offers pin,
 * mark as read and delete; the top-right menu the same actions as the contacts tab. The newbie guide points at the
 * newbie group here before the chat opens.
 */
public final class ChatFragment extends AppFragment<MainActivity> {

    /** Debounce window of the search box. */
    private static final int SEARCH_DELAY = 300;
    /** The guide waits this often for the group's row to be laid out. */
    private static final int GUIDE_RETRY_MAX = 10;
    /**
     * The wait between two checks of the guide's row; together with GUIDE_RETRY_MAX it bounds the
     * wait to about 2 s.
     */
    private static final long GUIDE_RETRY_DELAY = 200L;

    private AppCompatImageView iv_chat_top_menu;
    private View view_mask;
    private ClearEditText et_chat_search;
    private SmartRefreshLayout rl_chat_refresh;
    private LinearLayout ll_chat_list_content;
    private WrapRecyclerView rv_chat_list;
    private RelativeLayout rl_chat_no_result;

    /**
     * Inflated once in initView and then attached to or detached from the list as its state
     * changes; a tap on it opens the system notice page.
     */
    private View headerView;
    private LinearLayout ll_chat_header_unread;
    private TextView tv_chat_header_unread;
    private ImageView iv_chat_header_notice;

    /**
     * Shows either chatListItems itself or a filtered list; itemOf indexes its getData, so row
     * positions follow the shown list, not chatListItems.
     */
    private ChatListAdapter chatAdapter;
    /** Every conversation shown when nothing is searched; the adapter holds this list itself then. */
    private final List<ChatListDataProcessor.ChatListItem> chatListItems = new ArrayList<>();
    /**
     * The shared processor: it receives chatListItems with each conversation event, and togglePin
     * reads and raises its last pin position.
     */
    private final ChatListDataProcessor listProcessor = ChatListDataProcessor.getInstance();
    /** The login info of the last load; it names the customer service user. */
    private PhoneLoginAPi.Bean customerInfo;

    /**
     * Kept so that onDestroy can remove this same instance from IMEvent.
     */
    private OnConversationListener conversationListener;
    /**
     * Bound to the main looper, so the debounced filter runs on the UI thread where it touches
     * views.
     */
    private final Handler searchHandler = new Handler(Looper.getMainLooper());
    /**
     * The filter waiting to run; each keystroke cancels it and replaces it.
     */
    private Runnable searchRunnable;

    /**
     * Built on the first showMenu and reused after that.
     */
    private PopupWindow menuWindow;
    private LongClickPopup itemMenu;

    /** The guide asked for (0 grab, 1 send) and not shown yet, or -1. */
    private int pendingGuideType = -1;
    private GuideView guideView;
    private String guideHint;

    /**
     * Built on the first click and reused for every later one; being volatile, it works with the
     * lock in onClick so the point is built only once.
     */
    private volatile AndroidAopJoinPoint onClickJoinPoint;

    public static ChatFragment newInstance() {
        return new ChatFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_chat;
    }

    @Override
    protected void initView() {
        iv_chat_top_menu = findViewById(R.id.iv_chat_top_menu);
        // The mask belongs to the host's layout so that it covers the navigation too.
        view_mask = getAttachActivity().findViewById(R.id.view_mask);
        et_chat_search = findViewById(R.id.et_chat_search);
        rl_chat_refresh = findViewById(R.id.rl_chat_refresh);
        ll_chat_list_content = findViewById(R.id.ll_chat_list_content);
        rv_chat_list = findViewById(R.id.rv_chat_list);
        rl_chat_no_result = findViewById(R.id.rl_chat_no_result);

        rv_chat_list.setLayoutManager(new LinearLayoutManager(getAttachActivity()));
        // Inflated with the list as parent but not attached, so its layout params fit the list
        // while syncHeader decides when to add it.
        headerView = getLayoutInflater().inflate(R.layout.layout_chat_list_header, rv_chat_list, false);
        ll_chat_header_unread = headerView.findViewById(R.id.ll_chat_header_unread);
        tv_chat_header_unread = headerView.findViewById(R.id.tv_chat_header_unread);
        iv_chat_header_notice = headerView.findViewById(R.id.iv_chat_header_notice);
        headerView.setOnClickListener(v -> SystemNoticeActivity.start(getAttachActivity()));

        // The adapter opens a chat on a tap itself; the long press is this fragment's menu.
        chatAdapter = new ChatListAdapter(getAttachActivity());
        // Returns whether a menu was shown; it returns false when the pressed position maps to no
        // item.
        chatAdapter.setOnItemLongClickListener((recyclerView, itemView, position) -> showItemMenu(itemView));
        rv_chat_list.setAdapter(chatAdapter);
        chatAdapter.setData(chatListItems);

        rl_chat_refresh.setEnableLoadMore(false);
        // Load more is off: the SDK hands over every conversation in a single call.
        rl_chat_refresh.setOnRefreshListener(refreshLayout -> refreshChatList());

        et_chat_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each keystroke drops the filter still waiting and posts a new one 300 ms later.
                // For example, typing "a" and then "b" 100 ms apart runs a single filter, for
                // "ab", 300 ms after the "b".
                if (searchRunnable != null) {
                    searchHandler.removeCallbacks(searchRunnable);
                }
                String keyword = s.toString();
                searchRunnable = () -> filterChatList(ChatFragment.this, keyword);
                searchHandler.postDelayed(searchRunnable, SEARCH_DELAY);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Only the menu icon is registered here; its taps go through onClick below.
        setOnClickListener(R.id.iv_chat_top_menu);

        conversationListener = new OnConversationListener() {
            @Override
            public void onConversationChanged(List<ConversationInfo> list) {
                // Events can arrive after the fragment has been detached; isAdded drops them then.
                if (isAdded()) {
                    // Changes to known conversations go to the processor together with
                    // chatListItems and a callback holding this fragment.
                    listProcessor.processConversationChanges(list, chatListItems, new ChatListChangeCallback(ChatFragment.this));
                }
            }

            @Override
            public void onNewConversation(List<ConversationInfo> list) {
                if (isAdded()) {
                    listProcessor.processNewConversations(list, chatListItems, new ChatListDataCallback(ChatFragment.this));
                }
            }

            @Override
            public void onSyncServerFinish(boolean reinstalled) {
                if (isAdded()) {
                    // A finished server sync triggers a full reload rather than relying on the
                    // incremental events.
                    reloadChatList(ChatFragment.this);
                }
            }
        };
        // Paired with the removal in onDestroy, which uses the same instance.
        IMEvent.getInstance().addConversationListener(conversationListener);

        // The isRegistered check keeps a second register of the same subscriber from throwing,
        // which EventBus does for a subscriber that is already registered.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void initData() {
        // Both loads start together; the list does not wait for the notices.
        reloadChatList(this);
        refreshSystemNotices();
    }

    @Override
    public void onDestroy() {
        if (conversationListener != null) {
            IMEvent.getInstance().removeConversationListener(conversationListener);
        }
        if (searchRunnable != null) {
            searchHandler.removeCallbacks(searchRunnable);
        }
        if (menuWindow != null && menuWindow.isShowing()) {
            menuWindow.dismiss();
        }
        if (itemMenu != null && itemMenu.isShowing()) {
            itemMenu.dismiss();
        }
        dismissGuide();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    // -------------------------------------------------------------------------------------------------------------
    // Loading

    /** Loads every conversation again; ConversationListLoadCallback and the processor fill the list. */
    public static void reloadChatList(ChatFragment fragment) {
        // The login info is parsed again on each reload, so getCustomerInfo names the current
        // service user.
        fragment.customerInfo = GsonUtils.fromJson(LoginLogic.getUserLoginInfo(), PhoneLoginAPi.Bean.class);
        // Any status other than 3 skips the SDK call and only redraws what is already held.
        if (OpenIMClient.getInstance().getLoginStatus() != 3) {
            // Not signed in to IM yet: the list fills when the sync of the login finishes.
            updateChatListUi(fragment);
            return;
        }
        // The callback fills the list later; this method returns before it runs.
        OpenIMClient.getInstance().conversationManager.getAllConversationList(new ConversationListLoadCallback(fragment));
    }

    /** Pull to refresh: the conversations and the system notices. */
    private void refreshChatList() {
        customerInfo = GsonUtils.fromJson(LoginLogic.getUserLoginInfo(), PhoneLoginAPi.Bean.class);
        // Notices are refreshed even when the IM check below fails, since they come over HTTP.
        refreshSystemNotices();
        if (OpenIMClient.getInstance().getLoginStatus() != 3) {
            // No SDK call follows, so the refresh spinner is stopped here.
            rl_chat_refresh.finishRefresh();
            return;
        }
        // finishRefresh is passed in as a Runnable for the callback to run.
        OpenIMClient.getInstance().conversationManager.getAllConversationList(
                new ConversationListRefreshCallback(this, () -> rl_chat_refresh.finishRefresh()));
    }

    /** Shows chatListItems (or the search result over them) and the empty view, and ends the loading state. */
    public static void updateChatListUi(ChatFragment fragment) {
        // Callbacks can land after the view is gone or before initView has built the adapter; both
        // cases return without drawing.
        if (!fragment.isAdded() || fragment.chatAdapter == null) {
            return;
        }
        // While a keyword is typed the filter does the redraw instead, so new data appears already
        // filtered.
        if (isSearching(fragment)) {
            filterChatList(fragment, fragment.et_chat_search.getText().toString());
        } else {
            fragment.chatAdapter.setData(fragment.chatListItems);
            boolean empty = fragment.chatListItems.isEmpty();
            // On an empty list the no-result view replaces the whole list area, header included.
            fragment.rl_chat_no_result.setVisibility(empty ? View.VISIBLE : View.GONE);
            fragment.ll_chat_list_content.setVisibility(empty ? View.GONE : View.VISIBLE);
            fragment.syncHeader();
        }
        finishChatListLoading(fragment);
        // A guide requested while the list was empty starts with the first redraw that has items.
        if (fragment.pendingGuideType >= 0 && !fragment.chatListItems.isEmpty()) {
            fragment.startGroupGuide();
        }
    }

    /** Replaces the whole list and shows it. */
    public static void applyChatListItems(ChatFragment fragment, List<ChatListDataProcessor.ChatListItem> items) {
        if (!fragment.isAdded()) {
            return;
        }
        // clear and addAll keep the same list object that was handed to the adapter and to the
        // processor.
        fragment.chatListItems.clear();
        if (items != null) {
            fragment.chatListItems.addAll(items);
        }
        updateChatListUi(fragment);
    }

    /** As applyChatListItems, then runs onComplete. */
    public static void applyChatListItems(ChatFragment fragment, List<ChatListDataProcessor.ChatListItem> items, Runnable onComplete) {
        // onComplete runs even when the fragment is detached and nothing was applied.
        applyChatListItems(fragment, items);
        if (onComplete != null) {
            onComplete.run();
        }
    }

    public static void finishChatListLoading(ChatFragment fragment) {
        if (!fragment.isAdded()) {
            return;
        }
        // Ends both the loading dialog and the pull-to-refresh, whichever one started the load.
        fragment.hideLoadingDialog();
        fragment.rl_chat_refresh.finishRefresh();
    }

    public static void notifyAdapterChanged(ChatFragment fragment) {
        if (fragment.chatAdapter != null) {
            fragment.chatAdapter.notifyDataSetChanged();
        }
    }

    // -------------------------------------------------------------------------------------------------------------
    // Search

    private static boolean isSearching(ChatFragment fragment) {
        // Whitespace alone counts as no search.
        return fragment.et_chat_search != null && !TextUtils.isEmpty(fragment.et_chat_search.getText().toString().trim());
    }

    /**
     * Shows the conversations whose name contains the keyword (any case); an empty keyword shows them all. The
     * header is hidden while searching.
     */
    public static void filterChatList(ChatFragment fragment, String keyword) {
        if (!fragment.isAdded() || fragment.chatAdapter == null) {
            return;
        }
        // Locale.ROOT keeps lowercasing the same on every device language. For example, " Team "
        // becomes "team" and matches a chat named "My TEAM".
        String key = keyword == null ? "" : keyword.trim().toLowerCase(Locale.ROOT);
        List<ChatListDataProcessor.ChatListItem> shown;
        if (key.isEmpty()) {
            // With no keyword the adapter gets chatListItems itself, not a copy.
            shown = fragment.chatListItems;
        } else {
            shown = new ArrayList<>();
            for (ChatListDataProcessor.ChatListItem item : fragment.chatListItems) {
                if (fragment.displayName(item).toLowerCase(Locale.ROOT).contains(key)) {
                    shown.add(item);
                }
            }
        }
        fragment.chatAdapter.setData(shown);
        boolean empty = shown.isEmpty();
        fragment.rl_chat_no_result.setVisibility(empty ? View.VISIBLE : View.GONE);
        fragment.ll_chat_list_content.setVisibility(empty ? View.GONE : View.VISIBLE);
        // Runs after the data is set, so the header follows the current search state.
        fragment.syncHeader();
    }

    private String displayName(ChatListDataProcessor.ChatListItem item) {
        // The service row is matched by its fixed label, not by the SDK's show name.
        if (item.isCustomerService()) {
            return getString(R.string.s_mine_item_service);
        }
        String name = item.getConversationInfo().getShowName();
        // A group row with no show name falls back to the group's own name; a null name becomes ""
        // so that contains never sees null.
        if (TextUtils.isEmpty(name) && item.getGroupInfo() != null) {
            name = item.getGroupInfo().getGroupName();
        }
        return name == null ? "" : name;
    }

    // -------------------------------------------------------------------------------------------------------------
    // Header: the system notifications

    /** Adds or removes the header to match isHeaderHidden; it is only shown over a non-empty list. */
    private void syncHeader() {
        if (isHeaderHidden(this)) {
            // Removes the header only when exactly one header is present, which is the one this
            // class adds.
            if (rv_chat_list.getHeaderViewsCount() == 1) {
                rv_chat_list.removeHeaderView(headerView);
            }
        } else if (rv_chat_list.getHeaderViewsCount() == 0 && !chatListItems.isEmpty()) {
            rv_chat_list.addHeaderView(headerView);
            // As ConversationListLoadCallback does when it adds the header: the count hides while muted.
            boolean muted = isNoticeMuted(this);
            ll_chat_header_unread.setVisibility(muted ? View.GONE : View.VISIBLE);
            iv_chat_header_notice.setImageResource(muted ? R.drawable.icon_chat_list_notice : R.drawable.icon_chat_list_remind);
        }
    }

    public static boolean isHeaderHidden(ChatFragment fragment) {
        // Searching is the only state that hides the header.
        return isSearching(fragment);
    }

    /** The user turned the app's notification sound off. */
    public static boolean isNoticeMuted(ChatFragment fragment) {
        // Read from the per-user preferences. A missing key counts as sound on, so the count stays
        // visible.
        return !SPUtils.getInstance("sp_userid_" + LoginLogic.getUserID()).getBoolean(Constants.APP_SOUND_NOTICE, true);
    }

    /**
     * Returns the list view itself, which is what holds the header.
     */
    public static WrapRecyclerView getHeaderAdapter(ChatFragment fragment) {
        return fragment.rv_chat_list;
    }

    public static View getHeaderView(ChatFragment fragment) {
        return fragment.headerView;
    }

    public static LinearLayout getNoticeContainer(ChatFragment fragment) {
        return fragment.ll_chat_header_unread;
    }

    public static ImageView getNoticeIcon(ChatFragment fragment) {
        return fragment.iv_chat_header_notice;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        // Other event types, and events arriving before the header exists, are ignored.
        if ("SystemCountFromIM".equals(event.getType()) && tv_chat_header_unread != null) {
            int count = 0;
            try {
                // A payload that is not a number leaves count at 0, which hides the badge. For
                // example, 150 shows "99+" and 7 shows "7".
                count = Integer.parseInt(String.valueOf(event.getData()));
            } catch (NumberFormatException ignored) {
            }
            tv_chat_header_unread.setText(count > 99 ? "99+" : String.valueOf(count));
            tv_chat_header_unread.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        }
    }

    /** Asks the server for notices newer than the newest stored one and stores them. */
    private void refreshSystemNotices() {
        String userID = LoginLogic.getUserID();
        if (TextUtils.isEmpty(userID)) {
            return;
        }
        // The newest stored time is read through the database manager's transaction call; its
        // result, or null, arrives in the second lambda together with any throwable.
        OpenIMDatabaseManager.getInstance().runInTransaction(() -> latestNoticeTime(userID), (timeStr, throwable) -> {
            // The read can finish after the fragment is gone; then no request is made.
            if (!isAdded()) {
                return;
            }
            // A null time from the read is sent as "", the same as an empty database.
            EasyHttp.post(this)
                    .api(new SystemNoticeApi().setTimeStr(timeStr == null ? "" : timeStr))
                    .request(new OnHttpListener<HttpData<List<SystemNoticeApi.Bean>>>() {
                        @Override
                        public void onHttpSuccess(HttpData<List<SystemNoticeApi.Bean>> result) {
                            // Only code 200 with a non-empty list is stored. Anything else posts
                            // the same runnable that onInsertNoticeDone posts after a successful
                            // store.
                            if (result.getCode() == 200 && result.getData() != null && !result.getData().isEmpty()) {
                                OpenIMDatabaseManager.getInstance().runInTransaction(
                                        new ListStringCallable(result.getData(), userID, 0), new ContactClickListener(ChatFragment.this, 0));
                            } else {
                                post(new ChatFragmentRunnable(ChatFragment.this, 0));
                            }
                        }

                        @Override
                        public void onHttpFail(Throwable throwable) {
                            // A failed request is only logged; the badge keeps its last count.
                            LogUtil.e(LogUtil.IM, "system notices not loaded: " + throwable.getMessage());
                        }
                    });
        });
    }

    /** The time string of the newest stored notice, "" when there is none. */
    static String latestNoticeTime(String userID) {
        // Asks for one message only; the time string comes from that message's EX data.
        List<Message> newest = OpenIMDatabaseManager.getInstance().getSystemAnnouncements(userID, Long.MAX_VALUE, 1);
        if (newest.isEmpty()) {
            return "";
        }
        EX ex = JsonParserUtil.safeExParseFromMessage(newest.get(0));
        // A message whose EX does not parse counts as having no time.
        return ex == null || ex.getTimeStr() == null ? "" : ex.getTimeStr();
    }

    /** The stored notices not read yet. */
    static int countUnreadNotices(String userID) {
        int count = 0;
        // Only the up to 1000 messages this call returns are counted, so the number tops out at
        // 1000.
        for (Message message : OpenIMDatabaseManager.getInstance().getSystemAnnouncements(userID, Long.MAX_VALUE, 1000)) {
            if (!message.isRead()) {
                count++;
            }
        }
        return count;
    }

    public static Boolean insertSystemAnnouncements3(String userID, List<SystemNoticeApi.Bean> notices) {
        // Returns the database's own result; onInsertNoticeDone reads only the throwable, not this
        // value.
        return OpenIMDatabaseManager.getInstance().insertSystemAnnouncements(notices, userID);
    }

    public static void onInsertNoticeDone(ChatFragment fragment, Boolean result, Throwable throwable) {
        // After a failed insert the count is not refreshed.
        if (throwable != null) {
            LogUtil.e(LogUtil.IM, "system notices not stored", throwable);
            return;
        }
        fragment.post(new ChatFragmentRunnable(fragment, 0));
    }

    /** Counts the unread notices and hands the number to IMEvent, which tells the chat list, the main screen and the Me tab. */
    public static void sendSystemCountEvents(ChatFragment fragment) {
        String userID = LoginLogic.getUserID();
        // Counted through the database manager's transaction call; a failure or a null count
        // leaves the badges as they were.
        OpenIMDatabaseManager.getInstance().runInTransaction(() -> countUnreadNotices(userID), (count, throwable) -> {
            if (throwable != null || count == null) {
                return;
            }
            // The count is stored before the notify call, so whatever is notified reads the new
            // number.
            IMEvent.setSystemCount(IMEvent.getInstance(), count);
            IMEvent.notifySystemBadge(IMEvent.getInstance());
        });
    }

    // -------------------------------------------------------------------------------------------------------------
    // Customer service

    public static PhoneLoginAPi.Bean getCustomerInfo(ChatFragment fragment) {
        return fragment.customerInfo;
    }

    /**
     * The service chat is in the list: its count holds the service messages put there locally, which the IM total
     * does not know, so the main screen is told that count.
     */
    public static void onCustomerConversationFound(ChatFragment fragment) {
        // Read from the per-user preferences, 0 when never set; markRead on the service row resets
        // it.
        int count = SPUtils.getInstance("sp_userid_" + LoginLogic.getUserID()).getInt("set_service_success_count", 0);
        // Sent as text, in the same form as the "0" that markRead posts.
        EventBus.getDefault().post(new MessageEvent<>("ServiceCountFromIM", String.valueOf(count)));
    }

    // -------------------------------------------------------------------------------------------------------------
    // Accessors for the list callbacks

    public static List<ChatListDataProcessor.ChatListItem> getChatListItems(ChatFragment fragment) {
        return fragment.chatListItems;
    }

    public static ChatListAdapter getChatAdapter(ChatFragment fragment) {
        return fragment.chatAdapter;
    }

    public static ChatListDataProcessor getListProcessor(ChatFragment fragment) {
        return fragment.listProcessor;
    }

    public static View getEmptyView(ChatFragment fragment) {
        return fragment.rl_chat_no_result;
    }

    public static View getRecyclerContainer(ChatFragment fragment) {
        return fragment.ll_chat_list_content;
    }

    public static ClearEditText getSearchEditText(ChatFragment fragment) {
        return fragment.et_chat_search;
    }

    // -------------------------------------------------------------------------------------------------------------
    // Opening a chat

    /** The list item a row view shows, or null. */
    private ChatListDataProcessor.ChatListItem itemOf(View itemView) {
        // The adapter position counts the header. With the header shown, position 3 is item 2.
        int position = rv_chat_list.getChildAdapterPosition(itemView) - rv_chat_list.getHeaderViewsCount();
        // Indexes the shown list, so during a search it picks from the filtered rows.
        List<ChatListDataProcessor.ChatListItem> shown = chatAdapter.getData();
        return position >= 0 && position < shown.size() ? shown.get(position) : null;
    }

    private void openChat(ChatListDataProcessor.ChatListItem item) {
        ConversationInfo info = item.getConversationInfo();
        ChatListToDesc desc = new ChatListToDesc();
        desc.conversationID = info.getConversationID();
        // Without EX data, isNotice keeps the default of ChatListToDesc.
        EX ex = parseEx(info.getEx());
        if (ex != null) {
            // Notifications stay on unless the chat is silenced or its sound was turned off.
            desc.isNotice = info.getRecvMsgOpt() != 2 && ex.isOpenSound() == 0;
        }
        // Type 3 is handled as a group chat and is checked before the service flag, so a group row
        // never opens as the service chat.
        if (info.getConversationType() == 3) {
            desc.chatType = 3;
            desc.revGroupID = info.getGroupID();
            desc.sendName = displayName(item);
            desc.revAvatar = info.getFaceURL();
            desc.groupType = item.getGroupType();
            desc.isBigNew = item.getBigNew();
        } else if (item.isCustomerService()) {
            // The service chat gets the fixed label and no avatar, and its user id goes in twice:
            // as service id and as receiver.
            desc.chatType = 4;
            desc.sendName = getString(R.string.s_mine_item_service);
            desc.isService = true;
            desc.ServiceId = info.getUserID();
            desc.revUserID = info.getUserID();
        } else {
            desc.chatType = 1;
            desc.sendName = info.getShowName();
            desc.revAvatar = info.getFaceURL();
            desc.revUserID = info.getUserID();
        }
        ChatDescActivity.start(getAttachActivity(), desc);
    }

    private static EX parseEx(String ex) {
        if (TextUtils.isEmpty(ex)) {
            return null;
        }
        try {
            // Malformed JSON gives null, the same as empty input, so callers only need to check
            // for null.
            return GsonUtils.fromJson(ex, EX.class);
        } catch (Exception e) {
            return null;
        }
    }

    /** Opens the group's chat: from its row when it is listed, else through IMEvent. */
    public static void callGotoGroup(ChatFragment fragment, String groupID) {
        if (TextUtils.isEmpty(groupID)) {
            return;
        }
        // A listed group opens with the data of its row; chatListItems always holds every
        // conversation, whatever the search shows.
        for (ChatListDataProcessor.ChatListItem item : fragment.chatListItems) {
            if (groupID.equals(item.getConversationInfo().getGroupID())) {
                fragment.openChat(item);
                return;
            }
        }
        // A group with no row is handed to IMEvent by its id.
        IMEvent.invokeGotoGroup(IMEvent.getInstance(), groupID);
    }

    // -------------------------------------------------------------------------------------------------------------
    // Row menu: pin, mark as read, delete

    private boolean showItemMenu(View itemView) {
        ChatListDataProcessor.ChatListItem item = itemOf(itemView);
        if (item == null) {
            return false;
        }
        // Created once and reused; each long press sets its state and listener afresh.
        if (itemMenu == null) {
            itemMenu = new LongClickPopup(getAttachActivity());
        }
        ConversationInfo info = item.getConversationInfo();
        // The pin and read entries match this row: whether it is pinned, and whether its unread
        // count is above 0.
        itemMenu.setMenuState(info.isPinned(), info.getUnreadCount() > 0);
        // The listener captures this item, so its actions apply to the conversation that was
        // pressed.
        itemMenu.setOnPopupItemClickListener(new LongClickPopup.OnPopupItemClickListener() {
            @Override
            public void onEditClick(int position) {
            }

            @Override
            public void onPinClick(int position) {
                togglePin(item);
            }

            @Override
            public void onReadClick(int position) {
                markRead(item);
            }

            @Override
            public void onDeleteClick(int position) {
                confirmDelete(item);
            }
        });
        // Passes the index in chatListItems, which differs from the row position while searching
        // or while the header is shown.
        itemMenu.show(itemView, chatListItems.indexOf(item));
        return true;
    }

    /**
     * Pinning puts the chat above every other pinned one: its pin position is one past the highest. Unpinning
     * leaves the position, which only orders pinned chats.
     */
    private void togglePin(ChatListDataProcessor.ChatListItem item) {
        ConversationInfo info = item.getConversationInfo();
        boolean pin = !info.isPinned();
        // Computed before the call. If getLastPin returns 4, the chat gets pin position 5 and
        // sorts above every other pinned chat.
        int pinPos = listProcessor.getLastPin() + 1;
        ConversationReq req = new ConversationReq();
        req.setPinned(pin);
        if (pin) {
            // Other EX fields are kept: the stored EX is parsed and only pinPos changes. With no
            // EX, or one that fails to parse, a fresh EX is used.
            EX ex = parseEx(info.getEx());
            if (ex == null) {
                ex = new EX();
            }
            ex.setPinPos(pinPos);
            req.setEx(GsonUtils.toJson(ex));
        }
        OpenIMClient.getInstance().conversationManager.setConversation(new OnBase<String>() {
            @Override
            public void onError(int code, String error) {
                ModelHelpers.logConcatenated(code, "pin failed|", "|", error, LogUtil.IM);
                toast(error);
            }

            @Override
            public void onSuccess(String data) {
                if (pin) {
                    // The processor learns the new highest pin only after the SDK confirms, so a
                    // failed pin does not raise it.
                    listProcessor.updatePinPos(pinPos);
                }
                toast(pin ? R.string.s_chat_list_top_success : R.string.s_chat_list_top_cancel_success);
            }
        }, info.getConversationID(), req);
    }

    private void markRead(ChatListDataProcessor.ChatListItem item) {
        ConversationInfo info = item.getConversationInfo();
        if (item.isCustomerService()) {
            // The service messages put in locally count as unread on top of the IM count.
            SPUtils.getInstance("sp_userid_" + LoginLogic.getUserID()).put("set_service_success_count", 0);
            // Posted before the SDK call, so the service badge clears even if the IM call fails.
            EventBus.getDefault().post(new MessageEvent<>("ServiceCountFromIM", "0"));
        }
        OpenIMClient.getInstance().messageManager.markMessageAsReadByConID(new OnBase<String>() {
            @Override
            public void onError(int code, String error) {
                ModelHelpers.logConcatenated(code, "mark read failed|", "|", error, LogUtil.IM);
            }

            @Override
            public void onSuccess(String data) {
                // The IM conversation event brings the new count into the row.
            }
        }, info.getConversationID());
    }

    private void confirmDelete(ChatListDataProcessor.ChatListItem item) {
        // Deletion asks for confirmation first; only the dialog's listener leads to
        // deleteConversation.
        new BaseMessageDialog.Builder(getAttachActivity())
                .setMessage(R.string.s_chat_local_history_delete_hint)
                .setListener(dialog -> deleteConversation(item))
                .show();
    }

    private void deleteConversation(ChatListDataProcessor.ChatListItem item) {
        String conversationID = item.getConversationInfo().getConversationID();
        // Deletes the conversation and all its messages in the SDK; the row disappears only after
        // success.
        OpenIMClient.getInstance().conversationManager.deleteConversationAndDeleteAllMsg(new OnBase<String>() {
            @Override
            public void onError(int code, String error) {
                ModelHelpers.logConcatenated(code, "delete failed|", "|", error, LogUtil.IM);
                toast(error);
            }

            @Override
            public void onSuccess(String data) {
                // A new list of the remaining rows is built and posted for applying; chatListItems
                // itself is not changed here.
                List<ChatListDataProcessor.ChatListItem> remaining = new ArrayList<>();
                for (ChatListDataProcessor.ChatListItem listed : chatListItems) {
                    if (!conversationID.equals(listed.getConversationInfo().getConversationID())) {
                        remaining.add(listed);
                    }
                }
                post(new MultiTypeRunnable(2, ChatFragment.this, remaining));
                toast(R.string.s_chat_list_delete_success);
            }
        }, conversationID);
    }

    // -------------------------------------------------------------------------------------------------------------
    // Top-right menu

    @Override
    @AopKeep(keepName = "onClick")
    @SingleClick(1000)
    public void onClick(View view) {
        // Built lazily with double-checked locking on this fragment; the volatile field makes the
        // finished point visible to later clicks.
        if (onClickJoinPoint == null) {
            synchronized (this) {
                if (onClickJoinPoint == null) {
                    AndroidAopJoinPoint point = new AndroidAopJoinPoint("com_gardera_daxin_ui_im_fragment_ChatFragment$Invoke4b569601bc2a9ad29edb8f79a114ea12",
                            ChatFragment.class, "onClick",
                            "onClick$$5d58f8ad1a8fa231d67e1adbc07b1a58$$AndroidAOP", this);
                    point.k = new String[0];
                    point.c_3 = new Class[]{View.class};
                    point.e = new String[]{"view"};
                    point.d = void.class;
                    point.c(new ChatFragment$Invoke4b569601bc2a9ad29edb8f79a114ea12());
                    onClickJoinPoint = point;
                }
            }
        }
        onClickJoinPoint.b(new Object[]{view});
    }

    /** The click body, reached through the join point (SingleClick drops repeats within a second). */
    @AopKeep(keepName = "onClick$$5d58f8ad1a8fa231d67e1adbc07b1a58$$AndroidAOP")
    public final void onClick$$5d58f8ad1a8fa231d67e1adbc07b1a58$$AndroidAOP(View view) {
        // Only the top-right menu icon is handled; other ids do nothing.
        if (view.getId() == R.id.iv_chat_top_menu) {
            showMenu();
        }
    }

    private void showMenu() {
        if (menuWindow == null) {
            // Inflated with no parent; the popup sets its own width of 170 dp, converted to
            // pixels.
            View content = getLayoutInflater().inflate(R.layout.window_contact_popup, null);
            menuWindow = new PopupWindow(content, AvatarGenerator.dpToPx(getAttachActivity(), 170), ViewGroup.LayoutParams.WRAP_CONTENT);
            // The background, even a transparent one, together with outside touch and focus, lets
            // a tap outside or the back key close the popup.
            menuWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            menuWindow.setOutsideTouchable(true);
            menuWindow.setFocusable(true);
            menuWindow.setOnDismissListener(new DismissListener(this, 0));
            // Each entry closes the menu before it opens its screen.
            content.findViewById(R.id.rl_add_friend).setOnClickListener(v -> {
                menuWindow.dismiss();
                AddFriendsActivity.start(getAttachActivity());
            });
            content.findViewById(R.id.rl_join_group).setOnClickListener(v -> {
                menuWindow.dismiss();
                SearchActivity.start(getAttachActivity(), false);
            });
            content.findViewById(R.id.rl_create_group).setOnClickListener(v -> {
                menuWindow.dismiss();
                CreateGroupActivity.start(getAttachActivity(), "ADD", "");
            });
            content.findViewById(R.id.rl_scan_qr).setOnClickListener(v -> {
                menuWindow.dismiss();
                ScanQRActivity.start(getAttachActivity());
            });
        }
        // If the menu is already showing, this call only closes it.
        if (menuWindow.isShowing()) {
            menuWindow.dismiss();
            return;
        }
        // view_mask comes from the host's layout and may be null, so the menu also works without
        // it; taps on the mask go to a listener that holds this fragment.
        if (view_mask != null) {
            view_mask.setVisibility(View.VISIBLE);
            view_mask.setOnClickListener(new FragmentClickListener(this, 1));
        }
        // Drops below the icon, aligned to its end edge.
        menuWindow.showAsDropDown(iv_chat_top_menu, 0, 0, Gravity.END);
    }

    public static void hidePopupMask(ChatFragment fragment) {
        if (fragment.view_mask != null) {
            fragment.view_mask.setVisibility(View.GONE);
            // The click listener is cleared too, so the hidden mask holds no reference to this
            // fragment.
            fragment.view_mask.setOnClickListener(null);
        }
    }

    public static void onPopupMaskClick(ChatFragment fragment, View view) {
        // Closes the menu if it is still up and then hides the mask, so the mask ends up hidden
        // whichever way the menu closed.
        if (fragment.menuWindow != null && fragment.menuWindow.isShowing()) {
            fragment.menuWindow.dismiss();
        }
        hidePopupMask(fragment);
    }

    // -------------------------------------------------------------------------------------------------------------
    // Newbie guide: the row of the newbie group is pointed at; tapping it opens the group, where the guide goes on.

    /** Guide 0 leads to grabbing, 1 to sending a red packet; shown once the list holds the group. */
    public void showGroupGuide(int type) {
        // The type is stored first, so a request made before the list loads is kept until
        // updateChatListUi sees items.
        pendingGuideType = type;
        if (isAdded() && !chatListItems.isEmpty()) {
            startGroupGuide();
        }
    }

    private void startGroupGuide() {
        int type = pendingGuideType;
        // Cleared before posting, so a redraw in between does not start the guide a second time.
        pendingGuideType = -1;
        // Type 1 uses the send hint; any other value, 0 included, uses the group hint.
        String hint = getString(type == 1 ? R.string.s_guide_send_red : R.string.s_guide_check_group);
        post(new ChatFragmentStringRunnable(this, hint, 1));
    }

    /** The row the guide points at: the group named by guide_group_id, else the first newbie group. */
    private int guideItemIndex() {
        // Empty when no group was saved; the newbie flag then decides on its own.
        String saved = userSp().getString(Constants.GUIDE_GROUP_ID);
        int newbie = -1;
        for (int i = 0; i < chatListItems.size(); i++) {
            ChatListDataProcessor.ChatListItem item = chatListItems.get(i);
            ConversationInfo info = item.getConversationInfo();
            // Only type 3 rows are considered.
            if (info.getConversationType() != 3) {
                continue;
            }
            // The saved group wins wherever it stands. For example, a newbie group at index 1 and
            // the saved group at index 4 gives 4.
            if (!TextUtils.isEmpty(saved) && saved.equals(info.getGroupID())) {
                return i;
            }
            if (newbie < 0 && item.isNewbie()) {
                newbie = i;
            }
        }
        // Returns -1 when neither is listed; callers then skip the guide.
        return newbie;
    }

    private SPUtils userSp() {
        return SPUtils.getInstance("sp_userid_" + LoginLogic.getUserID());
    }

    /**
     * Picks the group, records it and the step the chat screen expects (2), scrolls to it and shows the guide
     * once its row is laid out.
     */
    public static void applyChatItemGuide(ChatFragment fragment, String hint) {
        // No guide during a search: the indices here refer to chatListItems, which match the rows
        // only when the full list is shown.
        if (!fragment.isAdded() || isSearching(fragment)) {
            return;
        }
        int index = fragment.guideItemIndex();
        if (index < 0) {
            return;
        }
        ConversationInfo info = fragment.chatListItems.get(index).getConversationInfo();
        SPUtils sp = fragment.userSp();
        // The chosen group is saved so that later guide steps and the next call point at the same
        // group.
        sp.put(Constants.GUIDE_GROUP_ID, info.getGroupID());
        // Each step is set to 2 only while its guide flag is on. The false argument writes with
        // apply rather than commit.
        if (sp.getBoolean(Constants.NEED_SEND_GUIDE, false)) {
            sp.put(Constants.NEED_SEND_GUIDE_STEP, 2, false);
        }
        if (sp.getBoolean(Constants.NEED_GUIDE, false)) {
            sp.put(Constants.NEED_GUIDE_STEP, 2, false);
        }
        // Adds the header count so the scroll lands on the item rather than one row above it.
        fragment.rv_chat_list.scrollToPosition(index + fragment.rv_chat_list.getHeaderViewsCount());
        fragment.post(new ChatListRunnable(fragment, hint, 0, 1));
    }

    /** Waits until the guide's row is on screen, then shows the guide on it. */
    public static void retryShowGuideStep(ChatFragment fragment, String hint, int retry) {
        if (!fragment.isAdded()) {
            return;
        }
        int index = fragment.guideItemIndex();
        if (index < 0) {
            return;
        }
        View row = fragment.rowView(index);
        // A row that is not laid out yet has no view or a width of 0; in both cases the check
        // waits and tries again.
        if (row == null || row.getWidth() == 0) {
            // Each retry posts the next check 200 ms later while retry is below 10. Starting from
            // 0, that is 11 checks spread over about 2 s.
            if (retry < GUIDE_RETRY_MAX) {
                fragment.postDelayed(new ChatListRunnable(fragment, hint, retry + 1, 1), GUIDE_RETRY_DELAY);
            }
            // After the last retry the guide is dropped without any message.
            return;
        }
        // The hint is kept in a field because the posted runnable carries only the index and the
        // item.
        fragment.guideHint = hint;
        fragment.post(new ChatListRunnable(fragment, index, fragment.chatListItems.get(index)));
    }

    private View rowView(int index) {
        RecyclerView.LayoutManager manager = rv_chat_list.getLayoutManager();
        // Adds the header count, as the scroll does, to turn an item index into a layout position.
        return manager == null ? null : manager.findViewByPosition(index + rv_chat_list.getHeaderViewsCount());
    }

    /** Lays the guide over the row of item; its tap opens the group. */
    public static void showGuideOnItem(ChatFragment fragment, int index, ChatListDataProcessor.ChatListItem item) {
        Activity activity = fragment.getActivity();
        View row = fragment.rowView(index);
        // The row may have scrolled away, or the fragment may have left, before this runs; in that
        // case nothing is shown.
        if (activity == null || row == null || !fragment.isAdded()) {
            return;
        }
        // Any earlier guide is removed, so only one sits over the window.
        fragment.dismissGuide();
        String groupID = item.getConversationInfo().getGroupID();
        // Added to the activity's decor view so that it covers the whole window.
        ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
        GuideView guide = new GuideView(activity, row);
        // Falls back to the group hint when none was kept.
        guide.setHintText(fragment.guideHint == null ? fragment.getString(R.string.s_guide_check_group) : fragment.guideHint)
                .setNextText(fragment.getString(R.string.s_guide_next))
                .setShowFingerOnHole(true)
                .setFingerPosition(GuideView.FingerPosition.BOTTOM_CENTER)
                .setShowFingerOnButton(false)
                .showNextButton(false)
                .setOnGuideListener(new GuideView.OnGuideListener() {
                    @Override
                    public void onSkip() {
                        fragment.dismissGuide();
                        // Skipping ends the guide for good, as the coupon dialog's skip does.
                        SPUtils sp = fragment.userSp();
                        sp.put(Constants.NEED_GUIDE, false, false);
                        sp.put(Constants.NEED_SEND_GUIDE, false, false);
                    }

                    @Override
                    public void onNext() {
                        fragment.dismissGuide();
                        // Opening the group is posted, using the id read before the guide was
                        // built; a tap on the highlighted row goes the same way.
                        fragment.post(new ChatFragmentStringRunnable(fragment, groupID, 0));
                    }

                    @Override
                    public void onTargetClick() {
                        onNext();
                    }
                });
        decorView.addView(guide);
        fragment.guideView = guide;
    }

    private void dismissGuide() {
        if (guideView != null) {
            // Dismissed and then cleared, so a second call does nothing.
            guideView.dismiss();
            guideView = null;
        }
    }
}
