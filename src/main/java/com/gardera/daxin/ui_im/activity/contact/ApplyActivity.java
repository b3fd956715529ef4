/*
 * Shows the friend applications the signed-in user has received and lets them accept or refuse
 * each one. initData asks the OpenIM friendship manager for the list through a listener kept in a
 * field, and a non-empty reply goes to checkOnline. checkOnline posts InitializeApi: a status of 1
 * shows the list as is, and any other status sends it to checkUsers, which writes each sender's
 * VIP level into the item's ex JSON first. setUpData then fills the adapter. Accepting or refusing
 * re-queries the list with the same listener, so the whole chain reruns and the list reflects the
 * change.
 */
package com.gardera.daxin.ui_im.activity.contact;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.recyclerview.widget.RecyclerView;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.blankj.utilcode.util.GsonUtils;
import com.flyjingfish.android_aop_annotation.AndroidAopJoinPoint;
import com.flyjingfish.android_aop_annotation.aop_anno.AopKeep;
import com.flyjingfish.android_aop_core.annotations.SingleClick;
import com.hjq.bar.TitleBar;
import com.hjq.base.BaseAdapter;
import com.hjq.http.EasyHttp;
import com.hjq.http.listener.HttpCallbackProxy;
import com.hjq.http.listener.OnHttpListener;
import com.gardera.daxin.R;
import com.gardera.daxin.app.AppActivity;
import com.gardera.daxin.http.api_im.InitializeApi;
import com.gardera.daxin.http.api_im.group.GetMembersInfoApi;
import com.gardera.daxin.http.model.HttpData;
import com.gardera.daxin.ui_im.adapter.contact.ApplyAdapter;
import com.gardera.daxin.ui_im.entity.EX;
import com.gardera.daxin.ui_im.listener.SafeCallback;
import com.gardera.daxin.utils.IMTimeUtils;
import com.gardera.daxin.utils.LogUtil;

