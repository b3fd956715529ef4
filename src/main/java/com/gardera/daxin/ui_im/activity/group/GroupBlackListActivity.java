/*
 * Shows the blacklisted members of one group, picked by the id given to start, and lets a member
 * be removed from that list. A refresh or load-more gesture calls getGroups, which fetches a page
 * of blacklist groups and keeps the first record whose id matches. It then calls getUsers to fetch
 * that group's blacklisted users, and only when that second request succeeds is the labelled group
 * added to mDatas and passed to the adapter. pageNum, pageSize and isloadMore are shared by both
 * requests and by the finish calls, so onRefresh or onLoadMore must set them before getGroups
 * runs. Choosing a user in the adapter posts a removal and, on success, reruns onRefresh.
 */
package com.gardera.daxin.ui_im.activity.group;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.flyjingfish.android_aop_annotation.AndroidAopJoinPoint;
import com.flyjingfish.android_aop_annotation.aop_anno.AopKeep;
import com.flyjingfish.android_aop_core.annotations.SingleClick;
import com.hjq.bar.TitleBar;
import com.hjq.http.EasyHttp;
import com.hjq.http.listener.HttpCallbackProxy;
import com.hjq.shape.layout.ShapeRecyclerView;
import com.gardera.daxin.R;
import com.gardera.daxin.app.AppActivity;
import com.gardera.daxin.http.api_im.group.GetGroupBlackListApi;
import com.gardera.daxin.http.api_im.group.GetGroupBlackUserListApi;
import com.gardera.daxin.http.api_im.group.removeGroupBlackApi;
import com.gardera.daxin.http.model.HttpData;
import com.gardera.daxin.ui_im.adapter.group.GroupBlacklistAdapter;
import com.gardera.daxin.ui_im.bean.contact.MyContactBean;
import com.gardera.daxin.ui_im.bean.contact.MyContactGroup;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;

import io.openim.android.sdk.models.UserInfo;

import java.util.ArrayList;
import java.util.List;

public final class GroupBlackListActivity extends AppActivity implements OnRefreshLoadMoreListener, GroupBlacklistAdapter.OnSelectionChangeListener {
    /**
     * Extra key that start writes the group id under, and the same key getGroups passes to
     * getString when matching records.
     */
    private static final String INTENT_KEY_GROUP_ID = "GROUP_ID";
    private ImageView iv_black_list_back;
    private ShapeRecyclerView rv_black_list;
    private SmartRefreshLayout rl_black_list_refresh;

    private RelativeLayout rl_no_result;
    private GroupBlacklistAdapter mAdapter;
    /**
     * Built lazily on the first click; volatile so the double-checked null test in onClick only
     * sees a fully assigned instance.
     */
    private volatile AndroidAopJoinPoint onClick$$99d3c3ccf9a5ae29c58394ad5c576bbb$$AndroidAOPField;
    /**
     * Groups currently shown; cleared on every refresh and appended to only from the getUsers
     * success callback.
     */
    private List<MyContactGroup> mDatas = new ArrayList<>();
    /**
     * Page index starting at 1: reset to 1 by onRefresh and raised by one on each onLoadMore.
     */
    private int pageNum = 1;
    /**
     * One page size used by both the group request and the user request.
     */
    private int pageSize = 1000;
    /**
     * Chooses whether the refresh layout's load-more or refresh indicator is finished, and whether
     * the adapter appends or replaces its data.
     */
    private boolean isloadMore = false;
    private void getGroups() {
        EasyHttp.post(this)
                .api(new GetGroupBlackListApi().setPageNum(pageNum).setPageSize(pageSize))
                .request(new HttpCallbackProxy<HttpData<GetGroupBlackListApi.Bean>>(this) {
                    @Override
                    public void onHttpFail(Throwable throwable) {
                        // The indicator is finished on failure too, otherwise the spinner that
                        // started the request would keep running.
                        super.onHttpFail(throwable);
                        if (isloadMore) {
                            rl_black_list_refresh.finishLoadMore();
                        } else {
                            rl_black_list_refresh.finishRefresh();
                        }
                    }

                    @Override
                    public void onHttpSuccess(@NonNull HttpData<GetGroupBlackListApi.Bean> data) {
                        if (isloadMore) {
                            rl_black_list_refresh.finishLoadMore();
                        } else {
                            rl_black_list_refresh.finishRefresh();
                        }
                        // Only code 200 with a body counts as data; any other code shows the
                        // server message as a toast.
                        if (data.getCode() == 200 && data.getData() != null) {
                            List<GetGroupBlackListApi.Bean.GroupRecord> records = data.getData().getRecords();
                            if (!records.isEmpty()) {
                                for (GetGroupBlackListApi.Bean.GroupRecord record : records) {
                                    // The record's numeric id is turned into a string before the
                                    // comparison, so id 42 becomes "42" and matches a stored extra
                                    // of "42".
                                    if (getString(INTENT_KEY_GROUP_ID).equals(String.valueOf(record.getGroupID()))) {
                                        MyContactGroup bean1 = new MyContactGroup();
                                        // The label is the localized title prefix followed by the
                                        // group's name.
                                        String groupName = getString(R.string.s_member_group_title_name) + record.getGroupName();
                                        bean1.setLetter(groupName);
                                        // The group is added only inside this callback, so if the
                                        // user request fails, onFailure does nothing and the group
                                        // does not appear.
                                        getUsers(record.getGroupID(), new GetUsersCallback() {
                                            @Override
                                            public void onSuccess(List<MyContactBean> users) {
                                                bean1.setMembers(users);
                                                mDatas.add(bean1);
                                                // A load-more passes the list to addData, while a
                                                // refresh passes it to setData.
                                                if (isloadMore) {
                                                    mAdapter.addData(mDatas);
                                                } else {
                                                    mAdapter.setData(mDatas);
                                                }
                                            }

                                            @Override
                                            public void onFailure(String mgs) {

                                            }
                                        });
                                        // only the first matching group is shown
                                        break;
                                    }
                                }
                            }
                        } else {
                            toast(data.getMessage());
                        }
                    }
                });

    }

