/*
 * Explains red packet coupons in a titled dialog with three text sections: sending, grabbing, and
 * a bonus line that carries a count. The caller chooses which sections show through the see
 * methods, each switching between VISIBLE and GONE, and may also hide the title. The constructor
 * writes a count of 0 into the bonus line, so the line reads correctly until setBonusCount is
 * called.
 */
package com.gardera.daxin.ui_im.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.gardera.daxin.R;

/**
 *    desc   : 红包券说明；按券的种类显示对应的说明段落
 */
public final class RedCouponHelpDialog {

    public static class Builder
            extends BaseStyleDialog.Builder<Builder> {

        private final TextView mSendView;
        private final TextView mGrabView;
        private final TextView mBonusView;

        public Builder(Context context) {
            super(context);
            setCustomView(R.layout.dialog_red_coupon_help);
            setTitle(R.string.s_coupon_help_title);
            mSendView = findViewById(R.id.tv_coupon_help_send);
            mGrabView = findViewById(R.id.tv_coupon_help_grab);
            mBonusView = findViewById(R.id.tv_coupon_help_bonus);
            setBonusCount(0);
        }

        /**
         * Shows or hides the title line.
         */
        public Builder seeTitle(boolean see) {
            if (see) {
                setTitle(R.string.s_coupon_help_title);
            } else {
                setTitle("");
            }
            return this;
        }

        /**
         * How many bonus coupons are still locked.
         */
        public Builder setBonusCount(int count) {
            // The count is turned into text and put into the bonus string; for example, 3 fills
            // the string's slot with "3". Each call replaces the whole line.
            mBonusView.setText(getString(R.string.s_coupon_help_bonus, String.valueOf(count)));
            return this;
        }

        public Builder seeSendArea(boolean see) {
            mSendView.setVisibility(see ? View.VISIBLE : View.GONE);
            return this;
        }

        public Builder seeGrabArea(boolean see) {
            mGrabView.setVisibility(see ? View.VISIBLE : View.GONE);
            return this;
        }

        public Builder seeBonusArea(boolean see) {
            mBonusView.setVisibility(see ? View.VISIBLE : View.GONE);
            return this;
        }
    }
}
