/*
 * Builds a confirmation dialog on top of BaseStyleDialog.Builder, with a scrollable message line
 * and a hint line. Setters fill the two text views and return the builder for chaining. create
 * refuses to build while the message is visible but empty. Clicks enter onClick, which passes them
 * to an AndroidAopJoinPoint created once per builder. The join point calls back into the real
 * handler through the Invoke bridge class, and that handler maps the confirm, cancel and close
 * views to the matching OnListener callback after calling performClickDismiss.
 */
package com.gardera.daxin.ui_im.dialog;

import android.content.Context;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.flyjingfish.android_aop_annotation.AndroidAopJoinPoint;
import com.flyjingfish.android_aop_annotation.aop_anno.AopKeep;
import com.flyjingfish.android_aop_core.annotations.SingleClick;
import com.hjq.base.BaseDialog;
import com.gardera.daxin.R;

/**
 *    desc   : 提示对话框
 */
public final class DismissGroupDialog {

    /**
     * Only onConfirm must be implemented; onCancel and onClose default to doing nothing.
     */
    public interface OnListener {

        /**
         * 点击确定
         */
        void onConfirm(BaseDialog dialog);

        /**
         * 点击取消
         */
        default void onCancel(BaseDialog dialog) {}

        default void onClose(BaseDialog dialog) {}
    }

    public static class Builder
            extends BaseStyleDialog.Builder<DismissGroupDialog.Builder> {

        private final TextView mMessageView;
        private final TextView mMessageHint;

        @Nullable
        private OnListener mListener;

        /**
         * Holds the join point, which is built on the first click; it is volatile so the
         * double-checked lock in onClick hands other threads a fully set up point.
         */
        private volatile AndroidAopJoinPoint onClick$$b8b64248cf921cee058bd9f51937206e$$AndroidAOPField;

        public Builder(Context context) {
            super(context);

            // The custom layout must be set before the findViewById lookups below, since both
            // views come from it.
            setCustomView(R.layout.dialog_group_dismiss);

            mMessageView = findViewById(R.id.tv_dismiss_group_name);
            mMessageHint = findViewById(R.id.tv_dismiss_hint);

            mMessageView.setMovementMethod(new ScrollingMovementMethod());
        }

        @Override
        public BaseDialog create() {
            // Only a visible, empty message is rejected; for example, after
            // setMessageIsVisible(false) an empty message builds normally.
            if (mMessageView.getVisibility() == View.VISIBLE &&
                    "".equals(mMessageView.getText().toString())) {
                throw new IllegalArgumentException("Dialog message not null");
            }
            return super.create();
        }

        public TextView getMessageView() {
            return mMessageView;
        }

        @Override
        @AopKeep(keepName = "onClick")
        @SingleClick(1000L)
        public void onClick(View v) {
            // 通过切面转发到实际的点击处理
            if (onClick$$b8b64248cf921cee058bd9f51937206e$$AndroidAOPField == null) {
                synchronized (this) {
                    // The second null check under the lock stops two concurrent first clicks from
                    // building two points.
                    if (onClick$$b8b64248cf921cee058bd9f51937206e$$AndroidAOPField == null) {
                        AndroidAopJoinPoint point = new AndroidAopJoinPoint("com_gardera_daxin_ui_im_dialog_DismissGroupDialog$Builder$Invoke680699d3b71bb195d3f1ed4965fc8bb6",
                                Builder.class, "onClick", "onClick$$b8b64248cf921cee058bd9f51937206e$$AndroidAOP", this);
                        // Every field of the point is set before it is stored in the field below,
                        // so no thread can pick it up half configured.
                        point.k = new String[0];
                        point.c_3 = new Class[]{View.class};
                        point.e = new String[]{"view"};
                        point.d = void.class;
                        point.c(new DismissGroupDialog$Builder$Invoke680699d3b71bb195d3f1ed4965fc8bb6());
                        onClick$$b8b64248cf921cee058bd9f51937206e$$AndroidAOPField = point;
                    }
                }
            }
            // Every click, including the first, goes through the cached point with the view as its
            // only argument.
            onClick$$b8b64248cf921cee058bd9f51937206e$$AndroidAOPField.b(new Object[]{v});
        }

        @AopKeep(keepName = "onClick$$b8b64248cf921cee058bd9f51937206e$$AndroidAOP")
        public final void onClick$$b8b64248cf921cee058bd9f51937206e$$AndroidAOP(View v) {
            // A view id other than the three below is ignored: there is no dismiss and no
            // callback.
            int id = v.getId();
            if (id == R.id.rl_base_confirm) {

                // performClickDismiss runs before the listener, and getDialog is read after it;
                // with no listener set, only this step runs.
                performClickDismiss();

                if (mListener != null) {
                    mListener.onConfirm(getDialog());
                }

            } else if (id == R.id.rl_base_cancel) {

                performClickDismiss();

                if (mListener != null) {
                    mListener.onCancel(getDialog());
                }
            } else if (id == R.id.dialog_close_iv) {

                performClickDismiss();

                if (mListener != null) {
                    mListener.onClose(getDialog());
                }
            }
        }

        /**
         * Resolves the string resource and delegates to the CharSequence overload; setMessage(int)
         * works the same way.
         */
        public Builder setHint(@StringRes int id) {
            return setHint(getString(id));
        }

        public Builder setListener(OnListener listener) {
            mListener = listener;
            return this;
        }

        public Builder setMessage(@StringRes int id) {
            return setMessage(getString(id));
        }

        /**
         * Hiding uses GONE, so the message takes no space and the empty-message check in create no
         * longer applies.
         */
        public Builder setMessageIsVisible(boolean isVisible) {
            if (isVisible) {
                mMessageView.setVisibility(View.VISIBLE);
            } else {
                mMessageView.setVisibility(View.GONE);
            }
            return this;
        }

        public Builder setHint(CharSequence text) {
            mMessageHint.setText(text);
            return this;
        }

        public Builder setMessage(CharSequence text) {
            mMessageView.setText(text);
            return this;
        }
    }
}
