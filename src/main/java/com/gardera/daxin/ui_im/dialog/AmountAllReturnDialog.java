/*
 * Runs the full-return reward dialog: on show it starts a one-shot Lottie countdown and, after a
 * short delay, a coin-flight animation from the start button to the wallet icon. When the flight
 * starts, the returned amount rolls up from zero. When all coins land, the balance rolls from the
 * original value to original plus amount, and a sticky EventBus event is posted with the final
 * balance text. If the countdown ends while the dialog is still showing, the dialog dismisses
 * itself and reports onCancel. Tapping the close icon stops the countdown and reports onConfirm
 * instead.
 */
package com.gardera.daxin.ui_im.dialog;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.airbnb.lottie.LottieAnimationView;
import com.hjq.base.BaseDialog;
import com.hjq.base.action.AnimAction;
import com.hjq.base.action.ClickAction;
import com.hjq.shape.view.ShapeTextView;
import com.gardera.daxin.R;
import com.gardera.daxin.app.AppActivity;
import com.gardera.daxin.app.AppApplication;
import com.gardera.daxin.manager.InitManager;
import com.gardera.daxin.manager.SoundEffectManager;
import com.gardera.daxin.ui_im.bean.MessageEvent;
import com.gardera.daxin.utils.CoinFlyAnimationHelper;
import com.gardera.daxin.utils.CurrencyFormatter;
import com.gardera.daxin.utils.LogUtil;

import org.greenrobot.eventbus.EventBus;

public final class AmountAllReturnDialog {

    /**
     * Only onConfirm must be implemented; the builder calls it from the close icon, while onCancel
     * is only called when the countdown ends on its own.
     */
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
    
    /**
     * The constructor inflates and binds every view, so all setup happens before show; the
     * animations are driven entirely by the show listener registered here.
     */
    public static class Builder extends BaseDialog.Builder<Builder> implements ClickAction {

        private ImageView iv_my_wallet_return;
        private RelativeLayout rl_wallet_return;

        private ShapeTextView tv_balance_return;
        private ShapeTextView tv_loss_amount_return;
        private ShapeTextView tv_income_amount_return;
        private ShapeTextView tv_amount;

        /**
         * The only view registered for clicks, so it is the sole input onClick reacts to.
         */
        private final AppCompatImageView dialog_close_iv;
        private final android.view.View btn_coin_start;
        private final AppCompatImageView iv_dialog_bg;
        @Nullable private OnListener mListener;
        private final SoundEffectManager manager;
        private LottieAnimationView lottieCountdown;
        private FrameLayout flCountdown;
        /**
         * Stays null until onShow, so the coin animation cannot run before the dialog is shown.
         */
        private ViewGroup dialogRootContainer; // 用于动画的根容器（Dialog的content view）
        /**
         * Target of the zero-to-amount roll; it holds the same parsed value that onShow later
         * passes as amount to updateBalance.
         */
        private long finalReturnAmount;

        public Builder(AppActivity activity, String amount, String originAmount, boolean isOpenSound) {
            super(activity);

            setContentView(R.layout.dialog_all_return);
            setAnimStyle(AnimAction.ANIM_IOS);
            setGravity(Gravity.CENTER);
            setCancelable(true);

            btn_coin_start = findViewById(R.id.btn_coin_start);
            iv_dialog_bg = findViewById(R.id.iv_dialog_bg);
            tv_amount = findViewById(R.id.tv_amount);
            flCountdown = findViewById(R.id.fl_countdown); // 倒计时容器
            lottieCountdown = findViewById(R.id.lottie_countdown);
            dialog_close_iv = findViewById(R.id.dialog_close_iv);

            rl_wallet_return = findViewById(R.id.rl_wallet_return);
            iv_my_wallet_return = findViewById(R.id.iv_my_wallet_return);
            tv_balance_return = findViewById(R.id.tv_balance_return);
            tv_income_amount_return = findViewById(R.id.tv_income_amount_return);
            tv_loss_amount_return = findViewById(R.id.tv_loss_amount_return);

            setOnClickListener(dialog_close_iv);
            InitManager.getAcceptLanguage(AppApplication.getInstance());
            iv_dialog_bg.setImageDrawable(getResources().getDrawable(R.drawable.chat_redpacket_fullreturn_popup_en));

            // Both amount strings must parse as longs, or Long.parseLong throws
            // NumberFormatException and the builder is never created.
            tv_balance_return.setText(CurrencyFormatter.formatPhpAmount(Long.parseLong(originAmount),false));
            finalReturnAmount = Long.parseLong(amount);
            // The returned amount reads as zero until the coin flight starts and
            // startAmountRollAnimation takes over.
            tv_amount.setText(CurrencyFormatter.formatPhpAmount(0f,false));

            manager = SoundEffectManager.getInstance(activity);

            // The countdown starts at once, but the coin flight waits on its own delay, so the
            // auto-close timer is already running while the coins fly.
            addOnShowListener(new BaseDialog.OnShowListener() {
                @Override
                public void onShow(BaseDialog dialog) {
                    // 获取当前Dialog的根容器，用于动画
                    Dialog currentDialog = getDialog();
                    if (currentDialog != null && currentDialog.getWindow() != null) {
                        // The decor view covers the whole dialog window, so coins drawn into it
                        // can travel between the start button and the wallet icon.
                        dialogRootContainer = (ViewGroup) currentDialog.getWindow().getDecorView();
                    } else {
                        // 如果Dialog还没创建完成，使用Activity的根视图
                        dialogRootContainer = (ViewGroup) activity.findViewById(android.R.id.content);
                    }
                    startCountdown();
                    startCoinFlyAnimationWithCallback(Long.parseLong(amount),Long.parseLong(originAmount), isOpenSound);
                }
            });

            // Removing the listeners after cancelling detaches the auto-close callback from this
            // dismissed dialog.
            addOnDismissListener(new BaseDialog.OnDismissListener() {
                @Override
                public void onDismiss(BaseDialog dialog) {
                    // 清理Lottie动画
                    if (lottieCountdown != null) {
                        lottieCountdown.cancelAnimation();
                        lottieCountdown.removeAllAnimatorListeners();
                    }
                }
            });
        }

