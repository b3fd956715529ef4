/*
 * Shows one chat group's detail screen: a header with avatar, name, member count, type and
 * notification state, then a member list with role, mute, friend and online flags, plus menus to
 * leave, dissolve, edit, mute or remove members. Loading is one chain of callbacks: initData
 * fetches the group from the OpenIM SDK, then getConversation, getGroupMembers,
 * checkMembersStatus, checkOnlineVersion, checkFriend and getUserOnline run in that order, and
 * only the last fills the adapter. Each step that fails ends whichever spinner isLoadMore selects.
 * Fields filled along the chain (groupInfo, inviteCode, conversationId, members, isOwner) are read
 * later by click handlers, so those handlers depend on a load having completed.
 */
package com.gardera.daxin.ui_im.activity.group;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.SPUtils;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.flyjingfish.android_aop_core.annotations.SingleClick;
import com.hjq.bar.TitleBar;
import com.hjq.base.BaseActivity;
import com.hjq.base.BaseDialog;
import com.hjq.http.EasyHttp;
import com.hjq.http.listener.HttpCallbackProxy;
import com.hjq.http.listener.OnHttpListener;
import com.hjq.http.request.PostRequest;
import com.hjq.shape.layout.ShapeLinearLayout;
import com.hjq.shape.layout.ShapeRelativeLayout;
import com.hjq.toast.Toaster;
import com.hjq.widget.layout.WrapRecyclerView;
import com.gardera.daxin.R;
import com.gardera.daxin.app.AppActivity;
import com.gardera.daxin.datacache.AppGlobalDataSingletonCache;
import com.gardera.daxin.http.api_im.InitializeApi;
import com.gardera.daxin.http.api_im.group.DissolveGroupApi;
import com.gardera.daxin.http.api_im.group.ExitGroupApi;
import com.gardera.daxin.http.api_im.group.GetMembersInfoApi;
import com.gardera.daxin.http.api_im.group.PlayGamesApi;
import com.gardera.daxin.http.api_im.group.cancelMuteGroupMemberApi;
import com.gardera.daxin.http.api_im.group.kickGroupApi;
import com.gardera.daxin.http.api_im.group.muteGroupMemberApi;
import com.gardera.daxin.http.glide.GlideApp;
import com.gardera.daxin.http.model.HttpData;
import com.gardera.daxin.http.model.ModelHelpers;
import com.gardera.daxin.manager.ActivityManager;
import com.gardera.daxin.manager.ChargeHintManager;
import com.gardera.daxin.ui_im.activity.BrowserActivity;
import com.gardera.daxin.ui_im.activity.MainActivity;
import com.gardera.daxin.ui_im.activity.contact.ContactInfoActivity;
import com.gardera.daxin.ui_im.adapter.group.GroupInfoAdapter;
import com.gardera.daxin.ui_im.bean.MessageEvent;
import com.gardera.daxin.ui_im.dialog.BaseBottomDialog;
import com.gardera.daxin.ui_im.dialog.BaseMessageDialog;
import com.gardera.daxin.ui_im.dialog.TipsDialog;
import com.gardera.daxin.ui_im.entity.EX;
import com.gardera.daxin.ui_im.logic.LoginLogic;
import com.gardera.daxin.utils.AvatarGenerator;
import com.gardera.daxin.utils.JsonParserUtil;
import com.gardera.daxin.utils.LogUtil;
import com.gardera.daxin.widget.CircleTextImage;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;

import io.openim.android.sdk.OpenIMClient;
import io.openim.android.sdk.enums.GroupMemberFilter;
import io.openim.android.sdk.listener.OnBase;
import io.openim.android.sdk.models.ConversationInfo;
import io.openim.android.sdk.models.ConversationReq;
import io.openim.android.sdk.models.FriendshipInfo;
import io.openim.android.sdk.models.GroupInfo;
import io.openim.android.sdk.models.GroupMembersInfo;
import io.openim.android.sdk.models.OnlineStatus;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 群信息
 */
