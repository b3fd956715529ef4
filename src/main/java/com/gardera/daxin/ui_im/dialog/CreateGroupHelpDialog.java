/*
 * Shows a hint dialog whose only wired control is a close icon, and reports taps on it to an
 * optional listener. The public onClick builds one AndroidAOP join point per builder on the first
 * click and hands it the view. The handler with the AndroidAOP suffix checks the id and calls
 * onClose.
 */
package com.gardera.daxin.ui_im.dialog;

import android.content.Context;
import android.view.View;

import androidx.annotation.Nullable;

import com.flyjingfish.android_aop_annotation.AndroidAopJoinPoint;
import com.flyjingfish.android_aop_annotation.aop_anno.AopKeep;
import com.flyjingfish.android_aop_core.annotations.SingleClick;
import com.hjq.base.BaseDialog;
import com.gardera.daxin.R;

public final class CreateGroupHelpDialog {

    /**
     * Its single callback has an empty default, so a listener may override nothing.
     */
    public interface OnListener {

        /**
         * 点击关闭时回调
         */
        default void onClose(BaseDialog dialog) {}
    }

    public static class Builder
            extends BaseDialog.Builder<Builder> {

        @Nullable
        private OnListener mListener;
        /**
         * Built once on the first click and reused; volatile so other threads see the join point
         * only after all of its fields are set.
         */
        private volatile AndroidAopJoinPoint onClick$$44172da6e022ccde73c3b68b1d396506$$AndroidAOPField;

        public Builder(Context context) {
            super(context);
            setContentView(R.layout.dialog_create_group_hint);

            setOnClickListener(R.id.dialog_close_iv);
        }

        @Override
        @AopKeep(keepName = "onClick")
        @SingleClick(1000L)
        public void onClick(View view) {
            // 首次点击时创建切面连接点，之后复用
            if (onClick$$44172da6e022ccde73c3b68b1d396506$$AndroidAOPField == null) {
                synchronized (this) {
                    // Re-checked under the lock so that concurrent first clicks create only one
                    // join point.
                    if (onClick$$44172da6e022ccde73c3b68b1d396506$$AndroidAOPField == null) {
                        AndroidAopJoinPoint point = new AndroidAopJoinPoint("com_gardera_daxin_ui_im_dialog_CreateGroupHelpDialog$Builder$Invoke57a8f98cc6ed76e89998997d63617161",
                                Builder.class, "onClick", "onClick$$44172da6e022ccde73c3b68b1d396506$$AndroidAOP", this);
                        point.k = new String[0];
                        point.c_3 = new Class[]{View.class};
                        point.e = new String[]{"view"};
                        point.d = void.class;
                        point.c(new CreateGroupHelpDialog$Builder$Invoke57a8f98cc6ed76e89998997d63617161());
                        onClick$$44172da6e022ccde73c3b68b1d396506$$AndroidAOPField = point;
                    }
                }
            }
            onClick$$44172da6e022ccde73c3b68b1d396506$$AndroidAOPField.b(new Object[]{view});
        }

        @AopKeep(keepName = "onClick$$44172da6e022ccde73c3b68b1d396506$$AndroidAOP")
        public final void onClick$$44172da6e022ccde73c3b68b1d396506$$AndroidAOP(View view) {
            int id = view.getId();

            if (id == R.id.dialog_close_iv) {

                if (mListener != null) {
                    // The dialog is not dismissed here; closing it is left to the listener.
                    mListener.onClose(getDialog());
                }

            }
        }

        public Builder setListener(OnListener listener) {
            mListener = listener;
            return this;
        }
    }
}
