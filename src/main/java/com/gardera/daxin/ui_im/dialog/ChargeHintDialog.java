package com.gardera.daxin.ui_im.dialog;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.hjq.base.BaseActivity;
import com.hjq.base.BaseDialog;
import com.gardera.daxin.R;

/**
 *    desc   : 充值提示，展示充值后每天与每年的收益
 */
public final class ChargeHintDialog {

    public static class Builder
            extends BaseStyleDialog.Builder<Builder> {

        private final CheckBox mCheckBox;

        @Nullable
        private OnListener mListener;

        /**
         * @param dayAmount  the daily earning, already formatted
         * @param yearAmount the yearly earning, already formatted
         */
        public Builder(BaseActivity activity, String dayAmount, String yearAmount) {
            super(activity);
            // The custom layout goes in first, because the views looked up below live inside it.
            setCustomView(R.layout.dialog_charge_hint);
            setTitle(R.string.s_charge_hint_title);
            // Outside taps are ignored, so closing always passes through the cancel path.
            setCanceledOnTouchOutside(false);
            // Closing may first ask the user again, so the listener decides when to dismiss.
            setAutoDismiss(false);

            TextView dayView = findViewById(R.id.tv_charge_hint_day);
            TextView yearView = findViewById(R.id.tv_charge_hint_year);
            mCheckBox = findViewById(R.id.cb_charge_hint);
            dayView.setText(getString(R.string.s_charge_amount_day, dayAmount));
            yearView.setText(getString(R.string.s_charge_amount_year, yearAmount));
            // A click listener rather than a change listener: only the user's taps are reported,
            // not a listener setting the box back.
            setOnClickListener(mCheckBox);
        }

        public Builder setListener(OnListener listener) {
            mListener = listener;
            return this;
        }

        @Override
        public void onClick(View view) {
            int viewId = view.getId();
            if (viewId == R.id.rl_base_confirm) {
                // Confirm always closes, whatever setAutoDismiss says, and the listener hears it
                // afterwards.
                dismiss();
                if (mListener != null) {
                    mListener.onConfirm(getDialog());
                }
            } else if (viewId == R.id.cb_charge_hint) {
                if (mListener != null) {
                    // By the time the click arrives, the box already shows its new state.
                    mListener.onCheck(getDialog(), mCheckBox.isChecked(), mCheckBox);
                }
            } else if (viewId == R.id.dialog_close_iv || viewId == R.id.rl_base_cancel) {
                // With a listener, the listener decides whether to close. Without one, the dialog
                // closes so that it cannot stay stuck open.
                if (mListener != null) {
                    mListener.onCancel(getDialog(), mCheckBox.isChecked(), mCheckBox);
                } else {
                    dismiss();
                }
            }
        }
    }

    public interface OnListener {

        /**
         * 点击充值
         */
        void onConfirm(BaseDialog dialog);

        /**
         * 点击关闭；弹窗是否关闭由监听决定
         */
        void onCancel(BaseDialog dialog, boolean isAgree, CheckBox checkBox);

        /**
         * 点击勾选框
         */
        void onCheck(BaseDialog dialog, boolean isAgree, CheckBox checkBox);
    }
}
