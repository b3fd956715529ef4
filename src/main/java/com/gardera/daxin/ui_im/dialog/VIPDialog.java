/*
 * A centered VIP prompt whose message is set through setContent. Taps on the go-VIP button, the
 * close icon and the background mask all enter onClick. onClick carries @SingleClick(1000) and
 * sends the click through a lazily built AOP join point to the handler method below. Go-VIP calls
 * OnListener.onConfirm without dismissing; close and mask dismiss without notifying anyone.
 */
package com.gardera.daxin.ui_im.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.flyjingfish.android_aop_annotation.AndroidAopJoinPoint;
import com.flyjingfish.android_aop_annotation.aop_anno.AopKeep;
import com.flyjingfish.android_aop_core.annotations.SingleClick;
import com.hjq.base.BaseDialog;
import com.hjq.base.action.AnimAction;
import com.gardera.daxin.R;

public final class VIPDialog {

    public static final class Builder
            extends BaseDialog.Builder<Builder> {

        private final AppCompatTextView tv_dialog_content;
        @Nullable
        private VIPDialog.OnListener mListener;
        /**
         * The cached join point. It is volatile and built with double-checked locking, so it is
         * created once and any thread sees it fully built.
         */
        private volatile AndroidAopJoinPoint onClick$$a64dff09f486979eaf69a8bd1fa262f8$$AndroidAOPField;

        public Builder(Context context) {
            super(context);
            setContentView(R.layout.dialog_vip);
            setAnimStyle(AnimAction.ANIM_IOS);
            setGravity(Gravity.CENTER);

            tv_dialog_content = findViewById(R.id.tv_dialog_content);

            // bg_mask is registered too, so tapping the mask acts like the close icon.
            setOnClickListener(R.id.dialog_go_vip, R.id.dialog_close_iv, R.id.bg_mask);
        }

        @Override
        @AopKeep(keepName = "onClick")
        @SingleClick(1000)
        public void onClick(View view) {
            // 通过 AOP 切点分发点击，由 @SingleClick 做防抖
            if (onClick$$a64dff09f486979eaf69a8bd1fa262f8$$AndroidAOPField == null) {
                synchronized (this) {
                    // The second check inside the lock stops two threads racing past the first
                    // check from each building a join point.
                    if (onClick$$a64dff09f486979eaf69a8bd1fa262f8$$AndroidAOPField == null) {
                        AndroidAopJoinPoint joinPoint = new AndroidAopJoinPoint(
                                "com_gardera_daxin_ui_im_dialog_VIPDialog$Builder$Invokef7af72170df6a58746d43539f20a9f15",
                                Builder.class, "onClick", "onClick$$a64dff09f486979eaf69a8bd1fa262f8$$AndroidAOP", this);
                        joinPoint.k = new String[0];
                        joinPoint.c_3 = new Class[]{View.class};
                        joinPoint.e = new String[]{"view"};
                        joinPoint.d = void.class;
                        // The invoker passed here is what finally calls the handler body with the
                        // cast View.
                        joinPoint.c(new VIPDialog$Builder$Invokef7af72170df6a58746d43539f20a9f15());
                        onClick$$a64dff09f486979eaf69a8bd1fa262f8$$AndroidAOPField = joinPoint;
                    }
                }
            }
            // On every click, the view is wrapped in a one-element Object array and passed to the
            // cached join point.
            onClick$$a64dff09f486979eaf69a8bd1fa262f8$$AndroidAOPField.b(new Object[]{view});
        }

        @AopKeep(keepName = "onClick$$a64dff09f486979eaf69a8bd1fa262f8$$AndroidAOP")
        public final void onClick$$a64dff09f486979eaf69a8bd1fa262f8$$AndroidAOP(View view) {
            // Dispatch is by view id; ids other than the three registered ones do nothing.
            int viewId = view.getId();
            if (viewId == R.id.dialog_go_vip) {
                if (mListener != null) {
                    // The dialog stays open; the listener must dismiss it if needed.
                    mListener.onConfirm(getDialog());
                }
            } else if (viewId == R.id.dialog_close_iv || viewId == R.id.bg_mask) {
                dismiss();
            }

        }

        /**
         * Writes the text at once, so it can be called before the dialog is shown.
         */
        public Builder setContent(String content) {
            tv_dialog_content.setText(content);
            return this;
        }

        public Builder setListener(VIPDialog.OnListener listener) {
            mListener = listener;
            return this;
        }
    }

    /**
     * 对话框事件监听
     */
    public interface OnListener {

        void onConfirm(BaseDialog dialog);
        void onCancel(BaseDialog dialog);

    }

}