    /**
     * Entry point: the group id travels as a String extra, which getGroups later compares against
     * each record id.
     */
    public static void start(Context context, String data) {
        Intent intent = new Intent(context, GroupBlackListActivity.class);
        intent.putExtra(INTENT_KEY_GROUP_ID, data);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_my_blacklist;
    }

    @Override
    public void initData() {
        // Starts the first load through the refresh listener that initView registers.
        rl_black_list_refresh.autoRefresh();
    }

    /**
     * 根据群组ID获取成员用户列表
     */
    public void getUsers(int groupId, GetUsersCallback callback) {
        // A new list on each call, filled only on a successful response.
        List<MyContactBean> members = new ArrayList<>();
        EasyHttp.post(this)
                .api(new GetGroupBlackUserListApi().setGroupId(groupId).setPageNum(pageNum).setPageSize(pageSize))
                .request(new HttpCallbackProxy<HttpData<GetGroupBlackUserListApi.Bean>>(this) {
                    @Override
                    public void onHttpSuccess(@NonNull HttpData<GetGroupBlackUserListApi.Bean> data) {
                        // A 200 response with no records still reaches onSuccess, with an empty
                        // list.
                        if (data.getCode() == 200 && data.getData() != null) {
                            List<GetGroupBlackUserListApi.Bean.GroupRecord> records = data.getData().getRecords();
                            if (!records.isEmpty()) {
                                for (GetGroupBlackUserListApi.Bean.GroupRecord record : records) {
                                    MyContactBean myContactBean = new MyContactBean();
                                    // Each record becomes a UserInfo holding its id, nickname and
                                    // avatar URL, wrapped in a MyContactBean.
                                    UserInfo user = new UserInfo();
                                    user.setUserID(record.getId());
                                    user.setNickname(record.getNickname());
                                    user.setFaceURL(record.getAvatorimg());
                                    myContactBean.setContacts(user);
                                    members.add(myContactBean);
                                }
                            }
                            callback.onSuccess(members);
                        } else {
                            callback.onFailure(data.getMessage());
                        }
                    }

                    @Override
                    public void onHttpFail(Throwable throwable) {
                        super.onHttpFail(throwable);
                        // Network errors report the throwable's message through the same failure
                        // path as non-200 codes.
                        callback.onFailure(throwable.getMessage());
                    }
                });
    }

    /**
     * Delivers the asynchronous result of getUsers: either the mapped member list or an error
     * message.
     */
    public interface GetUsersCallback {
        void onSuccess(List<MyContactBean> users);

        void onFailure(String msg);
    }

