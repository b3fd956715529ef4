/*
 * Builds and runs a dialog for a dice guessing red packet in a group chat: the user picks small or
 * big, a countdown runs to the packet's open time, then the dice result is fetched, the cup lid
 * lifts to show three dice, and a win or lose animation plays. Data flows from setData (packet
 * info, round history, remaining count, the user's own record) into setMessageData and
 * startCountdown. The countdown's end leads through endCountDown and a fixed delay chain to
 * requestResult, which polls until the result exists and then calls openLid. While the dialog is
 * shown, EventBus "refreshPlayer" events for the same packet update openTime and run setData
 * again. The inner AnimationController owns the frame animations built from downloaded files and
 * opens the detail page instead when they are not usable, and dismissing cancels the countdown,
 * unregisters from EventBus, clears the controller's pending steps and reports onFail.
 */
package com.gardera.daxin.ui_im.dialog.redPacket;

import android.animation.ObjectAnimator;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.adjust.sdk.AdjustEvent;
import com.airbnb.lottie.LottieAnimationView;
import com.blankj.utilcode.util.GsonUtils;
import com.flyjingfish.android_aop_core.annotations.SingleClick;
import com.hjq.base.BaseDialog;
import com.hjq.base.action.AnimAction;
import com.hjq.http.EasyHttp;
import com.hjq.http.exception.NullBodyException;
import com.hjq.http.listener.OnHttpListener;
import com.hjq.shape.view.ShapeTextView;
import com.hjq.toast.Toaster;
import com.gardera.daxin.R;
import com.gardera.daxin.app.AppActivity;
import com.gardera.daxin.app.AppApplication;
import com.gardera.daxin.http.api_im.GetResourceApi;
import com.gardera.daxin.http.api_im.redPacket.GrabRedPacketGroupApi;
import com.gardera.daxin.http.api_im.redPacket.RedPacketInfApi;
import com.gardera.daxin.http.glide.GlideApp;
import com.gardera.daxin.http.model.HttpData;
import com.gardera.daxin.manager.InitManager;
import com.gardera.daxin.manager.ResourceManager;
import com.gardera.daxin.manager.SoundEffectManager;
import com.gardera.daxin.ui_im.activity.chat.DiceDescActivity;
import com.gardera.daxin.ui_im.adapter.DiceHistoryAdapter;
import com.gardera.daxin.ui_im.bean.ChatDescToReadPacketDesc;
import com.gardera.daxin.ui_im.bean.MessageEvent;
import com.gardera.daxin.ui_im.bean.RedPacketMsgBody;
import com.gardera.daxin.ui_im.entity.EX;
import com.gardera.daxin.ui_im.logic.LoginLogic;
import com.gardera.daxin.utils.AvatarGenerator;
import com.gardera.daxin.utils.CurrencyFormatter;
import com.gardera.daxin.utils.LogUtil;
import com.gardera.daxin.widget.GlowScanView;

import io.openim.android.sdk.OpenIMClient;
import io.openim.android.sdk.listener.OnBase;
import io.openim.android.sdk.models.ConversationInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import com.gardera.daxin.http.model.ModelHelpers;

/**
 * Holds the listener interface and the Builder that does all the work; it keeps no state of its
 * own.
 */
public final class DiceWarsDialog {

    /**
     * Callbacks to the dialog's owner. In this code onFail fires when a grab fails and again on
     * every dismiss, so a listener can receive it more than once for one dialog.
     */
    public interface OnListener {
        void onConfirm(BaseDialog dialog);
        void onFail(BaseDialog dialog);
        void onDesc(BaseDialog dialog);
    }

