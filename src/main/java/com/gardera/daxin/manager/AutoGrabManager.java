/*
 * Runs an automatic red-packet grabbing session on screen. Three card containers (left, center,
 * right) hold placeholder cards. Each grab result arrives as a "redPackInfo" EventBus event; it is
 * queued, bound onto the center card and flipped to show the grabbed amount. After that first
 * flip, coins fly into the wallet and the balance label rolls to its new value. Further flips then
 * show a coupon-bonus face and a last-digit reward face when the record carries them. The flow
 * then waits for notifyFullReturnDialogDismissed, which plays queued coupon SVGA animations and
 * slides the right card into the center; from there the next queued record runs, or the summary
 * card appears after the task's last grab. Pause, resume and stop first fetch the custody task ID
 * over HTTP, while a "custodyEnd" event is held back by isEndPending until the queue drains.
 */
package com.gardera.daxin.manager;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.blankj.utilcode.util.ColorUtils;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.Utils;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.flyjingfish.android_aop_annotation.AndroidAopJoinPoint;
import com.flyjingfish.android_aop_annotation.aop_anno.AopKeep;
import com.flyjingfish.android_aop_core.annotations.SingleClick;
import com.hjq.http.EasyHttp;
import com.hjq.http.listener.OnHttpListener;
import com.hjq.shape.view.ShapeTextView;
import com.hjq.toast.Toaster;
import com.opensource.svgaplayer.SVGACallback;
import com.opensource.svgaplayer.SVGADrawable;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;
import com.gardera.daxin.R;
import com.gardera.daxin.app.AppApplication;
import com.gardera.daxin.http.api_im.CommonBean;
import com.gardera.daxin.http.api_im.PhoneLoginAPi;
import com.gardera.daxin.http.api_im.redPacket.PauseAutoApi;
import com.gardera.daxin.http.api_im.redPacket.RedPacketListApi;
import com.gardera.daxin.http.api_im.redPacket.ResumeAutoApi;
import com.gardera.daxin.http.api_im.redPacket.StopAutoApi;
import com.gardera.daxin.http.glide.GlideApp;
import com.gardera.daxin.http.model.HttpData;
import com.gardera.daxin.ui_im.activity.setting.HostingDetailActivity;
import com.gardera.daxin.ui_im.bean.MessageEvent;
import com.gardera.daxin.ui_im.entity.CustodyMsg;
import com.gardera.daxin.ui_im.im.IMEvent;
import com.gardera.daxin.ui_im.logic.LoginLogic;
import com.gardera.daxin.utils.CoinFlyAnimationHelper;
import com.gardera.daxin.utils.CurrencyFormatter;
import com.gardera.daxin.utils.LogUtil;
import com.gardera.daxin.widget.KeyBoardObservable;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * One instance serves one opening of the host view. Construct it with the views, then call start
 * (or showPlaceholderOnly for a paused session). Results come in through the EventBus
 * subscription, and notifyFullReturnDialogDismissed must be called after each record's flips. Call
 * destroy when the host goes away.
 */
public class AutoGrabManager {
    private static final String TAG = "AutoGrabManager";

    // 卡片位置常量
    private static final int POS_LEFT = -1;
    private static final int POS_CENTER = 0;
    private static final int POS_RIGHT = 1;

    // 外部依赖
    private final Context context;
    /**
     * Parent in which CoinFlyAnimationHelper draws the flying coins; if it is null,
     * startCoinFlyAnimation skips the flight and the balance update and goes straight to its
     * completion.
     */
    private final ViewGroup rootContainer;

    // 钱包与金币
    private final ViewGroup walletContainer;
    /**
     * updateBalance reads this label's text back as the starting balance, so it must only ever
     * hold a number whose separators are commas, dots or spaces; any other text makes the roll
     * start from 0.
     */
    private final TextView tvBalance;
    /**
     * Shows "+amount" while the balance rolls and is hidden again when the roll ends.
     */
    private final TextView tvIncomeAmount;
    /**
     * Shown only after a final settlement that carries a non-zero loss; the plain roll hides it.
     */
    private final TextView tvLossAmount;
    private final RelativeLayout rlWallet;
    private final ImageView ivMyWallet;
    /**
     * Start point of the coin flight; ivMyWallet is the end point and pulses once for each coin
     * that arrives.
     */
    private final View coinStart;

    // 抢红包区域
    private final FrameLayout flAutoLeft;
    /**
     * flAutoCenter's first child is the card that processNextMessage binds and flips, and the one
     * performNextFlip turns further. The side containers sit 240dp left and right at 0.8 scale and
     * 0.6 alpha, values that performSlideToNext animates from.
     */
    private final FrameLayout flAutoCenter;
    private final FrameLayout flAutoRight;
    private final LinearLayout llAutoReady;   // 点"托管"前的入口
    private final LinearLayout llAutoMenu;    // 自动中的控制菜单

    // 暂停/结束按钮区
    private final RelativeLayout rlAutoStart; // 暂停/继续按钮区
    private final RelativeLayout rlAutoEnd;   // 结束按钮区
    private final TextView tvAutoStatus;
    private final TextView tvAutoCount;
    private final ImageView ivAutoStatus;

    // 动画/特效
    private FrameLayout svgaContainer;
    /**
     * Both svgaContainer and svgaPlayer are needed for an effect; if either is null,
     * playSvgaFromResource runs its completion at once, so the card sequence carries on without
     * the effect.
     */
    private SVGAImageView svgaPlayer;

    // 数据
    private List<RedPacketListApi.RedPacketRecord> packetList = new ArrayList<>();
    private int currentIndex = 0;

    // 状态
    private boolean isRunning = false;
    /**
     * isRunning together with isPaused means paused. Events are still accepted and queued in that
     * state, but they are not played until resume succeeds.
     */
    private boolean isPaused = false;
    /**
     * True only while performSlideToNext's slide runs; finishMoveToNext and finishMoveToNextEnd
     * clear it.
     */
    private boolean isAnimating = false;
    /**
     * Set once by destroy and never cleared; finishMoveToNext, finishMoveToNextEnd,
     * performSlideToNext and the public controls check it and stop.
     */
    private boolean isDestroyed = false;
    private boolean isPlaceholderShown = false;
    /**
     * Set when the summary card is shown or the end has been applied. After that, the stop button
     * only clears local views instead of calling the stop API.
     */
    private boolean isCustodyEnded = false;

    // 消息队列相关
    private final Queue<CustodyMsg> pendingMessages = new LinkedList<>();
    /**
     * Stays true from the moment processNextMessage takes a record until that record's slide
     * finishes (or the session ends or is cleared). A second record therefore waits in
     * pendingMessages through the flips, the coin flight and the slide.
     */
    private boolean isProcessingMessage = false;
    private boolean isDataReady = false;

    // 券动画队列
    private Queue<List<PhoneLoginAPi.CouponsRecord>> pendingCouponQueue = new LinkedList<>();

    // 金币管理
    private CoinFlyAnimationHelper coinFlyHelper;

    // 分步翻牌相关变量
    private boolean hasPendingFlips = false;
    /**
     * Record whose extra faces performNextFlip is still turning; it is set when the first flip
     * ends and cleared by finishAllFlips.
     */
    private CustodyMsg pendingRecord = null;
    /**
     * 1 means the plain amount face is showing, 2 the coupon-bonus face, and 3 the last-digit
     * face; 0 means no step is under way.
     */
    private int pendingFlipStep = 0;
    private long pendingTotalAmount = 0;  // 累计动画显示的总额
    /**
     * A reward counts as present only when its string is neither empty nor exactly "0".
     */
    private boolean pendingHasCouponRewards = false;
    private boolean pendingHasLastNumber = false;

    // 当前中心卡片
    private View currentCenterView;

    // 声音开关
    private boolean isOpenSound;

    // EventBus 注册标志
    private boolean isEventBusRegistered = false;
    // 延迟结束标志
    private boolean isEndPending = false;
    private CustodyMsg custodyEndData; // 暂存结束数据

    // 最后一条包处理标志
    private boolean isLastPacketProcessed = false;
    /**
     * Taken from the record's isStopTask flag; continueAfterReturnDialog uses it to choose between
     * a slide to the next card and a slide to the summary card.
     */
    private boolean isShowAutoOver = false;

    /**
     * May be null; every call site checks it first.
     */
    private OnAutoGrabListener listener;

    /**
     * These view fields are reassigned by each bindRealItemView call, so they always point into
     * the card bound most recently.
     */
    private ImageView iv_vip_image;
    private TextView redWars_name_level;
    private ImageView iv_go_desc;
    private TextView tv_go_desc;
    private ImageView rd_wars_bg;
    private TextView redWars_name_tv;
    private TextView redWars_tip_to_tv;
    private ImageView redWars_avatar_iv;
    private TextView tv_redPacket_ll_type2;
    private TextView redWars_tip_money_tv;
    private ImageView iv_cdItem_redPacket_ll_type;
    private TextView redWars_tip_tv;
    private TextView tv_cdItem_redPacket_ll_tip3;
    private TextView redWars_tip_two_tv;
    private LinearLayout redWars_desc_ll;
    private TextView tv_cdItem_redPacket_ll_tip4;
    private TextView redWars_type_tv;
    // SVGA播放状态标志
    private boolean isSvgaPlaying = false;
    private SoundEffectManager soundManager;
    /**
     * Preference store named after the user ID read once at construction.
     */
    private final SPUtils spUtils;
    private TextView redWars_back_name_tv;
    private ShapeTextView redWars_back_money_tv;
    private ImageView rd_wars_back_bg;
    private ResourceManager resourceManager;

    /**
     * All views are stored exactly as passed. rlAutoStart and rlAutoEnd receive their click
     * handlers from setupClickListeners, which is why that call comes after every field is
     * assigned.
     */
    public AutoGrabManager(Context context,
                           ViewGroup rootContainer,
                           ViewGroup walletContainer,
                           TextView tvBalance,
                           TextView tvIncomeAmount,
                           TextView tvLossAmount,
                           RelativeLayout rlWallet,
                           ImageView ivMyWallet,
                           View coinStart,
                           FrameLayout flAutoLeft,
                           FrameLayout flAutoCenter,
                           FrameLayout flAutoRight,
                           LinearLayout llAutoReady,
                           LinearLayout llAutoMenu,
                           RelativeLayout rlAutoStart,
                           RelativeLayout rlAutoEnd,
                           TextView tvAutoStatus,
                           TextView tvAutoCount,
                           ImageView ivAutoStatus,
                           FrameLayout svgaContainer,
                           SVGAImageView svgaPlayer,
                           boolean isOpenSound) {
        this.context = context;
        this.rootContainer = rootContainer;
        this.walletContainer = walletContainer;
        this.tvBalance = tvBalance;
        this.tvIncomeAmount = tvIncomeAmount;
        this.tvLossAmount = tvLossAmount;
        this.rlWallet = rlWallet;
        this.ivMyWallet = ivMyWallet;
        this.coinStart = coinStart;
        this.flAutoLeft = flAutoLeft;
        this.flAutoCenter = flAutoCenter;
        this.flAutoRight = flAutoRight;
        this.llAutoReady = llAutoReady;
        this.llAutoMenu = llAutoMenu;
        this.rlAutoStart = rlAutoStart;
        this.rlAutoEnd = rlAutoEnd;
        this.tvAutoStatus = tvAutoStatus;
        this.tvAutoCount = tvAutoCount;
        this.ivAutoStatus = ivAutoStatus;
        this.isOpenSound = isOpenSound;

        this.svgaContainer = svgaContainer;
        this.svgaPlayer = svgaPlayer;
        // 初始化特效管理器
        soundManager = SoundEffectManager.getInstance(context);
        // The store name is built from the user ID once here, so a user change after construction
        // still uses the first user's store.
        spUtils = SPUtils.getInstance("sp_userid_" + LoginLogic.getUserID());
        // 初始化资源管理器
        resourceManager = ResourceManager.getInstance(context);

        // Must stay after the field assignments, because the handlers it attaches call into the
        // pause, resume and stop paths that use those fields.
        setupClickListeners();
    }

