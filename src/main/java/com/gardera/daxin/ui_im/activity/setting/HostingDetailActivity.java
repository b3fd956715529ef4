/*
 * Shows one custody task's totals and pages through its fund records. start passes the task id and
 * the two amounts as text, and initData formats the amounts, parses the id and triggers the first
 * refresh. onRefresh resets to page 1 and replaces the list, while onLoadMore moves to the next
 * page and appends; both go through getList, which posts AutoDetailApi with the shared
 * custodyTaskID and pageNum. Each answer ends the matching spinner, decides from the total count
 * whether load-more stays on, and switches between the list and the empty view.
 */
package com.gardera.daxin.ui_im.activity.setting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.hjq.http.EasyHttp;
import com.hjq.http.listener.HttpCallbackProxy;
import com.gardera.daxin.R;
import com.gardera.daxin.app.AppActivity;
import com.gardera.daxin.http.api_im.redPacket.AutoDetailApi;
import com.gardera.daxin.http.model.HttpData;
import com.gardera.daxin.ui_im.adapter.AutoRecordsAdapter;
import com.gardera.daxin.utils.CurrencyFormatter;
import com.gardera.daxin.utils.LogUtil;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;

import java.util.List;

/**
 * Details of one auto-grab (custody) task: its income and expenses as the caller computed them, and
 * the task's fund records, paged through AutoDetailApi.
 */
public final class HostingDetailActivity extends AppActivity implements OnRefreshLoadMoreListener {

    private static final String INTENT_KEY_ID = "AUTO_ID";
    private static final String INTENT_KEY_REVENUE = "REVENUE";
    private static final String INTENT_KEY_EXPENDITURE = "EXPENDITURE";

    private TextView tv_hosting_detail_revenue;
    private TextView tv_hosting_detail_expenditure;
    private SmartRefreshLayout rl_hosting_detail_refresh;
    private RecyclerView rv_hosting_detail;
    private RelativeLayout rl_hosting_detail_no_result;

    private AutoRecordsAdapter mAdapter;

    /**
     * Stays 0 when the id cannot be parsed, but then no request is made, because initData returns
     * before autoRefresh.
     */
    private int custodyTaskID;
    /**
     * 1-based page of the current request; onLoadMore raises it before asking, and a failed
     * load-more lowers it again so the same page is asked for next time.
     */
    private int pageNum = 1;
    private final int pageSize = 50;

    /**
     * autoId is the task id; revenue and expenditure are amounts in the smallest unit, as decimal
     * text. The auto-grab end card starts this screen from the application context.
     */
    public static void start(Context context, String autoId, String revenue, String expenditure) {
        Intent intent = new Intent(context, HostingDetailActivity.class);
        intent.putExtra(INTENT_KEY_ID, autoId);
        intent.putExtra(INTENT_KEY_REVENUE, revenue);
        intent.putExtra(INTENT_KEY_EXPENDITURE, expenditure);
        // An Activity context keeps the screen in the caller's task; any other context needs
        // NEW_TASK to start an activity.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_hosting_detail;
    }

    @Override
    public void initView() {
        tv_hosting_detail_revenue = findViewById(R.id.tv_hosting_detail_revenue);
        tv_hosting_detail_expenditure = findViewById(R.id.tv_hosting_detail_expenditure);
        rl_hosting_detail_refresh = findViewById(R.id.rl_hosting_detail_refresh);
        rv_hosting_detail = findViewById(R.id.rv_hosting_detail);
        rl_hosting_detail_no_result = findViewById(R.id.rl_hosting_detail_no_result);

        rl_hosting_detail_refresh.setOnRefreshLoadMoreListener(this);
        rv_hosting_detail.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new AutoRecordsAdapter(getContext());
        rv_hosting_detail.setAdapter(mAdapter);
    }

