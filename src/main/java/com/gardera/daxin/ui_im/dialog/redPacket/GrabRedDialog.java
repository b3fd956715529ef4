/*
 * Shows the red-packet card dialog: a carousel of left, center and right slots over a list of
 * packet records that requestList fetches and that EventBus pushes keep current by adding or
 * removing packets. Grabbing the center card posts a grab request, flips the card through up to
 * three faces (base amount, coupon bonus, last-digit reward), flies coins to the wallet, rolls the
 * balance, then removes the card and drains the queued events. Shared flags (isAnimating,
 * isFlipped, isSvgaPlaying, hasPendingFlips, guide and explanation modes) gate touch, queue
 * processing and the order of the full-return, coupon, withdraw and daily-task dialogs. Guide and
 * explanation overlays walk the user through steps stored in a per-user SPUtils store. Custody
 * mode hides the cards and hands coupons and full-return timing to AutoGrabManager.
 */
package com.gardera.daxin.ui_im.dialog.redPacket;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.adjust.sdk.AdjustEvent;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.google.common.reflect.TypeToken;
import com.hjq.base.BaseActivity;
import com.hjq.base.BaseDialog;
import com.hjq.base.action.AnimAction;
import com.hjq.http.EasyHttp;
import com.hjq.http.exception.NullBodyException;
import com.hjq.http.listener.OnHttpListener;
import com.hjq.http.request.PostRequest;
import com.hjq.shape.layout.ShapeLinearLayout;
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
import com.gardera.daxin.http.api_im.group.JoinNewbieGroupApi;
import com.gardera.daxin.http.api_im.redPacket.GrabRedPacketGroupApi;
import com.gardera.daxin.http.api_im.redPacket.RedPacketListApi;
import com.gardera.daxin.http.glide.GlideApp;
import com.gardera.daxin.http.model.HttpData;
import com.gardera.daxin.manager.ActivityManager;
import com.gardera.daxin.manager.AutoGrabManager;
import com.gardera.daxin.manager.ResourceManager;
import com.gardera.daxin.manager.SoundEffectManager;
import com.gardera.daxin.ui_im.activity.BrowserActivity;
import com.gardera.daxin.ui_im.activity.chat.ChatDescActivity;
import com.gardera.daxin.ui_im.bean.ChatListToDesc;
import com.gardera.daxin.ui_im.bean.MessageEvent;
import com.gardera.daxin.ui_im.bean.RedPacketMsgBody;
import com.gardera.daxin.ui_im.dialog.AmountAllReturnDialog;
import com.gardera.daxin.ui_im.dialog.CouponHintDialog;
import com.gardera.daxin.ui_im.dialog.EverydayTaskDialog;
import com.gardera.daxin.ui_im.dialog.WithdrawLeftDialog;
import com.gardera.daxin.ui_im.entity.EX;
import com.gardera.daxin.ui_im.im.IMEvent;
import com.gardera.daxin.ui_im.logic.ChatLogic;
import com.gardera.daxin.ui_im.logic.LoginLogic;
import com.gardera.daxin.utils.CoinFlyAnimationHelper;
import com.gardera.daxin.utils.CurrencyFormatter;
import com.gardera.daxin.utils.JsonParserUtil;
import com.gardera.daxin.utils.LogUtil;
import com.gardera.daxin.widget.ExplainView;
import com.gardera.daxin.widget.GuideView;


import io.openim.android.sdk.OpenIMClient;
import io.openim.android.sdk.listener.OnBase;
import io.openim.android.sdk.models.ConversationInfo;
import io.openim.android.sdk.models.Message;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import com.gardera.daxin.http.model.ModelHelpers;

/**
 * Holds no state of its own; its only members are the listener contract and the Builder that
 * creates and drives the dialog.
 */
public final class GrabRedDialog {

    /**
     * The host implements these callbacks. This builder calls onConfirm from the close button and
     * also, after a short delay, when the record list becomes empty, so the host decides how the
     * dialog closes.
     */
    public interface OnListener {
        void onGrabConfirm(BaseDialog dialog,int index);
        /**
         * Called from the details area of any card, and from the grab button of a type-5 card
         * whose id field equals the logged-in user ID, with that card's packet ID and record type.
         */
        void onDescConfirm(int packetId, int type);
        void onConfirm(BaseDialog dialog);
        /**
         * 点色子
         * @param id 红包ID
         */
        void onDice(int id);
    }

