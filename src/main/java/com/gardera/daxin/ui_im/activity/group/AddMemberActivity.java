/*
 * Builds the screen for inviting users into a group whose invite code, name, ID and member JSON
 * arrive as intent extras. initData fetches the group's member IDs from OpenIM, then
 * loadAllFriends fetches the friend list and passes it, with those IDs, to FriendsPageCallback,
 * which calls back into processFriendsNotInGroup to fill the grouped list and the letter sidebar.
 * Typing in the search box is debounced by 300 ms: matching friends show in a second list, and
 * when no friend matches, the keyword is sent to the server as an IM code search for strangers.
 * Those strangers are filtered against pending friend requests, existing friends and the intent's
 * member list. Both friend lists and a stranger's join button write into invitedUserIDs, which
 * doAddMember posts with the group invite code.
 */
package com.gardera.daxin.ui_im.activity.group;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.LogUtils;
import com.flyjingfish.android_aop_core.annotations.SingleClick;
import com.google.common.reflect.TypeToken;
import com.hjq.base.BaseDialog;
import com.hjq.bar.TitleBar;
import com.hjq.http.EasyHttp;
import com.hjq.http.listener.HttpCallbackProxy;
import com.hjq.shape.layout.ShapeRelativeLayout;
import com.gardera.daxin.R;
import com.gardera.daxin.app.AppActivity;
import com.gardera.daxin.datacache.AppGlobalDataSingletonCache;
import com.gardera.daxin.http.api_im.CommonBean;
import com.gardera.daxin.http.api_im.MyFriendsApi;
import com.gardera.daxin.http.api_im.SearchByImCodeApi;
import com.gardera.daxin.http.api_im.group.GetMembersInfoApi;
import com.gardera.daxin.http.api_im.group.InviteUserToGroupApi;
import com.gardera.daxin.http.model.HttpData;
import com.gardera.daxin.ui_im.adapter.SearchResultAdapter;
import com.gardera.daxin.ui_im.adapter.group.AddFriendsAdapter;
import com.gardera.daxin.ui_im.bean.MessageEvent;
import com.gardera.daxin.ui_im.bean.SearchResultBean;
import com.gardera.daxin.ui_im.bean.contact.MyContactBean;
import com.gardera.daxin.ui_im.bean.contact.MyContactGroup;
import com.gardera.daxin.ui_im.dialog.InviteLinkDialog;
import com.gardera.daxin.ui_im.listener.SafeCallback;
import com.gardera.daxin.ui_im.logic.ContactLogic;
import com.gardera.daxin.ui_im.logic.LoginLogic;
import com.gardera.daxin.utils.IMTimeUtils;
import com.gardera.daxin.utils.LogUtil;
import com.gardera.daxin.widget.SideBar;

import io.openim.android.sdk.OpenIMClient;
import io.openim.android.sdk.enums.GroupMemberFilter;
import io.openim.android.sdk.listener.OnBase;
import io.openim.android.sdk.models.FriendApplicationInfo;
import io.openim.android.sdk.models.FriendshipInfo;
import io.openim.android.sdk.models.GroupMembersInfo;
import io.openim.android.sdk.models.UserInfo;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 邀请成员
 */
public final class AddMemberActivity extends AppActivity {

    private ImageView iv_add_member_back;
    private TextView tv_member_add;

    private EditText et_search;
    private RecyclerView mFriends;
    private RecyclerView mResult;
    private SearchResultAdapter fAdapter;
    private RecyclerView rv_stranger_search;
    private LinearLayout ll_search_stranger;
    private AddFriendsAdapter mAdapter;
    private AddFriendsAdapter sAdapter;
    private RelativeLayout rl_no_result;
    private SideBar side_bar;
    private NestedScrollView nested_scroll_view;

    /**
     * Holds the user IDs that doAddMember will send. Each selection callback or stranger join
     * replaces the whole list rather than adding to it.
     */
    private List<Integer> invitedUserIDs = new ArrayList<>();

    private LinearLayoutManager layoutManager;

    /**
     * Letter groups of the friends who are not in the group. It stays null until the friend load
     * finishes, and searchContacts and the sidebar position helpers read it.
     */
    private List<MyContactGroup> allContacts;

    private boolean isSideBarTouching = false;

    /**
     * Allows only one stranger search at a time. It is set when a request starts and cleared on
     * every completion path, so a debounced search that fires while it is set is dropped.
     */
    private boolean isUserSearch = false;

    /**
     * A Handler built with no Looper argument posts to the thread that constructs the activity, so
     * performSearch runs on the UI thread and may touch views.
     */
    private Handler searchHandler = new Handler();
    private Runnable searchRunnable;
    private static final int SEARCH_DELAY = 300; // 延迟时间，单位毫秒

