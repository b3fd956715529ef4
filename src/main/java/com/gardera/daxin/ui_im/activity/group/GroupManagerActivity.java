/*
 * Shows a group's owner and admin list with pull-to-refresh, and lets the user open a member's
 * profile, change or demote an admin, or add one. Loading runs as a chain. initData fetches the
 * group record and builds the adapter, then getGroupMembers fetches owner and admin entries from
 * the IM SDK. Next, the same-package GroupMembersStatusCallback merges those entries into server
 * beans, checkOnlineVersion sets a shared flag, and MembersOnlineStatusCallback sets online state
 * and fills the adapter. The isLoadMore flag is set before each load and picks which indicator
 * each finishing step stops. It also decides whether results replace or extend the list. The
 * callbacks reach private state only through the static accessors.
 */
package com.gardera.daxin.ui_im.activity.group;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.blankj.utilcode.util.GsonUtils;
import com.flyjingfish.android_aop_annotation.AndroidAopJoinPoint;
import com.flyjingfish.android_aop_annotation.aop_anno.AopKeep;
import com.flyjingfish.android_aop_core.annotations.SingleClick;
import com.hjq.bar.TitleBar;
import com.hjq.base.BaseActivity;
import com.hjq.base.BaseDialog;
import com.hjq.http.EasyHttp;
import com.hjq.http.listener.OnHttpListener;
import com.hjq.http.request.PostRequest;
import com.hjq.widget.layout.WrapRecyclerView;
import com.gardera.daxin.R;
import com.gardera.daxin.app.AppActivity;
import com.gardera.daxin.http.api_im.InitializeApi;
import com.gardera.daxin.http.api_im.group.GetMembersInfoApi;
import com.gardera.daxin.http.model.HttpData;
import com.gardera.daxin.http.model.ModelHelpers;
import com.gardera.daxin.ui_im.activity.contact.ContactInfoActivity;
import com.gardera.daxin.ui_im.adapter.group.GroupManagerAdapter;
import com.gardera.daxin.ui_im.bean.MessageEvent;
import com.gardera.daxin.ui_im.dialog.AdminSettingDialog;
import com.gardera.daxin.utils.LogUtil;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;

import io.openim.android.sdk.OpenIMClient;
import io.openim.android.sdk.listener.OnBase;
import io.openim.android.sdk.models.GroupInfo;
import io.openim.android.sdk.models.GroupMembersInfo;
import io.openim.android.sdk.models.SetGroupMemberInfo;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 群管理
 */
