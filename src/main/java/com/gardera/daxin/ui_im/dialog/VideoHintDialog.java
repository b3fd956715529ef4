/*
 * Shows a reward dialog with a formatted coin amount and a staged entrance animation: a
 * frame-animation fireworks burst, then after 600 ms a content panel that scales up with overshoot
 * while stars rotate and coins pulse. The Builder inflates the layout and looks up views in its
 * constructor. An onCreate listener builds the AnimationController, hides the animated views and
 * hooks the dialog lifecycle, and an onShow listener starts the sequence. The controller's
 * animator fields are shared between the start, pause/resume and cleanup paths, which the dialog's
 * pause, resume and destroy events drive. Tapping the background or close icon dismisses and
 * reports cancel; tapping the claim button dismisses, reports confirm and opens a campaign page in
 * the in-app browser.
 */
package com.gardera.daxin.ui_im.dialog;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.drawable.AnimationDrawable;
import android.os.CountDownTimer;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.airbnb.lottie.LottieAnimationView;
import com.hjq.base.BaseActivity;
import com.hjq.base.BaseDialog;
import com.hjq.base.action.AnimAction;
import com.hjq.base.action.ClickAction;
import com.hjq.shape.view.ShapeButton;
import com.gardera.daxin.R;
import com.gardera.daxin.app.AppApplication;
import com.gardera.daxin.ui_im.activity.BrowserActivity;
import com.gardera.daxin.utils.CurrencyFormatter;
import com.gardera.daxin.http.model.ModelHelpers;

/**
 * 视频提示弹窗，包含完整的动画系统
 */
public final class VideoHintDialog {

    /**
     * 点击事件监听
     */
    public interface OnListener {
        /**
         * Called after the dialog is dismissed by the claim button, before the browser page is
         * started.
         */
        void onConfirm(BaseDialog dialog);
        /**
         * Default no-op, so a listener may implement only onConfirm; it is reached only from the
         * background or close-icon taps in onClick, not from back-press or outside-touch cancels.
         */
        default void onCancel(BaseDialog dialog) {}
    }

