/*
 * Lists a user's auto red packet records, one card each, with the amount, creation time,
 * grabbed/custody count, revenue and expenditure. Each card shows a status label and, for running
 * or paused records, a start/pause and end menu. Clicks on the card's buttons go to an
 * OnMenuListener, carrying the record id and, for start and end, the adapter position. After the
 * caller changes a record's state, it can call updateItemStatus to write the new status into the
 * data and rebind that one row.
 */
package com.gardera.daxin.ui_im.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.hjq.shape.layout.ShapeLinearLayout;
import com.hjq.shape.layout.ShapeRelativeLayout;
import com.gardera.daxin.R;
import com.gardera.daxin.app.AppAdapter;
import com.gardera.daxin.http.api_im.redPacket.AutoListApi;
import com.gardera.daxin.utils.CurrencyFormatter;
import com.gardera.daxin.utils.IMTimeUtils;

public final class AutoListAdapter extends AppAdapter<AutoListApi.Bean.AutoRecord> {

    /**
     * May be null; every click handler checks it before calling it, so clicks do nothing until a
     * listener is set.
     */
    private OnMenuListener mListener;

    /**
     * goDetail gets the id, revenue and expenditure as raw strings; onStart and onEnd get the id
     * parsed as an int plus the adapter position taken when the row was bound.
     */
    public interface OnMenuListener {
        void goDetail(String autoId, String revenue, String expenditure);

        void goGroup(String groupId);

        void onStart(boolean isStart, int autoId, int position);

        void onEnd(int autoId, int position);
    }

    public void setOnMenuListener(OnMenuListener listener) {
        mListener = listener;
    }

    public AutoListAdapter(Context context) {
        super(context);
    }

    /**
     * Positions below 0 or at or past getItemCount are ignored, so a stale index from an earlier
     * request makes no change; otherwise the bean is updated first so the rebind reads the new
     * status.
     */
    public void updateItemStatus(int position, int status) {
        if (position >= 0 && position < getItemCount()) {
            getItem(position).setStatus(status); // 更新数据模型
            notifyItemChanged(position); // 只刷新指定项
        }
    }