public class GroupManagerActivity extends AppActivity
        implements OnRefreshLoadMoreListener {

    /**
     * This is the key under which start stores the group ID. start writes the literal "GROUP_ID",
     * so the two must stay equal or the getString lookups here will not find the ID.
     */
    private static final String INTENT_KEY_ID  = "GROUP_ID";
    private              WrapRecyclerView      mRecyclerView;
    private              SmartRefreshLayout    mRefreshLayout;
    private              GroupInfo             groupInfo;
    private              GroupManagerAdapter   mAdapter;
    /**
     * Set by MembersOnlineStatusCallback to the member whose user ID matches the group's owner ID.
     */
    private              GetMembersInfoApi.Bean owner;
    private              String                conversationId;
    private              ImageView             mBack;
    private              TextView              mTvTitle, mTvAdd;
    private              LinearLayout          mGroupAdd;
    private              View                  headerView;
    private              ImageView             mScrollTop;
    /**
     * Built lazily once in onClick. It is volatile so that a join point published inside the
     * synchronized block is seen fully built by a thread that skips the lock.
     */
    private volatile     AndroidAopJoinPoint   onClickJoinPoint;
    /**
     * Guards showFab and hideFab so that each animation starts only on a real change of
     * visibility.
     */
    private              boolean               isFabVisible = false;
    /**
     * Grows by size after each successful pass through MembersOnlineStatusCallback, e.g. 0, then
     * 100, then 200. onRefresh resets it to 0.
     */
    private              int                   offset = 0;
    private              int                   size = 100;
    private              boolean               isJoinGroup = false;
    private              String                inviteCode;
    private              int                   scrollThreshold = 100;
    /**
     * Lets onResume skip the first resume and reload on every later one.
     */
    private              boolean               isFirst = true;
    /**
     * Set to false by onRefresh and to true by onLoadMore. Each callback in the load chain reads
     * it to choose between finishRefresh and finishLoadMore, and MembersOnlineStatusCallback also
     * reads it to append or replace adapter data.
     */
    private              boolean               isLoadMore = false;

    /**
     * GroupMembersStatusCallback replaces this list wholesale through setMembers, and the later
     * callbacks enrich it in place. The add-admin check counts roles in it.
     */
    private List<GetMembersInfoApi.Bean> members = new ArrayList<>();

    /**
     * 启动当前页面
     */
    public static void start(Context context, String id) {
        Intent intent = new Intent(context, GroupManagerActivity.class);
        intent.putExtra("GROUP_ID", id);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_group_info;
    }

    @Override
    public void initData() {
        // getGroupsInfo takes a list, so the single ID from the intent is wrapped in one.
        List<String> groupIDList = new ArrayList<>();
        groupIDList.add(getString(INTENT_KEY_ID));
        OpenIMClient.getInstance().groupManager.getGroupsInfo(new OnBase<List<GroupInfo>>() {
            @Override
            public void onError(int code, String error) {
                LogUtil.e(LogUtil.IM, "群信息失败|" + code + "|" + error);
                // isLoadMore picks which indicator to stop, so the layout does not keep spinning
                // after a failure.
                if (isLoadMore) {
                    mRefreshLayout.finishLoadMore();
                } else {
                    mRefreshLayout.finishRefresh();
                }
            }

            @Override
            public void onSuccess(List<GroupInfo> data) {
                int size = data.size();
                if (size > 0) {
                    // Several groups may come back. Only the one whose ID matches the intent extra
                    // is kept, and the loop stops at the first match.
                    for (int i = 0; i < size; i++) {
                        if (getString(INTENT_KEY_ID).equals(data.get(i).getGroupID())) {
                            groupInfo = data.get(i);
                            LogUtil.e(LogUtil.IM, "得到群信息：" + GsonUtils.toJson(groupInfo));
                            break;
                        }
                    }
                    // A new adapter is built on every load, given the owner's ID, and attached
                    // before any members arrive.
                    mAdapter = new GroupManagerAdapter(getContext(), groupInfo.getOwnerUserID());
                    mAdapter.setMemberClickListener(new GroupManagerAdapter.OnMemberClickListener() {
                        @Override
                        public void onCheckMember(GetMembersInfoApi.Bean member) {
                            ContactInfoActivity.start(GroupManagerActivity.this, String.valueOf(member.getUserID()));
                        }

                        @Override
                        public void onCheckStatus(GetMembersInfoApi.Bean beans) {
                            new AdminSettingDialog.Builder(GroupManagerActivity.this, beans, getString(INTENT_KEY_ID)).setListener(new AdminSettingDialog.OnListener() {
                                @Override
                                public void onCompleted(BaseDialog dialog, int status) {
                                    dialog.dismiss();
                                    // The dialog reports a status. A status of 20 shows the
                                    // add-success toast and 60 shows the remove-success toast,
                                    // while any other value shows none. Every completion reloads
                                    // group info through initData.
                                    if (status == 20) {
                                        toast(getString(R.string.s_dialog_admin_manage_add_success));
                                    } else if (status == 60) {
                                        toast(getString(R.string.s_dialog_admin_manage_remove_success));
                                    }
                                    initData();
                                }

                                @Override
                                public void onCancel(BaseDialog dialog) {
                                    dialog.dismiss();
                                }

                                @Override
                                public void onSaved(BaseDialog dialog) {
                                    toast(getString(R.string.s_edit_success));
                                    dialog.dismiss();
                                }
                            }).show();
                        }

                        @Override
                        public void onDeleteMember(GetMembersInfoApi.Bean member) {
                            // Delete goes through doChangeSetting, which changes the member's role
                            // level rather than their group membership.
                            doChangeSetting(member);
                        }
                    });
                    mRecyclerView.setAdapter(mAdapter);

                    // Member loading reads groupInfo, so it starts only after the group record has
                    // been found.
                    getGroupMembers();
                } else {
                    toast(R.string.s_hint_group_error);
                }
            }
        }, groupIDList);
    }

    @Override
    public void initView() {
        mRefreshLayout = findViewById(R.id.rl_status_refresh);
        mRecyclerView = findViewById(R.id.rv_status_list);

        mBack = findViewById(R.id.iv_member_info_back);

        mScrollTop = findViewById(R.id.fab_scroll_top);
        mTvTitle = findViewById(R.id.tv_member_info_titleName);
        mTvTitle.setText(getString(R.string.s_member_info_manage));

        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The header holds the add row. The ll_regular block inside it is hidden below, so the
        // header shows only the add-admin entry.
        headerView = mRecyclerView.addHeaderView(R.layout.layout_head_group_info);
        LinearLayout mLlRegular = headerView.findViewById(R.id.ll_regular);

        // 添加新的成员view
        mGroupAdd = headerView.findViewById(R.id.rl_group_add);
        mTvAdd = headerView.findViewById(R.id.tv_group_add);
        mLlRegular.setVisibility(View.GONE);
        mTvAdd.setText(getString(R.string.s_add_admin_title));
        // 设置刷新监听
        mRefreshLayout.setOnRefreshLoadMoreListener(this);
        mRefreshLayout.setEnableLoadMore(true);
        // 设置点击监听
        setOnClickListener(mBack, mGroupAdd);
        // Paired with the EventBus.getDefault().unregister(this) call in onDestroy; keep both.
        EventBus.getDefault().register(this);
    }

    /**
     * SingleClick with 1000 ms limits repeated clicks to one per second before the body runs.
     */
    @Override
    @AopKeep(keepName = "onClick")
    @SingleClick(1000L)
    public void onClick(View view) {
        // Double-checked locking builds the join point at most once, even if clicks arrive on
        // several threads.
        if (onClickJoinPoint == null) {
            synchronized (this) {
                if (onClickJoinPoint == null) {
                    // The join point is given the owning class, the public name onClick and the
                    // name of the real handler method. Both names are kept by the AopKeep
                    // annotations on those methods.
                    AndroidAopJoinPoint point = new AndroidAopJoinPoint("com_gardera_daxin_ui_im_activity_group_GroupManagerActivity$Invokefe06533c92ae78bc7a2f27031d14b413",
                            GroupManagerActivity.class, "onClick",
                            "onClick$$e00ca5a3902b9d50d9b2cb6de19a219c$$AndroidAOP", this);
                    point.k = new String[0];
                    point.c_3 = new Class[]{View.class};
                    point.e = new String[]{"view"};
                    point.d = void.class;
                    point.c(new GroupManagerActivity$Invokefe06533c92ae78bc7a2f27031d14b413());
                    onClickJoinPoint = point;
                }
            }
        }
        // 经由 AOP 切点调用实际的点击处理
        onClickJoinPoint.b(new Object[]{view});
    }

    @AopKeep(keepName = "onClick$$e00ca5a3902b9d50d9b2cb6de19a219c$$AndroidAOP")
    public final void onClick$$e00ca5a3902b9d50d9b2cb6de19a219c$$AndroidAOP(View view) {
        // Views are matched by identity against the fields set in initView.
        if (view == mBack) {
            finish();
        }else if (view == mGroupAdd) {
            // With an empty member list nothing happens, so the add row does nothing until members
            // have loaded.
            if (!members.isEmpty()){
                int count = 0;
                for (GetMembersInfoApi.Bean hasAdminCount: members){
                    // Counts entries with role 60. At five or more, the max-count toast shows
                    // instead of opening AddAdminActivity; e.g. four such members give a count of
                    // 4, and the screen opens.
                    if (hasAdminCount.getRole() == 60){
                        count += 1;
                    }
                }
                if (count < 5){
                    AddAdminActivity.start(this, getString(INTENT_KEY_ID));
                }else {
                    toast(getString(R.string.s_dialog_admin_manage_add_max_hint));
                }
            }
        }else if (view == mScrollTop){
            scrollToTop();
        }
    }

    // 滚到顶部
    private void scrollToTop() {
        if (mRecyclerView != null) {
            mRecyclerView.smoothScrollToPosition(0);
            // The check runs 300 ms later to give the smooth scroll time to arrive. If the list
            // has not reached the top by then, the button keeps its current state.
            new Handler().postDelayed(this::scrollToTopCheckNow, 300);
        }
    }

    // 根据滚动位置控制 FAB 的显示/隐藏
    private void handleScroll(int dy) {
        // dy is the scroll delta. Zero changes nothing, a positive value may show the button once
        // the list is far enough down, and a negative value may hide it once the list is at the
        // top.
        if (dy != 0) {
            if (dy > 0) {
                // 向上滚动，检查是否滚过了足够距离
                if (!isFabVisible && isScrolledEnough()) {
                    showFab();
                }
            } else {
                // 向下滚动，检查是否已经在顶部
                if (isFabVisible && isAtTop()) {
                    hideFab();
                }
            }
        }
    }

    // 显示 FAB
    private void showFab() {
        if (!isFabVisible) {
            isFabVisible = true;
            // Visibility is set after the animation starts, and the fade and scale run up from
            // whatever alpha and scale the button already had.
            mScrollTop.animate()
                    .alpha(1f)
                    .scaleX(1f)
                    .scaleY(1f)
                    .setDuration(300)
                    .start();
            mScrollTop.setVisibility(View.VISIBLE);
        }
    }

    // 隐藏 FAB
    private void hideFab() {
        if (isFabVisible) {
            isFabVisible = false;
            // The view goes GONE only in the end action, so it stays laid out while it fades and
            // shrinks.
            mScrollTop.animate()
                    .alpha(0f)
                    .scaleX(0f)
                    .scaleY(0f)
                    .setDuration(300)
                    .withEndAction(() -> hideScrollTopButtonNow())
                    .start();
        }
    }

    // 隐藏滚动到顶部按钮（内部使用）
    private void hideScrollTopButtonNow() {
        mScrollTop.setVisibility(View.GONE);
    }

    // 检查是否滚过足够距离
    private boolean isScrolledEnough() {
        // Returns false when the list cannot scroll up at all, that is, when it is already at the
        // top.
        if (mRecyclerView.canScrollVertically(-1)) {
            View firstVisibleView = mRecyclerView.getChildAt(0);
            if (firstVisibleView != null) {
                int firstVisibleItemPosition = mRecyclerView.getChildAdapterPosition(firstVisibleView);
                int firstVisibleItemTop = firstVisibleView.getTop();

                // True once the first visible child is past adapter position 0, or once position 0
                // has moved above the top padding. For example, a header at position 0 with top
                // -10 and padding 0 counts as scrolled.
                return firstVisibleItemPosition > 0 ||
                        firstVisibleItemTop < mRecyclerView.getPaddingTop();
            }
        }

        return false;
    }

    // 检查是否在顶部
    private boolean isAtTop() {
        // canScrollVertically(-1) is false only when no more content lies above.
        return !mRecyclerView.canScrollVertically(-1);
    }

    // 检查滚动位置并更新 FAB 状态
    private void checkScrollPosition() {
        // Hides the button at the top, shows it once the list is scrolled enough, and leaves it
        // alone in between.
        if (isAtTop()) {
            hideFab();
        } else if (isScrolledEnough()) {
            showFab();
        }
    }

    // 在 scrollToTop 方法中调用
    private void scrollToTopCheckNow() {
        // This only hides the button. If the smooth scroll has not reached the top yet, the button
        // keeps its current state.
        if (isAtTop()) {
            hideFab();
        }
    }

    private void getGroupMembers() {
        // Fetches only the owner and admins of the group found by initData, so groupInfo must
        // already be set.
        OpenIMClient.getInstance().groupManager.getGroupMemberOwnerAndAdmin(new OnBase<List<GroupMembersInfo>>() {
            @Override
            public void onError(int code, String error) {
                LogUtil.e(LogUtil.IM, "获取群成员列表失败:" + error + "(" + code + ")");
                if (isLoadMore) {
                    mRefreshLayout.finishLoadMore();
                } else {
                    mRefreshLayout.finishRefresh();
                }
            }

            @Override
            public void onSuccess(List<GroupMembersInfo> data) {
                LogUtil.e(LogUtil.IM, "获取群成员列表成功:" + GsonUtils.toJson(data));
                // If the group reports members but the result is empty, the chain stops and
                // isJoinGroup becomes false. An empty result for a group with zero members still
                // goes on to checkMembersStatus.
                if (groupInfo.getMemberCount() > 0 && data.isEmpty()) {
                    isJoinGroup = false;
                    if (isLoadMore) {
                        mRefreshLayout.finishLoadMore();
                    } else {
                        mRefreshLayout.finishRefresh();
                    }
                } else {
                    isJoinGroup = true;
                    checkMembersStatus(data);
                }
            }
        }, groupInfo.getGroupID());
    }

    private void checkMembersStatus(List<GroupMembersInfo> data) {
        // The copy feeds the ID list, while the original list goes to the callback for merging.
        List<GroupMembersInfo> datas = new ArrayList<>();
        datas.addAll(data);
        List<Integer> ids = new ArrayList<>();
        for (GroupMembersInfo member : datas) {
            // User IDs must be numeric, because parseInt throws NumberFormatException otherwise
            // and no request is sent.
            ids.add(Integer.parseInt(member.getUserID()));
        }
        // The activity serves both as the request's owner and as the listener the proxy wraps. The
        // SDK list and the IDs travel with the callback.
        EasyHttp.post(GroupManagerActivity.this)
                .api(new GetMembersInfoApi().setUserIDs(ids))
                .request(new GroupMembersStatusCallback(GroupManagerActivity.this, GroupManagerActivity.this, data, ids));
    }

    private void checkOnlineVersion(List<Integer> uids) {
        // The online-status subscription takes string IDs, so the numeric IDs are converted back.
        List<String> uid = new ArrayList<>();
        for (Integer id : uids) {
            uid.add(String.valueOf(id));
        }

        ((PostRequest) ModelHelpers.applyInitApi(EasyHttp.post((BaseActivity) getContext())))
                .request(new OnHttpListener<HttpData<InitializeApi.Bean>>() {
                    @Override
                    public void onHttpSuccess(@NonNull HttpData<InitializeApi.Bean> result) {
                        // A single status from the init response sets the same onlineVersion flag
                        // on every member: 1 gives true, anything else gives false. The chain then
                        // moves on to online status.
                        if (result.getCode() == 200 && result.getData() != null) {
                            members.forEach(member -> {
                                if (result.getData().getStatus() == 1) {
                                    member.setOnlineVersion(true);
                                } else {
                                    member.setOnlineVersion(false);
                                }
                            });
                            getUserOnline(uid);
                        } else {
                            if (isLoadMore) {
                                mRefreshLayout.finishLoadMore();
                            } else {
                                mRefreshLayout.finishRefresh();
                            }
                        }
                    }

                    @Override
                    public void onHttpFail(Throwable e) {
                        e.printStackTrace();
                        if (isLoadMore) {
                            mRefreshLayout.finishLoadMore();
                        } else {
                            mRefreshLayout.finishRefresh();
                        }
                    }

                });
    }

    private void getUserOnline(List<String> uids) {
        // The results land in MembersOnlineStatusCallback, which finishes the load.
        OpenIMClient.getInstance().userInfoManager.subscribeUsersOnlineStatus(new MembersOnlineStatusCallback(this), uids);
    }

    // 更改管理员权限
    private void doChangeSetting(GetMembersInfoApi.Bean member) {
        // The request copies the nickname, face URL and ex (as JSON) from the bean, so these
        // values are sent along with the role change.
        SetGroupMemberInfo setGroupMemberInfo = new SetGroupMemberInfo();
        setGroupMemberInfo.setGroupID(getString(INTENT_KEY_ID));
        setGroupMemberInfo.setUserID(String.valueOf(member.getUserID()));
        setGroupMemberInfo.setNickname(member.getNickname());
        setGroupMemberInfo.setFaceURL(member.getFaceURL());
        if (member.getEx() != null) {
            String ex = GsonUtils.toJson(member.getEx());
            setGroupMemberInfo.setEx(ex);
        }
        // Role level 20 is the value sent here, and the log and the success toast below treat it
        // as removing an admin.
        setGroupMemberInfo.setRoleLevel(20);
        OpenIMClient.getInstance().groupManager.setGroupMemberInfo(setGroupMemberInfo, new OnBase<String>() {
            @Override
            public void onError(int code, String error) {
                // Errors are only logged. Nothing is refreshed and no toast is shown.
                LogUtil.e(LogUtil.IM, "移除管理员出错 code =" + code + " error = " + error);
            }

            @Override
            public void onSuccess(String data) {
                LogUtil.e(LogUtil.IM, "移除管理员成功");
                toast(getString(R.string.s_dialog_admin_manage_remove_success));
                // On success the whole screen reloads through onRefresh, which resets offset and
                // isLoadMore.
                onRefresh(mRefreshLayout);
            }
        });
    }

    // 供同包回调类访问的静态方法
    public static GroupInfo getGroupInfo(GroupManagerActivity activity) {
        return activity.groupInfo;
    }

    public static boolean isLoadMore(GroupManagerActivity activity) {
        return activity.isLoadMore;
    }

    public static GroupManagerAdapter getAdapter(GroupManagerActivity activity) {
        return activity.mAdapter;
    }

    public static SmartRefreshLayout getRefreshLayout(GroupManagerActivity activity) {
        return activity.mRefreshLayout;
    }

    public static List<GetMembersInfoApi.Bean> getMembers(GroupManagerActivity activity) {
        return activity.members;
    }

    public static int getOffset(GroupManagerActivity activity) {
        return activity.offset;
    }

    public static int getSize(GroupManagerActivity activity) {
        return activity.size;
    }

    public static void setMembers(GroupManagerActivity activity, List<GetMembersInfoApi.Bean> members) {
        // This assigns the reference, so the callbacks' later in-place edits act on the same list
        // the adapter receives.
        activity.members = members;
    }

    public static void setOffset(GroupManagerActivity activity, int offset) {
        activity.offset = offset;
    }

    public static void setOwner(GroupManagerActivity activity, GetMembersInfoApi.Bean owner) {
        activity.owner = owner;
    }

    /**
     * Gives GroupMembersStatusCallback the entry point to continue the chain with the numeric IDs.
     */
    public static void checkOnlineVersionFor(GroupManagerActivity activity, List<Integer> uids) {
        activity.checkOnlineVersion(uids);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters after super.onDestroy, matching the register call in initView.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onRightClick(TitleBar titleBar) {

    }

    @Override
    public void onTitleClick(TitleBar titleBar) {

    }

    @Subscribe
    public void updateStatus(MessageEvent result) {
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        // Load more repeats only the member step, using the current groupInfo and adapter, and its
        // results are appended.
        isLoadMore = true;
        getGroupMembers();
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        // Refresh resets paging and the mode flag before the full reload, which starts again from
        // group info.
        offset = 0;
        isLoadMore = false;
        initData();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The first resume is skipped. Every later one, e.g. returning from AddAdminActivity,
        // reloads through onRefresh.
        if (isFirst) {
            isFirst = false;
        } else {
            onRefresh(mRefreshLayout);
        }
    }
}
