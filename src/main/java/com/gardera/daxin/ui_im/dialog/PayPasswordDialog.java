/*
 * Collects a six-digit pay password and passes it to a listener. Entry completes in two ways: the
 * text watcher calls complete as soon as the sixth character is typed, or the confirm button calls
 * it after checking the length. Auto dismiss is off and outside taps are ignored, so the dialog
 * stays up until the listener, or the default onCancel, dismisses it. With no listener, complete
 * and cancel dismiss it themselves.
 */
package com.gardera.daxin.ui_im.dialog;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.Nullable;

import com.hjq.base.BaseDialog;
import com.hjq.toast.Toaster;
import com.gardera.daxin.R;

/**
 *    desc   : 输入 6 位支付密码
 */
public final class PayPasswordDialog {

    /** A pay password is always this many digits. */
    private static final int PASSWORD_LENGTH = 6;

    public static class Builder
            extends BaseStyleDialog.Builder<Builder>
            implements TextWatcher {

        private final EditText mPasswordView;

        @Nullable
        private OnListener mListener;

        public Builder(Context context) {
            super(context);
            setCustomView(R.layout.dialog_pay_password);
            setTitle(R.string.s_password_pay_hint);
            setCanceledOnTouchOutside(false);
            // The listener closes the dialog once it has the password.
            setAutoDismiss(false);
            mPasswordView = findViewById(R.id.et_pay_password);
            // The builder itself is the watcher; of its three callbacks only afterTextChanged does
            // any work.
            mPasswordView.addTextChangedListener(this);
            addOnShowListener(dialog -> {
                mPasswordView.requestFocus();
                showKeyboard(mPasswordView);
            });
        }

        public Builder setListener(OnListener listener) {
            mListener = listener;
            return this;
        }

        @Override
        public void onClick(View view) {
            int viewId = view.getId();
            if (viewId == R.id.rl_base_confirm) {
                String password = mPasswordView.getText().toString();
                // A shorter entry, such as 4 digits, stays in the field and keeps the dialog open;
                // nothing reaches the listener.
                if (password.length() != PASSWORD_LENGTH) {
                    Toaster.b(R.string.s_password_pay_fail_hint);
                    return;
                }
                complete(password);
            } else if (viewId == R.id.dialog_close_iv || viewId == R.id.rl_base_cancel) {
                // Cancel leaves closing to the listener. The default onCancel dismisses, so a
                // listener that overrides it must close the dialog itself.
                hideKeyboard(mPasswordView);
                if (mListener != null) {
                    mListener.onCancel(getDialog());
                } else {
                    dismiss();
                }
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {}

        /**
         * The sixth digit completes the entry without a tap on the button.
         */
        @Override
        public void afterTextChanged(Editable s) {
            // Fires only at exactly 6 characters: typing the sixth completes, and deleting back to
            // 5 and retyping one completes again.
            if (s.length() == PASSWORD_LENGTH) {
                complete(s.toString());
            }
        }

        private void complete(String password) {
            hideKeyboard(mPasswordView);
            if (mListener != null) {
                mListener.onCompleted(getDialog(), password);
            } else {
                dismiss();
            }
        }
    }

    public interface OnListener {

        /**
         * 输入完成
         */
        void onCompleted(BaseDialog dialog, String password);

        /**
         * 点击关闭
         */
        default void onCancel(BaseDialog dialog) {
            if (dialog != null) {
                dialog.dismiss();
            }
        }
    }
}
