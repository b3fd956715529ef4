/*
 * Shows the user's fund summary together with a paged list of fund records. Each refresh or
 * load-more first posts MyFundBalanceApi to fill the balance, red-packet, total, commission,
 * sending and grab views. Only when that returns code 200 with data does it call getList for the
 * records page. pageNum is shared by both steps and is rolled back whenever a load-more does not
 * complete. The grabbing and sending rows open FundGrabbingActivity with type 1 or 0 and the total
 * text currently on screen, and clicks pass through a single-click join point before the handler
 * runs.
 */
package com.gardera.daxin.ui_im.activity.setting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import com.gardera.daxin.http.api_im.FundRecordsApi;
import com.gardera.daxin.http.api_im.MyFundBalanceApi;
import com.gardera.daxin.http.model.HttpData;
import com.gardera.daxin.manager.ChargeHintManager;
import com.gardera.daxin.ui_im.adapter.FundRecordsAdapter;
import com.gardera.daxin.utils.CurrencyFormatter;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;

import java.util.List;

public final class FundRecordsActivity extends AppActivity implements OnRefreshLoadMoreListener {


    private ImageView iv_fund_records_back;
    private TextView tv_fund_balance;
    private TextView tv_fund_red_packet;
    private TextView tv_fund_ex;
    private RelativeLayout ll_fund_ex;
    private TextView tv_fund_grab_red;
    private SmartRefreshLayout rl_funds_refresh;
    private ShapeRecyclerView rv_funds_list;
    private FundRecordsAdapter mAdapter;
    private RelativeLayout ll_fund_sending;
    private TextView tv_sending;
    private RelativeLayout ll_fund_grab_red;
    private RelativeLayout ll_fund_grabbing;
    private TextView tv_fund_total;

    /**
     * Holds the join point built on the first click; volatile so the double-checked test in
     * onClick sees a fully built object.
     */
    private volatile AndroidAopJoinPoint onClick$$9a869f5fb397d570ebc8414a5eaa5814$$AndroidAOPField;

    /**
     * Page the next getList asks for; onRefresh resets it to 1, onLoadMore advances it, and failed
     * load-mores step it back.
     */
    private int pageNum = 1;
    private int pageSize = 50;

    /**
     * A context that is not an activity gets FLAG_ACTIVITY_NEW_TASK, which Android needs to start
     * an activity from outside an activity task.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, FundRecordsActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }


    @Override
    public int getLayoutId() {
        return R.layout.activity_fund_records;
    }

    @Override
    public void initData() {
        // Passes the activity_fund key to the charge hint manager, which decides whether a hint
        // appears.
        ChargeHintManager.getInstance(this).tryShowChargeHint("activity_fund");
        // autoRefresh fires onRefresh, which calls getBalance(false) for the first load.
        rl_funds_refresh.autoRefresh();


    }

    @Override
    public void initView() {
        iv_fund_records_back = findViewById(R.id.iv_fund_records_back);
        tv_fund_balance = findViewById(R.id.tv_fund_balance);
        tv_fund_red_packet = findViewById(R.id.tv_fund_red_packet);
        tv_fund_ex = findViewById(R.id.tv_fund_ex);
        ll_fund_ex = findViewById(R.id.ll_fund_ex);
        ll_fund_grab_red = findViewById(R.id.ll_fund_grab_red);
        ll_fund_grabbing = findViewById(R.id.ll_fund_grabbing);
        tv_fund_grab_red = findViewById(R.id.tv_fund_grab_red);
        rl_funds_refresh = findViewById(R.id.rl_funds_refresh);
        rv_funds_list = findViewById(R.id.rv_funds_list);
        ll_fund_sending = findViewById(R.id.ll_fund_sending);
        tv_fund_total = findViewById(R.id.tv_fund_total);
        tv_sending = findViewById(R.id.tv_sending);

        // All five views are handled by this activity, so their taps go through onClick and its
        // join point.
        setOnClickListener(iv_fund_records_back, ll_fund_ex, ll_fund_grab_red, ll_fund_grabbing, ll_fund_sending);
        rl_funds_refresh.setOnRefreshLoadMoreListener(this);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext()); // 创建一个默认的 LayoutManager
        rv_funds_list.setLayoutManager(mLayoutManager);
        mAdapter = new FundRecordsAdapter(getContext());
        rv_funds_list.setAdapter(mAdapter);


    }

    @Override
    @AopKeep(keepName = "onClick")
    @SingleClick(1000L)
    public void onClick(View view) {
        // Lazily builds the join point that routes the click through the click-throttling aspect
        if (onClick$$9a869f5fb397d570ebc8414a5eaa5814$$AndroidAOPField == null) {
            // Checked again under the lock, so two clicks racing past the first test still build
            // only one join point.
            synchronized (this) {
                if (onClick$$9a869f5fb397d570ebc8414a5eaa5814$$AndroidAOPField == null) {
                    AndroidAopJoinPoint point = new AndroidAopJoinPoint("com_gardera_daxin_ui_im_activity_setting_FundRecordsActivity$Invoke9f583276c714d6d92532cc9715b4e705",
                            FundRecordsActivity.class, "onClick",
                            "onClick$$9a869f5fb397d570ebc8414a5eaa5814$$AndroidAOP", this);
                    point.k = new String[0];
                    point.c_3 = new Class[]{View.class};
                    point.e = new String[]{"view"};
                    point.d = void.class;
                    point.c(new FundRecordsActivity$Invoke9f583276c714d6d92532cc9715b4e705());
                    onClick$$9a869f5fb397d570ebc8414a5eaa5814$$AndroidAOPField = point;
                }
            }
        }
        onClick$$9a869f5fb397d570ebc8414a5eaa5814$$AndroidAOPField.b(new Object[]{view});
    }

    /**
     * Holds the actual click logic; the invoker class calls it by this exact name, which the keep
     * annotation preserves.
     */
    @AopKeep(keepName = "onClick$$9a869f5fb397d570ebc8414a5eaa5814$$AndroidAOP")
    public final void onClick$$9a869f5fb397d570ebc8414a5eaa5814$$AndroidAOP(View view) {
        if (view == iv_fund_records_back) {
            finish();
        } else if (view == ll_fund_ex) {
        } else if (view == ll_fund_grab_red) {
        } else if (view == ll_fund_grabbing) {
            // Passes the grab total as shown; before a balance response arrives this is whatever
            // text the layout holds.
            FundGrabbingActivity.start(getContext(), 1, tv_fund_grab_red.getText().toString());

        } else if (view == ll_fund_sending) {
            // 发送红包
            FundGrabbingActivity.start(getContext(), 0, tv_sending.getText().toString());
        }

    }

