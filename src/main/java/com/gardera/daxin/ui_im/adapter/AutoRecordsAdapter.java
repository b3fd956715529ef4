/*
 * Lists the entries of one auto red packet in the fund record layout. Each row shows the entry
 * title, its creation time converted from server time to local time, its peso amount and its group
 * name.
 */
package com.gardera.daxin.ui_im.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.gardera.daxin.R;
import com.gardera.daxin.app.AppAdapter;
import com.gardera.daxin.http.api_im.redPacket.AutoDetailApi;
import com.gardera.daxin.utils.CurrencyFormatter;
import com.gardera.daxin.utils.IMTimeUtils;

public final class AutoRecordsAdapter extends AppAdapter<AutoDetailApi.Bean.AutoRecord> {

    /**
     * Held for callers through setOnNoticeMenuListener; onBindView registers no click handler that
     * calls it.
     */
    private OnNoticeMenuListener mListener;

    public AutoRecordsAdapter(Context context) {
        super(context);
    }

    public interface OnNoticeMenuListener {

        void onNoticeMenu(int position);

    }

    public void setOnNoticeMenuListener(OnNoticeMenuListener listener) {
        mListener = listener;
    }

    @NonNull
    @Override
    public AppViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder();
    }

    public final class ViewHolder extends AppViewHolder {

        private final TextView tv_item_fund_name = findViewById(R.id.tv_item_fund_name);
        private final TextView tv_item_fund_time = findViewById(R.id.tv_item_fund_time);
        private final TextView tv_item_fund_record = findViewById(R.id.tv_item_fund_record);
        private final TextView tv_item_group_name = findViewById(R.id.tv_item_group_name);
        private final View v_fund_record_line = findViewById(R.id.v_fund_record_line);

        private boolean isAdd;

        private ViewHolder() {
            super(R.layout.item_fund_record);
        }

        @Override
        public void onBindView(int position) {
            AutoDetailApi.Bean.AutoRecord autoRecord = getItem(position);
            tv_item_fund_name.setText(autoRecord.getTitle());
            // createAt and amount must be numeric strings; Long.parseLong throws
            // NumberFormatException otherwise.
            tv_item_fund_time.setText(IMTimeUtils.formatServerToLocal(Long.parseLong(autoRecord.getCreateAt()), "yyyy-MM-dd HH:mm:ss"));
            tv_item_fund_record.setText(CurrencyFormatter.formatPhpAmount(Long.parseLong(autoRecord.getAmount()), false));

            // Made visible on every bind because the shared fund record layout can hide the group
            // name, and recycled views keep their last visibility.
            tv_item_group_name.setVisibility(View.VISIBLE);
            tv_item_group_name.setText(autoRecord.getGroupName());
        }
    }
}