import io.openim.android.sdk.OpenIMClient;
import io.openim.android.sdk.listener.OnBase;
import io.openim.android.sdk.models.FriendApplicationInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public final class ApplyActivity extends AppActivity implements BaseAdapter.OnItemClickListener, BaseAdapter.OnChildClickListener {

    public static void start(Context context) {
        context.startActivity(new Intent(context, ApplyActivity.class));
    }

    private RecyclerView mRecyclerView;
    private ApplyAdapter mAdapter;
    private RelativeLayout mNoResult;

    /**
     * Kept in a field so accept and refuse can rerun the same fetch-and-display chain after they
     * succeed.
     */
    private OnBase<List<FriendApplicationInfo>> getFriendApplicationListAsRecipientListener;

    private volatile AndroidAopJoinPoint onClick$$a01b9b47cb73a1d9d2e5657dc2efb2c8$$AndroidAOPField;

    @Override
    public int getLayoutId() {
        return R.layout.activity_apply;
    }

    @Override
    public void initData() {

        // These callbacks touch views found in initView, so those views must be assigned before
        // the SDK replies.
        getFriendApplicationListAsRecipientListener = new OnBase<List<FriendApplicationInfo>>() {
            @Override
            public void onError(int code, String error) {
                Log.e(LogUtil.IM, "获取加我好友申请列表失败：" + "code" + code + " error:" + error);
            }

            @Override
            public void onSuccess(List<FriendApplicationInfo> data) {

                // An empty reply shows the no-result view and hides the list, which also empties
                // the screen once the last pending application has been handled.
                if (data.isEmpty()) {
                    mNoResult.setVisibility(View.VISIBLE);
                    mRecyclerView.setVisibility(View.GONE);
                } else {

                    checkOnline(data);

                }

            }

        };

        OpenIMClient.getInstance().friendshipManager.getRecvFriendApplicationList(getFriendApplicationListAsRecipientListener);


    }

    private void checkOnline(List<FriendApplicationInfo> data) {

        // A failed request, a non-200 code or a reply without data only logs or does nothing, so
        // the screen keeps whatever it showed before.
        EasyHttp.post(this).api(new InitializeApi()).request(new OnHttpListener<HttpData<InitializeApi.Bean>>() {
            @Override
            public void onHttpFail(Throwable throwable) {
                throwable.printStackTrace();
            }

            @Override
            public void onHttpSuccess(@NonNull HttpData<InitializeApi.Bean> result) {
                if (result.getCode() == 200 && result.getData() != null) {
                    // Status 1 skips the member lookup and shows the applications without VIP
                    // data; any other status routes through checkUsers.
                    if (result.getData().getStatus() == 1) {
                        setUpData(data);
                    } else {
                        checkUsers(data);
                    }
                }

            }
        });
    }

    /**
     * Collects every sender id, asks the server for their member info in one request, and copies
     * each sender's VIP level onto the matching application before display.
     */
    private void checkUsers(List<FriendApplicationInfo> data) {
        List<Integer> list = new ArrayList<>();


        for (FriendApplicationInfo factInfo : data) {
            // Sender ids must be decimal integer strings; otherwise Integer.parseInt throws
            // NumberFormatException and the method ends before any request is sent.
            list.add(Integer.parseInt(factInfo.getFromUserID()));
        }

        EasyHttp.post(this)
                .api(new GetMembersInfoApi().setUserIDs(list))
                .request(new HttpCallbackProxy<HttpData<List<GetMembersInfoApi.Bean>>>(this) {
                    @Override
                    public void onHttpFail(Throwable throwable) {
                        super.onHttpFail(throwable);
                        throwable.printStackTrace();
                    }

                    @RequiresApi(api = Build.VERSION_CODES.N)
                    @Override
                    public void onHttpSuccess(HttpData<List<GetMembersInfoApi.Bean>> result) {
                        LogUtil.e(LogUtil.IM, GsonUtils.toJson(result));
                        // A non-200 code or missing data shows the server's message as a toast and
                        // leaves the list untouched.
                        if (result.getCode() != 200 || null == result.getData()) {
                            toast(result.getMessage());
                            return;
                        }
                        // An empty member list skips setUpData, so neither the list nor the
                        // no-result view is updated.
                        if (!result.getData().isEmpty()) {

                            // Maps user id to VIP level; Collectors.toMap throws
                            // IllegalStateException if the reply lists the same user id twice.
                            Map<Integer, Integer> maps = result.getData().stream().collect(Collectors.toMap(GetMembersInfoApi.Bean::getUserID, GetMembersInfoApi.Bean::getVip));


                            // Changes the SDK objects in place, so the list later given to the
                            // adapter carries the new ex values.
                            data.forEach(application -> {

                                // A sender missing from the reply shows without VIP.
                                int vip = maps.getOrDefault(Integer.parseInt(application.getFromUserID()), 0);

                                // For example, with maps {101=1}, an application from "101" gets
                                // vip 1 and one from "102" gets 0; the value is serialized with
                                // Gson and stored through setEx.
                                EX ex = new EX();
                                ex.setVip(vip);
                                application.setEx(GsonUtils.toJson(ex));

                            });

                            // Runs only after every application has been updated, so the adapter
                            // never shows a partly enriched list.
                            setUpData(data);
                        }


                    }
                });

    }

    private void setUpData(List<FriendApplicationInfo> list) {
        LogUtil.e(LogUtil.IM, "获取加我好友申请列表成功：" + list.size() + "|data:" + GsonUtils.toJson(list));

        // Visibility is reset here as well, undoing an earlier empty state when applications come
        // back after a refresh.
        mNoResult.setVisibility(View.GONE);
        mRecyclerView.setVisibility(View.VISIBLE);
        // Clearing before setData drops the rows of the previous fetch, so each refresh after
        // accept or refuse replaces the whole list.
        mAdapter.clearData();
        mAdapter.setData(list);
    }

    @Override
    public void initView() {
        mRecyclerView = findViewById(R.id.rv_apply);
        mNoResult = findViewById(R.id.rl_no_result);
        setOnClickListener(R.id.iv_apply_back);

        // Only the add and refuse buttons inside each row get child listeners; taps on the row
        // itself reach the empty onItemClick.
        mAdapter = new ApplyAdapter(this);
        mAdapter.setOnItemClickListener(this);
        mAdapter.setOnChildClickListener(R.id.sb_apply_item_add, this);
        mAdapter.setOnChildClickListener(R.id.sb_apply_item_refuse, this);
        mRecyclerView.setAdapter(mAdapter);

    }

    @Override
    public void onChildClick(RecyclerView recyclerView, View childView, int position) {

        if (childView.getId() == R.id.sb_apply_item_add) {
            LogUtil.e(LogUtil.IM, "----");
            // The SDK identifies the application to accept by the sender id of the tapped row.
            FriendApplicationInfo apply = mAdapter.getItem(position);
            OpenIMClient.getInstance().friendshipManager.acceptFriendApplication(new SafeCallback<String>(this) {
                @Override
                public void onErrorSafe(int code, String error) {
                    Log.e(LogUtil.IM, "同意好友申请失败：" + "code" + code + " error:" + error);
                }

                @Override
                public void onSuccessSafe(String data) {
                    LogUtil.e(LogUtil.IM, "同意好友申请成功：" + data);

                    // 事件追踪
                    AdjustEvent adjustEvent = new AdjustEvent(getString(R.string.adjust_event_add_friend));
                    // Only accepted applications are tracked with Adjust, and refusing sends no
                    // event; the event carries the formatted system time as event_time.
                    adjustEvent.addCallbackParameter("event_time", IMTimeUtils.formatSystemTime());
                    Adjust.trackEvent(adjustEvent);

                    /* 刷新数据 */
                    OpenIMClient.getInstance().friendshipManager.getRecvFriendApplicationList(getFriendApplicationListAsRecipientListener);

                }
            }, apply.getFromUserID(), "");


        } else if (childView.getId() == R.id.sb_apply_item_refuse) {
            LogUtil.e(LogUtil.IM, "拒绝----");
            // Refusing works like accepting: the same lookup by position and the same list refresh
            // on success, but without the analytics event.
            FriendApplicationInfo apply = mAdapter.getItem(position);
            OpenIMClient.getInstance().friendshipManager.refuseFriendApplication(new SafeCallback<String>(this) {
                @Override
                public void onErrorSafe(int code, String error) {
                    Log.e(LogUtil.IM, "拒绝好友申请失败：" + "code" + code + " error:" + error);
                }

                @Override
                public void onSuccessSafe(String data) {
                    LogUtil.e(LogUtil.IM, "拒绝好友申请成功：" + data);
                    /* 刷新数据 */
                    OpenIMClient.getInstance().friendshipManager.getRecvFriendApplicationList(getFriendApplicationListAsRecipientListener);

                }
            }, apply.getFromUserID(), "");

        }


    }

    @Override
    @AopKeep(keepName = "onClick")
    @SingleClick(1000L)
    public void onClick(View view) {
        // Builds the join point once; clicks are then routed through the aspect chain
        if (onClick$$a01b9b47cb73a1d9d2e5657dc2efb2c8$$AndroidAOPField == null) {
            // The inner null check keeps two threads that both saw null from creating separate
            // join points.
            synchronized (this) {
                if (onClick$$a01b9b47cb73a1d9d2e5657dc2efb2c8$$AndroidAOPField == null) {
                    AndroidAopJoinPoint point = new AndroidAopJoinPoint("com_gardera_daxin_ui_im_activity_contact_ApplyActivity$Invoke2c1c1b4410a9bf1fd99aafc21816ff76",
                            ApplyActivity.class, "onClick", "onClick$$a01b9b47cb73a1d9d2e5657dc2efb2c8$$AndroidAOP",
                            this);
                    point.k = new String[0];
                    point.c_3 = new Class[]{View.class};
                    point.e = new String[]{"view"};
                    point.d = void.class;
                    point.c(new ApplyActivity$Invoke2c1c1b4410a9bf1fd99aafc21816ff76());
                    // Assigned only after every setup step, so the volatile read in the outer
                    // check never sees a half-built point.
                    onClick$$a01b9b47cb73a1d9d2e5657dc2efb2c8$$AndroidAOPField = point;
                }
            }
        }
        onClick$$a01b9b47cb73a1d9d2e5657dc2efb2c8$$AndroidAOPField.b(new Object[]{view});
    }

    @AopKeep(keepName = "onClick$$a01b9b47cb73a1d9d2e5657dc2efb2c8$$AndroidAOP")
    public final void onClick$$a01b9b47cb73a1d9d2e5657dc2efb2c8$$AndroidAOP(View view) {
        // The back arrow is the only view registered with setOnClickListener, so this is the
        // single id handled.
        if (view.getId() == R.id.iv_apply_back) {
            finish();
        }

    }

    @Override
    public void onItemClick(RecyclerView recyclerView, View itemView, int position) {

    }

    @Override
    public void onRightClick(TitleBar titleBar) {

    }

    @Override
    public void onTitleClick(TitleBar titleBar) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the activity's own reference to the listener.
        if (getFriendApplicationListAsRecipientListener != null) {
            getFriendApplicationListAsRecipientListener = null;
        }
    }
}
