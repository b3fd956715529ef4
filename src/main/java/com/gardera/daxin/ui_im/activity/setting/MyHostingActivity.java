/*
 * Lists the user's hosting tasks from a paged HTTP API, with pull-to-refresh and load-more. Each
 * row can be resumed, paused, stopped, opened in detail, or used to jump to its group chat.
 * onRefresh and onLoadMore set isLoadMore and pageNum before calling getList; getList's callback
 * reads isLoadMore to decide whether to replace or append rows and whether to close the header or
 * the footer. changeTask sends a resume, pause or stop request and, on success, updates that row's
 * status; a stop also posts two EventBus events. The activity registers with EventBus in initView
 * and unregisters in onDestroy, and its clicks pass through a lazily built AOP join point.
 */
package com.gardera.daxin.ui_im.activity.setting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.blankj.utilcode.util.GsonUtils;
import com.flyjingfish.android_aop_annotation.AndroidAopJoinPoint;
import com.flyjingfish.android_aop_annotation.aop_anno.AopKeep;
import com.flyjingfish.android_aop_core.annotations.SingleClick;
import com.hjq.bar.TitleBar;
import com.hjq.http.EasyHttp;
import com.hjq.http.config.IRequestApi;
import com.hjq.http.listener.HttpCallbackProxy;
import com.hjq.http.listener.OnHttpListener;
import com.hjq.toast.Toaster;
import com.hjq.widget.layout.WrapRecyclerView;
import com.gardera.daxin.R;
import com.gardera.daxin.app.AppActivity;
import com.gardera.daxin.app.AppApplication;
import com.gardera.daxin.http.api_im.CommonBean;
import com.gardera.daxin.http.api_im.redPacket.AutoListApi;
import com.gardera.daxin.http.api_im.redPacket.PauseAutoApi;
import com.gardera.daxin.http.api_im.redPacket.ResumeAutoApi;
import com.gardera.daxin.http.api_im.redPacket.StopAutoApi;
import com.gardera.daxin.http.model.HttpData;
import com.gardera.daxin.ui_im.activity.chat.ChatDescActivity;
import com.gardera.daxin.ui_im.adapter.AutoListAdapter;
import com.gardera.daxin.ui_im.bean.ChatListToDesc;
import com.gardera.daxin.ui_im.bean.MessageEvent;
import com.gardera.daxin.ui_im.entity.EX;
import com.gardera.daxin.utils.LogUtil;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;