    private static final String INTENT_KEY_INVITE_CODE = "invite_code";
    private static final String INTENT_KEY_GROUP_NAME = "group_name";
    private static final String INTENT_KEY_GROUP_ID = "group_id";
    private static final String INTENT_KEY_GROUP_MEMBERS = "group_members";

    /**
     * Members decoded from the intent's JSON extra. Only checkInGroup reads them; if the extra is
     * empty, the list stays empty and stranger results go unfiltered.
     */
    private List<GetMembersInfoApi.Bean> members = new ArrayList<>();

    private TitleBar tb_add_member_titleBar;
    private ShapeRelativeLayout rl_chat_search;

    /**
     * One request for page 1 with page size 10000 is meant to fetch every server friend record at
     * once.
     */
    private int page = 1;
    private int size = 10000;

    /**
     * The members argument must be a JSON array of GetMembersInfoApi.Bean, because initData
     * decodes it with that type.
     */
    public static void start(Context context, String inviteCode, String name, String id, String members) {
        Intent intent = new Intent(context, AddMemberActivity.class);
        intent.putExtra(INTENT_KEY_INVITE_CODE, inviteCode);
        intent.putExtra(INTENT_KEY_GROUP_NAME, name);
        intent.putExtra(INTENT_KEY_GROUP_ID, id);
        intent.putExtra(INTENT_KEY_GROUP_MEMBERS, members);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_add_member;
    }

    /**
     * Starts the load chain. The OpenIM member list supplies the IDs used to hide current members,
     * and loadAllFriends is called on both success and error, so the friend list always loads.
     */
    @Override
    public void initData() {
        String groupId = getString(INTENT_KEY_GROUP_ID);
        // The member JSON is decoded only when the extra is non-empty; otherwise members keeps its
        // empty list.
        if (!TextUtils.isEmpty(getString(INTENT_KEY_GROUP_MEMBERS))) {
            Type type = new TypeToken<List<GetMembersInfoApi.Bean>>() {
            }.getType();
            members = GsonUtils.fromJson(getString(INTENT_KEY_GROUP_MEMBERS), type);
        }
        // Asks for up to 10000 members starting at offset 0 with the All filter, so a larger group
        // would leave some members off the exclusion set.
        OpenIMClient.getInstance().groupManager.getGroupMemberList(
                new OnBase<List<GroupMembersInfo>>() {
                    @Override
                    public void onError(int code, String error) {
                        LogUtil.e(LogUtil.IM, "获取群成员列表失败:" + error + "(" + code + ")");
                        // 即使获取群成员失败，也加载所有好友
                        loadAllFriends(null);
                    }

                    @Override
                    public void onSuccess(List<GroupMembersInfo> members) {
                        LogUtil.e(LogUtil.IM, "获取群成员列表成功，数量:" + members.size());

                        // 创建群成员的用户ID集合，用于快速查找
                        Set<String> groupMemberIds = new HashSet<>();
                        // A HashSet makes the later check of each friend against the members a
                        // constant-time lookup.
                        for (GroupMembersInfo member : members) {
                            groupMemberIds.add(member.getUserID());
                        }

                        // 获取好友列表，并过滤掉在群里的好友
                        loadAllFriends(groupMemberIds);
                    }
                }, groupId, GroupMemberFilter.All.ordinal(), 0, 10000);

    }