    @Override
    public void onTitleClick(TitleBar titleBar) {

    }

    @Override
    public void onRightClick(TitleBar titleBar) {

    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        // The page is advanced before the request and is rolled back on failure.
        pageNum++;
        // A load-more fetches the balance again before the next records page, not only the
        // records.
        getBalance(true);
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        pageNum = 1;
        getBalance(false);
    }


    /**
     * Posts the balance request, fills the summary views and then calls getList with the same
     * isLoadMore flag, so records load only after a successful balance response. When getList is
     * not reached, this method stops the matching spinner itself.
     */
    private void getBalance(boolean isLoadMore) {
        EasyHttp.post(this).api(new MyFundBalanceApi()).request(new HttpCallbackProxy<HttpData<MyFundBalanceApi.Bean>>(this) {
            @Override public void onHttpFail(@NonNull Throwable e) {
                super.onHttpFail(e);
                e.printStackTrace();
                if (isLoadMore) {
                    pageNum--;
                    rl_funds_refresh.finishLoadMore();
                } else {
                    rl_funds_refresh.finishRefresh();
                }
            }


            @Override public void onHttpSuccess(@NonNull HttpData<MyFundBalanceApi.Bean> result) {
                // If the code is not 200 or the data is null, the list is not fetched. The refresh
                // spinner is finished on this path instead.
                if (result.getCode() == 200 && result.getData() != null) {
                    tv_fund_balance.setText(CurrencyFormatter.formatPhpAmount(result.getData().getBalance(), false));
                    tv_fund_red_packet.setText(CurrencyFormatter.formatPhpAmount(result.getData().getPacketRevenue(), false));

                    // Balance and grab amount are added as raw longs before formatting; for
                    // example, 1500 plus 250 gives 1750, which is formatted once.
                    long totalGold = result.getData().getBalance() + result.getData().getGrade();
                    tv_fund_total.setText(CurrencyFormatter.formatPhpAmount(totalGold, false));
                    // Zero commission hides the exchange row with INVISIBLE, so the row keeps its
                    // space in the layout.
                    if (result.getData().getCommission() == 0) {
                        ll_fund_ex.setVisibility(View.INVISIBLE);
                    } else {
                        ll_fund_ex.setVisibility(View.VISIBLE);
                        tv_fund_ex.setText(CurrencyFormatter.formatPhpAmount(result.getData().getCommission(), false));
                    }
                    tv_sending.setText(CurrencyFormatter.formatPhpAmount(result.getData().getProgressRedPacketAmount(), false));
                    tv_fund_grab_red.setText(CurrencyFormatter.formatPhpAmount(result.getData().getGrade(), false));
                    // The spinner is left running here; getList stops it when the records response
                    // arrives.
                    getList(isLoadMore);

                } else if (isLoadMore) {
                    // Rolled back as on failure, because getList does not run to use the advanced
                    // page.
                    pageNum--;
                    rl_funds_refresh.finishLoadMore();
                } else {
                    rl_funds_refresh.finishRefresh();
                }
            }
        });
    }

    /**
     * Posts the records request for the current pageNum, stops the spinner chosen by isLoadMore,
     * and on code 200 replaces or extends the adapter's rows.
     */
    private void getList(boolean isLoadMore) {
        EasyHttp.post(this).api(new FundRecordsApi().setPageNum(pageNum).setPageSize(pageSize)).request(new HttpCallbackProxy<HttpData<FundRecordsApi.Bean>>(this) {


            @Override
            public void onHttpFail(Throwable e) {
                super.onHttpFail(e);
                e.printStackTrace();
                if (isLoadMore) {
                    pageNum--;
                    rl_funds_refresh.finishLoadMore();
                } else {
                    rl_funds_refresh.finishRefresh();
                }

            }

            @Override
            public void onHttpSuccess(HttpData<FundRecordsApi.Bean> data) {
                // The spinner is stopped before the code is checked, so it also ends on a non-200
                // answer.
                if (isLoadMore) {
                    rl_funds_refresh.finishLoadMore();
                } else {
                    rl_funds_refresh.finishRefresh();
                }
                if (data.getCode() == 200 && data.getData() != null) {
                    List<FundRecordsApi.Bean.FundRecord> records = data.getData().getRecords();
                    // A refresh clears and replaces the rows, while a load-more appends the new
                    // page after them.
                    if (!isLoadMore) {
                        mAdapter.clearData();
                        mAdapter.setData(records);
                    } else {
                        mAdapter.addData(records);
                    }
                }
            }
        });
    }
}
