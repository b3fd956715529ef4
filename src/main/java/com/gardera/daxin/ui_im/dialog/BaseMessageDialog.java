/*
 * Builds a message dialog on top of BaseStyleDialog.Builder, inserting a scrollable message view
 * into that builder's custom view slot. Text can be set plainly or with chosen substrings
 * coloured. Confirm, cancel and close taps dismiss the dialog first and then notify the
 * OnListener.
 */
package com.gardera.daxin.ui_im.dialog;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.flyjingfish.android_aop_core.annotations.SingleClick;
import com.hjq.base.BaseDialog;
import com.gardera.daxin.R;

/**
 *    描述   : 消息提示对话框
 */
public final class BaseMessageDialog {

    public static class Builder
            extends BaseStyleDialog.Builder<Builder> {

        private final TextView mMessageView;

        @Nullable
        private OnListener mListener;

        public Builder(Context context) {
            super(context);

            // The message layout is injected through setCustomView, so its views are reachable
            // with findViewById right after this call.
            setCustomView(R.layout.message_dialog);

            mMessageView = findViewById(R.id.tv_message_message);
            // ScrollingMovementMethod lets messages longer than the view's height scroll inside
            // the dialog.
            mMessageView.setMovementMethod(new ScrollingMovementMethod());
        }

        /**
         * 设置消息
         */
        public Builder setMessage(@StringRes int id) {
            return setMessage(getString(id));
        }

        /**
         * Passing true hides the message view; false leaves its visibility as it is.
         */
        public Builder setNoMessage(boolean isVisible){
            if(isVisible){
                mMessageView.setVisibility(View.GONE);
            }
            return this;
        }
        public Builder setMessage(CharSequence text) {
            mMessageView.setText(text);
            return this;
        }

        /**
         * 给指定字符串设置指定颜色
         * @param text 原始文本
         * @param colorId 指定颜色
         * @param keys 设置位置的字符串（可以有多个，但是只从[右向左]开始设置，如果重复取最右侧）
         */
        public Builder setKeyColorMessage(String text, int colorId, String... keys) {
            setRedTexts(text, colorId, keys);
            return this;
        }

        /**
         * Each key's colour span replaces any text set earlier. The colour is passed straight to
         * ForegroundColorSpan, so it must be a colour value, not a resource id. Example: for text
         * "5 of 15" and key "5", lastIndexOf finds the 5 in "15", and only that character is
         * coloured. Empty keys are skipped, and keys not found in the text add no span.
         */
        private void setRedTexts(String text, int colorId, String... keys) {
            SpannableString spannableString = new SpannableString(text);
            for (String key : keys) {
                if (!TextUtils.isEmpty(key)) {
                    int index = text.lastIndexOf(key);
                    if (index >= 0) {
                        spannableString.setSpan(new ForegroundColorSpan(colorId), index,
                                index + key.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
            }
            mMessageView.setText(spannableString);
        }

        /**
         * Exposes the bound view so callers can style it beyond what the setters offer.
         */
        public TextView getMessageView() {
            return mMessageView;
        }

        public Builder setListener(OnListener listener) {
            mListener = listener;
            return this;
        }

        @SingleClick(1000)
        @Override
        public void onClick(View view) {
            int viewId = view.getId();
            // Dismissal happens before the callback, so the listener receives a dialog that is
            // already closing. With no listener, the tap still closes the dialog.
            if (viewId == R.id.rl_base_confirm) {
                performClickDismiss();
                if (mListener != null) {
                    mListener.onConfirm(getDialog());
                }

            } else if (viewId == R.id.rl_base_cancel || viewId == R.id.dialog_close_iv) {
                performClickDismiss();
                if (mListener != null) {
                    mListener.onCancel(getDialog());
                }

            }
        }

        @Override
        public BaseDialog create() {
            return super.create();
        }
    }

    public interface OnListener {

        /**
         * 点击取消时回调
         */
        default void onCancel(BaseDialog dialog) {}

        /**
         * 点击确定时回调
         */
        void onConfirm(BaseDialog dialog);
    }
}