    /**
     * Finds the views, wires the debounced search and the three adapters, and registers with
     * EventBus. onDestroy undoes the pending search and the registration.
     */
    @Override
    public void initView() {

        iv_add_member_back = findViewById(R.id.iv_add_member_back);
        tv_member_add = findViewById(R.id.tv_member_add);
        mFriends = findViewById(R.id.rv_my_friends);
        mResult = findViewById(R.id.rv_my_friends_search);
        rl_chat_search = findViewById(R.id.rl_chat_search);
        et_search = findViewById(R.id.et_search);
        side_bar = findViewById(R.id.side_bar);

        rl_no_result = findViewById(R.id.rl_no_result);
        nested_scroll_view = findViewById(R.id.nested_scroll_view);
        tb_add_member_titleBar = findViewById(R.id.tb_add_member_titleBar);
        ll_search_stranger = findViewById(R.id.ll_search_stranger);
        rv_stranger_search = findViewById(R.id.rv_stranger_search);

        // Back, add, invite link and invite code clicks all go to onClick, which branches on the
        // view ID.
        setOnClickListener(R.id.iv_add_member_back, R.id.tv_member_add, R.id.sb_invite_link, R.id.sb_invite_code);

        // 设置搜索框监听器
        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // Each keystroke cancels the pending search and schedules a new one. For example,
            // typing "abc" quickly runs performSearch once, about 300 ms after the last key,
            // instead of three times.
            @Override
            public void onTextChanged(final CharSequence s, int start, int before, int count) {
                // 移除之前的延迟任务
                if (searchRunnable != null) {
                    searchHandler.removeCallbacks(searchRunnable);
                }

                // 使用Handler延迟处理搜索，避免频繁的搜索操作
                searchRunnable = new Runnable() {
                    @Override
                    public void run() {
                        performSearch(s.toString());
                    }
                };

                // 延迟执行搜索操作
                searchHandler.postDelayed(searchRunnable, SEARCH_DELAY);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // 添加焦点变化监听器
        et_search.setOnFocusChangeListener(new android.view.View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(android.view.View v, boolean hasFocus) {
                // Only losing focus hides the keyboard; gaining focus leaves it as it is.
                if (!hasFocus) {
                    hideKeyboard(et_search);
                }
            }
        });

        // 创建适配器
        mAdapter = new AddFriendsAdapter(getContext());
        sAdapter = new AddFriendsAdapter(getContext());
        fAdapter = new SearchResultAdapter(getContext());

        // 设置RecyclerView
        mFriends.setLayoutManager(new LinearLayoutManager(getContext()));
        // mFriends shows the full grouped list through mAdapter, and mResult shows friend matches
        // through sAdapter. rv_stranger_search shows server search results through fAdapter.
        mFriends.setAdapter(mAdapter);
        mResult.setLayoutManager(new LinearLayoutManager(getContext()));
        mResult.setAdapter(sAdapter);

        rv_stranger_search.setLayoutManager(new LinearLayoutManager(getContext()));
        rv_stranger_search.setAdapter(fAdapter);

        // 设置选择变化监听器
        mAdapter.setOnSelectionChangeListener(new AddFriendsAdapter.OnSelectionChangeListener() {
            @Override
            public void onSelectionChanged(List<Integer> selectedIds) {
                // The list is replaced, not merged, so whichever of mAdapter or sAdapter reported
                // last decides which IDs doAddMember sends.
                LogUtils.a("im", "selectedIds = " + GsonUtils.toJson(selectedIds));
                invitedUserIDs.clear();
                invitedUserIDs.addAll(selectedIds);
            }
        });

        sAdapter.setOnSelectionChangeListener(new AddFriendsAdapter.OnSelectionChangeListener() {
            @Override
            public void onSelectionChanged(List<Integer> selectedIds) {
                LogUtils.a("im", "selectedIds = " + GsonUtils.toJson(selectedIds));
                invitedUserIDs.clear();
                invitedUserIDs.addAll(selectedIds);
            }
        });

        fAdapter.setOnJoinListener(new SearchResultAdapter.OnJoinListener() {
            @Override
            public void onJoin(int position, SearchResultBean item) {
                invitedUserIDs.clear();
                // Joining a stranger sends that one user at once, dropping any friend selection.
                // Integer.parseInt throws NumberFormatException if the user ID is not a decimal
                // integer.
                invitedUserIDs.add(Integer.parseInt(item.getUserId()));

                doAddMember();
            }
        });

        // EventBus.register requires at least one @Subscribe method on this class, which
        // updateStatus provides. The matching unregister is in onDestroy.
        EventBus.getDefault().register(this);
    }

    /**
     * 执行搜索操作
     */
    private void performSearch(String keyword) {
        // Switches between three views: an empty keyword brings back the full friend list, a
        // friend match shows the filtered groups, and no match hands off to the stranger search.
        if (TextUtils.isEmpty(keyword)) {
            // 清空搜索，显示所有好友
            mFriends.setVisibility(View.VISIBLE);
            mResult.setVisibility(View.GONE);
            ll_search_stranger.setVisibility(View.GONE);
            rl_no_result.setVisibility(View.GONE);
        } else {
            // 执行搜索
            List<MyContactGroup> filteredContacts = searchContacts(keyword);
            // In the stranger branch, ll_search_stranger and rl_no_result are set later by
            // startSearchStranger's callbacks. While that search runs, or if the call is dropped
            // because one is already in flight, those sections keep their old state.
            if (filteredContacts.isEmpty()) {
                // 好友中没有匹配项时搜索陌生人
                mFriends.setVisibility(View.GONE);
                mResult.setVisibility(View.GONE);
                startSearchStranger(keyword);
            } else {
                // 显示搜索结果
                mFriends.setVisibility(View.GONE);
                mResult.setVisibility(View.VISIBLE);
                ll_search_stranger.setVisibility(View.GONE);
                rl_no_result.setVisibility(View.GONE);
                sAdapter.clearData();
                sAdapter.setData(filteredContacts);
            }
        }
    }

