/*
 * Lists packet records by reusing the fund record row layout, with the group name and a coupon
 * label shown. The type passed at construction only picks which coupon label a coupon-paid record
 * shows. Row taps report the bound position to an optional listener.
 */
package com.gardera.daxin.ui_im.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.gardera.daxin.R;
import com.gardera.daxin.app.AppAdapter;
import com.gardera.daxin.http.api_im.SendingRecordsApi;
import com.gardera.daxin.utils.CurrencyFormatter;
import com.gardera.daxin.utils.IMTimeUtils;

public final class GrabbingRecordsAdapter extends AppAdapter<SendingRecordsApi.Bean.Record> {
    private OnRedDescListener mListener;
    /**
     * A value of 0 selects the send-coupon label, and any other value selects the grab-coupon
     * label.
     */
    private int type;
    public GrabbingRecordsAdapter(Context context,int type) {
        super(context);
        this.type = type;
    }

    public void setOnRedDescListener(OnRedDescListener listener) {
        mListener = listener;
    }

    @NonNull
    @Override
    public AppViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder();
    }

    public final class ViewHolder extends AppAdapter<SendingRecordsApi.Bean.Record>.AppViewHolder {
        private final LinearLayout ll_content = findViewById(R.id.ll_content);
        private final TextView tv_item_fund_name = findViewById(R.id.tv_item_fund_name);
        private final TextView tv_item_fund_time = findViewById(R.id.tv_item_fund_time);
        private final TextView tv_item_group_name = findViewById(R.id.tv_item_group_name);
        private final TextView tv_item_fund_record = findViewById(R.id.tv_item_fund_record);
        private final TextView tv_item_fund_coupon = findViewById(R.id.tv_item_fund_coupon);
        private final View v_fund_record_line = findViewById(R.id.v_fund_record_line);
        private boolean isAdd;

        ViewHolder() {
            super(R.layout.item_fund_record);
        }

        @Override
        public void onBindView(int position) {
            SendingRecordsApi.Bean.Record bean = getItem(position);
            // The group-name field of the shared fund record layout is switched on for each row
            // bound here.
            tv_item_group_name.setVisibility(View.VISIBLE);
            tv_item_fund_name.setText(bean.getPacketName());
            // freezeTime is turned into a string and parsed back to long before it is formatted as
            // local time.
            tv_item_fund_time.setText(IMTimeUtils.formatServerToLocal(Long.parseLong(String.valueOf(bean.getFreezeTime())), "yyyy-MM-dd HH:mm:ss"));
            tv_item_group_name.setText(bean.getGroupName());
            // Positive amounts get a plus sign, while zero and negative amounts are formatted as
            // they are.
            if (bean.getAmount() > 0) {
                tv_item_fund_record.setText("+" + CurrencyFormatter.formatPhpAmount2(bean.getAmount()));
            } else {
                tv_item_fund_record.setText(CurrencyFormatter.formatPhpAmount2(bean.getAmount()));
            }

            // The label shows only when useCoupon equals 1. Any other value hides it, which also
            // clears a label left over from a recycled row.
            if (bean.getUseCoupon() == 1) {
                tv_item_fund_coupon.setVisibility(View.VISIBLE);
                if (type == 0) {
                    tv_item_fund_coupon.setText(getString(R.string.s_coupon_send_coupon));
                } else {
                    tv_item_fund_coupon.setText(getString(R.string.s_coupon_grab_coupon));
                }

            }else{
                tv_item_fund_coupon.setVisibility(View.GONE);
            }

            // The listener field is read at tap time, so a listener set after binding still gets
            // the call. The position passed is the one this row was bound with.
            ll_content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(mListener!=null){
                        mListener.OnRedDesc(position);
                    }
                }
            });
        }
    }

    public interface OnRedDescListener {
        void OnRedDesc(int position);
    }

}
