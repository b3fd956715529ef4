/*
 * Tells the user the balance is too low and offers two ways forward: the confirm button for
 * charging and a task text link. The constructor adds the task text to the views whose taps reach
 * onClick. onClick dismisses first and then routes by view id to onConfirm, onDesc or onCancel.
 */
package com.gardera.daxin.ui_im.dialog;

import android.view.View;

import androidx.annotation.Nullable;

import com.hjq.base.BaseActivity;
import com.hjq.base.BaseDialog;
import com.gardera.daxin.R;

/**
 *    desc   : 余额不足，提示充值或去做任务
 */
public final class NeedChargeDialog {

    public static class Builder
            extends BaseStyleDialog.Builder<Builder> {

        @Nullable
        private OnListener mListener;

        public Builder(BaseActivity activity) {
            super(activity);
            setCustomView(R.layout.dialog_need_charge);
            setTitle(R.string.s_need_charge_title);
            // This registration lets taps on the task text reach onClick, where they are routed to
            // onDesc.
            setOnClickListener(R.id.tv_need_charge_desc);
        }

        public Builder setListener(OnListener listener) {
            mListener = listener;
            return this;
        }

        @Override
        public void onClick(View view) {
            // Every button closes the dialog first; the listener then opens the page it wants.
            performClickDismiss();
            if (mListener == null) {
                return;
            }
            int viewId = view.getId();
            if (viewId == R.id.rl_base_confirm) {
                mListener.onConfirm(getDialog());
            } else if (viewId == R.id.tv_need_charge_desc) {
                mListener.onDesc(getDialog());
            } else if (viewId == R.id.rl_base_cancel || viewId == R.id.dialog_close_iv) {
                mListener.onCancel(getDialog());
            }
        }
    }

    public interface OnListener {

        /**
         * 点击充值
         */
        void onConfirm(BaseDialog dialog);

        /**
         * 点击取消
         */
        default void onCancel(BaseDialog dialog) {}

        /**
         * 点击去做任务
         */
        default void onDesc(BaseDialog dialog) {}
    }
}
