package com.gardera.daxin.ui_im.dialog;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.hjq.base.BaseActivity;
import com.hjq.base.BaseDialog;
import com.gardera.daxin.R;
import com.gardera.daxin.utils.CurrencyFormatter;

/**
 *    desc   : 充值成功弹窗，展示每天与每年可得的收益
 */
public final class ChargeSuccessDialog {

    /**
     * Shows the topped-up amount with the daily and yearly earnings, and can close itself after a
     * countdown.
     */
    public static class Builder
            extends BaseStyleDialog.Builder<Builder> {

        private final TextView mCountdownView;

        @Nullable
        private OnListener mListener;

        /** Seconds left before the dialog closes by itself; 0 or less keeps it open. */
        private int mSecondsLeft;

        private final Runnable mCountdown = new Runnable() {
            @Override
            public void run() {
                // Counting down before the check closes the dialog popSeconds seconds after it
                // shows. With 3, it shows 3, then 2 after one second, then 1, and closes at the
                // third tick.
                mSecondsLeft--;
                if (mSecondsLeft <= 0) {
                    dismiss();
                    return;
                }
                showSecondsLeft();
                // The task posts itself again each second until the count reaches zero.
                postDelayed(this, 1000);
            }
        };

        /**
         * @param rechargeAmount the topped-up amount in cents
         * @param popSeconds     how long the dialog stays open; 0 or less keeps it until closed
         * @param rewardAmount   the daily earning in cents
         * @param yearAmount     the yearly earning, already formatted
         */
        public Builder(BaseActivity activity, String rechargeAmount, int popSeconds,
                       String rewardAmount, String yearAmount) {
            super(activity);
            setCustomView(R.layout.dialog_charge_success);
            setTitle(R.string.s_charge_success_title);
            setCanceledOnTouchOutside(false);

            TextView amountView = findViewById(R.id.tv_charge_success_amount);
            TextView dayView = findViewById(R.id.tv_charge_success_day);
            TextView yearView = findViewById(R.id.tv_charge_success_year);
            mCountdownView = findViewById(R.id.tv_charge_success_countdown);

            // The amount and the daily earning arrive in cents and are formatted here. The yearly
            // earning is already text and is passed through.
            amountView.setText(getString(R.string.s_charge_success_amount, formatCents(rechargeAmount)));
            dayView.setText(getString(R.string.s_charge_amount_day, formatCents(rewardAmount)));
            yearView.setText(getString(R.string.s_charge_amount_year, yearAmount));
            setOnClickListener(R.id.tv_charge_success_desc);

            mSecondsLeft = popSeconds;
            // The countdown line is changed only for a positive count. Otherwise the layout's own
            // state is left alone.
            if (popSeconds > 0) {
                showSecondsLeft();
                // Counts from the moment the dialog appears; dismissing it drops the pending tick.
                addOnShowListener(dialog -> postDelayed(mCountdown, 1000));
            }
        }

        public Builder setListener(OnListener listener) {
            mListener = listener;
            return this;
        }

        @Override
        public void onClick(View view) {
            // The dialog closes on every click, even when no listener is set.
            performClickDismiss();
            if (mListener == null) {
                return;
            }
            int viewId = view.getId();
            if (viewId == R.id.rl_base_confirm) {
                mListener.onConfirm(getDialog());
            } else if (viewId == R.id.tv_charge_success_desc) {
                mListener.onDesc(getDialog());
            } else if (viewId == R.id.rl_base_cancel || viewId == R.id.dialog_close_iv) {
                mListener.onCancel(getDialog());
            }
        }

        private void showSecondsLeft() {
            mCountdownView.setVisibility(View.VISIBLE);
            mCountdownView.setText(getString(R.string.s_charge_success_countdown, mSecondsLeft));
        }

        /**
         * A whole number of cents is shown as money; anything else is shown as it came.
         */
        private static String formatCents(String cents) {
            // A null amount shows as empty text. A value that is not a whole number, such as
            // "12.50", makes parseLong throw and is returned untrimmed.
            if (cents == null) {
                return "";
            }
            try {
                return CurrencyFormatter.formatPhpAmount(Long.parseLong(cents.trim()), false);
            } catch (NumberFormatException e) {
                return cents;
            }
        }
    }

    public interface OnListener {

        /**
         * 点击去抢红包
         */
        void onConfirm(BaseDialog dialog);

        /**
         * 点击关闭
         */
        default void onCancel(BaseDialog dialog) {}

        /**
         * 点击去做任务
         */
        default void onDesc(BaseDialog dialog) {}
    }
}
