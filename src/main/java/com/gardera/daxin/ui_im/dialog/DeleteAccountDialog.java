/*
 * Shows an account-deletion confirmation dialog with a checkbox and cancel, confirm and close
 * controls, and reports cancel and confirm to an optional listener. The builder keeps its own
 * isCheck flag, which each checkbox click flips. Confirm is forwarded only while that flag is
 * true; otherwise a toast with a hint string is shown.
 */
package com.gardera.daxin.ui_im.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.hjq.base.BaseDialog;
import com.hjq.base.action.AnimAction;
import com.hjq.base.action.ClickAction;
import com.hjq.shape.layout.ShapeRelativeLayout;
import com.hjq.toast.Toaster;
import com.gardera.daxin.R;

public final class DeleteAccountDialog {

    public interface OnListener {
        /**
         * 点击确认时回调
         */
        void onConfirm(BaseDialog dialog);

        default void onCancel(BaseDialog dialog) {
        }
    }

    public static class Builder extends BaseDialog.Builder
            implements ClickAction {

        @Nullable
        private OnListener mListener;
        private final CheckBox cb_delete_select;
        private final ShapeRelativeLayout rl_delete_cancel;
        private final ShapeRelativeLayout rl_delete_confirm;
        private final AppCompatImageView dialog_close_iv;

        /**
         * Source of truth for the checkbox: each click flips it, and setChecked forces the box to
         * match it, whatever state the box toggled itself to.
         */
        private boolean isCheck = false;

        public Builder(Context context) {
            super(context);
            setContentView(R.layout.dialog_delete_account);
            setAnimStyle(AnimAction.ANIM_IOS);
            setGravity(Gravity.CENTER);

            cb_delete_select = (CheckBox) findViewById(R.id.cb_delete_select);
            rl_delete_cancel = (ShapeRelativeLayout) findViewById(R.id.rl_delete_cancel);
            rl_delete_confirm = (ShapeRelativeLayout) findViewById(R.id.rl_delete_confirm);
            dialog_close_iv = (AppCompatImageView) findViewById(R.id.dialog_close_iv);

            setOnClickListener(rl_delete_cancel, rl_delete_confirm, dialog_close_iv);


            cb_delete_select.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isCheck = !isCheck;
                    cb_delete_select.setChecked(isCheck);
                }
            });

        }

        @Override
        public void onClick(View view) {
            // Views are matched by identity, not by id; close dismisses without telling the
            // listener.
            if (view == dialog_close_iv) {
                dismiss();
            } else if (view == rl_delete_confirm) {
                // Without the box ticked, the toast is shown and the dialog stays open with no
                // callback.
                if(!isCheck){
                    Toaster.d(getString(R.string.s_setting_delete_account_hint2));
                    return;
                }
                if (mListener != null) {
                    mListener.onConfirm(getDialog());
                }
            } else if (view == rl_delete_cancel) {
                if (mListener != null) {
                    // Cancel only notifies; onCancel is empty by default and nothing here
                    // dismisses the dialog.
                    mListener.onCancel(getDialog());
                }
            }

        }

        public Builder setListener(OnListener listener) {
            mListener = listener;
            return this;
        }
    }
}