    @Override
    public void initView() {
        iv_black_list_back = findViewById(R.id.iv_black_list_back);
        rv_black_list = findViewById(R.id.rv_black_list);
        rl_no_result = findViewById(R.id.rl_no_result);
        rl_black_list_refresh = findViewById(R.id.rl_black_list_refresh);
        // Sends taps on the back image to onClick.
        setOnClickListener(R.id.iv_black_list_back);
        mAdapter = new GroupBlacklistAdapter(getContext());
        rv_black_list.setLayoutManager(new LinearLayoutManager(getContext()));
        mAdapter.setOnSelectionChangeListener(this);
        rv_black_list.setAdapter(mAdapter);
        // This activity receives both refresh and load-more events, which set the paging state
        // before calling getGroups.
        rl_black_list_refresh.setOnRefreshLoadMoreListener(this);
    }

    /**
     * Does not handle the click itself; it builds the join point once for this activity and
     * forwards the view to it.
     */
    @Override
    @AopKeep(keepName = "onClick")
    @SingleClick(1000L)
    public void onClick(View view) {
        // build the AOP join point once, then route the click through it
        if (onClick$$99d3c3ccf9a5ae29c58394ad5c576bbb$$AndroidAOPField == null) {
            synchronized (this) {
                if (onClick$$99d3c3ccf9a5ae29c58394ad5c576bbb$$AndroidAOPField == null) {
                    AndroidAopJoinPoint point = new AndroidAopJoinPoint("com_gardera_daxin_ui_im_activity_group_GroupBlackListActivity$Invokef217da089fd4d24ba5213797ffdc7e5c",
                            GroupBlackListActivity.class, "onClick",
                            "onClick$$99d3c3ccf9a5ae29c58394ad5c576bbb$$AndroidAOP", this);
                    point.k = new String[0];
                    point.c_3 = new Class[]{View.class};
                    point.e = new String[]{"view"};
                    point.d = void.class;
                    point.c(new GroupBlackListActivity$Invokef217da089fd4d24ba5213797ffdc7e5c());
                    onClick$$99d3c3ccf9a5ae29c58394ad5c576bbb$$AndroidAOPField = point;
                }
            }
        }
        // The view is wrapped in a one-element array, which the invoke class reads back as
        // args[0].
        onClick$$99d3c3ccf9a5ae29c58394ad5c576bbb$$AndroidAOPField.b(new Object[]{view});
    }

    @AopKeep(keepName = "onClick$$99d3c3ccf9a5ae29c58394ad5c576bbb$$AndroidAOP")
    public final void onClick$$99d3c3ccf9a5ae29c58394ad5c576bbb$$AndroidAOP(View view) {
        // The actual click handling: only the back image is recognised, and tapping it closes the
        // activity.
        int id = view.getId();
        if (id == R.id.iv_black_list_back) {
            finish();
        }
    }


    @Override
    public void onRightClick(TitleBar titleBar) {
    }

    @Override
    public void onTitleClick(TitleBar titleBar) {
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        // Resets paging to page 1 and clears both the local list and the adapter, so a removal or
        // a pull-down always reloads from scratch.
        pageNum = 1;
        isloadMore = false;
        mDatas.clear();
        mAdapter.clearData();
        getGroups();
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        // For example, the first load-more after a refresh asks for page 2 of 1000 records.
        pageNum += 1;
        isloadMore = true;
        getGroups();
    }

    @Override
    public void onSelectionChanged(UserInfo user) {
        // The user id is parsed as an int before the request is built, so a non-numeric id throws
        // NumberFormatException and nothing is sent.
        EasyHttp.post(this)
                .api(new removeGroupBlackApi().setId(Integer.parseInt(user.getUserID())))
                .request(new HttpCallbackProxy<HttpData<removeGroupBlackApi.Bean>>(this) {
                    @Override
                    public void onHttpFail(Throwable throwable) {
                        super.onHttpFail(throwable);
                        throwable.printStackTrace();
                    }

                    @Override
                    public void onHttpSuccess(@NonNull HttpData<removeGroupBlackApi.Bean> data) {
                        if (data.getCode() == 200 && data.getData() != null) {
                            toast(data.getData().getSuccessMsg());
                            // Reloads from page 1 so that the removed user drops out of the list.
                            onRefresh(rl_black_list_refresh);
                        } else {
                            toast(data.getMessage());
                        }
                    }
                });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