    @Override
    public void initData() {
        // The signs are added here, not by formatAmount: revenue shows with a plus, expenditure
        // with a minus.
        tv_hosting_detail_revenue.setText("+" + formatAmount(getString(INTENT_KEY_REVENUE)));
        tv_hosting_detail_expenditure.setText("-" + formatAmount(getString(INTENT_KEY_EXPENDITURE)));
        try {
            // A missing id reaches parseInt as null, which also throws NumberFormatException, so
            // it takes the same path as bad text.
            custodyTaskID = Integer.parseInt(getString(INTENT_KEY_ID));
        } catch (NumberFormatException e) {
            // Without a task id there is nothing to list.
            LogUtil.e(LogUtil.IM, "托管详情任务ID无效: " + getString(INTENT_KEY_ID));
            showNoResult(true);
            return;
        }
        rl_hosting_detail_refresh.autoRefresh();
    }

    private static String formatAmount(String amount) {
        // A null or empty amount displays as zero.
        if (TextUtils.isEmpty(amount)) {
            amount = "0";
        }
        try {
            return CurrencyFormatter.formatPhpAmount(Long.parseLong(amount), false);
        } catch (NumberFormatException e) {
            // Text that does not parse as a long, such as "12.5", is shown as given.
            return amount;
        }
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        // A refresh always restarts from the first page and replaces the adapter data.
        pageNum = 1;
        getList(false);
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        pageNum++;
        getList(true);
    }

    private void getList(boolean isLoadMore) {
        EasyHttp.post(this)
                .api(new AutoDetailApi().setCustodyTaskID(custodyTaskID).setPageNum(pageNum).setPageSize(pageSize))
                .request(new HttpCallbackProxy<HttpData<AutoDetailApi.Bean>>(this) {
                    @Override
                    public void onHttpSuccess(@NonNull HttpData<AutoDetailApi.Bean> result) {
                        finishLoading(isLoadMore);
                        // A non-200 code or missing data counts as a failure: the message is
                        // toasted, the list and empty view stay as they were, and a load-more
                        // gives back its page number.
                        if (result.getCode() != 200 || result.getData() == null) {
                            toast(result.getMessage());
                            if (isLoadMore) {
                                pageNum--;
                            }
                            return;
                        }
                        List<AutoDetailApi.Bean.AutoRecord> records = result.getData().getRecords();
                        if (isLoadMore) {
                            // A null page appends nothing on load-more, while a refresh hands
                            // setData whatever came back, null included.
                            if (records != null) {
                                mAdapter.addData(records);
                            }
                        } else {
                            mAdapter.setData(records);
                        }
                        // Load-more stays on while fewer records are shown than the task has.
                        rl_hosting_detail_refresh.setEnableLoadMore(mAdapter.getCount() < result.getData().getTotalCount());
                        // The empty view follows the adapter's whole count, so an empty later page
                        // does not hide rows already shown.
                        showNoResult(mAdapter.getCount() == 0);
                    }

                    @Override
                    public void onHttpFail(@NonNull Throwable throwable) {
                        super.onHttpFail(throwable);
                        finishLoading(isLoadMore);
                        if (isLoadMore) {
                            pageNum--;
                        }
                        // After a failed first load the empty view appears; rows loaded earlier
                        // stay visible.
                        showNoResult(mAdapter.getCount() == 0);
                    }
                });
    }

    private void finishLoading(boolean isLoadMore) {
        // Each request closes the spinner it started: the footer for a load-more, the header for a
        // refresh.
        if (isLoadMore) {
            rl_hosting_detail_refresh.finishLoadMore();
        } else {
            rl_hosting_detail_refresh.finishRefresh();
        }
    }

    private void showNoResult(boolean empty) {
        // The list and the empty view are never visible together.
        rl_hosting_detail_no_result.setVisibility(empty ? View.VISIBLE : View.GONE);
        rv_hosting_detail.setVisibility(empty ? View.GONE : View.VISIBLE);
    }
}
