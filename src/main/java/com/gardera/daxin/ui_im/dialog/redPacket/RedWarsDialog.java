/*
 * Shows a group red packet as a dialog card and runs the grab flow for it. The Builder binds the
 * views, reads per-user guide state from SPUtils and requests the current balance. setData styles
 * the card from the message, and when the dialog shows, an AnimationController scales the card in
 * and holds back clicks until it settles. A successful grab request starts a chain of card flips
 * in startResultFlip and performNextFlip; each flip normally hands off to a coin fly and a balance
 * roll in updateBalance, and the chain ends in finishAllFlips. Shared flags such as
 * isFlipAnimating, isFlipped and isSvgaPlaying block clicks and hold back coupon events from
 * EventBus until that chain and any SVGA animation have ended.
 */
package com.gardera.daxin.ui_im.dialog.redPacket;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.SPUtils;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.flyjingfish.android_aop_annotation.AndroidAopJoinPoint;
import com.flyjingfish.android_aop_annotation.aop_anno.AopKeep;
import com.flyjingfish.android_aop_core.annotations.SingleClick;
import com.google.common.reflect.TypeToken;
import com.hjq.base.BaseActivity;
import com.hjq.base.BaseDialog;
import com.hjq.base.action.AnimAction;
import com.hjq.http.EasyHttp;
import com.hjq.http.listener.OnHttpListener;
import com.hjq.http.request.PostRequest;
import com.hjq.shape.layout.ShapeRelativeLayout;
import com.hjq.shape.view.ShapeTextView;
import com.hjq.toast.Toaster;
import com.opensource.svgaplayer.SVGACallback;
import com.opensource.svgaplayer.SVGADrawable;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;
import com.gardera.daxin.R;
import com.gardera.daxin.app.AppActivity;
import com.gardera.daxin.app.AppApplication;
import com.gardera.daxin.http.api_im.InitializeApi;
import com.gardera.daxin.http.api_im.PhoneLoginAPi;
import com.gardera.daxin.http.api_im.redPacket.GrabRedPacketGroupApi;
import com.gardera.daxin.http.glide.GlideApp;
import com.gardera.daxin.http.model.HttpData;
import com.gardera.daxin.http.model.ModelHelpers;
import com.gardera.daxin.manager.ActivityManager;
import com.gardera.daxin.manager.ResourceManager;
import com.gardera.daxin.manager.SoundEffectManager;
import com.gardera.daxin.ui_im.bean.MessageEvent;
import com.gardera.daxin.ui_im.bean.RedPacketMsgBody;
import com.gardera.daxin.ui_im.dialog.AmountAllReturnDialog;
import com.gardera.daxin.ui_im.dialog.CouponHintDialog;
import com.gardera.daxin.ui_im.entity.EX;
import com.gardera.daxin.ui_im.im.IMEvent;
import com.gardera.daxin.ui_im.logic.ChatLogic;
import com.gardera.daxin.ui_im.logic.LoginLogic;
import com.gardera.daxin.utils.CoinFlyAnimationHelper;
import com.gardera.daxin.utils.CurrencyFormatter;
import com.gardera.daxin.utils.JsonParserUtil;
import com.gardera.daxin.utils.LogUtil;
import com.gardera.daxin.widget.ExplainView;


import io.openim.android.sdk.models.Message;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Holds only the two callback interfaces and the Builder; all state and behaviour live in the
 * Builder.
 */
public final class RedWarsDialog {

    /**
     * Callbacks to the owner of the dialog. onDesc runs after the dialog has been dismissed from
     * the description row. onFail runs when a grab request fails with a message that
     * isCodeContains matches. A grab is only sent when a listener is set.
     */
    public interface OnListener {
        void onConfirm(BaseDialog dialog, long packetId);

        void onDesc(BaseDialog dialog);

        void onFail(BaseDialog dialog);
    }

    /**
     * 翻转动画监听器
     */
    public interface FlipAnimationListener {
        /**
         * 翻转进行到一半（90度处）时回调，用于切换正反面内容
         */
        void onFlipHalf();

        /**
         * 翻转动画完全结束后回调
         */
        void onFlipEnd(boolean isFrontSide);
    }

    /**
     * Acts as both the builder and the live controller of one dialog: the view fields, the flip
     * state machine, pending coupon data and the EventBus subscription are all held here. setData
     * fills readPacketMsgBody, and taps on the grab button send nothing until setListener has been
     * called.
     */
    public static final class Builder
            extends BaseDialog.Builder<Builder>
        {

        @Nullable
        private OnListener mListener;
        /**
         * Read from the per-user key "user_get_packet_no_bomb", with 1 as the default. The
         * first-time guide only appears when this value is 1, 5 or 10 and the packet is type 1.
         */
        private int count = 1;
        //说明按钮
        private final AppCompatTextView tv_go_desc;
        //抢按钮
        private final AppCompatTextView redWars_tip_two_tv;
        private final TextView redWars_name_level;
        private final ImageView iv_vip_image;
        /**
         * Full-dialog background image. initializeViews hides it, and it is loaded with bg_red_war
         * at 0.8 alpha when the entrance starts.
         */
        private final ImageView la_red_rain;
        /**
         * The card that scales in and later flips. Its fl_front, fl_back, fl_special_bonus and
         * fl_special_last children are the faces swapped during the flip chain, and its clickable
         * state follows the entrance and flip animations.
         */
        private final ShapeRelativeLayout rl_dialog_content;
        private final View view_mask;
        private final AppCompatTextView redWars_name_tv;
        private final AppCompatTextView redWars_type_tv;
        /**
         * Anchor of the first guide bubble, shown by showExplainView.
         */
        private final LinearLayout ll_type;
        /**
         * Anchor of the second guide bubble, shown by showGrabView.
         */
        private final View view_grab;


        // 数据模型
        private final int groupType;
        /**
         * Parsed from the message's custom element in setData and null until then, which is why
         * startAnimationSequence and startResultFlip check it before reading the type.
         */
        private RedPacketMsgBody readPacketMsgBody;//红包
        /**
         * Filled by the balance request in setBalance. While it is still null,
         * showFullReturnDialogInternal falls back to "0" for the refund balance.
         */
        private PhoneLoginAPi.Bean userInfo;//用户

        private AppActivity activity;
        private ResourceManager resourceManager;
        private SPUtils  spUtils;
        private ExplainView explainView;
        /**
         * Non-null from creation until the coupon dialog is dismissed. showCouponDialogInternal
         * returns early while it is set, so only one coupon dialog exists at a time.
         */
        private BaseDialog couponDialog;
        /**
         * Non-null while the full-return dialog exists. It blocks a second one in
         * showFullReturnDialogInternal and is cleared by that dialog's dismiss listener.
         */
        private BaseDialog fullReturnDialog;

        // 翻转动画相关
        private boolean isFlipped = false;  // 记录当前是否为正面（true=结果面，false=背面）
        /**
         * False while the first flip runs, and set true when a flip ends and another may follow.
         * performNextFlip ends the chain through finishAllFlips when it finds this false or the
         * record null.
         */
        private boolean hasPendingFlips = false; // 标记是否有待处理的翻转动画
        private GrabRedPacketGroupApi.Bean pendingRecord; // 待处理的翻转数据
        /**
         * As the code sets it, 1 means the total face is showing, 2 means the coupon bonus face is
         * showing, and 3 means the last-digit cash face is showing and nothing follows.
         */
        private int pendingFlipStep = 0; // 当前翻转阶段：0=首次卡片，1=第一次翻转，2=第二次翻转，3=第三次翻转（显示现金）
        private boolean pendingHasCouponRewards; // 待处理：是否有优惠券奖励
        private boolean pendingHasLastNumber; // 待处理：是否有尾号现金奖励
        private long pendingTotalAmount = 0; // 待处理：累计金额

        // ==================== 优惠券显示控制 ====================
        private boolean isSvgaPlaying = false;
        /**
         * Set by startResultFlip and cleared by finishAllFlips or by dismissal. While it is true,
         * onClick ignores the grab, description, mask and close views, and a second
         * startResultFlip returns at once.
         */
        private boolean isFlipAnimating = false; // 翻转动画是否正在播放
        /**
         * Coupons that arrived in a "showCouponNow" event while a flip or an SVGA was running.
         * finishAllFlips plays them, and the field is cleared only when the coupon dialog closes.
         */
        private List<PhoneLoginAPi.CouponsRecord> pendingCouponArr = null; // 待显示的优惠券数据

        /**
         * finishAllFlips shows this amount before any pending coupons and clears it first, so it
         * appears once.
         */
        private String pendingFullReturnAmount = null; // 待显示的全额返回金额
        // ======================================================

        // 钱包区域
        private RelativeLayout rl_wallet;
        private ShapeTextView tv_balance;
        private ImageView iv_my_wallet;
        private TextView tv_income_amount;
        private TextView tv_loss_amount;
        // 金币飞行动画起点
        private View btn_coin_start;
        // SVGA动画容器
        private FrameLayout fl_svga_container;
        private SVGAImageView svga_player;
        private LinearLayout redWars_desc_ll;
        private ImageView iv_close_dialog;
        private ImageView tv_luck_content;
        private final AppCompatImageView redWars_avatar_iv, iv_go_desc;
        private final AppCompatImageView rd_wars_bg;
        private final AppCompatTextView redWars_tip_tv, redWars_tip_to_tv, redWars_tip_money_tv,
                tv_cdItem_redPacket_ll_tip3, tv_cdItem_redPacket_ll_tip4;
        private final TextView tv_redPacket_ll_type2;

        private final AppCompatImageView iv_cdItem_redPacket_ll_type;
        /**
         * Source of the sender's avatar and name, and of the JSON custom data that holds the
         * packet id, type and amounts.
         */
        private final Message message;
        /**
         * When true, setData leaves the VIP badge and level as laid out.
         */
        private final boolean isOnline;

        /**
         * Drives the entrance scale-in of rl_dialog_content and reports when it has settled, which
         * onClick uses to ignore early taps. The Builder creates it in onCreate. initializeViews
         * then hides the card, and registerDialogLifecycle ties pause, resume and cleanup to the
         * dialog.
         */
        public class AnimationController {
            private final BaseDialog dialog;

            private AnimatorSet contentAnimatorSet;

            // 核心状态标志
            private boolean isAnimationsPaused = false; // 动画暂停状态
            /**
             * False from initializeViews until the scale set ends or is cancelled. While it is
             * false, onClick drops taps on the four views it handles.
             */
            private boolean isAnimationComplete = false; // 动画完成标志

            public AnimationController(@NonNull BaseDialog dialog) {
                this.dialog = dialog;
            }

            // lifecycleOwner生命周期管理
            public void registerDialogLifecycle() {
                // The lifecycle library calls these annotated methods by event. Pausing the dialog
                // pauses the entrance, resuming continues it, and destroy releases it through
                // cleanup.
                LifecycleObserver lifecycleObserver = new LifecycleObserver() {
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

                // 关键：所有BaseDialog都实现了LifecycleOwner接口
                dialog.getLifecycle().addObserver(lifecycleObserver);
            }

            /**
             * Only a running set is paused; a finished or missing set is left alone.
             */
            private void pauseAllAnimations() {
                isAnimationsPaused = true;
                if (contentAnimatorSet != null && contentAnimatorSet.isRunning()) {
                    contentAnimatorSet.pause();
                }
            }

            /**
             * resume acts only on a paused set, so a resume event after the entrance has finished
             * has no effect.
             */
            private void resumeAllAnimations() {
                isAnimationsPaused = false;
                if (contentAnimatorSet != null && contentAnimatorSet.isPaused()) {
                    contentAnimatorSet.resume();
                }
            }

            /**
             * Hides the rain background and collapses the card to scale 0, so nothing shows at
             * full size before startAnimationSequence runs. It also resets isAnimationComplete,
             * which closes the click gate again.
             */
            public void initializeViews() {
                if (la_red_rain != null) {
                    la_red_rain.setVisibility(View.GONE);
                }
                if (rl_dialog_content != null) {
                    rl_dialog_content.setVisibility(View.INVISIBLE);
                    rl_dialog_content.setScaleX(0f);
                    rl_dialog_content.setScaleY(0f);
                    rl_dialog_content.setClickable(false); // 动画期间禁用点击
                    rl_dialog_content.setEnabled(false); // 动画期间禁用所有交互
                }

                isAnimationComplete = false;
            }

            /**
             * Shows the background and starts the scale-in. After 1000 ms, which matches the 300 +
             * 350 + 350 ms of the three scale stages, it makes the grab button clickable and may
             * open the bomb guide.
             */
            public void startAnimationSequence() {

                la_red_rain.setVisibility(View.VISIBLE);
                GlideApp.with(getContext())
                        .load(getDrawable(R.drawable.bg_red_war))
                        .into(la_red_rain);
                la_red_rain.setAlpha(0.8f);
                startContentLayerAnimation();
                // 动画完成后再处理红包逻辑
                dialog.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        redWars_tip_two_tv.setClickable(true);
                        // The guide opens only for a type 1 packet when count is 1, 5 or 10. Step
                        // 1 is stored, and the dialog stays non-cancelable until
                        // dismissGuideAndRestore restores it.
                        if (readPacketMsgBody != null && readPacketMsgBody.getType() == 1 && (count == 1 || count == 5 || count == 10)) {
                            spUtils.put("user_get_packet_no_bomb_step", 1, false);
                            setCancelable(false);
                            setCanceledOnTouchOutside(false);
                            showExplainView();
                        }
                    }
                }, 1000);
            }

