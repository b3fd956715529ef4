/*
 * Shows a paged list of red-packet records, either sent (type 0) or grabbed (type 1), chosen by
 * the type passed to start. initView binds the views, builds the adapter and sets the title from
 * the type. initData then starts an automatic refresh, whose onRefresh callback resets to page 1
 * and calls getList. Pulling up to load more advances pageNum and calls getList again, and the
 * results are added to the list instead of replacing it. Tapping a row's detail opens the packet
 * screen, and clicks on the back and hint icons pass through the single-click join point before
 * the real handler runs.
 */
package com.gardera.daxin.ui_im.activity.setting;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.flyjingfish.android_aop_annotation.AndroidAopJoinPoint;
import com.flyjingfish.android_aop_annotation.aop_anno.AopKeep;
import com.flyjingfish.android_aop_core.annotations.SingleClick;
import com.hjq.base.BaseDialog;
import com.hjq.bar.TitleBar;
import com.hjq.http.EasyHttp;
import com.hjq.http.config.IRequestApi;
import com.hjq.http.listener.HttpCallbackProxy;
import com.hjq.shape.layout.ShapeRecyclerView;
import com.gardera.daxin.R;
import com.gardera.daxin.app.AppActivity;
import com.gardera.daxin.http.api_im.GrabbingRecordsApi;
import com.gardera.daxin.http.api_im.SendingRecordsApi;
import com.gardera.daxin.http.model.HttpData;
import com.gardera.daxin.ui_im.activity.chat.DiceDescActivity;
import com.gardera.daxin.ui_im.activity.chat.RedPacketDescActivity;
import com.gardera.daxin.ui_im.adapter.GrabbingRecordsAdapter;
import com.gardera.daxin.ui_im.bean.ChatDescToReadPacketDesc;
import com.gardera.daxin.ui_im.dialog.GrabbingHelpDialog;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;

import java.util.List;

