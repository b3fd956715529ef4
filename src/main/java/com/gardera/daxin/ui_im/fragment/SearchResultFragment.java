/*
 * Shows group or user search results in one list and swaps between that list and a no-result
 * panel. gotoGroupSearch and gotoUserSearch each post a request and fill the SearchResultAdapter.
 * The user path first asks the IM SDK for sent friend applications and for friendship status, and
 * it removes those users before showing the rest. A busy flag for each kind drops a new search of
 * that kind until the callbacks of the previous one clear it. The adapter calls onJoin, which
 * either joins a group by invite code or sends a friend request. A successful join polls the
 * conversation list until it can open the chat screen.
 */
package com.gardera.daxin.ui_im.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.GsonUtils;
import com.flyjingfish.android_aop_annotation.AndroidAopJoinPoint;
import com.flyjingfish.android_aop_annotation.aop_anno.AopKeep;
import com.flyjingfish.android_aop_core.annotations.SingleClick;
import com.hjq.base.BaseAdapter;
import com.hjq.base.BaseDialog;
import com.hjq.http.EasyHttp;
import com.hjq.http.exception.NullBodyException;
import com.hjq.http.listener.HttpCallbackProxy;
import com.hjq.http.request.PostRequest;
import com.hjq.toast.Toaster;
import com.hjq.widget.layout.WrapRecyclerView;
import com.gardera.daxin.R;
import com.gardera.daxin.app.AppApplication;
import com.gardera.daxin.app.AppFragment;
import com.gardera.daxin.http.api_im.InitializeApi;
import com.gardera.daxin.http.api_im.SearchByImCodeApi;
import com.gardera.daxin.http.api_im.group.JoinGroupApi;
import com.gardera.daxin.http.api_im.group.SearchByGroupNameApi;
import com.gardera.daxin.http.model.HttpData;
import com.gardera.daxin.http.model.ModelHelpers;
import com.gardera.daxin.ui_im.activity.BrowserActivity;
import com.gardera.daxin.ui_im.activity.chat.ChatDescActivity;
import com.gardera.daxin.ui_im.activity.contact.SearchActivity;
import com.gardera.daxin.ui_im.adapter.SearchResultAdapter;
import com.gardera.daxin.ui_im.bean.ChatListToDesc;
import com.gardera.daxin.ui_im.bean.SearchResultBean;
import com.gardera.daxin.ui_im.dialog.BaseMessageDialog;
import com.gardera.daxin.ui_im.entity.EX;
import com.gardera.daxin.ui_im.listener.SafeCallback;
import com.gardera.daxin.ui_im.logic.LoginLogic;
import com.gardera.daxin.utils.CurrencyFormatter;
import com.gardera.daxin.utils.LogUtil;

import io.openim.android.sdk.OpenIMClient;
import io.openim.android.sdk.listener.OnBase;
import io.openim.android.sdk.models.ConversationInfo;
import io.openim.android.sdk.models.FriendApplicationInfo;
import io.openim.android.sdk.models.FriendshipInfo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;


/**
 * 搜索结果fragment
 */
public class SearchResultFragment extends AppFragment<SearchActivity> implements BaseAdapter.OnItemClickListener, SearchResultAdapter.OnJoinListener {
    /**
     * Bundle key under which newInstance stores the search type.
     */
    private static final String INTENT_KEY_IN_TYPE = "type";
    private static final String INTENT_KEY_IN_KEY = "key";
    private WrapRecyclerView mRecyclerView;
    private SearchResultAdapter mAdapter;
    private RelativeLayout rl_no_result;
    /**
     * Built on the first click and reused after that. It is volatile so that the double-checked
     * creation in onClick gives other threads a fully set-up point.
     */
    private volatile AndroidAopJoinPoint onClickJoinPoint;

    @Override
    public int getLayoutId() {
        // The layout must contain rv_my_group and rl_no_result, because initView looks up both
        // ids.
        return R.layout.fragment_my_group;
    }