            /**
             * Returns without starting anything if the card view is absent, and
             * isAnimationComplete then stays false.
             */
            private void startContentLayerAnimation() {

                if (rl_dialog_content == null) {
                    return;
                }
                // 准备动画
                rl_dialog_content.setVisibility(View.VISIBLE);
                rl_dialog_content.setClickable(false);
                rl_dialog_content.setEnabled(false);

                // Places the pivot at the card's centre once layout gives it a size; before the
                // first layout its width and height are 0.
                setContentPivotPoints();

                // 增强动画效果 - 弹性缩放，带过冲效果
                // 第一阶段：快速放大到1.1倍
                ObjectAnimator scaleXGrowAnim = ObjectAnimator.ofFloat(rl_dialog_content, "scaleX", 0f, 1.1f);
                ObjectAnimator scaleYGrowAnim = ObjectAnimator.ofFloat(rl_dialog_content, "scaleY", 0f, 1.1f);
                scaleXGrowAnim.setDuration(300);
                scaleYGrowAnim.setDuration(300);
                scaleXGrowAnim.setInterpolator(new AccelerateDecelerateInterpolator());
                scaleYGrowAnim.setInterpolator(new AccelerateDecelerateInterpolator());

                // 第二阶段：回弹到0.95倍
                ObjectAnimator scaleXShrinkAnim = ObjectAnimator.ofFloat(rl_dialog_content, "scaleX", 1.1f, 0.95f);
                ObjectAnimator scaleYShrinkAnim = ObjectAnimator.ofFloat(rl_dialog_content, "scaleY", 1.1f, 0.95f);
                scaleXShrinkAnim.setDuration(350);
                scaleYShrinkAnim.setDuration(350);

                // 第三阶段：稳定到1倍
                ObjectAnimator scaleXFinalAnim = ObjectAnimator.ofFloat(rl_dialog_content, "scaleX", 0.95f, 1f);
                ObjectAnimator scaleYFinalAnim = ObjectAnimator.ofFloat(rl_dialog_content, "scaleY", 0.95f, 1f);
                scaleXFinalAnim.setDuration(350);
                scaleYFinalAnim.setDuration(350);

                // play().with() pairs X and Y within each stage, and after() orders the stages.
                // The result is 0 to 1.1 over 300 ms, 1.1 to 0.95 over 350 ms and 0.95 to 1 over
                // 350 ms, 1000 ms in all.
                contentAnimatorSet = new AnimatorSet();
                contentAnimatorSet.play(scaleXGrowAnim).with(scaleYGrowAnim);
                contentAnimatorSet.play(scaleXShrinkAnim).with(scaleYShrinkAnim).after(scaleXGrowAnim);
                contentAnimatorSet.play(scaleXFinalAnim).with(scaleYFinalAnim).after(scaleXShrinkAnim);

                contentAnimatorSet.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        // 动画开始时禁用交互
                        rl_dialog_content.setClickable(false);
                        rl_dialog_content.setEnabled(false);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        isAnimationComplete = true;
                        // 动画完成后启用交互
                        rl_dialog_content.setClickable(true);
                        rl_dialog_content.setEnabled(true);
                        rl_dialog_content.setFocusable(true);
                    }

