/*
 * Shows a group's name and its invite link in a titled dialog and reports which button was
 * pressed. The caller fills the name and the link through the chained setters after building. A
 * click dismisses first; then the confirm button calls onCompleted and any other click calls
 * onCancel, which does nothing unless the listener overrides it. Sharing the link is left to the
 * listener.
 */
package com.gardera.daxin.ui_im.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.hjq.base.BaseDialog;
import com.gardera.daxin.R;

/**
 *    desc   : 群邀请链接，确认后由调用方分享
 */
public final class InviteLinkDialog {

    public static class Builder
            extends BaseStyleDialog.Builder<Builder> {

        private final TextView mGroupNameView;
        private final TextView mLinkView;

        @Nullable
        private OnListener mListener;

        public Builder(Context context) {
            super(context);
            setCustomView(R.layout.dialog_invite_link);
            setTitle(R.string.s_invite_link_title);
            mGroupNameView = findViewById(R.id.tv_invite_group_name);
            mLinkView = findViewById(R.id.tv_invite_link);
        }

        /**
         * Both setters write straight into their views, so they may be called in any order and
         * more than once.
         */
        public Builder setGroupName(CharSequence name) {
            mGroupNameView.setText(name);
            return this;
        }

        public Builder setLink(CharSequence link) {
            mLinkView.setText(link);
            return this;
        }

        public Builder setListener(OnListener listener) {
            mListener = listener;
            return this;
        }

        @Override
        public void onClick(View view) {
            performClickDismiss();
            // With no listener the click only closes the dialog.
            if (mListener == null) {
                return;
            }
            if (view.getId() == R.id.rl_base_confirm) {
                mListener.onCompleted(getDialog());
            } else {
                mListener.onCancel(getDialog());
            }
        }
    }

    public interface OnListener {

        /**
         * 点击分享
         */
        void onCompleted(BaseDialog dialog);

        /**
         * 点击取消
         */
        default void onCancel(BaseDialog dialog) {}
    }
}
