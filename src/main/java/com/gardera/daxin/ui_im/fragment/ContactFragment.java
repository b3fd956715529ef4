/*
 * Shows the user's friends as a list grouped by letter, with a side letter index, a debounced
 * nickname search, a badge for unhandled friend applications and a popup menu on the top-right
 * icon. Each onResume calls onRefresh, which asks the OpenIM SDK for the friend list through
 * ContactListCallback; that callback requests the friends HTTP page, and its listener regroups the
 * friends, fills mAdapter and calls refreshLetterIndex. allContacts holds the last grouped list
 * and feeds the index taps and the search filter. EventBus registration starts in initView and
 * ends in onDestroy; the sticky "FriendApplyForFragment" event sets the badge.
 */
package com.gardera.daxin.ui_im.fragment;

import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.GsonUtils;
import com.flyjingfish.android_aop_core.annotations.SingleClick;
import com.hjq.base.BaseAdapter;
import com.hjq.shape.view.ShapeTextView;
import com.hjq.widget.layout.WrapRecyclerView;
import com.hjq.widget.view.ClearEditText;
import com.gardera.daxin.R;
import com.gardera.daxin.app.AppFragment;
import com.gardera.daxin.ui_im.activity.MainActivity;
import com.gardera.daxin.ui_im.activity.contact.AddFriendsActivity;
import com.gardera.daxin.ui_im.activity.contact.ApplyActivity;
import com.gardera.daxin.ui_im.activity.contact.ContactInfoActivity;
import com.gardera.daxin.ui_im.activity.contact.PhoneContactActivity;
import com.gardera.daxin.ui_im.activity.contact.SearchActivity;
import com.gardera.daxin.ui_im.activity.group.CreateGroupActivity;
import com.gardera.daxin.ui_im.activity.group.MyGroupsActivity;
import com.gardera.daxin.ui_im.activity.setting.ScanQRActivity;
import com.gardera.daxin.ui_im.adapter.LetterIndexAdapter;
import com.gardera.daxin.ui_im.adapter.contact.MyContactAdapter;
import com.gardera.daxin.ui_im.adapter.decoration.LetterIndexItemDecoration;
import com.gardera.daxin.ui_im.bean.MessageEvent;
import com.gardera.daxin.ui_im.bean.contact.MyContactBean;
import com.gardera.daxin.ui_im.bean.contact.MyContactGroup;
import com.gardera.daxin.utils.AvatarGenerator;
import com.gardera.daxin.utils.LogUtil;
import com.gardera.daxin.widget.BounceScrollView;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;

