/*
 * Shows a toast-like dialog with an icon and a message that closes itself after a delay. It cannot
 * be canceled by the user and does not dim the screen behind it. When the dialog is shown, the
 * builder posts itself with postDelayed, and run dismisses the dialog if it is still showing.
 */
package com.gardera.daxin.ui_im.dialog;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

import com.hjq.base.BaseDialog;
import com.gardera.daxin.R;

public final class TipsDialog {

    /**
     * Drawable ids meant for setIcon; create rejects a dialog whose icon was never set.
     */
    public static final int ICON_FINISH = R.drawable.tips_finish_ic;
    public static final int ICON_ERROR = R.drawable.tips_error_ic;
    public static final int ICON_WARNING = R.drawable.tips_warning_ic;

    public static final class Builder
            extends BaseDialog.Builder<Builder>
            implements Runnable,
            BaseDialog.OnShowListener {

        // 显示消息的 View
        private final TextView mMessageView;
        /**
         * The icon view's drawable doubles as the check that an icon was set, which create relies
         * on.
         */
        private final ImageView mIconView;

        // 自动关闭时间
        private int mDuration = 2000;

        /**
         * Not cancelable, so the delayed run is the only built-in way the dialog closes.
         */
        public Builder(Context context) {
            super(context);
            setContentView(R.layout.tips_dialog);
            setAnimStyle(android.R.style.Animation_Toast);
            setBackgroundDimEnabled(false);
            setCancelable(false);

            mMessageView = findViewById(R.id.tv_tips_message);
            mIconView = findViewById(R.id.iv_tips_icon);

            addOnShowListener(this);
        }

        @Override
        public BaseDialog create() {
            // The icon view's drawable is empty until setIcon is called, so create throws
            // IllegalArgumentException unless setIcon came first.
            if (mIconView.getDrawable() == null) {
                throw new IllegalArgumentException("The display type must be specified");
            }
            return super.create();
        }

        @Override
        public void onShow(BaseDialog dialog) {
            // 延迟自动关闭
            postDelayed(this, mDuration);
        }

        @Override
        public void run() {
            // Skips dismissing when the dialog is already hidden by the time the delay runs out.
            if (!isShowing()) {
                return;
            }
            dismiss();
        }

        // 设置显示消息，内容为资源 id
        public Builder setMessage(@StringRes int id) {
            return setMessage(getString(id));
        }

        // 设置显示消息，内容为字符串
        public Builder setMessage(CharSequence text) {
            mMessageView.setText(text);
            return this;
        }

        // 设置显示时长
        public Builder setDuration(int duration) {
            // The value is in milliseconds and is read in onShow, so it only takes effect if set
            // before the dialog is shown. For example, a value of 500 closes the dialog half a
            // second after it appears.
            mDuration = duration;
            return this;
        }

        // 设置图标，必须指定
        public Builder setIcon(@DrawableRes int id) {
            mIconView.setImageResource(id);
            return this;
        }
    }
}
