/*
 * Lists fund records in a single-layout RecyclerView, one row per record showing its title, local
 * time and signed amount. Creation time and amount arrive as strings and are parsed to long on
 * each bind.
 */
package com.gardera.daxin.ui_im.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.gardera.daxin.R;
import com.gardera.daxin.app.AppAdapter;
import com.gardera.daxin.http.api_im.FundRecordsApi;
import com.gardera.daxin.utils.CurrencyFormatter;
import com.gardera.daxin.utils.IMTimeUtils;

public final class FundRecordsAdapter extends AppAdapter<FundRecordsApi.Bean.FundRecord> {
    private OnNoticeMenuListener mListener;
    public FundRecordsAdapter(Context context) {
        super(context);
    }

    public void setOnNoticeMenuListener(OnNoticeMenuListener listener) {
        mListener = listener;
    }

    @NonNull
    @Override
    public AppViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder();
    }

    public final class ViewHolder extends AppAdapter<FundRecordsApi.Bean.FundRecord>.AppViewHolder {
        private final TextView tv_item_fund_name = findViewById(R.id.tv_item_fund_name);
        private final TextView tv_item_fund_time = findViewById(R.id.tv_item_fund_time);
        private final TextView tv_item_fund_record = findViewById(R.id.tv_item_fund_record);
        private final View v_fund_record_line = findViewById(R.id.v_fund_record_line);
        private boolean isAdd;

        ViewHolder() {
            super(R.layout.item_fund_record);
        }

        @Override
        public void onBindView(int position) {
            FundRecordsApi.Bean.FundRecord bean = getItem(position);
            tv_item_fund_name.setText(bean.getTitle());
            // createAt is parsed with Long.parseLong and formatted by IMTimeUtils, and a
            // non-numeric string makes parseLong throw NumberFormatException.
            tv_item_fund_time.setText(IMTimeUtils.formatServerToLocal(Long.parseLong(bean.getCreateAt()), "yyyy-MM-dd HH:mm:ss"));
            // Positive amounts get an explicit plus sign. Zero and negative amounts are shown
            // exactly as CurrencyFormatter formats them, so 500 shows as "+" followed by the
            // formatted 500.
            if(Long.parseLong(bean.getAmount()) > 0){
                tv_item_fund_record.setText("+" + CurrencyFormatter.formatPhpAmount2(Long.parseLong(bean.getAmount())));
            }else {
                tv_item_fund_record.setText(CurrencyFormatter.formatPhpAmount2(Long.parseLong(bean.getAmount())));
            }
        }
    }

    public interface OnNoticeMenuListener {
        void onNoticeMenu(int position);
    }

}
