/*
 * Reminds the user that the VIP membership is about to end and offers renewing or a task link. The
 * remaining days are written into the message text once, in the constructor. The task text is
 * registered so that its taps reach onClick. A click dismisses first and then picks onConfirm,
 * onDesc or onCancel by view id; the last two do nothing by default.
 */
package com.gardera.daxin.ui_im.dialog;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.hjq.base.BaseActivity;
import com.hjq.base.BaseDialog;
import com.gardera.daxin.R;

/**
 *    desc   : 会员即将到期，提醒续费
 */
public final class RenewVipDialog {

    public static class Builder
            extends BaseStyleDialog.Builder<Builder> {

        @Nullable
        private OnListener mListener;

        /**
         * @param remainingDays days left before the VIP ends, shown in the message
         */
        public Builder(BaseActivity activity, String remainingDays) {
            super(activity);
            setCustomView(R.layout.dialog_renew_vip);
            setTitle(R.string.s_renew_vip_title);
            TextView messageView = findViewById(R.id.tv_renew_vip_message);
            // The days arrive as a string and go into the message format unchanged, so the caller
            // decides how they are written.
            messageView.setText(getString(R.string.s_renew_vip_message, remainingDays));
            setOnClickListener(R.id.tv_renew_vip_desc);
        }

        public Builder setListener(OnListener listener) {
            mListener = listener;
            return this;
        }

        @Override
        public void onClick(View view) {
            performClickDismiss();
            if (mListener == null) {
                return;
            }
            int viewId = view.getId();
            if (viewId == R.id.rl_base_confirm) {
                mListener.onConfirm(getDialog());
            } else if (viewId == R.id.tv_renew_vip_desc) {
                mListener.onDesc(getDialog());
            } else if (viewId == R.id.rl_base_cancel || viewId == R.id.dialog_close_iv) {
                mListener.onCancel(getDialog());
            }
        }
    }

    public interface OnListener {

        /**
         * 点击续费
         */
        void onConfirm(BaseDialog dialog);

        /**
         * 点击去做任务
         */
        default void onDesc(BaseDialog dialog) {}

        /**
         * 点击取消
         */
        default void onCancel(BaseDialog dialog) {}
    }
}