        @Override
        public void onClick(View view) {
            // The dialog is not dismissed here; the listener's onConfirm receives the dialog and
            // must close it itself.
            if (view == dialog_close_iv) {
                // 如果倒计时还在进行，停止它
                if (lottieCountdown != null) {
                    lottieCountdown.cancelAnimation();
                }
                if (mListener != null) {
                    mListener.onConfirm(getDialog());
                }
            }
        }
        
        public Builder setListener(OnListener listener) {
            mListener = listener;
            return this;
        }

        /**
         * 2. 添加带回调的动画方法
         */
        private void startCoinFlyAnimationWithCallback(long amount, long originAmount, boolean isOpenSound) {
            // Without a root container or start button, nothing animates at all: the wallet panel
            // stays hidden and the balance never updates. The outer post defers the work to a
            // later turn of the message loop, and the inner postDelayed adds 100 ms on top.
            if (dialogRootContainer == null || btn_coin_start == null) {
                return;
            }
            // 延迟100ms后执行动画，确保Dialog完全显示
            btn_coin_start.post(() -> btn_coin_start.postDelayed(() -> {
                CoinFlyAnimationHelper helper =
                        new CoinFlyAnimationHelper(AppApplication.getInstance(), dialogRootContainer);
                helper.setOnCoinAnimationListener(new CoinFlyAnimationHelper.OnCoinAnimationListener() {
                    @Override
                    public void onCoinArrived(int index) {
                        // 每个金币到达时钱包跳动一下
                        if (iv_my_wallet_return != null) {
                            animateWalletPulse(iv_my_wallet_return);
                        }
                    }

                    @Override
                    public void onCoinFlyStart() {
                        if (isOpenSound) {
                            manager.playSound(11, 3.0f);
                        }
                        // The wallet panel only becomes visible here, when the first coin leaves,
                        // not when the dialog opens.
                        rl_wallet_return.setVisibility(View.VISIBLE);
                        startAmountRollAnimation(finalReturnAmount);
                    }

                    @Override
                    public void onAllCoinsArrived() {
                        // Balance rolling waits until every coin has landed, so it runs after the
                        // amount roll has started and often after it has finished.
                        updateBalance(amount, originAmount);
                    }

                    @Override
                    public void onCoinFlyEnd() {}
                });
                helper.startCoinFlyAnimation(btn_coin_start, iv_my_wallet_return, 3, 50L);
            }, 100));
        }

