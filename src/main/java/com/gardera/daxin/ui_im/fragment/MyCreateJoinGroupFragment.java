/*
 * Lists the groups the user owns or has joined, choosing which by the int passed to newInstance.
 * initData asks OpenIM for the joined group list, then for each group not in status 2 fetches its
 * conversation and writes the latest message time into the group's ex JSON. It then keeps the
 * group by owner ID (type 1) or after an isJoinGroup check (type 2), and pushes the growing list
 * to the adapter through setUpData. Tapping an item looks up that group's conversation and opens
 * ChatDescActivity. The list reloads on every resume after the first.
 */
package com.gardera.daxin.ui_im.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.GsonUtils;
import com.flyjingfish.android_aop_annotation.AndroidAopJoinPoint;
import com.flyjingfish.android_aop_annotation.aop_anno.AopKeep;
import com.flyjingfish.android_aop_core.annotations.SingleClick;
import com.hjq.base.BaseAdapter;
import com.hjq.widget.layout.WrapRecyclerView;
import com.gardera.daxin.R;
import com.gardera.daxin.app.AppFragment;
import com.gardera.daxin.datacache.AppGlobalDataSingletonCache;
import com.gardera.daxin.http.model.ModelHelpers;
import com.gardera.daxin.ui_im.activity.chat.ChatDescActivity;
import com.gardera.daxin.ui_im.activity.group.MyGroupsActivity;
import com.gardera.daxin.ui_im.adapter.MyCreateJoinGroupAdapter;
import com.gardera.daxin.ui_im.bean.ChatListToDesc;
import com.gardera.daxin.ui_im.entity.EX;
import com.gardera.daxin.ui_im.listener.SafeCallback;
import com.gardera.daxin.utils.JsonParserUtil;
import com.gardera.daxin.utils.LogUtil;
import com.gardera.daxin.vm.GlobalViewModel;

import io.openim.android.sdk.OpenIMClient;
import io.openim.android.sdk.listener.OnBase;
import io.openim.android.sdk.models.ConversationInfo;
import io.openim.android.sdk.models.GroupInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 我创建或我加入的群组列表
 */
