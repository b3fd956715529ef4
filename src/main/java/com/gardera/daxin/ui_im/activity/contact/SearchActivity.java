/*
 * Runs a contact search screen with three modes that swap visibility: a recommended-group list
 * with a filter popup, a debounced fuzzy match list, and a two-tab result pager of group and
 * stranger fragments opened by the search button. The fuzzy list is filled from two sources:
 * joined groups filtered locally, and a server IM-code lookup whose users pass a friendship check.
 * initView wires views, adapters and the text watcher. initData fills the tabs and calls
 * checkOnline, whose reply sets isOnline, may show a coupon dialog, and only then loads
 * recommendations and builds the popup. Joining a group polls the conversation list until the
 * group's chat can be opened, and a balance error code shows a recharge dialog instead.
 */
package com.gardera.daxin.ui_im.activity.contact;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;


import com.blankj.utilcode.util.GsonUtils;
import com.flyjingfish.android_aop_annotation.AndroidAopJoinPoint;
import com.flyjingfish.android_aop_annotation.aop_anno.AopKeep;
import com.flyjingfish.android_aop_core.annotations.SingleClick;
import com.hjq.bar.TitleBar;
import com.hjq.base.BaseAdapter;
import com.hjq.base.BaseDialog;
import com.hjq.base.BasePagerAdapter;
import com.hjq.http.EasyHttp;
import com.hjq.http.exception.NullBodyException;
import com.hjq.http.listener.HttpCallbackProxy;
import com.hjq.http.listener.OnHttpListener;
import com.hjq.http.request.PostRequest;
import com.hjq.nested.scroll.layout.NestedScrollViewPager;
import com.hjq.shape.layout.ShapeRelativeLayout;
import com.hjq.toast.Toaster;
import com.hjq.widget.layout.SettingBar;
import com.hjq.widget.view.ClearEditText;
import com.gardera.daxin.R;
import com.gardera.daxin.app.AppActivity;
import com.gardera.daxin.app.AppApplication;
import com.gardera.daxin.datacache.AppGlobalDataSingletonCache;
import com.gardera.daxin.http.api_im.InitializeApi;
import com.gardera.daxin.http.api_im.PhoneLoginAPi;
import com.gardera.daxin.http.api_im.RecommendGroupApi;
import com.gardera.daxin.http.api_im.SearchByImCodeApi;
import com.gardera.daxin.http.api_im.group.JoinGroupApi;
import com.gardera.daxin.http.model.HttpData;
import com.gardera.daxin.http.model.ModelHelpers;
import com.gardera.daxin.manager.ChargeHintManager;
import com.gardera.daxin.ui_im.activity.BrowserActivity;
import com.gardera.daxin.ui_im.activity.chat.ChatDescActivity;
import com.gardera.daxin.ui_im.adapter.MyGroupTabAdapter;
import com.gardera.daxin.ui_im.adapter.contact.RecommendGroupAdapter;
import com.gardera.daxin.ui_im.adapter.contact.SearchMatchAdapter;
import com.gardera.daxin.ui_im.bean.ChatListToDesc;
import com.gardera.daxin.ui_im.bean.SearchResultBean;
import com.gardera.daxin.ui_im.dialog.BaseMessageDialog;
import com.gardera.daxin.ui_im.dialog.CouponHintDialog;
import com.gardera.daxin.ui_im.entity.EX;
import com.gardera.daxin.ui_im.fragment.SearchResultFragment;
import com.gardera.daxin.ui_im.listener.SafeCallback;
import com.gardera.daxin.ui_im.logic.LoginLogic;
import com.gardera.daxin.utils.CurrencyFormatter;
import com.gardera.daxin.utils.JsonParserUtil;
import com.gardera.daxin.utils.LogUtil;

import io.openim.android.sdk.OpenIMClient;
import io.openim.android.sdk.listener.OnBase;
import io.openim.android.sdk.models.ConversationInfo;
import io.openim.android.sdk.models.FriendshipInfo;
import io.openim.android.sdk.models.GroupInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Listens for join buttons in the recommend list, clicks on the result tab strip and swipes in the
 * result pager, so tab clicks and page changes both come back to this class.
 */
