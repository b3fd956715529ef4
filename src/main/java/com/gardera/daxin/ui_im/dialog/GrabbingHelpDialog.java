/*
 * Shows a titled help dialog whose body is the hint string passed to the constructor, and reports
 * its closing to an optional listener. The hint is bound in the constructor, so it must be known
 * when the builder is made. Each click that reaches onClick dismisses the dialog first and only
 * then calls onClose.
 */
package com.gardera.daxin.ui_im.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.hjq.base.BaseDialog;
import com.gardera.daxin.R;

/**
 *    desc   : 红包记录页的金额说明
 */
public final class GrabbingHelpDialog {

    public static class Builder
            extends BaseStyleDialog.Builder<Builder> {

        @Nullable
        private OnListener mListener;

        public Builder(Context context, String hint) {
            super(context);
            setCustomView(R.layout.dialog_grabbing_help);
            setTitle(R.string.im_tips);
            TextView hintView = findViewById(R.id.tv_grabbing_help_hint);
            hintView.setText(hint);
        }

        public Builder setListener(OnListener listener) {
            mListener = listener;
            return this;
        }

        @Override
        public void onClick(View view) {
            performClickDismiss();
            // Without a listener the click only closes the dialog.
            if (mListener != null) {
                mListener.onClose(getDialog());
            }
        }
    }

    public interface OnListener {

        /**
         * 点击知道了
         */
        void onClose(BaseDialog dialog);
    }
}