        /**
         * 6. 金额滚动动画（0 -> finalReturnAmount）
         */
        private void startAmountRollAnimation(long finalAmount) {
            if (tv_amount == null) {
                return;
            }

            LogUtil.e("RedGrabDialog", "startAmountRollAnimation: finalAmount=" + finalAmount);

            // 从0开始滚动到最终金额
            tv_amount.setText(CurrencyFormatter.formatPhpAmount(0f,false));

            // The long target is animated as a float over 800 ms; floats above 16,777,216 cannot
            // hold every long exactly, so the end listener rewrites the exact value.
            ValueAnimator amountAnimator = ValueAnimator.ofFloat(0, finalAmount);
            amountAnimator.setDuration(800);
            amountAnimator.setInterpolator(new DecelerateInterpolator());

            amountAnimator.addUpdateListener(animation -> {
                // Each frame is rounded to the nearest whole unit, so halfway through a roll to
                // 500, a value of 249.6 shows as 250.
                long value = Math.round((Float) animation.getAnimatedValue());
                // Intermediate frames use the NoUnit formatter, and only the final frame in
                // onAnimationEnd switches to formatPhpAmount.
                tv_amount.setText(CurrencyFormatter.formatPhpAmountNoUnit(value,false));
            });

            amountAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // 确保最终显示的是准确的金额
                    tv_amount.setText(CurrencyFormatter.formatPhpAmount(finalAmount, false));
                }
            });

            amountAnimator.start();
        }

        /**
         * 3. 开启倒计时
         * Lottie动画只播放一次，结束后触发自动关闭
         */
        private void startCountdown() {
            // 显示倒计时容器
            flCountdown.setVisibility(View.VISIBLE);

            // The countdown container is shown even when the Lottie view is missing, but then no
            // end callback exists and the dialog never closes itself.
            if (lottieCountdown != null) {
                // 设置动画资源
                lottieCountdown.setAnimation(R.raw.countdown);

                // 设置为只播放一次
                lottieCountdown.setRepeatCount(0);

                // 动画结束监听
                lottieCountdown.addAnimatorListener(new AnimatorListenerAdapter() {
                    // The isShowing check stops a late end callback from dismissing again or
                    // reporting onCancel after the user already closed the dialog.
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // 动画播放完成,自动关闭弹窗
                        if (isShowing()) {
                            // 自动关闭，不触发 onConfirm
                            dismiss();

                            // 只调用 onCancel（如果有监听器）
                            if (mListener != null) {
                                mListener.onCancel(getDialog());
                            }
                        }
                    }
                });

                // 开始播放
                lottieCountdown.playAnimation();
            }
        }

        /**
         * 显示收入金额，并把余额从 originAmount 滚动到 originAmount + amount
         */
        private void updateBalance(long amount, long originAmount) {
            LogUtil.e("RedGrabDialog", "updateBalance: amount=" + amount + ", originAmount=" + originAmount);

            // 1. 显示收入金额
            if (tv_income_amount_return != null) {
                String incomeText = "+" + CurrencyFormatter.formatPhpAmount(amount, false);
                tv_income_amount_return.setText(incomeText);
                tv_income_amount_return.setVisibility(View.VISIBLE);
                tv_income_amount_return.setAlpha(1f);
                tv_income_amount_return.setScaleX(1f);
                tv_income_amount_return.setScaleY(1f);
            }

            // 2. 余额滚动动画
            long balanceEnd = originAmount + amount;
            // Example: with originAmount 1000 and amount 500, the balance text rolls from 1000 to
            // 1500 over 800 ms while "+500" (formatted) stays visible.
            ValueAnimator balanceAnimator =
                    ValueAnimator.ofFloat(originAmount, balanceEnd);
            balanceAnimator.setDuration(800);
            balanceAnimator.setInterpolator(new DecelerateInterpolator());

            balanceAnimator.addUpdateListener(animation -> {
                long value = Math.round((Float) animation.getAnimatedValue());
                tv_balance_return.setText(CurrencyFormatter.formatPhpAmountNoUnit(value,false));
            });

            // The event payload is the formatted text read back from the view after the exact end
            // value is written, not the raw long.
            balanceAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // 确保最终值准确
                    tv_balance_return.setText(CurrencyFormatter.formatPhpAmountNoUnit(balanceEnd, false));
                    // 发送EventBus消息，通知钱包页更新金额
                    EventBus.getDefault().postSticky(new MessageEvent<>("updateReturnBalance",
                        tv_balance_return.getText().toString()));
                    // 隐藏收入金额
                    if (tv_income_amount_return != null) {
                        tv_income_amount_return.setVisibility(View.GONE);
                    }
                    // 动画完成后不立即关闭，等待用户点击关闭按钮
                }
            });

            balanceAnimator.start();
        }

        /**
         * 5. 钱包脉冲动画
         */
        private void animateWalletPulse(View view) {
            // Each coin arrival scales the wallet up 10% and back over 200 ms; arrivals closer
            // together than that start overlapping pulses on the same view.
            ObjectAnimator scaleX = ObjectAnimator.ofFloat(view, "scaleX", 1f, 1.1f, 1f);
            ObjectAnimator scaleY = ObjectAnimator.ofFloat(view, "scaleY", 1f, 1.1f, 1f);
            AnimatorSet pulseSet = new AnimatorSet();
            pulseSet.setDuration(200);
            pulseSet.playTogether(scaleX, scaleY);
            pulseSet.start();
        }
    }
}