    /**
     * Holds every view, timer and flag of one dialog. The constructor wires the views and starts
     * the first data request, and packetId is never reassigned, so one Builder serves exactly one
     * packet.
     */
    public static final class Builder
            extends BaseDialog.Builder<Builder> {
        private ImageView iv_guess_small,iv_guess_big,iv_dice1,iv_dice2,iv_dice3,iv_hint1,iv_hint2;

        /**
         * Chosen side, 1 for small and 2 for big. doGuess sends it as diceType, setData restores
         * it from the user's record, and setGuessType highlights a button only for these two
         * values.
         */
        private int mode = 1;
        private float  targetDown = 0.0f;   // 骰子杯的目标位置（停在原位的位置）
        private boolean isAnimating =false;
        /**
         * Sum of the three dice set by requestResult; for example, dice 2, 5 and 6 give 13.
         */
        private int points =  0   ;// 骰子点数
        /**
         * Packet id kept as a string and parsed with Integer.parseInt on each request, so it must
         * hold a decimal int. toDicePacketDesc treats -1 as having no detail page.
         */
        private String packetId;
        /**
         * Open time in Unix seconds as a string, or "0" when the countdown is already over.
         * onRedPacketUpdate refreshes it, and setData prefers it over the server value whenever it
         * is non-empty.
         */
        private String openTime;
        /**
         * Conversation id, used only to read the sound setting of the group conversation when the
         * dialog shows.
         */
        private String groupId;
        private Handler animHandler = new Handler(Looper.getMainLooper());
        private AppActivity activity;
        private TextView tv_players_over,tv_players_time;
        private ImageView dialog_close_iv;
        @Nullable
        private OnListener mListener;
        private TextView tv_players_number;
        private ShapeTextView tv_dice_amount;
        /**
         * Packet amount from the last setData response, shown through CurrencyFormatter.
         */
        private long amount = 0;
        private TextView tv_no_history;

        /**
         * Holds ten pre-inflated history items. setData fills the first N with round totals and
         * hides the rest, so at most ten rounds are shown.
         */
        private LinearLayout ll_dice_history;
        private ImageView iv_cupBase, iv_cupLid;
        private FrameLayout fl_diceArea;
        private LinearLayout ll_count_down;
        /**
         * Lid dragging stays off until openLid has lifted the lid; while it is false the touch
         * listener ignores all events.
         */
        private boolean isDraggable = false;
        // 拖动相关变量
        private float minTranslationY, maxTranslationY, lastTouchY;


        /**
         * Countdown image shown during the three-second opening phase and hidden again before the
         * result is requested.
         */
        private ImageView la_red_count_down;

        private DiceHistoryAdapter mAdapter;
        /**
         * The single active countdown. startCountdown cancels the previous one before replacing
         * it, and onDismiss cancels it.
         */
        private CountDownTimer countDownTimer;

        /**
         * isGrab means the current user already has a guess on this packet. It is set from their
         * record in setData or by a successful grab, blocks further grabs and gates the result
         * animation. isWin is set from the user's record once the result arrives.
         */
        private boolean isWin=false,isGrab=false;

        // 定义成员变量
        private LottieAnimationView la_shine;
        private ImageView iv_result_anim;
        private TextView tv_result_text, tv_result_amount;
        private GlowScanView glow_scan_view;
        private AnimationDrawable winAnimation, loseAnimation;
        //打开音效
        private boolean isOpenSound = true;
        /**
         * Makes the bottom sound play once per arrival at the resting position; it is re-armed as
         * soon as the lid is dragged up again.
         */
        private boolean isBottomSoundPlayed =false;// 标记是否已播放底部音效
        /**
         * Shared sound player, used by the lid drag and by the result animation inside
         * AnimationController.
         */
        private SoundEffectManager manager;
        /**
         * Created in the constructor and released by cleanup in onDismiss.
         */
        private AnimationController animationController;


        /**
         * Binds every view, sets up the lid drag, the ten history slots and the show and dismiss
         * listeners, then requests packet data at once. All these ids must exist in
         * dialog_chat_list_red_dice before setData runs.
         */
        public Builder(AppActivity activity,String packetId,String openTime,String groupId) {
            super(activity);
            this.activity = activity;
            this.packetId= packetId;
            this.openTime = openTime;
            this.groupId = groupId;
            setContentView(R.layout.dialog_chat_list_red_dice);
            setAnimStyle(AnimAction.ANIM_IOS);
            setGravity(Gravity.CENTER);
            tv_no_history = findViewById(R.id.tv_no_history);
            ll_dice_history = findViewById(R.id.ll_dice_history);
            ll_count_down = findViewById(R.id.ll_count_down);
            tv_players_time = findViewById(R.id.tv_players_time);
            tv_players_over = findViewById(R.id.tv_players_over);
            tv_players_number  = findViewById(R.id.tv_players_number);
            tv_dice_amount = findViewById(R.id.tv_dice_amount);
            fl_diceArea = findViewById(R.id.fl_diceArea);
            iv_cupBase = findViewById(R.id.iv_cupBase);
            iv_dice1 = findViewById(R.id.iv_dice1);
            iv_dice2 = findViewById(R.id.iv_dice2);
            iv_dice3 = findViewById(R.id.iv_dice3);
            iv_cupLid = findViewById(R.id.iv_cupLid);
            iv_guess_small = findViewById(R.id.iv_guess_small);
            iv_guess_big = findViewById(R.id.iv_guess_big);
            la_red_count_down = findViewById(R.id.la_red_count_down);
            dialog_close_iv = findViewById(R.id.dialog_close_iv);
            la_shine = findViewById(R.id.la_shine);
            iv_result_anim = findViewById(R.id.iv_result_anim);
            tv_result_text = findViewById(R.id.tv_result_text);
            tv_result_amount = findViewById(R.id.tv_result_amount);

            iv_hint1 = findViewById(R.id.iv_hint1);
            iv_hint2 = findViewById(R.id.iv_hint2);

            // Both guess buttons start non-clickable; setData makes them clickable only when the
            // server reports a remaining count of zero.
            iv_guess_small.setClickable(false);
            iv_guess_big.setClickable(false);

            setOnClickListener(iv_guess_small, iv_guess_big,dialog_close_iv);

            // 设置触摸监听
            iv_cupLid.setOnTouchListener((v, event) -> {

            // Returning false passes the event on, so the lid cannot be dragged before it has been
            // opened.
            if (!isDraggable) return false;

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Raw screen Y is used because the lid itself moves, so coordinates relative
                    // to the view would shift under the finger.
                    lastTouchY = event.getRawY();
                    return true;
                case MotionEvent.ACTION_MOVE:
                    // Each move adds only the change since the last event and then clamps it.
                    // Example: min -200, translation -50, delta +80 gives 30, which is clamped to
                    // 0, the closed position.
                    float deltaY = event.getRawY() - lastTouchY;
                    float newTranslationY = iv_cupLid.getTranslationY() + deltaY;


                    // 约束在允许范围内
                    newTranslationY = Math.max(minTranslationY, Math.min(maxTranslationY, newTranslationY));
                    iv_cupLid.setTranslationY(newTranslationY);

                    lastTouchY = event.getRawY();

                    // 检查是否到达底部且音效未播放
                    if (newTranslationY >= maxTranslationY && !isBottomSoundPlayed) {
                        // At the bottom, sound 10 plays once if sound is enabled; later moves that
                        // stay at the bottom do not replay it.
                        if(isOpenSound){
                            manager.playSound(10, 1.0f);
                        }
                        isBottomSoundPlayed = true;
                    } else if (newTranslationY < maxTranslationY) {
                        // Any position above the bottom re-arms the bottom sound.
                        isBottomSoundPlayed = false;
                    }


                    return true;
                case MotionEvent.ACTION_UP:

                    return true;
            }

            return false;
        });

            // 初始化杯盖位置
            iv_cupLid.setTranslationY(0);

            isDraggable = false;

            manager = SoundEffectManager.getInstance(activity);


            mAdapter = new DiceHistoryAdapter();

            // 动态添加item布局到LinearLayout
            for (int i = 0; i < 10; i++) {
                // Each slot is inflated with the history container as its parent but not attached,
                // and addView attaches it. Slots start INVISIBLE so they keep their space while
                // empty.
                View itemView = LayoutInflater.from(getContext()).inflate(R.layout.item_dice_history, ll_dice_history, false);
                itemView.setVisibility(View.INVISIBLE); // 默认隐藏
                ll_dice_history.addView(itemView);
            }

            // 加载提示背景图片
            InitManager.getAcceptLanguage(AppApplication.getInstance());
            // The same English hint images are set whatever the accept language.
            iv_hint1.setImageDrawable(getDrawable(R.drawable.bg_dice_hint_en));
            iv_hint2.setImageDrawable(getDrawable(R.drawable.bg_dice_hint2_en));

            // First packet info load; it runs again on each matching refresh event.
            setData();
            // ======== 初始化控制器 ========
            animationController = new AnimationController(
                    this,
                    getDialog(),
                    iv_result_anim,
                    la_shine,
                    tv_result_text,
                    tv_result_amount
            );


            // 添加弹框显示监听
            addOnShowListener(new BaseDialog.OnShowListener() {
                @Override
                public void onShow(BaseDialog dialog) {

                    // The guard keeps a repeated show from registering twice, which EventBus
                    // rejects with an exception.
                    if (!EventBus.getDefault().isRegistered(Builder.this)) {
                        EventBus.getDefault().register(Builder.this);
                    }

                    // Reads the group conversation's ex JSON. An isOpenSound value of 0 turns
                    // sound on and any other value turns it off, while a missing conversation or
                    // empty ex keeps the default true. The 3 is passed as it stands.
                    OpenIMClient.getInstance().conversationManager.getOneConversation(new OnBase<ConversationInfo>() {
                        @Override
                        public void onSuccess(ConversationInfo info) {
                            if(info != null){
                                EX ex;
                                if(!TextUtils.isEmpty(info.getEx())){
                                    ex = GsonUtils.fromJson(info.getEx(), EX.class);
                                } else {
                                    ex = null;
                                }
                                if(ex != null){
                                    isOpenSound = ex.isOpenSound() == 0;
                                }
                            }
                        }
                    },groupId, 3);

                }
            });

            // 添加弹框消失监听
            addOnDismissListener(new BaseDialog.OnDismissListener() {
                @Override
                public void onDismiss(BaseDialog dialog) {
                    // 释放计时器资源
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                        countDownTimer = null;
                    }

                    if (EventBus.getDefault().isRegistered(Builder.this)) {
                        EventBus.getDefault().unregister(Builder.this);
                    }

                    if (animationController != null){
                        animationController.cleanup();
                    }

                    // Every dismiss reports onFail, including the one that follows opening the
                    // detail page.
                    if (mListener != null) {
                        mListener.onFail(dialog);
                    }
                }
            });
        }

        /** 抢单 **/
        private void doGuess() {
            // Without a listener no grab is sent, because failures would have no one to notify.
            if (mListener == null) return;
            // Throws NumberFormatException if packetId is not a decimal int.
            int packetID = Integer.parseInt(packetId);
            int diceType = mode;  // 1-小，2-大
            EasyHttp.post(AppApplication.getInstance())
                    .api(new GrabRedPacketGroupApi(activity)
                            .setPacketID(packetID)
                            .setDiceType(diceType))
                    .request(new OnHttpListener<HttpData<GrabRedPacketGroupApi.Bean>>() {
                        @Override
                        public void onHttpFail(@NonNull Throwable throwable) {
                            LogUtil.e(LogUtil.HTTP, "抢红包失败|");
                            // A NullBodyException whose message is "dialog showing...." fails
                            // without a toast, and every other failure shows the network error;
                            // all of them report onFail.
                            if (throwable instanceof NullBodyException) {
                                if (throwable.getMessage() != null && throwable.getMessage().equals("dialog showing....")) {
                                    // 弹框显示中，不提示
                                } else {
                                    Toaster.b(R.string.http_network_error);
                                }
                            }else{
                                Toaster.b(R.string.http_network_error);
                            }
                            mListener.onFail(getDialog());
                        }

                        @Override
                        public void onHttpSuccess(@NonNull HttpData<GrabRedPacketGroupApi.Bean> data) {
                            // Success records the grab event and marks the grab as made; the
                            // dialog stays open for the result.
                            if (data.getCode() == 200 && data.getData() != null) {
                                AdjustEvent event = new AdjustEvent(Builder.this.getString(R.string.adjust_event_grab_dice));
                                ModelHelpers.trackAdjustEvent(event, "event_time", event);
                                isGrab = true;
                            }else{
                                // Any other code shows the server message and reports onFail.
                                // isGrab stays false, so the user can tap a side again to retry.
                                Toaster.e(data.getMessage());
                                mListener.onFail(getDialog());
                            }
                        }
                    });
        }

        /** 3秒倒计时 **/
        private void endCountDown() {
            // Switches the header to the opening state and shows the countdown image. After 3000
            // ms runLambdaEndCountDown hides it, and 1000 ms later requestResult runs, so the
            // first result request comes four seconds after the countdown ends.
            la_red_count_down.setVisibility(View.VISIBLE);
            tv_players_over.setVisibility(View.VISIBLE);
            ll_count_down.setVisibility(View.GONE);
            tv_players_over.setText(getString(R.string.s_dice_open));

            GlideApp.with(AppApplication.getInstance())
                    .load(getDrawable(R.drawable.bg_dice_countdown3))
                    .into(la_red_count_down);

            postDelayed(() -> runLambdaEndCountDown(), 3000);
        }


        /** 动画流程 **/
        private void openLid() {
            // isAnimating is set here and never cleared in the Builder, so the lid lifts at most
            // once per dialog.
            if (isAnimating || animationController == null) return;
            isAnimating = true;

            // Both positions are measured in window coordinates, so their difference is the lid's
            // top offset inside the dice area, and lifting by it puts the lid's top at the area's
            // top. Example: lid top 640 and area top 400 move the lid up 240 px in 300 ms.
            int[] lidLocation = new int[2];
            iv_cupLid.getLocationInWindow(lidLocation);

            int[] parentLoc = new int[2];
            fl_diceArea.getLocationInWindow(parentLoc);

            float moveUpDistance = lidLocation[1] - parentLoc[1];

            // The end action enables dragging and, for a user who grabbed, starts the result
            // animation.
            iv_cupLid.animate()
                    .translationYBy(-moveUpDistance)
                    .setDuration(300)
                    .withEndAction(() -> runLambdaOpenLid())
                    .start();
        }

        /** 设置掷骰子结果 **/
        private void setDiceImage(ImageView imageView, int points) {
            // Any value outside 1 to 6 falls back to the one-pip face.
            int resId = R.drawable.dice1; // 默认显示点数1
            switch (points) {
                case 1:
                    resId = R.drawable.dice1;
                    break;
                case 2:
                    resId = R.drawable.dice2;
                    break;
                case 3:
                    resId = R.drawable.dice3;
                    break;
                case 4:
                    resId = R.drawable.dice4;
                    break;
                case 5:
                    resId = R.drawable.dice5;
                    break;
                case 6:
                    resId = R.drawable.dice6;
                    break;
            }
            imageView.setImageResource(resId);
        }

        /**
         * Sums one round's dice, and an empty list gives 0; for example, [3, 4, 6] gives 13.
         */
        private int getPoints(List<Integer> list) {
            int points = 0;
            for (Integer point : list) {
                points += point;
            }
            return points;
        }

        /** 计算 后台发的时间倒计时 */
        private void startCountdown(long durationMillis) {
            // 如果已有计时器在运行，先取消
            if (countDownTimer != null) {
                // Cancelling first keeps a single timer; otherwise an old timer's onFinish would
                // also call endCountDown.
                countDownTimer.cancel();
                countDownTimer = null;
            }

            // 创建新倒计时，每秒回调一次
            countDownTimer = new CountDownTimer(durationMillis, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // 每秒触发一次，更新UI
                    int secondsRemaining = (int) (millisUntilFinished / 1000);
                    tv_players_time.setText(String.valueOf(secondsRemaining));
                }

                @Override
                public void onFinish() {
                    // 倒计时结束（即time=0）
                    tv_players_time.setText("0");
                    // Finishing moves to the opening phase, which leads to requestResult.
                    endCountDown();
                }
            }.start();
        }

        /** 获取结果详情页 **/
        private void toDicePacketDesc() {
            // -1 means no detail page. Any other id opens DiceDescActivity with status 3, and
            // either way the dialog is dismissed, which also fires onFail.
            if (Integer.parseInt(packetId) != -1) {
                ChatDescToReadPacketDesc desc = new ChatDescToReadPacketDesc();
                desc.packetID = Integer.parseInt(packetId);
                desc.status = 3;
                DiceDescActivity.start(activity, desc);
            } else {
                String fail = getString(R.string.s_cd_redWars_detail_fail);
                Toaster.d(fail);
            }
            dismiss();
        }

        @Override
        @SingleClick(1000)
        public void onClick(View view) {
            // A tap always sets mode, but only while no grab has been made does it also highlight
            // the side and send a grab.
            if (view == iv_guess_small) {
                mode = 1;
                if(!isGrab){
                    setGuessType();
                }
            } else if (view == iv_guess_big) {
                mode = 2;
                if(!isGrab){
                    setGuessType();
                }
            }else if(view == dialog_close_iv){
                // Dismissing runs onDismiss, which reports onFail to the listener.
                dismiss();
            }
        }

        /**
         * 用来接收消息
         **/
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onRedPacketUpdate(MessageEvent<String> event) {
            // Only refreshPlayer events for this packet matter; ids are compared as strings, so
            // events for other packets are ignored.
            if (event.getType().equals("refreshPlayer")) {
                RedPacketMsgBody body = GsonUtils.fromJson(event.getData(), RedPacketMsgBody.class);
                if (String.valueOf(body.getRedPacketID()).equals(packetId)) {
                    // The pushed open time replaces the stored one, and setData, which prefers it
                    // over the server value, restarts the countdown from it.
                    openTime = String.valueOf(body.getOpenTime());
                    LogUtil.e(LogUtil.IM, "packetId = " + packetId + ", openTime = " + openTime + ", currentTime = " + System.currentTimeMillis() / 1000);
                    setData();
                }
            }
        }

        /**
         * Loads packet info and sets up the whole pre-result state: history, amount, remaining
         * count, the user's own guess and the countdown. Runs from the constructor and on each
         * matching refresh event; a failed request only shows a toast.
         */
        public void setData() {
            // 获取红包ID
            int packetId = Integer.parseInt(this.packetId);

            // 构造请求参数
            EasyHttp.post(AppApplication.getInstance())
                    .api(new RedPacketInfApi()
                            .setPacketID(packetId))  // 使用链式调用设置参数
                    .request(new OnHttpListener<HttpData<RedPacketInfApi.Bean>>() {
                        @Override
                        public void onHttpFail(Throwable throwable) {
                            Toaster.b(R.string.s_cd_redDesc_fail);
                        }

                        @Override
                        public void onHttpSuccess(@NonNull HttpData<RedPacketInfApi.Bean> data) {
                            if (data.getCode() == 200 && data.getData() != null) {
                                RedPacketInfApi.Bean bean = data.getData();
                                // 处理响应数据
                                long currentTimeMillis = System.currentTimeMillis();
                                long currentTimeSeconds = currentTimeMillis / 1000;
                                LogUtil.e(LogUtil.IM, "当前时间戳 = " + currentTimeSeconds);
                                // Each history entry is one round's dice string. It is parsed into
                                // numbers and summed, and the totals fill the slots in order.
                                if (bean.getDicePointsArr() != null && !bean.getDicePointsArr().isEmpty()) {
                                    tv_no_history.setVisibility(View.GONE);
                                    ll_dice_history.setVisibility(View.VISIBLE);
                                    ArrayList<Integer> points = new ArrayList<>();
                                    for(String s : bean.getDicePointsArr()){
                                        int point = getPoints(CurrencyFormatter.parseAmountList(s));
                                        points.add(point);
                                    }

                                    // 遍历LinearLayout中的每个子View，动态设置数据
                                    for (int i = 0; i < ll_dice_history.getChildCount(); i++) {
                                        View itemView = ll_dice_history.getChildAt(i);
                                        if (i < points.size()) {
                                            int point = points.get(i);
                                            // 每个子View显示其点数
                                            itemView.setVisibility(View.VISIBLE);
                                            TextView tvPoints = itemView.findViewById(R.id.tv_points);
                                            ImageView ivBg = itemView.findViewById(R.id.iv_bg);
                                            // A total above 10 gets the big background and 10 or
                                            // below the small one, so 11 is big and 10 is small.
                                            if (point > 10) {
                                                ivBg.setImageDrawable(getDrawable(R.drawable.bg_dice_history_big));
                                            } else {
                                                ivBg.setImageDrawable(getDrawable(R.drawable.bg_dice_history_small));
                                            }
                                            tvPoints.setText(String.valueOf(point));
                                        } else {
                                            // 如果点数不足，隐藏多余的View
                                            itemView.setVisibility(View.INVISIBLE);
                                        }
                                    }
                                }else{
                                    tv_no_history.setVisibility(View.VISIBLE);
                                    ll_dice_history.setVisibility(View.GONE);
                                }

                                amount = bean.getAmount();
                                tv_dice_amount.setText(CurrencyFormatter.formatPhpAmount(amount,false));
                                // 设置红包的剩余数量
                                tv_players_number.setText(String.valueOf(bean.getNoRemainCount()));

                                // A remaining count of zero shows the over text instead of the
                                // countdown and makes both guess buttons clickable. No countdown
                                // starts on this path.
                                if (bean.getNoRemainCount() == 0) {
                                    tv_players_over.setVisibility(View.VISIBLE);
                                    ll_count_down.setVisibility(View.GONE);
                                    iv_guess_small.setClickable(true);
                                    iv_guess_big.setClickable(true);
                                }else{
                                    // When the user's own record is found, isGrab is set before
                                    // setGuessType, so the stored side is highlighted without
                                    // sending a grab. User ids are compared as strings.
                                    if (bean.getRecord() != null && !bean.getRecord().isEmpty()) {
                                        for(RedPacketInfApi.RedPacketRecord record : bean.getRecord()){
                                            if(String.valueOf(record.getUserID()).equals(LoginLogic.getUserID())){
                                                isGrab = true;
                                                mode = record.getDiceType();
                                                setGuessType();
                                                break;
                                            }
                                        }
                                    }
                                    tv_players_over.setVisibility(View.GONE);
                                    ll_count_down.setVisibility(View.VISIBLE);
                                    // When the remaining count equals the total count, "0" is
                                    // passed, which skips the timer and goes straight to the
                                    // opening phase. Otherwise the stored open time is used when
                                    // set, and the server's open time when it is empty.
                                    if(bean.getNoRemainCount()==bean.getTotalCount()){
                                        setMessageData("0");
                                    }else{
                                        if(TextUtils.isEmpty(openTime)){
                                            setMessageData(bean.getOpenTime());
                                        }else{
                                            setMessageData(openTime);
                                        }
                                    }
                                }
                            }else{
                                // A non-200 code or empty body only shows the server message.
                                Toaster.d(data.getMessage());
                            }
                        }
                    });
        }

        /** 抢单设置相应的图片 **/
        private void setGuessType(){
            // Mode 1 highlights small and mode 2 big, and other values leave the images unchanged.
            // The grab is sent only while isGrab is false.
            if(mode ==1){
                iv_guess_small.setImageDrawable(getDrawable(R.drawable.icon_choose_small));
                iv_guess_big.setImageDrawable(getDrawable(R.drawable.icon_bg_big));
            }else if(mode ==2){
                iv_guess_small.setImageDrawable(getDrawable(R.drawable.icon_bg_small));
                iv_guess_big.setImageDrawable(getDrawable(R.drawable.icon_choose_big));
            }
            if(!isGrab) {
                doGuess();
            }
        }

        // ================= 设置监听器 =================
        public Builder setListener(OnListener listener) {
            this.mListener = listener;
            return this;
        }


        /** 倒计时消息 **/
        public void setMessageData(String openTime) {
            // Takes the open time in Unix seconds; an empty value does nothing, "0" goes straight
            // to endCountDown, and a non-numeric value throws NumberFormatException.
            if (TextUtils.isEmpty(openTime)) {
                return;
            }
            if (openTime.equals("0")) {
                tv_players_time.setText("0");
                endCountDown();
                return;
            }

            // The remaining time is the open time minus the current Unix second; the variable
            // named millisRemaining holds seconds and is multiplied by 1000 for the timer.
            // Example: open 1700, now 1690, gives 10, so a 10000 ms countdown starts; zero or less
            // goes to endCountDown.
            long openTimeSecond = Long.parseLong(openTime);
            long currentTimeSecond = System.currentTimeMillis() / 1000;
            long millisRemaining = openTimeSecond - currentTimeSecond;

            LogUtil.e(LogUtil.IM, "倒计时 = " + millisRemaining);

            if (millisRemaining > 0) {
                // 开始倒计时
                startCountdown(millisRemaining * 1000);
            } else {
                // 时间已到
                tv_players_time.setText("0");
                endCountDown();
            }
        }

        /**
         * Runs 3000 ms after endCountDown: hides the countdown image and requests the result 1000
         * ms later.
         */
        private void runLambdaEndCountDown() {
            la_red_count_down.setVisibility(View.GONE);
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    requestResult();
                }
            }, 1000);
        }

        /**
         * After the lift, the current, raised translation becomes the upper drag limit and 0, the
         * resting spot, the lower one; dragging is then enabled.
         */
        private void runLambdaOpenLid() {
            minTranslationY = iv_cupLid.getTranslationY();
            maxTranslationY = 0.0f;
            isDraggable = true;

            // The result animation only plays for a user who grabbed. isGrab is set from the
            // records in setData or by a successful doGuess.
            if (!isGrab) {
                return;
            }

            animationController.startResultAnimation(isWin);
        }

        // 请求开奖结果
        private void requestResult() {
            // Fetches packet info for the result and, once it exists, sets the dice, the user's
            // outcome and lifts the lid.
            int packetID = Integer.parseInt(packetId);
            // 构造请求参数
            EasyHttp.post(AppApplication.getInstance())
                    .api(new RedPacketInfApi()
                            .setPacketID(packetID))  // 使用链式调用设置参数
                    .request(new OnHttpListener<HttpData<RedPacketInfApi.Bean>>() {

                        // A failed request is retried after the usual poll interval while the
                        // dialog is open.
                        @Override
                        public void onHttpFail(@NonNull Throwable throwable) {
                            if (isShowing()) {
                                postDelayed(() -> requestResult(), 1000);
                            }
                        }

                        @Override
                        public void onHttpSuccess(@NonNull HttpData<RedPacketInfApi.Bean> data) {
                            if (data.getCode() == 200 && data.getData() != null) {
                                RedPacketInfApi.Bean bean = data.getData();
                                // 检查opentime
                                if (bean.getState() == -1) {
                                    // State -1 means the result is not out yet. The countdown
                                    // restarts if the open time is still ahead, and the request
                                    // repeats every 1000 ms for as long as the response keeps
                                    // returning -1.
                                    tv_players_over.setVisibility(View.VISIBLE);
                                    ll_count_down.setVisibility(View.GONE);
                                    tv_players_over.setText(getString(R.string.s_dice_open));
                                    long openTimeSecond = Long.parseLong(bean.getOpenTime());
                                    long currentTimeSecond = System.currentTimeMillis() / 1000;
                                    long millisRemaining = openTimeSecond - currentTimeSecond;
                                    LogUtil.e(LogUtil.IM, "结果未出，倒计时 = " + millisRemaining);
                                    // 未开奖
                                    if (millisRemaining > 0) {
                                        // 开始倒计时
                                        startCountdown(millisRemaining * 1000);
                                    }
                                    postDelayed(() -> requestResult(), 1000);
                                    return;
                                }
                                // 显示掷骰子结果
                                if (!TextUtils.isEmpty(bean.getDicePoints())) {
                                    // The dice string is parsed into a list; its first three
                                    // entries set the three faces and points becomes their sum,
                                    // e.g. [2, 5, 6] gives 13.
                                    List<Integer> list = CurrencyFormatter.parseAmountList(bean.getDicePoints());
                                    if (!list.isEmpty()) {
                                        setDiceImage(iv_dice1, list.get(0));
                                        setDiceImage(iv_dice2, list.get(1));
                                        setDiceImage(iv_dice3, list.get(2));
                                    }
                                    points = list.get(0) + list.get(1) + list.get(2);
                                }

                                tv_players_over.setVisibility(View.VISIBLE);
                                ll_count_down.setVisibility(View.GONE);
                                tv_players_over.setText(getString(R.string.s_dice_open));
                                // 设置红包的剩余数量
                                tv_players_number.setText(String.valueOf(bean.getNoRemainCount()));

                                // The user's record decides the outcome: state 0 is a win and any
                                // other state a loss. Its amount fills the win text, and a
                                // removeRedPacket event carrying the packet id is posted. Without
                                // a record isWin stays false.
                                if (bean.getRecord() != null && !bean.getRecord().isEmpty()) {
                                    for (RedPacketInfApi.RedPacketRecord record : bean.getRecord()) {
                                        if (String.valueOf(record.getUserID()).equals(LoginLogic.getUserID())) {
                                            isWin = record.getState() != 0 ? false : true;
                                            tv_result_amount.setText(CurrencyFormatter.formatPhpAmount(record.getAmount(), false));
                                            EventBus.getDefault().post(new MessageEvent<>("removeRedPacket", String.valueOf(packetId)));
                                            break;
                                        }
                                    }
                                }
                                // The lid is lifted after every result, even for users who did not
                                // guess; only the animation depends on isGrab.
                                openLid();
                            }else{
                                Toaster.e(data.getMessage());
                            }
                        }
                    });
        }

        // ======== 动画控制类 ========
        public class AnimationController {
            /**
             * Plays the win or lose result once the lid is up, from frame files kept by
             * ResourceManager. When those files are incomplete it starts a background request and
             * this dialog shows the detail page instead. As an inner class it uses the Builder's
             * sound manager, sound setting and resource helpers.
             */
            private final BaseDialog dialog;
            private final ImageView ivResultAnim;
            private final LottieAnimationView laShine;
            private final TextView tvResultText;
            private final TextView tvResultAmount;
            /**
             * Built once in the constructor. animAvailable is true only when both are non-null and
             * is not recomputed later, so a download started by this controller does not change
             * its own behaviour.
             */
            private AnimationDrawable winAnimDrawable, loseAnimDrawable;
            private ObjectAnimator starsAnimator;
            private boolean animAvailable = false;
            /**
             * Blocks a second request while one is in progress; every outcome of the request
             * clears it.
             */
            private boolean isRepairing = false;
            private Handler handler = new Handler(Looper.getMainLooper());
            private final Builder builder;
            /**
             * Separate from the Builder's flag; it blocks a second start until the delayed clear
             * runs.
             */
            private boolean isAnimating = false;
            private ResourceManager resourceManager;

            public AnimationController(Builder builder,BaseDialog dialog,
                                       ImageView ivResultAnim,
                                       LottieAnimationView laShine,
                                       TextView tvResultText,
                                       TextView tvResultAmount) {
                this.builder = builder;
                this.dialog = dialog;
                this.ivResultAnim = ivResultAnim;
                this.laShine = laShine;
                this.tvResultText = tvResultText;
                this.tvResultAmount = tvResultAmount;

                // 先获取资源管理器
                resourceManager = ResourceManager.getInstance(AppApplication.getInstance());
                initAnimDrawables();
            }

            /**
             * Checks the files before building frames. When the check fails, the stored version is
             * cleared before the request is made, so the request carries the cleared version.
             */
            private void initAnimDrawables() {
                // 步骤1：首先检查完整性（确保文件存在）
                if (!resourceManager.checkDiceAnimResources()) {
                    animAvailable = false;
                    // 无效状态下清除版本号
                    resourceManager.clearVersion();
                    triggerSilentDownload();
                    return;
                }

                // 步骤2：构建动画帧
                winAnimDrawable = buildAnimationDrawable("win");
                loseAnimDrawable = buildAnimationDrawable("lose");

                // 步骤3：验证动画可用性
                if (winAnimDrawable != null && loseAnimDrawable != null) {
                    animAvailable = true;
                } else {
                    animAvailable = false;
                    // 构建失败时，版本号保持不变（不删除）
                }
            }

            /**
             * Returns null when no frame files exist. Otherwise each readable file becomes a 70 ms
             * frame, files that fail to decode are skipped, and the animation plays once; for
             * example, 30 frames last 2100 ms.
             */
            private AnimationDrawable buildAnimationDrawable(String prefix) {
                // 获取动画帧文件列表
                List<File> frames = resourceManager.getDiceFrames(prefix);
                if (frames.isEmpty()) return null;

                AnimationDrawable drawable = new AnimationDrawable();
                for (File frame : frames) {
                    Bitmap bitmap = BitmapFactory.decodeFile(frame.getAbsolutePath());
                    if (bitmap != null) {
                        drawable.addFrame(new BitmapDrawable(AppApplication.getInstance().getResources(), bitmap), 70);
                    }
                }
                drawable.setOneShot(true);
                return drawable;
            }

            private void triggerSilentDownload() {
                if (isRepairing) return;
                isRepairing = true;
                // The request is started from a new thread, and the flag is reset in the HTTP
                // callbacks.
                new Thread(() -> runLambdaTriggerDownload()).start();
            }

            private void runLambdaTriggerDownload() {
                // 获取当前版本号
                String currentVersion = resourceManager.getCurrentVersion();

                // 创建请求对象，设置originalVersion
                GetResourceApi api = new GetResourceApi().setOriginalVersion(currentVersion);

                EasyHttp.post(AppApplication.getInstance())
                        .api(api)
                        .request(new OnHttpListener<HttpData<GetResourceApi.Bean>>() {
                            @Override
                            public void onHttpSuccess(@NonNull HttpData<GetResourceApi.Bean> data) {
                                GetResourceApi.Bean bean = data.getData();

                                // Only code 200 with a body goes to processUpdate. Every branch,
                                // including network failure, resets isRepairing so a later check
                                // can try again.
                                if (data.getCode() == 200 && bean != null) {
                                    // 使用ResourceManager处理更新
                                    resourceManager.processUpdate(bean, new ResourceManager.UpdateCallback() {
                                        @Override
                                        public void onSuccess(String newVersion) {
                                            isRepairing = false;
                                        }

                                        @Override
                                        public void onError(String error) {
                                            isRepairing = false;
                                        }

                                        @Override
                                        public void onNoUpdate() {
                                            // 无需更新，静默处理
                                            isRepairing = false;
                                        }
                                    });
                                } else {
                                    // 服务器返回错误
                                    data.getMessage();
                                    isRepairing = false;
                                }
                            }

                            @Override
                            public void onHttpFail(@NonNull Throwable throwable) {
                                isRepairing = false;
                            }
                        });
            }

            /**
             * Without usable animations it opens the detail page instead, which also dismisses the
             * dialog.
             */
            public void startResultAnimation(boolean isWin) {
                if (isAnimating) return;
                // 无可用动画时
                if (!animAvailable) {
                    builder.toDicePacketDesc();
                    return;
                }

                // 获取当前动画
                AnimationDrawable currentAnim = isWin ?
                        winAnimDrawable : loseAnimDrawable;
                if (currentAnim == null) {
                    // 二次保险
                    builder.toDicePacketDesc();
                    return;
                }

                isAnimating = true;
                resetViews();

                // 播放动画
                ivResultAnim.setImageDrawable(currentAnim);
                currentAnim.start();

                // Win and lose use different shine images and play sounds 8 and 9 respectively,
                // only when sound is enabled.
                if (isWin) {
                    laShine.setImageDrawable(getDrawable(R.drawable.bg_dialog_win_shine));
                    if(isOpenSound){
                        manager.playSound(8, 1.0f);
                    }
                } else {
                    laShine.setImageDrawable(getDrawable(R.drawable.bg_dialog_lose_shine));
                    if(isOpenSound){
                        manager.playSound(9, 1.0f);
                    }
                }

                //手动设置准确的帧数
                // 动画时机控制
                handler.postDelayed(() -> runLambdaShowShine(), 7*60); // 显示星效并开始旋转

                // Timeline from the start: the shine appears at 420 ms (7*60), and the text and
                // amount at 490 ms (7*70), the end of the seventh 70 ms frame.
                handler.postDelayed(() -> runLambdaShowResultText(isWin), 7*70); // 显示文字和金额

                // Both branches give 2100 ms (35*60 and 30*70). The delayed task only clears
                // isAnimating; it does not dismiss the dialog.
                final long dismissDialogTime = isWin ? 35*60 : 30*70 ;

                handler.postDelayed(() -> runLambdaClearAnimating(), dismissDialogTime);

            }

            /**
             * Each call builds a new animator that turns the shine once every 20 seconds at
             * constant speed, repeating forever until stopRotation cancels it.
             */
            private void setupRotationAnimation() {
                if (laShine == null) return;

                starsAnimator = ObjectAnimator.ofFloat(laShine, "rotation", 0f, 360f);
                starsAnimator.setDuration(20000); // 20秒一圈
                starsAnimator.setRepeatCount(ObjectAnimator.INFINITE);
                starsAnimator.setRepeatMode(ObjectAnimator.RESTART);
                starsAnimator.setInterpolator(new LinearInterpolator());
                startRotation();  // 启动动画
            }

            private void startRotation() {
                // The running check avoids restarting an animator that is already spinning.
                if (starsAnimator != null && !starsAnimator.isRunning()) {
                    starsAnimator.start();
                }
            }

            private void stopRotation() {
                if (starsAnimator != null && starsAnimator.isRunning()) {
                    starsAnimator.cancel();
                }

            }


            /**
             * Returns the result views to their pre-animation state: any frame animation is
             * stopped, the image is cleared but kept visible, and the shine, text and amount are
             * hidden.
             */
            private void resetViews() {
                if (ivResultAnim != null) {
                    if (ivResultAnim.getDrawable() instanceof AnimationDrawable) {
                        ((AnimationDrawable) ivResultAnim.getDrawable()).stop();
                    }
                    ivResultAnim.setImageDrawable(null);
                    ivResultAnim.setVisibility(View.VISIBLE);
                }
                if (laShine != null) {
                    laShine.cancelAnimation();
                    laShine.setVisibility(View.INVISIBLE);
                }
                if (tvResultText != null) tvResultText.setVisibility(View.GONE);
                if (tvResultAmount != null) tvResultAmount.setVisibility(View.GONE);
            }


            /**
             * Shows the shine and starts its endless rotation.
             */
            private void runLambdaShowShine() {
                if (laShine != null) {
                    laShine.setVisibility(View.VISIBLE);
                    setupRotationAnimation(); // 启动旋转动画
                }

            }

            /**
             * Sets the win or lose text and colour, places it 175 dp from the top for a win and
             * 205 dp for a loss, and shows the amount only for a win; requestResult set that
             * amount earlier.
             */
            private void runLambdaShowResultText(boolean isWin) {
                if (tvResultText != null) {
                    // 先设置所有通用属性
                    String str = isWin ? AppApplication.getInstance().getString(R.string.s_dice_win) : AppApplication.getInstance().getString(R.string.s_dice_lose);
                    tvResultText.setText(str);

                    // 设置文字颜色
                    tv_result_text.setTextColor(
                            isWin ? getColor(R.color.im_textColor_FFF982) : getColor(R.color.im_textColor_E2D0FC)
                    );

                    // 配置布局参数（条件只影响参数值）
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tvResultText.getLayoutParams();
                    // The cast requires the result text's parent to be a RelativeLayout.
                    if (!isWin) {
                        params.topMargin = AvatarGenerator.dpToPx(AppApplication.getInstance(), 205);
                    } else {
                        params.topMargin = AvatarGenerator.dpToPx(AppApplication.getInstance(), 175);
                    }
                    tvResultText.setLayoutParams(params);

                    // 设置可见性
                    tvResultText.setVisibility(View.VISIBLE);
                }


                if (tvResultAmount != null) {
                    if (isWin) {
                        tvResultAmount.setVisibility(View.VISIBLE);
                    } else {
                        tvResultAmount.setVisibility(View.GONE);
                    }
                }
            }

            private void runLambdaClearAnimating() {
                isAnimating = false;
            }

            /**
             * Removes every pending step on this controller's handler, stops the rotation and
             * resets the views. Tasks posted through the Builder's own postDelayed are not touched
             * here.
             */
            public void cleanup() {
                handler.removeCallbacksAndMessages(null);
                stopRotation();
                resetViews();
            }
        }

    }
}