    @NonNull
    @Override
    public AppViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder();
    }

    public final class ViewHolder extends AppViewHolder {

        private final TextView tv_auto_total = findViewById(R.id.tv_auto_total);
        private final ShapeLinearLayout ll_back_to_group = findViewById(R.id.ll_back_to_group);
        private final TextView tv_auto_count = findViewById(R.id.tv_auto_count);
        private final TextView tv_auto_time = findViewById(R.id.tv_auto_time);
        private final RelativeLayout rl_go_detail = findViewById(R.id.rl_go_detail);
        private final TextView tv_auto_income = findViewById(R.id.tv_auto_income);
        private final TextView tv_auto_pay = findViewById(R.id.tv_auto_pay);
        private final TextView tv_auto_status = findViewById(R.id.tv_auto_status);
        private final LinearLayout ll_auto_menu = findViewById(R.id.ll_auto_menu);
        private final ShapeRelativeLayout rl_auto_start = findViewById(R.id.rl_auto_start);
        private final ImageView iv_auto_status = findViewById(R.id.iv_auto_status);
        private final TextView tv_auto_start = findViewById(R.id.tv_auto_start);
        private final ShapeRelativeLayout rl_auto_end = findViewById(R.id.rl_auto_end);

        private ViewHolder() {
            super(R.layout.item_auto_list);
        }

        /**
         * The green colour is set on every call because holders are recycled and statuses 2 and 3
         * turn the label red; without this a row reused from an ended record would stay red.
         */
        private void setAutoStatus(boolean on) {
            // 设置状态颜色
            tv_auto_status.setTextColor(getColor(R.color.im_textColor_11AD52));
            // 运行中
            if (on) {
                tv_auto_status.setText(getString(R.string.s_auto_status_working));
                iv_auto_status.setImageDrawable(getDrawable(R.drawable.item_auto_pause));
                tv_auto_start.setText(getString(R.string.s_auto_status_pause));
            } else {
                // 暂停
                tv_auto_status.setText(getString(R.string.s_auto_status_pause));
                iv_auto_status.setImageDrawable(getDrawable(R.drawable.item_auto_play));
                tv_auto_start.setText(getString(R.string.s_auto_start));
            }
        }

        /**
         * Colours only the text before the first slash: "3/10" has slashIndex 1, so "3" turns
         * orange and "/10" keeps the view's colour.
         */
        private void setColorText(String source, TextView textView) {
            SpannableString spannableString = new SpannableString(source);
            int slashIndex = source.indexOf('/');
            // A missing slash gives -1 and a leading slash gives 0; both skip the span and show
            // the text uncoloured.
            if (slashIndex > 0) {
                // 33 is the value of Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, so text inserted at either
                // end of the span is not coloured.
                spannableString.setSpan(new ForegroundColorSpan(getColor((R.color.im_bg_FC7D38))), 0, slashIndex, 33);
            }
            textView.setText(spannableString);
        }


        @SuppressLint("SetTextI18n")
        @Override
        public void onBindView(int position) {
            // Amount, creation time, revenue and expenditure are numeric strings read with
            // Long.parseLong; a non-numeric value throws NumberFormatException during binding.
            AutoListApi.Bean.AutoRecord item = getItem(position);
            // 自动红包金额
            tv_auto_total.setText(CurrencyFormatter.formatPhpAmount(Long.parseLong(item.getAmount()), false));
            // 时间
            tv_auto_time.setText(IMTimeUtils.formatServerToLocal(Long.parseLong(item.getCreatedAt()), "yyyy-MM-dd HH:mm:ss"));
            // The count reads grabbed count, a slash, then custody count, so the grabbed figure
            // gets the orange colour.
            setColorText(item.getGradCount() + "/" + item.getCustodyCount(), tv_auto_count);
            // 收益
            tv_auto_income.setText("+" + CurrencyFormatter.formatPhpAmount(Long.parseLong(item.getRevenue()), false));
            // 支出
            tv_auto_pay.setText("-" + CurrencyFormatter.formatPhpAmount(Long.parseLong(item.getExpenditure()), false));
            // 状态
            switch (item.getStatus()) {
                // Status 0 shows the menu with the running label and the pause action.
                case 0:
                    ll_auto_menu.setVisibility(View.VISIBLE);
                    setAutoStatus(true);
                    break;
                // Status 1 shows the menu with the paused label and the start action.
                case 1:
                    ll_auto_menu.setVisibility(View.VISIBLE);
                    setAutoStatus(false);
                    break;
                // Ended records hide the menu, so the start and end buttons can't be clicked.
                case 2:
                    tv_auto_status.setTextColor(getColor(R.color.im_textColor_E93838));
                    tv_auto_status.setText(getString(R.string.s_auto_status_end));
                    ll_auto_menu.setVisibility(View.GONE);
                    break;
                case 3:
                    tv_auto_status.setTextColor(getColor(R.color.im_textColor_E93838));
                    tv_auto_status.setText(getString(R.string.s_auto_status_fail));
                    ll_auto_menu.setVisibility(View.GONE);
                    break;
                // An unknown status only resets the colour and hides the menu; the label keeps
                // whatever text the holder last showed.
                default:
                    tv_auto_status.setTextColor(getColor(R.color.im_textColor_222));
                    ll_auto_menu.setVisibility(View.GONE);
                    break;
            }

            // All four listeners are set again on every bind, so each one captures this bind's
            // item and position, not those of a record the holder showed before.
            ll_back_to_group.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.goGroup(item.getGroupID());
                    }
                }
            });

            rl_go_detail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.goDetail(item.getId(), item.getRevenue(), item.getExpenditure());
                    }
                }
            });

            rl_auto_start.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        // isStart is true only when the record has status 0 at click time; after
                        // updateItemStatus the rebind gives the new value. The id must parse as an
                        // int.
                        mListener.onStart(item.getStatus() == 0, Integer.parseInt(item.getId()), position);
                    }
                }
            });

            rl_auto_end.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        // Passes the position so the caller can later call updateItemStatus on the
                        // same row.
                        mListener.onEnd(Integer.parseInt(item.getId()), position);
                    }
                }
            });
        }
    }
}
