/*
 * Shows red packet amount choices with a single selection tracked by adapter position and an
 * optional coupon badge on each row. Tapping a row selects it and reports its money string to the
 * listener. lockSelection pins the selection to one position, and taps elsewhere are rejected
 * until unlockSelection is called.
 */
package com.gardera.daxin.ui_im.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.hjq.shape.layout.ShapeRelativeLayout;
import com.gardera.daxin.R;
import com.gardera.daxin.app.AppAdapter;
import com.gardera.daxin.ui_im.bean.SendRedPacketMoney;
import com.gardera.daxin.utils.CurrencyFormatter;

/**
 * 发送红包错机红包金额选择
 */
public final class SendRedPacketLLSelectAdapter extends AppAdapter<SendRedPacketMoney> {
    private OnAmountCountListener mListener;

    /**
     * -1 means no row is selected; onBindView compares each position against this value.
     */
    private int selectedPosition = -1; // Default to no selected

    private boolean isShowCoupon=false;
    private boolean isLocked = false;
    private int lockedPosition = -1;
    private boolean isGuideMode = false;

    public boolean isLocked() {
        return isLocked;
    }

    /**
     * Sets the lock before selecting, then rebinds every row, so the locked row shows as selected.
     */
    public void lockSelection(int position) {
        isLocked = true;
        lockedPosition = position;
        isGuideMode = true;
        setSelectedPosition(position);
        notifyDataSetChanged();
    }

    public SendRedPacketLLSelectAdapter(Context context) {
        super(context);
    }

    public interface OnAmountCountListener {
        void onAmountCount(String amount);
    }

    public void setOnAmountCountListener(OnAmountCountListener listener) {
        this.mListener = listener;
    }

    /**
     * Rebinds only the old and new rows; for example, moving from 2 to 5 rebinds rows 2 and 5, and
     * an old value of -1 is skipped.
     */
    public void setSelectedPosition(int position) {
        int oldPosition = selectedPosition;
        selectedPosition = position;
        if (oldPosition != -1) {
            notifyItemChanged(oldPosition);
        }
        notifyItemChanged(selectedPosition);
    }

    public void setShowCoupon(boolean isShowCoupon){
        this.isShowCoupon=isShowCoupon;
    }

    /**
     * Clears the lock but keeps the current selection.
     */
    public void unlockSelection() {
        isLocked = false;
        lockedPosition = -1;
        isGuideMode = false;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public AppAdapter<SendRedPacketMoney>.AppViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder();
    }


    public final class ViewHolder extends AppAdapter<SendRedPacketMoney>.AppViewHolder {
        private final ShapeRelativeLayout rl_red_packet_bg;
        private final TextView item_send_redPacket_money_tv;
        private final LinearLayout ll_has_coupon;
        private final TextView tv_coupon_count;

        private ViewHolder() {
            super(R.layout.item_send_redpacket_ll);

            rl_red_packet_bg=findViewById(R.id.rl_red_packet_bg);
            item_send_redPacket_money_tv=findViewById(R.id.item_send_redPacket_money_tv);
            ll_has_coupon=findViewById(R.id.ll_has_coupon);
            tv_coupon_count=findViewById(R.id.tv_coupon_count);

            rl_red_packet_bg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int currentPosition = getViewHolderPosition();
                    if (currentPosition == RecyclerView.NO_POSITION) return;
                    
                    // 引导模式下，如果已锁定，只允许选择指定位置
                    if (isLocked && currentPosition != lockedPosition) {
                        return;
                    }
                    
                    setSelectedPosition(currentPosition);
                    
                    if (mListener != null) {
                        // The listener receives the item's money string unformatted, not the
                        // formatted text shown in the row.
                        mListener.onAmountCount(getItem(currentPosition).getMoney());
                    }
                }
            });
        }

        /**
         * A selected row gets the filled drawable with no stroke; an unselected row gets a
         * transparent background with a stroke of width 2. In both states the coupon badge shows
         * only when useCoupon is 1 and couponCount is above 0.
         */
        private void setStatus(boolean isSelect,int useCoupon,int couponCount) {
            if (isSelect){
                // 选中
                rl_red_packet_bg.setBackground(getDrawable(R.drawable.send_redpacket_select));
                rl_red_packet_bg.getShapeDrawableBuilder()
                        .setStrokeColor(getColor(com.hjq.base.R.color.transparent)) // 设置描边颜色
                        .setStrokeSize(0) // 设置描边宽度
                        .intoBackground();
                if (useCoupon==1&&couponCount>0){
                    //显示券
                    ll_has_coupon.setVisibility(View.VISIBLE);
                }else {
                    //隐藏券
                    ll_has_coupon.setVisibility(View.GONE);
                }
            }else {
                // 非选中
                rl_red_packet_bg.setBackground(getDrawable(com.hjq.base.R.color.transparent));
                rl_red_packet_bg.getShapeDrawableBuilder()
                        .setStrokeColor(getColor(R.color.im_bg_EFCFB0)) // 设置描边颜色
                        .setStrokeSize(2) // 设置描边宽度
                        .intoBackground();
                if (useCoupon==1&&couponCount>0){
                    //显示券
                    ll_has_coupon.setVisibility(View.VISIBLE);
                }else {
                    //隐藏券
                    ll_has_coupon.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public void onBindView(int position) {
            // The money string must parse as an int, or Integer.parseInt throws
            // NumberFormatException during binding; the parsed value is then formatted by
            // CurrencyFormatter.
            item_send_redPacket_money_tv.setText(CurrencyFormatter.formatPhpAmount(Integer.parseInt(getItem(position).getMoney())));
            // The count is shown with an "x" prefix, e.g. 3 becomes "x3", whether or not the badge
            // is visible.
            tv_coupon_count.setText("x"+ getItem(position).getCouponCount());
            // 设置选中状态
            setStatus(position == selectedPosition,getItem(position).getUseCoupon(),getItem(position).getCouponCount());
        }
    }
}
