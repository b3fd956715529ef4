/*
 * Asks the user for one line of text in a dialog and hands it to a listener. The Builder binds the
 * input field in its constructor. Once the dialog is shown, it waits 500 ms and then calls
 * runPostedAction to focus the field and raise the keyboard. Each click hides the keyboard and
 * dismisses; the confirm button then passes the text on, and every other click counts as cancel.
 */
package com.gardera.daxin.ui_im.dialog;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.Nullable;

import com.hjq.base.BaseDialog;
import com.gardera.daxin.R;

/**
 *    desc   : 输入对话框
 */
public final class InputDialog {

    public static class Builder
            extends BaseStyleDialog.Builder<Builder> {

        private final EditText mInputView;

        @Nullable
        private OnListener mListener;

        public Builder(Context context) {
            super(context);
            setCustomView(R.layout.dialog_input);
            mInputView = findViewById(R.id.et_input_message);
            // The keyboard is asked for once the dialog window has settled.
            addOnShowListener(dialog -> postDelayed(() -> runPostedAction(this), 500));
        }

        /**
         * Focuses the input and shows the keyboard for it.
         */
        public static void runPostedAction(Builder builder) {
            builder.mInputView.requestFocus();
            builder.showKeyboard(builder.mInputView);
        }

        public Builder setListener(OnListener listener) {
            mListener = listener;
            return this;
        }

        @Override
        public void onClick(View view) {
            // Hidden on every click, confirm or not, so no path leaves the keyboard up after the
            // dialog closes.
            hideKeyboard(mInputView);
            performClickDismiss();
            if (mListener == null) {
                return;
            }
            if (view.getId() == R.id.rl_base_confirm) {
                // The text is passed exactly as typed: it is not trimmed and may be empty.
                mListener.onConfirm(getDialog(), mInputView.getText().toString());
            } else {
                mListener.onCancel(getDialog());
            }
        }
    }

    public interface OnListener {

        /**
         * 点击确定，带上输入的内容
         */
        void onConfirm(BaseDialog dialog, String content);

        /**
         * 点击取消
         */
        default void onCancel(BaseDialog dialog) {}
    }
}
