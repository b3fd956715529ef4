/*
 * Shows a gift amount in the shared titled frame and reports whether the user confirms or closes
 * it. setMoney fills in the amount as given, and every click dismisses through performClickDismiss
 * before it reaches the listener.
 */
package com.gardera.daxin.ui_im.dialog;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.hjq.base.BaseActivity;
import com.hjq.base.BaseDialog;
import com.gardera.daxin.R;

/**
 *    desc   : 体验金到账提示
 */
public final class ExperienceDialog {

    public static class Builder
            extends BaseStyleDialog.Builder<Builder> {

        private final TextView mMoneyView;

        @Nullable
        private OnListener mListener;

        public Builder(BaseActivity activity) {
            super(activity);
            setCustomView(R.layout.dialog_experience);
            setTitle(R.string.s_experience_title);
            // The gift is handed out by the server; the user has to close it on purpose.
            setCanceledOnTouchOutside(false);
            mMoneyView = findViewById(R.id.tv_experience_money);
        }

        /**
         * The gift amount, already formatted.
         */
        public Builder setMoney(String money) {
            // No formatting happens here. The text appears exactly as passed, so null or an empty
            // string leaves the line blank.
            mMoneyView.setText(money);
            return this;
        }

        public Builder setListener(OnListener listener) {
            mListener = listener;
            return this;
        }

        @Override
        public void onClick(View view) {
            // Closing comes first, so the dialog shuts even when no listener is set.
            performClickDismiss();
            if (mListener == null) {
                return;
            }
            if (view.getId() == R.id.rl_base_confirm) {
                mListener.onConfirm(getDialog());
            } else {
                mListener.onCancel(getDialog());
            }
        }
    }

    public interface OnListener {

        /**
         * 点击去使用
         */
        void onConfirm(BaseDialog dialog);

        /**
         * 点击关闭
         */
        default void onCancel(BaseDialog dialog) {}
    }
}