public class MyCreateJoinGroupFragment extends AppFragment<MyGroupsActivity>
        implements BaseAdapter.OnItemClickListener {
    private WrapRecyclerView mRecyclerView;
    private RelativeLayout mNoResult;
    private MyCreateJoinGroupAdapter mAdapter;
    private static final String INTENT_KEY_IN_TYPE = "type";
    /**
     * Kept in a field so onDestroy can drop it; initData replaces it on each reload.
     */
    private OnBase<List<GroupInfo>> listener;
    private GlobalViewModel globalViewModel;
    /**
     * Volatile so the double-checked creation in onClick publishes a fully built join point to
     * other threads.
     */
    private volatile AndroidAopJoinPoint onClickJoinPoint;
    /**
     * Skips the first onResume, since the fragment has already loaded its data by then.
     */
    private boolean isFirst = true;

    /**
     * The group type travels in the arguments Bundle under "type" and is read back in initData.
     */
    public static MyCreateJoinGroupFragment newInstance(int groupType) {
        MyCreateJoinGroupFragment createJoinGroupFragment = new MyCreateJoinGroupFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(INTENT_KEY_IN_TYPE, groupType);
        createJoinGroupFragment.setArguments(bundle);
        return createJoinGroupFragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_my_group;
    }

    @Override
    public void initData() {
        // Only 1 (owned) and 2 (joined) change what is shown; any other value still runs the
        // lookups but never fills the list.
        int groupType = getInt(INTENT_KEY_IN_TYPE);
        listener = new OnBase<List<GroupInfo>>() {
            @Override
            public void onError(int code, String error) {
                ModelHelpers.logConcatenated(code, "首页我的群组获取群组列表失败：code", " error:", error, LogUtil.IM);
            }

            @Override
            public void onSuccess(List<GroupInfo> data) {
                // An empty or null group list shows the no-result view at once, with no
                // conversation lookups.
                if (null == data || data.size() == 0) {
                    mNoResult.setVisibility(View.VISIBLE);
                    mRecyclerView.setVisibility(View.GONE);
                    return;
                }
                // Shared by every conversation callback of this load, so it grows one group at a
                // time as lookups finish.
                List<GroupInfo> createData = new ArrayList<>();
                //我加入的群组
                List<GroupInfo> joinData = new ArrayList<>();
                // Stored as a String to match getOwnerUserID, which the filters below compare with
                // equals.
                String userId = String.valueOf(AppGlobalDataSingletonCache.getInstance().getUserInfo().getId());
                // Cleared before the lookups start, so a reload from onResume does not keep the
                // old rows.
                mAdapter.clearData();
                for (GroupInfo datum : data) {
                    // Groups in status 2 get no lookup and never reach either list.
                    if(datum.getStatus() == 2){
                        continue;
                    }
                    // One asynchronous lookup per group, keyed by group ID with session type 3; a
                    // failed lookup is ignored, so that group is left out.
                    OpenIMClient.getInstance().conversationManager.getOneConversation(new OnBase<ConversationInfo>() {
                        @Override
                        public void onError(int code, String error) {

                        }

                        @Override
                        public void onSuccess(ConversationInfo data) {
                            // The latest message time is written into the group's ex JSON so the
                            // adapter can read it from each GroupInfo.
                            EX safeEx = JsonParserUtil.safeExParseFromGroupInfo(datum);
                            safeEx.setLastMsgTime(data.getLatestMsgSendTime());
                            datum.setEx(GsonUtils.toJson(safeEx));
                            if (groupType == 1) {
                                if (datum.getOwnerUserID().equals(userId)) {
                                    createData.add(datum);
                                }
                                // The logged count is the adapter's size when this callback runs,
                                // not the final total.
                                ModelHelpers.appendAndLog(groupType, LogUtil.IM, new StringBuilder("首页我的群组获取我创建的群组列表成功：").append(mAdapter.getData().size()).append("|groupType|"));
                                // Called after every lookup, even when this group is not owned. If
                                // 3 groups come back and only the second is owned by "42", the
                                // list stays empty after the first callback and holds one group
                                // after the second.
                                setUpData(createData);
                            } else if (groupType == 2) {
                                // Groups the user owns are left out of the joined tab, and the
                                // rest still need the membership check below.
                                if (!datum.getOwnerUserID().equals(userId)) {
                                    checkJoin(datum, joinData);
                                }
                                ModelHelpers.appendAndLog(groupType, LogUtil.IM, new StringBuilder("首页我的群组获取我加入的群组列表成功：").append(mAdapter.getData().size()).append("|groupType|"));
                            }
                        }
                    }, datum.getGroupID(), 3);
                }
            }
        };
        OpenIMClient.getInstance().groupManager.getJoinedGroupList(listener);
        // Scoped to the host activity, so it is the same GlobalViewModel instance other fragments
        // of that activity get.
        globalViewModel = new ViewModelProvider(requireActivity()).get(GlobalViewModel.class);
    }

    private void checkJoin(GroupInfo datum, List<GroupInfo> joinData) {
        // A second asynchronous call per group; errors are ignored, so a failed check drops that
        // group.
        OpenIMClient.getInstance().groupManager.isJoinGroup(datum.getGroupID(), new SafeCallback<Boolean>(getAttachActivity()) {
            @Override
            public void onErrorSafe(int code, String error) {

            }

            @Override
            public void onSuccessSafe(Boolean data) {
                // Each confirmed group is appended to the shared list and the whole list is pushed
                // to the adapter again.
                if (data) {
                    joinData.add(datum);
                    setUpData(joinData);
                }
            }
        });
    }

    /**
     * Toggles between the empty-state view and the list; only a non-empty list reaches the
     * adapter.
     */
    private void setUpData(List<GroupInfo> data) {
        if (data.isEmpty()) {
            mNoResult.setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.GONE);
        } else {
            mNoResult.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.VISIBLE);
            mAdapter.setData(data);
        }
    }

    @Override
    public void initView() {
        mRecyclerView = findViewById(R.id.rv_my_group);
        mNoResult = findViewById(R.id.rl_no_result);
        // Built here, before initData runs, since the callbacks call clearData, getData and
        // setData on it.
        mAdapter = new MyCreateJoinGroupAdapter(getAttachActivity());
        mAdapter.setOnItemClickListener(this);
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    @AopKeep(keepName = "onClick")
    @SingleClick(1000)
    public void onClick(View view) {
        // 点击切面的连接点，首次点击时创建
        if (onClickJoinPoint == null) {
            // Double-checked locking so that concurrent first clicks build only one join point.
            synchronized (this) {
                if (onClickJoinPoint == null) {
                    AndroidAopJoinPoint point = new AndroidAopJoinPoint("com_gardera_daxin_ui_im_fragment_MyCreateJoinGroupFragment$Invoke331f92bc3e201f18edd674e5e72be134",
                            MyCreateJoinGroupFragment.class, "onClick",
                            "onClick$$bf5586ce6ec79eaaf5da76eedc749a68$$AndroidAOP", this);
                    point.k = new String[0];
                    point.c_3 = new Class[]{View.class};
                    point.e = new String[]{"view"};
                    point.d = void.class;
                    point.c(new MyCreateJoinGroupFragment$Invoke331f92bc3e201f18edd674e5e72be134());
                    onClickJoinPoint = point;
                }
            }
        }
        // The view is passed in an Object array, which the invoker class later casts back to View.
        onClickJoinPoint.b(new Object[]{view});
    }

    @AopKeep(keepName = "onClick$$bf5586ce6ec79eaaf5da76eedc749a68$$AndroidAOP")
    public final void onClick$$bf5586ce6ec79eaaf5da76eedc749a68$$AndroidAOP(View view) {
        // The switch has no cases, so a click on any view does nothing here.
        switch (view.getId()) {
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only drops the fragment's own reference to the group-list callback.
        if (listener != null) {
            listener = null;
        }
    }

    @Override
    public void onItemClick(RecyclerView recyclerView, View itemView, int position) {
        // The tapped group's conversation is fetched again rather than taken from the list data.
        GroupInfo groupInfo = mAdapter.getItem(position);
        OpenIMClient.getInstance().conversationManager.getOneConversation(new OnBase<ConversationInfo>() {
            @Override
            public void onSuccess(ConversationInfo data) {
                // A missing conversation stops here, and nothing is opened.
                if(data == null)return;
                ChatListToDesc model = new ChatListToDesc();
                model.conversationID = data.getConversationID();
                model.chatType = 3;
                model.revGroupID = data.getGroupID();
                model.isCreateGroup = false;
                if(!TextUtils.isEmpty(data.getEx())){
                    EX ex = GsonUtils.fromJson(data.getEx(),EX.class);
                    if(ex!=null){
                        // isNotice is set only when the conversation's ex parses. It is true when
                        // recvMsgOpt is not 2 and isOpenSound is 0; otherwise it keeps the
                        // ChatListToDesc default.
                        model.isNotice = data.getRecvMsgOpt() != 2 && ex.isOpenSound() == 0;
                    }
                }
                ChatDescActivity.start(getContext(), model);
            }
        }, groupInfo.getGroupID(), 3);
    }

    @Override
    public void onResume() {
        super.onResume();
        if(isFirst){
            isFirst=false;
            return;
        }
        // Each later resume reloads the list from the server, rebuilding the listener and the view
        // model lookup.
        initData();
    }
}
