/*
 * Fills a dialog's coupon list. Each row is a ViewHolder built on item_dialog_coupon_list, and
 * each bind reads the CouponsRecord at that position to set four things: a use-type label, the
 * compact amount, the coupon count and a send/grab label. Both labels come from the same type code
 * but through two separate checks, so each type gets its own pair of labels.
 */
package com.gardera.daxin.ui_im.adapter;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.gardera.daxin.R;
import com.gardera.daxin.app.AppAdapter;
import com.gardera.daxin.http.api_im.PhoneLoginAPi;
import com.gardera.daxin.utils.CurrencyFormatter;

public final class DialogCouponAdapter extends AppAdapter<PhoneLoginAPi.CouponsRecord> {

    public DialogCouponAdapter(Context context) {
        super(context);
    }

    @NonNull
    @Override
    public AppViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // viewType is ignored, so every row gets the same holder and layout.
        return new ViewHolder();
    }

    public final class ViewHolder extends AppAdapter<PhoneLoginAPi.CouponsRecord>.AppViewHolder {
        private final RelativeLayout rl_my_coupon;
        private final TextView tv_coupon_type;
        private final TextView tv_coupon_amount;
        private final TextView tv_coupon_pieces;
        private final TextView tv_coupon_use_type;

        private ViewHolder() {
            super(R.layout.item_dialog_coupon_list);
            rl_my_coupon = findViewById(R.id.rl_my_coupon);
            tv_coupon_type = findViewById(R.id.tv_coupon_type);
            tv_coupon_amount = findViewById(R.id.tv_coupon_amount);
            tv_coupon_pieces = findViewById(R.id.tv_coupon_pieces);
            tv_coupon_use_type = findViewById(R.id.tv_coupon_use_type);
        }

        @Override
        public void onBindView(int position) {
            PhoneLoginAPi.CouponsRecord coupon = getItem(position);
            // Types 1 and 2 get the landmine string and 5 gets the bonus string. Every other
            // value, including 3, gets the lucky string.
            if (coupon.getType()==1||coupon.getType()==2){
                tv_coupon_use_type.setText(getString(R.string.s_cd_redWars_type_landmine));
            }else if (coupon.getType()==5){
                tv_coupon_use_type.setText(getString(R.string.s_cd_redWars_type_bonus));
            }else {
                tv_coupon_use_type.setText(getString(R.string.s_cd_redWars_type_lucky));
            }
            // The amount is turned into a String first because formatCompactNumberPh is called
            // with text here, not a number.
            tv_coupon_amount.setText(CurrencyFormatter.formatCompactNumberPh(String.valueOf(coupon.getAmount())));
            tv_coupon_pieces.setText(String.valueOf(coupon.getCouponCount()));

            // This check is independent of the one above: types 1 and 3 read as send and all
            // others as grab. So type 3 shows lucky plus send, while type 2 shows landmine plus
            // grab.
            if (coupon.getType() == 1 || coupon.getType() == 3) {
                tv_coupon_type.setText(getString(R.string.s_coupon_send));
            } else {
                tv_coupon_type.setText(getString(R.string.s_coupon_grab));
            }
        }
    }
}