import io.openim.android.sdk.OpenIMClient;
import io.openim.android.sdk.listener.OnBase;
import io.openim.android.sdk.models.ConversationInfo;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public final class MyHostingActivity extends AppActivity implements OnRefreshLoadMoreListener {

    private ImageView iv_hosting_back;
    private TitleBar tb_hosting;
    private SmartRefreshLayout rl_hosting_refresh;
    private WrapRecyclerView rv_hosting;
    private RelativeLayout rl_hosting_no_result;

    private AutoListAdapter mAdapter;

    /**
     * Built on the first click and reused; volatile so the double-checked lock in onClick
     * publishes a fully set-up point.
     */
    private volatile AndroidAopJoinPoint onClick$$0c15d9aa027923a2300a9a6cfef87e1d$$AndroidAOPField;

    /**
     * Shared by the refresh and load-more entry points and the async callback in getList; the
     * callback reads whichever mode was set last.
     */
    private boolean isLoadMore = false;
    private boolean isOnline = true;

    /**
     * Pages start at 1: refresh resets to 1, load-more increments, and a failed load-more steps
     * back.
     */
    private int pageNum = 1;
    private int pageSize = 50;

    private String conversationID;

    public static void start(Context context) {
        Intent intent = new Intent(context, MyHostingActivity.class);
        if (!(context instanceof Activity)) {
            // 跳转 Activity 需要添加这个标记位
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }


    @Override
    public int getLayoutId() {
        return R.layout.activity_my_auto;
    }

    @Override
    public void initView() {
        iv_hosting_back = findViewById(R.id.iv_hosting_back);
        tb_hosting = findViewById(R.id.tb_hosting);
        rl_hosting_refresh = findViewById(R.id.rl_hosting_refresh);
        rv_hosting = findViewById(R.id.rv_hosting);
        rl_hosting_no_result = findViewById(R.id.rl_hosting_no_result);

        tb_hosting.setClickable(false);
        tb_hosting.setFocusable(false);
        tb_hosting.c(null);

        setOnClickListener(iv_hosting_back);
        setNeedLoading(false);

        // 刷新相关
        rl_hosting_refresh.setOnRefreshLoadMoreListener(this);

        // 列表展示相关
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        rv_hosting.setLayoutManager(linearLayoutManager);
        // Paired with unregister in onDestroy. Because the subscriber is sticky, the last sticky
        // MessageEvent posted before this line is delivered at registration.
        EventBus.getDefault().register(this);

        mAdapter = new AutoListAdapter(getContext());
        mAdapter.setOnMenuListener(new AutoListAdapter.OnMenuListener() {
            @Override
            public void onStart(boolean isPause, int taskID, int pos) {
                // The flag picks the request: true sends type 1 (pause) and false sends type 0
                // (resume).
                if(isPause) {
                    changeTask(1, taskID, pos);
                } else {
                    changeTask(0, taskID, pos);

                }
            }

            @Override
            public void onEnd(int taskID, int pos) {
                // Type 2 sends the stop request; its success also posts the end events.
                changeTask(2, taskID, pos);
            }

            @Override
            public void goGroup(String groupID) {
                gotoGroup(groupID);
            }

            @Override
            public void goDetail(String autoId, String revenue, String expenditure) {
                HostingDetailActivity.start(MyHostingActivity.this, autoId, revenue, expenditure);
            }
        });
        rv_hosting.setAdapter(mAdapter);
    }

    @Override
    public void initData() {
        // autoRefresh triggers onRefresh, so the first load takes the page-1 replace path.
        rl_hosting_refresh.autoRefresh();
    }

    // 点击事件经由 AOP 切点分发，实现 @SingleClick 防重复点击
    @Override
    @AopKeep(keepName = "onClick")
    @SingleClick(1000L)
    public void onClick(View view) {
        if (onClick$$0c15d9aa027923a2300a9a6cfef87e1d$$AndroidAOPField == null) {
            synchronized (this) {
                if (onClick$$0c15d9aa027923a2300a9a6cfef87e1d$$AndroidAOPField == null) {
                    AndroidAopJoinPoint point = new AndroidAopJoinPoint("com_gardera_daxin_ui_im_activity_setting_MyHostingActivity$Invokec6269f96250f101e8327e5db0ab40133",
                            MyHostingActivity.class, "onClick", "onClick$$0c15d9aa027923a2300a9a6cfef87e1d$$AndroidAOP",
                            this);
                    point.k = new String[0];
                    point.c_3 = new Class[]{View.class};
                    point.e = new String[]{"view"};
                    point.d = void.class;
                    point.c(new MyHostingActivity$Invokec6269f96250f101e8327e5db0ab40133());
                    onClick$$0c15d9aa027923a2300a9a6cfef87e1d$$AndroidAOPField = point;
                }
            }
        }
        // Each click passes its view as the only argument; the join point runs the aspects and
        // then reaches the body through the Invoke class.
        onClick$$0c15d9aa027923a2300a9a6cfef87e1d$$AndroidAOPField.b(new Object[]{view});
    }

    @AopKeep(keepName = "onClick$$0c15d9aa027923a2300a9a6cfef87e1d$$AndroidAOP")
    public final void onClick$$0c15d9aa027923a2300a9a6cfef87e1d$$AndroidAOP(View view) {
        // Matches by view ID rather than by field reference.
        if (view.getId() == R.id.iv_hosting_back) {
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
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        // The flag must be set before getList because the callback reads it to append rows and to
        // close the footer.
        isLoadMore = true;
        // Example: with page 1 shown, load-more requests page 2; if that fails, onHttpFail steps
        // back to 1, so the next attempt asks for page 2 again.
        pageNum++;
        getList();
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        // Refresh starts over at page 1, and its result replaces the adapter content.
        isLoadMore = false;
        pageNum = 1;
        getList();
    }

    private void getList() {
        AutoListApi autoListApi = new AutoListApi().setPageNum(pageNum).setPageSize(pageSize);
        EasyHttp.post(this)
                .api(autoListApi)
                .request(new HttpCallbackProxy<HttpData<AutoListApi.Bean>>(this) {

                    @Override
                    public void onHttpFail(@NonNull Throwable throwable) {
                        super.onHttpFail(throwable);

                        // Only load-more rolls the page back; a failed refresh leaves pageNum at
                        // 1.
                        if (isLoadMore) {
                            pageNum--;
                            rl_hosting_refresh.finishLoadMore();
                        } else {
                            rl_hosting_refresh.finishRefresh();
                        }
                    }

                    @Override
                    public void onHttpSuccess(@NonNull HttpData<AutoListApi.Bean> httpData) {

                        // The header or footer is closed before the code check, so a non-200 reply
                        // still stops the spinner.
                        if (isLoadMore) {
                            rl_hosting_refresh.finishLoadMore();
                        } else {
                            rl_hosting_refresh.finishRefresh();
                        }

                        // A non-200 code or null data leaves both the rows and the visibility
                        // unchanged.
                        if (httpData.getCode() == 200 && httpData.getData() != null) {
                            List<AutoListApi.Bean.AutoRecord> result = httpData.getData().getRecords();
                            if (!isLoadMore) {
                                mAdapter.clearData();
                                mAdapter.setData(result);
                            } else {
                                // Load-more appends the page after the existing rows, e.g. two
                                // full pages give 50 + 50 = 100 rows.
                                mAdapter.addData(result);
                            }

                            // The empty check uses the whole adapter list after the merge, so an
                            // empty later page keeps the list visible when earlier pages had rows.
                            if(mAdapter.getData().isEmpty()) {
                                rl_hosting_no_result.setVisibility(View.VISIBLE);
                                rv_hosting.setVisibility(View.GONE);
                            } else {
                                rl_hosting_no_result.setVisibility(View.GONE);
                                rv_hosting.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                });
    }

    //消息事件
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void update(MessageEvent messageEvent) {
    }


    /**
     * Type 0 resumes, 1 pauses and 2 stops the task with this ID; callers here pass only these
     * three values.
     */
    private void changeTask(int type,int taskID,int pos) {
        IRequestApi iRequestApi = null;
        if(type == 0) {
            iRequestApi = new ResumeAutoApi().setCustodyTaskID(taskID);
        } else if(type == 1) {
            iRequestApi = new PauseAutoApi().setCustodyTaskID(taskID);
        } else if(type == 2) {
            iRequestApi = new StopAutoApi().setCustodyTaskID(taskID);
        }

        EasyHttp.post(AppApplication.getInstance()).api(iRequestApi).request(new OnHttpListener<HttpData<CommonBean.Bean>>() {

            @Override
            public void onHttpSuccess(@NonNull HttpData<CommonBean.Bean> httpData) {
                if(httpData.getCode() == 200 && httpData.getData() != null) {
                    Toaster.d(httpData.getData().getSuccessMsg());
                    // The status mirrors the type and goes to the adapter for row pos, so the row
                    // changes without reloading the list.
                    int status = 0;
                    if(type == 0) {
                        status = 0;
                    } else if(type == 1) {
                        status = 1;
                    } else {
                        status = 2;
                    }
                    if(mAdapter != null) {
                        mAdapter.updateItemStatus(pos, status);
                    }

                    // Both events use post, not postSticky, so only subscribers registered at this
                    // moment receive them.
                    if(status == 2) {
                        EventBus.getDefault().post(new MessageEvent<>("endAuto","1"));
                        EventBus.getDefault().post(new MessageEvent<>("endAutoMain", "1"));
                    }

                } else {
                    // On a rejected request the server message is shown and the row keeps its
                    // status.
                    Toaster.d(httpData.getMessage());
                }
            }

            // A network failure gives no feedback, and the row keeps its status.
            @Override
            public void onHttpFail(@NonNull Throwable throwable) {

            }
        });

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the register in initView; without it EventBus would keep a reference to the
        // finished activity.
        EventBus.getDefault().unregister(this);
    }


    private void gotoGroup(String groupid) {
        // Looks up the conversation for this group ID with session type 3, the same value used
        // below for the fallback ID and chatType.
        OpenIMClient.getInstance().conversationManager.getOneConversation(new OnBase<ConversationInfo>() {
            @Override
            public void onError(int code, String error) {
                // On error the chat screen is not opened; the failure is only logged.
                LogUtil.e(LogUtil.IM, "code = "+code+" error = "+error);
            }

            @Override
            public void onSuccess(ConversationInfo info) {

                ChatListToDesc chatToDesc = new ChatListToDesc();
                // If the SDK returns no conversation or no ID, the ID is derived from the group ID
                // and type 3, so the chat screen still opens.
                if(info != null && info.getConversationID() != null) {
                    chatToDesc.conversationID = info.getConversationID();
                } else {
                    chatToDesc.conversationID = OpenIMClient.getInstance().conversationManager.getConversationIDBySessionType(groupid, 3);
                }
                chatToDesc.chatType = 3;
                chatToDesc.revGroupID = groupid;
                chatToDesc.isCreateGroup = false;
                // isNotice becomes true only when the parsed extra JSON has openSound 0; an empty
                // extra or a failed parse leaves it at its default.
                if (info != null && !TextUtils.isEmpty(info.getEx())) {
                    EX ex = GsonUtils.fromJson(info.getEx(), EX.class);
                    if (ex != null) {
                        chatToDesc.isNotice = ex.isOpenSound() == 0;
                    }
                }
                ChatDescActivity.start(MyHostingActivity.this, chatToDesc);
            }
        }, groupid, 3);
    }
}