    /**
     * Owns the view references and the click routing; the nested AnimationController reads the
     * same view fields directly.
     */
    public static class Builder extends BaseDialog.Builder<Builder>
            implements ClickAction {

        /**
         * Filled once by initViews; the controller null-checks each view before animating it, but
         * onClick and the award text do not.
         */
        private LottieAnimationView la_stars;
        private LottieAnimationView la_coins;
        private ImageView la_fireworks;
        private RelativeLayout ll_dialog_content;
        private TextView tv_countdown;
        private TextView tv_award_amount;
        private AppCompatImageView dialog_close_iv;
        private FrameLayout fl_bg;
        private ShapeButton sb_go_claim;

        // 动画控制器
        private AnimationController animationController;

        /**
         * Optional; every callback site checks it for null before calling.
         */
        @Nullable
        private OnListener mListener;
        private BaseActivity mAct;

        /**
         * rewardCoins is only used to fill the award text at the end of construction, through
         * CurrencyFormatter with its second argument false.
         */
        public Builder(BaseActivity activity, long rewardCoins) {
            super(activity);
            mAct = activity;

            // 设置对话框属性
            setContentView(R.layout.dialog_video_hint);
            // The iOS-style window animation runs alongside, not instead of, the in-content
            // animation sequence below.
            setAnimStyle(AnimAction.ANIM_IOS);
            // Outside touches and back-press dismiss without passing through onClick, so no
            // OnListener callback fires for them.
            setCanceledOnTouchOutside(true);
            setCancelable(true);

            // 初始化视图
            initViews();

            // 使用onCreate回调初始化控制器
            setOnCreateListener(new BaseDialog.OnCreateListener() {
                // The controller is created here rather than in the constructor because it needs
                // the BaseDialog, which only exists once the dialog is created; views are reset to
                // their hidden state before the dialog is shown.
                @Override
                public void onCreate(BaseDialog dialog) {
                    // 创建动画控制器
                    animationController = new AnimationController(dialog);
                    // 初始化视图状态
                    animationController.initializeViews();
                    // 注册生命周期管理
                    animationController.registerDialogLifecycle();
                }
            });

            // 添加显示监听器
            addOnShowListener(new BaseDialog.OnShowListener() {
                // Runs each time the dialog is shown and replays the whole sequence from the
                // fireworks step.
                @Override
                public void onShow(BaseDialog dialog) {
                    // 启动动画序列
                    if (animationController != null) {
                        // The null check covers a show that happens without the create callback
                        // having built the controller.
                        animationController.startAnimationSequence();
                    }
                }
            });
            // Not null-checked, so the layout must contain tv_award_amount or construction throws.
            tv_award_amount.setText(CurrencyFormatter.formatPhpAmount(rewardCoins,false));
        }

        /**
         * 完整动画控制器，管理所有动画
         */
        public class AnimationController {
            /**
             * Used as the handler for delayed steps, the lifecycle source and the target of the
             * countdown's dismiss.
             */
            private final BaseDialog dialog;
            private ObjectAnimator starsAnimator;
            private ValueAnimator jumpAnimator;
            private AnimatorSet contentAnimatorSet;
            private CountDownTimer countDownTimer;

            // 动画暂停标志
            private boolean isAnimationsPaused = false;

            /**
             * Holds no view state of its own; it animates the Builder's view fields through the
             * outer instance.
             */
            public AnimationController(BaseDialog dialog) {
                this.dialog = dialog;
            }

            /**
             * 初始化视图状态
             */
            public void initializeViews() {
                // Fireworks use GONE and the others INVISIBLE, so the other views still take part
                // in layout and keep their size while hidden.
                if (la_fireworks != null) {
                    la_fireworks.setVisibility(View.GONE);
                }
                if (la_stars != null) {
                    la_stars.setVisibility(View.INVISIBLE);
                }
                if (la_coins != null) {
                    la_coins.setVisibility(View.INVISIBLE);
                }
                if (ll_dialog_content != null) {
                    ll_dialog_content.setVisibility(View.INVISIBLE);
                    // Scale 0 matches the start value of the entrance animation, so the panel does
                    // not flash at full size during the 600 ms delay.
                    ll_dialog_content.setScaleX(0);
                    ll_dialog_content.setScaleY(0);
                }
                if (tv_countdown != null) {
                    tv_countdown.setVisibility(View.GONE);
                }
            }

            /**
             * 注册生命周期观察者
             */
            public void registerDialogLifecycle() {
                // Annotation-based observer; the three events come from the dialog's own
                // lifecycle, not the activity's.
                LifecycleObserver lifecycleObserver = new LifecycleObserver() {
                    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
                    public void onDestroy() {
                        // Cancels the timer and animators so no callback keeps running after the
                        // dialog is destroyed.
                        cleanup();
                    }

                    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
                    public void onPause() {
                        // Also sets the paused flag, which makes startJump and startRotation skip
                        // starting any animator while paused.
                        pauseAllAnimations();
                    }

                    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
                    public void onResume() {
                        resumeAllAnimations();
                    }
                };
                // Must run after the controller exists; registering again on a second onCreate
                // would add a second observer.
                dialog.getLifecycle().addObserver(lifecycleObserver);
            }

            /**
             * 开始动画序列
             */
            public void startAnimationSequence() {
                // 1：烟花庆祝
                startFireworksAnimation();

                // 2（600ms后）：主体内容放大
                dialog.postDelayed(new Runnable() {
                    // Timing: fireworks run from 0 to 720 ms and this step starts at 600 ms, so
                    // the two overlap for 120 ms.
                    @Override
                    public void run() {
                        // The content scale-up and the stars/coins loops start in the same frame,
                        // so the background effects appear while the panel grows.
                        startContentLayerAnimation();
                        // 3：启动星星、金币动画，与主体内容放大协同进行
                        startStarsAndCoinsAnimation();
                    }
                }, 600);
            }

            /**
             * 设置内容层透视点
             */
            private void setContentPivotPoints() {
                if (ll_dialog_content == null) return;

                // Width and height are only valid after layout, so the pivot is set on the next
                // layout pass; the listener removes itself so it fires once. For a 300x400 panel
                // the pivot becomes (150, 200).
                ll_dialog_content.getViewTreeObserver().addOnGlobalLayoutListener(
                        new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                ll_dialog_content.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                ll_dialog_content.setPivotX(ll_dialog_content.getWidth() / 2f);
                                ll_dialog_content.setPivotY(ll_dialog_content.getHeight() / 2f);
                            }
                        });
            }