public class SearchActivity extends AppActivity implements RecommendGroupAdapter.OnJoinGroupListener, MyGroupTabAdapter.OnTabListener, ViewPager.OnPageChangeListener {
    private static final String INTENT_KEY_ID = "USER_ID";
    private static final String INTENT_SHOW_DIALOG = "SHOW_DIALOG";
    private static final int SEARCH_DELAY = 300; // 防抖延迟时间（毫秒）
    /**
     * Set to true only by the search button, and nothing in this class sets it back; while it is
     * true, performSearch ignores non-empty text and onResume skips reloading recommendations.
     */
    private boolean isClickSearch = false;
    /**
     * Lets onResume skip its first call, because the first recommendation load comes from
     * checkOnline.
     */
    private boolean isFirst = true;
    private ImageView iv_search_back;
    private ClearEditText et_search;
    /**
     * Debounce handler built on the creating thread's looper; searchRunnable holds the one pending
     * search so the next keystroke or onDestroy can cancel it.
     */
    private Handler searchHandler = new Handler();
    private Runnable searchRunnable;
    private TextView tv_search;
    private LinearLayout sb_change_group;
    private ShapeRelativeLayout rl_search_content;
    private RecyclerView rv_search_result;
    private RecyclerView rv_search_red_packet_result;
    private RecyclerView rv_match_result;
    private RecommendGroupAdapter mAdapter;
    //模糊搜索结果适配
    private SearchMatchAdapter sAdapter;
    /**
     * Backing list for the recommended-group adapter; it is cleared and refilled on each non-empty
     * load.
     */
    private List<RecommendGroupApi.Bean> mDatas = new ArrayList<>();
    /**
     * Fuzzy match rows; the item click reads them by adapter position, so rows must stay in the
     * order in which they were added and notified.
     */
    private List<SearchResultBean> mMatchs = new ArrayList<>();
    /**
     * Recommend filter: 0 for all groups, 1 for the red-packet option. It is sent as the
     * RecommendGroupApi type and decides which popup option gets the highlight color.
     */
    private int shiftRecommend = 0;
    private TextView tv_recommend_shift, mRedPacket, mAll;
    private ImageView iv_recommend_shift;
    private LinearLayout ll_recommend_shift;
    /**
     * Filter popup built by setUpPopup, either on the first tap or when checkOnline finishes; each
     * build replaces the previous one.
     */
    private PopupWindow window;
    /**
     * Stays true until a successful init reply says otherwise; while true, the red-packet option
     * in the popup is hidden.
     */
    private boolean isOnline = true;
    private SettingBar sb_group_menu;
    private LinearLayout ll_search_result;
    private NestedScrollViewPager vp_result_pager;
    private RecyclerView rv_result_tab;
    private MyGroupTabAdapter mTabAdapter;
    private BasePagerAdapter<Fragment> mPagerAdapter;
    private SearchResultFragment groupResultFragment;
    private SearchResultFragment userResultFragment;
    private boolean showGuide;
    private RelativeLayout rl_no_result;
    /**
     * Read from the start intent only once the init reply arrives, and set back to false as soon
     * as the coupon dialog is chosen.
     */
    private boolean isShowCoupon = false;
    /**
     * Join point for onClick, created on the first click; volatile so the double-checked lock in
     * onClick publishes a fully set-up object to other threads.
     */
    private volatile AndroidAopJoinPoint onClick$$77104778421129f05b34231e8a4ed962$$AndroidAOPField;

    /**
     * The coupon flag travels under INTENT_SHOW_DIALOG. A context that is not an Activity needs
     * FLAG_ACTIVITY_NEW_TASK, or startActivity throws.
     */
    public static void start(Context context, boolean isShowCoupon) {
        Intent intent = new Intent(context, SearchActivity.class);
        intent.putExtra(INTENT_SHOW_DIALOG, isShowCoupon);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * On a finger-down outside the focused EditText's visible rectangle, clears its focus and
     * hides the keyboard. The event is still passed to super, so the view that was tapped receives
     * it as usual.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (v instanceof EditText) {
                Rect outRect = new Rect();
                v.getGlobalVisibleRect(outRect);
                if (!outRect.contains((int) event.getRawX(), (int) event.getRawY())) {
                    View currentFocus = getCurrentFocus();
                    if (currentFocus != null) {
                        v.clearFocus();
                        hideKeyboard(v);
                    }
                }
            }
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_search;
    }

    /**
     * Needs mPagerAdapter and mTabAdapter, which initView creates, so it has to run after
     * initView. Copies each page title into the tab strip so that tab i matches page i, then
     * starts checkOnline, which triggers the first recommendation load.
     */
    @Override
    public void initData() {
        for (int i = 0; i < mPagerAdapter.getCount(); i++) {
            // String.valueOf turns a null title into the text "null" rather than throwing.
            String title = String.valueOf(mPagerAdapter.getPageTitle(i));
            mTabAdapter.addItem(title);
        }
        mTabAdapter.setOnTabListener(this);
        ChargeHintManager.getInstance(this).tryShowChargeHint("activity_search");
        checkOnline();
    }