import io.openim.android.sdk.OpenIMClient;
import io.openim.android.sdk.listener.OnBase;
import io.openim.android.sdk.listener.OnFriendshipListener;
import io.openim.android.sdk.models.FriendApplicationInfo;
import io.openim.android.sdk.models.UserInfo;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ContactFragment extends AppFragment<MainActivity> implements
        BaseAdapter.OnItemClickListener,
        OnRefreshLoadMoreListener{

    /**
     * Debounce delay in milliseconds: each text change cancels the pending search, so typing "abc"
     * within 300 ms of each key runs one search, for "abc".
     */
    private static final int SEARCH_DELAY = 300; // 300ms延迟
    // 1. 创建PopupWindow
    private PopupWindow window;

    private WrapRecyclerView rv_contact_friend_contact;
    private WrapRecyclerView rv_contact_friend_index;
    private SmartRefreshLayout rl_contact_friend_refresh;
    private RelativeLayout rl_no_result;
    private ClearEditText et_search;
    private LinearLayout ll_content_main;
    private LinearLayout ll_hint_search;
    private MyContactAdapter mAdapter;
    private MyContactAdapter sAdapter;
    private ShapeTextView tv_contact_top_unread;

    private OnFriendshipListener onFriendshipListener;

    private AppCompatImageView iv_contact_top_menu;
    private View view_mask;
    private LetterIndexAdapter litterIndexAdapter;

    /**
     * Starts at 1, goes up by one on each load-more and back to 1 on refresh; only the friends
     * HTTP request reads it, through getPage.
     */
    private int page = 1;

    /**
     * Page size sent with every friends HTTP request, through getPageSize.
     */
    private int size = 10000;

    /**
     * Null until the first load succeeds; set through setAllContacts and read by the letter index,
     * onItemClick and searchContacts.
     */
    private List<MyContactGroup> allContacts;

    private WrapRecyclerView rv_my_friends_search;

    /**
     * The no-argument constructor binds this handler to the looper of the thread that creates the
     * fragment; performSearch changes views, so that must be the main thread.
     */
    private Handler searchHandler = new Handler();

    /**
     * Kept so the next text change and onDestroy can cancel the pending search.
     */
    private Runnable searchRunnable;

    public static ContactFragment newInstance() {
        return new ContactFragment();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_contact;
    }

    @Override
    public void initView() {
        LogUtil.e(LogUtil.IM,"ContactFragment initView");
        iv_contact_top_menu = findViewById(R.id.iv_contact_top_menu);
        // The mask is part of the host activity's layout, so it is looked up there rather than in
        // this fragment's view.
        view_mask = getAttachActivity().findViewById(R.id.view_mask);
        tv_contact_top_unread = findViewById(R.id.tv_contact_top_unread);
        rv_contact_friend_contact = findViewById(R.id.rv_contact_friend_contact);
        rv_contact_friend_index = findViewById(R.id.rv_contact_friend_index);
        rv_my_friends_search = findViewById(R.id.rv_my_friends_search);
        rl_contact_friend_refresh = findViewById(R.id.rl_contact_friend_refresh);
        rl_no_result = findViewById(R.id.rl_no_result);
        ll_hint_search = findViewById(R.id.ll_hint_search);
        et_search = findViewById(R.id.et_search);
        ll_content_main = findViewById(R.id.ll_content_main);

        //我的好友
        mAdapter = new MyContactAdapter(getAttachActivity());
        rv_contact_friend_contact.setLayoutManager(new LinearLayoutManager(getAttachActivity()));
        // A tap on a friend opens the contact info screen for that user ID.
        mAdapter.setOnContactClickListener(new MyContactAdapter.OnContactClickListener() {
            @Override
            public void onContactClick(UserInfo contactBean) {
                LogUtil.e(LogUtil.IM,"contactBean:"+ GsonUtils.toJson(contactBean));
                ContactInfoActivity.start(getContext(),contactBean.getUserID());
            }
        });
        rv_contact_friend_contact.setAdapter(mAdapter);

        //搜索
        sAdapter = new MyContactAdapter(getAttachActivity());
        rv_my_friends_search.setLayoutManager(new LinearLayoutManager(getAttachActivity()));
        // Search results use a second adapter with the same click behaviour, so filtering never
        // changes mAdapter's data.
        sAdapter.setOnContactClickListener(new MyContactAdapter.OnContactClickListener() {
            @Override
            public void onContactClick(UserInfo contactBean) {
                LogUtil.e(LogUtil.IM,"contactBean:"+ GsonUtils.toJson(contactBean));
                ContactInfoActivity.start(getContext(),contactBean.getUserID());
            }
        });
        rv_my_friends_search.setAdapter(sAdapter);

        // 初始化索引列表
        litterIndexAdapter = new LetterIndexAdapter(getContext());
        rv_contact_friend_index.setLayoutManager(new LinearLayoutManager(getContext()));
        rv_contact_friend_index.addItemDecoration(new LetterIndexItemDecoration(
                getResources().getDimensionPixelSize(com.hjq.base.R.dimen.dp_2)));
        // Index taps come back to onItemClick, which checks the RecyclerView id.
        litterIndexAdapter.setOnItemClickListener(this);
        rv_contact_friend_index.setAdapter(litterIndexAdapter);

        // 设置刷新监听
        rl_contact_friend_refresh.setEnableRefresh(false);
        // Pull-down refresh is switched off above, so refreshes come only from onResume calling
        // onRefresh directly; load-more still reaches onLoadMore.
        rl_contact_friend_refresh.setOnRefreshLoadMoreListener(this);

        // These ids are routed to onClick.
        setOnClickListener(R.id.iv_contact_top_menu,R.id.rl_contact_search,R.id.sb_phone_contact,R.id.sb_apply,R.id.sb_my_groups);

        // 注册EventBus
        if (!EventBus.getDefault().isRegistered(this)) {
            // EventBus throws if the same subscriber registers twice, which the isRegistered guard
            // prevents when initView runs again.
            EventBus.getDefault().register(this);
        }

        //弹出窗
        setUpPopup();

        // 添加搜索框文本监听器
        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Cancelling the earlier task is what makes the search wait for a pause in typing.
                if (searchRunnable != null) {
                    searchHandler.removeCallbacks(searchRunnable);
                }

                // 创建新的搜索任务
                searchRunnable = new Runnable() {
                    @Override
                    public void run() {
                        performSearch(s.toString());
                    }
                };

                // 延迟执行搜索
                searchHandler.postDelayed(searchRunnable, SEARCH_DELAY);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // 添加搜索框焦点监听
        et_search.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // On losing focus the hint row replaces an empty edit box; with text the edit box
                // stays so the query remains visible.
                if (!hasFocus) {
                    hideKeyboard(et_search);
                    // 失去焦点时，如果没有搜索内容，显示ll_hint_search
                    if (TextUtils.isEmpty(et_search.getText())) {
                        ll_hint_search.setVisibility(View.VISIBLE);
                        et_search.setVisibility(View.GONE);
                    }else{
                        ll_hint_search.setVisibility(View.GONE);
                        et_search.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    @Override
    public void initData() {
        // Only logs; the friend list and applications load in onResume.
        LogUtil.e(LogUtil.IM,"ContactFragment initData");
    }

    /***
     * 创建弹出菜单
     */
    private void setUpPopup() {

        // 加载自定义弹窗布局
        View popupView = getLayoutInflater().inflate(R.layout.window_contact_popup, null);
        RelativeLayout rl_add_friend =  popupView.findViewById(R.id.rl_add_friend);
        RelativeLayout rl_join_group =  popupView.findViewById(R.id.rl_join_group);
        RelativeLayout rl_create_group =  popupView.findViewById(R.id.rl_create_group);
        RelativeLayout rl_scan_qr =  popupView.findViewById(R.id.rl_scan_qr);

        // 2. 初始化PopupWindow
        window = new PopupWindow(
                popupView,
                AvatarGenerator.dpToPx(getAttachActivity(), 170), // 宽度(像素)
                ViewGroup.LayoutParams.WRAP_CONTENT
        );

        // 3. 设置PopupWindow属性
        window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        // Outside touches close the popup, and being focusable lets it take key events such as
        // back; each close fires the dismiss listener set in showPopupWindow.
        window.setOutsideTouchable(true);
        window.setFocusable(true);
        window.setTouchable( true);

        // Every menu row closes the popup before opening its screen, which also hides the mask
        // through the dismiss listener.
        rl_add_friend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                window.dismiss();
                AddFriendsActivity.start(getAttachActivity());
            }
        });

        rl_join_group.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                window.dismiss();
                SearchActivity.start(getAttachActivity(),false);
            }
        });

        rl_create_group.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                window.dismiss();
                CreateGroupActivity.start(getAttachActivity(),"ADD","");
            }
        });

        rl_scan_qr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                window.dismiss();
                ScanQRActivity.start(getAttachActivity());
            }
        });
    }

    /**
     * The 1000 ms SingleClick interval throttles repeated taps on all these targets.
     */
    @SingleClick(1000)
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.iv_contact_top_menu) {
            showPopupWindow();
        } 
        else if(view.getId() == R.id.sb_phone_contact){
            PhoneContactActivity.start(getContext());
        }
        else if(view.getId() == R.id.sb_apply){
            ApplyActivity.start(getContext());
        } else if (view.getId() == R.id.sb_my_groups) {
            MyGroupsActivity.start(getContext());
        }
        else if(view.getId() == R.id.rl_contact_search){
            // Opens the same search screen, with the same false argument, as the join-group menu
            // row.
            SearchActivity.start(getContext(), false);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // 取消EventBus注册
        if (EventBus.getDefault().isRegistered(this)) {
            // Unregistering stops EventBus from keeping a destroyed fragment; removing the pending
            // search stops it from touching views after destroy.
            EventBus.getDefault().unregister(this);
        }
        // 清理Handler
        searchHandler.removeCallbacks(searchRunnable);
    }

    /***
     * 点击侧滑字母索引
     */
    @Override
    public void onItemClick(RecyclerView recyclerView, View itemView, int position) {
        // Index row i maps to allContacts group i because setupLetterIndex builds one letter per
        // group in the same order. Example: groups A, C, F and a tap on row 1 give letter C, whose
        // first row in mAdapter is then looked up.
        if (recyclerView.getId() == R.id.rv_contact_friend_index) {
            // Before the first load there is nothing to map a tap to.
            if(allContacts == null || allContacts.isEmpty()){
                LogUtil.e(LogUtil.IM,"联系人列表为空，无法滚动");
                return;
            }
            // 获取当前点击的字母
            String targetLetter = allContacts.get(position).getLetter();
            // 查找该字母分组的第一个成员位置
            int targetPosition = mAdapter.getPositionByLetter(targetLetter);
            LogUtil.e(LogUtil.IM,"点击字母：" + targetLetter + "，目标位置：" + targetPosition);
            // -1 means mAdapter holds no group for that letter.
            if (targetPosition != -1 ) {
                // 平滑滚动到目标位置
                rv_contact_friend_contact.post(() -> {
                    // Posting defers the scroll until after any pending layout of the list.
                    scrollToContactPosition(targetPosition);
                });
            } else {
                LogUtil.e(LogUtil.IM,"未找到对应分组位置！");
            }
        }
    }

    private void scrollToContactPosition(int position) {
        LinearLayoutManager layoutManager = (LinearLayoutManager) rv_contact_friend_contact.getLayoutManager();
        if (layoutManager != null) {
            // Offset 0 aligns the row's top with the top of the list; the list sits inside an
            // outer scroll view, so the row can still be off screen, and the 100 ms delay gives
            // the layout time to place it.
            layoutManager.scrollToPositionWithOffset(position, 0);
            // 布局完成后，若目标项不在屏幕内，再滚动外层滚动视图
            rv_contact_friend_contact.postDelayed(() -> scrollItemIntoView(this, layoutManager, position), 100);
        }
    }

    /**
     * Runs once the list has laid out the row at position: if the row lies off screen, the outer
     * scroll view is moved so it shows.
     */
    static void scrollItemIntoView(ContactFragment fragment, LinearLayoutManager layoutManager, int position) {
        // The row may not be laid out yet, or the fragment's view may be gone by the time the
        // delay ends; either way nothing scrolls.
        View targetView = layoutManager.findViewByPosition(position);
        if (targetView == null || fragment.getView() == null) {
            return;
        }
        int[] location = new int[2];
        targetView.getLocationOnScreen(location);
        int screenHeight = fragment.getResources().getDisplayMetrics().heightPixels;
        int targetTop = location[1];
        // Scrolls only if the row's top is above the screen or its bottom below it. Example:
        // height 2000, top 1950 and row height 100 give 2050 > 2000, so it scrolls.
        if (targetTop < 0 || targetView.getHeight() + targetTop > screenHeight) {
            BounceScrollView scrollView = fragment.getView().findViewById(R.id.sv1);
            if (scrollView != null) {
                int scrollY = scrollView.getScrollY();
                // Brings the row near the top. For example, top 1800, height 100,
                // scrollY 200 scrolls to 200 + 1800 - 50 = 1950 px.
                scrollView.smoothScrollTo(0, scrollY + location[1] - targetView.getHeight() / 2);
            }
        }
    }

    //查我的好友
    private void checkMyFriends(boolean isMore) {
        // The fragment is passed both as the target to update and as the lifecycle owner for
        // SafeCallback; isMore picks finishLoadMore or finishRefresh and addData or setData later
        // on.
        OpenIMClient.getInstance().friendshipManager.getFriendList(
                new ContactListCallback(this, this, isMore)
                , false);
    }


    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        // The SDK call returns the whole list either way; the new page number only reaches the
        // HTTP request.
        ++page;
        checkMyFriends(true);
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        // Refresh restarts from the first page.
        page = 1;
        checkMyFriends(false);
    }

    private void checkApply() {
        // Counts unhandled received friend applications for the badge and reports the count to the
        // main activity.
        OpenIMClient.getInstance().friendshipManager.getRecvFriendApplicationList(new OnBase<List<FriendApplicationInfo>>() {
            @Override
            public void onError(int code, String error) {
                LogUtil.e(LogUtil.IM, "获取好友申请失败: " + code + " | " + error);
                tv_contact_top_unread.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(List<FriendApplicationInfo> friendApplicationInfos) {
                LogUtil.e(LogUtil.IM, "获取好友申请成功");
                // An empty list hides the badge and posts no event.
                if(friendApplicationInfos.isEmpty()){
                    tv_contact_top_unread.setVisibility(View.GONE);
                } else {
                    // 统计未处理的申请数量
                    int count = 0;
                    for (FriendApplicationInfo applicationInfo : friendApplicationInfos) {
                        // Only a handle result of 0 counts as unhandled. Example: results 0, 1, 0
                        // give count 2 and the badge shows "2".
                        if(applicationInfo.getHandleResult() == 0) {
                            count++;
                        }
                    }

                    if (count > 0) {
                        tv_contact_top_unread.setVisibility(View.VISIBLE);
                        tv_contact_top_unread.setText(String.valueOf(count));
                    } else {
                        tv_contact_top_unread.setVisibility(View.GONE);
                    }

                    // The count is posted even when it is 0.
                    EventBus.getDefault().post(new MessageEvent("FriendApplyForMain", String.valueOf(count)));
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume reloads friends and applications, then restores the search area according to
        // whether the box holds text.
        onRefresh(rl_contact_friend_refresh);
        checkApply();
        if (TextUtils.isEmpty(et_search.getText())) {
            rv_my_friends_search.setVisibility(View.GONE);
            rl_no_result.setVisibility(View.GONE);
            ll_content_main.setVisibility(View.VISIBLE);
            rv_contact_friend_index.setVisibility(View.VISIBLE);
            ll_hint_search.setVisibility(View.VISIBLE);
            et_search.setVisibility(View.GONE);
        }else{
            ll_hint_search.setVisibility(View.GONE);
            et_search.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Sticky, so an event posted before this fragment registered is delivered on registration;
     * removing it afterwards stops it being delivered again.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void getCustomMessage(MessageEvent messageEvent) {
        switch (messageEvent.getType()){
            case "FriendApplyForFragment":
                tv_contact_top_unread.setVisibility(View.VISIBLE);
                // The event data must be a String, or this cast throws.
                tv_contact_top_unread.setText((String) messageEvent.getData());
                EventBus.getDefault().removeStickyEvent(messageEvent);
                break;
            default:
                break;
        }
    }

    private void performSearch(String query) {
        // An empty query restores the full list, the index and the hint row.
        if (TextUtils.isEmpty(query)) {
            hideKeyboard(et_search);
            rv_my_friends_search.setVisibility(View.GONE);
            rl_no_result.setVisibility(View.GONE);
            ll_content_main.setVisibility(View.VISIBLE);
            rv_contact_friend_index.setVisibility(View.VISIBLE);
            ll_hint_search.setVisibility(View.VISIBLE);
            et_search.setVisibility(View.GONE);

        } else {
            List<MyContactGroup> groups = searchContacts(query);
            // No match shows only the no-result view and hides both lists and the index.
            if(groups.isEmpty()){
                rl_no_result.setVisibility(View.VISIBLE);

                rv_my_friends_search.setVisibility(View.GONE);
                ll_content_main.setVisibility(View.GONE);
                rv_contact_friend_index.setVisibility(View.GONE);
            } else {
                rl_no_result.setVisibility(View.GONE);

                rv_my_friends_search.setVisibility(View.VISIBLE);
                rv_contact_friend_index.setVisibility(View.GONE);
                ll_content_main.setVisibility(View.GONE);
                // The old results are cleared before the new groups are set.
                sAdapter.clearData();
                sAdapter.setData(groups);
            }
        }
    }

    /**
     * Case-insensitive substring match on nicknames that keeps the letter groups and drops groups
     * left empty. Example: query "an" over A: Anna, Alex and L: Lan gives A: Anna and L: Lan.
     * toLowerCase uses the default locale on both sides.
     */
    private List<MyContactGroup> searchContacts(String query) {
        List<MyContactGroup> group = new ArrayList<>();
        // Before the first load allContacts is null, so any query ends in the no-result view.
        if(TextUtils.isEmpty(query) || allContacts == null){
            return group;
        }
        String lowerQuery = query.toLowerCase();

        for (MyContactGroup contactGroup : allContacts) {
            List<MyContactBean> filteredItems = new ArrayList<>();
            List<MyContactBean> members = contactGroup.getMembers();
            if (members != null) {
                for (MyContactBean contact : members) {
                    String contactName = getContactName(contact);
                    if (contactName != null && contactName.toLowerCase().contains(lowerQuery)) {
                        filteredItems.add(contact);
                    }
                }
            }

            if (!filteredItems.isEmpty()) {
                MyContactGroup filteredGroup = new MyContactGroup();
                filteredGroup.setLetter(contactGroup.getLetter());
                filteredGroup.setMembers(filteredItems);
                group.add(filteredGroup);
            }
        }

        return group;
    }

    private String getContactName(MyContactBean contact){
        if(contact != null && contact.getContacts() != null){
            // The nickname can be null, which the caller skips; a missing contact gives "", which
            // never contains a non-empty query.
            return contact.getContacts().getNickname();
        }
        return "";
    }

    private void setupLetterIndex() {
        // 设置字母索引
        List<String> letters = new ArrayList<>();
        // One letter per group, in group order, which onItemClick relies on; allContacts must be
        // set first, as refreshLetterIndex's caller does right after setAllContacts.
        for (MyContactGroup group : allContacts) {
            letters.add(group.getLetter());
        }
        litterIndexAdapter.setData(letters);
    }

    /**
     * These package-private accessors let the callback classes in this package read and update the
     * fragment's state.
     */
    SmartRefreshLayout getRefreshLayout() {
        return rl_contact_friend_refresh;
    }

    int getPage() {
        return page;
    }

    int getPageSize() {
        return size;
    }

    List<MyContactGroup> getAllContacts() {
        return allContacts;
    }

    void setAllContacts(List<MyContactGroup> allContacts) {
        this.allContacts = allContacts;
    }

    MyContactAdapter getContactAdapter() {
        return mAdapter;
    }

    void refreshLetterIndex() {
        setupLetterIndex();
    }

    // 显示弹窗的方法
    private void showPopupWindow() {
        // 确保弹窗已初始化
        if (window == null) {
            // Rebuilds the popup if it is still null.
            setUpPopup();
        }
        // The menu icon toggles the popup: a second tap closes it and the mask.
        if (window.isShowing()) {
            window.dismiss();
            view_mask.setVisibility(View.GONE);
            view_mask.setOnClickListener(null);
            return;
        }else {
            // 获取Anchor在屏幕上的位置和尺寸
            int[] location = new int[2];
            iv_contact_top_menu.getLocationOnScreen(location);
            int anchorX = location[0];
            int anchorY = location[1];
            int anchorWidth = iv_contact_top_menu.getWidth();
            int anchorHeight = iv_contact_top_menu.getHeight();

            // 获取PopupWindow内容视图测量尺寸
            window.getContentView().measure(
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
            );
            // Measuring with UNSPECIFIED gives the content's own size before the popup is shown.
            int popupWidth = window.getContentView().getMeasuredWidth();
            int popupHeight = window.getContentView().getMeasuredHeight();

            // 获取屏幕尺寸
            int screenWidth = getResources().getDisplayMetrics().widthPixels;
            int screenHeight = getResources().getDisplayMetrics().heightPixels;

            // 计算X坐标（右对齐锚点右边缘）
            int popupX = anchorX + anchorWidth - popupWidth;
            // 边界检查：防止右侧超出屏幕
            if (popupX + popupWidth > screenWidth) {
                // Right-aligns the popup with the anchor, then clamps it to the screen. Example:
                // screen width 1080, anchor x 1000, anchor width 60 and popup width 400 give x
                // 660.
                popupX = screenWidth - popupWidth;
            }
            // 防止左侧超出屏幕
            if (popupX < 0) {
                popupX = 0;
            }

            // 计算Y坐标（优先显示在下方，不足时显示在上方）
            int popupY = anchorY + anchorHeight;
            // 如果下方空间不足，尝试显示在上方
            if (popupY + popupHeight > screenHeight) {
                // Below the anchor first; if that overflows the bottom it goes above, and if that
                // overflows the top it is pinned to the bottom of the screen.
                popupY = anchorY - popupHeight;
                // 如果上方空间不足，显示在屏幕底部
                if (popupY < 0) {
                    popupY = screenHeight - popupHeight;
                }
            }

            // The mask closes the popup when tapped, and the dismiss listener set after showing
            // hides the mask however the popup closes.
            view_mask.setVisibility(View.VISIBLE);
            // 点击遮罩关闭弹窗
            view_mask.setOnClickListener(v -> onMaskClick(this, v));

            // 显示弹窗（使用指定坐标）
            window.showAtLocation(
                    iv_contact_top_menu.getParent() instanceof View ? (View) iv_contact_top_menu.getParent() : iv_contact_top_menu,
                    Gravity.NO_GRAVITY, // 使用绝对坐标
                    popupX, // X坐标
                    popupY  // Y坐标
            );

            // 设置弹窗关闭监听器
            window.setOnDismissListener(() -> hideMask(this));
        }
    }

    /**
     * Hides the mask behind the menu popup and drops its click listener.
     */
    static void hideMask(ContactFragment fragment) {
        // Guards against a mask that was never found.
        if (fragment.view_mask != null) {
            fragment.view_mask.setVisibility(View.GONE);
            fragment.view_mask.setOnClickListener(null);
        }
    }

    /**
     * A tap on the mask closes the popup and then the mask.
     */
    static void onMaskClick(ContactFragment fragment, View view) {
        // Closes the popup only if it is showing, then always hides the mask.
        if (fragment.window != null && fragment.window.isShowing()) {
            fragment.window.dismiss();
        }
        hideMask(fragment);
    }
}