    // ========== 公开方法 ==========
    public boolean isRunning() {
        // A paused session reports false here, although its isRunning field stays true.
        return isRunning && !isPaused;
    }

    public boolean isPaused() {
        return isPaused;
    }

    public boolean isDestroyed() {
        return isDestroyed;
    }

    public boolean isCustodyEnded() {
        return isCustodyEnded;
    }

    public boolean isPacketAnimating() {
        return isAnimating;
    }

    // ========== 创建占位卡片视图 ==========
    private View createPlaceholderView() {
        // Inflated against flAutoCenter only for layout parameters and not attached; the caller
        // adds it to whichever container it fills.
        View view = LayoutInflater.from(context).inflate(R.layout.item_red_gallery, flAutoCenter, false);
        bindPlaceholderView(view);

        // 占位视图只显示正面，先把旋转归零
        view.findViewById(R.id.fl_front).setRotationY(0);
        view.findViewById(R.id.fl_back).setRotationY(0);
        // 正面可见
        view.findViewById(R.id.fl_front).setVisibility(View.VISIBLE);
        view.findViewById(R.id.fl_front).setRotationY(0);
        // 背面隐藏
        view.findViewById(R.id.fl_back).setVisibility(View.GONE);
        view.findViewById(R.id.fl_back).setRotationY(0);

        // 隐藏彩金区和结束区
        view.findViewById(R.id.fl_special_bonus).setVisibility(View.GONE);
        view.findViewById(R.id.fl_special_last).setVisibility(View.GONE);
        view.findViewById(R.id.fl_auto_over).setVisibility(View.GONE);

        return view;
    }


    // ========== 创建结束卡片 ==========
    private View createOverCard() {
        // Summary card shown after the task's last grab. updateOverCard fills its count, amount
        // and detail link, either right away in finishMoveToNextEnd or later when the end data
        // arrives.
        View view = LayoutInflater.from(context).inflate(R.layout.item_red_gallery, flAutoCenter, false);
        // 先隐藏所有区域
        view.findViewById(R.id.fl_front).setVisibility(View.GONE);
        view.findViewById(R.id.fl_back).setVisibility(View.GONE);
        view.findViewById(R.id.fl_special_bonus).setVisibility(View.GONE);
        view.findViewById(R.id.fl_special_last).setVisibility(View.GONE);
        // 显示结束遮罩
        FrameLayout flAutoOver = view.findViewById(R.id.fl_auto_over);
        flAutoOver.setVisibility(View.VISIBLE);
        return view;
    }

    // ========== 创建真实视图（根据类型绑定数据） ==========
    private View createRealView(CustodyMsg record) {
        // Builds a detached card showing a record's front face with both faces turned flat.
        View view = LayoutInflater.from(context).inflate(R.layout.item_red_gallery, flAutoCenter, false);
        bindRealItemView(view, record);

        // 旋转归零
        view.findViewById(R.id.fl_front).setRotationY(0);
        view.findViewById(R.id.fl_back).setRotationY(0);

        view.findViewById(R.id.fl_front).setVisibility(View.VISIBLE);
        view.findViewById(R.id.fl_back).setVisibility(View.GONE);
        return view;
    }

    // ========== 创建真实背面视图（预加载用） ==========
    private View createRealBackView(CustodyMsg record) {
        // Builds a detached card that already shows one result face. Priority runs last-digit
        // reward first, then coupon bonus, then the plain amount. For example, couponRewards "500"
        // with lastDigitRewardAmount "0" selects the bonus face with +500.
        View view = LayoutInflater.from(context).inflate(R.layout.item_red_gallery, flAutoCenter, false);
        view.findViewById(R.id.fl_front).setVisibility(View.GONE);
        view.findViewById(R.id.fl_back).setVisibility(View.GONE);
        view.findViewById(R.id.fl_special_bonus).setVisibility(View.GONE);
        view.findViewById(R.id.fl_special_last).setVisibility(View.GONE);

        // 尾数奖励优先，其次彩金，否则普通背面
        View showTarget = null;
        int bgRes = 0;
        long amount = 0;
        String title = "";
        // Null or empty strings and the literal "0" all count as no reward; any other text must
        // parse as a long below, or parseLong throws.
        boolean hasCoupon = !TextUtils.isEmpty(record.getCouponRewards()) && !record.getCouponRewards().equals("0");
        boolean hasLast = !TextUtils.isEmpty(record.getLastDigitRewardAmount()) && !record.getLastDigitRewardAmount().equals("0");

        if (hasLast) {
            showTarget = view.findViewById(R.id.fl_special_last);
            amount = Long.parseLong(record.getLastDigitRewardAmount());
            title = context.getString(R.string.s_cd_redDesc_result_title_cash);
            bgRes = R.drawable.bg_result_cash;
        } else if (hasCoupon) {
            showTarget = view.findViewById(R.id.fl_special_bonus);
            // The multiple is cut to an int for the title, so "2.5" shows as 2.
            float multiple = Float.parseFloat(record.getCouponMultiple());
            amount = Long.parseLong(record.getCouponRewards());
            title = context.getString(R.string.s_cd_redDesc_result_title_bonus, String.valueOf((int) multiple));
            bgRes = R.drawable.bg_result_bonus;
        } else {
            showTarget = view.findViewById(R.id.fl_back);
            amount = record.getAmount();
            title = context.getString(R.string.s_cd_redDesc_result_title);
            bgRes = R.drawable.bg_result_reward;
        }

        // 填充标题、金额和背景
        if (showTarget == view.findViewById(R.id.fl_back)) {
            TextView tvName = showTarget.findViewById(R.id.redWars_back_name_tv);
            TextView tvMoney = ((ShapeTextView) showTarget.findViewById(R.id.redWars_back_money_tv));
            ImageView ivBg = showTarget.findViewById(R.id.rd_wars_back_bg);
            tvName.setText(title);
            tvMoney.setText("+" + CurrencyFormatter.formatPhpAmount(amount, false));
            ivBg.setImageResource(bgRes);
            view.setRotationY(180);
        } else if (showTarget == view.findViewById(R.id.fl_special_bonus)) {
            TextView tvTitle = showTarget.findViewById(R.id.redWars_bonus_tv);
            TextView tvMoney = ((ShapeTextView) showTarget.findViewById(R.id.redWars_bonus_money_tv));
            ImageView ivBg = showTarget.findViewById(R.id.rd_bonus_bg);
            tvTitle.setText(title);
            tvMoney.setText("+" + CurrencyFormatter.formatPhpAmount(amount, false));
            ivBg.setImageResource(bgRes);
            view.setRotationY(0);
        } else if (showTarget == view.findViewById(R.id.fl_special_last)) {
            TextView tvTitle = showTarget.findViewById(R.id.redWars_last_tv);
            TextView tvMoney = ((ShapeTextView) showTarget.findViewById(R.id.redWars_last_money_tv));
            ImageView ivBg = showTarget.findViewById(R.id.rd_last_bg);
            tvTitle.setText(title);
            tvMoney.setText("+" + CurrencyFormatter.formatPhpAmount(amount, false));
            ivBg.setImageResource(bgRes);
            view.setRotationY(0);
        }
        // The if/else chain above sets showTarget on every path, so it is never null here.
        showTarget.setVisibility(View.VISIBLE);
        return view;
    }

    // ========== 复用方法 1：完整占位卡片 ==========
    private void bindPlaceholderView(View view) {
        // The name line is set to the waiting string. isPlaceholderView relies on exactly this
        // text to recognise a placeholder, so both must change together.
        ImageView rdWarsBg = view.findViewById(R.id.rd_wars_bg);
        rdWarsBg.setImageResource(R.drawable.rd_wars_bomb_bg);
        TextView nameTv = view.findViewById(R.id.redWars_name_tv);
        nameTv.setVisibility(View.VISIBLE);
        nameTv.setText(StringUtils.getString(R.string.base_auto_waiting));
        TextView typeTv = view.findViewById(R.id.redWars_type_tv);
        typeTv.setText(StringUtils.getString(R.string.s_cd_redWars_type_landmine));
        LinearLayout llType = view.findViewById(R.id.ll_type);
        llType.setVisibility(View.GONE);
        TextView tvWaitingHint = view.findViewById(R.id.tv_waiting_hint);
        tvWaitingHint.setVisibility(View.VISIBLE);
        LinearLayout redWarsDesc = view.findViewById(R.id.redWars_desc_ll);
        redWarsDesc.setVisibility(View.GONE);
        TextView redWarsTip2 = view.findViewById(R.id.redWars_tip_two_tv);
        redWarsTip2.setTextColor(ColorUtils.getColor(R.color.im_textColor_FDE2BD));
        redWarsTip2.setVisibility(View.VISIBLE);
        view.findViewById(R.id.fl_front).setVisibility(View.VISIBLE);
        view.findViewById(R.id.fl_front).setRotationY(0);
        view.findViewById(R.id.fl_back).setVisibility(View.GONE);
        view.findViewById(R.id.fl_back).setRotationY(0);
        view.findViewById(R.id.fl_special_bonus).setVisibility(View.GONE);
        view.findViewById(R.id.fl_special_last).setVisibility(View.GONE);
        view.findViewById(R.id.fl_auto_over).setVisibility(View.GONE);
    }