public final class FundGrabbingActivity extends AppActivity
        implements OnRefreshLoadMoreListener {
    /**
     * Intent extra keys shared by start, which writes them, and by initView and getList, which
     * read them back.
     */
    private static final String INTENT_KEY_TYPE = "type";
    private static final String INTENT_KEY_AMOUNT = "amount";

    private ImageView iv_grabbing_records_back;
    private TextView tv_grabbing_records_titleName;
    private TextView tv_grabbing_balance;
    private ImageView iv_grabbing_hint;
    private SmartRefreshLayout rl_grabbing_refresh;
    private ShapeRecyclerView rv_grabbing_list;

    /**
     * Holds the join point built on the first click; volatile so the double-checked test in
     * onClick sees a fully built object.
     */
    private volatile AndroidAopJoinPoint onClick$$0ce1dc268a28acd9e344d5d8826d4160$$AndroidAOPField;

    /**
     * 0 selects sent records and 1 grabbed records; it picks the title, the hint text and which
     * request getList builds.
     */
    private int type = 0;

    /**
     * 页数
     */
    private int pageNum = 1;
    /**
     * Sent with every request as the page size, together with pageNum.
     */
    private int pageSize = 50;

    private GrabbingRecordsAdapter mAdapter;

    /**
     * The amount is an already formatted string from the caller, which getList later shows in the
     * balance view.
     */
    public static void start(Context context, int type, String totalAmount) {
        Intent intent = new Intent(context, FundGrabbingActivity.class);
        intent.putExtra(INTENT_KEY_TYPE, type);
        intent.putExtra(INTENT_KEY_AMOUNT, totalAmount);
        context.startActivity(intent);
    }


    @Override
    public int getLayoutId() {
        return R.layout.activity_grabbing_records;
    }

    @Override
    public void initView() {
        iv_grabbing_records_back = findViewById(R.id.iv_grabbing_records_back);
        tv_grabbing_records_titleName = findViewById(R.id.tv_grabbing_records_titleName);
        tv_grabbing_balance = findViewById(R.id.tv_grabbing_balance);
        iv_grabbing_hint = findViewById(R.id.iv_grabbing_hint);
        rl_grabbing_refresh = findViewById(R.id.rl_grabbing_refresh);
        rv_grabbing_list = findViewById(R.id.rv_grabbing_list);

        // Both icons are handled by this activity, so their taps go through onClick and its join
        // point.
        setOnClickListener(iv_grabbing_records_back, iv_grabbing_hint);
        rl_grabbing_refresh.setOnRefreshLoadMoreListener(this);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext()); // 创建一个默认的 LayoutManager
        rv_grabbing_list.setLayoutManager(mLayoutManager);
        // The adapter reads the type straight from the intent, because the type field is only
        // set below.
        mAdapter = new GrabbingRecordsAdapter(getContext(), getInt(INTENT_KEY_TYPE));
        // The adapter reports the row position, which openRecordDetail turns back into a record.
        mAdapter.setOnRedDescListener(position -> {
            openRecordDetail(position);
        });
        rv_grabbing_list.setAdapter(mAdapter);


        type = getInt(INTENT_KEY_TYPE);
        // A type other than 0 or 1 leaves the title set by the layout.
        if (type == 0) {
            tv_grabbing_records_titleName.setText(getString(R.string.s_fund_record_send_red));
        } else if (type == 1) {
            tv_grabbing_records_titleName.setText(getString(R.string.s_fund_record_grab_red));
        }


    }

    @Override
    public void initData() {
        // autoRefresh fires onRefresh, so the first page loads through the same path as a manual
        // pull to refresh.
        rl_grabbing_refresh.autoRefresh();

    }


    @Override
    @AopKeep(keepName = "onClick")
    @SingleClick(1000L)
    public void onClick(View view) {
        // Lazily builds the join point that routes the click through the click-throttling aspect
        if (onClick$$0ce1dc268a28acd9e344d5d8826d4160$$AndroidAOPField == null) {
            // Checked again under the lock, so two clicks racing past the first test still build
            // only one join point.
            synchronized (this) {
                if (onClick$$0ce1dc268a28acd9e344d5d8826d4160$$AndroidAOPField == null) {
                    AndroidAopJoinPoint point = new AndroidAopJoinPoint("com_gardera_daxin_ui_im_activity_setting_FundGrabbingActivity$Invoke7c67c40f72abd52d07ac298f57586d51",
                            FundGrabbingActivity.class, "onClick",
                            "onClick$$0ce1dc268a28acd9e344d5d8826d4160$$AndroidAOP", this);
                    point.k = new String[0];
                    point.c_3 = new Class[]{View.class};
                    point.e = new String[]{"view"};
                    point.d = void.class;
                    point.c(new FundGrabbingActivity$Invoke7c67c40f72abd52d07ac298f57586d51());
                    onClick$$0ce1dc268a28acd9e344d5d8826d4160$$AndroidAOPField = point;
                }
            }
        }
        onClick$$0ce1dc268a28acd9e344d5d8826d4160$$AndroidAOPField.b(new Object[]{view});
    }

    /**
     * Holds the actual click logic; the invoker class calls it by this exact name, which the keep
     * annotation preserves.
     */
    @AopKeep(keepName = "onClick$$0ce1dc268a28acd9e344d5d8826d4160$$AndroidAOP")
    public final void onClick$$0ce1dc268a28acd9e344d5d8826d4160$$AndroidAOP(View view) {
        if (view == iv_grabbing_records_back) {
            finish();
        } else if (view == iv_grabbing_hint) {
            // Stays empty when type is neither 0 nor 1, and the dialog is then built with an empty
            // hint.
            String amountHint = "";
            if (type == 0) {
                amountHint = getString(R.string.s_fund_record_amount_send_hint);
            } else if (type == 1) {
                amountHint = getString(R.string.s_fund_record_amount_hint);
            }
            new GrabbingHelpDialog.Builder(getContext(), amountHint)
                    .setListener(new GrabbingHelpDialog.OnListener() {

                        @Override
                        public void onClose(BaseDialog dialog) {
                            // Closing only dismisses the dialog; nothing else on the screen
                            // changes.
                            dialog.dismiss();
                        }

                    })
                    .show();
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
        // The page is advanced before the request and is rolled back if the request fails, so the
        // next load-more asks for that page again.
        pageNum++;
        getList(true);
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        // A refresh always restarts from page 1, so the list is rebuilt from the first page.
        pageNum = 1;
        getList(false);
    }


    /**
     * Builds the sent or grabbed request for the current pageNum and posts it; isLoadMore decides
     * which spinner to stop and whether results replace or extend the list. Both record types are
     * parsed as SendingRecordsApi.Bean.
     */
    private void getList(boolean isLoadMore) {
        IRequestApi api = null;
        if (type == 0) {
            api = new SendingRecordsApi().setPageNum(pageNum).setPageSize(pageSize);
        } else if (type == 1) {
            api = new GrabbingRecordsApi().setPageNum(pageNum).setPageSize(pageSize);
        }
        EasyHttp.post(this)
                .api(api)
                .request(new HttpCallbackProxy<HttpData<SendingRecordsApi.Bean>>(this) {


                    @Override
                    public void onHttpFail(Throwable e) {
                        super.onHttpFail(e);
                        e.printStackTrace();
                        if (isLoadMore) {
                            // Undoes the increment from onLoadMore; for example, a failed load of
                            // page 3 leaves pageNum at 2, so the next load-more asks for page 3
                            // again.
                            pageNum--;
                            rl_grabbing_refresh.finishLoadMore();
                        } else {
                            rl_grabbing_refresh.finishRefresh();
                        }

                    }

                    @Override
                    public void onHttpSuccess(HttpData<SendingRecordsApi.Bean> data) {
                        // The spinner is stopped before the code is checked, so it also ends when
                        // the server answers with a non-200 code.
                        if (isLoadMore) {
                            rl_grabbing_refresh.finishLoadMore();
                        } else {
                            rl_grabbing_refresh.finishRefresh();
                        }
                        if (data.getCode() == 200 && data.getData() != null) {
                            // The balance view shows the amount passed through start, not a value
                            // from the response.
                            tv_grabbing_balance.setText(getString(INTENT_KEY_AMOUNT));

                            List<SendingRecordsApi.Bean.Record> records = data.getData().getRecords();
                            // A refresh clears and replaces the rows, while a load-more appends
                            // the new page after them.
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

    /**
     * The position from the adapter callback is used unchanged as the item index.
     */
    private void openRecordDetail(int position) {
        SendingRecordsApi.Bean.Record record = mAdapter.getItem(position);
        toReadPacketDesc(record);

    }

    private void toReadPacketDesc(SendingRecordsApi.Bean.Record record) {
        int packetID = record.getPacketID();
        // A packet ID of -1 is turned away with the detail-failure toast, and no detail screen is
        // started.
        if (packetID == -1) {
            toast(getString(R.string.s_cd_redWars_detail_fail));
            return;
        }
        ChatDescToReadPacketDesc data = new ChatDescToReadPacketDesc();
        data.packetID = packetID;
        // Every detail opened from this list is given status 2.
        data.status = 2;
        data.groupType = record.getGroupType();
        // type 5 is a dice packet
        if (record.getType() != 5) {
            RedPacketDescActivity.start(this, data);

        } else {
            DiceDescActivity.start(this, data);
        }
    }
}
