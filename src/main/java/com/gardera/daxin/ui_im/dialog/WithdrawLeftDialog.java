/*
 * Builds a dialog that shows a remaining withdrawal amount and a one-shot Lottie countdown that
 * closes it automatically. The amount string is parsed and formatted once in the constructor.
 * Every show restarts the countdown; when it ends while the dialog is still showing, it dismisses
 * the dialog and reports onCancel. Dismissing cancels the animation and removes its listeners, and
 * either button stops the countdown and reports onConfirm without dismissing.
 */
package com.gardera.daxin.ui_im.dialog;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.airbnb.lottie.LottieAnimationView;
import com.hjq.base.BaseDialog;
import com.hjq.base.action.AnimAction;
import com.hjq.base.action.ClickAction;
import com.hjq.shape.layout.ShapeRelativeLayout;
import com.hjq.shape.view.ShapeTextView;
import com.gardera.daxin.R;
import com.gardera.daxin.app.AppApplication;
import com.gardera.daxin.manager.InitManager;
import com.gardera.daxin.utils.CurrencyFormatter;

public final class WithdrawLeftDialog {

    public interface OnListener {

        /**
         * 点击确定时回调
         */
        void onConfirm(BaseDialog dialog);

        /**
         * 点击取消时回调
         */
        default void onCancel(BaseDialog dialog) {}
    }

    public static class Builder
        extends BaseDialog.Builder<Builder> implements ClickAction {

        private final ShapeRelativeLayout rl_go_on;
        private final AppCompatImageView iv_dialog_bg;
        private final ShapeTextView tv_amount;
        // 倒计时相关
        private FrameLayout flCountdown;
        private LottieAnimationView lottieCountdown;
        private final AppCompatImageView dialog_close_iv;
        // 点击事件监听
        @Nullable private OnListener mListener;

        public Builder(Context context, String left) {
            super(context);
            setContentView(R.layout.dialog_withdraw_left);

            setAnimStyle(AnimAction.ANIM_IOS);
            setGravity(Gravity.CENTER);
            setCancelable(true);

            rl_go_on = findViewById(R.id.rl_go_on);
            iv_dialog_bg = findViewById(R.id.iv_dialog_bg);
            tv_amount = findViewById(R.id.tv_amount);
            flCountdown = findViewById(R.id.fl_countdown);
            lottieCountdown = findViewById(R.id.lottie_countdown);
            dialog_close_iv = findViewById(R.id.dialog_close_iv);

            setOnClickListener(rl_go_on, dialog_close_iv);

            InitManager.getAcceptLanguage(AppApplication.getInstance());

            // For example, "12.5" parses to 12.5f before formatting. Non-numeric text throws
            // NumberFormatException and null throws NullPointerException, so the constructor
            // fails.
            tv_amount.setText(CurrencyFormatter.formatPhpAmount(Float.parseFloat(left), false));

            // 添加显示监听器：每次dialog show时触发倒计时
            addOnShowListener(new BaseDialog.OnShowListener() {
                // Runs on every show, so a dialog shown again replays the countdown from the
                // start.
                @Override
                public void onShow(BaseDialog dialog) {
                    // Dialog每次show时都会调用，触发倒计时
                    startCountdown();
                }
            });

            // 添加dismiss监听器：dismiss时清理资源
            addOnDismissListener(new BaseDialog.OnDismissListener() {
                @Override
                public void onDismiss(BaseDialog dialog) {
                    // 清理动画资源
                    if (lottieCountdown != null) {
                        // startCountdown adds a new listener on each show, so removing them all
                        // here keeps a dialog shown again from running the end logic once for
                        // every earlier show.
                        lottieCountdown.cancelAnimation();
                        lottieCountdown.removeAllAnimatorListeners();
                    }
                }
            });
        }

        private void startCountdown() {
            // 显示倒计时视图
            flCountdown.setVisibility(View.VISIBLE);
            // setAnimation reloads the raw composition, and a repeat count of 0 plays it once, so
            // onAnimationEnd fires at most once per show.
            if (lottieCountdown != null) {
                // 设置新动画
                lottieCountdown.setAnimation(R.raw.countdown);
                // 不循环，播放一次
                lottieCountdown.setRepeatCount(0);
                // 设置动画监听器
                AnimatorListenerAdapter countdownListener = new AnimatorListenerAdapter() {

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Acts only when the dialog is still showing at the end, so an end that
                        // arrives after the dialog is gone neither dismisses nor reports.
                        if (WithdrawLeftDialog.Builder.this.isShowing()) {
                            dismiss();
                            // 倒计时结束，通知监听器取消
                            if (mListener != null) {
                                mListener.onCancel(WithdrawLeftDialog.Builder.this.getDialog());
                            }
                        }
                    }
                };
                lottieCountdown.addAnimatorListener(countdownListener);

                // 开始动画
                lottieCountdown.playAnimation();
            }
        }

        @Override
        public void onClick(View view) {
            // Both the continue button and the close icon stop the countdown and report onConfirm.
            // Neither dismisses here, which is left to the listener; without a listener the dialog
            // stays open with its countdown stopped.
            if (view == rl_go_on || view == dialog_close_iv) {
                // 停止倒计时动画
                if (lottieCountdown != null) {
                    lottieCountdown.cancelAnimation();
                }
                if (mListener != null) {
                    mListener.onConfirm(getDialog());
                }
            }
        }

        /**
         * 设置点击按钮监听
         */
        public Builder setListener(OnListener listener) {
            // Read when a button is tapped or the countdown ends, so it can be set after
            // construction; with null, both events skip the notification.
            mListener = listener;
            return this;
        }
    }
}
