/*
 * Builds a withdrawal reward dialog that loads the user's login info over HTTP, caches it, shows
 * the first earnings amount, and plays a staged reward animation. On dialog creation the Builder
 * makes an AnimationController, hides the animated layers and subscribes the controller to the
 * dialog lifecycle. On show it starts the sequence: fireworks first, then after 600 ms the content
 * pops in while stars rotate and coins pulse without end. The controller's isAnimationsPaused flag
 * follows lifecycle pause and resume and gates starting the looping animators; cleanup, called
 * from either button or on destroy, cancels them and drops them.
 */
package com.gardera.daxin.ui_im.dialog;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.airbnb.lottie.LottieAnimationView;
import com.blankj.utilcode.util.GsonUtils;
import com.hjq.base.BaseActivity;
import com.hjq.base.BaseDialog;
import com.hjq.base.action.AnimAction;
import com.hjq.base.action.ClickAction;
import com.hjq.http.EasyHttp;
import com.hjq.http.listener.OnHttpListener;
import com.hjq.http.request.PostRequest;
import com.hjq.toast.Toaster;
import com.gardera.daxin.R;
import com.gardera.daxin.app.AppApplication;
import com.gardera.daxin.datacache.AppGlobalDataSingletonCache;
import com.gardera.daxin.http.api_im.PhoneLoginAPi;
import com.gardera.daxin.http.model.HttpData;
import com.gardera.daxin.manager.InitManager;
import com.gardera.daxin.ui_im.logic.LoginLogic;
import com.gardera.daxin.utils.CurrencyFormatter;
import com.gardera.daxin.utils.LogUtil;

public final class WithdrawHintDialog {

    /**
     * Callbacks for the two buttons; onCancel has an empty default, so callers only have to handle
     * confirm.
     */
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