    /**
     * Puts the search type in the arguments Bundle rather than in a field, so the framework
     * restores it when it recreates the fragment.
     */
    public static SearchResultFragment newInstance(int type) {
        SearchResultFragment fragment = new SearchResultFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(INTENT_KEY_IN_TYPE, type);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void initView() {
        // These views and the adapter must exist before any search callback runs, because the
        // callbacks reach them through the static getters.
        mRecyclerView = findViewById(R.id.rv_my_group);
        rl_no_result = findViewById(R.id.rl_no_result);
        mAdapter = new SearchResultAdapter(getAttachActivity());
        // Join taps from the adapter's rows come back to this fragment through onJoin.
        mAdapter.setOnJoinListener(this);
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    public void initData() {
    }

    @Override
    @AopKeep(keepName = "onClick")
    @SingleClick(1000L)
    public void onClick(View view) {
        // Double-checked locking: the first read lets later clicks skip the lock, and the second
        // check inside synchronized stops two threads from each building a point.
        if (onClickJoinPoint == null) {
            synchronized (this) {
                if (onClickJoinPoint == null) {
                    AndroidAopJoinPoint point = new AndroidAopJoinPoint("com_gardera_daxin_ui_im_fragment_SearchResultFragment$Invokea909e8f02bb7e2576f8c6d57608dadf0",
                            SearchResultFragment.class, "onClick",
                            "onClick$$6e1d4eee5077b32589fff596e9499e60$$AndroidAOP", this);
                    point.k = new String[0];
                    point.c_3 = new Class[]{View.class};
                    point.e = new String[]{"view"};
                    point.d = void.class;
                    point.c(new SearchResultFragment$Invokea909e8f02bb7e2576f8c6d57608dadf0());
                    onClickJoinPoint = point;
                }
            }
        }
        // Every click, including the first, goes through this call with the view packed as the
        // only argument.
        onClickJoinPoint.b(new Object[]{view});
    }

    /**
     * The real click body reached through the join point. Its switch has only a default branch, so
     * every view id falls through without any effect.
     */
    @AopKeep(keepName = "onClick$$6e1d4eee5077b32589fff596e9499e60$$AndroidAOP")
    public final void onClick$$6e1d4eee5077b32589fff596e9499e60$$AndroidAOP(View view) {
        switch (view.getId()) {
            default:
                break;
        }
    }

    /**
     * One busy flag for each search kind. A search sets its flag when it starts, and only
     * resetGroupSearching or resetUserSearching clears it. While a flag is true, a call of that
     * kind returns at once.
     */
    private boolean isGroupSearch = false, isUserSearch = false;

    /**
     * 搜索群
     */
    public void gotoGroupSearch(String keyword) {
        // A second group search made while one is in flight is dropped rather than queued, and its
        // keyword is lost.
        if (isGroupSearch) return;
        isGroupSearch = true;
        PostRequest request = EasyHttp.post(this)
                .api(new SearchByGroupNameApi().setGroupName(keyword));
        request.request(new HttpCallbackProxy<HttpData<List<SearchByGroupNameApi.Bean>>>(this) {
            @Override
            public void onHttpFail(Throwable throwable) {
                super.onHttpFail(throwable);
                throwable.printStackTrace();
                resetGroupSearching(SearchResultFragment.this);
            }

            @Override
            public void onHttpSuccess(HttpData<List<SearchByGroupNameApi.Bean>> data) {
                // Success means code 200 with a non-null list. An empty list shows the no-result
                // panel, and a non-empty list replaces the rows. Any other code toasts the server
                // message. All three paths clear the busy flag.
                if (data.getCode() == 200 && data.getData() != null) {
                    if (!data.getData().isEmpty()) {
                        getNoResultLayout(SearchResultFragment.this).setVisibility(View.GONE);
                        getRecyclerView(SearchResultFragment.this).setVisibility(View.VISIBLE);
                        // Old rows are removed only when new results arrive, and the new rows are
                        // then appended one at a time with addItem.
                        getAdapter(SearchResultFragment.this).clearData();
                        LogUtil.e(LogUtil.IM, GsonUtils.toJson(data.getData()));
                        for (SearchByGroupNameApi.Bean bean : data.getData()) {
                            SearchResultBean searchResultBean = new SearchResultBean();
                            // Type 2 marks a group row. remCode holds the group invite code, which
                            // onJoin later sends to join the group.
                            searchResultBean.setType(2);
                            searchResultBean.setAvatarUrl(bean.getFaceURL());
                            searchResultBean.setRemCode(bean.getGroupInviteCode());
                            searchResultBean.setName(bean.getGroupName());
                            // The group id is stored as a string, the same form getConversationID
                            // compares against each conversation's group ID. joinCount fills
                            // memberCount, while the API's memberCount fills totalMembers.
                            searchResultBean.setGroupId(String.valueOf(bean.getGroupID()));
                            searchResultBean.setMemberCount(bean.getJoinCount());
                            searchResultBean.setTotalMembers(bean.getMemberCount());
                            searchResultBean.setPacketCounts(bean.getPacketCount());
                            getAdapter(SearchResultFragment.this).addItem(searchResultBean);
                        }
                    } else {
                        getNoResultLayout(SearchResultFragment.this).setVisibility(View.VISIBLE);
                        getRecyclerView(SearchResultFragment.this).setVisibility(View.GONE);
                    }
                    resetGroupSearching(SearchResultFragment.this);
                } else {
                    toast(data.getMessage());
                    resetGroupSearching(SearchResultFragment.this);
                }

            }
        });
    }

    /**
     * Searches users by IM code. The server list is shown only after two IM SDK lookups: the sent
     * friend applications, then checkFriend over every returned id. If the first lookup fails, all
     * results are shown unfiltered. If checkFriend fails, only the users with applications are
     * removed. Every path clears the busy flag when it finishes.
     */
    public void gotoUserSearch(String keyword) {

        // Same guard as the group search: a call made while a user search is running is dropped.
        if (isUserSearch) return;
        isUserSearch = true;
        PostRequest request = EasyHttp.post(this)
                .api(new SearchByImCodeApi().setImCode(keyword));
        request.request(new HttpCallbackProxy<HttpData<List<SearchByImCodeApi.Bean>>>(this) {
            @Override
            public void onHttpFail(Throwable throwable) {
                super.onHttpFail(throwable);
                throwable.printStackTrace();
                resetUserSearching(SearchResultFragment.this);
            }

            @Override
            public void onHttpSuccess(@NonNull HttpData<List<SearchByImCodeApi.Bean>> data) {
                // Unlike the group search, a non-200 code or a null list shows no toast and leaves
                // the views as they are. Only the flag is cleared.
                if (data.getCode() == 200 && data.getData() != null) {
                    if (!data.getData().isEmpty()) {
                        getNoResultLayout(SearchResultFragment.this).setVisibility(View.GONE);
                        getRecyclerView(SearchResultFragment.this).setVisibility(View.VISIBLE);
                        // The rows are cleared before the SDK lookups start, so the list stays
                        // visible but empty until one of the callbacks fills it.
                        getAdapter(SearchResultFragment.this).clearData();

                        OpenIMClient.getInstance().friendshipManager.getSendFriendApplicationList(
                                new OnBase<List<FriendApplicationInfo>>() {
                                    @Override
                                    public void onError(int code, String error) {
                                        // No application list means nothing can be filtered, so
                                        // every result is appended as a type 1 row and checkFriend
                                        // is never called. The server's nickname goes to name, and
                                        // the IM code goes to nickname.
                                        for (SearchByImCodeApi.Bean bean : data.getData()) {
                                            SearchResultBean item = new SearchResultBean();
                                            item.setType(1);
                                            item.setAvatarUrl(bean.getAvatorimg());
                                            item.setName(bean.getNickname());
                                            item.setUserId(String.valueOf(bean.getId()));
                                            item.setNickname(bean.getImCode());
                                            item.setRemCode(bean.getRemcode());
                                            item.setPhone(bean.getPhone());
                                            getAdapter(SearchResultFragment.this).addItem(item);
                                        }

                                        resetUserSearching(SearchResultFragment.this);
                                    }

                                    @Override
                                    public void onSuccess(List<FriendApplicationInfo> sendApplication) {
                                        final Set<String> appliedUserIds = new HashSet<>();
                                        // A null or empty application list leaves the set empty,
                                        // so no user is removed for having an application.
                                        if (sendApplication != null && !sendApplication.isEmpty()) {
                                            for (FriendApplicationInfo info : sendApplication) {
                                                // Only toUserID is collected, so a result is removed
                                                // when its id is the target of one of these
                                                // applications.
                                                appliedUserIds.add(info.getToUserID());
                                            }
                                        }
                                        List<String> userIds = new ArrayList<>();
                                        for (SearchByImCodeApi.Bean bean : data.getData()) {
                                            // Ids are turned into strings so that they compare
                                            // equal to the SDK's string user ids in both sets and
                                            // in the checkFriend request.
                                            userIds.add(String.valueOf(bean.getId()));
                                        }
                                        OpenIMClient.getInstance().friendshipManager.checkFriend(
                                                new OnBase<List<FriendshipInfo>>() {
                                                    @Override
                                                    public void onError(int i, String s) {
                                                        // 检查好友关系失败，降级处理
                                                        List<SearchResultBean> filteredList = new ArrayList<>();
                                                        for (SearchByImCodeApi.Bean bean : data.getData()) {
                                                            String userId = String.valueOf(bean.getId());
                                                            // Example: if the results have ids 5, 7 and 9 and
                                                            // there is an application to 7, rows 5 and 9 are
                                                            // shown.
                                                            if (!appliedUserIds.contains(userId)) {
                                                                SearchResultBean item = new SearchResultBean();
                                                                item.setType(1);
                                                                item.setAvatarUrl(bean.getAvatorimg());
                                                                item.setName(bean.getNickname());
                                                                item.setUserId(userId);
                                                                item.setNickname(bean.getImCode());
                                                                item.setRemCode(bean.getRemcode());
                                                                item.setPhone(bean.getPhone());
                                                                filteredList.add(item);
                                                            }
                                                        }
                                                        if (!filteredList.isEmpty()) {
                                                            // The filtered rows go to the adapter in one setData
                                                            // call, not one at a time with addItem.
                                                            getAdapter(SearchResultFragment.this).setData(filteredList);
                                                        } else {
                                                            // When every result has been filtered out, the
                                                            // no-result panel takes the place of the list, which
                                                            // was already emptied before the lookups.
                                                            getNoResultLayout(SearchResultFragment.this).setVisibility(View.VISIBLE);
                                                            getRecyclerView(SearchResultFragment.this).setVisibility(View.GONE);
                                                        }
                                                        resetUserSearching(SearchResultFragment.this);
                                                    }

                                                    @Override
                                                    public void onSuccess(List<FriendshipInfo> friends) {
                                                        final Set<String> friendUserIds = new HashSet<>();
                                                        if (friends != null && !friends.isEmpty()) {
                                                            for (FriendshipInfo info : friends) {
                                                                // 如果是好友关系（result = 1），则排除该用户
                                                                if (info.getResult() == 1) {
                                                                    friendUserIds.add(info.getUserID());
                                                                }
                                                            }
                                                        }
                                                        // 过滤掉已申请或已是好友的用户
                                                        List<SearchResultBean> filteredList = new ArrayList<>();
                                                        for (SearchByImCodeApi.Bean bean : data.getData()) {
                                                            String userId = String.valueOf(bean.getId());
                                                            // Example: the server returns 5, 7 and 9, there is
                                                            // an application to 7, and checkFriend reports 9
                                                            // with result 1. Only 5 passes both checks and is
                                                            // shown.
                                                            if (!appliedUserIds.contains(userId) && !friendUserIds.contains(userId)) {
                                                                SearchResultBean item = new SearchResultBean();
                                                                item.setType(1);
                                                                item.setAvatarUrl(bean.getAvatorimg());
                                                                item.setName(bean.getNickname());
                                                                item.setUserId(userId);
                                                                item.setNickname(bean.getImCode());
                                                                item.setRemCode(bean.getRemcode());
                                                                item.setPhone(bean.getPhone());
                                                                filteredList.add(item);
                                                            }
                                                        }
                                                        // 如果过滤后有数据，则显示；否则显示无结果
                                                        if (!filteredList.isEmpty()) {
                                                            getAdapter(SearchResultFragment.this).setData(filteredList);
                                                        } else {
                                                            getNoResultLayout(SearchResultFragment.this).setVisibility(View.VISIBLE);
                                                            getRecyclerView(SearchResultFragment.this).setVisibility(View.GONE);
                                                        }
                                                        resetUserSearching(SearchResultFragment.this);
                                                    }
                                                }, userIds
                                        );
                                    }
                                });

                    } else {
                        // An empty server list skips both SDK lookups and goes straight to the
                        // no-result panel.
                        getNoResultLayout(SearchResultFragment.this).setVisibility(View.VISIBLE);
                        getRecyclerView(SearchResultFragment.this).setVisibility(View.GONE);
                        resetUserSearching(SearchResultFragment.this);
                    }
                } else {
                    // A non-200 code or a null list only frees the flag, so the next user search
                    // can run.
                    resetUserSearching(SearchResultFragment.this);
                }

            }
        });
    }

    /**
     * Adds one user row according to the sent applications. addUserItem runs for each application
     * that involves this user as sender or receiver and has handle result -1, and for each
     * application that involves other users. An empty list adds the row once. A failed lookup only
     * clears the user busy flag.
     */
    private void checkApply(SearchByImCodeApi.Bean bean){
        OpenIMClient.getInstance().friendshipManager.getSendFriendApplicationList(
                new OnBase<List<FriendApplicationInfo>>() {
                    @Override
                    public void onError(int code, String error) {
                        resetUserSearching(SearchResultFragment.this);
                    }

                    @Override
                    public void onSuccess(List<FriendApplicationInfo> sendApplication) {
                        if (!sendApplication.isEmpty()) {
                            for (FriendApplicationInfo info : sendApplication) {
                                if (info.getFromUserID().equals(String.valueOf(bean.getId())) || info.getToUserID().equals(String.valueOf(bean.getId()))) {
                                    if (info.getHandleResult() == -1){
                                        addUserItem(SearchResultFragment.this, bean);
                                    }
                                } else {
                                    addUserItem(SearchResultFragment.this, bean);
                                }
                            }
                        } else {
                            addUserItem(SearchResultFragment.this, bean);
                        }
                        // The flag is cleared after the loop, whichever branch ran.
                        resetUserSearching(SearchResultFragment.this);
                    }
                });
    }

    /**
     * type is the listener's argument and not the row's type field. A value of 1 joins a group
     * with the row's remCode as invite code, and any other value sends a friend request to the
     * row's userId.
     */
    @Override
    public void onJoin(int type, SearchResultBean item) {
        if (type == 1) {
            // Every join made from this screen sends invite type 3 along with the invite code.
            PostRequest request = EasyHttp.post(this).api(new JoinGroupApi()
                    .setGroupInviteCode(item.getRemCode())
                    .setInviteType(3));
            request.request(new HttpCallbackProxy<HttpData<JoinGroupApi.Bean>>(this) {
                @Override
                public void onHttpFail(Throwable e) {
                    // A NullBodyException whose message is exactly "dialog showing...." ends
                    // quietly. Every other failure shows the generic network-error toast.
                    if (e instanceof NullBodyException){
                        if (e.getMessage() != null && e.getMessage().equals("dialog showing....")){
                            return;
                        }
                        Toaster.b(R.string.http_network_error);
                    }else {
                        Toaster.b(R.string.http_network_error);
                    }

                }

                @SuppressLint("StringFormatMatches")
                @Override
                public void onHttpSuccess(HttpData<JoinGroupApi.Bean> data) {
                    // On success the adapter marks the group as joined, and the conversation
                    // lookup starts. That lookup opens the chat screen once the SDK lists the
                    // group's conversation.
                    if (data.getCode() == 200) {
                        LogUtil.e(LogUtil.IM, "加入群成功");
                        toast(getString(R.string.s_search_group_join_success, item.getName()));
                        getAdapter(SearchResultFragment.this).updateGroupStatus(item.getGroupId(), true);
                        getConversationID(String.valueOf(item.getGroupId()));
                    } else {
                        LogUtil.e(LogUtil.IM, "加入群失败");
                        InitializeApi.Bean bean = LoginLogic.getInitInfoBean();
                        // The recharge dialog appears only when init info exists, its status is
                        // not 1, the code is 10402 and data is present. An empty amount then ends
                        // silently. Every other failure toasts the server message.
                        if (bean != null && bean.getStatus() != 1 && data.getCode() == 10402 && data.getData() != null){
                            if (TextUtils.isEmpty(data.getData().getAmount())) return;
                            StringBuilder message = new StringBuilder();
                            message.append(AppApplication.getInstance().getString(R.string.s_contact_group_join_failed_balance_hint)).append("\n");
                            // The amount must parse as a float. It is formatted the same way here
                            // and again below, so the highlight text matches what was put into the
                            // message.
                            message.append(CurrencyFormatter.formatPhpAmount(Float.parseFloat(data.getData().getAmount()), false)).append("\n");
                            String hint2 = ModelHelpers.appendAppString(AppApplication.getInstance(), R.string.s_contact_group_join_failed_balance_hint2, message);
                            String allText = hint2;

                            // 构建最终要展示的 SpannableString
                            SpannableString spannableString = new SpannableString(allText);

                            // 查找需要高亮的部分（金额部分）
                            String highlightText = CurrencyFormatter.formatPhpAmount(Float.parseFloat(data.getData().getAmount()), false);

                            // 设置富文本高亮
                            int start = -1;
                            int end = -1;
                            // Pattern.quote makes dots and other characters in the formatted
                            // amount match literally, not as regex syntax.
                            Pattern pattern = Pattern.compile(Pattern.quote(highlightText));
                            Matcher matcher = pattern.matcher(spannableString);

                            // Each match overwrites start and end, so the last occurrence wins.
                            // Example: in "…10.00…10.00", the bounds end up on the second "10.00".
                            while (matcher.find()) {
                                start = matcher.start();
                                end = matcher.end();
                            }

                            // 只高亮找到的最后一个匹配项
                            if (start >= 0 && end > start) {
                                // SPAN_EXCLUSIVE_EXCLUSIVE keeps the red color from spreading to
                                // text inserted at either edge of the amount.
                                spannableString.setSpan(new ForegroundColorSpan(AppApplication.getInstance().getColor(R.color.im_textColor_E93838)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            }

                            new BaseMessageDialog.Builder(getAttachActivity())
                                    .setTitle(getString(R.string.im_tips))
                                    .setMessage(spannableString)
                                    .setConfirm(getString(R.string.s_mine_item_recharge))
                                    .setListener(new BaseMessageDialog.OnListener() {
                                        @Override
                                        public void onConfirm(BaseDialog dialog) {
                                            // Confirm opens vip.html under the H5 base URL in the
                                            // in-app browser, titled with the recharge label.
                                            String url = ModelHelpers.joinUrl(ModelHelpers.h5BaseUrl(dialog), "vip.html");
                                            BrowserActivity.start(AppApplication.getInstance(), url, AppApplication.getInstance().getString(R.string.s_mine_item_recharge), false, "");
                                        }
                                    }).show();
                        } else {
                            Toaster.d(data.getMessage());
                        }
                    }
                }
            });
        } else {
            // Only onSuccess is overridden. There, the adapter's friend status for this user is
            // set to true after the success toast. The request text comes from a string resource.
            OpenIMClient.getInstance().friendshipManager.addFriend(new OnBase<String>() {
                @Override
                public void onSuccess(String data) {
                    toast(getString(R.string.s_search_result_add_friend_success));
                    getAdapter(SearchResultFragment.this).updateFriendStatus(item.getUserId(), true);
                }
            }, item.getUserId(), getString(R.string.s_search_result_add_friend_message));
        }
    }

    /**
     * Static getters that the anonymous callbacks call with SearchResultFragment.this. They return
     * whatever initView stored, which is null before initView has run.
     */
    public static SearchResultAdapter getAdapter(SearchResultFragment fragment){
        return fragment.mAdapter;
    }

    public static WrapRecyclerView getRecyclerView(SearchResultFragment fragment){
        return fragment.mRecyclerView;
    }

    /**
     * Scans every conversation for one whose group ID equals revGroupID and opens the first match.
     * If none matches or the call fails, it calls itself again after 500 ms, repeating until the
     * conversation appears.
     */
    private void getConversationID(String revGroupID) {
        OpenIMClient.getInstance().conversationManager.getAllConversationList(
                new SafeCallback<List<ConversationInfo>>(getAttachActivity()) {
                    @Override
                    public void onSuccessSafe(List<ConversationInfo> list) {
                        LogUtil.e(LogUtil.IM, "创建群聊所有会话列表数目|" + list.size());
                        for (ConversationInfo info : list) {
                            if (info.getGroupID().equals(revGroupID)) {
                                LogUtil.e(LogUtil.IM, "拿到：" + info.getConversationID());
                                toActivity(info, revGroupID);
                                // Returning after the first match means only one chat screen is
                                // started.
                                return;
                            }
                        }
                        // A freshly joined group may not be listed yet, so the scan is repeated
                        // after 500 ms.
                        postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                LogUtil.e(LogUtil.IM, "没有拿到，再一次拿");
                                getConversationID(revGroupID);
                            }
                        }, 500);
                    }

                    @Override
                    public void onErrorSafe(int code, String error) {
                        postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                getConversationID(revGroupID);
                            }
                        }, 500);
                    }
                });
    }

    /**
     * chatType 3 and isCreateGroup false are fixed for a group joined from this screen.
     */
    private void toActivity(ConversationInfo info, String revGroupID) {
        ChatListToDesc chatListToDesc = new ChatListToDesc();
        chatListToDesc.conversationID = info.getConversationID();
        chatListToDesc.revGroupID = revGroupID;
        chatListToDesc.chatType = 3;
        chatListToDesc.isCreateGroup = false;
        // isNotice is set only when the ex JSON is present and parses. It is then true exactly
        // when openSound is 0, and otherwise it keeps its default.
        if (!TextUtils.isEmpty(info.getEx())) {
            EX ex = GsonUtils.fromJson(info.getEx(), EX.class);
            if (ex != null) chatListToDesc.isNotice = ex.isOpenSound() == 0;
        }
        ChatDescActivity.start(getAttachActivity(), chatListToDesc);
    }

    public static RelativeLayout getNoResultLayout(SearchResultFragment fragment) {
        return fragment.rl_no_result;
    }

    /**
     * Must run at the end of every search callback path. A path that skips it leaves that search
     * kind blocked.
     */
    public static void resetGroupSearching(SearchResultFragment fragment) {
        fragment.isGroupSearch = false;
    }

    public static void resetUserSearching(SearchResultFragment fragment) {
        fragment.isUserSearch = false;
    }

    /**
     * Static bridges for code that holds only a fragment reference: adding a user row, starting
     * the conversation lookup, or opening the chat screen.
     */
    public static void addUserItem(SearchResultFragment fragment, SearchByImCodeApi.Bean bean){
        fragment.addUser(bean);
    }

    public static void fetchConversationId(SearchResultFragment fragment, String revGroupID){
        fragment.getConversationID(revGroupID);
    }

    public static void openChatDesc(SearchResultFragment fragment, ConversationInfo info, String revGroupID){
        fragment.toActivity(info,revGroupID);
    }

    @Override
    public void onItemClick(RecyclerView recyclerView, View itemView, int position) {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    /**
     * Builds a type 1 row with the same field mapping the user search uses: the server's nickname
     * goes to name, and the IM code goes to nickname.
     */
    private void addUser(SearchByImCodeApi.Bean bean){
        SearchResultBean item = new SearchResultBean();
        item.setType(1);
        item.setAvatarUrl(bean.getAvatorimg());
        item.setName(bean.getNickname());
        item.setUserId(String.valueOf(bean.getId()));
        item.setNickname(bean.getImCode());
        item.setRemCode(bean.getRemcode());
        item.setPhone(bean.getPhone());
        getAdapter(SearchResultFragment.this).addItem(item);
    }
}