    /**
     * Every handler here runs on the main thread: the EventBus subscriber uses ThreadMode.MAIN,
     * mainHandler posts to the main looper, and animator and view callbacks arrive on the UI
     * thread. Busy flags decide the order of work. Most user actions and pushes check isAnimating,
     * isFlipped, isSvgaPlaying, hasPendingFlips and the guide and explanation flags first, then
     * retry, queue or wait when one is set.
     */
    public static final class Builder
            extends BaseDialog.Builder<Builder> {
        /**
         * Duration in milliseconds of a swipe in performSlideNext and performSlidePrev.
         * resetCardsPosition uses its own 200 ms and card removal its own 300 ms.
         */
        private static final int SLIDE_ANIM_DURATION = 300;

        // 刷新中标记
        private boolean isRefreshing = false;
        
        // 引导模式标记：引导流程中不接收服务器push消息
        private boolean isGuideMode = false;
        
        // 防快速点击：引导是否正在准备
        private boolean isGuidePreparing = false;
        
        // 说明模式标记：用户操作流程中禁止抢红包和滑动（第一步→第二步→执行抢红包期间）
        private boolean isExplainMode = false;
        
        // 说明防快速点击：是否已触发过显示说明弹窗（通用，第一步/第二步共用）
        private boolean isExplainPreparing = false;

        /**
         * Carries every delayed retry, fallback and deferred close in this builder. The dismiss
         * listener drops them all at once with removeCallbacksAndMessages(null), so nothing posted
         * here runs after dismissal.
         */
        Handler mainHandler = new Handler(Looper.getMainLooper());
        private Runnable pendingRefresh = null;
        private SoundEffectManager manager;
        /**
         * Every use is null-checked. While custody is active it receives coupon pushes and the
         * resume signal after the full-return step, and the dismiss listener destroys it.
         */
        AutoGrabManager autoGrabManager;
        private OnListener mListener;

        /**
         * The three carousel slots. flCenter holds the selected card at rest position; flLeft and
         * flRight hold its neighbours, shifted by cardOffset, scaled to 0.8 and faded to 0.6
         * alpha. Each slot holds at most one inflated card view, which every render replaces.
         */
        FrameLayout flLeft, flCenter, flRight,
                fl_auto_left, fl_auto_center, fl_auto_right;

        private ShapeLinearLayout sb_auto;
        LinearLayout ll_auto_menu;
        RelativeLayout rl_auto_start, rl_auto_end;
        ImageView iv_auto_status, iv_my_wallet, ivClose;
        RelativeLayout rl_wallet;
        TextView tv_auto_count, tv_auto_status, tv_income_amount, tv_loss_amount;
        FrameLayout ll_dialog_auto;
        LinearLayout ll_dialog_content;
        FrameLayout fl_svga_container;
        SVGAImageView svga_player;
        private ImageView tv_luck_content;
        ShapeTextView tv_balance;
        ShapeLinearLayout ll_auto_ready;
        /**
         * Start point of the coin flight. startCoinFlyAnimationWithCallback skips straight to its
         * callback when this view, the wallet icon, the balance label or dialogRootContainer is
         * null.
         */
        View btn_coin_start;
        /**
         * Set in the show listener to the dialog's decor view, or to the activity's content view
         * when there is no window. Until then it is null and coin flights are skipped.
         */
        ViewGroup dialogRootContainer;
        
        /**
         * Backing list of the carousel. requestList replaces it wholesale, handleAddRedPacket
         * appends to it, and handleRemoveRedPacket removes one record and shifts currentIndex so
         * the same card stays centered where it can.
         */
        private List<RedPacketListApi.RedPacketRecord> records = new ArrayList<>();
        //字段
        private int page = 1;
        /**
         * Page is fixed at 1 and size at 200, so one request asks for up to 200 records; nothing
         * here moves on to later pages.
         */
        private int size = 200;
        private String groupId;
        private AppActivity activity;
        private String inviteCode;
        private int groupType;
        /**
         * Custody status from the login bean. Any value other than -1 makes isAutoWorking true at
         * construction.
         */
        int autoStatus;
        /**
         * Grab counter kept under user_get_packet_list_no_bomb. The constructor restores it with 1
         * as the default, each finished flip sequence raises it by one, and dismissal saves it
         * again. matchCouponAndShowExplain starts the explanation on a type-1 list when it equals
         * 1, 5 or 10.
         */
        private int count = 1;
        private ResourceManager resourceManager;
        /**
         * Packet ID of the center card. renderCurrentState sets it when three or more cards show,
         * and a successful grab sets it too. The explanation's step three, and finishAllFlips when
         * no pending record is kept, remove the card with this ID.
         */
        private int selectedPacketId = -1;
        /**
         * True while a swipe animates. It blocks new swipes, grabs, queued events and pushed
         * additions. The withdraw, daily-task and cached-coupon steps also set it back to false.
         */
        private boolean isAnimating = false;
        private boolean isCountIncremented = false;
        /**
         * Preference store opened as sp_userid_ plus the user ID, so the counter and the guide and
         * explanation steps are kept separately for each account.
         */
        private final SPUtils spUtils;
        /**
         * Data from the showEveryday push, parsed with GsonUtils. While it is non-null,
         * checkAndShowCachedEveryday opens the daily task dialog, and that dialog's dismissal sets
         * it back to null.
         */
        private EX ex;
        /**
         * True while custody runs. It routes coupon pushes to autoGrabManager, keeps full-return
         * pushes stored instead of shown, and stops the explanation from starting.
         */
        boolean isAutoWorking = false;
        
        // 对话框状态管理
        private boolean isDialogBusy = false;  // 对话框忙碌状态
        /**
         * Guards the record-list edits in handleRemoveRedPacket and handleAddRedPacket. Both are
         * reached from main-thread handlers and posts in this builder.
         */
        private final Object mLock = new Object();  // 数据操作锁

        /**
         * Set when matchCouponAndShowExplain runs while a guide is showing. dismissGuideAndRestore
         * replays the explanation check once the guide ends, then clears it.
         */
        private boolean hasExplain = false;
        /**
         * Index into records of the center card. Renders reset it to 0 when it is out of range,
         * swipes wrap it modulo the list size, and removals shift it down when an earlier record
         * goes.
         */
        private int currentIndex = 0; // 当前选中的中间卡片索引
        /**
         * Horizontal distance of each side card from the center; it starts at 0. Side cards sit at
         * plus and minus this value, a swipe must move more than 20% of it, and a slide pushes the
         * outgoing side card out to twice it.
         */
        float cardOffset = 0f;   // 卡片偏移量
        /**
         * Raw screen X at ACTION_DOWN; ACTION_UP measures the swipe from here.
         */
        private float touchStartX = 0; // 滑动起始位置

        /**
         * Cleared by disableScroll and set by enableScroll. While it is false, the touch listener,
         * the custody button and both card buttons do nothing.
         */
        private boolean isTouchEnabled = true; // 控制滑动是否可用

        /**
         * Packet type of this dialog. It is sent with the list request, pushed packets of any
         * other type are ignored, and only type 1 runs the explanation flow.
         */
        private int redType = 1;
        // 标记数据是否正在被修改（防止并发操作）
        private volatile boolean isDataUpdatePending = false;

        /**
         * True from the start of a grab's flip until finishAllFlips. It blocks swipes and a second
         * flip, delays removals by 200 ms, and reposts additions until it clears.
         */
        private boolean isFlipped = false;
        // 多步翻牌相关
        private boolean hasPendingFlips = false;      // 是否有待翻的卡片
        /**
         * Which extra face comes next: 1 before any extra flip, 2 after the coupon-bonus face, 3
         * after the last-digit face, 0 when idle.
         */
        private int pendingFlipStep = 0;             // 当前翻牌阶段
        /**
         * Grab result kept across the chained extra flips. finishAllFlips clears it and uses its
         * packet ID when no ID is passed.
         */
        private GrabRedPacketGroupApi.Bean pendingRecord = null; // 存储抢包结果，用于多步翻牌
        private boolean pendingHasCouponRewards = false;      // 是否有优惠额结果
        private boolean pendingHasLastNumber = false;         // 是否有尾号
        /**
         * Running total of the base amount plus every extra face shown so far. The last flip flies
         * coins for this sum.
         */
        private long pendingTotalAmount = 0;                 // 累计金额
        /**
         * Whether the chained flips started from the explanation flow; it is passed on to flipView
         * for each extra flip.
         */
        private boolean pendingIsFromGuide = false;      // 是否从引导流程进入
        /**
         * When true, sounds play with the coin flights and SVGA animations, and the flag is handed
         * to the full-return dialog.
         */
        boolean isOpenSound = true;

        // 对话框
        private BaseDialog leftDialog;        // 提现提示弹窗
        /**
         * Non-null while a coupon dialog is open. showCouponDialogInternal refuses to open a
         * second one, and the full-return logic treats an open one as busy.
         */
        private BaseDialog couponDialog;      // 优惠券弹窗
        /**
         * Set before the full-return dialog shows and cleared in its dismiss listener, so only one
         * can be open at a time.
         */
        private BaseDialog fullReturnDialog;  // 全返弹窗

        /**
         * Non-null while a guide overlay is attached to the decor view. showListGuide and the grab
         * guide attach nothing while it is set, and matchCouponAndShowExplain defers while it is
         * set.
         */
        private GuideView guideView;          // 引导
        /**
         * Non-null while an explanation overlay is attached; showExplainView returns early while
         * it is set.
         */
        private ExplainView explainView;      // 说明

        // 事件队列
        private Queue<MessageEvent<String>> eventQueue = new LinkedList<>();
        /**
         * Reentrancy guard for processEventQueue. Handling an event can reach enableScroll, which
         * calls processEventQueue again.
         */
        private boolean isProcessingQueue = false;

        //数据缓存（showEveryday / showWithdrawNow / updateReturnDialog / showCoupon 需缓存）
        private String withdrawCount = "";
        /**
         * Coupon list JSON that checkAndShowCachedCoupons reads when it is non-empty. Opening a
         * coupon dialog and closing one both reset it to an empty string.
         */
        private String arrStr = "";
        // SVGA 播放状态：播放中不弹全返框，避免同时收到全返+优惠券时双 Dialog 叠加
        private boolean isSvgaPlaying = false;
        // 动画期间收到的优惠券数据，动画结束后再展示
        private List<PhoneLoginAPi.CouponsRecord> pendingCouponArr = null;
        private boolean isWaitingForCoupon = false;
        // 动效期间收到的全返金额，动效完成后再弹出
        private String pendingFullReturnAmount = null;
        /**
         * Login bean passed in at construction. Its coupon list drives the guide match, and its
         * full refund balance goes into the full-return dialog.
         */
        private final PhoneLoginAPi.Bean userInfo;

        /**
         * userInfo must not be null, because the custody status is read from it at once; later
         * reads still null-check it.
         */
        public Builder(AppActivity activity, String inviteCode, int groupType, String groupId, int redType, PhoneLoginAPi.Bean userInfo) {
            super(activity);
            this.activity = activity;
            this.inviteCode = inviteCode;
            this.groupType = groupType;
            this.groupId = groupId;
            this.redType = redType;
            this.autoStatus = userInfo.getCustodyStatus();
            this.userInfo = userInfo;
            this.isAutoWorking = autoStatus != -1; // 状态正常则有本地托管

            setContentView(R.layout.dialog_gallery);
            setAnimStyle(AnimAction.ANIM_IOS);
            setGravity(Gravity.START | Gravity.TOP);
            flLeft = findViewById(R.id.fl_left);
            flCenter =  findViewById(R.id.fl_center);
            flRight =  findViewById(R.id.fl_right);

            fl_auto_left = findViewById(R.id.fl_auto_left);
            fl_auto_center = findViewById(R.id.fl_auto_center);
            fl_auto_right = findViewById(R.id.fl_auto_right);

            ivClose = findViewById(R.id.dialog_close_iv);
            rl_wallet = findViewById(R.id.rl_wallet);
            tv_balance = findViewById(R.id.tv_balance);
            iv_my_wallet = findViewById(R.id.iv_my_wallet);
            tv_income_amount = findViewById(R.id.tv_income_amount);
            tv_loss_amount = findViewById(R.id.tv_loss_amount);
            btn_coin_start = findViewById(R.id.btn_coin_start);
            ll_auto_ready = findViewById(R.id.ll_auto_ready);
            sb_auto = findViewById(R.id.sb_auto);
            ll_auto_menu = findViewById(R.id.ll_auto_menu);
            rl_auto_start = findViewById(R.id.rl_auto_start);
            iv_auto_status = findViewById(R.id.iv_auto_status);
            tv_auto_status = findViewById(R.id.tv_auto_status);
            tv_auto_count = findViewById(R.id.tv_auto_count);
            rl_auto_end = findViewById(R.id.rl_auto_end);
            ll_dialog_auto = findViewById(R.id.ll_dialog_auto);
            ll_dialog_content = findViewById(R.id.ll_dialog_content);
            fl_svga_container = findViewById(R.id.fl_svga_container);
            svga_player = findViewById(R.id.svga_player);
            tv_luck_content = findViewById(R.id.tv_luck_content);
            // The luck label and the animation container both start hidden. showFirstFlip shows
            // the label, and playSvgaFromResource shows the container only while an animation
            // plays.
            tv_luck_content.setVisibility(View.GONE);
            fl_svga_container.setVisibility(View.GONE);
            spUtils = SPUtils.getInstance("sp_userid_" + LoginLogic.getUserID());
            // Restores the grab counter, using 1 when none is stored for this user.
            count = spUtils.getInt("user_get_packet_list_no_bomb", 1);
            manager = SoundEffectManager.getInstance(activity);
            // Only the close button and the custody button go to onClick; bindRealItemView gives
            // the card buttons their own listeners.
            setOnClickListener(R.id.dialog_close_iv, R.id.sb_auto);
            resourceManager = ResourceManager.getInstance(activity);
            // The list request and the touch setup run only once the conversation arrives
            // (GrabRedConversationCallback).
            // The decor view becomes the root for the coin animation, so the coins can fly over
            // the whole window.
            addOnShowListener(dialog -> {
                // 注册EventBus（用于接收IM推送）
                if (!EventBus.getDefault().isRegistered(this)) {
                    // Registering on show and unregistering in the dismiss listener means pushes
                    // reach this builder only while the dialog is shown. The isRegistered check
                    // prevents a double registration if show fires again.
                    EventBus.getDefault().register(this);
                }
                Dialog dialogInternal = getDialog();
                if (dialogInternal != null && dialogInternal.getWindow() != null) {
                    // The decor view lets coins fly over the whole dialog window. Without a
                    // window, the activity's content view is used instead.
                    dialogRootContainer = (ViewGroup) dialogInternal.getWindow().getDecorView();
                } else {
                    dialogRootContainer = (ViewGroup) activity.findViewById(android.R.id.content);
                }
                // The callback receives this builder and the request values. The list request and
                // the touch setup start from it.
                OpenIMClient.getInstance().conversationManager.getOneConversation(new GrabRedConversationCallback(this, inviteCode, userInfo, redType, groupId), groupId, 3);
            });

            // The dismiss path tears down the guide, explanation and SVGA state, releases the
            // custody manager and keeps the count.
            addOnDismissListener(dialog -> {
                // Resetting every guide and explanation flag keeps the mode checks from blocking
                // touch on a later show. Detaching the overlays keeps them out of the decor view.
                isGuideMode = false;
                isGuidePreparing = false;
                if (guideView != null) {
                    guideView.dismiss();
                    guideView = null;
                }
                isExplainMode = false;
                isExplainPreparing = false;
                if (explainView != null) {
                    explainView.dismiss();
                    explainView = null;
                }
                if (svga_player != null) {
                    svga_player.d(svga_player.c);
                    // Clearing the drawable and the callback stops a finished or interrupted
                    // animation from reaching this builder after dismissal.
                    svga_player.setImageDrawable(null);
                    svga_player.setCallback(null);
                }
                if (fl_svga_container != null) {
                    fl_svga_container.setVisibility(View.GONE);
                }
                if (tv_luck_content != null) {
                    tv_luck_content.setVisibility(View.GONE);
                }
                if (EventBus.getDefault().isRegistered(this)) {
                    // Both possible busy-state sticky events are removed, so a later subscriber
                    // does not receive a stale busy value from this dialog.
                    EventBus.getDefault().removeStickyEvent(new MessageEvent<>("RedGrabDialogBusyState", "true"));
                    EventBus.getDefault().removeStickyEvent(new MessageEvent<>("RedGrabDialogBusyState", "false"));
                    EventBus.getDefault().unregister(this);
                }
                if (pendingRefresh != null) {
                    pendingRefresh = null;
                }
                if (autoGrabManager != null) {
                    // Destroying the custody manager stops it from driving grabs for a closed
                    // dialog.
                    autoGrabManager.destroy();
                }
                // 关闭时保存抢包计数
                spUtils.put("user_get_packet_list_no_bomb", count, false);
                // Runs last, so removal retries, delayed closes and guide steps posted earlier are
                // all dropped together.
                mainHandler.removeCallbacksAndMessages(null);
            });
        }

        // 左右卡片相对中间卡片的偏移量（卡片宽 104dp，外边距 -150dp）
        private float getDynamicCardOffset() {
            // Uses the window width once laid out, then the display width, then 1080 pixels as a
            // last resort. Example at density 3 with width 1080: cardWidth is 312 and sideMargin
            // is -450, so the offset is 540 - (312 - 450) = 678.
            Dialog dialog = getDialog();
            int width;
            if (dialog != null && dialog.getWindow() != null) {
                width = dialog.getWindow().getDecorView().getWidth();
            } else {
                width = 0;
            }
            if (width <= 0) {
                Context context = getContext();
                width = (context == null ? AppApplication.getInstance() : context).getResources().getDisplayMetrics().widthPixels;
            }
            int cardWidth = SizeUtils.dp2px(104f);
            float sideMargin = -SizeUtils.dp2px(150f);
            return (width <= 0 ? 1080 : width) / 2f - (cardWidth + sideMargin);
        }

        /**
         * Installs swipe handling on the content area. ACTION_DOWN claims the gesture unless it
         * lands on the center card's grab button or details area, ACTION_MOVE does nothing, and
         * ACTION_UP either slides one card or springs the cards back.
         */
        void setupTouchAndRender() {
            ll_dialog_content.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Returning false while locked passes the event on instead of consuming it.
                    if (!isTouchEnabled) {
                        LogUtil.e("RedGrabDialog",  "isTouchEnabled = " + isTouchEnabled);
                        return false;
                    }
                    // Swiping needs at least two records and no slide, guide, explanation or flip
                    // in progress.
                    if (records.size() < 2 || isAnimating || isGuideMode || isExplainMode || isFlipped) {
                        LogUtil.e("RedGrabDialog", "isAnimating = " + isAnimating + " isGuideMode = " + isGuideMode + " isExplainMode = " + isExplainMode + " isFlipped = " + isFlipped);
                        return false;
                    }

                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            // Returning true on ACTION_DOWN is what makes the view receive the
                            // later ACTION_UP. Returning false over a button leaves the whole
                            // gesture to that child, so its click still fires.
                            touchStartX = event.getRawX();
                            // 按在领取按钮或详情区域上时不拦截，交给子 View 处理点击
                            View centerChild = flCenter.getChildAt(0);
                            if (centerChild != null) {
                                // The lookup goes through the current center view, because
                                // renderCurrentState inflates a new one on every render.
                                View btnStartRedRaw = centerChild.findViewById(R.id.redWars_tip_two_tv);
                                View detailView = centerChild.findViewById(R.id.redWars_desc_ll);
                                if (isTouchInView(btnStartRedRaw, event) || isTouchInView(detailView, event)) {
                                    return false;
                                }
                            }
                            return true;
                        case MotionEvent.ACTION_MOVE:
                            // The cards do not follow the finger; only the distance at release
                            // counts.
                            break;
                        case MotionEvent.ACTION_UP:
                            float dx = event.getRawX() - touchStartX;
                            // Example: with cardOffset 678, a swipe must move more than 135.6 px.
                            // With cardOffset still at 0, any non-zero movement counts.
                            if (Math.abs(dx) > cardOffset * 0.2f) {
                                // With three or more cards the list behaves as a ring, so sliding
                                // past either end wraps around.
                                if (records.size() >= 3) {
                                    //   三张以上卡片滑动：左滑切下一张、右滑为上一张
                                    if (dx < 0) {
                                        performSlideNext();
                                    } else {
                                        performSlidePrev();
                                    }
                                } else if (records.size() == 2) {
                                    // 两张卡片滑动（不循环）
                                    if (dx < 0) {
                                        // 左滑：在 0 就切到 1，在 1 就回弹
                                        if (currentIndex == 0) performSlideNext();
                                        else resetCardsPosition();
                                    } else {
                                        // 右滑：在 1 就切到 0，在 0 就回弹
                                        if (currentIndex == 1) performSlidePrev();
                                        else resetCardsPosition();
                                    }
                                } else {
                                    // 一张或零张卡片不滑动
                                    resetCardsPosition();
                                }
                            } else {
                                // A short swipe springs all three slots back to their rest
                                // positions.
                                resetCardsPosition();
                            }
                            return true;
                    }
                    // Other actions, including ACTION_CANCEL, are not consumed and leave the cards
                    // where they are.
                    return false;
                }
            });
        }

        /**
         * Compares the event's raw screen point with the view's on-screen rectangle, edges
         * included. A null view never matches.
         */
        private boolean isTouchInView(View view, MotionEvent event) {
            if (view == null) return false;
            int[] loc = new int[2];
            view.getLocationOnScreen(loc);
            int x = (int) event.getRawX();
            int y = (int) event.getRawY();
            return x >= loc[0] && x <= loc[0] + view.getWidth()
                    && y >= loc[1] && y <= loc[1] + view.getHeight();
        }

        public Builder setListener(OnListener listener) {
            mListener = listener;
            return this;
        }

        /** The per-user store ("sp_userid_" + user ID) that the guide steps are kept in. */
        SPUtils getSpUtils() {
            return spUtils;
        }

        /**
         * Close hands the dialog to the host. The custody button opens AutoGrabDialog only while
         * touch is enabled.
         */
        @Override
        public void onClick(View v) {
            int id = v.getId();

             if (id == R.id.dialog_close_iv) {
                if (mListener != null) {
                    mListener.onConfirm(getDialog());
                }
            } else if (id == R.id.sb_auto) {
                 if (!isTouchEnabled) return;
                new AutoGrabDialog.Builder(getActivity(),groupId)
                        .setListener(new AutoGrabDialog.OnListener() {

                            @Override
                            public void onConfirm(BaseDialog dialog) {
                                dialog.dismiss();
                                // Starting custody hides the carousel and all three slots and
                                // shows the custody panel with the pause icon.
                                ll_dialog_content.setVisibility(View.GONE);
                                flCenter.setVisibility(View.GONE);
                                flLeft.setVisibility(View.GONE);
                                flRight.setVisibility(View.GONE);
                                ll_dialog_auto.setVisibility(View.VISIBLE);
                                ll_auto_ready.setVisibility(View.GONE);
                                ll_auto_menu.setVisibility(View.VISIBLE);
                                rl_auto_start.setVisibility(View.VISIBLE);
                                tv_auto_status.setText(R.string.s_cd_redDesc_auto_start);
                                iv_auto_status.setImageResource(R.drawable.icon_auto_pause);
                                isAutoWorking = true;
                                if (autoGrabManager != null) {
                                    // The target total comes from user_get_custody_count, or -1
                                    // when nothing is stored, and is passed to the manager
                                    // together with 0.
                                    long targetTotal = spUtils.getLong("user_get_custody_count", -1);
                                    autoGrabManager.start(0, targetTotal);
                                }
                            }

                            @Override
                            public void onCancel(BaseDialog dialog) {
                                // 取消托管，恢复卡片列表
                                dialog.dismiss();
                                // Cancelling turns custody off and shows the carousel again.
                                isAutoWorking = false;
                                ll_dialog_content.setVisibility(View.VISIBLE);
                                flCenter.setVisibility(View.VISIBLE);
                                flLeft.setVisibility(View.VISIBLE);
                                flRight.setVisibility(View.VISIBLE);
                                ll_dialog_auto.setVisibility(View.GONE);
                            }
                        }).show();
            }
        }

        /**
         * groupInviteCode is sent as the group invite code. A non-200 reply shows its message; a network
         * failure is only printed.
         */
        void requestList(String groupInviteCode) {
            ((PostRequest) EasyHttp.post(AppApplication.getInstance())
                    .api(new RedPacketListApi()
                            .setType(redType)
                            .setGroupInviteCode(groupInviteCode)
                            .setPageNum(page)
                            .setPageSize(size)))
                    .request(new OnHttpListener<HttpData<RedPacketListApi.Bean>>() {

                        // Any code other than 200, or a null body, only shows the server message
                        // and keeps the old list.
                        @Override
                        public void onHttpSuccess(@NonNull HttpData<RedPacketListApi.Bean> result) {
                            if (result.getCode() == 200 && result.getData() != null) {
                                // The list is replaced rather than merged, and the index goes back
                                // to 0 so the first record is centered.
                                records = result.getData().getRecords();
                                currentIndex = 0;
                                LogUtil.e("redList", "init records = " + GsonUtils.toJson(records));
                                // Rendering comes first because the guide and explanation steps
                                // look up views inside the center card, and those exist only after
                                // this render.
                                renderCurrentState();
                                matchCouponAndShowGuide();
                                matchCouponAndShowExplain();
                            } else {
                                Toaster.d(result.getMessage());
                            }
                        }

                        @Override
                        public void onHttpFail(Throwable e) {
                            // A network failure leaves the current list and the lock state as they
                            // are.
                            e.printStackTrace();
                        }
                    });
        }

        /**
         * Balance, daily-task, withdraw, full-return and coupon pushes are handled at once; every
         * other type is queued for processEventQueue. Each handled sticky event is removed so it
         * is not delivered again on the next registration.
         */
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onRedPacketUpdate(MessageEvent<String> event) {
            String type = event.getType();
            if ("updateBalanceDialog".equals(type)) {
                Object dataObj = event.getData();
                if (dataObj != null) {
                    // The pushed balance is parsed as a long and shown with formatPhpAmountNoUnit,
                    // the formatter updateBalance uses for its cent values.
                    long newBalance = Long.parseLong(dataObj.toString());
                    tv_balance.setText(CurrencyFormatter.formatPhpAmountNoUnit(newBalance, false));
                }
                EventBus.getDefault().removeStickyEvent(event);
                return;
            }
            if ("showEveryday".equals(type)) {
                String data = event.getData();
                if (data != null) {
                    // Only stored here; checkAndShowCachedEveryday shows the daily task dialog
                    // later in the dialog chain.
                    this.ex = GsonUtils.fromJson(data, EX.class);
                }
                EventBus.getDefault().removeStickyEvent(event);
                return;
            }
            if ("showWithdrawNow".equals(type)) {
                String data = event.getData();
                if (data != null) {
                    // Kept until checkAndShowCachedWithdraw shows the withdraw dialog, which
                    // clears it on dismiss.
                    withdrawCount = data;
                }
                EventBus.getDefault().removeStickyEvent(event);
                return;
            }
            if ("updateReturnDialog".equals(type)) {
                LogUtil.e("[DEBUG_TIMING]", "[IM 推送] 收到 updateReturnDialog 事件, isAutoWorking=" + isAutoWorking);
                String data = event.getData();
                // Empty data or "0" carries no full-return amount and is ignored.
                if (!TextUtils.isEmpty(data) && !"0".equals(data)) {
                    // The amount is stored first, so an attempt skipped below can still be shown
                    // later by finishAllFlips or tryShowFullReturnDialogAndResume.
                    pendingFullReturnAmount = data;
                    LogUtil.e(LogUtil.IM, "收到全返金额(IM推送), 待动效完成后弹出: " + pendingFullReturnAmount);
                    if (isAutoWorking) {
                        // 托管模式：仅暂存，不主动弹全返弹窗
                        LogUtil.e("[DEBUG_TIMING]", "[IM 推送] 托管模式：仅暂存 pendingFullReturnAmount=" + pendingFullReturnAmount + "，不主动弹");
                    } else {
                        // 非托管模式：尝试弹出
                        LogUtil.e("[DEBUG_TIMING]", "[IM 推送] 非托管模式：调 tryShowFullReturnDialog");
                        tryShowFullReturnDialog();
                    }
                }
                EventBus.getDefault().removeStickyEvent(event);
                return;
            }
            // Coupons take one of three routes. Custody hands them to the manager. A busy card
            // keeps them in pendingCouponArr, where the flip finish or the full-return step picks
            // them up. An idle dialog plays the coupon animation, opens the dialog, and then
            // checks for a cached withdraw notice.
            if ("showCouponNow".equals(type)) {
                String data = event.getData();
                if (data != null) {
                    List<PhoneLoginAPi.CouponsRecord> list = GsonUtils.fromJson(data,
                            new TypeToken<List<PhoneLoginAPi.CouponsRecord>>(){}.getType());
                    if (list != null) {
                        // 托管模式：交 AutoGrabManager 处理
                        if (isAutoWorking && autoGrabManager != null) {
                            autoGrabManager.onCouponReceived(list);
                        } else if (isAnimating || isFlipped || isSvgaPlaying || hasPendingFlips) {
                            // 手动模式：当前正在播动画，动画完成后再展示
                            this.pendingCouponArr = list;
                            LogUtil.e("RedGrabDialog", "延迟展示券数据");
                        } else {
                            LogUtil.e("RedGrabDialog", "展示券数据");
                            playSvgaFromResource("getCoupons",
                                    () -> showCouponDialogInternal(list, () -> checkAndShowCachedWithdraw()));
                        }
                    }
                }
                EventBus.getDefault().removeStickyEvent(event);
                return;
            }
            // Custody-sourced coupons open their dialog directly, with no animation and no
            // follow-up step.
            if ("showCouponFromAuto".equals(type)) {
                String data = event.getData();
                if (data != null) {
                    List<PhoneLoginAPi.CouponsRecord> list = GsonUtils.fromJson(data,
                            new TypeToken<List<PhoneLoginAPi.CouponsRecord>>(){}.getType());
                    if (list != null) {
                        showCouponDialogInternal(list, null);
                    }
                }
                EventBus.getDefault().removeStickyEvent(event);
                return;
            }
            // Every other type, such as addRedPacket, removeRedPacket and refreshData, waits in
            // the queue, so list changes never land in the middle of a slide or guide.
            eventQueue.offer(event);
            processEventQueue();
        }
        /**
         * Drains the queue in arrival order once the dialog is idle. It is called after each
         * queued push, from enableScroll, and at the end of the flip and dialog chains, so events
         * held during busy periods are replayed then.
         */
        void processEventQueue() {
            // isProcessingQueue stops a nested call, for example one made through enableScroll,
            // from draining the same queue twice.
            if (isProcessingQueue || eventQueue.isEmpty()) {
                return;
            }
            // While a slide, refresh, guide or explanation is active, events stay queued.
            // isFlipped is not checked here; the add and remove handlers repost themselves while a
            // card is flipped.
            if (isAnimating || isRefreshing || isGuideMode || isExplainMode) {
                return;
            }
            isProcessingQueue = true;
            while (!eventQueue.isEmpty()) {
                MessageEvent<String> event = eventQueue.poll();
                handleEvent(event);
            }

            isProcessingQueue = false;
        }
        /**
         * 事件处理：
         * - addRedPacket: 解析消息并添加红包
         * - removeRedPacket: 移除对应红包
         * - refreshData: 重新拉取列表
         * @param event
         */
        private void handleEvent(MessageEvent<String> event) {
            String type = event.getType();

            // addRedPacket carries a serialized IM message and removeRedPacket a packet ID as
            // text; refreshData reads no data.
            if ("addRedPacket".equals(type)) {
                String data = event.getData();
                if (data != null) {
                    try {
                        // A parse error is logged and the event is dropped.
                        Message message = GsonUtils.fromJson(data, Message.class);
                        if (message != null) {
                            handleAddRedPacket(message);
                        }
                    } catch (Exception e) {
                        LogUtil.e("RedGrabDialog", "解析红包消息失败: " + e.getMessage());
                    }
                }
            } else if ("removeRedPacket".equals(type)) {
                String data = event.getData();
                if (data != null) {
                    try {
                        int packetID = Integer.parseInt(data);
                        handleRemoveRedPacket(packetID);
                    } catch (NumberFormatException e) {
                        LogUtil.e("RedGrabDialog", "解析红包ID失败: " + e.getMessage());
                    }
                }
            } else if ("refreshData".equals(type)) {
                // A refresh replaces the whole list and centers the first card again.
                requestList(inviteCode);
            }
        }
        // 处理红包移除
        private void handleRemoveRedPacket(int packetID) {
            LogUtil.e("RedGrabDialog", "start remove");
            // Removals are retried rather than dropped: every 100 ms while another list update is
            // pending or explanation step 3 is stored, and every 200 ms while a card is flipped. A
            // push that arrives mid-animation therefore still lands later.
            if (isDataUpdatePending) {
                mainHandler.postDelayed(() -> handleRemoveRedPacket(packetID), 100);
                LogUtil.e("RedGrabDialog", "remove delay 100");
                return;
            }
            synchronized (mLock) {
                // 新用户引导流程第三步中禁止删除卡片
                int guideStep = spUtils.getInt("user_get_packet_list_no_bomb_step", 0);
                // Step 3 is stored after a guided grab succeeds and lasts until the result
                // explanation finishes, so removals wait until then.
                if (guideStep == 3) {
                    LogUtil.e("RedGrabDialog", "remove delay step 100");
                    mainHandler.postDelayed(() -> handleRemoveRedPacket(packetID), 100);
                    return;
                }
                // An empty list has nothing to remove, and the pending flag is left as it is.
                if (records.isEmpty()) {
                    return;
                }
                // An unknown ID, for example one already removed, clears the pending flag and
                // returns.
                boolean found = false;
                for (RedPacketListApi.RedPacketRecord item : records) {
                    if (item.getPacketID() == packetID) {
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    isDataUpdatePending = false;
                    LogUtil.e("RedGrabDialog", "no found packetID");
                    return;
                }
                // The second scan finds the position that the branches below use.
                int removeIdx = -1;
                for (int i = 0; i < records.size(); i++) {
                    if (records.get(i).getPacketID() == packetID) {
                        removeIdx = i;
                        break;
                    }
                }
                if (removeIdx == -1) {
                    isDataUpdatePending = false;
                    LogUtil.e("RedGrabDialog", "removeIdx == -1");
                    return;
                }
                // 翻牌中延迟删除
                if (isFlipped) {
                    // The flip check comes after the lookup, so an unknown ID returns at once even
                    // while a card is flipped.
                    mainHandler.postDelayed(() -> handleRemoveRedPacket(packetID), 200);
                    LogUtil.e("RedGrabDialog", "remove delay 200");
                    return;
                }

                // Set before the animated branch, so add and remove pushes wait until the record
                // is actually gone.
                isDataUpdatePending = true;
                // Removing the center card animates it up and out and slides a neighbour in before
                // the list changes. Records before or after the center are removed at once.
                if (removeIdx == currentIndex) {
                    View centerView = flCenter.getChildAt(0);
                    if (centerView != null) {
                        final int finalRemoveIdx = removeIdx;
                        // The end action and the 500 ms fallback both call the same runnable; this
                        // flag lets only the first call edit the list.
                        final boolean[] isExecuted = {false};
                        
                        Runnable afterAnimRunnable = new Runnable() {
                            @Override
                            public void run() {
                                // 防止重复执行
                                if (isExecuted[0]) {
                                    return;
                                }
                                isExecuted[0] = true;
                                // 清除另一个待执行的回调
                                mainHandler.removeCallbacks(this);
                                //停止所有动画
                                flLeft.animate().cancel();
                                flCenter.animate().cancel();
                                flRight.animate().cancel();

                                // Uses the index captured before the animation. No other edit runs
                                // in between, because adds and removes wait on
                                // isDataUpdatePending.
                                records.remove(finalRemoveIdx);
                                
                                if (records.isEmpty()) {
                                    currentIndex = 0;
                                } else {
                                    // Example: three records, center index 2 removed, two left, so
                                    // the center becomes index 1, the new last card.
                                    currentIndex = Math.min(finalRemoveIdx, records.size() - 1);
                                }
                                
                                renderCurrentState();
                                isDataUpdatePending = false;
                            }
                        };
                        // 执行上移淡出动画
                        centerView.animate()
                                .translationY(-300f)
                                .alpha(0f)
                                .setDuration(300)
                                .withEndAction(afterAnimRunnable)
                                .start();
                        // 补位动画
                        int totalSize = records.size();
                        // The size is taken before the removal. With three or more records the
                        // right card moves in; with two, the card on the side that is showing
                        // moves in; with one, nothing moves.
                        View slidingIn = totalSize >= 3 ? flRight : (totalSize == 2 ? (currentIndex == 0 ? flRight : flLeft) : null);
                        if (slidingIn != null) {
                            // The incoming card only returns to its rest pose here; the next
                            // render puts the right record into the center slot.
                            slidingIn.animate()
                                    .translationX(0f)
                                    .scaleX(1.0f).scaleY(1.0f).alpha(1.0f)
                                    .setDuration(300)
                                    .start();
                        }
                        // 动画未回调时 500ms 后保底执行
                        mainHandler.postDelayed(afterAnimRunnable, 500);
                    } else {
                        // centerView 为空，直接删除
                        records.remove(removeIdx);
                        // Emptying the list makes this -1. renderCurrentState returns early on an
                        // empty list, and any later render resets an out-of-range index to 0.
                        currentIndex = Math.min(removeIdx, records.size() - 1);
                        renderCurrentState();
                        isDataUpdatePending = false;
                    }
                } else if (removeIdx < currentIndex) {
                    // 索引前移
                    records.remove(removeIdx);
                    // Example: center at 4 and record 2 removed, so the center becomes 3 and still
                    // shows the same card.
                    currentIndex -= 1;
                    renderCurrentState();
                    isDataUpdatePending = false;
                } else {
                    // 删除当前卡片之后的项
                    records.remove(removeIdx);
                    // Removing a record after the center leaves the index unchanged.
                    renderCurrentState();
                    isDataUpdatePending = false;
                }
                // In the animated branch the record is still in the list at this point. An empty
                // list in that case is caught instead by checkAndCloseIfEmpty after the animation,
                // on its 300 ms delay.
                if (records.isEmpty() && mListener != null) {
                    // 延迟更长，让用户能看到卡片消失
                    mainHandler.postDelayed(() -> mListener.onConfirm(getDialog()), 900);
                } else {
                    // After a removal, the cached coupon, withdraw and daily-task dialogs get
                    // their turn 400 ms later.
                    mainHandler.postDelayed(this::checkAndShowCachedCoupons, 400);
                }

            }
        }

        // 处理新增红包（数据更新中时延后处理）
        private void handleAddRedPacket(Message msg) {
            // Retries every 50 ms while a removal is still editing the list.
            if (isDataUpdatePending) {
                mainHandler.postDelayed(() -> handleAddRedPacket(msg), 50);
                return;
            }

            synchronized (mLock) {
                // 如果正在刷新，丢弃新添加的包（避免 UI 混乱）
                if (isAnimating || isRefreshing) {
                    // During a slide or refresh the pushed packet is discarded, not retried.
                    return;
                }
                if (isFlipped) {
                    // Posting again without a delay repeats this check on later passes of the main
                    // loop until the flip ends.
                    mainHandler.post(() -> handleAddRedPacket(msg));
                    return;
                }
                RedPacketMsgBody body = GsonUtils.fromJson(msg.getCustomElem().getData(), RedPacketMsgBody.class);
                // The body may use either field: a zero id falls back to redPacketID, and a zero
                // type falls back to redPacketType.
                int packetId = (0 == body.getId()) ? body.getRedPacketID() : body.getId();
                int type = body.getType() == 0 ? body.getRedPacketType() : body.getType();

                // Packets of another type are skipped.
                if (type != redType) {
                    return;
                }

                // A packet already in the list, for example one from the initial request, is not
                // added twice.
                for (RedPacketListApi.RedPacketRecord record : records) {
                    if (record.getPacketID() == packetId) {
                        return;
                    }
                }

                // 标记数据即将更新
                isDataUpdatePending = true;

                // The new card goes to the end of the list, so the center card stays where it is.
                RedPacketListApi.RedPacketRecord record = buildRecordFromMsg(msg);
                if (null == record) return;
                records.add(record);
                LogUtil.e("redList", "add records = " + GsonUtils.toJson(records));
                // 立即渲染新添加的数据
                renderCurrentState();
                // 数据添加完成，重置更新标志
                isDataUpdatePending = false;
            }
        }

        /**
         * Builds a list record from an IM message. The same id and type fallbacks as in
         * handleAddRedPacket apply, so both agree on the packet ID.
         */
        private RedPacketListApi.RedPacketRecord buildRecordFromMsg(Message msg) {
            if (null == msg) {
                return null;
            }
            RedPacketMsgBody body = GsonUtils.fromJson(msg.getCustomElem().getData(), RedPacketMsgBody.class);
            int packetId = (0 == body.getId()) ? body.getRedPacketID() : body.getId();
            int type = body.getType() == 0 ? body.getRedPacketType() : body.getType();
            // The nickname and VIP levels come from the object that safeExParseFromMessage returns
            // for this message.
            EX exInfo = JsonParserUtil.safeExParseFromMessage(msg);
            RedPacketListApi.RedPacketRecord record = new RedPacketListApi.RedPacketRecord();
            // The total amount arrives as text and is parsed as a float.
            record.setTotalAmount(Float.parseFloat(body.getTotalAmount()));
            record.setAvatorimg(ChatLogic.getHeadPicture(msg));
            // Records built from pushes get the packet ID in both id and packetID.
            record.setId(packetId);
            record.setNickname(exInfo.getSenderNickname());
            record.setLandmineNum(body.getLandmineNum());
            record.setPacketID(packetId);
            record.setType(type);
            record.setTotalCount(body.getTotalCount());
            record.setVip(exInfo.getVip());
            record.setOriginalVip(exInfo.getOriginalVip());
            return record;
        }

        /**
         * Rebinds every visible slot from records and currentIndex, inflating fresh card views and
         * resetting all transforms. It therefore also snaps the cards back into place after a
         * slide or removal animation.
         */
        private void renderCurrentState() {
            if (records.isEmpty()) {
                // An empty list keeps the old views and only asks the host to close.
                checkAndCloseIfEmpty();
                return;
            }

            // 确保 currentIndex 在有效范围内
            if (currentIndex < 0 || currentIndex >= records.size()) {
                // An out-of-range index falls back to the first card, for example after a removal
                // from a two-card list.
                currentIndex = 0;
            }

            int size = records.size();

            // 仅 1 或 2 张：中间大卡 + 对侧预览卡（非循环）
            if (size < 3) {
                // One or two cards get no wrap-around preview: both sides are hidden first, and
                // only the side that has a card is shown again.
                flLeft.setVisibility(View.GONE);
                flRight.setVisibility(View.GONE);
                flCenter.setVisibility(View.VISIBLE);
                
                // 确保 currentIndex 不越界
                if (currentIndex >= size) {
                    currentIndex = 0;
                }

                bindRealItemView(flCenter, records.get(currentIndex));
                flCenter.setTranslationX(0);
                flCenter.setScaleX(1.0f); flCenter.setScaleY(1.0f); flCenter.setAlpha(1.0f);

                // 仅当两张时显示对侧预览（从 0 往右看 1，从 1 往左看 0）
                if (size >= 2) {
                    if (currentIndex == 0) {
                        // At index 0 the right preview shows index 1; at index 1 the left preview
                        // shows index 0. A two-card list therefore never shows the same card
                        // twice.
                        int rightIndex = (currentIndex + 1) % size;
                        flRight.setVisibility(View.VISIBLE);
                        bindRealItemView(flRight, records.get(rightIndex));
                        flRight.setTranslationX(cardOffset);
                        flRight.setScaleX(0.8f); flRight.setScaleY(0.8f); flRight.setAlpha(0.6f);
                    } else {
                        int leftIndex = (currentIndex - 1 + size) % size;
                        flLeft.setVisibility(View.VISIBLE);
                        bindRealItemView(flLeft, records.get(leftIndex));
                        flLeft.setTranslationX(-cardOffset);
                        flLeft.setScaleX(0.8f); flLeft.setScaleY(0.8f); flLeft.setAlpha(0.6f);
                    }
                }
                // This branch returns before selectedPacketId is set, so with fewer than three
                // cards it keeps the value from the last grab or the last three-card render.
                return;
            }

            flLeft.setVisibility(View.VISIBLE);
            flRight.setVisibility(View.VISIBLE);

            // Example: five records with center 0 give left 4 and right 1; center 4 gives left 3
            // and right 0.
            int leftIndex = (currentIndex - 1 + size) % size;
            int rightIndex = (currentIndex + 1) % size;

            // 中间卡片：确保索引有效
            if (currentIndex >= records.size()) {
                currentIndex = records.size() - 1;
            }
            bindRealItemView(flCenter, records.get(currentIndex));
            flCenter.setTranslationX(0);
            flCenter.setScaleX(1.0f); flCenter.setScaleY(1.0f); flCenter.setAlpha(1.0f);

            // 右卡片：位移+缩放+透明
            bindRealItemView(flRight, records.get(rightIndex));
            flRight.setTranslationX(cardOffset);
            flRight.setScaleX(0.8f); flRight.setScaleY(0.8f); flRight.setAlpha(0.6f);

            // 左卡片：位移+缩放+透明
            bindRealItemView(flLeft, records.get(leftIndex));
            flLeft.setTranslationX(-cardOffset);
            flLeft.setScaleX(0.8f); flLeft.setScaleY(0.8f); flLeft.setAlpha(0.6f);

            // Brought to the front after binding, so the full-size center card covers the
            // overlapping side cards.
            flCenter.bringToFront();
            // Records the center card's packet ID for the explanation steps and finishAllFlips.
            selectedPacketId = records.get(currentIndex).getPacketID();
        }

        /**
         * 列表为空时通知外部关闭弹窗
         */
        private void checkAndCloseIfEmpty() {
            //检测 records 是否为空
            if (records.isEmpty() && mListener != null) {
                // The check runs only at call time; the host is asked to close 300 ms later even
                // if records arrive in between.
                mainHandler.postDelayed(() -> mListener.onConfirm(getDialog()), 300);
            }
        }

        // 循环滑动逻辑

        private void performSlideNext() {
            // isAnimating blocks a second swipe and, through processEventQueue and
            // handleAddRedPacket, any list change during the slide.
            if (isAnimating) return;
            isAnimating = true;

            // 滑动开始时隐藏手气标签
            if (tv_luck_content != null && tv_luck_content.getVisibility() == View.VISIBLE) {
                // The luck label belongs to the center card's last result, so it is hidden as soon
                // as that card moves.
                tv_luck_content.setVisibility(View.GONE);
            }

            // All three slots use SLIDE_ANIM_DURATION, so the end action on the incoming right
            // card fires when the whole slide is done.
            flRight.animate()
                    .translationX(0)
                    .scaleX(1.0f).scaleY(1.0f).alpha(1.0f)
                    .setDuration(SLIDE_ANIM_DURATION)
                    .withEndAction(() -> {
                        flLeft.animate().cancel();
                        flCenter.animate().cancel();
                        flRight.animate().cancel();
                        // Example: with five cards, center 4 becomes 0. With two cards this path
                        // only runs from index 0, which becomes 1.
                        currentIndex = (currentIndex + 1) % records.size();
                        // The render rebinds the slots at their rest positions; resetCardsPosition
                        // then cancels any leftover animation by animating to those same
                        // positions.
                        renderCurrentState();
                        resetCardsPosition();
                        isAnimating = false;
                    })
                    .start();

            // The outgoing center card shrinks into the left slot.
            flCenter.animate()
                    .translationX(-cardOffset)
                    .scaleX(0.8f).scaleY(0.8f).alpha(0.6f)
                    .setDuration(SLIDE_ANIM_DURATION).start();

            // The old left card moves out to twice the offset and fades to 0 before the render
            // rebinds it.
            flLeft.animate()
                    .translationX(-cardOffset * 2)
                    .alpha(0f)
                    .setDuration(SLIDE_ANIM_DURATION).start();
        }

        /**
         * Mirror of performSlideNext: the left card comes to the center, the center card moves to
         * the right slot, and the right card leaves to the right.
         */
        private void performSlidePrev() {
            if (isAnimating) return;
            isAnimating = true;

            // 滑动开始时隐藏手气标签
            if (tv_luck_content != null && tv_luck_content.getVisibility() == View.VISIBLE) {
                tv_luck_content.setVisibility(View.GONE);
            }

            flLeft.animate().translationX(0).scaleX(1.0f).scaleY(1.0f).alpha(1.0f).setDuration(SLIDE_ANIM_DURATION).withEndAction(() -> {
                flLeft.animate().cancel();
                flCenter.animate().cancel();
                flRight.animate().cancel();
                // Adding the size before the modulo keeps the index non-negative. Example: with
                // five cards, center 0 becomes 4.
                currentIndex = (records.size() + currentIndex - 1) % records.size();
                renderCurrentState();
                resetCardsPosition();
                isAnimating = false;
            }).start();

            flCenter.animate()
                    .translationX(cardOffset)
                    .scaleX(0.8f).scaleY(0.8f).alpha(0.6f)
                    .setDuration(SLIDE_ANIM_DURATION).start();

            flRight.animate()
                    .translationX(cardOffset * 2)
                    .alpha(0f)
                    .setDuration(SLIDE_ANIM_DURATION).start();
        }

        /**
         * Cancels any running animation on all three slots, including hidden ones, and animates
         * them back to rest over 200 ms.
         */
        void resetCardsPosition() {
            flLeft.animate().cancel();
            flLeft.animate()
                    .translationX(-cardOffset)
                    .scaleX(0.8f).scaleY(0.8f).alpha(0.6f)
                    .setDuration(200).start();

            flCenter.animate().cancel();
            flCenter.animate()
                    .translationX(0)
                    .scaleX(1.0f).scaleY(1.0f).alpha(1.0f)
                    .setDuration(200).start();

            flRight.animate().cancel();
            flRight.animate()
                    .translationX(cardOffset)
                    .scaleX(0.8f).scaleY(0.8f).alpha(0.6f)
                    .setDuration(200).start();
        }

        /**
         * Starts the grab guide on the center card. realPos is the index of the record grabbed
         * when the guide's target is tapped.
         */
        public void showGrabGuide(int realPos) {
            findTargetViewAndShowGrabGuide(realPos, 0);
        }

        /**
         * After 300 ms, shows the swipe guide over the whole content area, retrying every 100 ms
         * while the content view is missing. Tapping the target or next stores need_guide_step 4
         * and moves on to the grab guide for the same realPos. Skip clears need_guide and unlocks
         * touch.
         */
        public void showListGuide(int realPos) {
            mainHandler.postDelayed(() -> {
                if (ll_dialog_content == null) {
                    mainHandler.postDelayed(() -> showListGuide(realPos), 100);
                    return;
                }
                if (guideView == null) {
                    // 计算窗口偏移（用于对齐屏幕坐标）
                    int[] windowOffset = new int[2];
                    // The screen offset of the dialog content lets the overlay line its hole up
                    // with views measured in screen coordinates.
                    getDialog().getContentView().getLocationOnScreen(windowOffset);

                    guideView = new GuideView(getContext(), ll_dialog_content);
                    guideView.setOffset(0, windowOffset[1])
                            .setHintText(getString(R.string.s_guide_red_list_smooth))
                            .setShowFingerOnHole(true)
                            .setFingerPosition(GuideView.FingerPosition.BOTTOM_CENTER)
                            .showNextButton(false)
                            .setOnGuideListener(new GuideView.OnGuideListener() {
                                @Override
                                public void onNext() {
                                    // 保持锁定，进入抢红包引导
                                    dismissGuideAndRestore(true);
                                    if (spUtils != null) {
                                        spUtils.put("need_guide_step", 4, false);
                                    }
                                    // Passing true above leaves isGuideMode and isGuidePreparing
                                    // set, so no swipe or tap can move the target card before the
                                    // grab guide shows.
                                    showGrabGuide(realPos);
                                }

                                @Override
                                public void onSkip() {
                                    dismissGuideAndRestore(false);
                                    if (spUtils != null) {
                                        spUtils.put("need_guide", false, false);
                                    }
                                }

                                @Override
                                public void onTargetClick() {
                                    onNext();
                                }
                            });

                    Dialog dialog = getDialog();
                    if (dialog != null && dialog.getWindow() != null) {
                        ViewGroup decorRoot = (ViewGroup) dialog.getWindow().getDecorView();
                        // Added to the decor view so the overlay covers the whole dialog window,
                        // not just the content area.
                        decorRoot.addView(guideView);
                    }
                }
            }, 300);
        }


        /**
         * Inflates a fresh card view for one record into a slot. Because each bind starts from a
         * new view, the colour and visibility changes made for one record type never carry over to
         * the next.
         */
        private void bindRealItemView(FrameLayout parent, RedPacketListApi.RedPacketRecord mData) {
            parent.removeAllViews();
            View realView = LayoutInflater.from(getContext())
                    .inflate(R.layout.item_red_gallery, parent, false);
            parent.addView(realView);
            // 重置 fl_front 的旋转
            View flFront = realView.findViewById(R.id.fl_front);
            flFront.setRotationY(0f);
            // 初始化字段
            AppCompatTextView headerTextView_type = realView.findViewById(R.id.redWars_type_tv);
            FrameLayout flBack = realView.findViewById(R.id.fl_back);
            FrameLayout flBonus = realView.findViewById(R.id.fl_special_bonus);
            FrameLayout flLast = realView.findViewById(R.id.fl_special_last);
            AppCompatImageView avatarImageView = realView.findViewById(R.id.redWars_avatar_iv);
            ImageView iv_vip_image = realView.findViewById(R.id.iv_vip_image);
            AppCompatImageView arrow = realView.findViewById(R.id.iv_go_desc);
            TextView arrowSubtile = realView.findViewById(R.id.tv_go_desc);
            AppCompatImageView container_bg = realView.findViewById(R.id.rd_wars_bg);
            TextView nameTextView = realView.findViewById(R.id.redWars_name_tv);
            AppCompatTextView subtitleTextView = realView.findViewById(R.id.redWars_tip_to_tv);
            TextView priTypeTextView = realView.findViewById(R.id.tv_redPacket_ll_type2);
            TextView amountTextView = realView.findViewById(R.id.redWars_tip_money_tv);
            AppCompatImageView iconTypeImageView = realView.findViewById(R.id.iv_cdItem_redPacket_ll_type);
            AppCompatTextView countTextView= realView.findViewById(R.id.redWars_tip_tv);
            AppCompatTextView countSubtitleTextView= realView.findViewById(R.id.tv_cdItem_redPacket_ll_tip3);
            AppCompatTextView detailsSubTextView= realView.findViewById(R.id.tv_cdItem_redPacket_ll_tip4);
            AppCompatTextView detailsTextView= realView.findViewById(R.id.redWars_tip_two_tv);
            LinearLayout llDetails = realView.findViewById(R.id.redWars_desc_ll);
            TextView redWars_name_level = realView.findViewById(R.id.redWars_name_level);
            LinearLayout  ll_type= realView.findViewById(R.id.ll_type);

            // Glide is given the application context, so the load is not tied to the dialog's
            // lifecycle.
            GlideApp.with(AppApplication.getInstance()).load(mData.getAvatorimg())
                    .placeholder(R.drawable.icon_default_avatar)
                    .error(R.drawable.icon_default_avatar)
                    .transform(new MultiTransformation<>(new CenterCrop(), new CircleCrop())).into(avatarImageView);
            nameTextView.setText(mData.getNickname());
            // VIP 等级
            if(mData.getVip()>0||mData.getOriginalVip()>0) {
                // A badge shows when either the current or the original VIP level is above 0.
                // Example: vip 0 with original 3 shows a grey V3, while vip 2 shows V2 in the
                // normal style.
                iv_vip_image.setVisibility(View.VISIBLE);
                redWars_name_level.setVisibility(View.VISIBLE);
                // 降级 VIP 显示原等级（灰色）
                if(mData.getVip() == 0&&mData.getOriginalVip()>0) {
                    iv_vip_image.setImageDrawable(getDrawable(R.drawable.icon_chat_desc_vip_gray));
                    redWars_name_level.setBackground(getDrawable(R.drawable.icon_chat_desc_name_vip_gray));
                    redWars_name_level.setText("V"+mData.getOriginalVip());
                    redWars_name_level.setTextColor(getColor(R.color.im_textColor_BBBBBB));
                } else {
                    iv_vip_image.setImageDrawable(getDrawable(R.drawable.icon_chat_desc_vip));
                    redWars_name_level.setBackground(getDrawable(R.drawable.icon_chat_desc_name_vip));
                    redWars_name_level.setText("V"+mData.getVip());
                    redWars_name_level.setTextColor(getColor(R.color.im_textColor_ECC15B));
                }
            } else {
                iv_vip_image.setVisibility(View.GONE);
                redWars_name_level.setVisibility(View.GONE);
            }
            // Every type shows the total first; type 5 overwrites it below with the per-share
            // amount.
            amountTextView.setText(CurrencyFormatter.formatPhpAmount(mData.getTotalAmount(), false));
            ll_type.setVisibility(View.VISIBLE);
            // Types 1 to 6 each set their own background, label and colours. Any other value falls
            // back to the lucky label without loading a background.
            switch (mData.getType()) {
                case 1: // 扫雷
                    GlideApp.with(AppApplication.getInstance()).load(R.drawable.rd_wars_bomb_bg).into(container_bg);
                    GlideApp.with(AppApplication.getInstance()).load(R.drawable.icon_bomb).into(iconTypeImageView);
                    headerTextView_type.setText(R.string.s_cd_redWars_type_landmine);
                    subtitleTextView.setVisibility(View.GONE);
                    detailsTextView.setTextColor(getColor(R.color.im_textColor_F5C79D));
                    detailsSubTextView.setVisibility(View.VISIBLE);
                    // Type 1 shows the landmine number next to the grab button.
                    detailsSubTextView.setText(String.valueOf(mData.getLandmineNum()));
                    break;
                case 2: // 手气
                    GlideApp.with(AppApplication.getInstance()).load(R.drawable.rd_wars_lucky_bg).into(container_bg);
                    GlideApp.with(AppApplication.getInstance()).load(R.drawable.icon_lucky).into(iconTypeImageView);
                    subtitleTextView.setVisibility(View.GONE);
                    headerTextView_type.setText(R.string.s_cd_redWars_type_lucky);
                    detailsTextView.setTextColor(getColor(R.color.im_textColor_D60420));
                    detailsSubTextView.setVisibility(View.GONE);
                    break;
                case 3: // 比大小
                    GlideApp.with(AppApplication.getInstance()).load(R.drawable.rd_wars_random_bg).into(container_bg);
                    iconTypeImageView.setVisibility(View.GONE);
                    headerTextView_type.setText(R.string.s_cd_redWars_type_size);
                    subtitleTextView.setVisibility(View.GONE);
                    nameTextView.setTextColor(getColor(R.color.im_textColor_D60420));
                    countTextView.setVisibility(View.GONE);
                    countSubtitleTextView.setVisibility(View.GONE);
                    priTypeTextView.setVisibility(View.VISIBLE);
                    amountTextView.setTextColor(getColor(R.color.im_textColor_D60420));
                    detailsTextView.setTextColor(getColor(R.color.im_textColor_D60420));
                    arrowSubtile.setTextColor(getColor(R.color.im_textColor_D60420));
                    GlideApp.with(AppApplication.getInstance()).load(R.drawable.rd_wars_private_arrow).into(arrow);
                    detailsSubTextView.setVisibility(View.GONE);
                    break;
                case 4: // 专属
                    GlideApp.with(AppApplication.getInstance()).load(R.drawable.rd_wars_public_bg).into(container_bg);
                    priTypeTextView.setTextColor(getColor(R.color.im_textColor_FDE2BD));
                    amountTextView.setTextColor(getColor(R.color.im_textColor_FDE2BD));
                    arrowSubtile.setTextColor(getColor(R.color.im_textColor_FDE2BD));
                    subtitleTextView.setTextColor(getColor(R.color.im_textColor_FDE2BD));
                    nameTextView.setTextColor(getColor(R.color.im_textColor_FDE2BD));
                    detailsTextView.setTextColor(getColor(R.color.im_textColor_D60420));
                    GlideApp.with(AppApplication.getInstance()).load(R.drawable.rd_wars_arrow).into(arrow);
                    iconTypeImageView.setVisibility(View.GONE);
                    headerTextView_type.setText(R.string.s_cd_redWars_type_exclusive);
                    countTextView.setVisibility(View.GONE);
                    countSubtitleTextView.setVisibility(View.GONE);
                    priTypeTextView.setVisibility(View.VISIBLE);
                    priTypeTextView.setText(getString(R.string.s_sendRedPacket_tip));
                    // The exclusive hint ends with the logged-in user's nickname. Without stored
                    // login info the subtitle is hidden.
                    String userLoginInfo = LoginLogic.getUserLoginInfo();
                    if (!TextUtils.isEmpty(userLoginInfo)) {
                        subtitleTextView.setVisibility(View.VISIBLE);
                        PhoneLoginAPi.Bean userBean = GsonUtils.fromJson(userLoginInfo, PhoneLoginAPi.Bean.class);
                        StringBuilder text = new StringBuilder()
                                .append(getString(R.string.s_cd_redWars_exclusive_hint)).append(" ").append(userBean.getNickname());

                        String fullText = text.toString();

                        SpannableString spannable = new SpannableString(fullText);

                        // 给昵称加下划线
                        int nickNameStartIndex = text.indexOf(userBean.getNickname());
                        // indexOf finds the first match, which is the appended nickname unless the
                        // hint text itself contains it. The underline covers exactly the
                        // nickname's length.
                        if (nickNameStartIndex >= 0) {
                            int nickNameEndIndex = nickNameStartIndex + userBean.getNickname().length();
                            spannable.setSpan(new UnderlineSpan(), nickNameStartIndex, nickNameEndIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }

                        subtitleTextView.setText(spannable);
                    } else {
                        subtitleTextView.setVisibility(View.GONE);
                    }
                    detailsSubTextView.setVisibility(View.GONE);
                    break;
                case 5: // 猜骰子：金额显示为 单个金额×个数
                    // Example: a total of 500 over 5 shares shows the formatted 100 followed by
                    // ×5. The division is done in float and then cut to an int.
                    amountTextView.setText(CurrencyFormatter.formatPhpAmount((int) (mData.getTotalAmount() / mData.getTotalCount()), false) + "×" + mData.getTotalCount());
                    amountTextView.setTextSize(28.0f);
                    GlideApp.with(AppApplication.getInstance()).load(R.drawable.rd_wars_dice_guess_bg).into(container_bg);
                    GlideApp.with(AppApplication.getInstance()).load(R.drawable.icon_dice).into(iconTypeImageView);
                    headerTextView_type.setText(R.string.s_cd_redWars_type_guess);
                    detailsTextView.setText(R.string.s_cd_redWars_guess);
                    detailsTextView.setTextColor(getColor(R.color.im_textColor_D60420));
                    arrowSubtile.setText(R.string.s_cd_redWars_guess_detail);
                    detailsSubTextView.setVisibility(View.GONE);
                    break;
                case 6: // 专属（领取）
                    GlideApp.with(AppApplication.getInstance()).load(R.drawable.rd_wars_public_bg).into(container_bg);
                    priTypeTextView.setTextColor(getColor(R.color.im_textColor_FDE2BD));
                    amountTextView.setTextColor(getColor(R.color.im_textColor_FDE2BD));
                    arrowSubtile.setTextColor(getColor(R.color.im_textColor_FDE2BD));
                    subtitleTextView.setTextColor(getColor(R.color.im_textColor_FDE2BD));
                    nameTextView.setTextColor(getColor(R.color.im_textColor_FDE2BD));
                    detailsTextView.setTextColor(getColor(R.color.im_textColor_D60420));
                    GlideApp.with(AppApplication.getInstance()).load(R.drawable.rd_wars_arrow).into(arrow);
                    iconTypeImageView.setVisibility(View.GONE);
                    headerTextView_type.setText(R.string.s_cd_redWars_type_exclusive);

                    // Type 6 relabels the grab button as claim and underlines the sender's whole
                    // nickname as the subtitle.
                    detailsTextView.setText(getString(R.string.s_cd_redWars_claim));
                    subtitleTextView.setVisibility(View.VISIBLE);

                    String firstHalf = mData.getNickname();
                    SpannableString spannable = new SpannableString(firstHalf);

                    spannable.setSpan(new UnderlineSpan(), 0, spannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    subtitleTextView.setText(spannable);
                    break;

                default:
                    headerTextView_type.setText(R.string.s_cd_redWars_type_lucky);
                    subtitleTextView.setVisibility(View.GONE);
                    detailsSubTextView.setVisibility(View.GONE);
                    break;

            }

            // The grab button checks three gates in order (guide, explanation, lock) before
            // acting. A type-5 card whose id equals the user ID opens the details, any other
            // type-5 card goes to the dice callback, and every other type grabs.
            detailsTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isGuidePreparing || isGuideMode) {
                        LogUtil.e("GuideView", "引导模式中，禁止抢红包");
                        return;
                    }
                    
                    // 说明模式中禁止抢红包
                    if (isExplainPreparing || isExplainMode) {
                        LogUtil.e("explainView", "说明模式中，禁止抢红包");
                        return;
                    }
                    
                    // 未解锁禁止抢红包
                    if (!isTouchEnabled) {
                        LogUtil.e("explainView", "未解锁，禁止抢红包");
                        return;
                    }

                    if (LoginLogic.getUserID().equals(String.valueOf(mData.getId())) && mData.getType() == 5) {
                        if (mListener != null) {
                            mListener.onDescConfirm(mData.getPacketID(), mData.getType());
                        }
                    } else {
                        if (mData.getType() != 5) { //非猜测
                            // The index passed is the carousel's current index at click time.
                            int position = currentIndex;
                            doGrabPacket(mData.getPacketID(), position, mData.getTotalAmount());
                        } else { //猜测
                            if (mListener != null) {
                                mListener.onDice(mData.getPacketID());
                            }
                        }
                    }
                }
            });

            // The details area checks the same three gates as the grab button, then reports the
            // packet ID and type to the host.
            llDetails.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isGuidePreparing || isGuideMode) {
                        LogUtil.e("GuideView", "引导模式中，禁止操作");
                        return;
                    }
                    
                    // 说明模式中禁止抢红包
                    if (isExplainPreparing || isExplainMode) {
                        LogUtil.e("explainView", "说明模式中，禁止抢红包");
                        return;
                    }
                    
                    // 未解锁禁止抢红包
                    if (!isTouchEnabled) {
                        LogUtil.e("explainView", "未解锁，禁止抢红包");
                        return;
                    }

                    if (mListener != null) {
                        mListener.onDescConfirm(mData.getPacketID(), mData.getType());
                    }
                }
            });

            // 确保新创建的 View 处于正常状态
            View frontView = realView.findViewById(R.id.fl_front);
            // Every face except the front starts hidden and unrotated, which is the state
            // showFirstFlip and performNextFlip expect.
            frontView.setVisibility(View.VISIBLE);
            frontView.setRotationY(0f);
            flBack.setVisibility(View.GONE);
            flBack.setRotationY(0f);
            flBonus.setVisibility(View.GONE);
            flBonus.setRotationY(0f);
            flLast.setVisibility(View.GONE);
            flLast.setRotationY(0f);

            // 移除手气标签的残留显示
            if (tv_luck_content != null && tv_luck_content.getVisibility() == View.VISIBLE) {
                // Every bind clears the luck label left over from the previous result.
                tv_luck_content.setVisibility(View.GONE);
            }
        }

        /**
         * Opens the chat page for a group once the IM conversation is found; lookup errors are
         * ignored. The activity is taken from the top of the stack before the lookup starts.
         */
        private void gotoGroup(String groupID) {
            BaseActivity final_appActivity = (BaseActivity) ActivityManager.getInstance().getTopActivity();
            OpenIMClient.getInstance().conversationManager.getOneConversation(new OnBase<ConversationInfo>() {
                @Override
                public void onError(int errCode, String errMsg) {

                }

                @Override
                public void onSuccess(ConversationInfo s) {
                    ChatListToDesc chatListToDesc = new ChatListToDesc();
                    chatListToDesc.conversationID = s.getConversationID();
                    chatListToDesc.chatType = 3;
                    chatListToDesc.revGroupID = groupID;
                    chatListToDesc.isCreateGroup = false;
                    EX exInfo;
                    // The notice flag is set only when the conversation has extension text that
                    // parses; otherwise it keeps its default.
                    if (!TextUtils.isEmpty(s.getEx())) {
                        exInfo = GsonUtils.fromJson(s.getEx(), EX.class);
                        if (exInfo != null) {
                            chatListToDesc.isNotice = s.getRecvMsgOpt() != 2 && exInfo.isOpenSound() == 0;
                        }
                    }
                    ChatDescActivity.start(final_appActivity, chatListToDesc);
                }
            }, groupID, 3);
        }

        /**
         * Asks the server to join a group and opens that group's chat on success; a failure does
         * nothing.
         */
        private void gotoJoin() {
            ((PostRequest) EasyHttp.post((BaseActivity) ActivityManager.getInstance().getTopActivity()).api(new JoinNewbieGroupApi()))
                    .request(new OnHttpListener<HttpData<JoinNewbieGroupApi.Bean>>() {
                        @Override
                        public void onHttpSuccess(@NonNull HttpData<JoinNewbieGroupApi.Bean> result) {
                            if (result.getCode() == 200 && result.getData() != null) {
                                Toaster.d(result.getData().getSuccessMsg());
                                gotoGroup(result.getData().getGroupID());
                            } else {
                                Toaster.d(result.getMessage());
                            }
                        }

                        @Override
                        public void onHttpFail(@NonNull Throwable e) {

                        }
                    });
        }

        /**
         * Builds one of three daily-task dialogs from the stored task data. On dismissal it clears
         * the data and runs the guide and explanation checks that end the dialog chain. With no
         * data, those checks run at once.
         */
        private void showEveryTaskDialog() {
            if (ex == null) {
                matchCouponAndShowGuide();
                matchCouponAndShowExplain();
                return;
            }

            BaseActivity topActivity = (BaseActivity) ActivityManager.getInstance().getTopActivity();

            // The amounts arrive as text and are parsed as floats. Example: target 1000 and
            // processed 400 leave 600.
            float TargetAmount = Float.parseFloat(ex.getTargetAmount());
            float processedAmount = Float.parseFloat(ex.getProcessedAmount());
            float CheckinRewardAmount = Float.parseFloat(ex.getCheckInRewardAmount());
            float leftAmount = TargetAmount - processedAmount;
            EverydayTaskDialog.Builder builder = new EverydayTaskDialog.Builder(topActivity);
            // Popup type 0 splits into a finished variant, when nothing is left, and a progress
            // variant; popup type 1 shows the remaining amount.
            if (ex.getPopupType() == 0) {
                if (leftAmount <= 0) {
                    builder.setHint1(AppApplication.getInstance().getString(R.string.s_vip_everyday_reward_text8))
                            .showHint2(false)
                            .setTarget(CurrencyFormatter.formatPhpAmount(Float.parseFloat(ex.getRewardAmount()), false))
                            .setHint3(AppApplication.getInstance().getString(R.string.s_vip_everyday_reward_text3))
                            .setFinish(CurrencyFormatter.formatPhpAmount(CheckinRewardAmount, false) + " " + AppApplication.getInstance().getString(R.string.s_vip_everyday_reward_text4), CurrencyFormatter.formatPhpAmount(CheckinRewardAmount, false))
                            .setButtonText(AppApplication.getInstance().getString(R.string.s_vip_everyday_reward_text10))
                            .showButton(ex.getShowType() == 0)
                            .setListener(new EverydayTaskDialog.OnListener() {
                                @Override
                                public void onConfirm(BaseDialog dialog) {
                                    String url = ModelHelpers.joinUrl(ModelHelpers.h5BaseUrl(dialog), "campaign.html");
                                    BrowserActivity.start(AppApplication.getInstance(),
                                            url, AppApplication.getInstance().getString(R.string.s_mine_item_mission), false, "onlyTaskpage=1");

                                }

                                @Override
                                public void onDesc(BaseDialog dialog) {
                                    dialog.dismiss();
                                }
                            });
                } else {
                    // Progress variant: the confirm button joins or opens a group, and the
                    // description button opens the campaign page.
                    builder.setHint1(AppApplication.getInstance().getString(R.string.s_vip_everyday_reward_text1))
                            .setHint2(AppApplication.getInstance().getString(R.string.s_vip_everyday_reward_text2))
                            .setTarget(CurrencyFormatter.formatPhpAmount(processedAmount, false) + " / " + CurrencyFormatter.formatPhpAmount(TargetAmount, false))
                            .setHint3(AppApplication.getInstance().getString(R.string.s_vip_everyday_reward_text3))
                            .setFinish(CurrencyFormatter.formatPhpAmount(CheckinRewardAmount, false) + " " + AppApplication.getInstance().getString(R.string.s_vip_everyday_reward_text4), CurrencyFormatter.formatPhpAmount(CheckinRewardAmount, false))
                            .showButton(ex.getShowType() == 0)
                            .setListener(new EverydayTaskDialog.OnListener() {
                                @Override
                                public void onConfirm(BaseDialog dialog) {
                                    dialog.dismiss();
                                    if (null == ex) {
                                        return;
                                    }
                                    // An empty group ID or "0" takes the join-request path; any
                                    // other value opens that group directly.
                                    if (TextUtils.isEmpty(ex.getGroupID()) || ex.getGroupID().equals("0")) {
                                        gotoJoin();
                                    } else {
                                        gotoGroup(ex.getGroupID());
                                    }
                                }

                                @Override
                                public void onDesc(BaseDialog dialog) {
                                    String url = ModelHelpers.joinUrl(ModelHelpers.h5BaseUrl(dialog), "campaign.html");
                                    BrowserActivity.start(AppApplication.getInstance(),
                                            url, AppApplication.getInstance().getString(R.string.s_mine_item_mission), false, "onlyTaskpage=1");

                                }
                            });
                }
            } else if (ex.getPopupType() == 1) {
                builder.setHint1(AppApplication.getInstance().getString(R.string.s_vip_everyday_reward_text5))
                        .setHint2(AppApplication.getInstance().getString(R.string.s_vip_everyday_reward_text6))
                        .setTarget(CurrencyFormatter.formatPhpAmount(leftAmount, false))
                        .setHint3(AppApplication.getInstance().getString(R.string.s_vip_everyday_reward_text7, CurrencyFormatter.formatPhpAmount(Float.parseFloat(ex.getRewardAmount()), false)))
                        .showFinish(false)
                        .showButton(ex.getShowType() == 0)
                        .setListener(new EverydayTaskDialog.OnListener() {
                            @Override
                            public void onConfirm(BaseDialog dialog) {
                                dialog.dismiss();
                                if (null == ex) {
                                    return;
                                }
                                if (TextUtils.isEmpty(ex.getGroupID()) || ex.getGroupID().equals("0")) {
                                    gotoJoin();
                                } else {
                                    gotoGroup(ex.getGroupID());
                                }
                            }

                            @Override
                            public void onDesc(BaseDialog dialog) {
                                String url = ModelHelpers.joinUrl(ModelHelpers.h5BaseUrl(dialog), "campaign.html");
                                BrowserActivity.start(AppApplication.getInstance(),
                                        url, AppApplication.getInstance().getString(R.string.s_mine_item_mission), false, "onlyTaskpage=1");

                            }
                        }).show();
            }

            // This dismiss listener is added to whichever variant was built above, so every
            // variant ends the chain the same way.
            builder.addOnDismissListener(new BaseDialog.OnDismissListener() {
                @Override
                public void onDismiss(BaseDialog dialog) {
                    // Clearing the data first stops checkAndShowCachedEveryday from showing the
                    // same tasks again.
                    ex = null;
                    matchCouponAndShowGuide();
                    matchCouponAndShowExplain();
                }
            }).show();
        }

        /**
         * Opens the coupon dialog unless the list is empty or a coupon dialog is already open; in
         * either of those cases the chain moves straight on to the withdraw check. resumeNext runs
         * after the dialog is dismissed.
         */
        private void showCouponDialogInternal(List<PhoneLoginAPi.CouponsRecord> items, Runnable resumeNext) {
            if (items == null || items.isEmpty()) {
                LogUtil.e("RedGrabDialog", "arr为空 检查其他");
                checkAndShowCachedWithdraw();
                return;
            }
            
            if (couponDialog!=null) {
                LogUtil.e("RedGrabDialog", "couponDialog已存在 检查其他");
                checkAndShowCachedWithdraw();
                return;
            }

            // 注册到IMEvent静态缓存
            IMEvent.sCouponDataCache = items;
            // Clearing here and again on dismiss keeps checkAndShowCachedCoupons from reopening
            // the same coupons.
            arrStr = "";
            
            // 缓存初始化信息和用户信息
            InitializeApi.Bean cachedInitInfo = LoginLogic.getInitInfoBean();
            // The user and init info are captured when the dialog is created, so the guide steps
            // of the coupon listener use that snapshot.
            PhoneLoginAPi.Bean cachedUserInfo =
                    GsonUtils.fromJson(LoginLogic.getUserLoginInfo(), PhoneLoginAPi.Bean.class);
            
            BaseActivity curActivity = (BaseActivity) ActivityManager.getInstance().getTopActivity();
            // The listener receives this builder and the snapshot taken above.
            couponDialog = new CouponHintDialog.Builder(curActivity, false, items)
                    .setListener(new CouponHintListener(this, cachedInitInfo, cachedUserInfo))
                    .addOnShowListener(new BaseDialog.OnShowListener() {
                        @Override
                        public void onShow(BaseDialog dialog) {
                            // Static IMEvent fields publish that a coupon dialog is showing.
                            // matchCouponAndShowExplain reads sIsCouponShowing and unlocks without
                            // starting the explanation.
                            IMEvent.sCouponDialog = dialog;
                            IMEvent.sIsCouponShowing = true;
                        }
                    }).addOnDismissListener(new BaseDialog.OnDismissListener() {
                        @Override
                        public void onDismiss(BaseDialog dialog) {
                            // couponDialog is cleared before the follow-up step runs, so a later
                            // coupon push can open a new dialog.
                            dialog.dismiss();
                            IMEvent.sIsCouponShowing = false;
                            IMEvent.sCouponDialog = null;
                            arrStr = "";
                            couponDialog = null;
                            if (resumeNext != null) {
                                resumeNext.run();
                            }
                        }
                    }).create();
            couponDialog.show();
        }

        /**
         * 抢红包请求
         */
        private void doGrabPacket(int packetID, int position, float packetAmount) {
            // A grab is refused while a guide or explanation is being prepared, during a slide, or
            // when there is no host listener.
            if (isGuidePreparing || isExplainPreparing || isAnimating || mListener == null) return;
            isCountIncremented = false;
            // Touch stays locked until a later enableScroll. The failure path reaches one through
            // the guide and explanation checks.
            disableScroll();

            // 检查是否需要触发说明（第二步：抢第一个红包）
            boolean isFromGuide = spUtils.getInt("user_get_packet_list_no_bomb_step", 0) == 2;
            // A stored explanation step of 2 means the tap came from the explanation's second
            // step, so the grab runs in explanation mode.
            if (isFromGuide) {
                // 防快速点击：立即设置标志
                isExplainPreparing = true;
                // 启用说明模式
                isExplainMode = true;
                LogUtil.e("RedGrabDialog", "设置 isExplainMode = true");
            }

            ((PostRequest) EasyHttp.post(AppApplication.getInstance())
                    .api(new GrabRedPacketGroupApi(activity).setPacketID(packetID)))
                    .request(new OnHttpListener<HttpData<GrabRedPacketGroupApi.Bean>>() {
                        @Override
                        public void onHttpSuccess(@NonNull HttpData<GrabRedPacketGroupApi.Bean> result) {
                            // On failure: leave explanation mode and restore step 2, show the
                            // server message unless the response headers carry one of the listed
                            // business codes, drop the card, and rerun the guide and explanation
                            // checks, which unlock touch.
                            if (result.getCode() != 200 || result.getData() == null) {
                                // 第二步：请求失败
                                if (isFromGuide) {
                                    // 退出说明模式，回到第二步
                                    isExplainMode = false;
                                    isExplainPreparing = false;
                                    spUtils.put("user_get_packet_list_no_bomb_step", 2, false);
                                }
                                LogUtil.e(LogUtil.IM, "getResponseHeaders|" + result.getResponseHeaders().toString());
                                if (!isCodeContains(result.getResponseHeaders().toString())) {
                                    Toaster.e(result.getMessage());
                                }
                                LogUtil.e(LogUtil.IM, "抢红包失败|" + result.getMessage());
                                handleRemoveRedPacket(packetID);
                                // need_guide_step goes back to 3, the value
                                // matchCouponAndShowGuide waits for, unless an earlier grab
                                // succeeded and stored 5.
                                if (spUtils != null && spUtils.getInt("need_guide_step") != 5) {
                                    spUtils.put("need_guide_step", 3, false);
                                }
                                matchCouponAndShowGuide();
                                matchCouponAndShowExplain();
                                return;
                            }

                            if (spUtils != null) {
                                // Any successful grab stores need_guide_step 5. This ends the
                                // guide, and the failure paths do not reset 5.
                                spUtils.put("need_guide_step", 5, false);
                            }

                            // 第二步：请求成功，保存步骤
                            if (isFromGuide && spUtils != null) {
                                // Step 3 holds removals back until the result explanation
                                // completes.
                                spUtils.put("user_get_packet_list_no_bomb_step", 3, false);
                                LogUtil.e("RedGrabDialog", "引导抢红包成功，保存 step = 3");
                            }

                            // 禁止滚动
                            disableScroll();

                            LogUtil.e(LogUtil.IM, "抢红包成功|" + GsonUtils.toJson(result));

                            // Grab tracking events are sent only for types 1 and 2.
                            if (redType == 1) {
                                AdjustEvent event = new AdjustEvent(getString(R.string.adjust_event_grab_bomb));
                                ModelHelpers.trackAdjustEvent(event, "event_time", event);
                            } else if (redType == 2) {
                                AdjustEvent event = new AdjustEvent(getString(R.string.adjust_event_grab_lucky));
                                ModelHelpers.trackAdjustEvent(event, "event_time", event);
                            }

                            // 检查是否有全返金额，如有则暂存（动效完成后再弹）
                            if (!TextUtils.isEmpty(result.getData().getFullReturnBalance())
                                    && !"0".equals(result.getData().getFullReturnBalance())) {
                                // The amount is stored rather than shown, so the full-return
                                // dialog waits until the flips and coin flight are done;
                                // finishAllFlips shows it.
                                pendingFullReturnAmount = result.getData().getFullReturnBalance();
                                LogUtil.e(LogUtil.IM, "抢包结果含全返金额, 待动效完成后弹出: " + pendingFullReturnAmount);
                            }

                            View centerView = flCenter.getChildAt(0);
                            if (centerView != null) {
                                // Recorded so that the explanation's step three and finishAllFlips
                                // remove the grabbed card.
                                selectedPacketId = packetID;
                                // The flip reads the record at currentIndex, so the center card
                                // must still be the one that was grabbed.
                                performCenterCardFlip(centerView, result.getData(), isFromGuide);
                            } else {
                                // Without a center view there is nothing to flip, so the card is
                                // only removed.
                                handleRemoveRedPacket(packetID);
                            }
                        }

                        @Override
                        public void onHttpFail(@NonNull Throwable e) {
                            // 第二步：请求异常
                            if (isFromGuide) {
                                // 退出说明模式
                                isExplainMode = false;
                                // Unlike the failure reply above, this path leaves the stored step
                                // as it is.
                                isExplainPreparing = false;
                            }
                            LogUtil.e(LogUtil.HTTP, "抢红包失败|");
                            handleRemoveRedPacket(packetID);
                            if (spUtils != null && spUtils.getInt("need_guide_step") != 5) {
                                spUtils.put("need_guide_step", 3, false);
                            }
                            matchCouponAndShowGuide();
                            matchCouponAndShowExplain();
                            // A NullBodyException with the message dialog showing.... ends here
                            // without the network toast; every other failure shows it.
                            if (e instanceof NullBodyException && e.getMessage().equals("dialog showing....")) {
                                return;
                            }
                            Toaster.b(R.string.http_network_error);
                        }
                    });
        }

        /**
         * Shows a stored full-return amount only when no dialog, guide, explanation, animation or
         * coupon dialog is active; otherwise the amount stays stored for finishAllFlips. Coupons
         * waiting in pendingCouponArr are taken along and shown after the dialog.
         */
        private void tryShowFullReturnDialog() {
            if (pendingFullReturnAmount == null || fullReturnDialog != null) return;

            // 引导/说明模式中不弹
            if (isGuideMode || isGuidePreparing || isExplainMode || isExplainPreparing) {
                LogUtil.e(LogUtil.IM, "全返弹窗跳过：引导/说明模式进行中");
                return;
            }
            // The custody manager's own card animation also counts as busy.
            boolean isPacketAnimating = autoGrabManager != null && autoGrabManager.isPacketAnimating();
            boolean isPacketBusy = isAnimating || isFlipped || isSvgaPlaying || hasPendingFlips
                    || couponDialog != null
                    || isPacketAnimating;
            if (isPacketBusy) {
                LogUtil.e(LogUtil.IM, "全返弹窗延迟弹出，等待动画/优惠劵结束");
                return;
            }

            // Both pending values are taken before the dialog opens, so a push that arrives while
            // it shows starts a new pending value.
            String amount = pendingFullReturnAmount;
            pendingFullReturnAmount = null;
            List<PhoneLoginAPi.CouponsRecord> couponArr = pendingCouponArr;
            pendingCouponArr = null;

            showFullReturnDialogInternal(amount, () -> {
                if (couponArr != null) {
                    playSvgaFromResource("getCoupons",
                            () -> showCouponDialogInternal(couponArr, () -> processEventQueue()));
                } else {
                    processEventQueue();
                }
            });
        }

        /**
         * A substring test on the text form of the headers. No boundary is checked, so a header
         * containing Business-Code=10070 would also match the 1007 entry.
         */
        private boolean isCodeContains(String code) {
            ArrayList<String> arrayList = new ArrayList<>();
            arrayList.add("Business-Code=1007");
            arrayList.add("Business-Code=1005");
            arrayList.add("Business-Code=1000");
            boolean contains = false;
            for (int index = 0; index < arrayList.size(); index++) {
                if (code.contains(arrayList.get(index) + "")) {
                    contains = true;
                    break;
                }
            }
            return contains;
        }

        /**
         * Called once per finished flip sequence from finishAllFlips, and saved straight away
         * instead of only on dismiss.
         */
        private void incrementAndSaveCount() {
            // 每次翻牌结束后递增计数
            count = count + 1;
            spUtils.put("user_get_packet_list_no_bomb", count, false);
            LogUtil.e("RedGrabDialog", "count 递增后: " + count);
        }

        /**
         * With keepLocked true, the overlay is removed but the explanation flags and the scroll
         * lock stay set, so the next step can follow without an unlocked gap.
         */
        private void dismissExplainAndRestore(boolean keepLocked) {
            if (explainView != null) {
                explainView.dismiss();
                explainView = null;
            }
            // keepLocked=true 时保持锁定（如引导第一步→第二步链式显示）
            if (!keepLocked) {
                isExplainMode = false;
                isExplainPreparing = false;
                enableScroll();
            }
        }

        /**
         * Besides locking touch, this publishes the busy state through the static
         * IMEvent.sIsRedGrabDialogBusy.
         */
        private void disableScroll() {
            isTouchEnabled = false;
            updateDialogBusyState(true);
        }

        private void enableScroll() {
            isTouchEnabled = true;
            updateDialogBusyState(false);
            // Each unlock also drains the queued list events, so pushes held during a grab or
            // guide are applied as soon as the dialog is free.
            processEventQueue();
        }

        private void updateDialogBusyState(boolean busy) {
            isDialogBusy = busy;
            IMEvent.sIsRedGrabDialogBusy = busy;
        }
        /**
         * 显示缓存的优惠券/提现/每日任务弹窗
         */
        private void checkAndShowCachedCoupons() {
            // Next step after a removal. It waits in 100 ms steps while an SVGA plays, then shows
            // coupons from pendingCouponArr with their animation, or else coupons from arrStr
            // without one, or else moves on to the withdraw check.
            LogUtil.e("RedGrabDialog", "checkAndShowCachedCoupons开始");
            if (isSvgaPlaying) {
                // SVGA 正在播放，延迟重试
                mainHandler.postDelayed(this::checkAndShowCachedCoupons, 100);
                return;
            }
            // 优先展示缓存的券；否则回落到提现逻辑
            if (pendingCouponArr != null) {
                List<PhoneLoginAPi.CouponsRecord> items = pendingCouponArr;
                pendingCouponArr = null;
                playSvgaFromResource("getCoupons",
                        () -> showCouponDialogInternal(items, () -> checkAndShowCachedWithdraw()));
            } else if (!TextUtils.isEmpty(arrStr)) {
                Type listType = new TypeToken<List<PhoneLoginAPi.CouponsRecord>>() {}.getType();
                List<PhoneLoginAPi.CouponsRecord> couponList =
                        GsonUtils.fromJson(arrStr, listType);
                // Only a non-empty list opens the dialog; the withdraw check then runs after it
                // closes.
                if (couponList!=null&&!couponList.isEmpty()) {
                    showCouponDialogInternal(couponList, () -> {
                        isAnimating = false;
                        checkAndShowCachedWithdraw();
                    });
                }
            } else {
                checkAndShowCachedWithdraw();
            }
        }

        /**
         * Shows the cached withdraw notice once. Its dismissal clears the cache and continues with
         * the daily-task check; with nothing cached, that check runs at once.
         */
        private void checkAndShowCachedWithdraw() {

            // While a withdraw dialog is open, this call stops here; that dialog's own dismiss
            // listener continues the chain.
            if (leftDialog != null) {
                return;
            }
            if (!TextUtils.isEmpty(withdrawCount)) {
                isAnimating = false;
                BaseActivity curOne = (BaseActivity) ActivityManager.getInstance().getTopActivity();
                leftDialog = new WithdrawLeftDialog.Builder(curOne, withdrawCount)
                        .setListener(new WithdrawLeftDialog.OnListener() {
                            @Override
                            public void onConfirm(BaseDialog dialog) {
                                dialog.dismiss();
                            }
                        })
                        .addOnDismissListener(new BaseDialog.OnDismissListener() {
                            @Override
                            public void onDismiss(BaseDialog dialog) {
                                leftDialog = null;
                                withdrawCount = "";
                                checkAndShowCachedEveryday();
                            }
                        }).create();
                leftDialog.show();
            } else {
                LogUtil.e("cached", "everyday = " + spUtils.getString("has_new_everyday"));
                checkAndShowCachedEveryday();
            }

        }


        /**
         * Last step of the chain: shows the daily task dialog when task data is stored, and
         * otherwise runs the guide and explanation checks, which end in enableScroll.
         */
        private void checkAndShowCachedEveryday() {
            if (ex != null) {
                isAnimating = false;
                // The stored marker is cleared just before the dialog is shown.
                spUtils.put("has_new_everyday", "");
                showEveryTaskDialog();
            } else {
                matchCouponAndShowGuide();
                matchCouponAndShowExplain();
            }
        }

        /**
         * Decides whether to start the three-step explanation on a type-1 list. Every path that
         * does not start it ends in enableScroll, so this check also acts as the final unlock of
         * the dialog chain.
         */
        private void matchCouponAndShowExplain() {

            // While a coupon dialog shows, the explanation is not started and touch is unlocked.
            if (IMEvent.sIsCouponShowing ) {
                enableScroll();
                return;
            }
            LoginLogic.getInitInfoBean();
            LogUtil.e(LogUtil.IM, "grabCount = " + count);

            int explainStep = spUtils.getInt("user_get_packet_list_no_bomb_step", 0);
            // 托管模式时不触发说明
            boolean isCustody = isAutoWorking || IMEvent.sIsAutoGrabBusy;
            // Custody, whether running here or reported through IMEvent.sIsAutoGrabBusy, never
            // starts the explanation.
            if (isCustody) {
                enableScroll();
                return;
            }
            // 引导模式时不触发说明（引导结束后再显示）
            if (isGuideMode || guideView != null) {
                // The explanation is deferred: dismissGuideAndRestore runs this check again when
                // the guide ends.
                hasExplain  = true;
                enableScroll();
                return;
            }

            // redType==1(扫雷) 且 count==1/5/10 → 说明流程：第一步 → 第二步 → 执行抢包
            if (redType == 1) {
                final int currentCount = count;

                // Example: count 5 on a type-1 list whose center card is type 1, with stored step
                // 0. The step becomes 1, and 400 ms later the first explanation points at the
                // card's type row.
                if (currentCount == 1 || currentCount == 5 || currentCount == 10) {
                    // 已处于第二步时不再重新开始说明
                    if (explainStep == 2) {
                        enableScroll();
                        return;
                    }


                    if (records == null || records.isEmpty()) {
                        enableScroll();
                        return;
                    }
                    // 当前卡片不是扫雷红包时不显示说明
                    int firstIdx = (currentIndex >= 0 && currentIndex < records.size()) ? currentIndex : 0;
                    // The center card must itself be type 1, because the first step points at its
                    // type row.
                    if (records.get(firstIdx).getType() != 1) {
                        enableScroll();
                        return;
                    }

                    // 标记说明模式（防快速点击）
                    isExplainPreparing = true;
                    // Locking before the 400 ms delay stops a tap or swipe from moving the card
                    // the explanation will point at.
                    isExplainMode = true;
                    disableScroll();

                    // step 未初始化(0) 或已完成过(>=3) 时重置为 1
                    if (explainStep == 0 || explainStep >= 3) {
                        // A stored step of 1 is kept; 0, or 3 and above, restarts at 1.
                        spUtils.put("user_get_packet_list_no_bomb_step", 1, false);
                        LogUtil.e("RedGrabDialog", "重置 step 为 1");
                    }

                    int targetIndex = firstIdx;
                    // The card is rendered again at the same index, then the overlay is attached
                    // to its type row.
                    mainHandler.postDelayed(() -> {
                        currentIndex = targetIndex;
                        renderCurrentState();
                        showListExplain(R.id.ll_type, 1);
                    }, 400);
                    return;
                }
            }

            // Outside the explanation, step 4, which is stored when step three completes, is reset
            // to 0; step 3 is left as it is.
            if (explainStep >= 3) {
                if (explainStep == 4) {
                    // step 4 = 第三步完成后存入的，直接清空
                    spUtils.put("user_get_packet_list_no_bomb_step", 0, false);
                }
            }

            enableScroll();
        }
        /**
         * Attaches the explanation overlay for one step to the dialog's decor view. Step 1
         * explains the packet and leads to step 2 on the grab area, step 2 grabs the center card,
         * and step 3 explains the result and then continues any pending flips or removes the card.
         */
        private void showExplainView(View targetView, int step) {
            if (explainView != null || targetView == null) {
                return;
            }

            if (currentIndex < 0 || currentIndex >= records.size()) {
                // 索引越界时不做处理
            }

            Dialog dialog = getDialog();
            if (dialog != null && dialog.getWindow() != null) {
                ViewGroup decorRoot = (ViewGroup) dialog.getWindow().getDecorView();
                // 清除可能存在的旧 explainView（防重）
                View oldExplain = decorRoot.findViewWithTag("explain_view");
                // Any overlay left in the decor view under the same tag is removed first, so two
                // explanations never stack.
                if (oldExplain != null) {
                    decorRoot.removeView(oldExplain);
                }
            }

            final String packetType;
            final String nextButtonText;
            // nextStep and nextTargetViewId are used only by step 1, to chain into step 2.
            final int nextStep = step + 1;
            final int nextTargetViewId;
            switch (step) {
                case 1: // 第一步：扫雷说明
                    packetType = getString(R.string.s_explain_red_bomb);
                    nextButtonText = getString(R.string.common_step_next);
                    nextTargetViewId = R.id.view_grab; // 下一步指向抢红包区域
                     break;
                case 2: // 第二步：抢红包说明
                    packetType = getString(R.string.s_explain_grab_bomb);
                    nextButtonText = getString(R.string.common_step_next);
                    nextTargetViewId = R.id.ll_result_area;
                    break;
                case 3: // 第三步：抢包结果说明
                    packetType = getString(R.string.s_explain_next_grab_list_result);
                    nextButtonText = getString(R.string.common_step_complete);
                    nextTargetViewId = 0;
                    break;
                default:
                    packetType = "";
                    nextButtonText = "";
                    nextTargetViewId = 0;
                    break;
            }

            // 计算窗口偏移（用于对齐屏幕坐标）
            int[] windowOffset = new int[2];
            View decorView = getDialog().getContentView();
            if (decorView != null) {
                decorView.getLocationOnScreen(windowOffset);
            }

            explainView = new ExplainView(getContext(), targetView);
            explainView.setTag("explain_view");
            explainView.setOffset(0, windowOffset[1]);
            explainView.setHintText(packetType)
                    .setNextText(nextButtonText)
                    .setHoleExpand(8f)
                    .setOnGuideListener(new ExplainView.OnGuideListener() {
                        @Override
                        public void onNext() {
                            // 关闭说明弹窗（非第三步时保持锁定）
                            int currentStep = step;
                            // Steps 1 and 2 keep the lock for the next step or the grab; step 3
                            // releases it.
                            dismissExplainAndRestore( currentStep != 3);
                            
                            if (currentStep == 1) {
                                // 第一步完成后：更新进度并显示第二步说明
                                if (spUtils != null) {
                                    // Storing step 2 is what makes doGrabPacket, when called from
                                    // step 2, run in explanation mode.
                                    spUtils.put("user_get_packet_list_no_bomb_step", nextStep, false);
                                }
                                showListExplain(nextTargetViewId, nextStep);
                            } else if (currentStep == 3) {
                                // 第三步完成后：结束说明
                                LogUtil.e("RedGrabDialog", "第三步引导完成");
                                // Step 4 marks the explanation as done, and removals stop waiting
                                // once step 3 is gone. matchCouponAndShowExplain later resets the
                                // value to 0.
                                spUtils.put("user_get_packet_list_no_bomb_step", 4, false);

                                // 说明模式结束
                                isExplainMode =false;
                                isExplainPreparing=false;

                                // 如果有待翻牌状态，执行下一次翻牌
                                if (hasPendingFlips) {
                                    // The coupon or last-digit faces continue, and finishAllFlips
                                    // then removes the card.
                                    performNextFlip();
                                    return;
                                }
                                rl_wallet.setVisibility(View.INVISIBLE);

                                // With no further faces, the card is removed here by
                                // selectedPacketId.
                                handleRemoveRedPacket(selectedPacketId);
                                LogUtil.e("RedGrabDialog", "第三步引导完成, count=" + count);
                            } else {
                                // 第二步完成后，真正执行抢包
                                isExplainPreparing = false;
                                // isExplainPreparing is cleared just above because doGrabPacket
                                // refuses while it is set; the guided grab then sets it again
                                // itself.
                                int finalRealIndex = currentIndex;
                                if (finalRealIndex >= 0 && finalRealIndex < records.size()) {
                                    doGrabPacket(
                                            records.get(finalRealIndex).getPacketID(),
                                            finalRealIndex,
                                            records.get(finalRealIndex).getTotalAmount()
                                    );
                                }
                            }
                        }
                        @Override
                        public void onTargetClick() {
                            onNext();
                        }
                    });

            if (dialog != null && dialog.getWindow() != null) {
                ViewGroup decorRoot = (ViewGroup) dialog.getWindow().getDecorView();
                decorRoot.addView(explainView);
            }
        }

        /**
         * Looks up a view inside the center card, retrying every 300 ms while the card or the view
         * is missing. Retry counts 0 to 10 give eleven tries over about 3 seconds; after that,
         * touch is unlocked and the step is dropped.
         */
        private void findTargetViewAndShowExplain(int targetViewId, int step, int retryCount) {
            if (retryCount > 10) { // 3秒超时
                LogUtil.e("GuideView", "引导超时放弃");
                enableScroll();
                return;
            }

            View centerView = flCenter.getChildAt(0);
            if (centerView == null) {
                // 卡片还未渲染，延迟300ms重试
                mainHandler.postDelayed(() -> findTargetViewAndShowExplain(targetViewId, step, retryCount + 1), 300);
                return;
            }

            // 查找目标 View
            View targetView = centerView.findViewById(targetViewId);
            if (targetView == null) {
                // View 还未渲染，延迟300ms重试
                mainHandler.postDelayed(() -> findTargetViewAndShowExplain(targetViewId, step, retryCount + 1), 300);
                return;
            }

            // 找到了，显示说明弹窗
            showExplainView(targetView, step);
        }


        private void showListExplain(int targetViewId, int step) {
            findTargetViewAndShowExplain(targetViewId, step, 0);
        }


        /**
         * Uses the same retry scheme as findTargetViewAndShowExplain, aimed at the grab area of
         * the center card.
         */
        private void findTargetViewAndShowGrabGuide(int realPos, int retryCount) {
            if (retryCount > 10) { // 3秒超时
                LogUtil.e("GuideView", "引导超时放弃");
                enableScroll();
                return;
            }

            View centerView = flCenter.getChildAt(0);
            if (centerView == null) {
                // 卡片还未渲染，延迟300ms重试
                mainHandler.postDelayed(() -> findTargetViewAndShowGrabGuide(realPos, retryCount + 1), 300);
                return;
            }

            // 查找目标 View
            View targetView = centerView.findViewById(R.id.view_grab);
            if (targetView == null) {
                // View 还未渲染，延迟300ms重试
                mainHandler.postDelayed(() -> findTargetViewAndShowGrabGuide(realPos, retryCount + 1), 300);
                return;
            }

            // 找到了，显示引导弹窗
            if (guideView == null) {
                // 计算窗口偏移（用于对齐屏幕坐标）
                int[] windowOffset = new int[2];
                getDialog().getContentView().getLocationOnScreen(windowOffset);

                guideView = new GuideView(getContext(), targetView);
                guideView.setOffset(0, windowOffset[1])
                        .setHintText(getString(R.string.s_guide_red_start_grab))
                        .setShowFingerOnHole(true)
                        .setFingerPosition(GuideView.FingerPosition.BOTTOM_CENTER)
                        .showNextButton(false)
                        .setOnGuideListener(new GuideView.OnGuideListener() {
                            // The record at realPos is read when the target is tapped; the guide
                            // centered the carousel on that index beforehand.
                            @Override
                            public void onNext() {
                                // 点击抢红包
                                RedPacketListApi.RedPacketRecord target = records.get(realPos);
                                // Dismissing first clears isGuidePreparing, which would otherwise
                                // make doGrabPacket refuse; the grab then locks touch again.
                                dismissGuideAndRestore(false);
                                doGrabPacket(target.getPacketID(), realPos, target.getTotalAmount());
                            }

                            @Override
                            public void onTargetClick() {
                                onNext();
                            }

                            @Override
                            public void onSkip() {
                                dismissGuideAndRestore(false);
                                // 跳过后不再显示引导
                                if (spUtils != null) {
                                    spUtils.put("need_guide", false, false);
                                }
                            }
                        });

                Dialog dialog = getDialog();
                if (dialog != null && dialog.getWindow() != null) {
                    ViewGroup decorRoot = (ViewGroup) dialog.getWindow().getDecorView();
                    decorRoot.addView(guideView);
                }
            }
        }
        /**
         * With keepLocked false, guide mode ends, an explanation check deferred while the guide
         * showed is replayed, and touch is unlocked.
         */
        private void dismissGuideAndRestore(boolean keepLocked) {
            if (guideView != null) {
                guideView.dismiss();
                guideView = null;
            }
            // keepLocked=true 时保持锁定（如引导进入下一步）
            if (!keepLocked) {
                isGuideMode = false;
                isGuidePreparing = false;
                if (hasExplain) {
                    matchCouponAndShowExplain();
                    hasExplain = false;
                }
                enableScroll();
            }
        }


        /**
         * 新手引导：找到金额与可用优惠券匹配的红包并显示引导
         */

        private void matchCouponAndShowGuide() {

            // Runs only when the init info turns the newbie guide on, need_guide is true,
            // need_guide_step is 3, and the stored guide group equals this dialog's group. Each
            // failed condition just unlocks touch.
            InitializeApi.Bean initInfo = LoginLogic.getInitInfoBean();
            if (initInfo == null|| initInfo.getNewbieGuide() != 1) {
                enableScroll();
                return ;
            }
            // 是否需要新手引导
            boolean needGuide = spUtils.getBoolean("need_guide", false);
            // 新手引导进度
            int grabStep = spUtils.getInt("need_guide_step", 0);

            if (!needGuide || grabStep!=3 || !spUtils.getString("guide_group_id").equals(groupId)) {
                // 不需要引导，直接解锁
                enableScroll();
                return;
            }
            int targetIndex = -1;

            // 检查列表是否为空
            if (records == null || records.isEmpty()) {
                enableScroll();
                return;
            }

            // Locks before searching, so no tap or swipe slips in while the target card is being
            // positioned.
            isGuidePreparing = true;
            disableScroll();

            if (userInfo == null || userInfo.getCouponArr() == null || userInfo.getCouponArr().isEmpty())  {
                LogUtil.e("GuideView", "没有优惠券，跳过匹配");
                isGuidePreparing = false;
                enableScroll();
                return;
            }

            List<PhoneLoginAPi.CouponsRecord> couponArr = userInfo.getCouponArr();

            // 遍历所有红包项，找到有优惠券的
            for (int i = 0; i < records.size(); i++) {
                // The amount is cut to an int before comparing. Example: a 500.75 record matches a
                // coupon of amount 500 with a count above 0. The first matching record wins.
                int rawAmount = (int) records.get(i).getTotalAmount();

                // 检查该位置是否有任何匹配优惠券
                boolean hasMatch = false;
                for (PhoneLoginAPi.CouponsRecord c : couponArr) {
                    if (c.getCouponCount() > 0 && c.getAmount() == rawAmount) {
                        LogUtil.e("GuideView", "匹配到优惠券，红包位置: " + i + ", 金额: " + rawAmount);
                        hasMatch = true;
                        break;
                    }
                }

                // 如果找到匹配，记录索引并跳出循环
                if (hasMatch) {
                    targetIndex = i;
                    break;
                }
            }

            // 如果找到了有优惠券的包，显示引导
            if (targetIndex != -1) {
                // Guide mode starts now. After 300 ms the target card is centered, and 400 ms
                // later showListGuide waits its own 300 ms before attaching the overlay.
                isGuideMode = true;
                int finalTargetIndex = targetIndex;
                mainHandler.postDelayed(() -> {
                    currentIndex = finalTargetIndex;
                    renderCurrentState();
                    mainHandler.postDelayed(() -> showListGuide(finalTargetIndex), 400);
                }, 300);
            } else {
                // 没有找到优惠券，解锁并退出
                isGuidePreparing = false;
                enableScroll();
            }
        }

        /**
         * Starts the result flip for a successful grab. Empty or "0" coupon and last-digit values
         * mean there is no extra face, and center records of type 4 or 6 get the exclusive title.
         * Pending state from any earlier flip is reset first.
         */
        public void performCenterCardFlip(View centerView, GrabRedPacketGroupApi.Bean result, boolean isFromGuide) {
            // 防重复翻牌
            if (isFlipped) {
                return;
            }
            // Set before anything else, so a second call returns at once.
            isFlipped = true;
            disableScroll();
            boolean hasCouponRewards = !TextUtils.isEmpty(result.getCouponRewards()) && !result.getCouponRewards().equals("0");
            boolean hasLastDigitRewards = !TextUtils.isEmpty(result.getLastDigitRewardAmount()) && !result.getLastDigitRewardAmount().equals("0");
            boolean isExclusive = records.get(currentIndex).getType() == 4 || records.get(currentIndex).getType() == 6;
            hasPendingFlips = false;
            pendingRecord = null;
            pendingFlipStep = 0;
            pendingTotalAmount = 0L;
            showFirstFlip(centerView, result, isExclusive, isFromGuide, hasCouponRewards, hasLastDigitRewards);
        }

        /**
         * 金币飞向钱包的动画，全部到达后更新余额
         */
        private void startCoinFlyAnimationWithCallback(
                long amount, boolean isWin, long totalLoss, boolean isFinal, boolean isAddToMain,
                float handlingFee, Runnable onIncomeComplete) {

            // Without the views the flight needs, the balance is not animated; the callback still
            // runs so the flip chain can finish.
            if (dialogRootContainer == null || iv_my_wallet == null || tv_balance == null || btn_coin_start == null) {
                if (onIncomeComplete != null) onIncomeComplete.run();
                return;
            }

            View coinStart = btn_coin_start;
            // post runs after the current frame's work, and the flight starts 100 ms after that.
            coinStart.post(() -> coinStart.postDelayed(() -> {
                CoinFlyAnimationHelper helper = new CoinFlyAnimationHelper(AppApplication.getInstance(), dialogRootContainer);
                helper.setOnCoinAnimationListener(new CoinFlyAnimationHelper.OnCoinAnimationListener() {
                    @Override
                    public void onAllCoinsArrived() {
                        // Both calls in this builder pass isAddToMain as true, so updateBalance
                        // receives isFinalSettlement false and adds the amount alone.
                        updateBalance(amount, isWin, totalLoss, handlingFee, !isAddToMain, onIncomeComplete);
                    }

                    @Override
                    public void onCoinArrived(int index) {
                        // Each arriving coin pulses the wallet icon.
                        if (iv_my_wallet != null) {
                            animateWalletPulse(iv_my_wallet);
                        }
                    }

                    @Override
                    public void onCoinFlyStart() {
                        if (isOpenSound) {
                            manager.playSound(11, 3f);
                        }
                        // The wallet row, which the explanation's step three hides, is shown again
                        // when the coins start flying.
                        rl_wallet.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onCoinFlyEnd() {
                    }
                });
                helper.startCoinFlyAnimation(coinStart, iv_my_wallet, 3, 50L);
            }, 100));

        }
        /**
         * Scales the view to 110% and back over 200 ms.
         */
        private void animateWalletPulse(View target) {
            ObjectAnimator scaleX = ObjectAnimator.ofFloat(target, "scaleX", 1.0f, 1.1f, 1.0f);
            ObjectAnimator scaleY = ObjectAnimator.ofFloat(target, "scaleY", 1.0f, 1.1f, 1.0f);

            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.setDuration(200);
            animatorSet.playTogether(scaleX, scaleY);
            animatorSet.start();
        }

        // 余额滚动更新：最终结算且有亏损时先加收入再扣亏损
        private void updateBalance(long amount, boolean isWin, long totalLoss, float handlingFee, boolean isFinalSettlement, Runnable onIncomeComplete) {
            LogUtil.e("RedGrabDialog", "updateBalance: lose=" + totalLoss + ", isFinalSettlement=" + isFinalSettlement);
            // The balance is read back from the label with commas removed and converted to cents.
            // Example: 1,234.50 gives 123450. Text that does not parse counts as 0.
            String currentBalanceStr = tv_balance.getText().toString().replaceAll("\\,", "");
            long currentBalanceInCents = 0;
            try {
                currentBalanceInCents = (long) Math.round(Double.parseDouble(currentBalanceStr) * 100);
            } catch (NumberFormatException ignored) {}

            if (tv_income_amount != null) {
                String incomeText = "+" + CurrencyFormatter.formatPhpAmount(amount, false);
                tv_income_amount.setText(incomeText);
                tv_income_amount.setVisibility(View.VISIBLE);
                tv_income_amount.setAlpha(1.0f);
                tv_income_amount.setScaleX(1.0f);
                tv_income_amount.setScaleY(1.0f);
            }

            // A final settlement with a loss animates in two stages, income first and then the
            // loss. Example: balance 123450, amount 500, fee 20, loss 300 rises to 123930, then
            // falls to 123630.
            if (isFinalSettlement && totalLoss != 0) {
                long incomeBalance = currentBalanceInCents + amount - (long) handlingFee;
                long lossBalance = incomeBalance - totalLoss;
                ValueAnimator incomeAnim = ValueAnimator.ofFloat(currentBalanceInCents, incomeBalance);
                incomeAnim.setDuration(800);
                incomeAnim.setInterpolator(new DecelerateInterpolator());
                incomeAnim.addUpdateListener(animation -> {
                    long value = Math.round((Float) animation.getAnimatedValue());
                    tv_balance.setText(CurrencyFormatter.formatPhpAmountNoUnit(value, false));
                });
                incomeAnim.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        tv_balance.setText(CurrencyFormatter.formatPhpAmountNoUnit(incomeBalance, false));
                        if (tv_loss_amount != null) {
                            tv_loss_amount.setText("-" + CurrencyFormatter.formatPhpAmount(totalLoss, false));
                            tv_loss_amount.setVisibility(View.VISIBLE);
                        }
                        ValueAnimator lossAnim = ValueAnimator.ofFloat(incomeBalance, lossBalance);
                        lossAnim.setDuration(800);
                        lossAnim.setInterpolator(new DecelerateInterpolator());
                        lossAnim.addUpdateListener(lossAnimation -> {
                            long value = Math.round((Float) lossAnimation.getAnimatedValue());
                            tv_balance.setText(CurrencyFormatter.formatPhpAmountNoUnit(value, false));
                        });
                        lossAnim.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator lossAnimation) {
                                tv_balance.setText(CurrencyFormatter.formatPhpAmountNoUnit(lossBalance, false));
                                // The new balance is published as a sticky updateBalance event
                                // carrying the label text.
                                EventBus.getDefault().postSticky(new MessageEvent<>("updateBalance", tv_balance.getText().toString()));
                                if (tv_income_amount != null) {
                                    tv_income_amount.setVisibility(View.GONE);
                                }
                                if (tv_loss_amount != null) {
                                    tv_loss_amount.setVisibility(View.GONE);
                                }
                                if (onIncomeComplete != null) {
                                    onIncomeComplete.run();
                                }
                            }
                        });
                        lossAnim.start();
                    }
                });
                incomeAnim.start();
            } else {
                long targetBalanceInCents;
                // Example without final settlement: balance 123450 and amount 500 roll to 123950.
                // A final settlement without a loss also subtracts the fee.
                if (isFinalSettlement) {
                    targetBalanceInCents = currentBalanceInCents + amount - totalLoss - (long) handlingFee;
                } else {
                    targetBalanceInCents = currentBalanceInCents + amount;
                }
                ValueAnimator animator = ValueAnimator.ofFloat(currentBalanceInCents, targetBalanceInCents);
                animator.setDuration(800);
                animator.setInterpolator(new DecelerateInterpolator());
                animator.addUpdateListener(animation -> {
                    long value = Math.round((Float) animation.getAnimatedValue());
                    tv_balance.setText(CurrencyFormatter.formatPhpAmountNoUnit(value, false));
                });
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        tv_balance.setText(CurrencyFormatter.formatPhpAmountNoUnit(targetBalanceInCents, false));
                        EventBus.getDefault().postSticky(new MessageEvent<>("updateBalance", tv_balance.getText().toString()));
                        if (tv_income_amount != null) {
                            tv_income_amount.setVisibility(View.GONE);
                        }
                        if (tv_loss_amount != null) {
                            tv_loss_amount.setVisibility(View.GONE);
                        }
                        if (onIncomeComplete != null) {
                            onIncomeComplete.run();
                        }
                    }
                });
                animator.start();
            }
        }

        /**
         * Rolls the bonus label from the pre-bonus amount to the boosted one over 800 ms, clears
         * the tag the flip logic checks, and then runs onComplete.
         */
        private void startBonusMoneyRollAnimation(ShapeTextView tvBonusMoney, long oldAmount, long newAmount, Runnable onComplete) {
            ValueAnimator rollAnimator = ValueAnimator.ofFloat(oldAmount, newAmount);
            rollAnimator.setDuration(800);
            rollAnimator.setInterpolator(new DecelerateInterpolator());
            rollAnimator.addUpdateListener(animation -> tvBonusMoney.setText("+"
                    + CurrencyFormatter.formatPhpAmount((long) Math.round((Float) animation.getAnimatedValue()), false)));
            rollAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    tvBonusMoney.setText("+" + CurrencyFormatter.formatPhpAmount(newAmount, false));
                    tvBonusMoney.setTag(null);
                    if (onComplete != null) {
                        onComplete.run();
                    }
                }
            });
            rollAnimator.start();
        }

        /**
         * Custody variant of tryShowFullReturnDialog. When the dialog is busy, the stored amount
         * is dropped instead of kept. Custody resumes either right away or after the dialog
         * closes.
         */
        void tryShowFullReturnDialogAndResume() {
            LogUtil.e("[DEBUG_TIMING]", "    tryShowFullReturnDialogAndResume: pending=" + pendingFullReturnAmount + ", fullReturnDialog=" + (fullReturnDialog != null));

            if (pendingFullReturnAmount != null && fullReturnDialog == null) {
                if (isGuideMode || isGuidePreparing || isExplainMode || isExplainPreparing) {
                    LogUtil.e("[DEBUG_TIMING]", "    跳过：引导/说明模式");
                    LogUtil.e(LogUtil.IM, "全返弹窗跳过：引导/说明模式进行中");
                } else {
                    boolean isPacketAnimating = autoGrabManager != null && autoGrabManager.isPacketAnimating();
                    if (isAnimating || isFlipped || isSvgaPlaying || hasPendingFlips
                            || couponDialog != null || isPacketAnimating) {
                        LogUtil.e("[DEBUG_TIMING]", "    跳过：动画忙 [isAnimating=" + isAnimating + ", isFlipped=" + isFlipped
                                + ", isSvgaPlaying=" + isSvgaPlaying + ", hasPendingFlips=" + hasPendingFlips
                                + ", couponDialog=" + (couponDialog != null) + ", autoAnimBusy=" + isPacketAnimating + "]");
                        LogUtil.e(LogUtil.IM, "全返弹窗跳过（动画忙），授权托管继续");
                        // 全返弹窗被跳过，让托管继续
                        pendingFullReturnAmount = null;
                        resumeAutoIfWorking();
                    } else {
                        String amount = pendingFullReturnAmount;
                        LogUtil.e("[DEBUG_TIMING]", "    >>> 准备弹 AmountAllReturnDialog, amount=" + amount);
                        pendingFullReturnAmount = null;
                        showFullReturnDialogInternal(amount, () -> {
                            LogUtil.e("[DEBUG_TIMING]", "    AmountAllReturnDialog 已关闭，通知托管继续");
                            resumeAutoIfWorking();
                        });
                        return; // 不立即解锁，等弹窗关闭
                    }
                }
            } else {
                LogUtil.e("[DEBUG_TIMING]", "    跳过：pending=null 或已在弹，直接 resume");
            }
            // 全返弹窗处理完毕（跳过），让托管继续
            resumeAutoIfWorking();
        }

        /** 托管模式解锁：动画/弹窗链结束后调用 */
        private void resumeAutoIfWorking() {
            // Signals the manager only when custody is on and the manager exists.
            if (isAutoWorking && autoGrabManager != null) {
                LogUtil.e("[DEBUG_TIMING]", "    resumeAutoIfWorking → notifyFullReturnDialogDismissed");
                autoGrabManager.notifyFullReturnDialogDismissed();
            } else {
                LogUtil.e("[DEBUG_TIMING]", "    resumeAutoIfWorking 跳过（非托管模式）");
            }
        }

        // 显示全返弹窗；无金额或已在显示时直接执行回调
        private void showFullReturnDialogInternal(String amount, Runnable onDismiss) {
            // An empty amount or an already open dialog runs the callback at once, so any chain
            // waiting on it continues.
            if (TextUtils.isEmpty(amount) || fullReturnDialog != null) {
                if (onDismiss != null) {
                    onDismiss.run();
                }
                return;
            }

            String balance = "0";
            if (userInfo != null) {
                // Passes the full refund balance from the login bean, using "0" when it is missing
                // or empty.
                balance = userInfo.getFullRefundBalance();
            }
            if (TextUtils.isEmpty(balance)) {
                balance = "0";
            }

            BaseDialog.Builder<?> builder = new AmountAllReturnDialog.Builder(
                    activity, amount, balance, isOpenSound)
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
                    if (onDismiss != null) {
                        onDismiss.run();
                    }
                }
            });
            // Assigned before show, so a call made while the dialog is opening already sees it as
            // open.
            fullReturnDialog = builder.getDialog();
            LogUtil.e("[DEBUG_TIMING]", "    >>> AmountAllReturnDialog.builder.show() 调用");
            builder.show();
        }

        /**
         * 第一次翻转：显示结果
         * @param isFromGuide 是否从说明流程进入
         */

        private void showFirstFlip(View parentView, GrabRedPacketGroupApi.Bean result, boolean isExclusive, boolean isFromGuide,
                                   boolean hasCouponRewards, boolean hasLastDigitRewards) {
            // Base amount of the grab; pendingTotalAmount starts from this value.
            long amount = result.getAmount();

            pendingTotalAmount = amount;

            FrameLayout flSpecialBonus = parentView.findViewById(R.id.fl_special_bonus);
            FrameLayout flSpecialLast = parentView.findViewById(R.id.fl_special_last);
            TextView resultTitle = parentView.findViewById(R.id.redWars_back_name_tv);
            TextView redWars_back_money_tv = parentView.findViewById(R.id.redWars_back_money_tv);
            ImageView redbg = parentView.findViewById(R.id.rd_wars_back_bg);
            redWars_back_money_tv.setText("+" + CurrencyFormatter.formatPhpAmount(amount, false));

            if (isExclusive) {
                resultTitle.setText(getString(R.string.s_cd_redDesc_result_title_exclusive));
            } else {
                resultTitle.setText(getString(R.string.s_cd_redDesc_result_title));
            }

            redbg.setImageResource(R.drawable.bg_result_reward);
            View flFront = parentView.findViewById(R.id.fl_front);
            View flBack = parentView.findViewById(R.id.fl_back);
            flFront.setVisibility(View.VISIBLE);
            flBack.setVisibility(View.GONE);
            flSpecialBonus.setVisibility(View.GONE);
            flSpecialLast.setVisibility(View.GONE);

            // For a type-2 card the luck label shows next to the result; a landmine amount of 0 or
            // less selects the hint image.
            if (records.get(currentIndex).getType() == 2) {
                boolean isZero = result.getLandmineAmount() <= 0;
                int resId = isZero
                        ? R.drawable.rd_wars_luck_pack_min_hint_en
                        : R.drawable.rd_wars_luck_pack_min_en;
                tv_luck_content.setImageResource(resId);
                tv_luck_content.setVisibility(View.VISIBLE);
                tv_luck_content.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.activity_alpha_in));
            }

            //  开始翻转动画：正面转到一半后切到结果面
            flipView(parentView, new FlipAnimationListener() {
                @Override
                public void onFlipHalf() {
                    // At the 90 degree point the front is swapped for the result face, so the swap
                    // happens while the card is edge-on.
                    flFront.setVisibility(View.GONE);
                    flBack.setVisibility(View.VISIBLE);
                }

                @Override
                public void onFlipEnd(boolean isWin) {
                    // With extra faces, the coins wait until the last face; only the total flies.
                    boolean hasMoreFlips = hasCouponRewards || hasLastDigitRewards;
                    // 有优惠额或尾号：记录待翻状态，从第一步开始继续翻牌
                    if (hasMoreFlips) {
                        hasPendingFlips = true;
                        pendingRecord = result;
                        pendingHasCouponRewards = hasCouponRewards;
                        pendingHasLastNumber = hasLastDigitRewards;
                        pendingIsFromGuide = isFromGuide;
                        pendingFlipStep = 1;
                        // In the explanation flow the result explanation shows first, and its next
                        // button continues the flips.
                        if (isFromGuide) {
                            // 说明模式：先显示第三步说明，完成后继续翻牌
                            showListExplain(R.id.ll_result_area, 3);
                        } else {
                            performNextFlip();
                        }
                        return;
                    }
                    // 仅有基础金额：更新余额后结束
                    startCoinFlyAnimationWithCallback(amount, true, 0L, true, true, 0f, () -> {
                        // Base amount only: the coins fly, the card is finished and removed, and
                        // then the result explanation shows if this grab came from it.
                        finishAllFlips(true, result.getPacketID());
                        if (isFromGuide) {
                            showListExplain(R.id.ll_result_area, 3);
                        }
                    });
                }
            }, true, isFromGuide, 400);
        }

        /**
         * 执行下一次翻牌
         */
        private void performNextFlip() {
            // Steps through the extra faces. With both a coupon and a last digit, step 1 shows the
            // bonus and moves to 2, step 2 shows the last digit and moves to 3, and the chained
            // call then finishes. With only a last digit, step 1 goes straight to 3.
            if (!hasPendingFlips || pendingRecord == null) {
                // 没有待翻的卡片
                finishAllFlips(false);
                return;
            }

            GrabRedPacketGroupApi.Bean result = pendingRecord;

            long currentDisplayAmount;
            String resultTitle;
            int bgRes;

            //检查下一步
            if (pendingFlipStep == 1) {
                // 有优惠额 → 显示优惠额
                if (pendingHasCouponRewards) {
                    // The title shows the multiple cut to an int, so 2.5 appears as 2.
                    float couponMultiple = Float.parseFloat(result.getCouponMultiple());
                    currentDisplayAmount = Long.parseLong(result.getCouponRewards());
                    resultTitle = getString(R.string.s_cd_redDesc_result_title_bonus, (int) couponMultiple + "");
                    bgRes = R.drawable.bg_result_bonus;
                    pendingFlipStep = 2;
                }
                // 无优惠额且有尾号 → 显示尾号
                else if (pendingHasLastNumber) {
                    currentDisplayAmount = Long.parseLong(result.getLastDigitRewardAmount());
                    resultTitle = getString(R.string.s_cd_redDesc_result_title_cash);
                    bgRes = R.drawable.bg_result_cash;
                    pendingFlipStep = 3;
                }
                // 无优惠额且无尾号 → 全部完成
                else {
                    finishAllFlips(true, result.getPacketID());
                    return;
                }
            }
            // 第二步之后只剩尾号
            else if (pendingFlipStep == 2) {
                //有尾号额 → 显示尾号金额
                if (pendingHasLastNumber) {
                    currentDisplayAmount = Long.parseLong(result.getLastDigitRewardAmount());
                    resultTitle = getString(R.string.s_cd_redDesc_result_title_cash);
                    bgRes = R.drawable.bg_result_cash;
                    pendingFlipStep = 3;
                }
                // 无尾号 → 全部完成
                else {
                    finishAllFlips(true, result.getPacketID());
                    return;
                }
            } else {
                finishAllFlips(true, result.getPacketID());
                return;
            }

            // Example: base 500, bonus 3000 and last digit 200 give 3700 to fly.
            pendingTotalAmount += currentDisplayAmount;
            // 获取翻卡目标视图
            View parentView = flCenter.getChildAt(0);
            if (parentView == null) {
                finishAllFlips(false, result.getPacketID());
                return;
            }
            FrameLayout flBack = parentView.findViewById(R.id.fl_back);
            FrameLayout flBonus = parentView.findViewById(R.id.fl_special_bonus);
            FrameLayout flLast = parentView.findViewById(R.id.fl_special_last);
            FrameLayout turnView;
            FrameLayout targetView;
            // The face being turned is the one now showing: the result face for the first extra
            // flip, or the bonus face when the last digit follows it.
            if (pendingFlipStep == 2) {
                turnView = flBack;
                targetView = flBonus;
            } else if (pendingFlipStep == 3) {
                // 有优惠额时从优惠额面翻到尾号面，尾号区域需反向
                if (pendingHasCouponRewards) {
                    // With a bonus face, the last digit is the third flip and ends with the card
                    // at 180 degrees, rather than 360 when it is the second. Its content is
                    // therefore turned half a turn so it reads the right way.
                    View lastArea = flLast.findViewById(R.id.ll_last_area);
                    if (lastArea != null) {
                        lastArea.setRotationY(180f);
                    }
                    turnView = flBonus;
                } else {
                    turnView = flBack;
                }
                targetView = flLast;
            } else {
                turnView = null;
                targetView = null;
            }

            if (turnView == null || targetView == null) {
                finishAllFlips(false, result.getPacketID());
                return;
            }

            // 设置目标内容
            if (targetView == flBonus) {
                TextView resultView = targetView.findViewById(R.id.redWars_bonus_tv);
                ShapeTextView bonusMoneyView = targetView.findViewById(R.id.redWars_bonus_money_tv);
                ImageView bonusBg = targetView.findViewById(R.id.rd_bonus_bg);
                resultView.setText(resultTitle);
                double couponMultiple = Double.parseDouble(pendingRecord.getCouponMultiple());
                double originalAmount = Double.parseDouble(pendingRecord.getCouponRewards());
                // The bonus face starts from the pre-bonus amount. Example: rewards 3000 with
                // multiple 3 starts at 1000 and rolls up to 3000.
                long showAmount = Math.round(originalAmount / couponMultiple);
                bonusMoneyView.setText("+" + CurrencyFormatter.formatPhpAmount(showAmount, false));
                // The tag marks this label for the roll animation after the flip.
                bonusMoneyView.setTag(showAmount);
                bonusBg.setImageResource(bgRes);
            } else if (targetView == flLast) {
                TextView lastDigitView = targetView.findViewById(R.id.redWars_last_tv);
                TextView lastBonusView = targetView.findViewById(R.id.redWars_last_money_tv);
                ImageView lastBg = targetView.findViewById(R.id.rd_last_bg);
                lastDigitView.setText(resultTitle);
                lastBonusView.setText("+" + CurrencyFormatter.formatPhpAmount(currentDisplayAmount, false));
                lastBg.setImageResource(bgRes);
            }

            // 隐藏所有面，只显示当前要翻转的面
            parentView.findViewById(R.id.fl_front).setVisibility(View.GONE);
            flBack.setVisibility(View.GONE);
            flBonus.setVisibility(View.GONE);
            flLast.setVisibility(View.GONE);

            // Only the face being turned stays visible while the card rotates.
            turnView.setVisibility(View.VISIBLE);

            // 是否最后一步翻牌
            boolean isLastFlip = pendingFlipStep >= 3 || !pendingHasLastNumber;

            final FrameLayout flipTarget = targetView;
            final long finalAmount = currentDisplayAmount;
            //  开始翻卡动效
            flipView(parentView, new FlipAnimationListener() {
                @Override
                public void onFlipHalf() {
                    // 翻到一半：切换到目标面
                    parentView.findViewById(R.id.fl_back).setVisibility(View.GONE);
                    parentView.findViewById(R.id.fl_special_bonus).setVisibility(View.GONE);
                    // The target face appears at the edge-on point, which hides the swap.
                    flipTarget.setVisibility(View.VISIBLE);
                }

                @Override
                public void onFlipEnd(boolean isWin) {
                    // Runs after any roll animation: starts another flip if one remains, or else
                    // the coin flight for the total followed by the finish.
                    Runnable next = () -> {
                        if (!isLastFlip) {
                            performNextFlip();
                            return;
                        }
                        // 最后一步：累计金额入账后结束翻牌
                        startCoinFlyAnimationWithCallback(pendingTotalAmount, true, 0L, true, true, 0f,
                                () -> finishAllFlips(true));
                    };
                    // 优惠额面：金额从原始值滚动到加成后的值
                    ShapeTextView bonusMoneyView = flipTarget.findViewById(R.id.redWars_bonus_money_tv);
                    // Only the bonus face carries a Long tag, so the last-digit face goes straight
                    // on.
                    if (bonusMoneyView != null && bonusMoneyView.getTag() instanceof Long) {
                        startBonusMoneyRollAnimation(bonusMoneyView, (Long) bonusMoneyView.getTag(), finalAmount, next);
                    } else {
                        next.run();
                    }
                }
            }, true, pendingIsFromGuide, 350);
        }

        // 绕 Y 轴翻转 180 度，转到一半和结束时回调
        private void flipView(View view, FlipAnimationListener listener, boolean isWin, boolean isFromGuide, int duration) {
            // Example: at density 3 the camera distance is 48000.
            view.setCameraDistance(getContext().getResources().getDisplayMetrics().density * 2f * 8000f);
            // Starting from the view's current rotation, normalised to 0 to 360, lets chained
            // flips continue. Example: -180 becomes 180, so the turn runs 180 to 270 to 360.
            float start = view.getRotationY() % 360f;
            if (start < 0f) {
                start += 360f;
            }
            float middle = 90f + start;
            ObjectAnimator firstHalf = ObjectAnimator.ofFloat(view, "rotationY", start, middle);
            // Each half gets half the duration: 400 ms gives two 200 ms halves, and 350 gives two
            // of 175 ms.
            long halfDuration = duration / 2;
            firstHalf.setDuration(halfDuration);
            firstHalf.setInterpolator(new AccelerateInterpolator());
            ObjectAnimator secondHalf = ObjectAnimator.ofFloat(view, "rotationY", middle, start + 180f);
            secondHalf.setDuration(halfDuration);
            secondHalf.setInterpolator(new DecelerateInterpolator());
            firstHalf.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    if (listener != null) {
                        listener.onFlipHalf();
                    }
                    // The second half starts where the first ended, after the listener has swapped
                    // the faces.
                    secondHalf.start();
                }
            });
            secondHalf.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    if (listener != null) {
                        listener.onFlipEnd(isWin);
                    }
                }
            });
            firstHalf.start();
        }

        /**
         * 结束全部翻牌
         */
        private void finishAllFlips(boolean isFirstFlip) {
            // Falls back to selectedPacketId when no pending record is kept.
            finishAllFlips(isFirstFlip, pendingRecord != null ? pendingRecord.getPacketID() : selectedPacketId);
        }

        /**
         * Ends the flip sequence: clears the flip state, counts the grab, and removes the card. It
         * then shows, in this order, a stored full-return amount, stored coupons, and finally the
         * queued events.
         */
        private void finishAllFlips(boolean isFirstFlip, int packetID) {
            View parentView = flCenter.getChildAt(0);
            if (parentView != null) {
                parentView.animate().cancel();
                parentView.clearAnimation();
            }
            hasPendingFlips = false;
            pendingRecord = null;
            pendingFlipStep = 0;

            // 重置翻牌状态并递增计数
            isFlipped = false;
            incrementAndSaveCount();

            // isFlipped is already false at this point; otherwise the removal would repost itself
            // every 200 ms.
            handleRemoveRedPacket(packetID);

            if (pendingFullReturnAmount != null) {
                String amount = pendingFullReturnAmount;
                pendingFullReturnAmount = null;
                List<PhoneLoginAPi.CouponsRecord> couponArr = pendingCouponArr;
                pendingCouponArr = null;
                // Coupons stored during the flip wait until the full-return dialog closes, so the
                // two dialogs never overlap.
                showFullReturnDialogInternal(amount, () -> {
                    if (couponArr != null) {
                        playSvgaFromResource("getCoupons",
                                () -> showCouponDialogInternal(couponArr, () -> processEventQueue()));
                    } else {
                        processEventQueue();
                    }
                });
            } else if (pendingCouponArr != null) {
                List<PhoneLoginAPi.CouponsRecord> items = pendingCouponArr;
                pendingCouponArr = null;
                playSvgaFromResource("getCoupons",
                        () -> showCouponDialogInternal(items, () -> processEventQueue()));
            } else {
                // With nothing stored, the queued list events run now.
                processEventQueue();
            }
        }

        // 播放本地 SVGA 动效，结束后回调
        private void playSvgaFromResource(String assetName, Runnable onComplete) {
            // Looks in the grab animation folder first, then asks the resource manager for the
            // file by name.
            File file = new File(resourceManager.getResourceDir(), "anim_grab_red_packet/" + assetName + ".svga");
            if (!file.exists()) {
                file = resourceManager.getResourceFile(assetName);
            }
            // When the file is missing, this asks the resource manager to ensure the grab
            // resources, ignores the result, and runs the callback at once without an animation.
            if (file == null || !file.exists()) {
                LogUtil.e("SVGAPlayer", "资源不存在: " + assetName);
                // 后台补齐资源，本次直接回调
                resourceManager.ensureGrabRedPacketResources(new ResourceManager.UpdateCallback() {
                    @Override
                    public void onSuccess(String message) { }
                    @Override
                    public void onError(String error) { }
                    @Override
                    public void onNoUpdate() { }
                });
                if (onComplete != null) onComplete.run();
                return;
            }
            LogUtil.e("RedGrabDialog", "开始了" + assetName + "动效");
            fl_svga_container.setVisibility(View.VISIBLE);
            fl_svga_container.bringToFront();
            // While this is true, coupon pushes are held, and the full-return dialog and the
            // cached-coupon check wait.
            isSvgaPlaying = true;  // 播放中，全返弹窗延后

            SVGAParser parser = new SVGAParser(activity);
            try {
                FileInputStream inputStream = new FileInputStream(file);
                // The cache key includes the file's modification time, so a replaced file is
                // parsed again.
                String cacheKey = file.getAbsolutePath() + "_" + file.lastModified();
                
                // 音效播放
                if (isOpenSound) {
                    // Each known asset name has its own sound; any other name plays none.
                    if (assetName.equals("highAmount")) {
                        manager.playSound(13, 3f);
                    } else if (assetName.equals("getCoupons")) {//获取优惠券
                        manager.playSound(12, 3f);
                    } else if (assetName.equals("useCoupon")) {
                        manager.playSound(15, 3f);
                    } else if (assetName.equals("lastDigit")) {
                        manager.playSound(14, 3f);
                    }
                }
                
                parser.c(inputStream,cacheKey, new SVGAParser.ParseCompletion() {
                    @Override public void onComplete(@NonNull SVGAVideoEntity videoItem) {
                        SVGADrawable drawable = new SVGADrawable(videoItem);
                        svga_player.setImageDrawable(drawable);
                        // The animation plays a single loop.
                        svga_player.setLoops(1);
                        svga_player.c();
                        svga_player.setCallback(new SVGACallback() {
                            @Override public void onFinished() { 
                                // 播放结束：隐藏容器并回调
                                fl_svga_container.setVisibility(View.GONE);
                                // The flag is cleared before the callback, so the callback's own
                                // checks see the player as idle.
                                isSvgaPlaying = false;
                                svga_player.setCallback(null);
                                // The callback is posted to the main handler rather than run
                                // inside the player's callback.
                                if (onComplete != null) mainHandler.post(onComplete);
                            }
                            public void onPause() {}
                            @Override public void onRepeat() {}
                            @Override public void onStep(int i, double v) {}
                        });
                    }
                    @Override public void onError() {
                        fl_svga_container.setVisibility(View.GONE);
                        isSvgaPlaying = false;
                        LogUtil.e("SVGAPlayer", "解析失败: " + assetName);
                        // A parse failure still runs the callback, so the chain continues without
                        // an animation.
                        if (onComplete != null) mainHandler.post(onComplete);
                    }
                },true);
            } catch (FileNotFoundException e) {
                fl_svga_container.setVisibility(View.GONE);
                isSvgaPlaying = false;
                // A file that cannot be opened runs the callback at once.
                if (onComplete != null) onComplete.run();
            }
        }

        /**
         * Two-stage callback for flipView: onFlipHalf at the edge-on point, and onFlipEnd when the
         * turn finishes, with the flag that was passed to flipView.
         */
        public interface FlipAnimationListener {
            void onFlipHalf();                 //翻转到一半
            void onFlipEnd(boolean isSelf);   //翻转完成
        }

    }

}
