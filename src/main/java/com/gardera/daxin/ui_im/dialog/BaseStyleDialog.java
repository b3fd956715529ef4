package com.gardera.daxin.ui_im.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.StringRes;

import com.hjq.base.BaseDialog;
import com.hjq.base.action.AnimAction;
import com.gardera.daxin.R;

/**
 *    desc   : 项目通用的对话框样式（标题 + 自定义内容）
 */
public final class BaseStyleDialog {

    /**
     * Frame with a title line above a custom view. The custom view brings its own buttons; the
     * ones with the ids rl_base_confirm, rl_base_cancel and dialog_close_iv get this builder as
     * their click listener, and their texts are set through setConfirm and setCancel.
     */
    @SuppressWarnings("unchecked")
    public static class Builder<B extends Builder<?>>
            extends BaseDialog.Builder<B> {

        private final ViewGroup mContainerLayout;
        private final TextView mTitleView;

        private boolean mAutoDismiss = true;

        public Builder(Context context) {
            super(context);

            setContentView(R.layout.dialog_base_style);
            setAnimStyle(AnimAction.ANIM_IOS);
            setGravity(Gravity.CENTER);

            mContainerLayout = findViewById(R.id.fl_base_style_container);
            mTitleView = findViewById(R.id.tv_base_style_title);
        }

        /**
         * Puts the given layout under the title and hooks up its buttons.
         */
        public B setCustomView(@LayoutRes int id) {
            // Inflated against the container for its layout params but not attached; setCustomView
            // adds it.
            return setCustomView(LayoutInflater.from(getContext()).inflate(id, mContainerLayout, false));
        }

        public B setCustomView(View view) {
            // A second call replaces the earlier custom view instead of stacking it.
            mContainerLayout.removeAllViews();
            mContainerLayout.addView(view);
            // This must follow addView, because the buttons live inside the custom view.
            setOnClickListener(R.id.rl_base_confirm, R.id.rl_base_cancel, R.id.dialog_close_iv);
            // B is the subclass's own type, so chained calls keep returning the subclass.
            return (B) this;
        }

        public B setTitle(@StringRes int id) {
            return setTitle(getString(id));
        }

        /**
         * An empty title hides the title line.
         */
        public B setTitle(CharSequence text) {
            mTitleView.setText(text);
            mTitleView.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
            return (B) this;
        }

        public B setConfirm(@StringRes int id) {
            return setConfirm(getString(id));
        }

        public B setConfirm(CharSequence text) {
            // Before setCustomView the button is not there; findTextView then returns null and no
            // text is set.
            setButtonText(findViewById(R.id.rl_base_confirm), text);
            return (B) this;
        }

        public B setCancel(@StringRes int id) {
            return setCancel(getString(id));
        }

        public B setCancel(CharSequence text) {
            setButtonText(findViewById(R.id.rl_base_cancel), text);
            return (B) this;
        }

        public B setNoConfirm(boolean noConfirm) {
            // setGone skips ids it cannot find, so before setCustomView these calls do nothing.
            setGone(R.id.rl_base_confirm, noConfirm);
            return (B) this;
        }

        public B setNoCancel(boolean noCancel) {
            setGone(R.id.rl_base_cancel, noCancel);
            return (B) this;
        }

        public B setNoClose(boolean noClose) {
            setGone(R.id.dialog_close_iv, noClose);
            return (B) this;
        }

        /**
         * With false, the buttons leave the dialog open and the listener decides.
         */
        public B setAutoDismiss(boolean dismiss) {
            mAutoDismiss = dismiss;
            return (B) this;
        }

        /**
         * Called by the subclasses before they hand a button click to their listener.
         */
        public void performClickDismiss() {
            if (mAutoDismiss) {
                dismiss();
            }
        }

        @Override
        public void onClick(View view) {
            // By default a click only dismisses, and only when mAutoDismiss is true. Subclasses
            // override this to tell their listener.
            performClickDismiss();
        }

        private void setGone(int id, boolean gone) {
            View view = findViewById(id);
            if (view != null) {
                view.setVisibility(gone ? View.GONE : View.VISIBLE);
            }
        }

        /**
         * A button is either a TextView or a layout holding one; the first TextView found gets the
         * text.
         */
        private static void setButtonText(View button, CharSequence text) {
            TextView textView = findTextView(button);
            if (textView != null) {
                textView.setText(text);
            }
        }

        /**
         * Depth-first in child order. A layout without any TextView gives null.
         */
        private static TextView findTextView(View view) {
            if (view instanceof TextView) {
                return (TextView) view;
            }
            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); i++) {
                    TextView child = findTextView(group.getChildAt(i));
                    if (child != null) {
                        return child;
                    }
                }
            }
            return null;
        }
    }
}