    /**
     * Runs after each non-empty friend load. Only onLetterSelected scrolls; onLetterChange only
     * logs.
     */
    private void setupSideBar() {
        // 设置字母变化监听器
        side_bar.setOnLetterChangeListener(new SideBar.OnLetterChangeListener() {
            @Override
            public void onLetterChange(String letter) {
                LogUtils.a("SideBar", "滑动到字母: " + letter);
            }

            @Override
            public void onLetterSelected(String letter) {
                scrollToLetter(letter);
            }
        });

        // 设置触摸事件监听器
        side_bar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                event.getAction();
                return false; // 返回false，让事件继续传递
            }
        });
    }

    // 字母对应的位置
    private int findPositionForLetter(String letter) {
        // Counts positions in a flattened list where each group takes one header row plus one row
        // per member. For example, with groups A(3), B(2) and C(1), "A" gives 0, "B" gives 4 and
        // "C" gives 7. The letter match ignores case.
        int position = 0;
        for (int i = 0; i < allContacts.size(); i++) {
            MyContactGroup group = allContacts.get(i);
            if (letter.equalsIgnoreCase(group.getLetter())) {
                return position;
            }
            // 计算到当前组为止的总位置
            position += (group.getMembers() != null ? group.getMembers().size() : 0) + 1;
        }
        // 如果没找到精确匹配，寻找最接近的位置
        return findNearestPosition(letter);
    }

    // 寻找最接近的位置
    private int findNearestPosition(String letter) {
        // This is reached only after findPositionForLetter found no group with this letter. For
        // "#" that means the reverse loop finds no "#" group, so the result is the last flattened
        // index: groups A(3) and B(2) total 7 rows, giving 6.
        if ("#".equals(letter)) {
            // 如果是 #，寻找最后一个字母组的位置
            for (int i = allContacts.size() - 1; i >= 0; i--) {
                MyContactGroup group = allContacts.get(i);
                if ("#".equals(group.getLetter())) {
                    return calculatePositionUpTo(i);
                }
            }
            // 如果没有 # 组，返回最后一个位置
            return calculateTotalItems() > 0 ? calculateTotalItems() - 1 : 0;
        }

        // 对于字母，寻找最接近的字母前的位置
        int position = 0;
        // Returns the header position of the first non-"#" group whose letter sorts at or after
        // the target, and 0 if none does. For example, "C" with groups A(3), B(2) and D(1) gives
        // 7, the position of D. Unlike the exact match, this comparison is case-sensitive.
        for (int i = 0; i < allContacts.size(); i++) {
            MyContactGroup group = allContacts.get(i);
            String groupLetter = group.getLetter();

            if ("#".equals(groupLetter)) {
                continue; // 跳过 #，它应该在最后
            }

            if (groupLetter.compareTo(letter) >= 0) {
                // 找到第一个字母大于等于目标字母的位置
                return position;
            }

            position += (group.getMembers() != null ? group.getMembers().size() : 0) + 1;
        }

        // 如果没找到，返回开头
        return 0;
    }

    // 计算到指定组为止的总位置
    private int calculatePositionUpTo(int groupIndex) {
        // Sums header plus members for the groups before groupIndex. The bounds check makes an
        // index past the end count only the existing groups.
        int position = 0;
        for (int i = 0; i < groupIndex; i++) {
            if (i < allContacts.size()) {
                MyContactGroup group = allContacts.get(i);
                position += (group.getMembers() != null ? group.getMembers().size() : 0) + 1;
            }
        }
        return position;
    }

    // 计算总项目数
    private int calculateTotalItems() {
        // Counts one header row plus the member rows for every group, in the same way as the other
        // position helpers.
        int total = 0;
        for (MyContactGroup group : allContacts) {
            total += (group.getMembers() != null ? group.getMembers().size() : 0) + 1;
        }
        return total;
    }

    /**
     * Does nothing until a friend load has produced groups. The flattened position it finds is
     * turned into a pixel offset for the outer scroll view.
     */
    private void scrollToLetter(String letter) {

        if (allContacts == null || allContacts.isEmpty() || mAdapter == null) {
            return;
        }

        // 查找目标字母在一级数据中的位置（简单查找，不递归查找二级）
        int targetPosition = findPositionForLetter(letter);
        if (targetPosition >= 0) {
            scrollToPositionInNestedScrollView(targetPosition);
        }
    }

    /**
     * The outer NestedScrollView is scrolled rather than the RecyclerView, because
     * setRecyclerViewHeight stretches mFriends to its full content height inside it.
     */
    private void scrollToPositionInNestedScrollView(int targetPosition) {

        if (nested_scroll_view == null) {
            return;
        }

        // 计算目标位置在NestedScrollView中的Y坐标
        int scrollY = calculateScrollYForPosition(targetPosition);

        // 滚动到计算出的位置
        nested_scroll_view.smoothScrollTo(0, scrollY);
    }

    // 计算要滚动到指定位置所需的Y坐标
    private int calculateScrollYForPosition(int targetPosition) {
        // 计算该位置之前的所有项目高度
        int scrollY = calculateHeightAboveRecyclerView();

        // 加上该位置本身的高度（估算）
        scrollY += targetPosition * dpToPx(72); // 假设每项72dp

        // 减去一些偏移量，让目标项目显示在屏幕上方一些
        int offset = dpToPx(100); // 留出一些空间显示标题等
        // Estimated offset: the fixed 249dp above the list, plus 72dp per row, minus a 100dp
        // margin, clamped at 0. For example, position 4 gives 249 + 288 − 100 = 437dp, position 0
        // gives 149dp, and all values are converted to pixels.
        scrollY = Math.max(0, scrollY - offset);

        return scrollY;
    }

    // 计算目标项目之前的所有高度
    private int calculateHeightAboveRecyclerView() {
        // Adds up fixed dp constants instead of measuring views, so changing the layout above the
        // list needs these numbers changed too, or sidebar jumps will land off target.
        int height = 0;

        // 1. 顶部栏的高度
        height += dpToPx(50); // iv_add_member_back + title bar

        // 2. 搜索框的高度
        height += dpToPx(48); // et_search的高度

        // 3. 顶部分割线和间距
        height += dpToPx(35); // view_line_top 和间距

        // 4. "自己加入我的群聊" 区域
        height += dpToPx(48) + dpToPx(12); // rl_chat_container 高度和边距

        // 5. 分割线
        height += dpToPx(16); // view_line_service 和边距

        // 6. "邀请好友加入群聊 " 标题
        height += dpToPx(40); // 标题和间距

        return height;
    }

    // 通过系统分享发送文本
    private void shareText(Context context, String text) {
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, text);
        Intent shareIntent = Intent.createChooser(sendIntent, getString(R.string.s_group_qrcode_share_to));
        // The chooser starts only if some app can handle a plain-text ACTION_SEND; otherwise the
        // tap silently does nothing.
        if (sendIntent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(shareIntent);
        }
    }

    @SingleClick(1000)
    @Override
    public void onClick(android.view.View view) {
        if (view.getId() == R.id.iv_add_member_back) {
            finish();
        } else if (view.getId() == R.id.tv_member_add) {
            doAddMember();
        } else if (view.getId() == R.id.sb_invite_link) {
            // The link is the H5 base, then the group invite code, a colon and the current user's
            // remcode. It requires the cached user info to be non-null.
            String link = LoginLogic.getInitH5() + getString(INTENT_KEY_INVITE_CODE) + ":" + AppGlobalDataSingletonCache.getInstance().getUserInfo().getRemcode();
            new InviteLinkDialog.Builder(this)
                    .setGroupName(getString(INTENT_KEY_GROUP_NAME))
                    .setLink(link)
                    .setListener(new InviteLinkDialog.OnListener() {
                        @Override
                        public void onCompleted(BaseDialog dialog) {
                            dialog.dismiss();

                            // The link captured when the dialog was built is the text that gets
                            // shared.
                            shareText(AddMemberActivity.this, link);
                        }

                        @Override
                        public void onCancel(BaseDialog dialog) {
                        }
                    })
                    .show();
        } else if (view.getId() == R.id.sb_invite_code) {
            // 生成二维码，跳转到生成二维码界面
            GroupQrcodeActivity.start(getContext(),
                    getString(INTENT_KEY_INVITE_CODE),
                    getString(INTENT_KEY_GROUP_ID));
        }
    }

    // 把选中的这个人拉进群。
    private void doAddMember() {
        // An empty selection shows a hint and sends nothing. Otherwise every ID in invitedUserIDs
        // is posted together with the group invite code.
        if (invitedUserIDs.size() == 0) {
            toast(getString(R.string.s_add_member_add_my_friend_empty_hint));
            return;
        }
        EasyHttp.post(this)
                .api(new InviteUserToGroupApi()
                        .setInvitedUserIDs(invitedUserIDs)
                        .setGroupInviteCode(getString(INTENT_KEY_INVITE_CODE)))
                .request(new HttpCallbackProxy<HttpData<CommonBean.Bean>>(this) {
                    @Override
                    public void onHttpFail(Throwable e) {
                        super.onHttpFail(e);
                        e.printStackTrace();
                        toast(getString(R.string.s_add_member_fail));
                    }

                    @Override
                    public void onHttpSuccess(@NonNull HttpData<CommonBean.Bean> data) {
                        // Only code 200 counts as success. It shows the server's success message,
                        // tracks an Adjust event with the current time and notifies listeners
                        // before closing. Other codes show the server message, and transport
                        // failures show a generic failure text.
                        if (data.getCode() == 200) {
                            toast(data.getData().getSuccessMsg());
                            AdjustEvent adjustEvent = new AdjustEvent(getString(R.string.adjust_event_invite_friend));
                            adjustEvent.addCallbackParameter("event_time", IMTimeUtils.formatSystemTime());
                            Adjust.trackEvent(adjustEvent);
                            // The event payload is how many IDs were sent, not how many the server
                            // accepted.
                            EventBus.getDefault().post(new MessageEvent<>("newMember", invitedUserIDs.size()));
                            finish();
                        } else {
                            toast(data.getMessage());
                        }
                    }
                });


    }

    @Override
    public void onTitleClick(TitleBar titleBar) {

    }

    @Override
    public void onRightClick(TitleBar titleBar) {

    }

    /**
     * 加载好友列表，并过滤掉已在群里的好友
     */
    private void loadAllFriends(Set<String> groupMemberIds) {
        // A null groupMemberIds means the member fetch failed, so no friend is filtered out. After
        // the OpenIM friend list arrives, a single server page of friend records is fetched for
        // FriendsPageCallback to merge in.
        OpenIMClient.getInstance().friendshipManager.getFriendList(new SafeCallback<List<UserInfo>>(this) {
            @Override
            public void onErrorSafe(int code, String error) {
                LogUtil.e(LogUtil.IM, "获取好友列表失败:" + error + "(" + code + ")");
            }

            @Override
            public void onSuccessSafe(List<UserInfo> data) {
                LogUtil.e(LogUtil.IM, "得到我的好友数量:" + data.size());

                // With no OpenIM friends, nothing more is requested; allContacts stays null and
                // the sidebar is never set up.
                if (data.isEmpty()) {
                    return;
                }
                EasyHttp.post(AddMemberActivity.this)
                        .api(new MyFriendsApi().setPageNum(page).setPageSize(size))
                        .request(new FriendsPageCallback(AddMemberActivity.this, data, groupMemberIds));
            }
        }, false);
    }

    /**
     * Package-level static entry point through which FriendsPageCallback reaches the private
     * processFriendsNotInGroup.
     */
    static void showFriendsNotInGroup(AddMemberActivity activity, List<UserInfo> friendsNotInGroup) {
        activity.processFriendsNotInGroup(friendsNotInGroup);
    }

    /**
     * An empty list returns early, so whatever was shown before stays on screen.
     */
    private void processFriendsNotInGroup(List<UserInfo> friendsNotInGroup) {
        if (friendsNotInGroup.isEmpty()) {
            // 空数据显示空页面
            return;
        }

        // 构造核心分组列表（一级状态列表）
        allContacts = ContactLogic.ContactsGroup(friendsNotInGroup);
        // The new groups replace allContacts, which the search and sidebar helpers read from now
        // on.
        LogUtil.e(LogUtil.IM, "分组后的联系人:" + allContacts.size() + "组");

        if (mAdapter != null) {
            mAdapter.setData(allContacts);
            mAdapter.notifyDataSetChanged();
        }

        // The height is set after the data, so the posted measurement sees the new item count.
        setRecyclerViewHeight();

        if (!allContacts.isEmpty()) {
            setupSideBar();
        }
    }

    private void setRecyclerViewHeight() {

        if (mAdapter == null) return;

        // Posting delays the measurement until after the pending layout pass. Any exception falls
        // back to a fixed 500dp height.
        mFriends.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // The helper already enforces a 500dp minimum, and this repeats the same
                    // floor.
                    int calculatedHeight = calculateRecyclerViewHeight();
                    // 设置最小高度，避免高度过小
                    int adjustedHeight = Math.max(calculatedHeight, dpToPx(500));
                    ViewGroup.LayoutParams layoutParams = mFriends.getLayoutParams();
                    layoutParams.height = adjustedHeight;
                    mFriends.setLayoutParams(layoutParams);

                } catch (Exception e) {
                    e.getMessage();
                    // 发生异常时使用默认高度
                    ViewGroup.LayoutParams layoutParams = mFriends.getLayoutParams();
                    layoutParams.height = dpToPx(500);
                    mFriends.setLayoutParams(layoutParams);
                }
            }
        });
    }

    /**
     * Adds the measured height of each laid-out item and 72dp for each item that has no view yet,
     * with a 500dp floor. For example, 10 items with 3 laid out at 60dp give 180 + 7 × 72 = 684dp.
     */
    private int calculateRecyclerViewHeight() {

        if (mAdapter == null) return 0;

        RecyclerView.Adapter<?> adapter = mFriends.getAdapter();

        RecyclerView.LayoutManager layoutManager = mFriends.getLayoutManager();

        if (adapter == null || layoutManager == null) {
            return dpToPx(500);
        }

        int totalHeight = 0;

        // 计算所有项目的总高度
        for (int i = 0; i < adapter.getItemCount(); i++) {
            android.view.View childView = layoutManager.findViewByPosition(i);
            if (childView != null) {
                int itemHeight = childView.getHeight();
                totalHeight += itemHeight;
            } else {
                // 如果视图还未创建，使用估算值
                totalHeight += dpToPx(72);
            }
        }

        return Math.max(totalHeight, dpToPx(500));
    }

    private List<String> getExistingLetters() {
        List<String> existingLetters = new ArrayList<>();
        if (allContacts != null) {
            for (MyContactGroup group : allContacts) {
                if (group != null && group.getLetter() != null && !existingLetters.contains(group.getLetter())) {
                    existingLetters.add(group.getLetter());
                }
            }
        }

        // 排序字母：A-Z，然后是#
        Collections.sort(existingLetters, new Comparator<String>() {
            @Override
            public int compare(String s1, String s2) {
                if ("#".equals(s1)) return 1;
                if ("#".equals(s2)) return -1;
                return s1.compareTo(s2);
            }
        });

        LogUtils.a("SideBar", "实际存在的字母: " + existingLetters);
        return existingLetters;
    }

    // 按昵称过滤联系人
    private List<MyContactGroup> searchContacts(String query) {
        // Matches are case-insensitive substrings of the nickname. Each group keeps its letter but
        // only its matching members, and groups left with no matches are dropped. For example,
        // "an" with A:[Anna, Alex] and D:[Dan] gives A:[Anna] and D:[Dan].
        List<MyContactGroup> listFiltered = new ArrayList<>();

        if (TextUtils.isEmpty(query) || allContacts == null) {
            return listFiltered;
        }

        // toLowerCase uses the default locale on both sides, so the query and the names are folded
        // in the same way.
        String lowerCaseQuery = query.toLowerCase();
        for (MyContactGroup group : allContacts) {
            List<MyContactBean> filteredMembers = new ArrayList<>();
            List<MyContactBean> members = group.getMembers();
            if (members != null) {
                for (MyContactBean contact : members) {
                    String name = getContactName(contact);
                    if (name != null && name.toLowerCase().contains(lowerCaseQuery)) {
                        filteredMembers.add(contact);
                    }
                }
            }

            // 如果分组中有匹配的联系人，添加到过滤结果中
            if (!filteredMembers.isEmpty()) {
                MyContactGroup filteredGroup = new MyContactGroup();
                filteredGroup.setLetter(group.getLetter());
                filteredGroup.setMembers(filteredMembers);
                listFiltered.add(filteredGroup);
            }
        }
        return listFiltered;
    }

    /**
     * Takes the nickname from the contact's wrapped user info, which is the only field the search
     * looks at.
     */
    private String getContactName(MyContactBean contact) {
        if (contact != null && contact.getContacts() != null) {
            return contact.getContacts().getNickname();
        }
        return "";
    }

    private void startSearchStranger(String keyword) {
        // Runs three async steps in order: a server search by IM code, OpenIM's list of friend
        // requests this user has sent, then a friendship check. Each result path clears
        // isUserSearch.
        if(isUserSearch) return;
        isUserSearch = true;
        EasyHttp.post(this)
                .api(new SearchByImCodeApi().setImCode(keyword))
                .request(new HttpCallbackProxy<HttpData<List<SearchByImCodeApi.Bean>>>(this) {
                    @Override
                    public void onHttpFail(Throwable e) {
                        super.onHttpFail(e);
                        e.printStackTrace();
                        isUserSearch = false;
                    }

                    @Override
                    public void onHttpSuccess(@NonNull HttpData<List<SearchByImCodeApi.Bean>> data) {
                        // A non-200 code or null data clears the flag without changing which views
                        // are visible.
                        if (data.getCode() == 200 && data.getData() != null) {
                            if (data.getData().isEmpty()) {
                                rl_no_result.setVisibility(View.VISIBLE);
                                ll_search_stranger.setVisibility(View.GONE);
                                isUserSearch = false;
                            } else {
                                rl_no_result.setVisibility(View.GONE);
                                ll_search_stranger.setVisibility(View.VISIBLE);
                                // Old results are cleared before the async lookups, and
                                // checkInGroup fills the adapter later.
                                fAdapter.clearData();

                                // Users this account has already sent a friend request to are
                                // collected by their target ID and left out of the results.
                                OpenIMClient.getInstance().friendshipManager.getSendFriendApplicationList(new OnBase<List<FriendApplicationInfo>>() {
                                    @Override
                                    public void onError(int code, String error) {
                                        isUserSearch = false;
                                    }

                                    @Override
                                    public void onSuccess(List<FriendApplicationInfo> data2) {
                                        Set<String> appliedUserIds = new HashSet<>();
                                        if (data2 != null && !data2.isEmpty()) {
                                            for (FriendApplicationInfo app : data2) {
                                                appliedUserIds.add(app.getToUserID());
                                            }
                                        }

                                        // Search IDs are converted to strings so they can be
                                        // compared with the string user IDs that OpenIM returns.
                                        ArrayList<String> ids = new ArrayList<>();
                                        List<SearchByImCodeApi.Bean> list = data.getData();
                                        for (SearchByImCodeApi.Bean bean : list) {
                                            ids.add(String.valueOf(bean.getId()));
                                        }

                                        OpenIMClient.getInstance().friendshipManager.checkFriend(new OnBase<List<FriendshipInfo>>() {
                                            @Override
                                            public void onError(int code, String error) {
                                                // If the friendship check fails, only users with
                                                // pending requests are removed, so existing friends
                                                // can still appear.
                                                ArrayList<SearchResultBean> noResult = new ArrayList<>();
                                                List<SearchByImCodeApi.Bean> list2 = data.getData();
                                                for (SearchByImCodeApi.Bean id : list2) {
                                                    String sId = String.valueOf(id.getId());

                                                    if (!appliedUserIds.contains(sId)) {
                                                        SearchResultBean resultBean = new SearchResultBean();
                                                        resultBean.setType(1);
                                                        resultBean.setAvatarUrl(id.getAvatorimg());
                                                        resultBean.setName(id.getNickname());
                                                        resultBean.setUserId(sId);
                                                        resultBean.setNickname(id.getImCode());
                                                        resultBean.setRemCode(id.getRemcode());
                                                        resultBean.setPhone(id.getPhone());
                                                        noResult.add(resultBean);
                                                    }
                                                }

                                                // Shows "no result" when filtering removed everyone,
                                                // even though the server did return users.
                                                if (!noResult.isEmpty()) {
                                                    checkInGroup(noResult);
                                                } else {
                                                    rl_no_result.setVisibility(View.VISIBLE);
                                                    ll_search_stranger.setVisibility(View.GONE);
                                                }

                                                isUserSearch = false;
                                            }

                                            @Override
                                            public void onSuccess(List<FriendshipInfo> friendshipInfos) {

                                                // Only result code 1 marks a user as an existing
                                                // friend; any other code leaves the user in the
                                                // list.
                                                Set<String> friends = new HashSet<>();
                                                if (friendshipInfos != null && !friendshipInfos.isEmpty()) {
                                                    for (FriendshipInfo info : friendshipInfos) {
                                                        // 检查用户是否已经是好友
                                                        if (info.getResult() == 1) {
                                                            friends.add(info.getUserID());
                                                        }
                                                    }
                                                }

                                                ArrayList<SearchResultBean> noResult = new ArrayList<>();
                                                List<SearchByImCodeApi.Bean> list2 = data.getData();
                                                for (SearchByImCodeApi.Bean id : list2) {
                                                    String sId = String.valueOf(id.getId());

                                                    // 如果用户已经申请过好友或者已经是好友，则跳过
                                                    if (appliedUserIds.contains(sId) || friends.contains(sId)) {
                                                        // A user who is already a friend, or who has a
                                                        // pending request, is skipped.
                                                        continue;
                                                    }

                                                    SearchResultBean resultBean = new SearchResultBean();
                                                    resultBean.setType(1);
                                                    resultBean.setAvatarUrl(id.getAvatorimg());
                                                    resultBean.setName(id.getNickname());
                                                    resultBean.setUserId(sId);
                                                    resultBean.setNickname(id.getImCode());
                                                    resultBean.setRemCode(id.getRemcode());
                                                    resultBean.setPhone(id.getPhone());
                                                    noResult.add(resultBean);
                                                }

                                                if (!noResult.isEmpty()) {
                                                    // 把不在群里的用户信息展示到界面上
                                                    checkInGroup(noResult);
                                                } else {
                                                    rl_no_result.setVisibility(View.VISIBLE);
                                                    ll_search_stranger.setVisibility(View.GONE);
                                                }

                                                isUserSearch = false;
                                            }
                                        }, ids);
                                    }
                                });
                            }

                        } else {
                            isUserSearch = false;
                        }
                    }
                });
    }

    private void checkInGroup(List<SearchResultBean> originalList) {
        // The filtering uses the member list from the intent, not the OpenIM list fetched in
        // initData. When that list is empty, every result is shown as it is.
        if (members.isEmpty()) {
            fAdapter.setData(originalList);
            return;
        }

        // 创建成员ID集合用于快速查找
        HashSet<String> memberIds = new HashSet<>();
        // Both sides go through String.valueOf, so numeric and string IDs compare equal by their
        // text.
        for (GetMembersInfoApi.Bean member : members) {
            memberIds.add(String.valueOf(member.getUserID()));
        }

        // 使用Stream过滤掉已在群组中的成员
        List<SearchResultBean> filteredList = originalList.stream()
                .filter(item -> !memberIds.contains(String.valueOf(item.getUserId())))
                .collect(Collectors.toList());

        // 更新数据
        fAdapter.setData(filteredList);
    }

    @Subscribe
    public void updateStatus(MessageEvent<?> message) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // 清理Handler中的延迟任务，避免内存泄漏
        if (searchHandler != null && searchRunnable != null) {
            // Removing the pending search keeps performSearch from touching views after
            // destruction.
            searchHandler.removeCallbacks(searchRunnable);
        }

        // Pairs with the register call in initView; if it were left out, EventBus would keep a
        // reference to the destroyed activity.
        EventBus.getDefault().unregister(this);
    }
}