    /**
     * Sets up layout, style, click targets and animation hooks in its constructor and fires the
     * user-info request at once. The amount text may therefore arrive before or after the dialog
     * is shown.
     */
    public static class Builder
        extends BaseDialog.Builder<Builder> implements ClickAction {

        // 控件
        private LinearLayout ll_dialog_bg;
        private LinearLayout ll_dialog_content;
        private RelativeLayout rl_go_withdraw;
        private TextView tv_withdraw_refuse;
        /**
         * Exists only once the dialog has been created; it is null before then, which is why the
         * show and click handlers check it.
         */
        private AnimationController animationController;
        private LottieAnimationView la_stars;
        private LottieAnimationView la_coins;
        private ImageView la_fireworks;
        private TextView tv_withdraw_amount;

        // 点击事件监听
        @Nullable private OnListener mListener;

        public Builder(BaseActivity context) {
            super(context);
            setContentView(R.layout.dialog_withdraw_hint);
            setAnimStyle(AnimAction.ANIM_IOS);
            setCanceledOnTouchOutside(false);

            // setOnClickListener receives these view references, so the views must be looked up
            // first or null targets would be registered.
            initViews();
            setOnClickListener(rl_go_withdraw, tv_withdraw_refuse);
            // 在对话框真正创建时初始化动画控制器
            setOnCreateListener(dialog -> {
                animationController = new AnimationController(dialog);
                animationController.initializeViews();
                animationController.registerDialogLifecycle();
            });
            // 在对话框显示后开始动画序列
            addOnShowListener(dialog -> {
                if (animationController != null) {
                    animationController.startAnimationSequence();
                }
            });
            // The response writes into tv_withdraw_amount, so initViews must already have assigned
            // it before this request is made.
            setData(context);
        }

        private void initViews() {
            la_stars = findViewById(R.id.la_stars);
            la_coins = findViewById(R.id.la_coins);
            la_fireworks = findViewById(R.id.la_fireworks);
            ll_dialog_content = findViewById(R.id.ll_dialog_content);
            ll_dialog_bg = findViewById(R.id.ll_dialog_bg);
            rl_go_withdraw = findViewById(R.id.rl_go_withdraw);
            tv_withdraw_refuse = findViewById(R.id.tv_withdraw_refuse);
            tv_withdraw_amount = findViewById(R.id.tv_withdraw_amount);

            // 设置背景
            InitManager.getAcceptLanguage(AppApplication.getInstance());
            ll_dialog_bg.setBackground(getResources().getDrawable(R.drawable.bg_dialog_withdraw_en));
        }

        private void setData(BaseActivity context) {
            PostRequest postApi = EasyHttp.post(context);
            postApi.api(new PhoneLoginAPi());
            postApi.request(new OnHttpListener<HttpData<PhoneLoginAPi.Bean>>() {
                @Override
                @SuppressLint("SetTextI18n")
                public void onHttpSuccess(@NonNull HttpData<PhoneLoginAPi.Bean> httpData) {
                    // Only code 200 with a non-null payload counts as success: the payload is
                    // saved as JSON, stored in the global cache, and its first earnings amount is
                    // formatted into the text view. Any other response just toasts the server
                    // message and leaves the amount text as the layout defines it.
                    if (httpData.getCode() == 200 && httpData.getData() != null) {
                        LoginLogic.saveUserLoginInfo(GsonUtils.toJson(httpData.getData()));
                        LogUtil.e(LogUtil.IM, "MineFragment initData userInfo " + GsonUtils.toJson(httpData.getData()));
                        AppGlobalDataSingletonCache.getInstance().setUserInfo(httpData.getData());
                        CharSequence amountText = CurrencyFormatter.formatPhpAmount(httpData.getData().getFirstEarningsAmount());
                        tv_withdraw_amount.setText(amountText);
                    } else {
                        Toaster.d(httpData.getMessage());
                    }
                }

                @Override
                public void onHttpFail(Throwable e) {
                    // On transport failure a fixed error string is shown and the amount text stays
                    // unchanged.
                    Toaster.b(R.string.user_info_fail);
                    e.printStackTrace();
                }
            });
        }

        @Override
        public void onClick(View view) {
            // Confirm acts only when a listener is set; otherwise the tap does nothing, and the
            // dialog and its animations keep running.
            if (view == rl_go_withdraw) {
                if (mListener != null) {
                    // 清理动画资源
                    if (animationController != null) {
                        animationController.cleanup();
                    }
                    // The dialog is dismissed and its animations cleaned up before onConfirm runs.
                    dismiss();
                    mListener.onConfirm(getDialog());
                }
            } else if (view == tv_withdraw_refuse) {
                // 清理动画资源
                if (animationController != null) {
                    // Unlike confirm, cancel always cleans up and dismisses, and only the
                    // notification depends on a listener being set.
                    animationController.cleanup();
                }
                dismiss();
                if (mListener != null) {
                    mListener.onCancel(getDialog());
                }
            }
        }

        /**
         * 动画控制器：处理所有与动画相关的逻辑
         */
        public class AnimationController {
            /**
             * The owning dialog, used to register the lifecycle observer and to time the sequence
             * steps with postDelayed.
             */
            private final BaseDialog dialog;
            private ObjectAnimator starsAnimator;
            private ValueAnimator jumpAnimator;
            private AnimatorSet contentAnimatorSet;
            /**
             * Set on lifecycle pause and cleared on resume. startRotation and startJump refuse to
             * start while it is true. An animator created during a pause therefore stays idle even
             * after resume, because resume only acts on animators that report isPaused.
             */
            private boolean isAnimationsPaused = false;

            public AnimationController(BaseDialog dialog) {
                this.dialog = dialog;
            }

            /**
             * 初始化视图状态
             */
            public void initializeViews() {
                // Every layer starts hidden, and the content is scaled to zero so the pop-in can
                // grow it from nothing.
                if (la_fireworks != null) la_fireworks.setVisibility(View.GONE);
                if (la_stars != null) la_stars.setVisibility(View.INVISIBLE);
                if (la_coins != null) la_coins.setVisibility(View.INVISIBLE);
                if (ll_dialog_content != null) {
                    // 设置初始状态为不可见
                    ll_dialog_content.setVisibility(View.INVISIBLE);
                    ll_dialog_content.setScaleX(0f);
                    ll_dialog_content.setScaleY(0f);
                }
            }

            /**
             * 注册dialog生命周期监听，用于在合适的时机暂停/恢复动画
             */
            public void registerDialogLifecycle() {
                // 使用AndroidX Lifecycle观察生命周期
                LifecycleObserver lifecycleObserver = new LifecycleObserver() {
                    // These annotated methods are dispatched by the Lifecycle library. ON_DESTROY
                    // runs the same cleanup as the buttons, so cleanup can run twice; the second
                    // run finds the fields null and does nothing.
                    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
                    public void onPause() {
                        pauseAllAnimations();
                    }

                    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
                    public void onResume() {
                        resumeAllAnimations();
                    }

                    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
                    public void onDestroy() {
                        cleanup();
                    }
                };

                // 监听dialog的生命周期
                dialog.getLifecycle().addObserver(lifecycleObserver);
            }

            /**
             * 开始完整的动画序列
             */
            public void startAnimationSequence() {
                // 1. 开始烟花动画
                startFireworksAnimation();

                // 2. 600毫秒后显示内容层并开始第二层动画
                dialog.postDelayed(() -> {
                    // Runs 600 ms after show while the fireworks, which last 720 ms, are still
                    // visible, so the two stages overlap by 120 ms.
                    startContentLayerAnimation();
                    startStarsAndCoinsAnimation();
                }, 600);
            }

            /**
             * 开始烟花动画
             */
            private void startFireworksAnimation() {
                // The fireworks are a frame animation: the resource is set as the background and
                // cast to AnimationDrawable, so it must be an animation-list or the cast throws.
                if (la_fireworks == null) return;

                la_fireworks.setVisibility(View.VISIBLE);

                la_fireworks.setBackgroundResource(R.drawable.fireworks_animation);
                final AnimationDrawable fireworksAnimation = (AnimationDrawable) la_fireworks.getBackground();
                fireworksAnimation.start();

                dialog.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Playback is cut after 720 ms whatever the drawable's own frame timing,
                        // and the view is hidden again.
                        fireworksAnimation.stop();
                        la_fireworks.setVisibility(View.GONE);
                    }
                }, 720);
            }

            /**
             * 开始内容层显示动画（第二层动画）
             */
            private void startContentLayerAnimation() {
                // Called from the 600 ms post; each call builds a new AnimatorSet and overwrites
                // the field.
                if (ll_dialog_content == null) return;

                // 设置为可见
                ll_dialog_content.setVisibility(View.VISIBLE);

                // 设置pivot点为中心
                setContentPivotPoints();

                // 从中心开始，快速放大到1.1f（使用AccelerateDecelerateInterpolator）
                ObjectAnimator contentScaleXUp = ObjectAnimator.ofFloat(ll_dialog_content, "scaleX", 0f, 1.1f);
                ObjectAnimator contentScaleYUp = ObjectAnimator.ofFloat(ll_dialog_content, "scaleY", 0f, 1.1f);
                contentScaleXUp.setDuration(300); // 从中心快速往左右两端铺开的速度更快
                contentScaleYUp.setDuration(300);
                contentScaleXUp.setInterpolator(new AccelerateDecelerateInterpolator());
                contentScaleYUp.setInterpolator(new AccelerateDecelerateInterpolator());

                // 从1.1缩到0.95，然后再回弹到1
                ObjectAnimator contentScaleXDown = ObjectAnimator.ofFloat(ll_dialog_content, "scaleX", 1.1f, 0.95f);
                ObjectAnimator contentScaleYDown = ObjectAnimator.ofFloat(ll_dialog_content, "scaleY", 1.1f, 0.95f);
                ObjectAnimator contentScaleXBack = ObjectAnimator.ofFloat(ll_dialog_content, "scaleX", 0.95f, 1.0f);
                ObjectAnimator contentScaleYBack = ObjectAnimator.ofFloat(ll_dialog_content, "scaleY", 0.95f, 1.0f);

                contentScaleXDown.setDuration(350);
                contentScaleYDown.setDuration(350);
                contentScaleXBack.setDuration(350);
                contentScaleYBack.setDuration(350);

                // 使用AnimatorSet来控制动画顺序
                contentAnimatorSet = new AnimatorSet();
                // with pairs the X and Y animators so the view scales evenly, and each after
                // chains a stage to the previous X animator, so the stages run in strict order.
                // The stages are 0 to 1.1 in 300 ms, 1.1 to 0.95 in 350 ms, and 0.95 to 1.0 in 350
                // ms: 1000 ms in total, ending at exactly 1.0.
                contentAnimatorSet.play(contentScaleXUp).with(contentScaleYUp);
                contentAnimatorSet.play(contentScaleXDown).with(contentScaleYDown).after(contentScaleXUp);
                contentAnimatorSet.play(contentScaleXBack).with(contentScaleYBack).after(contentScaleXDown);

                // 开始动画
                contentAnimatorSet.start();
            }

            /**
             * 设置内容层pivot点为中心
             */
            private void setContentPivotPoints() {
                // The size is known only after layout, so the pivot is set in a global layout
                // listener that removes itself on its first call. That way it runs once per call
                // to this method, and later layouts do not touch the pivot.
                if (ll_dialog_content == null) return;

                // 监听视图布局完成，设置pivot点为中心
                ll_dialog_content.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        ll_dialog_content.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        // The pivot is half the size on each axis: a 300×200 px view gets (150,
                        // 100), so scaling grows out from the center.
                        ll_dialog_content.setPivotX(ll_dialog_content.getWidth() / 2f);
                        ll_dialog_content.setPivotY(ll_dialog_content.getHeight() / 2f);
                    }
                });
            }

            /**
             * 开始星星和金币动画
             */
            private void startStarsAndCoinsAnimation() {
                // 显示星星和金币
                if (la_stars != null) la_stars.setVisibility(View.VISIBLE);
                // Stars and coins appear in the same step as the content pop-in, and their
                // animators are created fresh, replacing any earlier references.
                if (la_coins != null) la_coins.setVisibility(View.VISIBLE);

                // 初始化动画
                setupRotationAnimation();
                startBounceAnimation();
            }

            /**
             * 初始化旋转动画，20秒一圈，匀速旋转
             */
            private void setupRotationAnimation() {
                if (la_stars == null) return;

                // 创建ObjectAnimator，从0度旋转360度（顺时针）
                starsAnimator = ObjectAnimator.ofFloat(la_stars, "rotation", 0f, 360f);
                // 20000 ms per 360° with a linear interpolator means a steady 18° per second;
                // RESTART jumps from 360 back to 0, which looks the same on screen.
                starsAnimator.setDuration(20000); // 20秒
                starsAnimator.setRepeatCount(ObjectAnimator.INFINITE); // 无限重复
                starsAnimator.setRepeatMode(ObjectAnimator.RESTART); // 重复后从头开始
                starsAnimator.setInterpolator(new LinearInterpolator()); // 使用线性插值器实现匀速旋转

                // 开始动画
                startRotation();
            }

            /**
             * 初始化跳动动画
             * 缩小到0.95、放大到1.05后回到原大小，AccelerateDecelerateInterpolator插值器
             */
            private void startBounceAnimation() {
                if (la_coins == null) return;

                // 创建ValueAnimator用于实现跳动效果
                // 1 - 0.95 - 1.05 - 1
                jumpAnimator = ValueAnimator.ofFloat(1.0f, 0.95f, 1.05f, 1.0f);
                // The keyframes 1.0, 0.95, 1.05, 1.0 are evenly spaced in interpolated fraction
                // over each 3000 ms cycle. The interpolator eases the whole cycle, not each
                // segment, so the middle swing passes fastest. Starting and ending at 1.0 makes
                // each repeat seamless.
                jumpAnimator.setDuration(3000); // 3秒
                jumpAnimator.setRepeatCount(ValueAnimator.INFINITE); // 无限重复
                jumpAnimator.setInterpolator(new AccelerateDecelerateInterpolator());

                // 更新动画
                jumpAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        // The same value goes to both axes, so the coins scale evenly around their
                        // pivot.
                        float scale = (float) animation.getAnimatedValue();
                        la_coins.setScaleX(scale);
                        la_coins.setScaleY(scale);
                    }
                });
                startJump();
            }

            /**
             * 开始旋转动画
             */
            private void startRotation() {
                // Prevents starting twice and refuses to start while the dialog is paused.
                if (starsAnimator != null && !starsAnimator.isRunning() && !isAnimationsPaused) {
                    starsAnimator.start();
                }
            }

            /**
             * 开始跳动动画
             */
            private void startJump() {
                if (jumpAnimator != null && !jumpAnimator.isRunning() && !isAnimationsPaused) {
                    jumpAnimator.start();
                }
            }

            /**
             * 暂停所有动画
             */
            private void pauseAllAnimations() {
                // The flag is set first, so any start attempt during the pause is refused. Only
                // animators that are running get paused; a content set that has already finished
                // is skipped.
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
                // Only animators that report isPaused are resumed, so animators that were never
                // started or have finished are left alone.
                isAnimationsPaused = false;

                // 恢复动画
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
             * 停止跳动动画
             */
            private void stopJump() {
                // cancel stops the coins at their current scale rather than resetting them to 1.
                if (jumpAnimator != null && jumpAnimator.isRunning()) {
                    jumpAnimator.cancel();
                }
            }

            /**
             * 停止旋转动画
             */
            private void stopRotation() {
                // cancel stops the stars at their current rotation angle.
                if (starsAnimator != null && starsAnimator.isRunning()) {
                    starsAnimator.cancel();
                }
            }

            /**
             * 清理所有动画资源
             */
            public void cleanup() {
                // Cancels every animator, removes their listeners and nulls the fields, so later
                // pause, resume, start or cleanup calls find nothing to act on.
                stopJump();
                stopRotation();
                if (contentAnimatorSet != null && contentAnimatorSet.isRunning()) {
                    contentAnimatorSet.cancel();
                }

                // 移除动画监听器
                if (jumpAnimator != null) {
                    jumpAnimator.removeAllUpdateListeners();
                }
                if (starsAnimator != null) {
                    starsAnimator.removeAllListeners();
                }
                if (contentAnimatorSet != null) {
                    contentAnimatorSet.removeAllListeners();
                }

                // 将引用设置为null
                starsAnimator = null;
                jumpAnimator = null;
                contentAnimatorSet = null;
            }
        }

        /**
         * 设置点击按钮监听
         */
        public Builder setListener(OnListener listener) {
            // Read only when a button is tapped, so it can be set any time before then; null turns
            // confirm taps into no-ops.
            mListener = listener;
            return this;
        }
    }
}