    // ========== 复用方法 2：完整真实数据卡片 ==========
    private void bindRealItemView(View view, CustodyMsg record) {
        // processNextMessage passes the current center card, which initDefaultCards or
        // finishMoveToNext created as a placeholder. This method turns it into a real card in
        // place instead of replacing it.
        View flFront = view.findViewById(R.id.fl_front);
        // 确保正面是平的
        flFront.setRotationY(0);

        // 绑定控件
        redWars_type_tv = view.findViewById(R.id.redWars_type_tv);
        redWars_avatar_iv = view.findViewById(R.id.redWars_avatar_iv);
        iv_vip_image = view.findViewById(R.id.iv_vip_image);
        iv_go_desc = view.findViewById(R.id.iv_go_desc);
        tv_go_desc = view.findViewById(R.id.tv_go_desc);
        rd_wars_bg = view.findViewById(R.id.rd_wars_bg);
        redWars_name_tv = view.findViewById(R.id.redWars_name_tv);
        redWars_tip_to_tv = view.findViewById(R.id.redWars_tip_to_tv);
        tv_redPacket_ll_type2 = view.findViewById(R.id.tv_redPacket_ll_type2);
        redWars_tip_money_tv = view.findViewById(R.id.redWars_tip_money_tv);
        iv_cdItem_redPacket_ll_type = view.findViewById(R.id.iv_cdItem_redPacket_ll_type);
        redWars_tip_tv = view.findViewById(R.id.redWars_tip_tv);
        tv_cdItem_redPacket_ll_tip3 = view.findViewById(R.id.tv_cdItem_redPacket_ll_tip3);
        tv_cdItem_redPacket_ll_tip4 = view.findViewById(R.id.tv_cdItem_redPacket_ll_tip4);
        redWars_tip_two_tv = view.findViewById(R.id.redWars_tip_two_tv);
        redWars_desc_ll = view.findViewById(R.id.redWars_desc_ll);
        redWars_name_level = view.findViewById(R.id.redWars_name_level);
        LinearLayout llType = view.findViewById(R.id.ll_type);

        // Loads through the application context so the request does not depend on the host
        // screen's lifecycle; the default avatar covers both loading and failure.
        GlideApp.with(AppApplication.getInstance())
                .load(record.getAvatorimg())
                .placeholder(R.drawable.icon_default_avatar)
                .error(R.drawable.icon_default_avatar)
                .transform(new MultiTransformation<>(new CenterCrop(), new CircleCrop()))
                .into(redWars_avatar_iv);

        redWars_name_tv.setText(record.getNickname());
        // vip > 0 gives the gold badge with the current level. vip 0 with originalVip > 0 gives
        // the grey badge with the old level, so vip 0 and originalVip 3 shows a grey "V3". Both 0
        // hides the badge and level.
        if (record.getVip() > 0 || record.getOriginalVip() > 0) {
            iv_vip_image.setVisibility(View.VISIBLE);
            redWars_name_level.setVisibility(View.VISIBLE);
            if (record.getVip() == 0 && record.getOriginalVip() > 0) {
                // 当前不是VIP但曾经是VIP -> 灰色
                iv_vip_image.setImageDrawable(ContextCompat.getDrawable(Utils.getApp(), R.drawable.icon_chat_desc_vip_gray));
                redWars_name_level.setBackground(ContextCompat.getDrawable(Utils.getApp(), R.drawable.icon_chat_desc_name_vip_gray));
                redWars_name_level.setText("V" + record.getOriginalVip());
                redWars_name_level.setTextColor(ColorUtils.getColor(R.color.im_textColor_BBBBBB));
            } else {
                // VIP用户 -> 金色
                iv_vip_image.setImageDrawable(ContextCompat.getDrawable(Utils.getApp(), R.drawable.icon_chat_desc_vip));
                redWars_name_level.setBackground(ContextCompat.getDrawable(Utils.getApp(), R.drawable.icon_chat_desc_name_vip));
                redWars_name_level.setText("V" + record.getVip());
                redWars_name_level.setTextColor(ColorUtils.getColor(R.color.im_textColor_ECC15B));
            }
        } else {
            iv_vip_image.setVisibility(View.GONE);
            redWars_name_level.setVisibility(View.GONE);
        }

        // Shows the packet's total amount by default; type 5 overwrites this text with a per-share
        // amount.
        redWars_tip_money_tv.setText(CurrencyFormatter.formatPhpAmount(record.getTotalAmount(), true));
        llType.setVisibility(View.VISIBLE);

        // 按红包类型绑定
        switch (record.getType()) {
            case 1: // 炸弹包
                GlideApp.with(AppApplication.getInstance()).load(R.drawable.rd_wars_bomb_bg).into(rd_wars_bg);
                GlideApp.with(AppApplication.getInstance()).load(R.drawable.icon_bomb).into(iv_cdItem_redPacket_ll_type);
                redWars_type_tv.setText(R.string.s_cd_redWars_type_landmine);
                redWars_tip_to_tv.setVisibility(View.GONE);
                redWars_tip_two_tv.setTextColor(ColorUtils.getColor(R.color.im_textColor_F5C79D));
                tv_cdItem_redPacket_ll_tip4.setVisibility(View.VISIBLE);
                // Type 1 shows the record's landmine number in the fourth tip line.
                tv_cdItem_redPacket_ll_tip4.setText(String.valueOf(record.getLandmineNum()));
                break;
            case 2: // 运气包
                GlideApp.with(AppApplication.getInstance()).load(R.drawable.rd_wars_lucky_bg).into(rd_wars_bg);
                GlideApp.with(AppApplication.getInstance()).load(R.drawable.icon_lucky).into(iv_cdItem_redPacket_ll_type);
                redWars_tip_to_tv.setVisibility(View.GONE);
                redWars_type_tv.setText(R.string.s_cd_redWars_type_lucky);
                redWars_tip_two_tv.setTextColor(ColorUtils.getColor(R.color.im_textColor_D60420));
                tv_cdItem_redPacket_ll_tip4.setVisibility(View.GONE);
                break;
            case 3: // 大小包
                GlideApp.with(AppApplication.getInstance()).load(R.drawable.rd_wars_random_bg).into(rd_wars_bg);
                iv_cdItem_redPacket_ll_type.setVisibility(View.GONE);
                redWars_type_tv.setText(R.string.s_cd_redWars_type_size);
                redWars_tip_to_tv.setVisibility(View.GONE);
                redWars_name_tv.setTextColor(ColorUtils.getColor(R.color.im_textColor_D60420));
                redWars_tip_tv.setVisibility(View.GONE);
                tv_cdItem_redPacket_ll_tip3.setVisibility(View.GONE);
                tv_redPacket_ll_type2.setVisibility(View.VISIBLE);
                redWars_tip_money_tv.setTextColor(ColorUtils.getColor(R.color.im_textColor_D60420));
                redWars_tip_two_tv.setTextColor(ColorUtils.getColor(R.color.im_textColor_D60420));
                tv_go_desc.setTextColor(ColorUtils.getColor(R.color.im_textColor_D60420));
                GlideApp.with(AppApplication.getInstance()).load(R.drawable.rd_wars_private_arrow).into(iv_go_desc);
                tv_cdItem_redPacket_ll_tip4.setVisibility(View.GONE);
                break;
            case 4: // 专属包
                GlideApp.with(AppApplication.getInstance()).load(R.drawable.rd_wars_public_bg).into(rd_wars_bg);
                tv_redPacket_ll_type2.setTextColor(ColorUtils.getColor(R.color.im_textColor_FDE2BD));
                redWars_tip_money_tv.setTextColor(ColorUtils.getColor(R.color.im_textColor_FDE2BD));
                tv_go_desc.setTextColor(ColorUtils.getColor(R.color.im_textColor_FDE2BD));
                redWars_tip_to_tv.setTextColor(ColorUtils.getColor(R.color.im_textColor_FDE2BD));
                redWars_name_tv.setTextColor(ColorUtils.getColor(R.color.im_textColor_FDE2BD));
                redWars_tip_two_tv.setTextColor(ColorUtils.getColor(R.color.im_textColor_D60420));
                GlideApp.with(AppApplication.getInstance()).load(R.drawable.rd_wars_arrow).into(iv_go_desc);
                iv_cdItem_redPacket_ll_type.setVisibility(View.GONE);
                redWars_type_tv.setText(R.string.s_cd_redWars_type_exclusive);
                redWars_tip_tv.setVisibility(View.GONE);
                tv_cdItem_redPacket_ll_tip3.setVisibility(View.GONE);
                tv_redPacket_ll_type2.setVisibility(View.VISIBLE);
                tv_redPacket_ll_type2.setText(StringUtils.getString(R.string.s_sendRedPacket_tip));
                // The login info is the cached JSON that getCurrentTaskID also refreshes. Without
                // it the "to" line is hidden; with it the line shows the hint followed by the
                // logged-in user's nickname.
                String userInfo = LoginLogic.getUserLoginInfo();
                if (!TextUtils.isEmpty(userInfo)) {
                    redWars_tip_to_tv.setVisibility(View.VISIBLE);
                    PhoneLoginAPi.Bean loginBean = GsonUtils.fromJson(userInfo, PhoneLoginAPi.Bean.class);
                    StringBuilder builder = new StringBuilder();
                    builder.append(StringUtils.getString(R.string.s_cd_redWars_exclusive_hint)).append(" ").append(loginBean.getNickname());
                    String exclusiveStr = builder.toString();
                    SpannableString sp = new SpannableString(exclusiveStr);
                    // Underlines the first place the nickname occurs in the built text; the start
                    // >= 0 check skips the span when it cannot be found.
                    int start = builder.indexOf(loginBean.getNickname());
                    if (start >= 0) {
                        int end = start + loginBean.getNickname().length();
                        sp.setSpan(new UnderlineSpan(), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    redWars_tip_to_tv.setText(sp);
                } else {
                    redWars_tip_to_tv.setVisibility(View.GONE);
                }
                tv_cdItem_redPacket_ll_tip4.setVisibility(View.GONE);
                break;
            case 5: // 竞猜包
                // Per-share amount is total divided by count, truncated to int; a total of 1000
                // over 3 shares shows 333×3.
                int singleAmount = (int) (record.getTotalAmount() / record.getTotalCount());
                redWars_tip_money_tv.setText(CurrencyFormatter.formatPhpAmount(singleAmount) + "×" + record.getTotalCount());
                redWars_tip_money_tv.setTextSize(28);
                GlideApp.with(AppApplication.getInstance()).load(R.drawable.rd_wars_dice_guess_bg).into(rd_wars_bg);
                GlideApp.with(AppApplication.getInstance()).load(R.drawable.icon_dice).into(iv_cdItem_redPacket_ll_type);
                redWars_type_tv.setText(R.string.s_cd_redWars_type_guess);
                redWars_tip_two_tv.setText(R.string.s_cd_redWars_guess);
                redWars_tip_two_tv.setTextColor(ColorUtils.getColor(R.color.im_textColor_D60420));
                tv_go_desc.setText(R.string.s_cd_redWars_guess_detail);
                tv_cdItem_redPacket_ll_tip4.setVisibility(View.GONE);
                break;
            case 6: // 独占包
                GlideApp.with(AppApplication.getInstance()).load(R.drawable.rd_wars_public_bg).into(rd_wars_bg);
                tv_redPacket_ll_type2.setTextColor(ColorUtils.getColor(R.color.im_textColor_FDE2BD));
                redWars_tip_money_tv.setTextColor(ColorUtils.getColor(R.color.im_textColor_FDE2BD));
                tv_go_desc.setTextColor(ColorUtils.getColor(R.color.im_textColor_FDE2BD));
                redWars_tip_to_tv.setTextColor(ColorUtils.getColor(R.color.im_textColor_FDE2BD));
                redWars_name_tv.setTextColor(ColorUtils.getColor(R.color.im_textColor_FDE2BD));
                redWars_tip_two_tv.setTextColor(ColorUtils.getColor(R.color.im_textColor_D60420));
                GlideApp.with(AppApplication.getInstance()).load(R.drawable.rd_wars_arrow).into(iv_go_desc);
                iv_cdItem_redPacket_ll_type.setVisibility(View.GONE);
                redWars_type_tv.setText(R.string.s_cd_redWars_type_exclusive);
                redWars_tip_two_tv.setText(StringUtils.getString(R.string.s_cd_redWars_claim));
                redWars_tip_to_tv.setVisibility(View.VISIBLE);
                // Type 6 underlines the whole nickname from the record.
                String nickname = record.getNickname();
                SpannableString spannableString = new SpannableString(nickname);
                spannableString.setSpan(new UnderlineSpan(), 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                redWars_tip_to_tv.setText(spannableString);
                break;
            // Unknown type codes get the lucky-type label and keep the rest of the placeholder
            // layout.
            default: // 其他红包类型，兜底处理
                redWars_type_tv.setText(R.string.s_cd_redWars_type_lucky);
                redWars_tip_to_tv.setVisibility(View.GONE);
                tv_cdItem_redPacket_ll_tip4.setVisibility(View.GONE);
                break;
        }

        // 正面可见、背面隐藏、角度归零
        view.findViewById(R.id.fl_front).setVisibility(View.VISIBLE);
        view.findViewById(R.id.fl_front).setRotationY(0);
        view.findViewById(R.id.fl_back).setVisibility(View.GONE);
        view.findViewById(R.id.fl_back).setRotationY(0);
    }

    // ========== 核心动画方法 ==========
    private void initDefaultCards() {
        // Sets up the resting layout: a placeholder on each side at ±240dp, 0.8 scale and 0.6
        // alpha, and a full-size placeholder in the center. finishMoveToNext, finishMoveToNextEnd
        // and performSlideToNext all assume these same offset, scale and alpha values.
        final float offsetX = KeyBoardObservable.dp2px(240);

        // ====== 初始化左侧预备卡 ======
        flAutoLeft.removeAllViews();
        View leftView = createPlaceholderView();
        flAutoLeft.addView(leftView);
        flAutoLeft.setTranslationX(-offsetX);
        flAutoLeft.setScaleX(0.8f);
        flAutoLeft.setScaleY(0.8f);
        flAutoLeft.setAlpha(0.6f);
        flAutoLeft.setRotationY(0);
        flAutoLeft.setVisibility(View.VISIBLE);

        // ====== 初始化右侧预备卡 ======
        flAutoRight.removeAllViews();
        View rightView = createPlaceholderView();
        flAutoRight.addView(rightView);
        flAutoRight.setTranslationX(offsetX);
        flAutoRight.setScaleX(0.8f);
        flAutoRight.setScaleY(0.8f);
        flAutoRight.setAlpha(0.6f);
        flAutoRight.setRotationY(0);
        flAutoRight.setVisibility(View.VISIBLE);

        // ====== 初始化中心卡（焦点） ======
        flAutoCenter.removeAllViews();
        // 初始化时显示一个默认占位卡
        View centerView = createPlaceholderView();
        flAutoCenter.addView(centerView);
        currentCenterView = centerView;
        flAutoCenter.setTranslationX(0);
        flAutoCenter.setScaleX(1.0f);
        flAutoCenter.setScaleY(1.0f);
        flAutoCenter.setAlpha(1.0f);
        flAutoCenter.setRotationY(0);
        flAutoCenter.setVisibility(View.VISIBLE);
        // Raises the center container above its siblings so the overlapping side cards draw behind
        // it.
        flAutoCenter.bringToFront();
    }


    // ========== 完成移动 ==========
    private void finishMoveToNext() {
        // Runs when a slide ends. By then flAutoRight has been animated into the center position
        // and flAutoCenter has faded out upward. The method moves the right-hand card into the
        // center container and resets both containers to their resting values.
        if (isDestroyed) return;

        View completedCard = flAutoCenter.getChildAt(0);

        // 原来的右侧卡片要变成中心卡片
        View rightCard = flAutoRight.getChildAt(0);

        // 清空容器，准备挂载
        flAutoCenter.removeAllViews();
        // The right card must leave flAutoRight before it can be added to flAutoCenter; Android's
        // addView throws if a child still has a parent.
        flAutoRight.removeAllViews();

        View newCenterCard;
        // Only a placeholder is carried over; anything else is replaced by a fresh placeholder, so
        // the new center always starts in the waiting state.
        if (rightCard != null && isPlaceholderView(rightCard)) {
            newCenterCard = rightCard;
        } else {
            newCenterCard = createPlaceholderView();
        }

        // 把“新中心”添加到中心容器
        flAutoCenter.addView(newCenterCard);
        currentCenterView = newCenterCard;

        // 重置中心容器的动画属性
        flAutoCenter.setTranslationX(0);
        // translationY must go back to 0 because the slide moved the center container 300 px up.
        flAutoCenter.setTranslationY(0);
        flAutoCenter.setScaleX(1.0f);
        flAutoCenter.setScaleY(1.0f);
        flAutoCenter.setAlpha(1.0f);
        flAutoCenter.setVisibility(View.VISIBLE);

        // 右侧补一张新的占位卡
        View newRightCard = createPlaceholderView();
        flAutoRight.addView(newRightCard);
        flAutoRight.setTranslationX(KeyBoardObservable.dp2px(240));
        flAutoRight.setScaleX(0.8f);
        flAutoRight.setScaleY(0.8f);
        flAutoRight.setAlpha(0.6f);
        flAutoRight.setVisibility(View.VISIBLE);
        flAutoCenter.bringToFront();

        // 重置状态控制位
        isAnimating = false;
        isProcessingMessage = false;

        // 有积压消息就处理下一条，否则处理延迟的托管结束
        if (!pendingMessages.isEmpty()) {
            processNextMessage();
        } else if (isEndPending) {
            handleCustodyEndInternal();
        }
    }

    // ========== 完成移动到最后 ==========
    private void finishMoveToNextEnd() {
        // Ends the slide for the task's last grab: the summary card takes the center, fresh
        // placeholders fill both sides, and the pause button is hidden. Unlike
        // handleCustodyEndInternal, it leaves isRunning set and the EventBus registration in
        // place, so a later custodyEnd event can still fill the card.
        if (isDestroyed) return;

        // 第一步：清空中心容器
        flAutoCenter.removeAllViews();

        // 第二步：添加结束卡片到中心
        View overCard = createOverCard();
        flAutoCenter.addView(overCard);
        currentCenterView = overCard;

        // 第三步：重置中心位置属性
        flAutoCenter.setTranslationX(0);
        flAutoCenter.setTranslationY(0);
        flAutoCenter.setScaleX(1.0f);
        flAutoCenter.setScaleY(1.0f);
        flAutoCenter.setAlpha(1.0f);

        flAutoCenter.setVisibility(View.VISIBLE);
        flAutoCenter.bringToFront();

        // 第四步：左右两边填充占位卡片
        flAutoLeft.removeAllViews();
        flAutoRight.removeAllViews();

        final float offsetX = KeyBoardObservable.dp2px(240);

        // 左侧占位卡片
        View leftCard = createPlaceholderView();
        flAutoLeft.addView(leftCard);
        flAutoLeft.setTranslationX(-offsetX);
        flAutoLeft.setScaleX(0.8f);
        flAutoLeft.setScaleY(0.8f);
        flAutoLeft.setAlpha(0.6f);
        flAutoLeft.setRotationY(0); // 确保不扭曲
        flAutoLeft.setVisibility(View.VISIBLE);

        // 右侧占位卡片
        View rightCard = createPlaceholderView();
        flAutoRight.addView(rightCard);
        flAutoRight.setTranslationX(offsetX);
        flAutoRight.setScaleX(0.8f);
        flAutoRight.setScaleY(0.8f);
        flAutoRight.setAlpha(0.6f);
        flAutoRight.setRotationY(0); // 确保不扭曲
        flAutoRight.setVisibility(View.VISIBLE);

        // 第五步：更新结束卡片数据
        if (custodyEndData != null) {
            // If the end data has not arrived yet, handleCustodyEnd fills this card when it does,
            // because isCustodyEnded is then true and currentCenterView is this card.
            updateOverCard(overCard, custodyEndData);
        }

        // 第六步：更新状态
        isCustodyEnded = true;
        if (rlAutoStart != null) {
            rlAutoStart.setVisibility(View.GONE);
        }
        if (tvAutoStatus != null) {
            tvAutoStatus.setText(StringUtils.getString(R.string.s_auto_status_end));
        }

        // 第七步：重置状态标志
        isAnimating = false;
        isProcessingMessage = false;
    }

    /**
     * Drains pendingCouponQueue one list at a time: it plays the "getCoupons" effect, posts the
     * list, waits 4 s, then recurses. onComplete runs once, when the queue is empty. Two queued
     * lists give two effects and two 4 s waits before onComplete.
     */
    private void playCouponAnimationsIfAny(Runnable onComplete) {
        // 1. 检查队列
        if (pendingCouponQueue.isEmpty()) {
            if (onComplete != null) {
                onComplete.run();
            }
            return;
        }

        // 2. 取出一条券信息 (List)
        List<PhoneLoginAPi.CouponsRecord> rewards = pendingCouponQueue.poll();

        // 3. 播放 getCoupons 动画，播完后展示券
        playSvgaFromResource("getCoupons", () -> {
            showCouponsOf(rewards, onComplete);
        });
    }

    /**
     * The coupon list goes out as a "showCouponFromAuto" event carrying the list as JSON. The
     * fixed 4 s delay before the next list is the only pacing between coupon displays.
     */
    private void showCouponsOf(List<PhoneLoginAPi.CouponsRecord> rewards, Runnable onComplete) {
        // 1. 通知界面展示券（转成 Json 传过去）
        EventBus.getDefault().post(new MessageEvent<>("showCouponFromAuto", GsonUtils.toJson(rewards)));

        // 2. 延迟 4 秒后继续处理队列里的下一条券
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            playCouponAnimationsIfAny(onComplete);
        }, 4000);
    }


    // 检查View是否是占位卡片（正面显示等待）
    private boolean isPlaceholderView(View view) {
        if (view == null) return false;
        TextView nameTv = view.findViewById(R.id.redWars_name_tv);
        return nameTv != null &&
                StringUtils.getString(R.string.base_auto_waiting).equals(nameTv.getText().toString());
    }

    // ========== 翻转动画（带完成回调） ==========
    private void flipView(View view, FlipCallback callback) {
        // 设置 3D 视角距离
        view.setCameraDistance(2 * context.getResources().getDisplayMetrics().density * 8000);

        // 基于当前角度做旋转
        float startRotation = view.getRotationY() % 360;
        if (startRotation < 0) startRotation += 360;

        // 第一段动画（转 90 度，加速）
        float midRotation = startRotation + 90;
        ObjectAnimator flipOut = ObjectAnimator.ofFloat(view, "rotationY", startRotation, midRotation);
        flipOut.setDuration(200);
        flipOut.setInterpolator(new AccelerateInterpolator());

        // 第二段动画（再转 90 度，减速）
        float endRotation = startRotation + 180;

        ObjectAnimator flipIn = ObjectAnimator.ofFloat(view, "rotationY", midRotation, endRotation);
        flipIn.setDuration(200);
        flipIn.setInterpolator(new DecelerateInterpolator());

        flipOut.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // 第一段转完，通知换面
                if (callback != null) callback.onFlipHalf();
                // 开始第二段
                flipIn.start();
            }
        });

        flipIn.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (callback != null) {
                    // flipView always passes true.
                    callback.onFlipEnd(true);
                }
            }
        });
        flipOut.start();
    }

    /**
     * The animated float has a 24-bit mantissa, so in-between frames above 16,777,216 can skip
     * values; the end listener in startBonusMoneyRollAnimation writes the exact amount.
     */
    private static void onBonusRollUpdate(ShapeTextView bonusMoney, ValueAnimator animation) {
        float value = (float) animation.getAnimatedValue();
        long displayAmount = Math.round(value);
        // 彩金格式：加"+"号
        bonusMoney.setText("+" + CurrencyFormatter.formatPhpAmount(displayAmount, false));
    }

    /**
     * Same float rounding as the bonus roll; the end listeners in updateBalance set the exact
     * final text.
     */
    private void onBalanceRollUpdate(ValueAnimator animation) {
        float value = (float) animation.getAnimatedValue();
        long displayAmount = Math.round(value);
        // 余额格式：无"+"号
        tvBalance.setText(CurrencyFormatter.formatPhpAmountNoUnit(displayAmount, true));
    }

    // ========== SVGA 资源播放 ==========

    /**
     * 从资源目录播放SVGA，播放结束（或失败）后执行 onComplete
     */
    private void playSvgaFromResource(String name, Runnable onComplete) {
        // Looks for the file first under anim_grab_red_packet in the resource directory, then asks
        // ResourceManager by name. A missing file starts a background download and runs onComplete
        // at once, so that playback is skipped without holding up the cards.
        if (svgaContainer == null || svgaPlayer == null) {
            if (onComplete != null) onComplete.run();
            return;
        }

        // 使用ResourceManager获取资源
        File svgaFile = new File(resourceManager.getResourceDir(), "anim_grab_red_packet/" + name + ".svga");

        if (!svgaFile.exists()) {
            // 尝试其他目录
            svgaFile = resourceManager.getResourceFile(name);
        }

        if (svgaFile == null || !svgaFile.exists()) {
            LogUtil.e("SVGAPlayer", "资源不存在: " + name);
            // 触发资源下载
            resourceManager.ensureGrabRedPacketResources(new ResourceManager.UpdateCallback() {
                @Override
                public void onNoUpdate() {
                }

                @Override
                public void onSuccess(String message) {
                }

                @Override
                public void onError(String error) {
                }
            });

            if (onComplete != null) onComplete.run();
            return;
        }

        // 播放音效（根据动画名）
        if (isOpenSound) {
            // Only the four named effects have a sound; any other name plays silently.
            switch (name) {
                case "highAmount":
                    soundManager.playSound(13, 3);
                    break;
                case "getCoupons":
                    soundManager.playSound(12, 3);
                    break;
                case "useCoupon":
                    soundManager.playSound(15, 3);
                    break;
                case "lastDigit": // 尾数中奖的素材名
                    soundManager.playSound(14, 3);
                    break;
                default:
                    break;
            }
        }

        // 显示容器
        svgaContainer.setVisibility(View.VISIBLE);
        // Brings the effect container in front of the cards for the length of the effect; the
        // finish and error paths hide it again.
        svgaContainer.bringToFront();

        // 标记开始播放
        isSvgaPlaying = true;

        SVGAParser parser = new SVGAParser(context);

        try {
            // The second argument joins the file path with its last-modified time, so it changes
            // whenever the file is replaced.
            parser.c(
                    new FileInputStream(svgaFile),
                    svgaFile.getAbsolutePath() + "_" + svgaFile.lastModified(),
                    new SVGAParser.ParseCompletion() {
                        @Override
                        public void onComplete(@NonNull SVGAVideoEntity videoItem) {
                            SVGADrawable drawable = new SVGADrawable(videoItem);
                            svgaPlayer.setImageDrawable(drawable);
                            // A single loop means onFinished fires once, and that call is what
                            // drives onComplete.
                            svgaPlayer.setLoops(1);

                            svgaPlayer.c();

                            svgaPlayer.setCallback(new SVGACallback() {
                                @Override
                                public void onFinished() {
                                    // 标记播放结束
                                    svgaContainer.setVisibility(View.GONE);
                                    isSvgaPlaying = false;
                                    // The callback is removed before onComplete so a later
                                    // playback on the same player cannot re-run this completion.
                                    svgaPlayer.setCallback(null);

                                    if (onComplete != null) {
                                        onComplete.run();
                                    }
                                }

                                @Override
                                public void onRepeat() {
                                }

                                public void onPause() {
                                }

                                @Override
                                public void onStep(int i, double v) {
                                }
                            });
                        }

                        @Override
                        public void onError() {
                            // 错误时也要标记结束
                            svgaContainer.setVisibility(View.GONE);
                            isSvgaPlaying = false;

                            if (onComplete != null) {
                                onComplete.run();
                            }
                        }
                    },
                    true
            );
        } catch (FileNotFoundException e) {
            svgaContainer.setVisibility(View.GONE);
            isSvgaPlaying = false;

            if (onComplete != null) {
                onComplete.run();
            }
        }

    }

    /**
     * Takes one queued record and starts its reveal. The guard lets only one record run at a time;
     * pause is checked by onMessageEvent and resumeTask before they call, not here.
     */
    private void processNextMessage() {
        if (isProcessingMessage || pendingMessages.isEmpty() || isAnimating) {
            return;
        }

        isProcessingMessage = true;
        CustodyMsg record = pendingMessages.poll();

        // The queue was checked as non-empty, so null here can only be a queued null element; the
        // flag is released and the next entry tried.
        if (record == null) {
            isProcessingMessage = false;
            processNextMessage();
            return;
        }

        // Shows grab progress as grabbed/total, for example "3/10".
        tvAutoCount.setText(record.getGradCount() + "/" + record.getCustodyCount());
        // The task's last grab (isStopTask 1) slides to the end card once its flips are done.
        isShowAutoOver = record.getIsStopTask() == 1;

        // The center can be empty after clearAutoViews; the three-card layout is then rebuilt
        // before binding.
        View currentCenter = flAutoCenter.getChildAt(0);
        if (currentCenter == null) {
            initDefaultCards();
            currentCenter = flAutoCenter.getChildAt(0);
        }
        // Binding and flipping act on the same view; after this the flip chain, not this method,
        // decides when the next record may start.
        bindRealItemView(currentCenter, record);

        performResultFlip(currentCenter, record);
    }


    // 结束按钮点击
    private void onStopClick(View v) {
        if (isCustodyEnded) {
            // 1. 托管已结束 -> 只清理界面和本地状态，不调接口
            isRunning = false;
            isPaused = false;
            IMEvent.sIsAutoGrabBusy = false;
            if (isEventBusRegistered) {
                EventBus.getDefault().unregister(this);
                isEventBusRegistered = false;
            }
            clearAutoViews();
            if (listener != null) {
                listener.onAutoStop();
            }
        } else {
            // 2. 托管进行中 -> 调用接口停止
            stop();
        }
    }

    /** The host dialog has closed; each opening makes its own manager, so this one stops listening. */
    public void destroy() {
        isDestroyed = true;
        if (isEventBusRegistered) {
            EventBus.getDefault().unregister(this);
            isEventBusRegistered = false;
        }
    }

    // ========== 托管暂停 ==========
    public void pause() {
        // Needs a running, unpaused session. The task ID comes from a fresh user-info request, and
        // state changes only if pauseTask's request succeeds. A failed lookup leaves everything
        // unchanged and shows nothing.
        if (!isRunning || isPaused || isDestroyed) return;

        getCurrentTaskID(new TaskIDCallback() {
            @Override
            public void onSuccess(PhoneLoginAPi.Bean userBean) {
                pauseTask(userBean.getCustodyTaskID());
            }

            @Override
            public void onError(String error) {
            }
        });
    }

    // ========== 托管继续 ==========
    public void resume() {
        // Mirror of pause for a paused session; resumeTask then plays any records queued while
        // paused.
        if (!isRunning || !isPaused || isDestroyed) return;

        getCurrentTaskID(new TaskIDCallback() {
            @Override
            public void onSuccess(PhoneLoginAPi.Bean userBean) {
                resumeTask(userBean.getCustodyTaskID());
            }

            @Override
            public void onError(String error) {
            }
        });
    }

    // ========== 托管停止 ==========
    public void stop() {
        // Paused sessions can also be stopped, since only isRunning and isDestroyed are checked.
        if (!isRunning || isDestroyed) return;

        getCurrentTaskID(new TaskIDCallback() {
            @Override
            public void onSuccess(PhoneLoginAPi.Bean userBean) {
                stopTask(userBean.getCustodyTaskID());
            }

            @Override
            public void onError(String error) {
            }
        });
    }

    // ========== 获取当前的用户的taskID ==========
    private void getCurrentTaskID(TaskIDCallback callback) {
        // Re-reads the user info from the server and stores it as the cached login JSON, which the
        // exclusive-packet binding also reads. Success needs code 200, data, and a non-zero
        // custody task ID; any other outcome reaches onError with a message.
        EasyHttp.post(AppApplication.getInstance())
                .api(new PhoneLoginAPi())
                .request(new OnHttpListener<HttpData<PhoneLoginAPi.Bean>>() {

                    @Override
                    public void onHttpSuccess(@NonNull HttpData<PhoneLoginAPi.Bean> result) {
                        if (result.getCode() == 200 && result.getData() != null) {
                            LoginLogic.saveUserLoginInfo(GsonUtils.toJson(result.getData()));
                            PhoneLoginAPi.Bean userBean = result.getData();
                            if (userBean.getCustodyTaskID() != 0) {
                                if (callback != null) {
                                    callback.onSuccess(result.getData());
                                }
                            } else {
                                if (callback != null) callback.onError("taskID invalid");
                            }
                        } else {
                            if (callback != null) callback.onError(result.getMessage());
                        }
                    }

                    @Override
                    public void onHttpFail(@NonNull Throwable throwable) {
                        if (callback != null) callback.onError(throwable.getMessage());
                    }
                });

    }

    // ========== 托管开始 ==========
    @SuppressLint("SetTextI18n")
    public void start(int currentCount, long totalCount) {
        // Ignored while a session is running. It resets the queues and the per-session flags, so
        // records or coupons left from a cleared session are dropped.
        if (isRunning || isDestroyed) return;

        currentIndex = 0;
        isRunning = true;
        isPaused = false;
        isAnimating = false;
        isDataReady = false;
        isProcessingMessage = false;
        isCustodyEnded = false;
        isEndPending = false;
        // Process-wide busy flag: set here and on resume, cleared on pause, stop, end or a pending
        // end; startCoinFlyAnimation sets it again for each grab.
        IMEvent.sIsAutoGrabBusy = true;

        pendingMessages.clear();
        pendingCouponQueue.clear();

        llAutoReady.setVisibility(View.GONE);
        llAutoMenu.setVisibility(View.VISIBLE);

        rlAutoStart.setVisibility(View.VISIBLE);

        tvAutoStatus.setText(R.string.s_cd_redDesc_auto_start);
        ivAutoStatus.setImageResource(R.drawable.icon_auto_pause);
        // The starting count comes from the caller until the first record or end event replaces
        // it.
        tvAutoCount.setText(currentCount + "/" + totalCount);

        initDefaultCards();

        // The flag ensures this call is made once per session. stopTask,
        // handleCustodyEndInternal and destroy clear it on their side.
        if (!isEventBusRegistered) {
            EventBus.getDefault().register(this);
            isEventBusRegistered = true;
        }

        if (listener != null) {
            listener.onAutoStart();
        }
    }

    // ========== 托管暂停写接口 ==========
    private void pauseTask(int taskId) {
        // The paused state and its UI change only on code 200 with data. Any other server answer
        // shows its message as a toast, and a network failure changes nothing.
        EasyHttp.post(AppApplication.getInstance())
                .api(new PauseAutoApi().setCustodyTaskID(taskId))
                .request(new OnHttpListener<HttpData<CommonBean.Bean>>() {
                    @Override
                    public void onHttpSuccess(@NonNull HttpData<CommonBean.Bean> result) {
                        if (result.getCode() == 200 && result.getData() != null) {
                            isPaused = true;
                            IMEvent.sIsAutoGrabBusy = false;
                            tvAutoStatus.setText(R.string.s_cd_redDesc_auto_pause);
                            ivAutoStatus.setImageResource(R.drawable.icon_auto_play);

                            if (listener != null) {
                                listener.onAutoPause();
                            }
                        } else {
                            Toaster.d(result.getMessage());
                        }
                    }

                    @Override
                    public void onHttpFail(@NonNull Throwable throwable) {
                    }
                });
    }

    // ========== 托管继续写接口 ==========
    private void resumeTask(int taskId) {
        EasyHttp.post(AppApplication.getInstance())
                .api(new ResumeAutoApi().setCustodyTaskID(taskId))
                .request(new OnHttpListener<HttpData<CommonBean.Bean>>() {
                    @Override
                    public void onHttpSuccess(@NonNull HttpData<CommonBean.Bean> result) {
                        if (result.getCode() == 200 && result.getData() != null) {
                            isPaused = false;
                            IMEvent.sIsAutoGrabBusy = true;

                            tvAutoStatus.setText(R.string.s_cd_redDesc_auto_start);
                            ivAutoStatus.setImageResource(R.drawable.icon_auto_pause);

                            if (listener != null) {
                                listener.onAutoResume();
                            }

                            // Records that arrived while paused were queued but not started; this
                            // plays the oldest if no record is already on screen.
                            if (!isProcessingMessage && !pendingMessages.isEmpty()) {
                                processNextMessage();
                            }
                        } else {
                            Toaster.d(result.getMessage());
                        }
                    }

                    @Override
                    public void onHttpFail(@NonNull Throwable throwable) {
                    }
                });


    }

    // ========== 托管结束写接口 ==========
    private void stopTask(int taskId) {
        // On success the session closes: flags cleared, subscription removed, the ready entry
        // shown again, the listener told to stop and refresh, then the cards removed. The listener
        // calls come before clearAutoViews, so they still see the cards.
        EasyHttp.post(AppApplication.getInstance())
                .api(new StopAutoApi().setCustodyTaskID(taskId))
                .request(new OnHttpListener<HttpData<CommonBean.Bean>>() {
                    @Override
                    public void onHttpSuccess(@NonNull HttpData<CommonBean.Bean> result) {
                        if (result.getCode() == 200 && result.getData() != null) {
                            isRunning = false;
                            isPaused = false;

                            IMEvent.sIsAutoGrabBusy = false;

                            if (isEventBusRegistered) {
                                EventBus.getDefault().unregister(AutoGrabManager.this);
                                isEventBusRegistered = false;
                            }

                            llAutoMenu.setVisibility(View.GONE);
                            llAutoReady.setVisibility(View.VISIBLE);

                            if (listener != null) {
                                listener.onAutoStop();
                                listener.onNeedRefreshList();
                            }

                            clearAutoViews();
                        } else {
                            Toaster.d(result.getMessage());
                        }
                    }

                    @Override
                    public void onHttpFail(@NonNull Throwable throwable) {
                    }
                });
    }

    /**
     * Empties all three containers and resets queue and end state, so a later start or end event
     * begins clean. The side containers become INVISIBLE and keep their layout space; the center
     * stays visible but empty.
     */
    private void clearAutoViews() {
        flAutoLeft.removeAllViews();
        flAutoCenter.removeAllViews();
        flAutoRight.removeAllViews();

        flAutoLeft.setVisibility(View.INVISIBLE);
        flAutoRight.setVisibility(View.INVISIBLE);

        currentCenterView = null;
        isPlaceholderShown = false;
        pendingMessages.clear();
        pendingCouponQueue.clear();
        isProcessingMessage = false;
        isLastPacketProcessed = false; // 重置
        isShowAutoOver = false;
        custodyEndData = null;
        isCustodyEnded = false;
        isEndPending = false;
    }

    // ========== 事件监听 ==========
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent<String> event) {
        if (isDestroyed || !isRunning) return;

        String event_name = event.getType();
        String recordJson = event.getData();

        // Events with no payload are dropped before any parsing.
        if (TextUtils.isEmpty(recordJson)) return;

        try {
            if ("custodyEnd".equals(event_name)) {
                // 这里只更新计数并标记，不立即显示
                handleCustodyEnd(recordJson);
            } else if ("redPackInfo".equals(event_name)) {
                CustodyMsg record = GsonUtils.fromJson(recordJson, CustodyMsg.class);
                if (record != null) {
                    // The record is queued before the full-return check. If getFullReturnBalance
                    // is null or not a number, parseLong throws into the catch below and only the
                    // dialog update is lost.
                    pendingMessages.offer(record);

                    if (!isPaused && !isProcessingMessage) {
                        processNextMessage();
                    }
                    // 检测全返金额
                    long fullReturnAmount;
                    fullReturnAmount = Long.parseLong(record.getFullReturnBalance());
                    if (fullReturnAmount > 0) {
                        // 通知界面更新全返弹窗内容
                        EventBus.getDefault().post(new MessageEvent<>("updateReturnDialog", String.valueOf(record.getFullReturnBalance())));
                        LogUtil.e("AutoGrabManager", "托管抢包含全返金额, 已 post updateReturnDialog: " + record.getFullReturnBalance());
                    }
                }
            }
        } catch (Exception e) {
            LogUtil.e("custodyMsg", "解析消息失败: " + e.getMessage());
        }
    }

    /**
     * 处理托管结束消息：只暂存数据并标记，等当前动画结束后再真正结束
     */
    private void handleCustodyEnd(String recordJson) {
        // Stores the end data and sets isEndPending. If the summary card is already showing, it is
        // refilled at once; if nothing is playing or queued, the end is applied now; otherwise
        // finishMoveToNext applies it after the queue drains.
        if (isDestroyed) return;

        // 1. 解析结束数据（用于刷新结束卡片的内容）
        try {
            // If parsing throws, custodyEndData keeps its earlier value, but the pending flag
            // below is still set.
            CustodyMsg endData = GsonUtils.fromJson(recordJson, CustodyMsg.class);
            // 先更新一下底部的计数
            tvAutoCount.setText(endData.getGradCount() + "/" + endData.getCustodyCount());
            custodyEndData = endData; // 暂存
        } catch (Exception e) {
            LogUtil.e("AutoGrabManager", "解析custodyEnd失败: " + e.getMessage());
        }

        // 2. 不立即结束，标记一下即可
        isEndPending = true;
        // The busy flag is released as soon as the end is announced, even while remaining cards
        // still play.
        IMEvent.sIsAutoGrabBusy = false;

        // 如果已经处于结束展示阶段，就立即刷新结束卡片的数据
        if (isCustodyEnded) {
            if (currentCenterView != null) {
                updateOverCard(currentCenterView, custodyEndData);
            }
        } else if (!isAnimating && !isProcessingMessage && pendingMessages.isEmpty()) {
            // 当前没有动画和积压消息，直接结束
            handleCustodyEndInternal();
        }
    }

    /**
     * 真正执行结束逻辑
     */
    private void handleCustodyEndInternal() {
        // 标记为已结束
        isCustodyEnded = true;
        // With isRunning false, onMessageEvent drops any further event even before the
        // subscription is removed.
        isRunning = false;
        isPaused = false;

        // 清空剩余队列
        pendingMessages.clear();
        isProcessingMessage = false;

        isEndPending = false; // 重置标记

        // 取消注册EventBus
        if (isEventBusRegistered) {
            EventBus.getDefault().unregister(this);
            isEventBusRegistered = false;
        }

        // 隐藏暂停/继续按钮区
        if (rlAutoStart != null) {
            rlAutoStart.setVisibility(View.GONE);
        }

        if (tvAutoStatus != null) {
            tvAutoStatus.setText(StringUtils.getString(R.string.s_auto_status_end));
        }

        // 通知托管彻底结束
        if (listener != null) {
            listener.onAllGrabbed();
        }

        if (listener != null) {
            listener.onSingleGrabFinished();
        }
    }

    public void setOnAutoGrabListener(OnAutoGrabListener listener) {
        this.listener = listener;
    }

    /**
     * End of one record's flip chain: step state is reset, an "AutoGrabBusyState" false event is
     * posted, and the listener is told the flips are done. The slide still waits for
     * notifyFullReturnDialogDismissed.
     */
    private void finishAllFlips() {
        LogUtil.e("[DEBUG_TIMING]", "[Auto] finishAllFlips 入口（所有翻牌/SVGA/金币已结束），触发 onPacketFlipFinished");
        hasPendingFlips = false;
        pendingRecord = null;
        pendingFlipStep = 0;

        EventBus.getDefault().post(new MessageEvent<>("AutoGrabBusyState", "false"));

        if (listener != null) {
            listener.onPacketFlipFinished();
        }
    }

    /**
     * 分步翻牌：普通金额 -> 彩金 -> 尾数奖励，逐步翻到下一面
     */
    private void performNextFlip() {
        // Moves the chain one step: from the plain face to the bonus face when there is a coupon
        // reward, then to the last-digit face when there is one. With coupon "300" at multiple "3"
        // and last digit "50", step 1 goes to 2 (bonus rolls 100→300), then step 2 goes to 3
        // (+50), then the chain finishes.
        if (!hasPendingFlips || pendingRecord == null) {
            finishAllFlips();
            return;
        }

        long amount;
        String title;
        int bgRes;
        // Without a coupon the chain jumps from step 1 straight to step 3; without either reward
        // it finishes at once.
        if (pendingFlipStep == 1) {
            if (pendingHasCouponRewards) {
                float multiple = Float.parseFloat(pendingRecord.getCouponMultiple());
                amount = Long.parseLong(pendingRecord.getCouponRewards());
                title = context.getString(R.string.s_cd_redDesc_result_title_bonus, String.valueOf((int) multiple));
                bgRes = R.drawable.bg_result_bonus;
                pendingFlipStep = 2;
            } else if (pendingHasLastNumber) {
                amount = Long.parseLong(pendingRecord.getLastDigitRewardAmount());
                title = context.getString(R.string.s_cd_redDesc_result_title_cash);
                bgRes = R.drawable.bg_result_cash;
                pendingFlipStep = 3;
            } else {
                finishAllFlips();
                return;
            }
        } else if (pendingFlipStep == 2 && pendingHasLastNumber) {
            amount = Long.parseLong(pendingRecord.getLastDigitRewardAmount());
            title = context.getString(R.string.s_cd_redDesc_result_title_cash);
            bgRes = R.drawable.bg_result_cash;
            pendingFlipStep = 3;
        } else {
            finishAllFlips();
            return;
        }
        // Adds each revealed reward to the total, which started at the plain grab amount.
        pendingTotalAmount += amount;

        // If the center card has been removed (for example by clearAutoViews) the chain ends
        // instead of flipping.
        View card = flAutoCenter.getChildAt(0);
        if (card == null) {
            finishAllFlips();
            return;
        }

        FrameLayout backView = card.findViewById(R.id.fl_back);
        FrameLayout bonusView = card.findViewById(R.id.fl_special_bonus);
        FrameLayout lastView = card.findViewById(R.id.fl_special_last);

        // fromView：当前显示的一面；toView：翻过去后显示的一面
        View fromView;
        View toView;
        if (pendingFlipStep == 2) {
            fromView = backView;
            toView = bonusView;
        } else if (pendingFlipStep == 3) {
            // The last-digit face turns from whichever face is showing: the bonus face if one was
            // shown, otherwise the plain face.
            fromView = pendingHasCouponRewards ? bonusView : backView;
            toView = lastView;
        } else {
            fromView = null;
            toView = null;
        }

        if (fromView == null || toView == null) {
            finishAllFlips();
            return;
        }

        // 新一面的内容要抵消卡片翻转后的镜像
        float rotation = card.getRotationY() % 360;
        float faceRotation = ((rotation < 0 ? rotation + 360 : rotation) + 180) % 360;

        if (toView == bonusView) {
            TextView tvTitle = toView.findViewById(R.id.redWars_bonus_tv);
            ShapeTextView tvMoney = toView.findViewById(R.id.redWars_bonus_money_tv);
            ImageView ivBg = toView.findViewById(R.id.rd_bonus_bg);
            tvTitle.setText(title);
            // 先显示倍数前的金额，翻完后再滚动到彩金
            double multiple = Double.parseDouble(pendingRecord.getCouponMultiple());
            // The bonus face first shows the reward before its multiple, rounded: 300 / 3 shows
            // +100. The value is kept in the tag for the roll.
            long baseAmount = Math.round(Double.parseDouble(pendingRecord.getCouponRewards()) / multiple);
            tvMoney.setText("+" + CurrencyFormatter.formatPhpAmount(baseAmount, false));
            tvMoney.setTag(baseAmount);
            ivBg.setImageResource(bgRes);
            View bonusArea = toView.findViewById(R.id.ll_bonus_area);
            if (bonusArea != null) {
                bonusArea.setRotationY(faceRotation);
            }
        } else if (toView == lastView) {
            TextView tvTitle = toView.findViewById(R.id.redWars_last_tv);
            TextView tvMoney = ((ShapeTextView) toView.findViewById(R.id.redWars_last_money_tv));
            ImageView ivBg = toView.findViewById(R.id.rd_last_bg);
            tvTitle.setText(title);
            tvMoney.setText("+" + CurrencyFormatter.formatPhpAmount(amount, false));
            ivBg.setImageResource(bgRes);
            View lastArea = toView.findViewById(R.id.ll_last_area);
            if (lastArea != null) {
                lastArea.setRotationY(faceRotation);
            }
        }

        // All faces are hidden and only the current one shown, so the flip always starts from the
        // face left by the previous step.
        card.findViewById(R.id.fl_front).setVisibility(View.GONE);
        backView.setVisibility(View.GONE);
        bonusView.setVisibility(View.GONE);
        lastView.setVisibility(View.GONE);
        fromView.setVisibility(View.VISIBLE);

        // Final when the last-digit face is about to show, or when there is no last-digit reward
        // after the bonus.
        boolean isLastStep = pendingFlipStep >= 3 || !pendingHasLastNumber;
        flipView(card, new FlipCallback() {
            @Override
            public void onFlipHalf() {
                // 翻到一半时切换到新的一面
                fromView.setVisibility(View.GONE);
                toView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFlipEnd(boolean isFinal) {
                Runnable next = isLastStep ? AutoGrabManager.this::finishAllFlips : AutoGrabManager.this::performNextFlip;
                if (toView == bonusView) {
                    ShapeTextView bonusMoney = toView.findViewById(R.id.redWars_bonus_money_tv);
                    Object tag = bonusMoney.getTag();
                    // If the tag is missing or not a Long, the roll starts from 0.
                    long startAmount = tag instanceof Long ? (Long) tag : 0L;
                    startBonusMoneyRollAnimation(bonusMoney, startAmount, amount, next);
                } else {
                    next.run();
                }
            }
        });
    }

    // 彩金金额滚动动画
    private void startBonusMoneyRollAnimation(ShapeTextView bonusMoney, long startAmount, long endAmount, Runnable onComplete) {
        // Rolls over 800 ms with deceleration. The end listener writes the exact amount and clears
        // the tag before the next step runs.
        ValueAnimator animator = ValueAnimator.ofFloat(startAmount, endAmount);
        animator.setDuration(800);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(animation -> onBonusRollUpdate(bonusMoney, animation));
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                bonusMoney.setText("+" + CurrencyFormatter.formatPhpAmount(endAmount, false));
                bonusMoney.setTag(null);
                if (onComplete != null) onComplete.run();
            }
        });
        animator.start();
    }

    // 金币飞入钱包后更新余额
    private void updateBalance(long amount, long lose, float f, boolean isFinalSettlement, Runnable callback) {
        // 1. 获取当前余额
        String formattedBalance = tvBalance.getText().toString();
        String numericText = formattedBalance.replaceAll("[, .]", "");
        long initialAmount = 0;
        try {
            initialAmount = Math.round(Double.parseDouble(numericText));
        } catch (NumberFormatException e) {
        }

        // 显示本轮收入
        if (tvIncomeAmount != null) {
            String formattedAmount = "+" + CurrencyFormatter.formatPhpAmount(amount, true);
            tvIncomeAmount.setText(formattedAmount);
            tvIncomeAmount.setVisibility(View.VISIBLE);
            tvIncomeAmount.setAlpha(1.0f);
            tvIncomeAmount.setScaleX(1.0f);
            tvIncomeAmount.setScaleY(1.0f);
        }

        // 最终结算且有亏损时走亏损展示
        if (isFinalSettlement && lose != 0) {
            // 最终结算需要扣除手续费
            long handlingFee = (long) f;
            long finalDisplayNumber = initialAmount + amount - handlingFee;
            long balanceAfterLoss = finalDisplayNumber - lose;

            // 开始数字滚动动画
            ValueAnimator balanceAnimator = ValueAnimator.ofFloat(initialAmount, finalDisplayNumber);
            balanceAnimator.setDuration(800);
            balanceAnimator.setInterpolator(new DecelerateInterpolator());
            balanceAnimator.addUpdateListener(animation -> {
                float value = (float) animation.getAnimatedValue();
                long displayAmount = Math.round(value);
                tvBalance.setText(CurrencyFormatter.formatPhpAmountNoUnit(displayAmount, true));
            });

            balanceAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // 1. 补全最终余额
                    tvBalance.setText(CurrencyFormatter.formatPhpAmountNoUnit(finalDisplayNumber, true));

                    // 2. 隐藏收益提示
                    if (tvIncomeAmount != null) tvIncomeAmount.setVisibility(View.GONE);

                    // 3. 展示亏损金额
                    if (tvLossAmount != null) {
                        tvLossAmount.setText("-" + CurrencyFormatter.formatPhpAmount(lose, true));
                        tvLossAmount.setVisibility(View.VISIBLE);
                    }

                    if (listener != null) listener.onBalanceUpdate(CurrencyFormatter.formatPhpAmountNoUnit(balanceAfterLoss, true));

                    // 4. 回调通知
                    if (callback != null) callback.run();
                }
            });

            balanceAnimator.start();

        } else {
            // 普通情况，直接滚动到最终余额
            long newBalance = initialAmount + amount;
            // 最终结算扣除手续费
            if (isFinalSettlement) newBalance -= (long) f;
            long finalBalance = newBalance;

            ValueAnimator balanceAnimator = ValueAnimator.ofFloat(initialAmount, finalBalance);
            balanceAnimator.setDuration(800);
            balanceAnimator.setInterpolator(new DecelerateInterpolator());
            balanceAnimator.addUpdateListener(this::onBalanceRollUpdate);
            balanceAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    tvBalance.setText(CurrencyFormatter.formatPhpAmountNoUnit(finalBalance, true));
                    if (tvIncomeAmount != null) tvIncomeAmount.setVisibility(View.GONE);
                    if (tvLossAmount != null) tvLossAmount.setVisibility(View.GONE);

                    if (listener != null) listener.onBalanceUpdate(CurrencyFormatter.formatPhpAmountNoUnit(finalBalance, true));
                    // callback runs last, after the label and listener hold the final value; in
                    // the grab flow it is performNextFlip.
                    if (callback != null) callback.run();
                }
            });
            balanceAnimator.start();
        }
    }

    /**
     * 仅创建占位卡片并设置为暂停状态，不立即开始翻牌
     */
    public void showPlaceholderOnly(int currentCount, int totalCount) {
        // Opens a session in the paused state with placeholder cards. Records arriving now are
        // queued but not played until resume succeeds. Unlike start, it leaves the queues, the
        // pause button's visibility and the busy flag untouched.
        if (isDestroyed) return;

        // 1. 设置托管状态（暂停）
        isRunning = true;
        isPaused = true;
        isEndPending = false;

        // 2. 注册EventBus，监听消息
        if (!isEventBusRegistered) {
            EventBus.getDefault().register(this);
            isEventBusRegistered = true;
        }

        // 3. UI切换
        llAutoReady.setVisibility(View.GONE);
        llAutoMenu.setVisibility(View.VISIBLE);
        tvAutoStatus.setText(R.string.s_cd_redDesc_auto_pause);
        ivAutoStatus.setImageResource(R.drawable.icon_auto_play);
        tvAutoCount.setText(currentCount + "/" + totalCount);

        // 4. 仅初始化默认占位卡片
        initDefaultCards();
    }

    // 收到券数据，加入队列等待播放
    public void onCouponReceived(List<PhoneLoginAPi.CouponsRecord> couponRecords) {
        // Null or empty lists are ignored; each non-empty list later becomes one "getCoupons"
        // effect and one coupon display.
        if (couponRecords == null || couponRecords.isEmpty()) return;

        pendingCouponQueue.offer(couponRecords);
        LogUtil.e("AutoGrabManager", "收到giveCoupons，加入队列，当前队列大小 = " + pendingCouponQueue.size());
    }

    /**
     * onSuccess is only called with a non-zero custody task ID.
     */
    public interface TaskIDCallback {
        void onSuccess(PhoneLoginAPi.Bean userBean);

        void onError(String error);
    }

    public interface OnAutoGrabListener {
        void onAutoStart();

        void onAutoPause();

        void onAutoResume();

        void onGrabFailed(int code, String error);

        void onAutoStop();

        void onAllGrabbed();

        // 单个包抢完后的回调
        void onSingleGrabFinished();

        // 所有翻牌动画结束
        void onPacketFlipFinished();

        void onNeedRefreshList();

        void onBalanceUpdate(String balance);
    }

    /**
     * 翻转动画回调
     */
    public interface FlipCallback {
        void onFlipHalf();      // 翻到一半（换面时机）
        void onFlipEnd(boolean isFinal);        // 翻转结束
    }

    /**
     * Join point built on first use and then reused; volatile lets a thread that reads it outside
     * the lock see the fully built object.
     */
    private volatile AndroidAopJoinPoint setupClickListeners$$0bc0a852851e0a75f964542b4ecac7e0$$AndroidAOPField;

    /**
     * Goes through the join point, so the SingleClick aspect runs before the body.
     */
    @SingleClick
    @AopKeep(keepName = "setupClickListeners")
    private void setupClickListeners() {
        // Double-checked: the lock is taken only when the field is still null, and the second
        // check stops two threads from each building a join point.
        if (setupClickListeners$$0bc0a852851e0a75f964542b4ecac7e0$$AndroidAOPField == null) {
            synchronized (this) {
                if (setupClickListeners$$0bc0a852851e0a75f964542b4ecac7e0$$AndroidAOPField == null) {
                    AndroidAopJoinPoint point = new AndroidAopJoinPoint("com_gardera_daxin_manager_AutoGrabManager$Invoke3c921636cfa6537c80f69ef41aa43c7a",
                            AutoGrabManager.class, "setupClickListeners", "setupClickListeners$$0bc0a852851e0a75f964542b4ecac7e0$$AndroidAOP", this);
                    point.k = new String[0];
                    point.c_3 = new Class[0];
                    point.e = new String[0];
                    point.d = void.class;
                    point.c(new AutoGrabManager$Invoke3c921636cfa6537c80f69ef41aa43c7a());
                    setupClickListeners$$0bc0a852851e0a75f964542b4ecac7e0$$AndroidAOPField = point;
                }
            }
        }
        setupClickListeners$$0bc0a852851e0a75f964542b4ecac7e0$$AndroidAOPField.b(null);
    }

    /**
     * The listener setup itself, reached only through the join point above.
     */
    @AopKeep(keepName = "setupClickListeners$$0bc0a852851e0a75f964542b4ecac7e0$$AndroidAOP")
    public final void setupClickListeners$$0bc0a852851e0a75f964542b4ecac7e0$$AndroidAOP() {
        // 暂停 / 继续按钮
        rlAutoStart.setOnClickListener(v -> onPauseResumeClick(v));

        // 结束按钮
        rlAutoEnd.setOnClickListener(v -> onStopClick(v));
    }

    // ========== 金币飞入钱包 ==========
    private void startCoinFlyAnimation(long grabAmount, long lost, float private_fee, Runnable onComplete, boolean isFinalSettlement) {
        // The busy flag and the "AutoGrabBusyState" true event are sent before the view checks, so
        // they go out even when the flight is skipped. Missing views skip both the flight and the
        // balance update.
        IMEvent.sIsAutoGrabBusy = true;
        EventBus.getDefault().post(new MessageEvent<>("AutoGrabBusyState", "true"));

        if (rootContainer == null || ivMyWallet == null || tvBalance == null) {
            if (onComplete != null) onComplete.run();
            return;
        }
        // Coins left from an earlier flight are cleared before a new helper replaces the old one.
        if (coinFlyHelper != null) coinFlyHelper.clearAllCoins();

        coinFlyHelper = new CoinFlyAnimationHelper(context, rootContainer);
        coinFlyHelper.setOnCoinAnimationListener(new CoinFlyAnimationHelper.OnCoinAnimationListener() {
            @Override
            public void onCoinFlyStart() {
                // 播放金币音效
                if (isOpenSound) {
                    soundManager.playSound(11, 3);
                }
                rlWallet.setVisibility(View.VISIBLE);
            }

            @Override
            public void onCoinArrived(int arrivedCount) {
                if (ivMyWallet != null) animateWalletPulse(ivMyWallet);
            }

            @Override
            public void onAllCoinsArrived() {
                // The balance roll starts only once every coin has landed, and onComplete is
                // passed through so the next flip waits for the roll to finish.
                updateBalance(grabAmount, lost, private_fee, isFinalSettlement, onComplete);
            }

            @Override
            public void onCoinFlyEnd() {}
        });

        coinFlyHelper.startCoinFlyAnimation(coinStart, ivMyWallet, 3, 50);
    }

    /**
     * Each arriving coin scales the wallet icon 1 → 1.1 → 1 over 200 ms.
     */
    private void animateWalletPulse(View view) {
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(view, "scaleX", 1f, 1.1f, 1f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(view, "scaleY", 1f, 1.1f, 1f);
        AnimatorSet set = new AnimatorSet();
        set.setDuration(200);
        set.playTogether(scaleX, scaleY);
        set.start();
    }

    /**
     * 首次翻牌：预设背面数据后翻转中心卡片
     */
    private void performResultFlip(View myCardView, CustodyMsg record) {
        LogUtil.e("[DEBUG_TIMING]", "[Auto] performResultFlip 开始 [step=首次翻牌]");
        // 1. 复位卡片角度
        myCardView.setRotationY(0);

        // 2. 复位内部扭曲
        myCardView.findViewById(R.id.fl_front).setRotationY(0);
        myCardView.findViewById(R.id.fl_back).setRotationY(0);

        // 3. 确保初始状态是正面可见、背面隐藏
        myCardView.findViewById(R.id.fl_front).setVisibility(View.VISIBLE);
        myCardView.findViewById(R.id.fl_back).setVisibility(View.GONE);

        // 4. 翻转前预设背面数据
        setupBackView(myCardView, record);

        // 5. 开始翻转动画
        flipView(myCardView, new FlipCallback() {
            @Override
            public void onFlipHalf() {
                // 翻到一半时显示背面
                myCardView.findViewById(R.id.fl_front).setVisibility(View.GONE);
                myCardView.findViewById(R.id.fl_back).setVisibility(View.VISIBLE);
            }

            @Override
            public void onFlipEnd(boolean isFinal) {
                // 记录分步翻牌状态，继续翻彩金/尾数面
                pendingRecord = record;
                pendingHasCouponRewards = !TextUtils.isEmpty(record.getCouponRewards()) && !record.getCouponRewards().equals("0");
                pendingHasLastNumber = !TextUtils.isEmpty(record.getLastDigitRewardAmount()) && !record.getLastDigitRewardAmount().equals("0");
                pendingTotalAmount = record.getAmount();
                pendingFlipStep = 1;
                hasPendingFlips = true;
                // The grab's coins fly to the wallet and its balance rolls (less the bomb payout
                // and fee) before the reward faces.
                startCoinFlyAnimation(record.getAmount(), record.getLandmineAmount(), record.getHandlingFee(),
                        AutoGrabManager.this::performNextFlip, true);
            }
        });
    }


    /**
     * Writes the plain result face: the standard title, "+" with the grabbed amount, and the
     * reward background.
     */
    private void setupBackView(View card, CustodyMsg record) {
        // 绑定背面控件
        TextView tvCardTitle = card.findViewById(R.id.redWars_back_name_tv);
        TextView tvCardAmount = card.findViewById(R.id.redWars_back_money_tv);
        ImageView ivCardBg = card.findViewById(R.id.rd_wars_back_bg);

        long amount = record.getAmount();
        tvCardTitle.setText(context.getString( R.string.s_cd_redDesc_result_title));
        tvCardAmount.setText("+" + CurrencyFormatter.formatPhpAmount(amount, false));
        ivCardBg.setImageResource(R.drawable.bg_result_reward);
    }

    // ========== 显示占位卡片 ==========
    private void showPlaceholder() {
        View placeholder = createPlaceholderView();
        flAutoCenter.removeAllViews();
        flAutoCenter.addView(placeholder);
        currentCenterView = placeholder;
        isPlaceholderShown = true;

        flAutoLeft.removeAllViews();
        flAutoRight.removeAllViews();
        flAutoLeft.setVisibility(View.INVISIBLE);
        flAutoRight.setVisibility(View.INVISIBLE);
    }

    // 更新结束卡片数据
    private void updateOverCard(View overCard, CustodyMsg endData) {
        final TextView tvCount = overCard.findViewById(R.id.tv_total_count);
        final TextView tvAmount = overCard.findViewById(R.id.tv_auto_amount);
        final LinearLayout llAutoDesc = overCard.findViewById(R.id.auto_desc_ll);

        tvCount.setText(context.getString(R.string.s_auto_end_count, endData.getGradCount(), endData.getCustodyCount()));

        // 收入 = 抢包金额 + 尾数奖励 + 彩金；支出 = 发包金额 + 手续费
        long totalProfit = Long.parseLong(endData.getGradAmount())
                + (TextUtils.isEmpty(endData.getLastDigitRewardAmount()) ? 0L : Long.parseLong(endData.getLastDigitRewardAmount()))
                + (TextUtils.isEmpty(endData.getCouponRewards()) ? 0L : Long.parseLong(endData.getCouponRewards()));

        long totalLoss = Long.parseLong(endData.getSendAmount())
                + (long) endData.getHandlingFee();

        tvAmount.setText(CurrencyFormatter.formatPhpAmount(totalProfit, false));
        llAutoDesc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An end record without a positive ID leaves the detail link doing nothing.
                if (endData.getId() <= 0) {
                    return;
                }
                HostingDetailActivity.start(AppApplication.getInstance(), String.valueOf(endData.getId()), String.valueOf(totalProfit), String.valueOf(totalLoss));
            }
        });
    }

    /**
     * The only way forward after a record's flips: coupon effects, the slide and the release of
     * isProcessingMessage all follow from here. Until it is called, the next queued record waits.
     */
    public void notifyFullReturnDialogDismissed() {
        LogUtil.e("[DEBUG_TIMING]", "[Auto] notifyFullReturnDialogDismissed 被调用，准备 continueAfterReturnDialog");
        if (isDestroyed) return;
        continueAfterReturnDialog();
    }

    /**
     * Plays every queued coupon list first, if any, then slides to the next card or to the summary
     * card. onSingleGrabFinished is called right after the slide starts, not after it ends.
     */
    private void continueAfterReturnDialog() {
        LogUtil.e("[DEBUG_TIMING]", "[Auto] continueAfterReturnDialog: pendingCouponQueue.size=" + pendingCouponQueue.size() + ", isShowAutoOver=" + isShowAutoOver);
        if (!pendingCouponQueue.isEmpty()) {
            playCouponAnimationsIfAny(() -> {
                if (isShowAutoOver) {
                    performSlideToNext(true, null);// 滑到结束卡片
                } else {
                    performSlideToNext(false, null);// 滑到下一张
                }

                if (listener != null) listener.onSingleGrabFinished();
            });
            return;
        }

        // 无券动画时直接滑动
        if (isShowAutoOver) {
            performSlideToNext(true, null);// 滑到结束卡片
        } else {
            performSlideToNext(false, null);// 滑到下一张
        }
        if (listener != null) listener.onSingleGrabFinished();
    }


    /**
     * Ignored once the session has ended or when it is not running. Otherwise it toggles through
     * pause or resume, which change state only after the server confirms.
     */
    private void onPauseResumeClick(View v) {
        if (!isCustodyEnded) {
            if (isRunning && !isPaused) {
                pause();
            } else if (isRunning && isPaused) {
                resume();
            }
        }
    }

    // 中心卡片上移淡出，右侧卡片移到中心
    private void performSlideToNext(boolean isEndMode, Runnable onComplete) {
        if (isDestroyed) return;

        isAnimating = true;
        final float offsetX = KeyBoardObservable.dp2px(240);

        ObjectAnimator centerTranslateY = ObjectAnimator.ofFloat(flAutoCenter, "translationY", 0, -300);
        ObjectAnimator centerFadeOut = ObjectAnimator.ofFloat(flAutoCenter, "alpha", 1f, 0f);
        ObjectAnimator rightTranslateX = ObjectAnimator.ofFloat(flAutoRight, "translationX", offsetX, 0);
        ObjectAnimator rightScaleX = ObjectAnimator.ofFloat(flAutoRight, "scaleX", 0.8f, 1.0f);
        ObjectAnimator rightScaleY = ObjectAnimator.ofFloat(flAutoRight, "scaleY", 0.8f, 1.0f);
        ObjectAnimator rightFadeIn = ObjectAnimator.ofFloat(flAutoRight, "alpha", 0.6f, 1.0f);

        AnimatorSet set = new AnimatorSet();
        set.playTogether(centerTranslateY, centerFadeOut, rightTranslateX, rightScaleX, rightScaleY, rightFadeIn);
        set.setDuration(300);
        set.setInterpolator(new DecelerateInterpolator());

        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The summary slide comes from a record flagged as the task's last; every other
                // record continues the card row.
                if (isEndMode) {
                    finishMoveToNextEnd();
                } else {
                    finishMoveToNext();
                }
                // onComplete runs after the containers have been rearranged; the callers in this
                // class pass null.
                if (onComplete != null) onComplete.run();
            }
        });
        set.start();
    }

}