                    // Cancelling also marks the entrance complete and re-enables the card, so a
                    // cleanup() during the entrance does not leave taps ignored.
                    @Override
                    public void onAnimationCancel(Animator animation) {
                        // 动画被取消时也要启用交互
                        isAnimationComplete = true;
                        rl_dialog_content.setClickable(true);
                        rl_dialog_content.setEnabled(true);
                    }
                });

                contentAnimatorSet.start();
            }

            private void setContentPivotPoints() {
                if (rl_dialog_content == null) {
                    return;
                }

                ViewTreeObserver vto = rl_dialog_content.getViewTreeObserver();
                vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // The listener removes itself first, so it runs only on the first layout
                        // pass after it is added.
                        rl_dialog_content.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        rl_dialog_content.setPivotX(rl_dialog_content.getWidth() / 2f);
                        rl_dialog_content.setPivotY(rl_dialog_content.getHeight() / 2f);
                    }
                });
            }

            public boolean isAnimationComplete() {
                return isAnimationComplete;
            }

            // 清理所有动画
            public void cleanup() {
                // Cancels while the listeners are still attached, so the cancel callback still
                // marks completion; then it drops the listeners and the set. A second call finds
                // null and does nothing.
                if (contentAnimatorSet != null) {
                    if (contentAnimatorSet.isRunning()) {
                        contentAnimatorSet.cancel();
                    }
                    contentAnimatorSet.removeAllListeners();
                    contentAnimatorSet = null;
                }

            }
        }

        /**
         * Created in onCreate. While it is null, onClick treats the entrance as complete.
         */
        private AnimationController animationController;

        /**
         * Holds the join point for onClick. It is volatile so that the double-checked creation
         * below publishes a fully built object to other threads.
         */
        private volatile AndroidAopJoinPoint onClick$$0d0723ab7c64348232899a476cb4ccfb$$AndroidAOPField;

        /**
         * Clicks go through the join point, so the SingleClick interval applies before the body
         * runs.
         */
        @SingleClick(1000)
        @Override
        @AopKeep(keepName = "onClick")
        public void onClick(View view) {
            // The field is checked once, then again inside the lock, so only one join point is
            // built per Builder even if clicks race.
            if (onClick$$0d0723ab7c64348232899a476cb4ccfb$$AndroidAOPField == null) {
                synchronized (this) {
                    if (onClick$$0d0723ab7c64348232899a476cb4ccfb$$AndroidAOPField == null) {
                        AndroidAopJoinPoint point = new AndroidAopJoinPoint("com_gardera_daxin_ui_im_dialog_redPacket_RedWarsDialog$Builder$Invokeff22acbc7def4d55c8fa17d4ff6a9d5c",
                                Builder.class, "onClick", "onClick$$0d0723ab7c64348232899a476cb4ccfb$$AndroidAOP", this);
                        point.k = new String[0];
                        point.c_3 = new Class[]{View.class};
                        point.e = new String[]{"view"};
                        point.d = void.class;
                        point.c(new RedWarsDialog$Builder$Invokeff22acbc7def4d55c8fa17d4ff6a9d5c());
                        onClick$$0d0723ab7c64348232899a476cb4ccfb$$AndroidAOPField = point;
                    }
                }
            }
            onClick$$0d0723ab7c64348232899a476cb4ccfb$$AndroidAOPField.b(new Object[]{view});
        }

        /**
         * The click handling itself, reached only through the join point above.
         */
        @AopKeep(keepName = "onClick$$0d0723ab7c64348232899a476cb4ccfb$$AndroidAOP")
        public final void onClick$$0d0723ab7c64348232899a476cb4ccfb$$AndroidAOP(View view) {
            // Handles the four ids registered in the constructor: the grab button, the description
            // row, the mask and the close icon. Any other view id falls through every branch and
            // does nothing.
            int viewId = view.getId();
            // 检查动画是否完成，如果未完成则忽略点击事件
            if (viewId == R.id.redWars_tip_two_tv ||
                    viewId == R.id.redWars_desc_ll ||
                    viewId == R.id.view_mask ||
                    viewId == R.id.iv_close_dialog) {
                // Taps on these views are dropped while the scale-in or a flip chain is still
                // running, so a grab cannot start twice and the dialog cannot close in the middle
                // of a flip.
                if (animationController != null && !animationController.isAnimationComplete()) {
                    LogUtil.e("RedWarsDialog", "动画未完成，忽略点击");
                    return;
                }
                // 如果翻转动画正在播放，也忽略点击
                if (isFlipAnimating) {
                    LogUtil.e("RedWarsDialog", "翻转动画未完成，忽略点击");
                    return;
                }
            }

            if (viewId == R.id.redWars_tip_two_tv) {
                if (mListener != null) {
                    LogUtil.e(LogUtil.IM,"点击了Grab");
                    //抓取红包
                    RedPacketMsgBody data = GsonUtils.fromJson(message.getCustomElem().getData(), RedPacketMsgBody.class);
                    PostRequest postRequest = EasyHttp.post(AppApplication.getInstance());
                    postRequest.api(new GrabRedPacketGroupApi(activity)
                            .setPacketID(data.getId()))
                            .request(new OnHttpListener<HttpData<GrabRedPacketGroupApi.Bean>>() {

                        @Override
                        public void onHttpSuccess(@NonNull HttpData<GrabRedPacketGroupApi.Bean> bean) {
                            // Only code 200 with data starts the flip chain. Any other response
                            // just shows the server message as a toast and leaves the card as it
                            // was.
                            if (bean.getCode() == 200 && bean.getData() != null) {
                                // 启动正面→全金额→背面的动画流程
                                startResultFlip(bean.getData());
                            } else {
                                Toaster.d(bean.getMessage());
                            }
                        }

                        @Override
                        public void onHttpFail(@NonNull Throwable throwable) {
                            // A failure whose message contains one of the business codes listed in
                            // isCodeContains, such as "Business-Code=1005", goes to onFail. A null
                            // message or any other text shows the network error toast.
                            String errorMessage = throwable.getMessage();
                            if (errorMessage != null && isCodeContains(errorMessage) && mListener != null) {
                                mListener.onFail(getDialog());
                            } else {
                                Toaster.b(com.gardera.daxin.R.string.http_network_error);
                            }
                        }
                    });
                }
            } else if (viewId == R.id.view_mask || viewId == R.id.iv_close_dialog) {
                // Stops the entrance animation before dismissing. The dismiss listener then clears
                // the SVGA state and unregisters from EventBus.
                if (animationController != null) {
                    animationController.cleanup();
                }
                dismiss();
            } else if (viewId == R.id.redWars_desc_ll) {
                if (animationController != null) {
                    animationController.cleanup();
                }
                dismiss();
                // onDesc runs after dismiss(), so the listener receives a dialog that is already
                // closing.
                if (mListener != null) {
                    mListener.onDesc(getDialog());
                }
            }
        }

        /**
         * Sets up a non-cancelable, centred dialog with the iOS-style animation and binds every
         * view. It also starts the balance request right away, so tv_balance can be filled before
         * the dialog is shown.
         */
        public Builder(AppActivity activity, Message message, boolean isOnline, int groupType) {
            super(activity);
            this.activity = activity;
            this.message = message;
            this.isOnline = isOnline;
            this.groupType = groupType;
            setContentView(R.layout.dialog_chat_list_red_wars);
            setAnimStyle(AnimAction.ANIM_IOS);
            setGravity(Gravity.CENTER);
            setCancelable(false);
            setCanceledOnTouchOutside(false);
            redWars_type_tv = findViewById(R.id.redWars_type_tv);
            redWars_tip_tv = findViewById(R.id.redWars_tip_tv);
            tv_cdItem_redPacket_ll_tip3 = findViewById(R.id.tv_cdItem_redPacket_ll_tip3);
            redWars_tip_two_tv = findViewById(R.id.redWars_tip_two_tv);
            tv_cdItem_redPacket_ll_tip4 = findViewById(R.id.tv_cdItem_redPacket_ll_tip4);
            iv_cdItem_redPacket_ll_type = findViewById(R.id.iv_cdItem_redPacket_ll_type);
            tv_redPacket_ll_type2 = findViewById(R.id.tv_redPacket_ll_type2);
            redWars_name_level = findViewById(R.id.redWars_name_level);
            redWars_tip_money_tv = findViewById(R.id.redWars_tip_money_tv);
            iv_vip_image = findViewById(R.id.iv_vip_image);
            la_red_rain = findViewById(R.id.la_red_rain);
            redWars_tip_to_tv = findViewById(R.id.redWars_tip_to_tv);
            redWars_avatar_iv = findViewById(R.id.redWars_avatar_iv);
            rl_dialog_content = findViewById(R.id.rl_dialog_content);
            redWars_name_tv = findViewById(R.id.redWars_name_tv);
            rd_wars_bg = findViewById(R.id.rd_wars_bg);
            iv_go_desc = findViewById(R.id.iv_go_desc);
            ll_type = findViewById(R.id.ll_type);
            tv_go_desc = findViewById(R.id.tv_go_desc);
            view_mask = findViewById(R.id.view_mask);
            view_grab = findViewById(R.id.view_grab);
            rl_wallet = findViewById(R.id.rl_wallet);
            tv_balance = findViewById(R.id.tv_balance);
            iv_my_wallet = findViewById(R.id.iv_my_wallet);
            tv_income_amount = findViewById(R.id.tv_income_amount);
            tv_loss_amount = findViewById(R.id.tv_loss_amount);
            btn_coin_start = findViewById(R.id.btn_coin_start);
            fl_svga_container = findViewById(R.id.fl_svga_container);
            svga_player = findViewById(R.id.svga_player);
            redWars_desc_ll = findViewById(R.id.redWars_desc_ll);
            iv_close_dialog = findViewById(R.id.iv_close_dialog);
            tv_luck_content = findViewById(R.id.tv_luck_content);


            resourceManager = ResourceManager.getInstance(activity);

            // These four ids are the views this call routes to onClick.
            setOnClickListener(R.id.redWars_desc_ll,
                    R.id.redWars_tip_two_tv,
                    R.id.view_mask,
                    R.id.iv_close_dialog);
            
            // 获取用户本地存储SharedPreferences  sp_userid_xx
            spUtils = SPUtils.getInstance("sp_userid_" + LoginLogic.getUserID());
            count = spUtils.getInt("user_get_packet_no_bomb", 1);
            
            setOnCreateListener(new BaseDialog.OnCreateListener() {
                @Override
                public void onCreate(BaseDialog dialog) {
                    // Registration is guarded because EventBus refuses to register the same
                    // subscriber twice. It is undone in the dismiss listener.
                    if (!EventBus.getDefault().isRegistered(Builder.this)) {
                        EventBus.getDefault().register(Builder.this);
                    }
                    // The grab button stays unclickable until the 1000 ms timer in
                    // startAnimationSequence fires.
                    redWars_tip_two_tv.setClickable(false);
                    animationController = new AnimationController(dialog);
                    animationController.initializeViews();
                    animationController.registerDialogLifecycle();
                }
            });

            addOnShowListener(new BaseDialog.OnShowListener() {
                @Override
                public void onShow(BaseDialog dialog) {
                    // 启动动画序列
                    if (animationController != null) {
                        animationController.startAnimationSequence();
                    }
                }
            });

            addOnDismissListener(new BaseDialog.OnDismissListener() {
                @Override
                public void onDismiss(BaseDialog dialog) {
                    // If the user reached guide step 2 and then closed the dialog, the step is set
                    // back to 1.
                    if (spUtils != null && spUtils.getInt("user_get_packet_no_bomb_step") == 2) {
                        spUtils.put("user_get_packet_no_bomb_step", 1, false);
                    }
                    
                    // 清理SVGA资源
                    if (svga_player != null) {
                        svga_player.d(svga_player.c);
                        svga_player.setImageDrawable(null);
                        svga_player.setCallback(null);
                    }
                    if (fl_svga_container != null) {
                        fl_svga_container.setVisibility(View.GONE);
                    }
                    
                    // 重置动画标志
                    isFlipAnimating = false;
                    
                    if (EventBus.getDefault().isRegistered(Builder.this)) {
                        EventBus.getDefault().unregister(Builder.this);
                    }
                }
            });

            setBalance();
        }

        // 处理接收到新结果的方法
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onRedPacketUpdate(MessageEvent<String> event) {
            // Handles only events typed "showCouponNow". Other MessageEvent<String> types that
            // reach this subscriber are ignored and not removed.
            if ("showCouponNow".equals(event.getType())) {
                // 显示优惠券对话框
                String data = event.getData();
                if (data != null) {
                    List<PhoneLoginAPi.CouponsRecord> couponArr = GsonUtils.fromJson(data, new TypeToken<List<PhoneLoginAPi.CouponsRecord>>() {
                    }.getType());
                    if (couponArr != null) {
                        // Coupons are held in pendingCouponArr while a flip chain or an SVGA is
                        // active, and a later event in that window replaces the earlier pending
                        // list. Otherwise the getCoupons SVGA plays first and the coupon dialog
                        // follows it.
                        if (isFlipped || isSvgaPlaying || hasPendingFlips) {
                            pendingCouponArr = couponArr;
                            LogUtil.e("cached", "延迟展示券数据");
                        } else {
                            playSvgaFromResource("getCoupons", () -> showCouponDialogInternal(couponArr, null));
                        }
                    }
                }
                // Removes the event from EventBus's sticky store, so it is not handed again to a
                // later sticky subscriber.
                EventBus.getDefault().removeStickyEvent(event);
            }
        }

        /**
         * Fetches the user's profile, saves it as the login info and writes the formatted public
         * balance into tv_balance. updateBalance later reads this text back as its starting
         * balance.
         */
        private void setBalance() {
            ((PostRequest) ModelHelpers.applyUserInfoApi(EasyHttp.post(activity)))
                    .request(new OnHttpListener<HttpData<PhoneLoginAPi.Bean>>() {

                @Override
                public void onHttpSuccess(@NonNull HttpData<PhoneLoginAPi.Bean> result) {
                    if (result.getCode() == 200 && result.getData() != null) {
                        userInfo = result.getData();
                        LoginLogic.saveUserLoginInfo(GsonUtils.toJson(userInfo));
                        if (userInfo != null && !TextUtils.isEmpty(userInfo.getPublicBalance())) {
                            // getPublicBalance must be a whole-number string for Long.parseLong;
                            // an empty value shows "0".
                            tv_balance.setText(CurrencyFormatter.formatPhpAmountNoUnit(Long.parseLong(userInfo.getPublicBalance()), false));
                        } else {
                            tv_balance.setText("0");
                        }
                    } else {
                        Toaster.d(result.getMessage());
                    }
                }

                @Override
                public void onHttpFail(@NonNull Throwable throwable) {
                    Toaster.b(com.gardera.daxin.R.string.http_network_error);
                }
            });
        }

        /**
         * 展示优惠券提示对话框
         */
        private void showCouponDialogInternal(List<PhoneLoginAPi.CouponsRecord> couponArr, Runnable onComplete) {
            // Returns without running onComplete when the list is null or empty, or when a coupon
            // dialog already exists. finishAllFlips relies on onComplete to clear
            // pendingCouponArr, so in that case the list stays pending.
            if (couponArr == null || couponArr.isEmpty() || couponDialog != null) {
                return;
            }

            // The list and the dialog are also published on IMEvent's static fields, and
            // sIsCouponShowing stays true from show until dismiss.
            IMEvent.sCouponDataCache = couponArr;
            InitializeApi.Bean initializeBean = LoginLogic.getInitInfoBean();
            PhoneLoginAPi.Bean infoBean = GsonUtils.fromJson(LoginLogic.getUserLoginInfo(), PhoneLoginAPi.Bean.class);

            // The dialog opens on the top activity from ActivityManager, not on this dialog's
            // activity.
            couponDialog = new CouponHintDialog.Builder((BaseActivity) ActivityManager.getInstance().getTopActivity(), false, couponArr)
                    .setListener(new RedWarsDialog$Builder$24(this, initializeBean, infoBean))
                    .addOnShowListener(new BaseDialog.OnShowListener() {
                        @Override
                        public void onShow(BaseDialog dialog) {
                            IMEvent.sCouponDialog = dialog;
                            IMEvent.sIsCouponShowing = true;
                        }
                    })
                    .addOnDismissListener(new BaseDialog.OnDismissListener() {
                        @Override
                        public void onDismiss(BaseDialog dialog) {
                            dialog.dismiss();

                            IMEvent.sIsCouponShowing = false;
                            IMEvent.sCouponDialog = null;
                            couponDialog = null;

                            if (onComplete != null) {
                                onComplete.run();
                            }
                        }
                    })
                    .create();
            couponDialog.show();
        }

        /**
         * Fills the card from the message: the avatar, the sender name and VIP badge, the total
         * amount, and a type-specific background, colours and labels. It also sets
         * readPacketMsgBody, which the guide check and the luck icon in startResultFlip read.
         */
        public Builder setData() {
            //0. 设置头像
            GlideApp.with(getContext()).load(ChatLogic.getHeadPicture(message)).placeholder(com.gardera.daxin.R.drawable.icon_default_avatar).error(com.gardera.daxin.R.drawable.icon_default_avatar).transform(new MultiTransformation<>(new CenterCrop(), new CircleCrop())).into(redWars_avatar_iv);
            //1. 设置名字
            EX ex = JsonParserUtil.safeExParseFromMessage(message);
            redWars_name_tv.setText(ex.getSenderNickname());

            // The badge shows only when isOnline is false and either level is above 0. A current
            // level of 0 with an original level above 0 gets the gray variant; any current level
            // above 0 gets the normal one.
            if (!isOnline && (ex.getVip() > 0 || ex.getOriginalVip() > 0)) {
                iv_vip_image.setVisibility(View.VISIBLE);
                redWars_name_level.setVisibility(View.VISIBLE);
                // V0用户（有原始等级但当前无VIP，表示已取消）
                // 名称框原色 + VIP图标灰色 + "已取消续费" + "V等级"
                if (ex.getVip() == 0 && ex.getOriginalVip() > 0) {
                    iv_vip_image.setImageDrawable(getDrawable(com.gardera.daxin.R.drawable.icon_chat_desc_vip_gray));
                    redWars_name_level.setBackground(getDrawable(com.gardera.daxin.R.drawable.icon_chat_desc_name_vip_gray));
                    ModelHelpers.appendOriginalVipToView(ex, new StringBuilder("V"), redWars_name_level);
                    redWars_name_level.setTextColor(getColor(com.gardera.daxin.R.color.im_textColor_BBBBBB));
                } else {
                    // 正常VIP用户
                    redWars_name_level.setBackground(getDrawable(com.gardera.daxin.R.drawable.icon_chat_desc_name_vip));
                    ModelHelpers.appendVipToView(ex, new StringBuilder("V"), redWars_name_level);
                    redWars_name_level.setTextColor(getColor(R.color.im_textColor_ECC15B));
                }
            }

            //2. 设置总金额
            readPacketMsgBody = GsonUtils.fromJson(message.getCustomElem().getData(), RedPacketMsgBody.class);
            // getTotalAmount is parsed as a float before formatting, so it must be a numeric
            // string.
            String totalAmount = CurrencyFormatter.formatPhpAmount(Float.parseFloat(readPacketMsgBody.getTotalAmount()), false);

            //3.设置总金额
            redWars_tip_money_tv.setText(totalAmount);

            // Type 6, and type 4 with groupType 2, use the light public theme. Type 4 otherwise,
            // and type 3, use red text. Type 2 gets the lucky icon. Type 1 gets the bomb icon and
            // shows the landmine number in tip4, which every other branch hides.
            switch (readPacketMsgBody.getType()) {
                case 6:
                    GlideApp.with(getContext()).load(com.gardera.daxin.R.drawable.rd_wars_public_bg).into(rd_wars_bg);
                    tv_redPacket_ll_type2.setTextColor(getColor(com.gardera.daxin.R.color.im_textColor_FDE2BD));
                    redWars_tip_money_tv.setTextColor(getColor(com.gardera.daxin.R.color.im_textColor_FDE2BD));
                    tv_go_desc.setTextColor(getColor(com.gardera.daxin.R.color.im_textColor_FDE2BD));
                    redWars_tip_to_tv.setTextColor(getColor(com.gardera.daxin.R.color.im_textColor_FDE2BD));
                    redWars_name_tv.setTextColor(getColor(com.gardera.daxin.R.color.im_textColor_FDE2BD));
                    GlideApp.with(getContext()).load(com.gardera.daxin.R.drawable.rd_wars_arrow).into(iv_go_desc);


                    iv_cdItem_redPacket_ll_type.setVisibility(View.GONE);
                    redWars_type_tv.setText(com.gardera.daxin.R.string.s_cd_redWars_type_exclusive);
                    redWars_tip_two_tv.setText(getString(com.gardera.daxin.R.string.s_cd_redWars_claim));
                    redWars_tip_tv.setVisibility(View.GONE);

                    tv_cdItem_redPacket_ll_tip3.setVisibility(View.GONE);
                    tv_redPacket_ll_type2.setVisibility(View.VISIBLE);
                    tv_redPacket_ll_type2.setText(getString(R.string.s_sendRedPacket_tip));
                    // 收款人昵称（带下划线）
                    redWars_tip_to_tv.setVisibility(View.VISIBLE);
                    String toUserNickName = readPacketMsgBody.getToUserNickName();
                    SpannableString spannableString = new SpannableString(toUserNickName);
                    UnderlineSpan underlineSpan = new UnderlineSpan();
                    // The underline covers the whole name, and SPAN_EXCLUSIVE_EXCLUSIVE keeps it
                    // from growing if text is inserted at either end.
                    spannableString.setSpan(underlineSpan, 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    redWars_tip_to_tv.setText(spannableString);
                    tv_cdItem_redPacket_ll_tip4.setVisibility(View.GONE);
                    break;
                case 4:
                    tv_cdItem_redPacket_ll_tip4.setVisibility(View.GONE);
                    if (groupType == 2) {
                        GlideApp.with(getContext()).load(com.gardera.daxin.R.drawable.rd_wars_public_bg).into(rd_wars_bg);
                        tv_redPacket_ll_type2.setTextColor(getColor(com.gardera.daxin.R.color.im_textColor_FDE2BD));
                        redWars_tip_money_tv.setTextColor(getColor(com.gardera.daxin.R.color.im_textColor_FDE2BD));
                        tv_go_desc.setTextColor(getColor(com.gardera.daxin.R.color.im_textColor_FDE2BD));
                        redWars_tip_to_tv.setTextColor(getColor(com.gardera.daxin.R.color.im_textColor_FDE2BD));
                        redWars_name_tv.setTextColor(getColor(com.gardera.daxin.R.color.im_textColor_FDE2BD));
                        GlideApp.with(getContext()).load(com.gardera.daxin.R.drawable.rd_wars_arrow).into(iv_go_desc);
                    } else {
                        GlideApp.with(getContext()).load(com.gardera.daxin.R.drawable.rd_wars_bg).into(rd_wars_bg);
                        tv_redPacket_ll_type2.setTextColor(getColor(com.gardera.daxin.R.color.im_textColor_D60420));
                        redWars_tip_money_tv.setTextColor(getColor(com.gardera.daxin.R.color.im_textColor_D60420));
                        tv_go_desc.setTextColor(getColor(com.gardera.daxin.R.color.im_textColor_D60420));
                        redWars_tip_to_tv.setTextColor(getColor(com.gardera.daxin.R.color.im_textColor_D60420));
                        redWars_name_tv.setTextColor(getColor(com.gardera.daxin.R.color.im_textColor_D60420));
                        GlideApp.with(getContext()).load(com.gardera.daxin.R.drawable.rd_wars_private_arrow).into(iv_go_desc);
                    }

                    iv_cdItem_redPacket_ll_type.setVisibility(View.GONE);
                    redWars_type_tv.setText(com.gardera.daxin.R.string.s_cd_redWars_type_exclusive);
                    redWars_tip_tv.setVisibility(View.GONE);

                    tv_cdItem_redPacket_ll_tip3.setVisibility(View.GONE);
                    tv_redPacket_ll_type2.setVisibility(View.VISIBLE);
                    tv_redPacket_ll_type2.setText(getString(R.string.s_sendRedPacket_tip));
                    // 收款人昵称（带下划线）
                    redWars_tip_to_tv.setVisibility(View.VISIBLE);
                    String toUserNickName1 = readPacketMsgBody.getToUserNickName();
                    SpannableString spannableString1 = new SpannableString(toUserNickName1);
                    UnderlineSpan underlineSpan1 = new UnderlineSpan();
                    spannableString1.setSpan(underlineSpan1, 0, spannableString1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    redWars_tip_to_tv.setText(spannableString1);
                    break;
                case 3:
                    GlideApp.with(getContext()).load(com.gardera.daxin.R.drawable.rd_wars_random_bg).into(rd_wars_bg);
                    iv_cdItem_redPacket_ll_type.setVisibility(View.GONE);
                    redWars_type_tv.setText(com.gardera.daxin.R.string.s_cd_redWars_type_size);
                    redWars_name_tv.setTextColor(getColor(com.gardera.daxin.R.color.im_textColor_D60420));
                    redWars_tip_tv.setVisibility(View.GONE);

                    tv_cdItem_redPacket_ll_tip3.setVisibility(View.GONE);
                    tv_redPacket_ll_type2.setVisibility(View.VISIBLE);

                    redWars_tip_money_tv.setTextColor(getColor(com.gardera.daxin.R.color.im_textColor_D60420));
                    tv_go_desc.setTextColor(getColor(R.color.im_textColor_D60420));
                    GlideApp.with(getContext()).load(com.gardera.daxin.R.drawable.rd_wars_private_arrow).into(iv_go_desc);

                    tv_cdItem_redPacket_ll_tip4.setVisibility(View.GONE);
                    break;
                case 2:
                    GlideApp.with(getContext()).load(com.gardera.daxin.R.drawable.rd_wars_lucky_bg).into(rd_wars_bg);
                    GlideApp.with(getContext()).load(com.gardera.daxin.R.drawable.icon_lucky).into(iv_cdItem_redPacket_ll_type);
                    redWars_type_tv.setText(com.gardera.daxin.R.string.s_cd_redWars_type_lucky);
                    tv_cdItem_redPacket_ll_tip4.setVisibility(View.GONE);
                    break;
                case 1:
                    //雷红包
                    GlideApp.with(getContext()).load(com.gardera.daxin.R.drawable.rd_wars_bomb_bg).into(rd_wars_bg);
                    GlideApp.with(getContext()).load(R.drawable.icon_bomb).into(iv_cdItem_redPacket_ll_type);
                    redWars_type_tv.setText(com.gardera.daxin.R.string.s_cd_redWars_type_landmine);
                    redWars_tip_two_tv.setTextColor(Color.parseColor("#F5C79D"));
                    tv_cdItem_redPacket_ll_tip4.setVisibility(View.VISIBLE);
                    tv_cdItem_redPacket_ll_tip4.setText(String.valueOf(readPacketMsgBody.getLandmineNum()));
                    break;
                default:
                    tv_cdItem_redPacket_ll_tip4.setVisibility(View.GONE);
                    break;
            }
            return this;
        }

        public Builder setListener(OnListener listener) {
            this.mListener = listener;
            return this;
        }

        /** The per-user store ("sp_userid_" + user ID) that the guide steps are kept in. */
        SPUtils getSharedPreferencesUtils() {
            return spUtils;
        }

        /**
         * With a non-empty amount and no dialog already up, shows the full-return dialog and runs
         * onComplete when it closes. Otherwise onComplete runs at once, so the caller's chain goes
         * on.
         */
        private void showFullReturnDialogInternal(String amount, Runnable onComplete) {
            if (!TextUtils.isEmpty(amount) && fullReturnDialog == null) {
                // The refund balance comes from the last setBalance response. If that has not
                // arrived or the value is empty, "0" is passed.
                String amountNonRef=userInfo!=null?userInfo.getFullRefundBalance():"0";
                BaseDialog.Builder<?> builder = new AmountAllReturnDialog.Builder(activity, amount, TextUtils.isEmpty(amountNonRef)?"0":amountNonRef, true)
                        .setListener(new AmountAllReturnDialog.OnListener() {
                            @Override
                            public void onConfirm(BaseDialog dialog) {
                                dialog.dismiss();
                            }

                            @Override
                            public void onCancel(BaseDialog dialog) {
                            }
                        });
                builder.addOnDismissListener(new BaseDialog.OnDismissListener() {
                            @Override
                            public void onDismiss(BaseDialog dialog) {
                                fullReturnDialog = null;
                                if (onComplete != null) {
                                    onComplete.run();
                                }
                            }
                        });
    
                // The reference is stored before show, so a second call made while the dialog is
                // showing is blocked by the null check.
                fullReturnDialog = builder.getDialog();
                builder.show();

            } else {
                if (onComplete != null) {
                    onComplete.run();
                }
            }
        }

        /**
         * Shows the bomb guide pointing at ll_type. It is offset by the dialog content's vertical
         * position on screen so that it lines up inside the dialog window. Both callbacks close
         * it, store step 2 and move on to the grab guide.
         */
        private void showExplainView() {
           if(explainView == null){
               int[] location = new int[2];
               getDialog().getContentView().getLocationOnScreen(location);
               float offsetY = location[1];

               // 显示新手引导对话框
               explainView = new ExplainView(getContext(), ll_type);
               explainView .setOffset(0, offsetY)
                       .setHintText(getString(R.string.s_explain_red_bomb))
                       .setOnGuideListener(new ExplainView.OnGuideListener() {

                           @Override
                           public void onNext() {
                               // dismissGuideAndRestore nulls explainView first. Without that,
                               // showGrabView would find a guide still set and show nothing.
                               dismissGuideAndRestore(false);
                               if(spUtils != null){
                                   spUtils.put("user_get_packet_no_bomb_step", 2, false);
                               }
                               showGrabView();
                              
                           }

                           @Override
                           public void onTargetClick() {
                               dismissGuideAndRestore(false);
                               if(spUtils != null){
                                   spUtils.put("user_get_packet_no_bomb_step", 2, false);
                               }
                              showGrabView();
                           }
                       });

               // The guide is added to the dialog window's decor view, so it draws above the
               // dialog content.
               Dialog dialog = getDialog();
               if (dialog != null && dialog.getWindow() != null) {
                   ((ViewGroup) dialog.getWindow().getDecorView()).addView(explainView);
               }
           }

        }

        /**
         * The second guide, pointing at view_grab. Finishing it taps the grab button through
         * onClick, so the SingleClick interval and the animation gates still apply to that tap.
         */
        private void showGrabView() {
            if(explainView == null){
                int[] location = new int[2];
                getDialog().getContentView().getLocationOnScreen(location);
                float offsetY =  location[1];
                // 显示新手引导对话框
                explainView = new ExplainView(getContext(), view_grab);
                explainView .setOffset(0, offsetY)
                        .setHintText(getString(R.string.s_explain_grab_bomb))
                        .setOnGuideListener(new ExplainView.OnGuideListener() {

                            @Override
                            public void onNext() {
                                dismissGuideAndRestore(false);
                                Builder.this.onClick(redWars_tip_two_tv);
                            }

                            @Override
                            public void onTargetClick() {
                                dismissGuideAndRestore(false);
                                Builder.this.onClick(redWars_tip_two_tv);
                            }
                        });

                Dialog dialog = getDialog();
                if (dialog != null && dialog.getWindow() != null) {
                    ((ViewGroup) dialog.getWindow().getDecorView()).addView(explainView);
                }
            }

        }

        /**
         * 设置子View的点击保护
         */
        private void setupChildClickProtection(ViewGroup parent) {
            // Walks the view tree depth-first. Every leaf view gets a listener that only logs
            // while the entrance is unfinished, and that listener replaces any the leaf had.
            for (int i = 0; i < parent.getChildCount(); i++) {
                View child = parent.getChildAt(i);
                if (child instanceof ViewGroup) {
                    setupChildClickProtection((ViewGroup) child);
                } else {
                    // 为叶子View添加点击保护
                    child.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // 检查动画是否完成
                            if (animationController != null && !animationController.isAnimationComplete()) {
                                LogUtil.e("RedWarsDialog", "动画未完成，子View点击被拦截");
                            }
                        }
                    });
                }
            }
        }

        /**
         * 设置点击保护，确保在动画未完成前不会误点击
         */
        private void setupClickProtection() {
            // 为rl_dialog_content设置点击保护
            if (rl_dialog_content != null) {
                // The card itself gets a listener that only logs while the entrance is unfinished;
                // setupChildClickProtection then handles its children.
                rl_dialog_content.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 检查动画是否完成
                        if (animationController != null && !animationController.isAnimationComplete()) {
                            LogUtil.e("RedWarsDialog", "动画未完成，rl_dialog_content点击被拦截");
                        }
                    }
                });

                // 为rl_dialog_content的所有子View设置点击保护
                setupChildClickProtection(rl_dialog_content);
            }
        }

        /**
         * Starts a 3-coin flight from btn_coin_start to the wallet icon after a 100 ms delay, with
         * coins 50 ms apart, then rolls the balance. The first three arguments go to updateBalance
         * in this order, where they are read as income, loss and lostAmount.
         */
        private void startCoinFlyAnimation(long balance, long income, float lostAmount, Runnable runnable, boolean isDateCancel) {
            View btnView = findViewById(R.id.btn_coin_start);
            ImageView balanceView = findViewById(R.id.iv_my_wallet);
            TextView balanceTV = findViewById(R.id.tv_balance);

            TextView tv_income_amount  = findViewById(R.id.tv_income_amount);
            TextView tv_loss_amount  = findViewById(R.id.tv_loss_amount);
            // If any endpoint view is missing, the runnable runs at once, so a flip chain waiting
            // on it still moves on.
            if (btnView == null || balanceView == null || balanceTV == null || rl_wallet == null) {
                if(runnable!=null){
                    runnable.run();
                }
                return;
            }
            btnView.postDelayed(() -> {
                CoinFlyAnimationHelper flyHelper = new CoinFlyAnimationHelper(
                        getContext(),
                        (ViewGroup) getDialog().getWindow().getDecorView()
                );
                flyHelper.setOnCoinAnimationListener(new CoinFlyAnimationHelper.OnCoinAnimationListener() {
                    @Override
                    public void onCoinArrived(int index) {
                    }

                    @Override
                    public void onAllCoinsArrived() {
                        // The balance update starts once the last coin has landed.
                        updateBalance(balance, income, lostAmount,isDateCancel, runnable);
                    }

                    @Override
                    public void onCoinFlyStart() {
                    }

                    @Override
                    public void onCoinFlyEnd() {
                        // 不需要处理
                    }
                });

                flyHelper.startCoinFlyAnimation(
                        btnView,
                        balanceView,
                        3,  // 3个金币
                        50   // 间隔50ms
                );
            }, 100);
        }

        /**
         * Animates tv_balance from its current text to the new value over 800 ms. It then posts
         * "updateBalance" with the final text and hides the income and loss labels before running
         * runnable. In the flip chain it is called with income equal to the reward, loss 0,
         * lostAmount 0 and isDateCancel false.
         */
        private void updateBalance(long income, long loss, float lostAmount, boolean isDateCancel, Runnable runnable) {
            LogUtil.e("RedGrabDialog", "updateBalance: lose=" + loss + ", isFinalSettlement=" + isDateCancel);
            // The shown text is read back as the starting point: commas are stripped and the value
            // is multiplied by 100 and rounded, so "1,234.50" becomes 123450. Text that does not
            // parse leaves the start at 0.
            String userCurrentBalanceStr = tv_balance.getText().toString().replaceAll("\\,", "");
            long userCurrentBalanceLog = 0L;
            try {
                userCurrentBalanceLog = Math.round(Double.parseDouble(userCurrentBalanceStr) * 100);
            } catch (NumberFormatException e) {
            }
            // 立即显示收入金额
            if (tv_income_amount != null) {
                String income_amount = CurrencyFormatter.formatPhpAmount(income, false);
                tv_income_amount.setText("+"+ income_amount);
                tv_income_amount.setVisibility(View.VISIBLE);
                tv_income_amount.setAlpha(1f);
                tv_income_amount.setScaleX(1f);
                tv_income_amount.setScaleY(1f);
            }
            
            // 有损失需要扣除时，从（原余额 + 收益 - 已损失金额）滚动到扣除损失后的金额
            if (isDateCancel && loss != 0) {
                // Example: a start of 100000 with income 500, loss 200 and lostAmount 100 gives
                // balanceAfterIncome 100400. The display then rolls from 100400 down to 100200,
                // jumping past the starting value first.
                long balanceAfterIncome = userCurrentBalanceLog + income - (long) lostAmount;
                ValueAnimator incomeBalanceAnimator = ValueAnimator.ofFloat(balanceAfterIncome, balanceAfterIncome - loss);
                incomeBalanceAnimator.setDuration(800);
                incomeBalanceAnimator.setInterpolator(new DecelerateInterpolator());
                incomeBalanceAnimator.addUpdateListener(animation -> {
                    // Rounded to whole units on each frame, because the float animator produces
                    // fractional values.
                    long value = Math.round((Float) animation.getAnimatedValue());
                    tv_balance.setText(CurrencyFormatter.formatPhpAmountNoUnit(value, false));
                });

                // 动画结束后刷新最终余额
                incomeBalanceAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        tv_balance.setText(CurrencyFormatter.formatPhpAmountNoUnit(balanceAfterIncome - loss, false));

                        // 获取最终金额并发送EventBus事件
                        String amountNonCommas = tv_balance.getText().toString();
                        // The posted text is the formatted value as displayed, not a raw number.
                        EventBus.getDefault().post(new MessageEvent<>("updateBalance", amountNonCommas));

                        // 隐藏收益和损失标签
                        if (tv_income_amount != null) {
                            tv_income_amount.setVisibility(View.GONE);
                        }
                        if (tv_loss_amount != null) {
                            tv_loss_amount.setVisibility(View.GONE);
                        }

                        if (runnable != null) {
                            runnable.run();
                        }
                    }
                });

                incomeBalanceAnimator.start();
            } else {
                // 不需要扣除金额，直接更新
                long newBalance = isDateCancel ? userCurrentBalanceLog + income - loss - (long) lostAmount
                        : userCurrentBalanceLog + income;
                // Example from the flip chain: a start of 123450 with income 500 and isDateCancel
                // false rolls to 123950. With isDateCancel true and loss 0, lostAmount is
                // subtracted as well.
                ValueAnimator balanceValueAnimator = ValueAnimator.ofFloat(userCurrentBalanceLog, newBalance);
                balanceValueAnimator.setDuration(800);
                balanceValueAnimator.setInterpolator(new DecelerateInterpolator());
                balanceValueAnimator.addUpdateListener(animation -> {
                    long value = Math.round((Float) animation.getAnimatedValue());
                    tv_balance.setText(CurrencyFormatter.formatPhpAmountNoUnit(value, false));
                });
                balanceValueAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        tv_balance.setText(CurrencyFormatter.formatPhpAmountNoUnit(newBalance, false));

                        // 获取最终金额并发送EventBus事件
                        String amountNonCommas = tv_balance.getText().toString();
                        EventBus.getDefault().post(new MessageEvent<>("updateBalance", amountNonCommas));

                        // 隐藏收益和损失标签
                        if (tv_income_amount != null) {
                            tv_income_amount.setVisibility(View.GONE);
                        }
                        if (tv_loss_amount != null) {
                            tv_loss_amount.setVisibility(View.GONE);
                        }

                        if (runnable != null) {
                            runnable.run();
                        }
                    }
                });
                balanceValueAnimator.start();
            }
        }

        /**
         * 特等奖金额从基础金额滚动到最终金额
         */
        private void startBonusMoneyRollAnimation(ShapeTextView bonusMoney, long startAmount, long endAmount, Runnable onComplete) {
            // Rolls the bonus figure from the base amount up to the full reward over 800 ms. It
            // then sets the exact end text, clears the view's tag and runs onComplete.
            ValueAnimator rollAnimator = ValueAnimator.ofFloat(startAmount, endAmount);
            rollAnimator.setDuration(800);
            rollAnimator.setInterpolator(new DecelerateInterpolator());
            rollAnimator.addUpdateListener(animation -> bonusMoney.setText("+" + CurrencyFormatter.formatPhpAmount(
                    (long) Math.round((Float) animation.getAnimatedValue()), false)));
            rollAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    bonusMoney.setText("+" + CurrencyFormatter.formatPhpAmount(endAmount, false));
                    // performNextFlip starts this roll only when it finds a Long tag, so clearing
                    // the tag stops a second roll on this view.
                    bonusMoney.setTag(null);
                    if (onComplete != null) {
                        onComplete.run();
                    }
                }
            });
            rollAnimator.start();
        }

        /**
         * Called after each flip ends. It works out from the card's rotation whether the back is
         * facing the user, then mirrors the description row and close icon to match. This keeps
         * them reading forwards and keeps the close icon at the visual top right.
         */
        private void updateDescRotation() {
            // 确保在rl_dialog_content的翻转动画之后更新
            View rl_dailog_content = findViewById(R.id.rl_dialog_content);

            // 临时隐藏文字，避免在翻转过程中重影
            redWars_desc_ll.setVisibility(View.INVISIBLE);
            iv_close_dialog.setVisibility(View.INVISIBLE);

            // 获取当前实际的旋转角度
            final float currentRotation = rl_dailog_content.getRotationY();
            // 将旋转角度标准化到0到360度之间
            float normalizedRotation = currentRotation % 360;
            // Example: after the first flip the card rests at 180, which counts as back. After the
            // second it rests at 360, which normalises to 0 and counts as front.
            if (normalizedRotation < 0) {
                normalizedRotation += 360;
            }

            // 正确判断是否为背面：背面的旋转角度应该在90-270度之间
            final boolean isBackSide = normalizedRotation > 90 && normalizedRotation < 270;

            // 设置文字方向：正面朝前（0度），背面镜像（180度）
            redWars_desc_ll.setRotationY(isBackSide ? 180f : 0f);

            // 动态调整叉号位置：正面在右上角，背面在左上角
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) iv_close_dialog.getLayoutParams();
            // The margin is 16 dp, which is 48 px at density 3.
            float scale = getResources().getDisplayMetrics().density;
            int margin = (int) (16 * scale);

            // On a card turned 180 degrees the layout appears mirrored. Aligning the icon left and
            // turning it 180 therefore puts it at the visual right, unreversed.
            if (isBackSide) {
                // 背面：叉号在左上角，翻转180度
                iv_close_dialog.setRotationY(180f); // 与redWars_desc_ll保持同方向
                params.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                params.leftMargin = margin;
                params.rightMargin = 0;
            } else {
                // 正面：叉号在右上角，无需翻转
                iv_close_dialog.setRotationY(0f);
                params.removeRule(RelativeLayout.ALIGN_PARENT_LEFT);
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                params.rightMargin = margin;
                params.leftMargin = 0;
            }
            iv_close_dialog.setLayoutParams(params);

            // 强制重新加载drawable，确保在不同方向下显示正确
            iv_close_dialog.setImageDrawable(getDrawable(R.drawable.chat_more_redpacket_close_btn));

            // 恢复文字和关闭按钮的显示
            redWars_desc_ll.setVisibility(View.VISIBLE);
            iv_close_dialog.setVisibility(View.VISIBLE);
        }

        /**
         * Entry point of the flip chain after a successful grab. It fills fl_back with the total,
         * flips the card in 400 ms and swaps to that face halfway. When the flip ends, coins fly
         * for the total amount, and performNextFlip takes over 600 ms after the balance roll.
         */
        private void startResultFlip(GrabRedPacketGroupApi.Bean record) {
            // 检查动画是否正在播放
            if (isFlipAnimating) {
                // A second call while the chain is running is dropped, so the record from the
                // first grab is the one shown.
                return;
            }

            // 标记动画开始，禁用点击
            isFlipAnimating = true;
            rl_dialog_content.setClickable(false);

            // isFlipped being true holds back coupon events until finishAllFlips runs.
            // hasPendingFlips stays false until the first flip ends.
            isFlipped = true; // 标记已翻转为正面
            hasPendingFlips = false; // 标记已开始处理

            // 保存记录和状态
            this.pendingRecord = record;
            this.pendingFlipStep = 0; // 重置步骤
            this.pendingTotalAmount = record.getAmount(); // 记录累计金额

            // 翻转动画开始时重置描述和关闭按钮的方向
            redWars_desc_ll.setRotationY(0f);
            iv_close_dialog.setRotationY(0f);

            final View rl_dailog_content = findViewById(R.id.rl_dialog_content);

            // 首次：总金额显示在fl_back
            View targetView = rl_dailog_content.findViewById(R.id.fl_back);
            TextView titleView = targetView.findViewById(R.id.redWars_back_name_tv);
            TextView moneyView = targetView.findViewById(R.id.redWars_back_money_tv);
            ImageView bgView = targetView.findViewById(R.id.rd_wars_back_bg);

            // 设置总金额数据
            titleView.setText(getString(R.string.s_cd_redDesc_result_title));
            moneyView.setText("+" + CurrencyFormatter.formatPhpAmount(record.getAmount(), false));
            bgView.setImageResource(R.drawable.bg_result_reward);

            // 翻转前先显示正面，其余面隐藏
            rl_dailog_content.findViewById(R.id.fl_front).setVisibility(View.VISIBLE);
            // Only fl_front is visible before the first flip. The onFlipHalf callback swaps it for
            // fl_back while the card is edge-on, so the switch cannot be seen.
            rl_dailog_content.findViewById(R.id.fl_back).setVisibility(View.GONE);
            rl_dailog_content.findViewById(R.id.fl_special_bonus).setVisibility(View.GONE);
            rl_dailog_content.findViewById(R.id.fl_special_last).setVisibility(View.GONE);


            // For a type 2 packet the overlay image depends on getLandmineAmount: 0 or below picks
            // the hint variant, and above 0 picks the other. Every other type hides the overlay.
            if (readPacketMsgBody != null && readPacketMsgBody.getType() == 2) {  //增加运气爆炸的图标
                int bg_res = record.getLandmineAmount()<=0?R.drawable.rd_wars_luck_pack_min_hint_en:R.drawable.rd_wars_luck_pack_min_en;
                tv_luck_content.setImageResource(bg_res );
                tv_luck_content.setVisibility(View.VISIBLE);
                Animation enterAnim = AnimationUtils.loadAnimation(getContext(), R.anim.activity_alpha_in);
                tv_luck_content.startAnimation(enterAnim);
            } else {
                tv_luck_content.setVisibility(View.GONE);
            }

            // 启动首次翻转
            flipView(rl_dailog_content, new FlipAnimationListener() {
                @Override
                public void onFlipHalf() {
                    // 切换内容：隐藏红包正面，显示总金额面
                    rl_dailog_content.findViewById(R.id.fl_front).setVisibility(View.GONE);
                    rl_dailog_content.findViewById(R.id.fl_back).setVisibility(View.VISIBLE);
                }

                @Override
                public void onFlipEnd(boolean isFrontSide) {
                    // The card now rests at 180 degrees, so updateDescRotation mirrors the
                    // description row and close icon.
                    updateDescRotation();
                    // 设置翻转完成标志，然后直接启动CoinFly动画
                    hasPendingFlips = true;

                    // 下一次翻转从第一步开始，保存必要的状态数据
                    pendingFlipStep = 1;
                    // Only the literal "0", an empty value or null counts as no reward. Any other
                    // value must parse with Long.parseLong in performNextFlip, so it has to be a
                    // whole number string.
                    pendingHasCouponRewards = !TextUtils.isEmpty(record.getCouponRewards()) && !record.getCouponRewards().equals("0");
                    pendingHasLastNumber = !TextUtils.isEmpty(record.getLastDigitRewardAmount()) && !record.getLastDigitRewardAmount().equals("0");

                    // 翻转结束后立即启动CoinFly动画（总金额）
                    startCoinFlyAnimation(record.getAmount(), 0, 0, () -> {
                        // CoinFly动画完成后延迟600ms再执行下一次翻转
                        rl_dailog_content.postDelayed(() -> {
                            performNextFlip();
                        }, 600);
                    }, false);
                }
            }, true, 400);
        }

        /**
         * 执行下一次翻转（显示内部奖励）
         */
        private void performNextFlip() {
            // Every flip decision here reads only the pending fields set by startResultFlip. Once
            // finishAllFlips has reset them, the chain ends here.
            if (!hasPendingFlips || pendingRecord == null) {
                finishAllFlips();
                return;
            }

            View rl_dailog_content = findViewById(R.id.rl_dialog_content);
            View targetView = rl_dailog_content.findViewById(R.id.fl_back);
            View supperView = rl_dailog_content.findViewById(R.id.fl_special_bonus);
            View latView = rl_dailog_content.findViewById(R.id.fl_special_last);
            View viewIn = null;
            View viewOut = null;
            String name_tv = "";
            long current_amount = 0;
            int bg_res = R.drawable.bg_result_reward;

            // 根据当前步骤决定做什么翻转
            switch (pendingFlipStep) {
                // Worked example: couponRewards "500", couponMultiple "2", lastDigitRewardAmount
                // "300". Step 1 picks the bonus face and moves to 2. After the coins and 500 ms,
                // step 2 picks the last-digit face and moves to 3, which makes it the last flip.
                case 1:
                    // 第一次翻转：优先显示优惠券奖励，其次尾号现金奖励

                    if (pendingHasCouponRewards) {
                        //显示特等奖
                        viewIn = supperView;
                        viewOut = targetView;
                        current_amount = Long.parseLong(pendingRecord.getCouponRewards());
                        // The multiple is parsed as a float and cut to an int for the title, so
                        // "2.5" is shown as 2.
                        name_tv = getString(R.string.s_cd_redDesc_result_title_bonus, String.valueOf((int) Float.parseFloat(pendingRecord.getCouponMultiple())));
                        bg_res = R.drawable.bg_result_bonus;
                        pendingFlipStep = 2;
                    } else {
                        // With neither reward, the chain ends on the total face without another
                        // flip.
                        if (!pendingHasLastNumber) {
                            //没有现金活动显示
                            finishAllFlips();
                            return;
                        } else {
                            //显示现金活动
                            viewIn = latView;
                            viewOut = targetView;
                            current_amount = Long.parseLong(pendingRecord.getLastDigitRewardAmount());
                            bg_res = R.drawable.bg_result_cash;
                            name_tv = getString(R.string.s_cd_redDesc_result_title_cash);
                            pendingFlipStep = 3;
                        }
                    }
                    break;
                case 2:
                    if (pendingHasLastNumber) {
                        viewIn = latView;
                        viewOut = supperView;
                        current_amount = Long.parseLong(pendingRecord.getLastDigitRewardAmount());
                        bg_res = R.drawable.bg_result_cash;
                        name_tv = getString(R.string.s_cd_redDesc_result_title_cash);
                        pendingFlipStep = 3;
                    } else {
                        //没有现金活动显示
                        finishAllFlips();
                        return;
                    }
                    break;
                case 3:
                    //直接结束，不做事情
                default:
                    finishAllFlips();
                    return;
            }

            // 更新累计金额
            pendingTotalAmount += current_amount;

            // 显示最后一面（pendingFlipStep==3）时，确定翻转前保持可见的面
            if (pendingFlipStep == 3) {
                // With a bonus face, the last-digit face is the third flip and comes to rest at
                // 180 degrees like the first, so ll_last_area is turned 180 to read forwards.
                // Without a bonus it is the second flip, rests at 360 and is left as it is.
                if (pendingHasCouponRewards) {
                    // 有特等奖：尾号区域ll_last_area需要镜像
                    View llLastArea = viewIn.findViewById(R.id.ll_last_area);
                    if (llLastArea != null) {
                        llLastArea.setRotationY(180);
                    }
                    viewOut = supperView;
                } else {
                    viewOut = targetView;
                }
            }

            if (viewIn != null && viewOut != null) {

                // 第一步：在翻转前更新要显示的面内容
                if (viewIn == supperView) {
                    // 特殊红包：更新fl_special_bonus
                    TextView titleTv = supperView.findViewById(R.id.redWars_bonus_tv);
                    ShapeTextView moneyTv = supperView.findViewById(R.id.redWars_bonus_money_tv);
                    ImageView bgView = supperView.findViewById(R.id.rd_bonus_bg);

                    titleTv.setText(name_tv);
                    // The bonus face first shows the base amount, which is the reward divided by
                    // the multiple and rounded: 500 / 2 gives 250, later rolled up to 500. The
                    // base is kept in the view's tag as a Long for that roll.
                    double multiple = Double.parseDouble(pendingRecord.getCouponMultiple());
                    double bonusAmount = Double.parseDouble(pendingRecord.getCouponRewards());
                    long amount = Math.round(bonusAmount / multiple);
                    moneyTv.setText("+" + CurrencyFormatter.formatPhpAmount(amount, false));
                    moneyTv.setTag(amount);
                    bgView.setImageResource(bg_res);
                } else {
                    // 尾号现金：更新fl_special_last
                    TextView titleTv = viewIn.findViewById(R.id.redWars_last_tv);
                    TextView moneyTv = viewIn.findViewById(R.id.redWars_last_money_tv);
                    ImageView bgView = viewIn.findViewById(R.id.rd_last_bg);

                    titleTv.setText(name_tv);
                    moneyTv.setText("+" + CurrencyFormatter.formatPhpAmount(current_amount, false));
                    bgView.setImageResource(bg_res);
                }

                // 第二步：隐藏所有面
                rl_dailog_content.findViewById(R.id.fl_front).setVisibility(View.GONE);
                // All faces are hidden and only viewOut is made visible, so a single face shows
                // going into the flip. viewIn becomes visible halfway, and viewOut is not hidden
                // at that point.
                rl_dailog_content.findViewById(R.id.fl_back).setVisibility(View.GONE);
                rl_dailog_content.findViewById(R.id.fl_special_bonus).setVisibility(View.GONE);
                rl_dailog_content.findViewById(R.id.fl_special_last).setVisibility(View.GONE);

                // 第三步：翻转前保持当前面可见
                viewOut.setVisibility(View.VISIBLE);

                // 判断是否为最后一次翻转
                boolean isLastStep = (pendingFlipStep >= 3) || (!pendingHasLastNumber);
                // 创建局部变量供lambda使用
                final View finalViewIn = viewIn;
                final long finalAmount = current_amount;
                // Later flips take 350 ms, against 400 ms for the first. They wait 500 ms between
                // them, against 600 ms after the first.
                flipView(rl_dailog_content, new FlipAnimationListener() {
                    @Override
                    public void onFlipHalf() {
                        // 翻转到90度时显示新的一面
                        finalViewIn.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onFlipEnd(boolean isFrontSide) {
                        updateDescRotation();
                        // This is the step that runs after the coins. isLastStep is true on the
                        // last-digit face, or whenever there is no last-digit reward; then
                        // finishAllFlips ends the chain. Otherwise hasPendingFlips is set again
                        // and performNextFlip runs 500 ms later.
                        Runnable startCoinFly = () -> startCoinFlyAnimation(finalAmount, 0, 0, () -> {
                            // 最后一次翻转时不再设置hasPendingFlips，避免后续调用performNextFlip
                            if (!isLastStep) {
                                // 还有下一次翻转，设置标志
                                hasPendingFlips = true;
                                // 延迟后执行下一次翻转
                                rl_dailog_content.postDelayed(() -> {
                                    performNextFlip();
                                }, 500);
                            } else {
                                // 最后一次翻转完成，直接结束
                                finishAllFlips();
                            }
                        }, false);

                        // 特等奖先从基础金额滚动到最终金额
                        if (finalViewIn == supperView) {
                            // On the bonus face the coins wait until the roll from the base in the
                            // tag to the full reward has finished. Without a Long tag they start
                            // at once.
                            ShapeTextView bonusMoneyTv = supperView.findViewById(R.id.redWars_bonus_money_tv);
                            if (bonusMoneyTv != null && bonusMoneyTv.getTag() instanceof Long) {
                                startBonusMoneyRollAnimation(bonusMoneyTv, (Long) bonusMoneyTv.getTag(), finalAmount, startCoinFly);
                                return;
                            }
                        }
                        startCoinFly.run();
                    }
                }, true, 350);
            } else {

                finishAllFlips();
            }
        }

        /**
         * 完成所有翻转后的操作
         */
        private void finishAllFlips() {
            // Resets the whole flip state, re-enables the card and clears
            // IMEvent.sIsRedGrabDialogBusy. It then shows the held-back dialogs in order: the
            // full-return dialog first, then the getCoupons SVGA, then the coupon dialog.
            isFlipped = false;
            hasPendingFlips = false;
            pendingRecord = null;
            pendingFlipStep = 0;
            isFlipAnimating = false;

            // 启用点击
            rl_dialog_content.setClickable(true);

            // ⭐ 重置IMEvent的标志
            IMEvent.sIsRedGrabDialogBusy = false;

            // ⭐⭐ 优先显示收取全额弹窗
            if (pendingFullReturnAmount != null) {
                // The amount is cleared before the dialog shows, so it is not shown twice.
                String amount = pendingFullReturnAmount;
                pendingFullReturnAmount = null;

                showFullReturnDialogInternal(amount, () -> {
                    if (pendingCouponArr != null) {
                        playSvgaFromResource("getCoupons",
                                () -> showCouponDialogInternal(pendingCouponArr, () -> pendingCouponArr = null));
                    }
                });

            } else if (pendingCouponArr != null) {
                // pendingCouponArr is read when the SVGA finishes and cleared only when the coupon
                // dialog is dismissed, so a list that arrives in between replaces it.
                playSvgaFromResource("getCoupons",
                        () -> showCouponDialogInternal(pendingCouponArr, () -> pendingCouponArr = null));
            }
        }

        /**
         * 翻转动画
         */
        private void flipView(View view, final FlipAnimationListener listener, boolean isAppear, int duration) {
            // 设置摄像机距离（增加深度效果）
            float scale = getContext().getResources().getDisplayMetrics().density;
            // The camera distance is 8000 times twice the density, which is 48000 at density 3. A
            // larger distance keeps the perspective from distorting the card as it turns edge-on.
            view.setCameraDistance(8000 * (scale * 2));

            // 第一阶段：从当前角度翻到90度（消失）
            float quarterAngle = 90f;

            float startAngle = view.getRotationY();
            // 标准化角度到0-360范围
            startAngle = startAngle % 360;
            // The start angle is normalised to 0-360 so the rotation does not grow without bound:
            // a card resting at 360 restarts from 0 and ends at 180.
            if (startAngle < 0) {
                startAngle += 360;
            }

            // Each half takes duration / 2 in integer division, so 400 gives 200 + 200 and 350
            // gives 175 + 175. The first half accelerates to edge-on, and the second decelerates
            // to rest.
            ObjectAnimator oa1 = ObjectAnimator.ofFloat(view, "rotationY", startAngle, startAngle + quarterAngle);
            oa1.setDuration(duration / 2);
            oa1.setInterpolator(new AccelerateInterpolator());

            // 第二阶段：从90度再翻到180度（出现）
            ObjectAnimator oa2 = ObjectAnimator.ofFloat(view, "rotationY", startAngle + quarterAngle, startAngle + 180);
            oa2.setDuration(duration / 2);
            oa2.setInterpolator(new DecelerateInterpolator());

            // onFlipHalf runs before the second half starts, so faces swapped there are already in
            // place when the card turns back into view.
            oa1.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // 触发半翻转（90度处）回调，用于切换内容
                    if (listener != null) {
                        listener.onFlipHalf();
                    }
                    oa2.start();
                }
            });

            oa2.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // 触发翻转结束回调
                    if (listener != null) {
                        // onFlipEnd receives isAppear unchanged, and both callers pass true.
                        listener.onFlipEnd(isAppear);
                    }
                }
            });
            oa1.start();
        }

        /**
         * 播放主题相关的SVG动画（使用ResourceManager）
         *
         * @param resourceName 资源名称
         * @param onComplete   播放完成后的回调（可为null）
         */
        private void playSvgaFromResource(String resourceName, @Nullable Runnable onComplete) {
            // Every early exit runs onComplete at once, so coupon display and other callers still
            // go on when the animation cannot play.
            if (resourceManager == null) {
                if (onComplete != null) {
                    onComplete.run();
                }
                return;
            }
            // 尝试从主题目录获取SVG文件
            String themeName = "anim_grab_red_packet/";
            // Looks first for anim_grab_red_packet/<name>.svga under the resource directory, then
            // falls back to getResourceFile(name).
            File svgaFile = new File(resourceManager.getResourceDir(), themeName + resourceName + ".svga");

            // 如果主题文件不存在，降级使用默认目录
            if (!svgaFile.exists()) {
                svgaFile = resourceManager.getResourceFile(resourceName);
            }

            if (svgaFile == null || !svgaFile.exists()) {
                LogUtil.e("RedWarsDialog", "资源不存在: " + resourceName);
                if (onComplete != null) {
                    onComplete.run();
                }
                return;
            }

            FrameLayout container = findViewById(R.id.fl_svga_container);
            SVGAImageView svgaImageView = findViewById(R.id.svga_player);
            if (container == null || svgaImageView == null) {
                if (onComplete != null) {
                    onComplete.run();
                }
                return;
            }

            // The container is brought to the front and isSvgaPlaying is set. The flag holds back
            // coupon events until onFinished, onError or the missing-file path clears it.
            container.setVisibility(View.VISIBLE);
            container.bringToFront();
            isSvgaPlaying = true;

            // Each of the four known resource names plays its own sound; any other name plays
            // silently.
            if (resourceName.equals("highAmount")) {
                SoundEffectManager.getInstance(getContext()).playSound(13, 3);
            } else if (resourceName.equals("useCoupon")) {
                SoundEffectManager.getInstance(getContext()).playSound(15, 3);
            } else if (resourceName.equals("lastDigit")) {
                SoundEffectManager.getInstance(getContext()).playSound(14, 3);
            } else if (resourceName.equals("getCoupons")) {
                SoundEffectManager.getInstance(getContext()).playSound(12, 3);
            }

            // 加载并播放SVG
            SVGAParser parser = new SVGAParser(getContext());
            try {
                FileInputStream inStream = new FileInputStream(svgaFile);
                // The second argument joins the absolute path and the last-modified time, so it
                // changes whenever the file is replaced.
                parser.c(inStream, svgaFile.getAbsolutePath() + "_" + svgaFile.lastModified(), new SVGAParser.ParseCompletion() {
                    @Override
                    public void onComplete(@NonNull SVGAVideoEntity videoItem) {
                        svgaImageView.setImageDrawable(new SVGADrawable(videoItem));
                        svgaImageView.setLoops(1);
                        svgaImageView.c();
                        svgaImageView.setCallback(new SVGACallback() {
                            @Override
                            public void onStep(int frame, double percentage) {
                            }

                            public void onPause() {
                            }

                            @Override
                            public void onRepeat() {
                            }

                            @Override
                            public void onFinished() {
                                // Plays once. On finish the container hides, the flag clears and
                                // the callback is removed before onComplete runs.
                                container.setVisibility(View.GONE);
                                isSvgaPlaying = false;
                                svgaImageView.setCallback(null);
                                if (onComplete != null) {
                                    onComplete.run();
                                }
                            }
                        });
                    }

                    @Override
                    public void onError() {
                        // A parse error is handled like a finished animation, so the caller's
                        // chain does not get stuck.
                        container.setVisibility(View.GONE);
                        isSvgaPlaying = false;
                        if (onComplete != null) {
                            onComplete.run();
                        }
                    }
                }, true);
            } catch (FileNotFoundException e) {
                container.setVisibility(View.GONE);
                isSvgaPlaying = false;
                if (onComplete != null) {
                    onComplete.run();
                }
            }
        }

        /**
         * 检查 code 是否包含指定值
         * @param code 要检查的字符串
         * @return 如果包含任何一个值返回 true，否则返回 false
         */
        private boolean isCodeContains(String code) {
            // Plain substring checks on the failure message, where any one match returns true.
            // "Business-Code=1001" alone gives false, but "Business-Code=10001" gives true because
            // it contains "Business-Code=1000".
            ArrayList<String> valuesToCheck = new ArrayList<>();
            valuesToCheck.add("Business-Code=1007");
            valuesToCheck.add("Business-Code=1005");
            valuesToCheck.add("Business-Code=1000");

            for (String value : valuesToCheck) {
                if (code.contains(value)) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Closes the guide and clears explainView so the next guide can be shown. With cancel
         * false, as both callers pass it, the dialog can again be cancelled and closed by an
         * outside touch.
         */
        private void dismissGuideAndRestore(boolean cancel) {
            // 关闭引导
            if (explainView != null) {
                explainView.dismiss();
                explainView = null;
            }
            setCancelable(!cancel);
            setCanceledOnTouchOutside(!cancel);
        }
    }
}