            /**
             * 设置星星旋转动画
             */
            private void setupRotationAnimation() {
                if (la_stars == null) return;

                // One full turn every 20 s; with a linear interpolator and RESTART, the jump from
                // 360 back to 0 looks continuous.
                starsAnimator = ObjectAnimator.ofFloat(la_stars, "rotation", 0f, 360f);
                starsAnimator.setDuration(20000);
                starsAnimator.setRepeatCount(ValueAnimator.INFINITE);
                starsAnimator.setRepeatMode(ValueAnimator.RESTART);
                starsAnimator.setInterpolator(new LinearInterpolator());
                startRotation();
            }

            /**
             * 开始跳动动画
             */
            private void startBounceAnimation() {
                if (la_coins == null) return;
                // Keyframes 1.0, 0.95, 1.05, 1.0 spread over 3 s give about 1 s per segment;
                // ending on 1.0 makes each repeat join the next without a jump.
                jumpAnimator = ValueAnimator.ofFloat(1.0f, 0.95f, 1.05f, 1.0f);
                jumpAnimator.setDuration(3000);
                jumpAnimator.setRepeatCount(ValueAnimator.INFINITE);
                jumpAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
                jumpAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        // The animated value is a Float box, cast to float and applied to both
                        // axes so the coins scale evenly.
                        float scale = (float) animation.getAnimatedValue();
                        la_coins.setScaleX(scale);
                        la_coins.setScaleY(scale);
                    }
                });
                startJump();
            }

            /**
             * 开始内容层动画
             */
            private void startContentLayerAnimation() {
                // Builds a three-stage timeline of 300 + 350 + 350 = 1000 ms: 0 to 1.1, 1.1 to
                // 0.95, then 0.95 to 1.0.
                if (ll_dialog_content == null) return;

                // 确保内容层可见
                ll_dialog_content.setVisibility(View.VISIBLE);
                setContentPivotPoints();

                // 放大到1.1倍
                ObjectAnimator scaleXAnim = ObjectAnimator.ofFloat(ll_dialog_content, "scaleX", 0f, 1.1f);
                ObjectAnimator scaleYAnim = ObjectAnimator.ofFloat(ll_dialog_content, "scaleY", 0f, 1.1f);
                scaleXAnim.setDuration(300);
                scaleYAnim.setDuration(300);
                scaleXAnim.setInterpolator(new AccelerateDecelerateInterpolator());
                scaleYAnim.setInterpolator(new AccelerateDecelerateInterpolator());

                // 然后弹回1.0倍（模拟果冻效果）
                ObjectAnimator scaleXForward1 = ObjectAnimator.ofFloat(ll_dialog_content, "scaleX", 1.1f, 0.95f);
                ObjectAnimator scaleYForward1 = ObjectAnimator.ofFloat(ll_dialog_content, "scaleY", 1.1f, 0.95f);
                scaleXForward1.setDuration(350);
                scaleYForward1.setDuration(350);
                ObjectAnimator scaleXForward2 = ObjectAnimator.ofFloat(ll_dialog_content, "scaleX", 0.95f, 1.0f);
                ObjectAnimator scaleYForward2 = ObjectAnimator.ofFloat(ll_dialog_content, "scaleY", 0.95f, 1.0f);
                scaleXForward2.setDuration(350);
                scaleYForward2.setDuration(350);
                contentAnimatorSet = new AnimatorSet();
                // X and Y of each stage run together; each later stage waits for the end of the
                // previous stage's X animator.
                contentAnimatorSet.play(scaleXAnim).with(scaleYAnim);
                contentAnimatorSet.play(scaleXForward1).with(scaleYForward1).after(scaleXAnim);
                contentAnimatorSet.play(scaleXForward2).with(scaleYForward2).after(scaleXForward1);
                contentAnimatorSet.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {

                    }
                });

                // Kept in contentAnimatorSet so pause, resume and cleanup can reach it.
                contentAnimatorSet.start();
            }

            /**
             * 开始倒计时
             */
            private void startCountdown() {
                // Shows "3" at once so the text is set before the first tick.
                if (tv_countdown == null) return;

                tv_countdown.setVisibility(View.VISIBLE);
                tv_countdown.setText("3");

                // 使用CountDownTimer实现稳定倒计时
                countDownTimer = new CountDownTimer(3000, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Integer division truncates, so a tick at 1999 ms left shows 1 and one at
                        // 2999 ms shows 2.
                        int seconds = (int) (millisUntilFinished / 1000);
                        tv_countdown.setText(String.valueOf(seconds));
                    }

                    @Override
                    public void onFinish() {
                        // 倒计时结束，关闭对话框
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }
                }.start();
            }

            /**
             * 开始烟花动画 - 使用帧动画
             */
            private void startFireworksAnimation() {
                if (la_fireworks == null) return;

                la_fireworks.setVisibility(View.VISIBLE);
                // The drawable resource must be an animation-list, because the background is cast
                // to AnimationDrawable on the next line.
                la_fireworks.setBackgroundResource(R.drawable.fireworks_animation);
                AnimationDrawable fireworksAnimation = (AnimationDrawable) la_fireworks.getBackground();

                // 开始动画
                fireworksAnimation.start();
                // Stops and hides the fireworks after 720 ms; the captured drawable is the same
                // one started above.
                dialog.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        fireworksAnimation.stop();
                        la_fireworks.setVisibility(View.GONE);
                    }
                }, 720);
            }

            /**
             * 开始跳动
             */
            private void startJump() {
                // Skips starting if the animator is already running or the paused flag is set.
                if (jumpAnimator != null && !jumpAnimator.isRunning() && !isAnimationsPaused) {
                    jumpAnimator.start();
                }
            }

            /**
             * 开始旋转
             */
            private void startRotation() {
                if (starsAnimator != null && !starsAnimator.isRunning() && !isAnimationsPaused) {
                    starsAnimator.start();
                }
            }

            /**
             * 启动星星和金币动画
             */
            private void startStarsAndCoinsAnimation() {
                // Made visible before the animators start so the first rotation and scale frames
                // are drawn.
                if (la_stars != null) {
                    la_stars.setVisibility(View.VISIBLE);
                }
                if (la_coins != null) {
                    la_coins.setVisibility(View.VISIBLE);
                }

                // 设置旋转动画
                setupRotationAnimation();

                // 设置跳动动画
                startBounceAnimation();
            }

            /**
             * 停止跳动
             */
            private void stopJump() {
                // Cancel, unlike pause, drops the current progress; it is only used during
                // cleanup.
                if (jumpAnimator != null && jumpAnimator.isRunning()) {
                    jumpAnimator.cancel();
                }
            }

            /**
             * 停止旋转
             */
            private void stopRotation() {
                if (starsAnimator != null && starsAnimator.isRunning()) {
                    starsAnimator.cancel();
                }
            }

            /**
             * 暂停所有动画
             */
            private void pauseAllAnimations() {
                // The flag is set before pausing so a start call arriving in between is also
                // blocked.
                isAnimationsPaused = true;
                if (jumpAnimator != null && jumpAnimator.isRunning()) {
                    jumpAnimator.pause();
                }
                if (starsAnimator != null && starsAnimator.isRunning()) {
                    starsAnimator.pause();
                }
                if (contentAnimatorSet != null && contentAnimatorSet.isRunning()) {
                    contentAnimatorSet.pause();
                }
            }

            /**
             * 恢复所有动画
             */
            private void resumeAllAnimations() {
                isAnimationsPaused = false;
                // Resumes only animators that pauseAllAnimations actually paused; stopped or
                // finished ones stay as they are.
                if (jumpAnimator != null && jumpAnimator.isPaused()) {
                    jumpAnimator.resume();
                }
                if (starsAnimator != null && starsAnimator.isPaused()) {
                    starsAnimator.resume();
                }
                if (contentAnimatorSet != null && contentAnimatorSet.isPaused()) {
                    contentAnimatorSet.resume();
                }
            }

            /**
             * 清理所有动画资源
             */
            public void cleanup() {
                // 停止倒计时
                if (countDownTimer != null) {
                    // Nulled after cancel so a second cleanup call does nothing here.
                    countDownTimer.cancel();
                    countDownTimer = null;
                }

                // 停止所有动画
                stopJump();
                stopRotation();

                // 停止内容动画
                if (contentAnimatorSet != null && contentAnimatorSet.isRunning()) {
                    contentAnimatorSet.cancel();
                }

                // 清除监听器
                if (jumpAnimator != null) {
                    // The jump animator carries an update listener that writes coin scale, so that
                    // listener type is what gets removed here.
                    jumpAnimator.removeAllUpdateListeners();
                }
                if (starsAnimator != null) {
                    starsAnimator.removeAllListeners();
                }
                if (contentAnimatorSet != null) {
                    contentAnimatorSet.removeAllListeners();
                }

                // 释放引用
                starsAnimator = null;
                jumpAnimator = null;
                contentAnimatorSet = null;

            }
        }

        /**
         * Must run after setContentView, since findViewById searches the inflated dialog layout.
         */
        private void initViews() {
            // 初始化视图
            la_stars = findViewById(R.id.la_stars);
            la_coins = findViewById(R.id.la_coins);
            la_fireworks = findViewById(R.id.la_fireworks);
            ll_dialog_content = findViewById(R.id.ll_dialog_content);
            tv_countdown = findViewById(R.id.tv_countdown);
            tv_award_amount = findViewById(R.id.tv_award_amount);
            fl_bg = findViewById(R.id.fl_bg);
            sb_go_claim = findViewById(R.id.sb_go_claim);
            dialog_close_iv = findViewById(R.id.dialog_close_iv);

            // All three views route into onClick below, which tells them apart by identity.
            setOnClickListener(fl_bg, sb_go_claim,dialog_close_iv);
        }

        private void setData(BaseActivity mAct) {
        }

        @Override
        public void onClick(View v) {
            // Background and close icon behave the same: dismiss first, then report cancel.
            if (v == fl_bg || v == dialog_close_iv) {
                dismiss();
                if (mListener != null) {
                    mListener.onCancel(getDialog());
                }
            } else if (v == sb_go_claim) {
                // The dialog is dismissed before the confirm callback runs and before the browser
                // is opened.
                dismiss();
                if (mListener != null) {
                    mListener.onConfirm(getDialog());
                }
                // The page URL comes from ModelHelpers using a fresh builder and the campaign page
                // name; the application context is used to start the browser, with the mission
                // string as its title.
                String url =  ModelHelpers.buildH5Url(new StringBuilder(), "campaign.html");
                BrowserActivity.start(AppApplication.getInstance(), url, AppApplication.getInstance().getString(R.string.s_mine_item_mission), false,"onlyTaskpage=1");
            }
        }

        /**
         * Returns this so it can be chained with the other builder calls.
         */
        public Builder setListener(@Nullable OnListener listener) {
            mListener = listener;
            return this;
        }
    }
}