    @Override
    public void initView() {
        iv_search_back = findViewById(R.id.iv_search_back);
        et_search = findViewById(R.id.et_search);
        tv_search = findViewById(R.id.tv_search);
        sb_change_group = findViewById(R.id.sb_change_group);
        rl_search_content = findViewById(R.id.rl_search_content);
        rv_search_result = findViewById(R.id.rv_search_result);
        rv_search_red_packet_result = findViewById(R.id.rv_search_red_packet_result);
        rv_match_result = findViewById(R.id.rv_match_result);
        ll_recommend_shift = findViewById(R.id.ll_recommend_shift);
        tv_recommend_shift = findViewById(R.id.tv_recommend_shift);
        iv_recommend_shift = findViewById(R.id.iv_recommend_shift);
        sb_group_menu = findViewById(R.id.sb_group_menu);
        ll_search_result = findViewById(R.id.ll_search_result);
        rv_result_tab = findViewById(R.id.rv_result_tab);
        vp_result_pager = findViewById(R.id.vp_result_pager);
        rl_no_result = findViewById(R.id.rl_no_result);
        // Each list gets its own vertical layout manager, since one RecyclerView cannot share a
        // layout manager with another.
        rv_search_result.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        rv_search_red_packet_result.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        rv_match_result.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        // 初始化适配器
        mAdapter = new RecommendGroupAdapter(getContext());
        mAdapter.setOnItemClickListener(new BaseAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView recyclerView, View itemView, int position) {

            }
        });
        // The join button in each recommended row calls onJoinGroup with that row's position.
        mAdapter.setOnJoinGroupListener(this);
        rv_search_result.setAdapter(mAdapter);
        setNeedLoading(false);

        //模糊搜索适配器
        sAdapter = new SearchMatchAdapter(getContext());
        sAdapter.setOnItemClickListener(new BaseAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView recyclerView, View itemView, int position) {
                // The position is applied directly to mMatchs, the list handed to sAdapter just
                // below, so the two must hold rows in the same order.
                goChat(mMatchs.get(position));
            }
        });
        rv_match_result.setAdapter(sAdapter);
        sAdapter.setData(mMatchs);
        // 设置点击监听
        setOnClickListener(iv_search_back, tv_search, sb_change_group, ll_recommend_shift, rl_search_content);
        // Debounce: each change cancels the pending task and schedules a new one, so only text
        // left untouched for SEARCH_DELAY ms is searched. Typing a, b and c 100 ms apart runs a
        // single search for "abc", 300 ms after the c.
        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // 移除之前的搜索任务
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
                // 延迟执行搜索任务
                searchHandler.postDelayed(searchRunnable, SEARCH_DELAY);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Page 0 holds group results and page 1 holds stranger results; the position checks in the
        // click, tab and page handlers rely on this order.
        mPagerAdapter = new BasePagerAdapter<>(this);
        groupResultFragment = SearchResultFragment.newInstance(1);
        userResultFragment = SearchResultFragment.newInstance(2);
        mPagerAdapter.addFragment(groupResultFragment, getString(R.string.s_search_result_group));
        mPagerAdapter.addFragment(userResultFragment, getString(R.string.s_search_result_stranger));
        vp_result_pager.setAdapter(mPagerAdapter);
        vp_result_pager.addOnPageChangeListener(this);
        rv_result_tab.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        mTabAdapter = new MyGroupTabAdapter(this);
        rv_result_tab.setAdapter(mTabAdapter);
    }

    /**
     * The join point is created at most once per activity instance, guarded by double-checked
     * locking on this. The strings name the forwarding class, this method and the handler it
     * reaches.
     */
    @Override
    @AopKeep(keepName = "onClick")
    @SingleClick(1000L)
    @RequiresApi
    public void onClick(View view) {
        // 懒加载 AOP 切点，点击经由 SingleClick 切面转发到真正的处理方法
        if (onClick$$77104778421129f05b34231e8a4ed962$$AndroidAOPField == null) {
            synchronized (this) {
                if (onClick$$77104778421129f05b34231e8a4ed962$$AndroidAOPField == null) {
                    AndroidAopJoinPoint point = new AndroidAopJoinPoint("com_gardera_daxin_ui_im_activity_contact_SearchActivity$Invoke12c7dea21fdd80108b95200b8fcb30f8",
                            SearchActivity.class, "onClick", "onClick$$77104778421129f05b34231e8a4ed962$$AndroidAOP",
                            this);
                    point.k = new String[0];
                    point.c_3 = new Class[]{View.class};
                    point.e = new String[]{"view"};
                    point.d = void.class;
                    point.c(new SearchActivity$Invoke12c7dea21fdd80108b95200b8fcb30f8());
                    onClick$$77104778421129f05b34231e8a4ed962$$AndroidAOPField = point;
                }
            }
        }
        // Every click hands the view to the join point inside a one-element array.
        onClick$$77104778421129f05b34231e8a4ed962$$AndroidAOPField.b(new Object[]{view});
    }

    @AopKeep(keepName = "onClick$$77104778421129f05b34231e8a4ed962$$AndroidAOP")
    public final void onClick$$77104778421129f05b34231e8a4ed962$$AndroidAOP(View view) {
        if (view == iv_search_back) {
            finish();
        } else if (view == tv_search) {
            // Switches to tabbed-result mode before the keyword check, so pressing search with an
            // empty box still hides the other lists and shows the result pager, then shows the
            // no-keyword toast.
            isClickSearch = true;
            sb_group_menu.setVisibility(View.GONE);
            rv_search_result.setVisibility(View.GONE);
            rv_match_result.setVisibility(View.GONE);
            ll_search_result.setVisibility(View.VISIBLE);
            if (TextUtils.isEmpty(et_search.getText().toString())) {
                toast(getString(R.string.s_search_result_no_keyword));
                return;
            }
            // Tab 0 runs a group search and tab 1 a user search for the same text; any other
            // position does nothing.
            if (mTabAdapter.getSelectedPosition() == 0) {
                if (groupResultFragment != null) {
                    groupResultFragment.gotoGroupSearch(et_search.getText().toString());
                }
            } else if (mTabAdapter.getSelectedPosition() == 1) {
                if (userResultFragment != null) {
                    userResultFragment.gotoUserSearch(et_search.getText().toString());
                }
            }
        } else if (view == rl_search_content) {
            et_search.requestFocus();
            showKeyboard(et_search);
        } else if (view == sb_change_group) {
            loadRecommendGroup();
        } else if (view == ll_recommend_shift) {
            // 显示推荐筛选菜单
            if (window != null && window.isShowing()) {
                window.dismiss();
                iv_recommend_shift.setImageDrawable(getDrawable(R.drawable.icon_recommend_arrow_right));
                return;
            }
            // Usually already built by checkOnline; it is built here if the tap arrives first.
            if (window == null) {
                setUpPopup();
            }
            iv_recommend_shift.setImageDrawable(getDrawable(R.drawable.icon_recommend_arrow_down));
            // With shiftRecommend 0, the "all" option gets the highlight color and the red-packet
            // option gets grey; with 1 the colors are swapped.
            if (shiftRecommend == 0) {
                mAll.setTextColor(getColor(R.color.im_textColor_62CC68));
                mRedPacket.setTextColor(getColor(R.color.im_textColor_666));
            } else {
                mAll.setTextColor(getColor(R.color.im_textColor_666));
                mRedPacket.setTextColor(getColor(R.color.im_textColor_62CC68));
            }
            // Anchored under the group menu bar, whose on-screen position setUpPopup used to size
            // the popup.
            window.showAsDropDown(sb_group_menu);
        }
    }

    @Override
    public void onDestroy() {
        // Cancels any pending debounced search so it cannot run against a destroyed screen, then
        // detaches the pager adapter and both listeners that point back to this activity.
        super.onDestroy();
        if (searchHandler != null && searchRunnable != null) {
            searchHandler.removeCallbacks(searchRunnable);
        }
        vp_result_pager.setAdapter(null);
        vp_result_pager.removeOnPageChangeListener(this);
        mTabAdapter.setOnTabListener(null);
    }

    @Override
    @SuppressLint("StringFormatMatches")
    public void onJoinGroup(View view, int position) {
        RecommendGroupApi.Bean item = mAdapter.getItem(position);
        EasyHttp.post(this)
                .api(new JoinGroupApi().setGroupInviteCode(item.getGroupInviteCode()).setInviteType(3))
                .request(new HttpCallbackProxy<HttpData<JoinGroupApi.Bean>>(this) {
                    @Override
                    public void onHttpFail(Throwable throwable) {
                        // A NullBodyException whose message is exactly "dialog showing...." is
                        // dropped silently; every other failure reaches the same Toaster call with
                        // the network-error string.
                        if (throwable instanceof NullBodyException) {
                            if (throwable.getMessage() != null && throwable.getMessage().equals("dialog showing....")) {
                                return;
                            }
                            Toaster.b(R.string.http_network_error);
                        } else {
                            Toaster.b(R.string.http_network_error);
                        }
                    }

                    @Override
                    public void onHttpSuccess(@NonNull HttpData<JoinGroupApi.Bean> result) {
                        if (result.getCode() == 200) {
                            LogUtil.e(LogUtil.IM, "加入群成功");
                            toast(getString(R.string.s_search_group_join_success, item.getGroupName()));
                            mAdapter.setSelectedPosition(position);
                            // getConversationID retries every 500 ms until the conversation list
                            // holds an entry for this group ID.
                            getConversationID(String.valueOf(item.getGroupID()));
                        } else {
                            LogUtil.e(LogUtil.IM, "加入群失败");
                            InitializeApi.Bean bean = LoginLogic.getInitInfoBean();
                            // The balance dialog needs an init status other than 1, code 10402 and
                            // returned data. When the amount is empty in that case, this branch
                            // shows nothing at all.
                            if (bean != null && bean.getStatus() != 1
                                    && result.getCode() == 10402 && result.getData() != null) {
                                if (!TextUtils.isEmpty(result.getData().getAmount())) {
                                    String amount = result.getData().getAmount();
                                    // The message is the first hint, the formatted amount and a
                                    // line break, passed with the second hint to appendAppString.
                                    // The amount is formatted again below with the same call, so
                                    // the pattern text is identical to what was inserted.
                                    StringBuilder builder = new StringBuilder();
                                    builder.append(AppApplication.getInstance().getString(R.string.s_contact_group_join_failed_balance_hint))
                                            .append("\n").append(CurrencyFormatter.formatPhpAmount(Float.parseFloat(amount), false))
                                            .append("\n");
                                    String tip = ModelHelpers.appendAppString(AppApplication.getInstance(), R.string.s_contact_group_join_failed_balance_hint2, builder);
                                    SpannableString spannableString = new SpannableString(tip);

                                    // 定义要设置颜色的文本
                                    // 使用正则表达式找到文本在完整字符串中的位置
                                    Pattern pattern = Pattern.compile(Pattern.quote(CurrencyFormatter.formatPhpAmount(Float.parseFloat(amount), false)));
                                    Matcher matcher = pattern.matcher(spannableString);
                                    int start = -1;
                                    int end = -1;
                                    while (matcher.find()) {
                                        start = matcher.start();
                                        end = matcher.end();
                                    }

                                    if (start >= 0 && end > start) {
                                        // 将文本设置为红色
                                        spannableString.setSpan(new ForegroundColorSpan(
                                                        SearchActivity.this.getColor(R.color.im_textColor_E93838)),
                                                start,
                                                end,
                                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    }
                                    String dialogTitle = SearchActivity.this.getString(R.string.im_tips);
                                    new BaseMessageDialog.Builder(SearchActivity.this)
                                            .setTitle(dialogTitle)
                                            .setMessage(spannableString)
                                            .setConfirm(SearchActivity.this.getString(R.string.s_mine_item_recharge))
                                            .setListener(new BaseMessageDialog.OnListener() {
                                                @Override
                                                public void onConfirm(BaseDialog dialog) {
                                                    // Confirming opens vip.html joined to the H5 base
                                                    // URL in BrowserActivity, started from the
                                                    // application context with the recharge title.
                                                    String base_url = ModelHelpers.h5BaseUrl(dialog);
                                                    String address = ModelHelpers.joinUrl(base_url, "vip.html");
                                                    BrowserActivity.start(AppApplication.getInstance(),
                                                            address, AppApplication.getInstance().getString(R.string.s_mine_item_recharge), false, "");
                                                }
                                            })
                                            .show();
                                }
                            } else {
                                Toaster.d(result.getMessage());
                            }
                        }
                    }
                });
    }

    /**
     * Fetches recommended groups for the current shiftRecommend. An empty list shows the no-result
     * view; a non-empty list refills mDatas and hands it to the adapter. A non-200 code or null
     * data changes nothing, and on failure the proxy's own onHttpFail runs before the stack trace
     * is printed.
     */
    private void loadRecommendGroup() {
        EasyHttp.post(this)
                .api(new RecommendGroupApi().setType(shiftRecommend))
                .request(new HttpCallbackProxy<HttpData<List<RecommendGroupApi.Bean>>>(this) {
                    @Override
                    public void onHttpFail(Throwable throwable) {
                        super.onHttpFail(throwable);
                        throwable.printStackTrace();
                    }

                    @Override
                    public void onHttpSuccess(HttpData<List<RecommendGroupApi.Bean>> result) {
                        if (result.getCode() == 200 && result.getData() != null) {
                            if (result.getData().isEmpty()) {
                                rv_search_result.setVisibility(View.GONE);
                                rv_search_red_packet_result.setVisibility(View.GONE);
                                rl_no_result.setVisibility(View.VISIBLE);
                            } else {
                                rl_no_result.setVisibility(View.GONE);
                                rv_search_result.setVisibility(View.VISIBLE);
                                mDatas.clear();
                                mDatas.addAll(result.getData());
                                mAdapter.setData(mDatas);
                            }
                        }
                    }
                });
    }

    /**
     * Empty text restores the recommendation view. Non-empty text, unless search mode is on,
     * clears mMatchs and starts two independent lookups. Their rows are appended to mMatchs in
     * whatever order the replies arrive.
     */
    private void performSearch(String keyword) {
        if (keyword.isEmpty()) {
            sb_group_menu.setVisibility(View.VISIBLE);
            rv_search_result.setVisibility(View.VISIBLE);
            rv_match_result.setVisibility(View.GONE);
            ll_search_result.setVisibility(View.GONE);
        } else {
            if (isClickSearch) {
                return;
            }
            sb_group_menu.setVisibility(View.GONE);
            rv_search_result.setVisibility(View.GONE);
            ll_search_result.setVisibility(View.GONE);
            rv_match_result.setVisibility(View.VISIBLE);
            mMatchs.clear();
            // Clearing and notifying first makes the list empty while the lookups run, instead of
            // showing rows from the previous keyword.
            sAdapter.notifyDataSetChanged();
            OpenIMClient.getInstance().groupManager.getJoinedGroupList(new OnBase<List<GroupInfo>>() {
                @Override
                public void onError(int code, String error) {
                }

                @Override
                public void onSuccess(List<GroupInfo> data) {
                    // Drops the reply if the box text changed after this search started, so a slow
                    // answer for "ab" cannot add rows while "abc" is shown.
                    if (!keyword.equals(et_search.getText().toString())) {
                        return;
                    }
                    if (!data.isEmpty()) {
                        for (GroupInfo info : data) {
                            // Plain case-sensitive substring test: the keyword "Team" matches "My
                            // Team" but not "my team".
                            if (info.getGroupName().contains(keyword)) {
                                SearchResultBean searchResultBean = new SearchResultBean();
                                // Type 2 marks a group row, which goChat opens by group ID.
                                searchResultBean.setType(2);
                                searchResultBean.setName(info.getGroupName());
                                searchResultBean.setGroupId(info.getGroupID());
                                searchResultBean.setAvatarUrl(info.getFaceURL());
                                EX ex = JsonParserUtil.safeExParseFromGroupInfo(info);
                                searchResultBean.setRemCode(ex.getInvite());
                                searchResultBean.setMemberCount(info.getMemberCount());
                                searchResultBean.setTotalMembers(ex.getTotalMembers());
                                mMatchs.add(searchResultBean);
                                sAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                }
            });

            EasyHttp.post(this).api(new SearchByImCodeApi().setImCode(keyword))
                    .request(new HttpCallbackProxy<HttpData<List<SearchByImCodeApi.Bean>>>(this) {
                        @Override
                        public void onHttpFail(Throwable throwable) {
                            super.onHttpFail(throwable);
                            throwable.printStackTrace();
                        }

                        @Override
                        public void onHttpSuccess(HttpData<List<SearchByImCodeApi.Bean>> result) {
                            // Same stale-reply check as the joined-group lookup, against the text
                            // at the moment of the reply.
                            if (!keyword.equals(et_search.getText().toString())) {
                                return;
                            }
                            if (result.getCode() == 200 && result.getData() != null) {
                                if (!result.getData().isEmpty()) {
                                    for (SearchByImCodeApi.Bean bean : result.getData()) {
                                        // Each user is added only after its own friendship check
                                        // returns, so the user rows can arrive after the group
                                        // rows or interleave with them.
                                        checkFriends(bean);
                                    }
                                }
                            }
                        }
                    });
        }
    }

    /**
     * Type 1 rows open a one-to-one chat right away. Type 2 rows first fetch the group
     * conversation and open the chat in the callback. Any other type does nothing.
     */
    private void goChat(SearchResultBean searchResultBean) {
        PhoneLoginAPi.Bean userInfo = AppGlobalDataSingletonCache.getInstance().getUserInfo();
        ChatListToDesc chatListToDesc = new ChatListToDesc();
        if (searchResultBean.getType() == 1) {
            // With session type 1, the SDK derives the conversation ID from the user ID alone,
            // without a network call in this code.
            chatListToDesc.conversationID = OpenIMClient.getInstance().conversationManager.getConversationIDBySessionType(searchResultBean.getUserId(), 1);
            // If the matched user ID equals the logged-in account's customer-service ID, the chat
            // opens as type 4 with the service title instead of the user's name and avatar.
            if (userInfo != null && String.valueOf(userInfo.getCustomerUserID()).equals(searchResultBean.getUserId())) {
                chatListToDesc.chatType = 4;
                chatListToDesc.sendName = getString(R.string.s_mine_item_service);
                chatListToDesc.isService = true;
                chatListToDesc.ServiceId = String.valueOf(userInfo.getCustomerUserID());
            } else {
                chatListToDesc.chatType = 1;
                chatListToDesc.sendName = searchResultBean.getName();
                chatListToDesc.revAvatar = searchResultBean.getAvatarUrl();
            }
            chatListToDesc.revUserID = searchResultBean.getUserId();
            ChatDescActivity.start(getContext(), chatListToDesc);
        } else if (searchResultBean.getType() == 2) {
            OpenIMClient.getInstance().conversationManager.getOneConversation(new OnBase<ConversationInfo>() {
                @Override
                public void onError(int code, String error) {
                }

                @Override
                public void onSuccess(ConversationInfo data) {
                    chatListToDesc.conversationID = data.getConversationID();
                    chatListToDesc.chatType = 3;
                    chatListToDesc.revGroupID = searchResultBean.getGroupId();
                    chatListToDesc.isCreateGroup = false;
                    if (!TextUtils.isEmpty(data.getEx())) {
                        EX ex = GsonUtils.fromJson(data.getEx(), EX.class);

                        if (ex != null) {
                            // Notice is true only when the receive option is not 2 and the sound
                            // flag is 0. It stays at its default when ex is empty or does not
                            // parse.
                            boolean isNotice = data.getRecvMsgOpt() != 2 && ex.isOpenSound() == 0;
                            chatListToDesc.isNotice = isNotice;
                        }
                    }
                    ChatDescActivity.start(SearchActivity.this, chatListToDesc);
                }
            }, searchResultBean.getGroupId(), 3);
        }
    }

    /**
     * Sends a one-element ID list to the friendship check and adds a type 1 row only for a reply
     * entry with the same user ID and result 1.
     */
    private void checkFriends(SearchByImCodeApi.Bean item) {
        ArrayList<String> userIDList = new ArrayList<>();
        userIDList.add(String.valueOf(item.getId()));
        OpenIMClient.getInstance().friendshipManager.checkFriend(new OnBase<List<FriendshipInfo>>() {
            @Override
            public void onError(int code, String error) {
                OnBase.super.onError(code, error);
            }

            @Override
            public void onSuccess(List<FriendshipInfo> data) {
                if (data != null && !data.isEmpty()) {
                    for (FriendshipInfo info : data) {
                        if (info.getUserID().equals(String.valueOf(item.getId())) && info.getResult() == 1) {
                            SearchResultBean searchResultBean = new SearchResultBean();
                            searchResultBean.setType(1);
                            searchResultBean.setAvatarUrl(item.getAvatorimg());
                            searchResultBean.setName(item.getNickname());
                            searchResultBean.setUserId(String.valueOf(item.getId()));
                            searchResultBean.setRemCode(item.getRemcode());
                            // The IM code goes into the row's nickname field, and the server
                            // nickname goes into its name.
                            searchResultBean.setNickname(item.getImCode());
                            searchResultBean.setPhone(item.getPhone());
                            mMatchs.add(searchResultBean);
                            sAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        }, userIDList);
    }

    /**
     * Inflates window_recommend_popup, wires its two options and background, and stores the new
     * popup in window.
     */
    private void setUpPopup() {
        View popupView = getLayoutInflater().inflate(R.layout.window_recommend_popup, null);
        mAll = popupView.findViewById(R.id.tv_recommend_all);
        mRedPacket = popupView.findViewById(R.id.tv_recommend_red_packet);
        View bg = popupView.findViewById(R.id.ll_bg_popup);
        // The red-packet option is visible only when isOnline is false, so a popup built before
        // the init reply shows the default online layout.
        if (isOnline) {
            mRedPacket.setVisibility(View.GONE);
        } else {
            mRedPacket.setVisibility(View.VISIBLE);
        }

        // 获取窗口管理器实例
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int displayHeight = displayMetrics.heightPixels;
        View externalView = findViewById(R.id.sb_group_menu);
        // 获取该视图在屏幕中的位置
        int[] location = new int[2];
        externalView.getLocationOnScreen(location);
        // The height runs from the bottom of the group menu bar to the bottom of the display. For
        // example, a 2400 px display with the bar at y 300 and 120 px tall gives 2400 - (300 +
        // 120) = 1980 px.
        int visibleHeight = displayHeight - (location[1] + externalView.getHeight());
        // 创建PopupWindow实例，并设置其属性
        window = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, visibleHeight);
        window.setBackgroundDrawable((new ColorDrawable(Color.parseColor("#80000000"))));
        window.setOutsideTouchable(true);
        window.setFocusable(true);
        window.setTouchable(true);
        // Whichever way the popup closes, the arrow returns to the right-pointing icon.
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                iv_recommend_shift.setImageDrawable(getDrawable(R.drawable.icon_recommend_arrow_right));
            }
        });

        // Each option sets the label and shiftRecommend before calling loadRecommendGroup, which
        // reads that field for the request type.
        mAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv_recommend_shift.setText(getString(R.string.s_search_group_recommend));
                iv_recommend_shift.setImageDrawable(getDrawable(R.drawable.icon_recommend_arrow_right));
                shiftRecommend = 0;
                window.dismiss();
                loadRecommendGroup();
            }
        });

        mRedPacket.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv_recommend_shift.setText(getString(R.string.s_search_group_recommend_is_playing));
                iv_recommend_shift.setImageDrawable(getDrawable(R.drawable.icon_recommend_arrow_right));
                shiftRecommend = 1;
                window.dismiss();
                loadRecommendGroup();
            }
        });
        // A tap on the background area closes the popup without changing the filter or reloading.
        bg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                iv_recommend_shift.setImageDrawable(getDrawable(R.drawable.icon_recommend_arrow_right));
                window.dismiss();
            }
        });
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    @Override
    public void onPageSelected(int i) {
        if (mTabAdapter != null) {
            mTabAdapter.setSelectedPosition(i);
            if (TextUtils.isEmpty(et_search.getText().toString())) {
                toast(getString(R.string.s_search_result_no_keyword));
                return;
            }
            if (mTabAdapter.getSelectedPosition() == 0) {
                if (groupResultFragment != null) {
                    groupResultFragment.gotoGroupSearch(et_search.getText().toString());
                }
            } else if (mTabAdapter.getSelectedPosition() == 1) {
                if (userResultFragment != null) {
                    userResultFragment.gotoUserSearch(et_search.getText().toString());
                }
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    @Override
    public void onResume() {
        super.onResume();
        if (isFirst) {
            isFirst = false;
            return;
        }
        if (!isClickSearch && TextUtils.isEmpty(et_search.getText())) {
            loadRecommendGroup();
        }
    }

    @Override
    public void onRightClick(TitleBar bar) {

    }

    @Override
    public void onTitleClick(TitleBar bar) {

    }

    /**
     * Scans the full conversation list for the group ID and opens the first match. On error, or
     * when nothing matches, it calls itself again after 500 ms, so the loop ends only when a match
     * is found.
     */
    private void getConversationID(String groupID) {
        OpenIMClient.getInstance().conversationManager.getAllConversationList(new SafeCallback<List<ConversationInfo>>(this) {
            @Override
            public void onErrorSafe(int errCode, String errMsg) {
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getConversationID(groupID);
                    }
                }, 500);
            }

            @Override
            public void onSuccessSafe(List<ConversationInfo> data) {
                LogUtil.e(LogUtil.IM, "创建群聊所有会话列表数目|" + data.size());
                for (ConversationInfo info : data) {
                    // The first conversation whose group ID equals groupID is opened, and the
                    // return stops both the scan and the retry.
                    if (info.getGroupID().equals(groupID)) {
                        // 去会话
                        LogUtil.e(LogUtil.IM, "拿到：" + info.getConversationID());
                        toActivity(info, groupID);
                        return;
                    }
                }
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        LogUtil.e(LogUtil.IM, "没有拿到，再一次拿");
                        getConversationID(groupID);
                    }
                }, 500);
            }
        });
    }

    /**
     * Opens a group chat as type 3. Unlike goChat's group branch, notice here depends only on the
     * sound flag, not on the receive option.
     */
    private void toActivity(ConversationInfo info, String revGroupID) {
        ChatListToDesc chatListToDesc = new ChatListToDesc();
        chatListToDesc.conversationID = info.getConversationID();
        chatListToDesc.revGroupID = revGroupID;
        chatListToDesc.chatType = 3;
        chatListToDesc.isCreateGroup = false;
        if (!TextUtils.isEmpty(info.getEx())) {
            EX ex = GsonUtils.fromJson(info.getEx(), EX.class);

            if (ex != null) {
                boolean isNotice = ex.isOpenSound() == 0;
                chatListToDesc.isNotice = isNotice;
            }
        }
        ChatDescActivity.start(SearchActivity.this, chatListToDesc);
    }

    @Override
    public boolean onTabSelected(RecyclerView recyclerView, int position) {
        vp_result_pager.setCurrentItem(position);
        if (TextUtils.isEmpty(et_search.getText().toString())) {
            toast(getString(R.string.s_search_result_no_keyword));
            return true;
        }
        if (mTabAdapter.getSelectedPosition() == 0) {
            if (groupResultFragment != null) {
                groupResultFragment.gotoGroupSearch(et_search.getText().toString());
            }
        } else if (mTabAdapter.getSelectedPosition() == 1) {
            if (userResultFragment != null) {
                userResultFragment.gotoUserSearch(et_search.getText().toString());
            }
        }
        return true;
    }

    /**
     * Calls the init API through ModelHelpers. Both success and failure end with
     * loadRecommendGroup and setUpPopup, so the first list and the popup wait for this reply. On
     * failure isOnline keeps its default true.
     */
    private void checkOnline() {
        ((PostRequest) ModelHelpers.applyInitApi(EasyHttp.post((AppActivity) getContext())))
                .request(new OnHttpListener<HttpData<InitializeApi.Bean>>() {
                    @Override
                    public void onHttpFail(Throwable throwable) {
                        throwable.printStackTrace();
                        loadRecommendGroup();
                        setUpPopup();
                    }

                    @Override
                    public void onHttpSuccess(@NonNull HttpData<InitializeApi.Bean> result) {
                        // Without code 200 and data, isOnline and showGuide keep their earlier
                        // values, but the coupon check below still runs.
                        if (result.getCode() == 200 && result.getData() !=
                                null) {
                            isOnline = result.getData().getStatus() == 1;
                            showGuide = result.getData().getNewbieGuide() == 1;
                            mAdapter.setOnline(isOnline);
                        }
                        isShowCoupon = getBoolean(INTENT_SHOW_DIALOG);
                        // The coupon dialog appears only when the user is offline and the start
                        // intent asked for it. isShowCoupon is reset right away.
                        if (!isOnline && isShowCoupon) {
                            isShowCoupon = false;
                            // Rewrites the stored login info with the give-coupon flag cleared, in
                            // both the in-memory cache and the saved copy, and takes the dialog's
                            // coupon list from that same record.
                            PhoneLoginAPi.Bean bean = GsonUtils.fromJson(LoginLogic.getUserLoginInfo(), PhoneLoginAPi.Bean.class);
                            bean.setGiveCoupon(false);
                            AppGlobalDataSingletonCache.getInstance().setUserInfo(bean);
                            LoginLogic.saveUserLoginInfo(GsonUtils.toJson(bean));
                            List<PhoneLoginAPi.CouponsRecord> data = bean.getCouponArr();
                            CouponHintDialog.Builder builder = new CouponHintDialog.Builder(SearchActivity.this, false, data);
                            builder.setListener(new CouponHintDialog.OnListener() {
                                @Override
                                public void onCancel(BaseDialog dialog) {
                                    dialog.dismiss();
                                }

                                @Override
                                public void onConfirm(BaseDialog dialog, String groupID) {
                                    dialog.dismiss();
                                    // An empty group ID only closes the dialog. Otherwise the
                                    // group conversation is fetched and its chat is opened, with
                                    // notice set the same way as in goChat's group branch.
                                    if (TextUtils.isEmpty(groupID)) {
                                        return;
                                    }
                                    OpenIMClient.getInstance().conversationManager.getOneConversation(new OnBase<ConversationInfo>() {
                                        @Override
                                        public void onError(int code, String error) {
                                        }

                                        @Override
                                        public void onSuccess(ConversationInfo data) {
                                            ChatListToDesc chatListToDesc = new ChatListToDesc();
                                            chatListToDesc.conversationID = data.getConversationID();
                                            chatListToDesc.chatType = 3;
                                            chatListToDesc.revGroupID = groupID;
                                            chatListToDesc.isCreateGroup = false;
                                            if (!TextUtils.isEmpty(data.getEx())) {
                                                EX ex = GsonUtils.fromJson(data.getEx(), EX.class);

                                                if (ex != null) {
                                                    boolean isNotice = data.getRecvMsgOpt() != 2 && ex.isOpenSound() == 0;
                                                    chatListToDesc.isNotice = isNotice;
                                                }
                                            }
                                            ChatDescActivity.start(SearchActivity.this, chatListToDesc);
                                        }
                                    }, groupID, 3);
                                }

                                @Override
                                public void onNext(BaseDialog dialog, int touchCount) {
                                    dialog.dismiss();
                                }
                            });
                            builder.show();
                        }
                        loadRecommendGroup();
                        setUpPopup();
                    }
                });
    }
}