public class GroupInfoActivity extends AppActivity
        implements OnRefreshLoadMoreListener {

    /**
     * Extra key that start writes the group ID under; the class reads it back everywhere through
     * getString(INTENT_KEY_ID), both for the SDK lookups and to match the returned group.
     */
    private static final String INTENT_KEY_ID = "GROUP_ID";

    private SmartRefreshLayout mRefreshLayout;

    private WrapRecyclerView mRecyclerView;

    private ImageView mIcon;

    private TextView mGroupName;

    private TextView mCount;

    private TextView mGroupType;

    private ShapeRelativeLayout mRlShare;

    private ShapeRelativeLayout mNotice;

    private ImageView mIvNotice;

    private TextView mTvNotice;

    private LinearLayout mGroupAdd;

    private ShapeLinearLayout mLlDesc;

    private TextView mTvDesc;

    private TextView mTvDescName;

    private TextView mTvDescTime;

    private ShapeLinearLayout mLlSetting;

    private ImageView mBack;

    private ImageView mScrollTop;

    private ShapeRelativeLayout mMore;

    private ImageView mIvEdit;

    private CircleTextImage mDef;

    private LinearLayout mLlRegular;

    /**
     * Preferences file scoped to the logged-in user's ID, opened in initView; only
     * app_sound_notice is read from it here.
     */
    private SPUtils spUtils;

    /**
     * Taken from the group extension in initData; every HTTP group action (dissolve, mute, unmute,
     * kick, exit, game check) and the share and add screens identify the group by it, and
     * dissolveGroup does nothing while it is empty.
     */
    private String inviteCode;

    /**
     * Set by getConversation; setGroupNotice shows an error and stops while this is still null, so
     * it depends on the load chain having reached that step.
     */
    private String conversationId;

    private ImageView iv_info_sound;

    private TextView tv_info_sound;

    private ShapeLinearLayout ll_info_sound;

    /**
     * Created once in getUserOnline after the first full load; later loads only call setData.
     * updateMember and kickGroup call into it, so they rely on at least one load having finished.
     */
    private GroupInfoAdapter mAdapter;

    /**
     * Tracks the intended state of the scroll-to-top button so showFab and hideFab start an
     * animation only when the state actually changes, not on every scroll event.
     */
    private boolean isFabVisible = false;

    /**
     * Menu popup built on the first tap of mMore with the owner or member section chosen at that
     * moment; it is kept afterwards, so later changes to isOwner do not rebuild it.
     */
    private PopupWindow window;

    /**
     * Notification popup; every toggle outcome dismisses it and sets it to null, so the next tap
     * rebuilds it with labels that match the current isGroupSound and isNoticed.
     */
    private PopupWindow soundWindow;

    /**
     * Assigned in initData to the returned entry whose ID equals the requested one; the header,
     * menus and nearly every click handler read it.
     */
    private GroupInfo groupInfo;
    /**
     * False when the group reports members but the SDK returns an empty member list for it, true
     * otherwise; set in getGroupMembers alongside the clickability of the menu, notice and add
     * views.
     */
    private boolean isJoinGroup=false;

    /**
     * Offset and size are handed straight to getGroupMemberList; initData resets offset to 0, and
     * size asks for up to 10000 members in one page.
     */
    private int offset = 0;

    private int size = 10000;

    /**
     * A failed member fetch with a non-null error is retried up to MAX_RETRY times, 500 ms apart:
     * fail, retry 1, fail, retry 2, fail, then the spinner is finished and retryCount goes back to
     * 0.
     */
    private static final int MAX_RETRY = 2;
    private int retryCount = 0;

    private View headerView;


    /**
     * Passes the group ID as an intent extra under INTENT_KEY_ID; no other state is handed over,
     * so everything shown is fetched again on arrival.
     */
    public static void start(Context context, String i) {
        Intent intent = new Intent(context, GroupInfoActivity.class);
        intent.putExtra(INTENT_KEY_ID, i);
        context.startActivity(intent);
    }

    private int scrollThreshold = 100;

    /**
     * True when the conversation's recvMsgOpt is 0, as read in getConversation; setGroupNotice
     * flips it only after the SDK accepts the change.
     */
    private boolean isNoticed = true;
    /**
     * onResume skips its first call and triggers a full refresh on every later one, for example
     * when returning from the edit or setting screens.
     */
    private boolean isFirst = true;
    /**
     * Chooses which SmartRefreshLayout spinner each callback finishes: finishLoadMore when true,
     * finishRefresh when false. onLoadMore sets it, initData clears it.
     */
    private boolean isLoadMore = false;

    /**
     * Replaced wholesale by the HTTP result in checkMembersStatus, then enriched in place by
     * checkOnlineVersion, checkFriend and getUserOnline before reaching the adapter.
     */
    private List<GetMembersInfoApi.Bean> members = new ArrayList<>();
    /**
     * The member whose user ID string equals groupInfo's owner ID, picked in checkMembersStatus;
     * stays at its previous value when no member matches.
     */
    private GetMembersInfoApi.Bean owner;
    /**
     * Computed only in getUserOnline, so it is false until the first full load finishes;
     * setUpPopup and getViewerType read it.
     */
    private boolean isOwner = false;
    private boolean canNotice = false;

    /**
     * Copied from the group extension in initData; the header shows the public label when it is 2.
     */
    private int groupType = 2;

    /**
     * True only when the cached init bean exists and its status is 1; a null bean counts as false.
     */
    private boolean isOnline = true;
    private boolean isAppSound = true;

    /**
     * True means group sound is on; getConversation derives it from the conversation extension,
     * where openSound 0 stands for on, and setGroupSound flips it after a successful write.
     */
    private boolean isGroupSound=true;

    @Override
    public int getLayoutId() {
        return R.layout.activity_group_info;
    }

    /**
     * Called when scrolling settles: at the top the button hides, past the first item it shows,
     * and in between the current state is left alone.
     */
    private void checkScrollPosition() {
        if (isAtTop()) {
            hideFab();
        } else if (isScrolledEnough()) {
            showFab();
        }
    }

    @Override
    public void initData() {
        // Runs on the first load and again on every pull-to-refresh and every later resume, since
        // those paths all call initData.
        ChargeHintManager.getInstance(this).tryShowChargeHint("activity_group_info");
        InitializeApi.Bean bean = LoginLogic.getInitInfoBean();
        // The online flag is false both when no init bean is cached and when its status is
        // anything but 1.
        isOnline = bean != null && bean.getStatus() == 1;
        List<String> groupIds = new ArrayList<>();
        // The SDK takes a list of group IDs; this request always asks for exactly one.
        groupIds.add(getString(INTENT_KEY_ID));
        // Reset before the chain starts so that any failure callback along it finishes the refresh
        // spinner rather than the load-more one.
        offset = 0;
        isLoadMore = false;
        OpenIMClient.getInstance().groupManager.getGroupsInfo(new OnBase<List<GroupInfo>>() {
            @Override
            public void onError(int code, String error) {
                LogUtil.e(LogUtil.IM, "群信息失败|"+code+"|"+error);
                toast(R.string.s_hint_group_error);
                if (isLoadMore) {
                    mRefreshLayout.finishLoadMore();
                }else{
                    mRefreshLayout.finishRefresh();
                }
            }

            @Override
            public void onSuccess(List<GroupInfo> data) {
                // An empty result only shows an error toast; the spinner is not finished on this
                // path.
                if (data.size() > 0) {
                    for (int i = 0; i < data.size(); i++) {
                        // The SDK may return several groups, so the loop keeps only the one whose
                        // ID equals the requested ID and stops at the first match.
                        if (getString(INTENT_KEY_ID).equals(data.get(i).getGroupID())) {
                            groupInfo = data.get(i);
                            LogUtil.e(LogUtil.IM,"得到群信息："+GsonUtils.toJson(groupInfo));
                            break;
                        }
                    }
                    // With no face URL a CircleTextImage drawn from the group name replaces the
                    // image; otherwise Glide loads the URL, center-crops then circle-crops it, and
                    // shows the default avatar while loading and on error.
                    if (TextUtils.isEmpty(groupInfo.getFaceURL())) {
                        mIcon.setVisibility(View.GONE);
                        mDef.setVisibility(View.VISIBLE);
                        mDef.setText4CircleImage(groupInfo.getGroupName());
                    } else {
                        mDef.setVisibility(View.GONE);
                        mIcon.setVisibility(View.VISIBLE);
                        GlideApp.with(getContext())
                                .load(groupInfo.getFaceURL())
                                .placeholder(R.drawable.icon_default_avatar)
                                .error(R.drawable.icon_default_avatar)
                                .transform(new MultiTransformation<Bitmap>(new CenterCrop(), new CircleCrop()))
                                .into(mIcon);
                    }

                    mGroupName.setText(groupInfo.getGroupName());
                    // Group type 2 gets the public label; a public group whose isSearchAndJoin is
                    // "2" has any avatar set above replaced by a fixed newbie icon, the high
                    // variant when bigWelfareGroup is 1.
                    EX ex = JsonParserUtil.safeExParseFromGroupInfo(groupInfo);
                    if (ex.getGroupType() == 2) {
                        mGroupType.setText(getString(R.string.s_member_info_public));
                        if (!TextUtils.isEmpty(ex.getIsSearchAndJoin()) && ex.getIsSearchAndJoin().equals("2")){
                            mDef.setVisibility(View.GONE);
                            mIcon.setVisibility(View.VISIBLE);
                            if (ex.getBigWelfareGroup() == 1) {
                                mIcon.setImageDrawable(getDrawable(R.drawable.icon_high_newbie_group));
                            } else {
                                mIcon.setImageDrawable(getDrawable(R.drawable.icon_default_newbie_group));
                            }
                        }
                    } else {
                        mGroupType.setText(getString(R.string.s_member_info_private));
                    }
                    groupType = ex.getGroupType();
                    inviteCode = ex.getInvite();
                    // Dissolved groups hide the count; otherwise both numbers are formatted as
                    // strings, e.g. 37 members with a limit of 500 gives the two arguments "37"
                    // and "500" for s_member_info_count.
                    if (groupInfo.getStatus() == 2) {//已解散
                        mCount.setVisibility(View.GONE);
                    } else {
                        mCount.setVisibility(View.VISIBLE);
                        mCount.setText(getString(R.string.s_member_info_count, String.valueOf(groupInfo.getMemberCount()), String.valueOf(ex.getTotalMembers())));
                    }
                    // The next step of the load chain starts only after the header has been filled
                    // from groupInfo.
                    getConversation();
                } else {
                    toast(R.string.s_hint_group_error);
                }
            }
        }, groupIds);

    }

    /**
     * True only when the list can still scroll up and either the first visible child is past
     * adapter position 0 or its top sits above the top padding; the local offset shadows the
     * paging field. Example: header at position 0 with top -20 and padding 0 gives true.
     */
    private boolean isScrolledEnough() {
        if (mRecyclerView.canScrollVertically(-1)) {
            View childAt = mRecyclerView.getChildAt(0);
            if (childAt == null) return false;
            int position = mRecyclerView.getChildAdapterPosition(childAt);
            int offset = childAt.getTop();
            return position > 0 || offset < mRecyclerView.getPaddingTop();
        }
        return false;
    }

    @Override
    public void initView() {
        mRefreshLayout = findViewById(R.id.rl_status_refresh);
        mRecyclerView = findViewById(R.id.rv_status_list);
        mBack = findViewById(R.id.iv_member_info_back);
        mScrollTop = findViewById(R.id.fab_scroll_top);
        ll_info_sound = findViewById(R.id.ll_info_sound);
        iv_info_sound = findViewById(R.id.iv_info_sound);
        tv_info_sound = findViewById(R.id.tv_info_sound);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Header views are inflated into the list, so they scroll with the members and must be
        // looked up through headerView rather than findViewById.
        headerView = mRecyclerView.addHeaderView(R.layout.layout_head_group_info);

        mMore = headerView.findViewById(R.id.rl_member_info_more);
        mLlRegular = headerView.findViewById(R.id.ll_regular);
        mIcon = headerView.findViewById(R.id.iv_group_avatar);
        mDef = headerView.findViewById(R.id.civ_group_avatar);
        mGroupName = headerView.findViewById(R.id.tv_group_name);
        mIvEdit = headerView.findViewById(R.id.iv_group_name_edit);
        mCount = headerView.findViewById(R.id.tv_group_member_count);
        mGroupType = headerView.findViewById(R.id.tv_group_type);
        mRlShare = headerView.findViewById(R.id.rl_group_share);
        mNotice = headerView.findViewById(R.id.rl_group_notice);
        mIvNotice = headerView.findViewById(R.id.iv_group_notice);
        mTvNotice = headerView.findViewById(R.id.tv_group_notice);
        mGroupAdd = headerView.findViewById(R.id.rl_group_add);
        mLlDesc = headerView.findViewById(R.id.ll_group_desc);
        mTvDesc = headerView.findViewById(R.id.tv_group_desc);
        mTvDescName = headerView.findViewById(R.id.tv_send_name);
        mTvDescTime = headerView.findViewById(R.id.tv_send_time);
        mLlSetting = headerView.findViewById(R.id.ll_group_setting);
        // The activity itself handles both pull-to-refresh (onRefresh) and load-more (onLoadMore).
        mRefreshLayout.setOnRefreshLoadMoreListener(this);
        mRefreshLayout.setEnableLoadMore(true);
        // All these views route to onClick, which tells them apart by identity.
        setOnClickListener(mBack, mMore, mIcon, mRlShare, mNotice, mGroupAdd, mIvEdit, mScrollTop, mLlSetting);
        // Paired with the unregister in onDestroy; EventBus requires the class to declare at least
        // one @Subscribe method, which updateStatus provides.
        EventBus.getDefault().register(this);

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // onScrolled only reacts to direction, so this idle check handles where a fling
                // actually came to rest.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    checkScrollPosition();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                handleScroll(dy);
            }
        });
        // The file name includes the user ID so each account keeps its own sound preference on the
        // device.
        spUtils = SPUtils.getInstance("sp_userid_" + LoginLogic.getUserID());
        isAppSound = spUtils.getBoolean("app_sound_notice", true);
    }


    /**
     * smoothScrollToPosition returns before the animation ends, so the button is re-checked 300 ms
     * later and hidden only if the list has reached the top by then; otherwise it stays until
     * later scroll events hide it.
     */
    private void scrollToTop() {
        if (mRecyclerView != null) {
            mRecyclerView.smoothScrollToPosition(0);
            new Handler().postDelayed(() -> {
                hideFabIfAtTop();
            }, 300);
        }
    }

    /**
     * dy is the scroll delta: positive means the list moved further down its content, negative
     * means back toward the top, and zero events are ignored.
     */
    private void handleScroll(int y) {
        if (y == 0) return;

        if (y > 0) {
            // 向上滑动时显示按钮
            if (!isFabVisible && isScrolledEnough()) {
                showFab();
            }
        } else {
            // 向下滑动时隐藏按钮
            if (isFabVisible && isAtTop()) {
                hideFab();
            }
        }
    }

    private boolean isAtTop() {
        return !mRecyclerView.canScrollVertically(-1);
    }

    /**
     * Restores full alpha and scale; visibility is set in the same frame the animation starts, so
     * the growth is visible.
     */
    private void showFab() {
        if (!isFabVisible) {
            isFabVisible = true;
            mScrollTop.animate()
                    .alpha(1f)

                    .scaleX(1f)

                    .scaleY(1f)
                    .setDuration(300)
                    .start();
            mScrollTop.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The view is made GONE only in the end action, after the 300 ms shrink-and-fade finishes, so
     * the hide is animated rather than instant.
     */
    private void hideFab() {
        if (isFabVisible) {
            isFabVisible = false;
            mScrollTop.animate()
                    .alpha(0f)
                    .scaleX(0f)
                    .scaleY(0f)
                    .setDuration(300)
                    .withEndAction(this::hideScrollTopButton)
                    .start();
        }
    }

    private void hideScrollTopButton() {
        mScrollTop.setVisibility(View.GONE);
    }

    private void hideFabIfAtTop() {
        if (isAtTop()) {
            hideFab();
        }
    }

    @Override
    @SingleClick(1000)
    public void onClick(View view) {
        if (view == mBack) {
            finish();
        } else if (view == mMore) {
            // A showing popup is dismissed and shown again at the same anchor; the popup itself is
            // only built on the first tap.
            if (window != null && window.isShowing()) {
                window.dismiss();
            }
            if (window == null) {
                setUpPopup(isOwner);
            }
            // The x offset aligns the popup's right edge with the anchor's: a 48 px anchor and a
            // 600 px popup (200 dp at density 3) give -552, and Gravity.START is the alignment
            // reference.
            window.showAsDropDown(mMore, mMore.getWidth() - window.getWidth(), 0, Gravity.START);
        } else if (view == mIcon) {
            // Only the owner can open the edit screen from the avatar, and only while the group is
            // not dissolved (status 2); for other users the tap does nothing.
            if (groupInfo.getOwnerUserID().equals(String.valueOf(AppGlobalDataSingletonCache.getInstance().getUserInfo().getId()))) {
                if (groupInfo.getStatus() != 2) {
                    CreateGroupActivity.start(getContext(), "EDIT", groupInfo.getGroupID());
                } else {
                    toast(getString(R.string.s_member_group_dissolve));
                }
            }
        } else if (view == mRlShare) {
            GroupQrcodeActivity.start(getContext(), inviteCode, groupInfo.getGroupID());
        } else if (view == mNotice) {
            if (soundWindow != null && soundWindow.isShowing()) {
                soundWindow.dismiss();
            }
            if (soundWindow == null) {
                setUpSoundPopup();
            }
            soundWindow.showAsDropDown(mNotice, 0, 0, Gravity.START);
        } else if (view == mGroupAdd) {
            // Adding is allowed while the current count is below the extension's total; for
            // example 500 of 500 shows the full-group dialog instead. The current members go to
            // the add screen as JSON.
            if (groupInfo.getStatus() != 2) {
                EX ex = JsonParserUtil.safeExParseFromGroupInfo(groupInfo);
                if (groupInfo.getMemberCount()<ex.getTotalMembers()){
                    AddMemberActivity.start(getContext(), inviteCode, groupInfo.getGroupName(),groupInfo.getGroupID(), GsonUtils.toJson(members));
                }else{
                    new BaseMessageDialog.Builder(getContext())
                            .setTitle(getString(R.string.s_chat_content_Group))
                            .setMessage(getString(R.string.s_member_info_full_hint, groupInfo.getGroupName()))
                            .setNoCancel(true)
                            .setConfirm(getString(R.string.im_ok))
                            .setListener(new BaseMessageDialog.OnListener() {
                                @Override
                                public void onConfirm(BaseDialog dialog) {
                                    dialog.dismiss();
                                }

                                @Override
                                public void onCancel(BaseDialog dialog) {}
                            }).show();
                }
            } else {
                toast(getString(R.string.s_member_group_dissolve));
            }
        } else if (view == mIvEdit) {
            if (groupInfo.getStatus() != 2) {
                CreateGroupActivity.start(getContext(), "EDIT", groupInfo.getGroupID());
            } else {
                toast(getString(R.string.s_member_group_dissolve));
            }
        } else if (view == mScrollTop) {
            scrollToTop();
        } else if (view == mLlSetting){
            // The setting screen gets the group ID and invite code from the state loaded here.
            GroupSettingActivity.start(this,groupInfo.getGroupID(),inviteCode);
        }
    }


    /**
     * The parameter shadows the field; the owner section or the member section is shown, never
     * both.
     */
    private void setUpPopup(boolean isOwner) {
        View popupView = getLayoutInflater().inflate(R.layout.window_group_popup, null);

        LinearLayout menu_owner = popupView.findViewById(R.id.ll_menu_owner);
        LinearLayout menu_member = popupView.findViewById(R.id.ll_menu_member);

        //群公告
        RelativeLayout layout_notice = popupView.findViewById(R.id.rl_group_notice);
        //群成员管理
        RelativeLayout layout_manage = popupView.findViewById(R.id.rl_group_manage);
        //解散群
        RelativeLayout layout_dismiss = popupView.findViewById(R.id.rl_dismiss_group);
        //黑名单
        RelativeLayout layout_black = popupView.findViewById(R.id.rl_block_member);
        //退出群
        RelativeLayout layout_exit = popupView.findViewById(R.id.rl_exit_group);

        //群佣金
        RelativeLayout layout_group_commission = popupView.findViewById(R.id.rl_group_commission);
        //个人佣金
        RelativeLayout layout_personal_commission = popupView.findViewById(R.id.rl_member_commission);


        if (isOwner) {
            menu_owner.setVisibility(View.VISIBLE);
            menu_member.setVisibility(View.GONE);
        } else {
            menu_member.setVisibility(View.VISIBLE);
            menu_owner.setVisibility(View.GONE);
        }

        // Width is a fixed 200 dp converted to pixels and height wraps its content; the
        // transparent background together with outside-touchable lets a tap outside close it, and
        // focusable lets the back key dismiss it.
        window = new PopupWindow(popupView, AvatarGenerator.dpToPx(this, 200), ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setOutsideTouchable(true);
        window.setFocusable(true);
        window.setTouchable(true);


        // Commission entries are toggled only for group type 2: shown when an init bean exists
        // with a status other than 1, hidden when the bean is null or its status is 1. Other group
        // types keep the layout's default visibility.
        EX ex = JsonParserUtil.safeExParseFromGroupInfo(groupInfo);
        if (ex != null){
            if (ex.getGroupType() == 2){
                InitializeApi.Bean bean = LoginLogic.getInitInfoBean();
                if (bean != null && bean.getStatus() != 1){
                    layout_group_commission.setVisibility(View.VISIBLE);
                    layout_personal_commission.setVisibility(View.VISIBLE);
                }else{
                    layout_group_commission.setVisibility(View.GONE);
                    layout_personal_commission.setVisibility(View.GONE);
                }
            }
        }


        // Dissolving needs a confirmation dialog first; the popup closes right away whatever the
        // user then chooses.
        layout_dismiss.setOnClickListener(v -> {
            if (groupInfo.getStatus() != 2) {
                new BaseBottomDialog.Builder(getContext())
                        .setTitle(getString(R.string.s_member_info_dissolve))
                        .setContent(getString(R.string.s_member_info_dissolve_hint, groupInfo.getGroupName()))
                        .setListener(new BaseBottomDialog.OnListener() {
                            @Override
                            public void onConfirm(BaseDialog dialog) {
                                dialog.dismiss();
                                dissolveGroup();
                            }

                            @Override
                            public void onCancel(BaseDialog dialog) {
                                dialog.dismiss();
                            }

                            @Override
                            public void onMenu(BaseDialog dialog) {
                            }
                        })
                        .show();
            } else {
                toast(getString(R.string.s_member_group_dissolve));
            }
            window.dismiss();
        });

        layout_notice.setOnClickListener(v -> {
            GroupNoticeActivity.start(getContext(), groupInfo.getGroupID());
            window.dismiss();
        });

        layout_manage.setOnClickListener(v -> {
            GroupManagerActivity.start(getContext(), groupInfo.getGroupID());
            window.dismiss();
        });

        layout_black.setOnClickListener(v -> {
            GroupBlackListActivity.start(getContext(), groupInfo.getGroupID());
            window.dismiss();
        });

        // Leaving also asks for confirmation, then goes through checkGames with the viewer's own
        // ID and an empty name, since the name only appears in texts about other members.
        layout_exit.setOnClickListener(v -> {
            if (groupInfo.getStatus() != 2) {
                new BaseBottomDialog.Builder(getContext())
                        .setTitle(getString(R.string.s_member_info_exit))
                        .setContent(getString(R.string.s_member_info_exit_hint))
                        .setConfirm(getString(R.string.s_member_info_exit_confirm))
                        .setListener(new BaseBottomDialog.OnListener() {
                            @Override
                            public void onConfirm(BaseDialog dialog) {
                                dialog.dismiss();
                                checkGames(Integer.parseInt(LoginLogic.getUserID()),"");
                            }

                            @Override
                            public void onCancel(BaseDialog dialog) {
                                dialog.dismiss();
                            }

                            @Override
                            public void onMenu(BaseDialog dialog) {
                            }
                        })
                        .show();
            } else {
                toast(getString(R.string.s_member_group_dissolve));
            }
            window.dismiss();
        });

        // Both commission entries open the same page with the group ID passed as a query string.
        layout_group_commission.setOnClickListener(v -> {
            String params = "groupID="+ groupInfo.getGroupID();
            BrowserActivity.start(GroupInfoActivity.this, LoginLogic.getInitH5() + "record.html", getString(R.string.s_member_info_commission), false,params);
            window.dismiss();
        });

        layout_personal_commission.setOnClickListener(v -> {
            String params = "groupID="+ groupInfo.getGroupID();
            BrowserActivity.start(GroupInfoActivity.this, LoginLogic.getInitH5() + "record.html", getString(R.string.s_member_info_commission), false,params);
            window.dismiss();
        });
    }

    /**
     * Each item's label describes the action the tap performs, not the current state: with sound
     * on it offers to turn sound off, with notifications on it offers to mute them.
     */
    private void setUpSoundPopup() {
        View popupView = getLayoutInflater().inflate(R.layout.window_sound_popup, null);

        //群声音通知
        LinearLayout layout_sound_notice = popupView.findViewById(R.id.ll_item_sound_notice);
        //群消息通知
        LinearLayout layout_all = popupView.findViewById(R.id.ll_item_all);

        ImageView iv_item_sound = popupView.findViewById(R.id.iv_item_sound);
        TextView tv_item_sound = popupView.findViewById(R.id.tv_item_sound);
        ImageView iv_item_notice = popupView.findViewById(R.id.iv_item_notice);
        TextView tv_item_notice = popupView.findViewById(R.id.tv_item_notice);

        soundWindow = new PopupWindow(popupView, AvatarGenerator.dpToPx(this, 200), ViewGroup.LayoutParams.WRAP_CONTENT);
        soundWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        soundWindow.setOutsideTouchable(true);
        soundWindow.setFocusable(true);
        soundWindow.setTouchable(true);

        if(isGroupSound){//群声音打开
            iv_item_sound.setImageDrawable(getDrawable(R.drawable.icon_sound_off_black));
            tv_item_sound.setText(getString(R.string.s_member_group_sound_off));
        }else{
            iv_item_sound.setImageDrawable(getDrawable(R.drawable.icon_sound_on_black));
            tv_item_sound.setText(getString(R.string.s_member_group_sound_on));
        }

        if (isNoticed) {
            iv_item_notice.setImageDrawable(getDrawable(R.drawable.icon_mute_all));
            tv_item_notice.setText(getString(R.string.s_member_group_notice_off));
        } else {
            iv_item_notice.setImageDrawable(getDrawable(R.drawable.chat_more_notify_switch_open));
            tv_item_notice.setText(getString(R.string.s_member_group_notice_on));
        }

        // Toggles run only through setGroupSound and setGroupNotice, which close and clear the
        // popup when they finish.
        layout_sound_notice.setOnClickListener(v -> {
            setGroupSound();
        });

        layout_all.setOnClickListener(v -> {
            setGroupNotice();
        });

    }

    /**
     * Reads the conversation by group ID with the same type value 3 used by getConversation, then
     * writes back its extension with the sound flag changed; isGroupSound flips only once the SDK
     * confirms the write.
     */
    private void setGroupSound() {
        OpenIMClient.getInstance().conversationManager.getOneConversation(new OnBase<ConversationInfo>() {
            @Override
            public void onError(int code, String error) {
                LogUtil.e(LogUtil.IM,"code = "+code+" error = "+error);
                if (soundWindow!=null) {
                    soundWindow.dismiss();
                    soundWindow = null;
                }
                Toaster.d(error);
            }

            @Override
            public void onSuccess(ConversationInfo data) {
                // A null conversation returns silently, leaving the popup open and the flag
                // unchanged.
                if (data == null) return;
                ConversationReq req = new ConversationReq();
                EX ex;
                // Existing extension fields are kept and only openSound is rewritten; since 0
                // means on, a currently enabled sound writes 1 and a disabled one writes 0.
                if (TextUtils.isEmpty(data.getEx())){
                    ex = new EX();
                }else{
                    ex = GsonUtils.fromJson(data.getEx(), EX.class);
                }
                ex.setOpenSound(isGroupSound?1:0);
                req.setEx(GsonUtils.toJson(ex));

                OpenIMClient.getInstance().conversationManager.setConversation(new OnBase<String>() {
                    @Override
                    public void onError(int code, String error) {
                        LogUtil.e(LogUtil.IM,"code = "+code+" error = "+error);
                        if (soundWindow!=null) {
                            soundWindow.dismiss();
                            soundWindow = null;
                        }
                        Toaster.d(error);
                    }

                    @Override
                    public void onSuccess(String data) {
                        LogUtil.e(LogUtil.IM,"更新会话信息成功");
                        isGroupSound = !isGroupSound;

                        // The white banner over the screen confirms the new state and is hidden
                        // again 5 seconds later by the delayed runnable.
                        ll_info_sound.setVisibility(View.VISIBLE);

                        if (isGroupSound) {
                            iv_info_sound.setImageDrawable(getDrawable(R.drawable.icon_sound_on_white));
                            tv_info_sound.setText(getString(R.string.s_member_group_notice_on_hint));
                        } else {
                            iv_info_sound.setImageDrawable(getDrawable(R.drawable.icon_sound_off_white));
                            tv_info_sound.setText(getString(R.string.s_member_group_notice_off_hint));
                        }

                        // Other screens learn of the new sound state through this event rather
                        // than reading it back from the SDK.
                        EventBus.getDefault().post(new MessageEvent<>("UpdateSound",isGroupSound));

                        postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                ll_info_sound.setVisibility(View.GONE);
                            }
                        },5000);

                        if (soundWindow!=null) {
                            soundWindow.dismiss();
                            soundWindow = null;
                        }
                    }
                },data.getConversationID(),req);

            }
        }, getString(INTENT_KEY_ID), 3);
    }

    /**
     * Needs conversationId from getConversation; the fetched conversation is only checked for
     * null, and the update uses the stored ID with a receive option derived from isNoticed.
     */
    private void setGroupNotice() {
        if (conversationId == null){
            LogUtil.e("GroupInfo","没找到会话ID");
            Toaster.d(getString(R.string.common_system_error));
            if (soundWindow!=null) {
                soundWindow.dismiss();
                soundWindow = null;
            }
            return;
        }
        OpenIMClient.getInstance().conversationManager.getOneConversation(new OnBase<ConversationInfo>() {
            @Override
            public void onError(int code, String error) {
                LogUtil.e(LogUtil.IM,"code = "+code+" error = "+error);
                if (soundWindow!=null) {
                    soundWindow.dismiss();
                    soundWindow = null;
                }
                Toaster.d(error);
            }

            @Override
            public void onSuccess(ConversationInfo data) {
                if (data == null) return;
                ConversationReq req = new ConversationReq();
                // Notifications are currently on when the option is 0, so this writes 2 to mute
                // them, or 0 to turn them back on.
                req.setRecvMsgOpt(isNoticed?2:0);

                OpenIMClient.getInstance().conversationManager.setConversation(new OnBase<String>() {
                    @Override
                    public void onError(int code, String error) {
                        LogUtil.e(LogUtil.IM,"code = "+code+" error = "+error);
                        if (soundWindow!=null) {
                            soundWindow.dismiss();
                            soundWindow = null;
                        }
                        Toaster.d(error);
                    }

                    @Override
                    public void onSuccess(String data) {
                        isNoticed = !isNoticed;

                        ll_info_sound.setVisibility(View.VISIBLE);

                        if (isNoticed) {
                            iv_info_sound.setImageDrawable(getDrawable(R.drawable.icon_notice_on_white));
                            tv_info_sound.setText(getString(R.string.s_member_group_sound_on_hint));
                            // Besides the banner, the header notice icon, label and color are
                            // updated to match the new state so the screen agrees without a
                            // reload.
                            mIvNotice.setImageDrawable(getDrawable(R.drawable.icon_group_notice));
                            mTvNotice.setText(getString(R.string.s_member_info_open));
                            mTvNotice.setTextColor(getColor(R.color.im_textColor_E5992E));
                        } else {
                            iv_info_sound.setImageDrawable(getDrawable(R.drawable.icon_notice_off_white));
                            tv_info_sound.setText(getString(R.string.s_member_group_sound_off_hint));
                            mIvNotice.setImageDrawable(getDrawable(R.drawable.icon_group_remind));
                            mTvNotice.setText(getString(R.string.s_member_info_remind));
                            mTvNotice.setTextColor(getColor(R.color.im_textColor_BBBBBB));
                        }
                        // Posted sticky, so subscribers that register later still receive the
                        // latest notice state.
                        EventBus.getDefault().postSticky(new MessageEvent<>("UpdateNotice",isNoticed));

                        postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                ll_info_sound.setVisibility(View.GONE);
                            }
                        },5000);
                        if (soundWindow!=null) {
                            soundWindow.dismiss();
                            soundWindow = null;
                        }
                    }
                },conversationId,req);

            }
        }, getString(INTENT_KEY_ID), 3);

    }

    /**
     * Third link of the load chain: fills the header notice state, stores conversationId and reads
     * the sound flag, then starts the member fetch. A null conversation returns before
     * getGroupMembers runs, so no member list is loaded on that path.
     */
    private void getConversation() {
        OpenIMClient.getInstance().conversationManager.getOneConversation(new OnBase<ConversationInfo>() {
            @Override
            public void onSuccess(ConversationInfo data) {
                if (data == null) return;
                // Receive option 0 means notifications are on; any other value shows the
                // muted-style icon, label and gray color.
                isNoticed = data.getRecvMsgOpt() ==0;
                if (isNoticed) {
                    GlideApp.with(getContext())
                            .load(getDrawable(R.drawable.icon_group_notice))
                            .into(mIvNotice);
                    mTvNotice.setText(getString(R.string.s_member_info_open));
                    mTvNotice.setTextColor(getColor(R.color.im_textColor_E5992E));
                } else {
                    GlideApp.with(getContext())
                            .load(getDrawable(R.drawable.icon_group_remind))
                            .into(mIvNotice);
                    mTvNotice.setText(getString(R.string.s_member_info_remind));
                    mTvNotice.setTextColor(getColor(R.color.im_textColor_BBBBBB));
                }
                conversationId = data.getConversationID();
                // The sound flag changes only when the extension is present and parses; otherwise
                // isGroupSound keeps its previous value.
                if (!TextUtils.isEmpty(data.getEx())){
                    EX ex = GsonUtils.fromJson(data.getEx(), EX.class);
                    if (ex != null){
                        isGroupSound = ex.isOpenSound()==0;
                    }
                }

                getGroupMembers();
            }
        }, getString(INTENT_KEY_ID), 3);
    }

    /**
     * Fetches all members in one page using offset and size; results go to checkMembersStatus
     * unless the viewer appears not to belong to the group.
     */
    private void getGroupMembers(){
        OpenIMClient.getInstance().groupManager.getGroupMemberList(new OnBase<List<GroupMembersInfo>>() {//获取所有成员

            @Override
            public void onError(int code, String error) {
                LogUtil.e(LogUtil.IM, "获取群成员列表失败:" + error + "(" + code + ")");
                // A null error string skips the retry and goes straight to finishing the spinner.
                if (error != null && retryCount < MAX_RETRY) {
                    retryCount++;
                    LogUtil.e(LogUtil.IM, "触发重试，第 " + retryCount + " 次");
                    new Handler(Looper.getMainLooper()).postDelayed(() -> {
                        getGroupMembers();
                    }, 500);
                    return;
                }

                if (isLoadMore) {
                    mRefreshLayout.finishLoadMore();
                }else{
                    mRefreshLayout.finishRefresh();
                }
                retryCount = 0;
            }

            @Override
            public void onSuccess(List<GroupMembersInfo> data) {
                LogUtil.e(LogUtil.IM, "获取群成员列表成功:" + GsonUtils.toJson(data));
                retryCount = 0;

                // A group that reports members while returning an empty list is treated as one the
                // viewer cannot see: menu, notice and add stop responding to taps and no list is
                // filled. During load-more an empty result only ends the load-more spinner.
                if (groupInfo.getMemberCount() > 0 && data.isEmpty()) {
                    if (isLoadMore) {
                        mRefreshLayout.finishLoadMore();
                        return;
                    }
                    isJoinGroup=false;
                    mMore.setClickable(false);
                    mNotice.setClickable(false);
                    mGroupAdd.setClickable(false);
                    mRefreshLayout.finishRefresh();
                }else{
                    // A non-empty list, or a group reporting zero members, re-enables the three
                    // views and continues the chain.
                    isJoinGroup=true;
                    mMore.setClickable(true);
                    mNotice.setClickable(true);
                    mGroupAdd.setClickable(true);
                    checkMembersStatus(data);
                }
            }
        }, groupInfo.getGroupID(), GroupMemberFilter.All.ordinal(),offset,size);
    }

    /**
     * 检查成员是否invalid
     * @param data 群成员
     */
    private void checkMembersStatus(List<GroupMembersInfo> data) {
        // Every SDK user ID must be numeric, because Integer.parseInt throws on anything else; the
        // int list built here is reused by checkOnlineVersion and checkFriend.
        List<GroupMembersInfo> items = new ArrayList<>();
        items.addAll(data);
        List<Integer> userID = new ArrayList<>();
        for (GroupMembersInfo i : items){
            userID.add(Integer.parseInt(i.getUserID()));
        }
        EasyHttp.post(this)
                .api(new GetMembersInfoApi()
                        .setUserIDs(userID))
                .request(new HttpCallbackProxy<HttpData<List<GetMembersInfoApi.Bean>>>(this) {
                    @Override
                    public void onHttpSuccess(@NonNull HttpData<List<GetMembersInfoApi.Bean>> result) {
                        // Only a 200 code with data continues the chain; any other response just
                        // ends the spinner.
                        if (result.getCode() == 200 && result.getData() != null){
                            // The group member's nickname replaces the one from the HTTP response
                            // for each matching user ID, so the list shows names as the SDK
                            // returns them for this group. Role and mute end time are per group
                            // too, so they are taken from the SDK member as well.
                            for (GroupMembersInfo item : data){
                                // Nested matching compares every SDK member with every HTTP entry,
                                // e.g. 100 members give 10,000 comparisons; entries without a
                                // matching SDK member keep their HTTP values.
                                for (GetMembersInfoApi.Bean i : result.getData()){
                                    if (item.getUserID().equals(String.valueOf(i.getUserID()))){
                                        i.setNickname(item.getNickname());
                                        i.setRole(item.getRoleLevel());
                                        i.setMuteEndTime(item.getMuteEndTime());
                                    }
                                }
                            }
                            // The HTTP list becomes the shared member list that the later steps
                            // and the adapter read.
                            members = result.getData();
                            for (GetMembersInfoApi.Bean i : members){
                                if (String.valueOf(i.getUserID()).equals(groupInfo.getOwnerUserID())){
                                    owner = i;
                                }
                            }
                            // Passes the same int ID list on so the friend and online lookups
                            // cover exactly these members.
                            checkOnlineVersion(userID);
                        }else{
                            if (isLoadMore) {
                                mRefreshLayout.finishLoadMore();
                            }else{
                                mRefreshLayout.finishRefresh();
                            }
                        }
                    }

                    @Override
                    public void onHttpFail(@NonNull Throwable throwable) {
                        super.onHttpFail(throwable);
                        if (isLoadMore) {
                            mRefreshLayout.finishLoadMore();
                        }else{
                            mRefreshLayout.finishRefresh();
                        }
                    }
                });
    }


    /**
     * Calls the init API again; a 200 response sets every member's onlineVersion from one server
     * status (1 gives true), so the value is the same for all members.
     */
    private void checkOnlineVersion(List<Integer> userID) {
        ((PostRequest) ModelHelpers.applyInitApi(EasyHttp.post((BaseActivity) getContext()))).request(new OnHttpListener<HttpData<InitializeApi.Bean>>() {
            @Override
            public void onHttpFail(@NonNull Throwable e) {
                if (isLoadMore) {
                    mRefreshLayout.finishLoadMore();
                }else{
                    mRefreshLayout.finishRefresh();
                }
            }

            @Override
            public void onHttpSuccess(@NonNull HttpData<InitializeApi.Bean> data) {
                if (data.getCode() == 200 && data.getData() != null) {
                    for (GetMembersInfoApi.Bean i : members){
                        i.setOnlineVersion(data.getData().getStatus() == 1);
                    }
                    checkFriend(userID);
                }else{
                    if (isLoadMore) {
                        mRefreshLayout.finishLoadMore();
                    }else{
                        mRefreshLayout.finishRefresh();
                    }
                }
            }
        });
    }

    /**
     * 获取是否是好友
     */
    private void checkFriend(List<Integer> userID) {
        // The SDK friend and online calls take string IDs, so the ints are converted back.
        ArrayList<String> fid = new ArrayList<>();
        for (int id : userID){
            fid.add(String.valueOf(id));
        }
        OpenIMClient.getInstance().friendshipManager.checkFriend(new OnBase<List<FriendshipInfo>>() {
            @Override
            public void onError(int code, String error) {
                if (isLoadMore) {
                    mRefreshLayout.finishLoadMore();
                }else{
                    mRefreshLayout.finishRefresh();
                }
            }

            @Override
            public void onSuccess(List<FriendshipInfo> data) {
                // Each member takes the result of the friendship entry whose user ID matches, or 0
                // when none does; online is reset to false here and set again by getUserOnline.
                for (GetMembersInfoApi.Bean i : members){
                    boolean isExist = false;
                    for (FriendshipInfo j : data){
                        if (i.getUserID() == Integer.parseInt(j.getFriendInfo().getUserID())){
                            i.setResult(j.getResult());
                            i.setOnline(false);
                            isExist = true;
                            break;
                        }
                    }
                    if (!isExist){
                        i.setResult(0);
                        i.setOnline(false);
                    }
                }
                // The string ID list is handed on for the online-status subscription, the last
                // network step.
                getUserOnline(fid);
            }
        },fid);
    }

    /**
     * 获取在线
     */
    private void getUserOnline(List<String> userID) {
        // Final link of the chain: takes current online statuses, then builds or updates the
        // adapter and ends the spinner.
        OpenIMClient.getInstance().userInfoManager.subscribeUsersOnlineStatus(new OnBase<List<OnlineStatus>>() {
            @Override
            public void onError(int code, String error) {
                if (isLoadMore) {
                    mRefreshLayout.finishLoadMore();
                }else{
                    mRefreshLayout.finishRefresh();
                }
            }

            @Override
            public void onSuccess(List<OnlineStatus> data) {
                for (GetMembersInfoApi.Bean i : members){
                    for (OnlineStatus j : data){
                        if (i.getUserID() == Integer.parseInt(j.getUserID())){
                            // A member counts as online when the matching status has a platform ID
                            // above 0; members with no status entry keep the false set in
                            // checkFriend.
                            i.setOnline(j.getPlatformID() > 0);
                            break;
                        }
                    }
                }
                // Ownership is decided by comparing the group's owner ID with the logged-in user
                // ID string.
                isOwner = groupInfo.getOwnerUserID().equals(LoginLogic.getUserID());
                // The adapter is created once with the viewer type and owner ID known at that
                // moment; later loads reuse it and keep that viewer type.
                if (mAdapter == null) {
                    mAdapter = new GroupInfoAdapter(getContext(), getViewerType(), groupInfo.getOwnerUserID());
                    mAdapter.setMemberClickListener(new GroupInfoAdapter.OnMemberClickListener() {
                        @Override
                        public void onCheckMember(GetMembersInfoApi.Bean member) {
                            // Tapping a member opens their contact screen by user ID.
                            ContactInfoActivity.start(GroupInfoActivity.this, String.valueOf(member.getUserID()));
                        }

                        @Override
                        public void onDeleteMember(GetMembersInfoApi.Bean member) {
                            // Removing goes through the game check first, like leaving does.
                            checkGames(member.getUserID(), member.getNickname());
                        }

                        @Override
                        public void onResetBanMember(GetMembersInfoApi.Bean member) {
                            // The same button mutes an unmuted member and unmutes a muted one.
                            if (member.getMuteEndTime() != 0) {
                                cancelMuteMember(member.getUserID());
                            } else {
                                muteMember(member.getUserID(), false, member.getNickname());
                            }
                        }
                    });
                    mRecyclerView.setAdapter(mAdapter);
                }
                mAdapter.setData(members);
                if (isLoadMore) {
                    mRefreshLayout.finishLoadMore();
                }else{
                    mRefreshLayout.finishRefresh();
                }
            }
        },userID);
    }


    /**
     * The viewer's role as GroupInfoAdapter codes it: 1 owner, 3 admin (role level 60), 2 member.
     */
    private int getViewerType() {
        if (isOwner) {
            return 1;
        }
        // A viewer not found among the members falls through to the plain member code 2.
        for (GetMembersInfoApi.Bean member : members) {
            if (String.valueOf(member.getUserID()).equals(LoginLogic.getUserID())) {
                return member.getRole() == 60 ? 3 : 2;
            }
        }
        return 2;
    }

    @Override
    public void onTitleClick(TitleBar titleBar) {

    }

    @Override
    public void onRightClick(TitleBar titleBar) {

    }

    /**
     * Updates the mute state locally instead of reloading: any nonzero end time makes
     * onResetBanMember treat the member as muted, and 0 makes the next tap mute again. Requires
     * mAdapter to exist.
     */
    private void updateMember(int userID, boolean isMute) {
        if (!members.isEmpty()) {
            Iterator<GetMembersInfoApi.Bean> iterator = members.iterator();
            while (iterator.hasNext()) {
                GetMembersInfoApi.Bean bean = iterator.next();
                if (bean.getUserID() == userID) {
                    bean.setMuteEndTime(isMute ? 9999999L : 0L);
                    break;
                }
            }
        }
        mAdapter.setData(members);
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        // Re-runs only the member fetch with the current offset and size, reusing the groupInfo
        // from the last load.
        isLoadMore = true;
        getGroupMembers();
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        // A refresh reruns the whole chain, starting from the group info.
        initData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering here matches the register call in initView; popups are dismissed and
        // cleared only if they are currently showing.
        EventBus.getDefault().unregister(this);
        if (window != null && window.isShowing()) {
            window.dismiss();
            window = null;
        }
        if (soundWindow != null && soundWindow.isShowing()) {
            soundWindow.dismiss();
            soundWindow = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The first resume only clears the flag; every later resume reloads everything through
        // onRefresh.
        if (isFirst){
            isFirst = false;
        }else{
            onRefresh(mRefreshLayout);
        }
    }

    @Subscribe
    public void updateStatus(MessageEvent<Boolean> event){
    }

    private void dissolveGroup(){
        // Without an invite code no request is sent and no feedback is shown.
        if (TextUtils.isEmpty(inviteCode)) return;
        EasyHttp.post(this)
                .api(new DissolveGroupApi()
                        .setGroupInviteCode(inviteCode))
                .request(new HttpCallbackProxy<HttpData<DissolveGroupApi.Bean>>(this) {
                    @Override
                    public void onHttpFail(@NonNull Throwable throwable) {
                        super.onHttpFail(throwable);
                        toast(getString(R.string.s_member_name_exit_fail));
                    }

                    @Override
                    public void onHttpSuccess(@NonNull HttpData<DissolveGroupApi.Bean> result) {
                        // Only a 200 code closes the screen; any other code or a network failure
                        // shows the same failure toast.
                        if (result.getCode() == 200){
                            toast(getString(R.string.s_member_group_dissolve_success));
                            finish();
                        }else{
                            toast(getString(R.string.s_member_name_exit_fail));
                        }
                    }
                });
    }

    /**
     * With isPlaying false (the mute button) a success updates the member's local mute state. With
     * isPlaying true (from checkGames) the member is muted first, then a dialog offers plain
     * removal (kickGroup 0) or removal plus blacklist (kickGroup 1).
     */
    private void muteMember(int userID,boolean isPlaying,String name) {
        EasyHttp.post(this)
                .api(new muteGroupMemberApi()
                        .setGroupInviteCode(inviteCode)
                        .setUserId(userID)
                )
                .request(new HttpCallbackProxy<HttpData<muteGroupMemberApi.Bean>>(this) {
                    @Override
                    public void onHttpFail(@NonNull Throwable throwable) {
                        super.onHttpFail(throwable);
                        toast(R.string.s_member_name_exit_fail);
                    }

                    @Override
                    public void onHttpSuccess(@NonNull HttpData<muteGroupMemberApi.Bean> result) {
                        if (result.getCode() == 200 && result.getData() != null){
                            if (isPlaying){
                                new BaseBottomDialog.Builder(getContext())
                                        .setTitle(getString(R.string.s_member_group_kick))
                                        .setContent(getString(R.string.s_member_info_exit_is_playing_hint_other,name))
                                        .setConfirm(getString(R.string.s_member_group_just_delete))
                                        .setMenuButton(getString(R.string.s_member_group_blacklist))
                                        .setListener(new BaseBottomDialog.OnListener() {
                                            @Override
                                            public void onConfirm(BaseDialog dialog) {
                                                dialog.dismiss();
                                                kickGroup(0,userID);
                                            }

                                            @Override
                                            public void onCancel(BaseDialog dialog) {
                                                dialog.dismiss();
                                            }

                                            @Override
                                            public void onMenu(BaseDialog dialog) {
                                                dialog.dismiss();
                                                kickGroup(1,userID);
                                            }
                                        })
                                        .show();
                            }else{
                                updateMember(userID,true);
                                toast(result.getData().getSuccessMsg());
                            }
                        }else{
                            toast(result.getMessage());
                        }
                    }
                });
    }

    /**
     * On a 200 response with data the member's local mute end time is cleared to 0, so the same
     * button mutes again next time.
     */
    private void cancelMuteMember(int userID){
        EasyHttp.post(this)
                .api(new cancelMuteGroupMemberApi()
                        .setGroupInviteCode(inviteCode)
                        .setUserId(userID)
                )
                .request(new HttpCallbackProxy<HttpData<cancelMuteGroupMemberApi.Bean>>(this) {
                    @Override
                    public void onHttpFail(@NonNull Throwable throwable) {
                        super.onHttpFail(throwable);
                        toast(R.string.s_member_name_exit_fail);
                    }

                    @Override
                    public void onHttpSuccess(@NonNull HttpData<cancelMuteGroupMemberApi.Bean> result) {
                        if (result.getCode() == 200 && result.getData() != null){
                            updateMember(userID,false);
                            toast(result.getData().getSuccessMsg());
                        }else{
                            toast(result.getMessage());
                        }
                    }
                });
    }

    /**
     * isBlack is sent as the blacklist flag: 0 only removes the member, 1 also blacklists them;
     * one user ID per request.
     */
    private void kickGroup(int isBlack, int userID){
        List<Integer> kickedUserIDs = new ArrayList<>();
        kickedUserIDs.add(userID);
        EasyHttp.post(this)
                .api(new kickGroupApi()
                        .setGroupInviteCode(inviteCode)
                        .setBlacklist(isBlack)
                        .setKickedUserIDs(kickedUserIDs)
                )
                .request(new HttpCallbackProxy<HttpData<kickGroupApi.Bean>>(this) {
                    @Override
                    public void onHttpFail(@NonNull Throwable throwable) {
                        super.onHttpFail(throwable);
                        toast(R.string.s_member_name_exit_fail);
                    }

                    @Override
                    public void onHttpSuccess(@NonNull HttpData<kickGroupApi.Bean> result) {
                        if (result.getCode() == 200 && result.getData() != null){
                            toast(result.getData().getSuccessMsg());
                            List<GetMembersInfoApi.Bean> deleteData = mAdapter.getData();
                            // Walks backward so removing an item does not shift the indices still
                            // to be visited.
                            for (int i = deleteData.size()-1;i >= 0;i--){
                                if (deleteData.get(i).getUserID() == userID){
                                    mAdapter.removeItem(i);
                                    Object[] countArgs =  new Object[2];
                                    EX ex = JsonParserUtil.safeExParseFromGroupInfo(groupInfo);
                                    // The count is recomputed from the adapter after removal, e.g.
                                    // 37 shown members become 36, with the extension total (say
                                    // 500) as the limit.
                                    countArgs[0] = String.valueOf(mAdapter.getData().size());
                                    countArgs[1] = String.valueOf(ex.getTotalMembers());
                                    mCount.setText(getString(R.string.s_member_info_count,countArgs));
                                }
                            }
                        }else{
                            toast(result.getMessage());
                        }
                    }
                });
    }

    /**
     * Shows the result in a TipsDialog for 2000 ms; only when the code was 200 does its dismissal
     * call ActivityManager.finishAllActivities with MainActivity.class.
     */
    private void exitGroup(){
        EasyHttp.post(this)
                .api(new ExitGroupApi().setGroupInviteCode(inviteCode))
                .request(new HttpCallbackProxy<HttpData<ExitGroupApi.Bean>>(this) {
                    @Override
                    public void onHttpFail(@NonNull Throwable throwable) {
                        super.onHttpFail(throwable);
                        toast(R.string.s_member_name_exit_fail);
                    }

                    @Override
                    public void onHttpSuccess(@NonNull HttpData<ExitGroupApi.Bean> result) {
                        String msg;
                        int type = TipsDialog.ICON_FINISH;
                        if (result.getCode() == 200){
                            // On success the message falls back to an empty string when the data
                            // or its message is null.
                            msg = result.getData() == null || result.getData().getSuccessMsg() == null ? "" : result.getData().getSuccessMsg();
                        }else{
                            type = TipsDialog.ICON_ERROR;
                            msg = result.getMessage();
                        }
                        new TipsDialog.Builder(GroupInfoActivity.this)
                                .setIcon(type)
                                .setMessage(msg)
                                .setDuration(2000)
                                .addOnDismissListener(new BaseDialog.OnDismissListener() {
                                    @Override
                                    public void onDismiss(BaseDialog dialog) {
                                        if (result.getCode() == 200){
                                            dialog.dismiss();
                                            ActivityManager.getInstance().finishAllActivities(MainActivity.class);
                                        }
                                    }
                                })
                                .show();
                    }
                });
    }

    /**
     * Decides what a leave or remove request does: self while playing gets a notice only, self
     * otherwise exits directly, another member while playing is muted and then offered removal,
     * another member otherwise is offered removal with or without blacklisting.
     */
    private void checkGames(int userID,String name){
        EasyHttp.post(this)
                .api(new PlayGamesApi()
                        .setGroupInviteCode(inviteCode)
                        .setUserId(userID)
                )
                .request(new HttpCallbackProxy<HttpData<PlayGamesApi.Bean>>(this) {
                    @Override
                    public void onHttpFail(@NonNull Throwable throwable) {
                        super.onHttpFail(throwable);
                        toast(R.string.s_member_name_exit_fail);
                    }

                    @Override
                    public void onHttpSuccess(@NonNull HttpData<PlayGamesApi.Bean> result) {
                        // A non-200 code or null data ends here with no dialog or toast.
                        if (result.getCode() == 200 && result.getData() != null){
                            // Compares against the logged-in user's ID, which must be numeric for
                            // Integer.parseInt.
                            boolean self = userID == Integer.parseInt(LoginLogic.getUserID());
                            if (result.getData().isPlayGame()){
                                if (self){
                                    new BaseBottomDialog.Builder(getContext())
                                            .setTitle(getString(R.string.s_member_info_exit))
                                            .setContent(getString(R.string.s_member_info_exit_is_playing_hint))
                                            .setConfirm(getString(R.string.im_ok))
                                            .setNoCancel(true)
                                            .setListener(new BaseBottomDialog.OnListener() {
                                                @Override
                                                public void onConfirm(BaseDialog dialog) {
                                                    dialog.dismiss();
                                                }

                                                @Override
                                                public void onCancel(BaseDialog dialog) {
                                                    dialog.dismiss();
                                                }

                                                @Override
                                                public void onMenu(BaseDialog dialog) {
                                                }
                                            })
                                            .show();
                                }else{
                                    muteMember(userID,true,name);
                                }
                            }else{
                                if (self){
                                    // Exits without a second prompt, since the caller already
                                    // showed the leave confirmation.
                                    exitGroup();
                                }else{
                                    new BaseBottomDialog.Builder(getContext())
                                            .setTitle(getString(R.string.s_member_group_kick))
                                            .setContent(getString(R.string.s_member_group_kick_hint,name))
                                            .setConfirm(getString(R.string.s_member_group_just_delete))
                                            .setMenuButton(getString(R.string.s_member_group_blacklist))
                                            .setListener(new BaseBottomDialog.OnListener() {
                                                @Override
                                                public void onConfirm(BaseDialog dialog) {
                                                    dialog.dismiss();
                                                    kickGroup(0,userID);
                                                }

                                                @Override
                                                public void onCancel(BaseDialog dialog) {
                                                    dialog.dismiss();
                                                }

                                                @Override
                                                public void onMenu(BaseDialog dialog) {
                                                    dialog.dismiss();
                                                    kickGroup(1,userID);
                                                }
                                            })
                                            .show();
                                }
                            }
                        }
                    }
                });
    }
}
