/*
 * Shows the OpenIM blacklist in a pull-to-refresh list and lets the user remove any entry.
 * initView wires the views, the adapter and the refresh listener. initData calls autoRefresh,
 * which runs onRefresh; onRefresh fetches the whole blacklist and shows either the list or the
 * no-result view. Removing an entry sends the user ID at the tapped adapter position to the SDK
 * and, on success, reloads through initData. Clicks pass through a lazily built AOP join point,
 * which forwards them to the renamed click body through the Invoke class.
 */
package com.gardera.daxin.ui_im.activity.setting;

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
import com.hjq.shape.layout.ShapeRecyclerView;
import com.gardera.daxin.R;
import com.gardera.daxin.app.AppActivity;
import com.gardera.daxin.ui_im.adapter.MyBlackListAdapter;
import com.gardera.daxin.utils.LogUtil;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;

import io.openim.android.sdk.OpenIMClient;
import io.openim.android.sdk.listener.OnBase;
import io.openim.android.sdk.models.UserInfo;

import java.util.List;

public final class MyBlackListActivity extends AppActivity implements OnRefreshLoadMoreListener {

    private ImageView iv_black_list_back;
    private ShapeRecyclerView rv_black_list;
    private RelativeLayout rl_no_result;
    private SmartRefreshLayout rl_black_list_refresh;

    private MyBlackListAdapter mAdapter;

    /**
     * Built on the first click and reused for later ones; volatile so the double-checked lock in
     * onClick publishes a fully set-up point.
     */
    private volatile AndroidAopJoinPoint onClick$$9c31f2da36c40d14ba9766c818ecd5e0$$AndroidAOPField;

    public static void start(Context context) {
        context.startActivity(new Intent(context, MyBlackListActivity.class));
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_my_blacklist;
    }

    @Override
    public void initView() {
        iv_black_list_back =  findViewById(R.id.iv_black_list_back);
        rv_black_list =  findViewById(R.id.rv_black_list);
        rl_no_result =  findViewById(R.id.rl_no_result);
        rl_black_list_refresh = findViewById(R.id.rl_black_list_refresh);

        // The back icon is registered for clicks, and the click body only handles that view.
        setOnClickListener(R.id.iv_black_list_back);

        mAdapter = new MyBlackListAdapter(getContext());
        rv_black_list.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter reports the tapped row's position, and removeBlacklist reads the user from
        // that position, so the adapter data must still match the row.
        mAdapter.setOnBlacklistOffListener(position -> removeBlacklist(position));
        rv_black_list.setAdapter(mAdapter);

        rl_black_list_refresh.setOnRefreshLoadMoreListener(this);
        // The blacklist comes back in a single call, so load-more is turned off and onLoadMore
        // stays empty.
        rl_black_list_refresh.setEnableLoadMore(false);
    }

    @Override
    public void initData() {
        // autoRefresh triggers onRefresh, so the first load and later reloads take the same path
        // as a pull-to-refresh.
        rl_black_list_refresh.autoRefresh();
    }

    // 点击事件经由 AOP 切点分发，实现 @SingleClick 防重复点击
    @Override
    @AopKeep(keepName = "onClick")
    @SingleClick(1000L)
    public void onClick(View view) {
        if (onClick$$9c31f2da36c40d14ba9766c818ecd5e0$$AndroidAOPField == null) {
            synchronized (this) {
                if (onClick$$9c31f2da36c40d14ba9766c818ecd5e0$$AndroidAOPField == null) {
                    // The parameter types, names and return type describe the body's signature,
                    // and the Invoke object given to c is what finally calls it.
                    AndroidAopJoinPoint point = new AndroidAopJoinPoint("com_gardera_daxin_ui_im_activity_setting_MyBlackListActivity$Invoke513c0b1e887b3f7b7095f8409d85da2e",
                            MyBlackListActivity.class, "onClick",
                            "onClick$$9c31f2da36c40d14ba9766c818ecd5e0$$AndroidAOP", this);
                    point.k = new String[0];
                    point.c_3 = new Class[]{View.class};
                    point.e = new String[]{"view"};
                    point.d = void.class;
                    point.c(new MyBlackListActivity$Invoke513c0b1e887b3f7b7095f8409d85da2e());
                    onClick$$9c31f2da36c40d14ba9766c818ecd5e0$$AndroidAOPField = point;
                }
            }
        }
        // Each click passes its view as the only argument; the join point runs the aspects and
        // then reaches the body through the Invoke class.
        onClick$$9c31f2da36c40d14ba9766c818ecd5e0$$AndroidAOPField.b(new Object[]{view});
    }

    @AopKeep(keepName = "onClick$$9c31f2da36c40d14ba9766c818ecd5e0$$AndroidAOP")
    public final void onClick$$9c31f2da36c40d14ba9766c818ecd5e0$$AndroidAOP(View view) {
        // Compares by reference with the field set in initView.
        if (view == iv_black_list_back) {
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

    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        OpenIMClient.getInstance().friendshipManager.getBlacklist(new OnBase<List<UserInfo>>() {
            @Override
            public void onError(int i, String s) {
                // The refresh header is closed in both callbacks, so a failed fetch does not leave
                // the spinner running.
                rl_black_list_refresh.finishRefresh();
                LogUtil.e(LogUtil.IM, "得到黑名单列表失败:"+s+"("+i+")");
            }

            @Override
            public void onSuccess(List<UserInfo> list) {
                rl_black_list_refresh.finishRefresh();
                LogUtil.e(LogUtil.IM, "得到黑名单列表数量"+list.size());
                // An empty result only switches visibility to the no-result view; the adapter is
                // not touched.
                if(list.isEmpty()) {
                    rv_black_list.setVisibility(View.GONE);
                    rl_no_result.setVisibility(View.VISIBLE);
                } else {
                    rv_black_list.setVisibility(View.VISIBLE);
                    rl_no_result.setVisibility(View.GONE);
                    // Clearing before setting replaces all rows, so after a removal the reload
                    // shows one fewer user.
                    mAdapter.clearData();
                    mAdapter.setData(list);
                }
            }
        });
    }

    /**
     * The position must be valid in the adapter. On success, initData reruns the full refresh
     * instead of removing the row locally.
     */
    private void removeBlacklist(int position) {
        OpenIMClient.getInstance().friendshipManager.removeBlacklist(new OnBase<String>() {
            @Override
            public void onSuccess(String result) {
                toast(getString(R.string.s_private_blacklist_off_success));
                initData();
            }
        }, mAdapter.getItem(position).getUserID());
    }
}
