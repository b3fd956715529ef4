/*
 * Shows a grid of red packet amounts for auto grab and keeps at most one highlighted as the user's
 * choice. A click on an item's background moves the selection, rebinds the old and new rows, and
 * passes that item's money string to the registered listener. While a lock is on, only the locked
 * position answers clicks. Binding parses each item's money as an integer, formats it as a peso
 * amount and draws the row as selected or not by comparing its position with selectedPosition.
 */
package com.gardera.daxin.ui_im.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.hjq.shape.layout.ShapeRelativeLayout;
import com.gardera.daxin.R;
import com.gardera.daxin.app.AppAdapter;
import com.gardera.daxin.ui_im.bean.SendRedPacketMoney;
import com.gardera.daxin.utils.CurrencyFormatter;

public final class AutoGrabAdapter extends AppAdapter<SendRedPacketMoney> {

    /**
     * -1 means nothing is selected; onBindView highlights only the row whose position equals this
     * value.
     */
    private int selectedPosition = -1;
    /**
     * When true, the click handler accepts only a click on lockedPosition; when false, any row can
     * be chosen and lockedPosition is ignored.
     */
    private boolean isLocked = false; // 是否锁定选择
    private int lockedPosition = -1; // 被锁定的位置
    /**
     * May be null; the click handler checks for null before calling it.
     */
    private OnAmountCountListener mListener;

    /**
     * Receives the clicked item's money exactly as stored in the bean, not the formatted text
     * shown in the row.
     */
    public interface OnAmountCountListener {
        void onAmountCount(String moneyOrCoupon);
    }

    public void setOnAmountCountListener(OnAmountCountListener listener) {
        mListener = listener;
    }

    public AutoGrabAdapter(Context context) {
        super(context);
    }

    /**
     * Both the previous and the new row must be rebound so one loses its highlight and the other
     * gains it: with 2 selected, setSelectedPosition(5) refreshes rows 2 and 5.
     */
    public void setSelectedPosition(int position) {
        int oldPosition = selectedPosition;
        selectedPosition = position;
        // Skipped on the first selection, when there is no earlier row to clear.
        if (oldPosition != -1) {
            notifyItemChanged(oldPosition);
        }
        notifyItemChanged(selectedPosition);
    }

    @NonNull
    @Override
    public AppViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder();
    }

    public final class ViewHolder extends AppViewHolder {
        private final ShapeRelativeLayout rl_red_packet_bg = findViewById(R.id.rl_red_packet_bg);
        private final TextView item_send_redPacket_money_tv = findViewById(R.id.item_send_redPacket_money_tv);
        private final LinearLayout ll_has_coupon = findViewById(R.id.ll_has_coupon);
        private final TextView tv_coupon_count = findViewById(R.id.tv_coupon_count);

        private ViewHolder() {
            super(R.layout.item_send_redpacket_ll);
            // The coupon badge starts hidden, and the one-argument setStatus used during binding
            // never changes its visibility.
            ll_has_coupon.setVisibility(View.GONE);

            rl_red_packet_bg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getViewHolderPosition();
                    // A position of -1 is ignored, so a click that arrives while the holder has no
                    // position does nothing.
                    if (position != -1) {
                        // Selection and the listener call both depend on this check; with isLocked
                        // set, a click on any row other than lockedPosition is dropped.
                        if (!isLocked || position == lockedPosition) {
                            setSelectedPosition(position);
                            if (mListener != null) {
                                mListener.onAmountCount(getItem(position).getMoney());
                            }
                        }
                    }
                }

            });
        }

        /**
         * Selected rows get the select drawable with no stroke; unselected rows get a transparent
         * background with a 2-unit stroke in the light border colour.
         */
        private void setStatus(boolean status) {
            if (status) {
                rl_red_packet_bg.setBackground(getDrawable(R.drawable.send_redpacket_select));
                rl_red_packet_bg.getShapeDrawableBuilder()
                        .setStrokeColor(getColor(com.hjq.base.R.color.transparent))
                        .setStrokeSize(0)
                        .intoBackground();

            } else {

                rl_red_packet_bg.setBackground(getDrawable(com.hjq.base.R.color.transparent));
                rl_red_packet_bg.getShapeDrawableBuilder()
                        .setStrokeColor(getColor(R.color.im_bg_EFCFB0))
                        .setStrokeSize(2)
                        .intoBackground();

            }
        }

        /**
         * Draws the same two states as the one-argument version and also sets the coupon badge,
         * which is visible only when grantType is 1 and couponNum is above 0, whatever the
         * selection; grantType 1 with couponNum 0 hides it.
         */
        private void setStatus(boolean status, int grantType, int couponNum) {
            if (status) {
                rl_red_packet_bg.setBackground(getDrawable(R.drawable.send_redpacket_select));
                rl_red_packet_bg.getShapeDrawableBuilder()
                        .setStrokeColor(getColor(com.hjq.base.R.color.transparent))
                        .setStrokeSize(0)
                        .intoBackground();
                if (grantType == 1 && couponNum > 0) {
                    ll_has_coupon.setVisibility(View.VISIBLE);
                } else {
                    ll_has_coupon.setVisibility(View.GONE);
                }

            } else {

                rl_red_packet_bg.setBackground(getDrawable(com.hjq.base.R.color.transparent));
                rl_red_packet_bg.getShapeDrawableBuilder()
                        .setStrokeColor(getColor(R.color.im_bg_EFCFB0))
                        .setStrokeSize(2)
                        .intoBackground();
                if (grantType == 1 && couponNum > 0) {
                    ll_has_coupon.setVisibility(View.VISIBLE);
                } else {
                    ll_has_coupon.setVisibility(View.GONE);
                }

            }
        }

        @Override
        public void onBindView(int position) {

            // The money string must be a plain integer; any other text makes Integer.parseInt
            // throw NumberFormatException during binding.
            int money = Integer.parseInt(getItem(position).getMoney());
            item_send_redPacket_money_tv.setText(CurrencyFormatter.formatPhpAmount(money));
            // Runs again for each row refreshed by setSelectedPosition, which is how the highlight
            // follows the selection.
            setStatus(position == selectedPosition);

        }
    }
}
