/*
 * Lets the user compose and send a red packet to a group chat in one of three modes: bomb
 * (landmine), dice, or lucky. The mode constants double as the packet type sent to the server.
 * start() packs the group and the permission flags into Intent extras, and initView binds the
 * views and picks the first mode from those flags. initData fetches fresh user info and then fills
 * the amount grid, the balance and the tip texts for the current mode. Tab clicks set the mode
 * field, call switchSendMode and rerun initData. The dice cup, dice and point fields are shared
 * between the random roll, the shake animation, the lid touch handler and the saved-state
 * snapshot. A persisted guide step walks 3→4→5→6 through the list, landmine-count and send
 * overlays, and onDestroy rewinds any unfinished step back to 3.
 */
package com.gardera.daxin.ui_im.activity.group;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.SPUtils;
import com.flyjingfish.android_aop_core.annotations.SingleClick;
import com.google.gson.reflect.TypeToken;
import com.hjq.bar.TitleBar;
import com.hjq.base.BaseDialog;
import com.hjq.http.EasyHttp;
import com.hjq.http.exception.NullBodyException;
import com.hjq.http.listener.OnHttpListener;
import com.hjq.http.request.PostRequest;
import com.hjq.shape.layout.ShapeLinearLayout;
import com.hjq.shape.view.ShapeButton;
import com.hjq.shape.view.ShapeTextView;
import com.hjq.toast.Toaster;
import com.gardera.daxin.R;
import com.gardera.daxin.app.AppActivity;
import com.gardera.daxin.app.AppApplication;
import com.gardera.daxin.datacache.AppGlobalDataSingletonCache;
import com.gardera.daxin.http.api_im.CommonBean;
import com.gardera.daxin.http.api_im.InitializeApi;
import com.gardera.daxin.http.api_im.PhoneLoginAPi;
import com.gardera.daxin.http.api_im.redPacket.CreateRedPacketApi;
import com.gardera.daxin.http.model.HttpData;
import com.gardera.daxin.manager.SoundEffectManager;
import com.gardera.daxin.ui_im.activity.BrowserActivity;
import com.gardera.daxin.ui_im.activity.setting.SetPasswordActivity;
import com.gardera.daxin.ui_im.activity.setting.ThirdBindActivity;
import com.gardera.daxin.ui_im.adapter.SendRedPacketLLSelectAdapter;
import com.gardera.daxin.ui_im.bean.MessageEvent;
import com.gardera.daxin.ui_im.bean.SendRedPacketMoney;
import com.gardera.daxin.ui_im.dialog.SetPasswordDialog;
import com.gardera.daxin.ui_im.dialog.redPacket.SendDiceDialog;
import com.gardera.daxin.ui_im.logic.LoginLogic;
import com.gardera.daxin.utils.CurrencyFormatter;
import com.gardera.daxin.utils.IMTimeUtils;
import com.gardera.daxin.utils.LogUtil;
import com.gardera.daxin.widget.GuideView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import com.gardera.daxin.http.model.ModelHelpers;


public final class SendPublicRedActivity extends AppActivity {

    /**
     * Extra keys written by start(). initData reads them back through getString, and initView
     * through getInt.
     */
    private static final String INTENT_KEY_GROUP_ID = "group_id";
    private static final String INTENT_KEY_INVITE_CODE = "invite_code";
    private static final String INTENT_KEY_ARRAY = "amount_array";
    private static final String INTENT_KEY_DICE_ARRAY = "dice_array";
    private static final String INTENT_KEY_IS_ADMIN = "is_admin";
    private static final String INTENT_KEY_SEND_GUESS = "send_guess";
    private static final String INTENT_KEY_SEND_LEI = "send_lei";
    private static final String INTENT_KEY_OPEN_SOUND = "open_sound";

    /**
     * View references are bound once in initView by findViewById. They stay null until then, so
     * initData, switchSendMode and the dice helpers must not run before initView.
     */
    private LinearLayout ll_content_bomb;
    private RelativeLayout rl_points;
    private RelativeLayout rl_sendRedPacket_use_coupon;
    private RelativeLayout rl_send_number_minus;
    private RelativeLayout rl_send_number_add;
    private RelativeLayout rl_mine_number;
    private ImageView iv_sendRedPacket_type;
    private TextView tv_sendRedPacket_type;
    private ShapeLinearLayout ll_sendRedPacket_landmine;
    private ShapeLinearLayout ll_sendRedPacket_dice;
    private ShapeLinearLayout ll_sendRedPacket_lucky;
    private ImageView iv_tab_bomb;
    private TextView tv_tab_bomb;
    private ImageView iv_tab_dice;
    private TextView tv_tab_dice;
    private ImageView iv_tab_lucky;
    private TextView tv_tab_lucky;
    private ShapeButton sb_sendRedPacket_submit;
    private ShapeButton sb_shake;
    private ImageView iv_back, iv_head;
    private TextView tv_sendRedPacket_tip;
    private LinearLayout ll_send_red_hint;
    private RecyclerView rv_sendRedPacket_list;
    private TextView tv_sendRedPacket_tip_money, tv_sendRedPacket_number;
    private TextView tv_sendRedPacket_use_coupon, tv_mine_number;
    private FrameLayout fl_diceArea;
    private ImageView iv_send_number_minus;
    private ImageView iv_send_number_add;
    private ImageView iv_cupLid;
    private ImageView iv_cupBase;
    private ImageView iv_dice1;
    private ImageView iv_dice2;
    private ImageView iv_dice3;
    private ShapeTextView tv_sendRedPacket_point;
    private ShapeLinearLayout ll_choose_number;

    // 雷数
    private int landNumber = 5;
    // 骰子总点数
    private int points = 0;
    /**
     * Holds the three die faces of the current roll joined by commas, e.g. "2,5,6" for points 13.
     * doSendRedPacket sends it as the dice points, and restoreDiceState splits it back into three
     * images.
     */
    private String pointsStr = "";
    // 是否正在动画中
    private boolean isAnimating = false;
    /**
     * A single generator shared by the die faces in randomPoints and the pixel margins in
     * randomizeDicePositions.
     */
    private Random random = new Random();
    /**
     * The grid index that setAmountList preselects. When it is past the end of the list,
     * setAmountList falls back to index 0.
     */
    private int selectIndex = 0;
    /**
     * Plays the shake and lid sound effects. Every call is gated by isOpenSound.
     */
    private SoundEffectManager manager;
    /**
     * Filled only by a successful user-info response in initData. doSendRedPacket returns silently
     * while it is null, and setAmountList and the balance texts dereference it.
     */
    private PhoneLoginAPi.Bean userInfo;
    private SendRedPacketLLSelectAdapter mAdapter;
    /**
     * The chosen amount as a decimal string. It is written by the adapter's amount listener, by
     * setAmountList's preselection, by the dice dialog and by the list guide. doSendRedPacket
     * parses it with Integer.parseInt, so it must hold an integer.
     */
    private String selectAmount = "";
    /**
     * The game config whose type equals the mode at the last setAmountList call. If no config
     * matches, the previous value is kept. It supplies the people count, max return and fallback
     * amounts.
     */
    private InitializeApi.IMConfig redPacketConfig = null;
    /**
     * A preferences file scoped to the logged-in user id. It holds the guide flag, the guide step
     * and the guide group id.
     */
    private SPUtils spUtils;
    /**
     * Amounts parsed from the JSON extra. When this is null or empty, setAmountList uses the
     * config's max-limit list instead.
     */
    private List<Integer> amountList = null;
    /**
     * The dice amount options, passed unchanged to SendDiceDialog when submitting in dice mode.
     */
    private List<Integer> diceList = null;
    /**
     * The invite code is sent with the packet. groupId is only compared against the stored guide
     * group id to decide whether the list guide applies to this group.
     */
    private String groupInviteCode = "", groupId;
    /**
     * Always holds one of MODE_BOMB, MODE_LUCKY or MODE_DICE. Click handlers assign it before
     * calling switchSendMode, because setClickTab reads this field rather than the argument.
     */
    private int mode = 1;
    /**
     * Both flags come from extras in initView. A 0 in either one hides the matching tab. When both
     * are 0, only the lucky mode remains.
     */
    private int sendGuess = 1;
    private int sendBomb = 1;
    /**
     * Used only in dice mode, where it is set from the dialog's confirmed player count. The other
     * modes send the config's people count instead.
     */
    private int playersCount = 1;
    /**
     * These values are sent as the packet type and compared with IMConfig.getType(), so they must
     * match the server's numbering.
     */
    private static final int MODE_BOMB = 1;
    private static final int MODE_LUCKY = 2;
    private static final int MODE_DICE = 5;
    // 是否是第一次摇
    private boolean isFirstShake = true;
    // 杯盖往下走的距离
    private float targetDown = 0f;
    // 最大拖动距离
    private float maxDragTranslationY = 0;
    // 最大拖动距离
    private float maxDragY = 0;

    // 触摸事件相关变量
    private static final int CLICK_TIME_THRESHOLD = 200;  // 点击时间阈值(ms)
    /**
     * An ACTION_UP counts as a tap only when all three limits hold at once: under 200 ms, and
     * under 10 px of movement on both axes. Anything else is treated as a drag.
     */
    private static final int CLICK_MOVE_SLOP = 10;       // 点击移动阈值(px)
    private static final int UP_SLIDE_THRESHOLD_DP = 50; // 上滑触发阈值(dp)
    /**
     * Set to false while the shake animation runs, and back to true when it finishes or when dice
     * mode is restored. While false, the lid touch listener returns false and ignores every event.
     */
    private boolean isDraggable = true;
    /**
     * The down time and the raw down coordinates feed the tap test on ACTION_UP. lastTouchY is
     * updated on every move, so each move applies only the delta since the previous event.
     */
    private long downTime;
    private float downX, downY, lastTouchY;
    /**
     * Keeps the bottom sound from replaying while the lid rests at the drag limit. It is cleared
     * on a new touch-down and whenever the lid moves above the limit.
     */
    private boolean isBottomSoundPlayed = false;

    // 临时存储
    private float startDragTranslationY = 0f; // 按下时的起始位置
    private boolean hasTriggeredUpSlide = false; // 标记是否已触发上滑动作

    // 状态保存相关变量
    private float savedCupPosition = 0f;          // 保存的杯子位置
    private int savedPoints = 0;                 // 保存的点数
    private String savedPointsStr = "";          // 保存的点数字符串
    /**
     * randomPoints also sets this flag. restoreDiceState still needs savedPoints to be nonzero
     * before it restores anything.
     */
    private boolean hasDiceResult = false;       // 标记是否有骰子结果

    /**
     * Checked before every playSound call. With false, shaking and dragging the lid are silent.
     */
    private boolean isOpenSound = true;
    /**
     * At most one guide overlay exists at a time. Each show method returns early while this is
     * non-null, and every guide callback dismisses the overlay and nulls it before starting the
     * next step.
     */
    private GuideView guideView;

    public interface OnListener {
        void onEnd();
    }
    /**
     * amountList must be a JSON array of integers, because initData parses it with Gson. diceList
     * is parsed by CurrencyFormatter. Passing admin == 1 makes the lucky tab visible.
     */
    public static void start(Context context, String groupInviteCode, String groupId,
                             String amountList, String diceList, int admin, int sendGuess, int sendLei, boolean isOpenSound) {
        Intent intent = new Intent(context, SendPublicRedActivity.class);
        intent.putExtra(INTENT_KEY_GROUP_ID, groupId);
        intent.putExtra(INTENT_KEY_INVITE_CODE, groupInviteCode);
        intent.putExtra(INTENT_KEY_ARRAY, amountList);
        intent.putExtra(INTENT_KEY_DICE_ARRAY, diceList);
        intent.putExtra(INTENT_KEY_IS_ADMIN, admin);
        intent.putExtra(INTENT_KEY_SEND_GUESS, sendGuess);
        intent.putExtra(INTENT_KEY_SEND_LEI, sendLei);
        intent.putExtra(INTENT_KEY_OPEN_SOUND, isOpenSound);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_send_red_packet_ll;
    }

    /**
     * 调整 RecyclerView 高度：最多显示3行，超出时滚动
     */
    private void adjustRecyclerViewHeight() {
        // The grid has two columns. A list with no items hides the RecyclerView entirely.
        int totalItems = mAdapter.getItemCount();
        if (totalItems == 0) {
            rv_sendRedPacket_list.setVisibility(View.GONE);
            return;
        } else {
            rv_sendRedPacket_list.setVisibility(View.VISIBLE);
        }

        // 每行2个，计算行数，最多显示3行（6个金额）
        int rows = (int) Math.ceil((double) totalItems / 2);
        int maxVisibleRows = 3;
        int visibleRows = Math.min(rows, maxVisibleRows);

        // 每行高度固定为54dp
        int rowHeightDp = 54;
        // Three rows at most at 54 dp each gives a 162 dp cap, which is only applied when
        // scrolling is needed.
        int calculatedHeight = dpToPx(visibleRows * rowHeightDp);

        // 根据是否需要滚动来设置高度
        ViewGroup.LayoutParams params = rv_sendRedPacket_list.getLayoutParams();
        // With 7 items, rows is ceil(7/2) = 4 and visibleRows is 3, so the height is fixed at 162
        // dp and the grid scrolls. With 5 items, the height wraps its content and nested scrolling
        // stays off.
        if (totalItems > 6) {
            // 超过6个金额，固定高度，启用滚动
            params.height = calculatedHeight;
            rv_sendRedPacket_list.setNestedScrollingEnabled(true);
        } else {
            // 不超过6个金额，内容撑开高度
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            rv_sendRedPacket_list.setNestedScrollingEnabled(false);
        }
        rv_sendRedPacket_list.setLayoutParams(params);
        rv_sendRedPacket_list.requestLayout();
    }

    /**
     * Also rerun after every tab switch. It rereads the extras and refetches user info, and all
     * mode-specific UI is filled inside the response callback. It relies on mAdapter, spUtils and
     * the views created in initView, and it does nothing when no init info is cached.
     */
    @Override
    public void initData() {
        InitializeApi.Bean initInfoBean = LoginLogic.getInitInfoBean();
        if (initInfoBean == null) {
            return;
        }

        // Both lists are reparsed on every call, so a tab switch always starts again from the
        // extras.
        amountList = GsonUtils.fromJson(getString(INTENT_KEY_ARRAY), new TypeToken<List<Integer>>() {}.getType());
        diceList = CurrencyFormatter.parseAmountList(getString(INTENT_KEY_DICE_ARRAY));
        groupInviteCode = getString(INTENT_KEY_INVITE_CODE);
        groupId = getString(INTENT_KEY_GROUP_ID);

        // The request is tied to this activity as its context. Until the response arrives, the
        // texts and the amount grid keep whatever they showed before.
        PostRequest post = EasyHttp.post((AppActivity) getContext());
        ModelHelpers.applyUserInfoApi(post)
                .request(new OnHttpListener<HttpData<PhoneLoginAPi.Bean>>() {

                    @Override
                    public void onHttpFail(Throwable throwable) {
                        Toaster.b(R.string.http_network_error);
                        throwable.printStackTrace();
                    }

                    @Override
                    public void onHttpSuccess(@NonNull HttpData<PhoneLoginAPi.Bean> loginGameApiBeanHttpData) {
                        // Only code 200 with a body counts as success. Any other response just
                        // toasts the server message and leaves the UI unchanged.
                        if (loginGameApiBeanHttpData.getCode() == 200 && loginGameApiBeanHttpData.getData() != null) {
                            userInfo = loginGameApiBeanHttpData.getData();
                            // The fresh user is written to both the saved login info and the
                            // global cache, so other screens read the same balance and coupon
                            // data.
                            LoginLogic.saveUserLoginInfo(GsonUtils.toJson(userInfo));
                            AppGlobalDataSingletonCache.getInstance().setUserInfo(userInfo);
                            // Dice mode only sets the tip, with the given substrings highlighted.
                            // It builds no amount grid, and its amount comes later from
                            // SendDiceDialog.
                            if (mode == MODE_DICE) {
                                setRedTexts(getString(R.string.s_sendRedPacket_dice_tip), tv_sendRedPacket_tip, "10", "3~18", "≤10", ">10");
                            } else {
                                // This must run before the next line, because setAmountList is
                                // what assigns redPacketConfig for the current mode.
                                setAmountList();
                                setRedText(String.format(getString(R.string.s_sendRedPacket_number_tip), String.valueOf(redPacketConfig.getPeopleCount())), String.valueOf(redPacketConfig.getPeopleCount()), tv_sendRedPacket_number);
                                if (mode == MODE_LUCKY) {
                                    // getPublicBalance is parsed as a long. A non-numeric balance
                                    // string throws NumberFormatException on this UI callback.
                                    tv_sendRedPacket_tip_money.setText(getString(R.string.s_sendRedPacket_balance, CurrencyFormatter.formatPhpAmount(Long.parseLong(userInfo.getPublicBalance()), false)));
                                    setRedTexts(getString(R.string.s_sendRedPacket_lucky_tip), tv_sendRedPacket_tip, getString(R.string.s_sendRedPacket_lucky_tip_key), getString(R.string.s_sendRedPacket_lucky_tip_key2));
                                } else {
                                    tv_sendRedPacket_tip_money.setText(getString(R.string.s_sendRedPacket_use_balance, CurrencyFormatter.formatPhpAmount(Long.parseLong(userInfo.getPublicBalance()), false)));
                                    setRedTexts(getString(R.string.s_sendRedPacket_landmine_tip, String.valueOf(redPacketConfig.getMaxReturn())),
                                            tv_sendRedPacket_tip, getString(R.string.s_sendRedPacket_lucky_tip_key), String.valueOf(redPacketConfig.getMaxReturn()));
                                    // landNumber is not reset on a tab switch, so the last chosen
                                    // landmine count is shown again.
                                    tv_mine_number.setText(String.valueOf(landNumber));
                                    // The coupon row is shown only when the user's useCoupon flag
                                    // is exactly 1.
                                    if (userInfo.getUseCoupon() == 1) {
                                        rl_sendRedPacket_use_coupon.setVisibility(View.VISIBLE);
                                    } else {
                                        rl_sendRedPacket_use_coupon.setVisibility(View.GONE);
                                    }
                                    // 红包发送引导处理
                                    if (initInfoBean.getNewbieGuide() == 1) {
                                        // 检查本地是否需要红包发送引导
                                        boolean isSendGuideNeeded = spUtils.getBoolean("need_send_guide", false);
                                        if (isSendGuideNeeded) {
                                            // 检查红包发送引导的步骤
                                            int needSendGuideStep = spUtils.getInt("need_send_guide_step", 0);
                                            if (needSendGuideStep == 3) {
                                                String guideGroupId = spUtils.getString("guide_group_id");
                                                if (guideGroupId.equals(groupId)) {
                                                    int position = 0;
                                                    // 遍历数据集
                                                    for (int i = 0; i < Math.min(mAdapter.getData().size(), 4); i++) {
                                                        SendRedPacketMoney item = mAdapter.getItem(i);
                                                        if (item.getUseCoupon() == 1 && item.getCouponCount() > 0) {
                                                            position = i;
                                                            break;
                                                        }
                                                    }
                                                    showListGuide(position);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        } else {
                            Toaster.d(loginGameApiBeanHttpData.getMessage());
                        }
                    }

                });
    }

    /**
     * Swaps the header, title, visible panels and submit label for the new mode, then records it.
     * saveDiceState runs only when the mode field still equals MODE_DICE on entry. Dice mode
     * defers its cup setup through a posted callback, because the cup views may not be laid out
     * yet.
     */
    private void switchSendMode(int newMode) {
        if (newMode == MODE_BOMB) {
            if (this.mode == MODE_DICE) {
                // 保存当前骰子状态
                saveDiceState();
            }
            iv_head.setImageDrawable(getDrawable(R.drawable.bg_head_send_bomb));
            iv_sendRedPacket_type.setImageDrawable(getDrawable(R.drawable.icon_title_bomb));
            tv_sendRedPacket_type.setText(getString(R.string.s_cd_redWars_type_landmine));

            ll_content_bomb.setVisibility(View.VISIBLE);
            rl_points.setVisibility(View.GONE);
            fl_diceArea.setVisibility(View.GONE);
            sb_shake.setVisibility(View.GONE);
            rl_sendRedPacket_use_coupon.setVisibility(View.VISIBLE);
            rl_mine_number.setVisibility(View.VISIBLE);

            setClickTab();
            sb_sendRedPacket_submit.setText(getString(R.string.s_sendRedPacket_re_submit));

        } else if (newMode == MODE_DICE) {
            iv_head.setImageDrawable(getDrawable(R.drawable.bg_head_send_ll));
            iv_sendRedPacket_type.setImageDrawable(getDrawable(R.drawable.icon_title_dice));
            tv_sendRedPacket_type.setText(getString(R.string.s_cd_redWars_type_guess));

            ll_content_bomb.setVisibility(View.GONE);
            rl_points.setVisibility(View.VISIBLE);
            fl_diceArea.setVisibility(View.VISIBLE);
            sb_shake.setVisibility(View.VISIBLE);

            setClickTab();
            sb_sendRedPacket_submit.setText(getString(R.string.s_guide_next));
            // 恢复骰子状态或初始化
            fl_diceArea.postDelayed(() -> switchSendModeFinish(), 50);
        } else {
            if (this.mode == MODE_DICE) {
                // 保存当前骰子状态
                saveDiceState();
            }
            iv_head.setImageDrawable(getDrawable(R.drawable.bg_head_send_lucky));
            iv_sendRedPacket_type.setImageDrawable(getDrawable(R.drawable.icon_title_lucky));
            tv_sendRedPacket_type.setText(getString(R.string.s_cd_redWars_type_lucky));

            ll_content_bomb.setVisibility(View.VISIBLE);
            rl_points.setVisibility(View.GONE);
            fl_diceArea.setVisibility(View.GONE);
            rl_sendRedPacket_use_coupon.setVisibility(View.GONE);
            rl_mine_number.setVisibility(View.GONE);
            sb_shake.setVisibility(View.GONE);

            setClickTab();
            sb_sendRedPacket_submit.setText(getString(R.string.s_sendRedPacket_re_submit));
        }
        this.mode = newMode;
    }

    /**
     * Polls every 50 ms until the lid and the first die have a height, and stops once the mode has
     * left dice. The drag limits are computed only the first time they are still zero.
     */
    private void switchSendModeFinish() {
        if (mode != MODE_DICE) {
            return;
        }
        if (iv_cupLid.getHeight() == 0 || iv_dice1.getHeight() == 0) {
            fl_diceArea.postDelayed(() -> switchSendModeFinish(), 50);
            return;
        }
        if (maxDragTranslationY == 0) {
            maxDragTranslationY = calDis();
        }
        if (maxDragY == 0) {
            maxDragY = calDis();
        }
        // 恢复骰子状态或初始化
        restoreDiceState();
        isDraggable = true;
    }

    // 计算杯盖最大下拉距离（60dp ~ 200dp）
    private float calDis() {
        if (iv_cupLid.getHeight() == 0 || iv_dice1.getHeight() == 0) {
            return 0;
        }
        // getY includes translationY, so the distance depends on where the lid and dice currently
        // sit. Callers recompute it after moving the lid.
        float diceMaxBottom = Math.max(iv_dice1.getY() + iv_dice1.getHeight(),
                Math.max(iv_dice2.getY() + iv_dice2.getHeight(),
                        iv_dice3.getY() + iv_dice3.getHeight()));

        float lidBottom = iv_cupLid.getY() + iv_cupLid.getHeight();
        // For example, at a density where 15 dp is 30 px, a dice bottom of 500 px and a lid bottom
        // of 300 px give 230 px. That value is then capped at 200 dp and raised to at least 60 dp.
        float distance = diceMaxBottom + dpToPx(15) - lidBottom;
        distance  = Math.min(distance, dpToPx(200));
        if (distance < dpToPx(60)) {
            distance = dpToPx(60);
        }
        return distance;
    }

    /**
     * A saved nonzero roll is reapplied, including its images, point text and lid position.
     * Otherwise a fresh roll and dice layout are made and saved immediately, so the next restore
     * takes the first branch. Both paths finish by recomputing the drag limits for the new lid
     * position.
     */
    private void restoreDiceState() {
        // savedPoints is 0 only before the first saveDiceState, because any real roll sums to
        // between 3 and 18.
        if (hasDiceResult && savedPoints != 0) {
            // 有保存的状态，恢复之前的状态
            points = savedPoints;
            pointsStr = savedPointsStr;

            // 恢复骰子图片
            String[] diceArray = pointsStr.split(",");
            // A string that does not split into exactly three parts leaves the current die images
            // untouched. A part that is not a number triggers a fresh roll instead.
            if (diceArray.length == 3) {
                try {
                    setDiceImage(iv_dice1, Integer.parseInt(diceArray[0]));
                    setDiceImage(iv_dice2, Integer.parseInt(diceArray[1]));
                    setDiceImage(iv_dice3, Integer.parseInt(diceArray[2]));
                } catch (NumberFormatException e) {
                    // 如果解析失败，重新生成
                    randomPoints();
                }
            }

            // 检查保存的位置是否表示杯子被打开（超过50dp的阈值）
            if (savedCupPosition < maxDragTranslationY - dpToPx(50)) {
                // 杯子已打开，显示点数
                setPointText();
                // The lid counts as open when it sits more than 50 dp above the drag limit. For
                // example, with a limit of 230 px and 50 dp at 100 px, any saved position below
                // 130 px shows the points instead of "?".
                iv_cupLid.setTranslationY(savedCupPosition);
                isBottomSoundPlayed = false; // 允许再次播放声音
                hasTriggeredUpSlide = false; // 允许再次上滑
            } else {
                // 杯子仍关闭，显示问号
                tv_sendRedPacket_point.setText("?");
                iv_cupLid.setTranslationY(savedCupPosition);
                isBottomSoundPlayed = true;  // 杯子关闭状态，不播放声音
                hasTriggeredUpSlide = false; // 允许上滑
            }
        } else {
            // 第一次进入红包功能页面，使用初始状态
            randomPoints();
            // randomPoints skips repositioning while isFirstShake is true, so the dice are placed
            // explicitly here. isFirstShake is then cleared so later rolls move the dice.
            randomizeDicePositions();
            setPointText();

            // 设置初始杯子状态
            iv_cupLid.setTranslationY(0);
            isBottomSoundPlayed = false;  // 允许初始播放
            hasTriggeredUpSlide = false;  // 初始状态允许上滑
            isFirstShake = false;

            // 保存初始状态
            saveDiceState();
        }

        // 重新计算拖动相关数值
        maxDragTranslationY = calDis();
        // Recomputed after the lid translation has been set, because calDis measures the lid's
        // current position.
        maxDragY = calDis();
    }
    /**
     * 返回 [minDp, maxDp] 范围内的随机整数
     */
    private int randomIntDp(int minDp, int maxDp) {
        // Both bounds are inclusive and maxDp must not be below minDp. For example, (-70, -35)
        // draws nextInt(36), which gives 0 to 35, and adds -70 to produce -70 to -35.
        return random.nextInt(maxDp - minDp + 1) + minDp;
    }

    /**
     * Captures the lid translation, the sum and the face string together so that restoreDiceState
     * can rebuild the same cup. A zero sum marks the snapshot as empty.
     */
    private void saveDiceState() {
        savedCupPosition = iv_cupLid.getTranslationY(); // 保存杯子位置
        savedPoints = points;                            // 保存点数
        savedPointsStr = pointsStr;                      // 保存点数字符串
        hasDiceResult = (points != 0);                   // 标记是否有结果
    }

    /**
     * Each die is uniform on 1 to 6, so the sum ranges from 3 to 18. For example, faces 2, 5 and 6
     * set points to 13 and pointsStr to "2,5,6".
     */
    private void randomPoints() {
        int die1 = random.nextInt(6) + 1;
        int die2 = random.nextInt(6) + 1;
        int die3 = random.nextInt(6) + 1;

        setDiceImage(iv_dice1, die1);
        setDiceImage(iv_dice2, die2);
        setDiceImage(iv_dice3, die3);

        points = die1 + die2 + die3;
        pointsStr = die1 + "," + die2 + "," + die3;
        hasDiceResult = true; // 标记有骰子结果

        // 第一次摇不重新随机位置，后续摇才重新随机
        if (!isFirstShake) {
            // The first call after isFirstShake only clears the flag and keeps the dice where they
            // are. Every later roll moves them.
            randomizeDicePositions();
        } else {
            isFirstShake = false;
        }
    }

    /**
     * Until the frame has a size, the call reposts itself to the view queue and changes nothing.
     */
    private void randomizeDicePositions() {
        if (fl_diceArea.getWidth() == 0 || fl_diceArea.getHeight() == 0) {
            fl_diceArea.post(() -> randomizeDicePositions());
            return;
        }

        // 随机边距（dp单位）
        int leftMarginDpDice1 = randomIntDp(-70, -35);
        // Dice 1 and 2 draw from overlapping horizontal ranges at the same height. Die 3 uses a
        // bottom margin about 30 dp higher, so it sits above them.
        int bottomMarginDpDice1 = randomIntDp(70, 75);

        int leftMarginDpDice2 = randomIntDp(0, 65);
        int bottomMarginDpDice2 = randomIntDp(70, 75);

        int leftMarginDpDice3 = randomIntDp(-70, 70);
        int bottomMarginDpDice3 = randomIntDp(100, 105);

        // 转换为像素单位并设置
        setDiceMargins(iv_dice3, dpToPx(leftMarginDpDice3), dpToPx(bottomMarginDpDice3));
        setDiceMargins(iv_dice1, dpToPx(leftMarginDpDice1), dpToPx(bottomMarginDpDice1));
        setDiceMargins(iv_dice2, dpToPx(leftMarginDpDice2), dpToPx(bottomMarginDpDice2));

        fl_diceArea.invalidate();
    }

    /**
     * The die must be a direct child of a FrameLayout, because the layout params are cast to
     * FrameLayout.LayoutParams. Setting the params again makes the new margins take effect.
     */
    private void setDiceMargins(ImageView dice, int leftPx, int bottomPx) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) dice.getLayoutParams();
        params.leftMargin = leftPx;
        params.bottomMargin = bottomPx;
        dice.setLayoutParams(params);
    }

    /**
     * Faces 1 to 6 map to their drawables, and any other number falls back to the face-1 image.
     */
    private void setDiceImage(ImageView diceView, int num) {
        int resId;
        switch (num) {
            case 1: resId = R.drawable.dice1; break;
            case 2: resId = R.drawable.dice2; break;
            case 3: resId = R.drawable.dice3; break;
            case 4: resId = R.drawable.dice4; break;
            case 5: resId = R.drawable.dice5; break;
            case 6: resId = R.drawable.dice6; break;
            default: resId = R.drawable.dice1; break;
        }
        diceView.setImageResource(resId);
    }

    /**
     * This call and shakeLidAnimate form a loop through animation end actions. Each cycle moves
     * the lid right by number px and back, then decrements count. With count 5 and 100 ms per
     * move, that is ten moves over one second. At count 0 the dice are rerolled and the lid is
     * left closed at maxDragY. Dragging is then unlocked and the new state saved.
     */
    private void shakeLid(int count, int number, int dur) {
        if (count <= 0) {
            randomPoints();
            iv_cupLid.setTranslationY(maxDragY);
            isDraggable = true;
            isAnimating = false;
            saveDiceState();
            return;
        }

        // translationXBy is relative, so each right move is undone by the matching left move and
        // the lid ends where it started horizontally.
        iv_cupLid.animate().translationXBy(number)
                .setDuration(dur)
                .withEndAction(() -> shakeLidAnimate(number, dur, count))
                .start();
    }

    /**
     * type carries the remaining cycle count. It is passed back to shakeLid reduced by one.
     */
    private void shakeLidAnimate(int number, int dur, int type) {
        iv_cupLid.animate().translationXBy(-number)
                .setDuration(dur)
                .withEndAction(() -> shakeLid(type - 1, number, dur))
                .start();
    }

    private void openLid() {
        randomPoints();

        iv_cupLid.animate().translationYBy(-targetDown).setDuration(300)
                .withEndAction(() -> {
                    iv_cupLid.setTranslationY(0);
                    iv_cupLid.setAlpha(1f);
                    isAnimating = false;
                    targetDown = 0f;
                }).start();
    }

    /**
     * isAnimating blocks a second start from the button or a lid tap. Dragging stays off until
     * shakeLid finishes.
     */
    private void startShakeAndOpen() {
        if (isAnimating) {
            return;
        }
        isAnimating = true;
        isDraggable = false;

        float currentTranslationY = iv_cupLid.getTranslationY();
        // The lid first drops to the drag limit. For example, a limit of 230 px with the lid at
        // 100 px gives a 130 px move over 200 ms. A lid already past the limit is not moved.
        float distanceToBottom = maxDragY - currentTranslationY;
        if (distanceToBottom < 0) {
            distanceToBottom = 0;
        }
        iv_cupLid.animate().translationYBy(distanceToBottom)
                .setDuration(200)
                .withEndAction(this::startShakeAndOpenStep)
                .start();
    }

    private void startShakeAndOpenStep() {
        if (isOpenSound) {
            manager.playSound(10);
            manager.playSound(7);
        }
        // The result is hidden while shaking. The new roll is only made once the shake ends,
        // inside shakeLid.
        tv_sendRedPacket_point.setText("?");
        int shakeCount = 5;
        // Despite its name, this is the horizontal swing distance in pixels, passed to shakeLid as
        // number.
        int angle = dpToPx(20);
        int duration = 100;
        shakeLid(shakeCount, angle, duration);
    }

    /**
     * The arrow marks which half the sum falls in. For example, 7 shows "←7" and 13 shows "13→".
     * SendDiceDialog receives this text when the user submits.
     */
    private void setPointText() {
        // 处理显示
        if (points <= 10) {
            tv_sendRedPacket_point.setText("←" + points);
        } else {
            tv_sendRedPacket_point.setText(points + "→");
        }
    }

    /**
     * Highlights the tab for the mode field with a filled, stroked and shadowed background, a
     * white label and the clicked icon. The other two tabs are reset to the flat style.
     */
    private void setClickTab() {
        if (mode == MODE_BOMB) {
            ll_sendRedPacket_landmine.getShapeDrawableBuilder().setSolidColor(getColor(R.color.im_bg_FC8122))
                    .setStrokeSize(dpToPx(1))
                    .setStrokeColor(getColor(R.color.im_strokeColor_FFE5A1))
                    .setShadowColor(getColor(R.color.im_strokeColor_FC8122))
                    .setShadowOffsetY(dpToPx(1))
                    .setShadowSize(dpToPx(1)).intoBackground();
            ll_sendRedPacket_dice.getShapeDrawableBuilder().setSolidColor(getColor(R.color.im_bg_FCEBE2))
                    .setStrokeSize(dpToPx(0))
                    .setStrokeColor(getColor(R.color.im_bg_FCEBE2))
                    .setShadowColor(getColor(R.color.im_bg_FCEBE2))
                    .setShadowOffsetY(dpToPx(0))
                    .setShadowSize(dpToPx(0)).intoBackground();
            ll_sendRedPacket_lucky.getShapeDrawableBuilder().setSolidColor(getColor(R.color.im_bg_FCEBE2))
                    .setStrokeSize(dpToPx(0))
                    .setStrokeColor(getColor(R.color.im_bg_FCEBE2))
                    .setShadowColor(getColor(R.color.im_bg_FCEBE2))
                    .setShadowOffsetY(dpToPx(0))
                    .setShadowSize(dpToPx(0)).intoBackground();
            iv_tab_bomb.setImageDrawable(getDrawable(R.drawable.icon_tab_bomb_clicked));
            tv_tab_bomb.setTextColor(Color.WHITE);
            iv_tab_dice.setImageDrawable(getDrawable(R.drawable.icon_tab_dice));
            tv_tab_dice.setTextColor(getColor(R.color.im_textColor_948985));
            iv_tab_lucky.setImageDrawable(getDrawable(R.drawable.icon_tab_lucky));
            tv_tab_lucky.setTextColor(getColor(R.color.im_textColor_948985));
        } else if (mode == MODE_DICE) {
            ll_sendRedPacket_dice.getShapeDrawableBuilder().setSolidColor(getColor(R.color.im_bg_FC8122))
                    .setStrokeSize(dpToPx(1))
                    .setStrokeColor(getColor(R.color.im_strokeColor_FFE5A1))
                    .setShadowColor(getColor(R.color.im_strokeColor_FC8122))
                    .setShadowOffsetY(dpToPx(1))
                    .setShadowSize(dpToPx(1)).intoBackground();
            ll_sendRedPacket_landmine.getShapeDrawableBuilder().setSolidColor(getColor(R.color.im_bg_FCEBE2))
                    .setStrokeSize(dpToPx(0))
                    .setStrokeColor(getColor(R.color.im_bg_FCEBE2))
                    .setShadowColor(getColor(R.color.im_bg_FCEBE2))
                    .setShadowOffsetY(dpToPx(0))
                    .setShadowSize(dpToPx(0)).intoBackground();
            ll_sendRedPacket_lucky.getShapeDrawableBuilder().setSolidColor(getColor(R.color.im_bg_FCEBE2))
                    .setStrokeSize(dpToPx(0))
                    .setStrokeColor(getColor(R.color.im_bg_FCEBE2))
                    .setShadowColor(getColor(R.color.im_bg_FCEBE2))
                    .setShadowOffsetY(dpToPx(0))
                    .setShadowSize(dpToPx(0)).intoBackground();
            iv_tab_bomb.setImageDrawable(getDrawable(R.drawable.icon_tab_bomb));
            tv_tab_bomb.setTextColor(getColor(R.color.im_textColor_948985));
            iv_tab_lucky.setImageDrawable(getDrawable(R.drawable.icon_tab_lucky));
            tv_tab_lucky.setTextColor(getColor(R.color.im_textColor_948985));
            iv_tab_dice.setImageDrawable(getDrawable(R.drawable.icon_tab_dice_clicked));
            tv_tab_dice.setTextColor(Color.WHITE);
        } else {
            ll_sendRedPacket_lucky.getShapeDrawableBuilder().setSolidColor(getColor(R.color.im_bg_FC8122))
                    .setStrokeSize(dpToPx(1))
                    .setStrokeColor(getColor(R.color.im_strokeColor_FFE5A1))
                    .setShadowColor(getColor(R.color.im_strokeColor_FC8122))
                    .setShadowOffsetY(dpToPx(1))
                    .setShadowSize(dpToPx(1)).intoBackground();
            ll_sendRedPacket_landmine.getShapeDrawableBuilder().setSolidColor(getColor(R.color.im_bg_FCEBE2))
                    .setStrokeSize(dpToPx(0))
                    .setStrokeColor(getColor(R.color.im_bg_FCEBE2))
                    .setShadowColor(getColor(R.color.im_bg_FCEBE2))
                    .setShadowOffsetY(dpToPx(0))
                    .setShadowSize(dpToPx(0)).intoBackground();
            ll_sendRedPacket_dice.getShapeDrawableBuilder().setSolidColor(getColor(R.color.im_bg_FCEBE2))
                    .setStrokeSize(dpToPx(0))
                    .setStrokeColor(getColor(R.color.im_bg_FCEBE2))
                    .setShadowColor(getColor(R.color.im_bg_FCEBE2))
                    .setShadowOffsetY(dpToPx(0))
                    .setShadowSize(dpToPx(0)).intoBackground();
            iv_tab_bomb.setImageDrawable(getDrawable(R.drawable.icon_tab_bomb));
            tv_tab_bomb.setTextColor(getColor(R.color.im_textColor_948985));
            iv_tab_dice.setImageDrawable(getDrawable(R.drawable.icon_tab_dice));
            tv_tab_dice.setTextColor(getColor(R.color.im_textColor_948985));
            iv_tab_lucky.setImageDrawable(getDrawable(R.drawable.icon_tab_lucky_clicked));
            tv_tab_lucky.setTextColor(Color.WHITE);
        }
    }


    /**
     * Binds the views, wires the clicks and the landmine stepper, and registers with EventBus. It
     * then picks the starting mode from the extras, makes an initial roll, and installs the lid
     * touch handler.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void initView() {
        iv_back = findViewById(R.id.iv_back);
        iv_head = findViewById(R.id.iv_head);
        ll_sendRedPacket_landmine = findViewById(R.id.ll_sendRedPacket_landmine);
        iv_tab_bomb = findViewById(R.id.iv_tab_bomb);
        tv_tab_bomb = findViewById(R.id.tv_tab_bomb);
        ll_sendRedPacket_dice = findViewById(R.id.ll_sendRedPacket_dice);
        iv_tab_dice = findViewById(R.id.iv_tab_dice);
        tv_tab_dice = findViewById(R.id.tv_tab_dice);
        ll_sendRedPacket_lucky = findViewById(R.id.ll_sendRedPacket_lucky);
        iv_tab_lucky = findViewById(R.id.iv_tab_lucky);
        tv_tab_lucky = findViewById(R.id.tv_tab_lucky);
        sb_sendRedPacket_submit = findViewById(R.id.sb_sendRedPacket_submit);
        sb_shake = findViewById(R.id.sb_shake);
        tv_sendRedPacket_tip = findViewById(R.id.tv_sendRedPacket_tip);
        ll_content_bomb = findViewById(R.id.ll_content_bomb);
        rl_points = findViewById(R.id.rl_points);
        tv_sendRedPacket_tip_money = findViewById(R.id.tv_sendRedPacket_tip_money);
        rv_sendRedPacket_list = findViewById(R.id.rv_sendRedPacket_list);
        tv_sendRedPacket_use_coupon = findViewById(R.id.tv_sendRedPacket_use_coupon);
        iv_send_number_minus = findViewById(R.id.iv_send_number_minus);
        iv_send_number_add = findViewById(R.id.iv_send_number_add);
        tv_mine_number = findViewById(R.id.tv_mine_number);
        tv_sendRedPacket_number = findViewById(R.id.tv_sendRedPacket_number);
        tv_sendRedPacket_point = findViewById(R.id.tv_sendRedPacket_point);
        iv_cupBase = findViewById(R.id.iv_cupBase);
        iv_dice1 = findViewById(R.id.iv_dice1);
        iv_dice2 = findViewById(R.id.iv_dice2);
        iv_dice3 = findViewById(R.id.iv_dice3);
        iv_cupLid = findViewById(R.id.iv_cupLid);
        fl_diceArea = findViewById(R.id.fl_diceArea);
        ll_choose_number = findViewById(R.id.ll_choose_number);
        rl_sendRedPacket_use_coupon = findViewById(R.id.rl_sendRedPacket_use_coupon);
        rl_send_number_minus = findViewById(R.id.rl_send_number_minus);
        rl_send_number_add = findViewById(R.id.rl_send_number_add);
        rl_mine_number = findViewById(R.id.rl_mine_number);
        iv_sendRedPacket_type = findViewById(R.id.iv_sendRedPacket_type);
        tv_sendRedPacket_type = findViewById(R.id.tv_sendRedPacket_type);
        ll_send_red_hint = findViewById(R.id.ll_send_red_hint);
        // The AppActivity helper routes taps on these views to onClick below.
        setOnClickListener(iv_back, ll_sendRedPacket_landmine, ll_sendRedPacket_dice,
                ll_sendRedPacket_lucky,
                sb_shake, sb_sendRedPacket_submit, fl_diceArea, ll_send_red_hint);
        // Paired with the unregister in onDestroy. EventBus requires at least one @Subscribe
        // method on this class, which updateStatus provides.
        EventBus.getDefault().register(this);
        manager = SoundEffectManager.getInstance(AppApplication.getInstance());
        spUtils = SPUtils.getInstance("sp_userid_" + LoginLogic.getUserID());
        rv_sendRedPacket_list.setLayoutManager(new GridLayoutManager(this, 2));
        mAdapter = new SendRedPacketLLSelectAdapter(this);
        // Tapping an amount in the grid replaces selectAmount directly.
        mAdapter.setOnAmountCountListener(money -> selectAmount = money);
        rv_sendRedPacket_list.setAdapter(mAdapter);
        rl_send_number_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The landmine count is kept within 0 to 9 by these two stepper bounds.
                if (landNumber == 9) {
                    return;
                }
                landNumber++;
                tv_mine_number.setText(String.valueOf(landNumber));
            }
        });
        rl_send_number_minus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (landNumber == 0) {
                    return;
                }
                landNumber--;
                tv_mine_number.setText(String.valueOf(landNumber));
            }
        });
        // Only an admin value of exactly 1 shows the lucky tab. This code never hides it.
        if (getInt(INTENT_KEY_IS_ADMIN, 0) == 1) {
            ll_sendRedPacket_lucky.setVisibility(View.VISIBLE);
        }
        sendGuess = getInt(INTENT_KEY_SEND_GUESS);
        sendBomb = getInt(INTENT_KEY_SEND_LEI);
        // With both flags at 0, only lucky is left. A 0 for send_lei alone starts in dice mode,
        // and a 0 for send_guess alone hides dice and starts in bomb mode.
        if (sendBomb == 0 && sendGuess == 0) {
            ll_sendRedPacket_landmine.setVisibility(View.GONE);
            ll_sendRedPacket_dice.setVisibility(View.GONE);
            mode = MODE_LUCKY;
            switchSendMode(MODE_LUCKY);
        } else if (sendBomb == 0) {
            ll_sendRedPacket_landmine.setVisibility(View.GONE);
            mode = MODE_DICE;
            switchSendMode(MODE_DICE);
        } else if (sendGuess == 0) {
            ll_sendRedPacket_dice.setVisibility(View.GONE);
            switchSendMode(MODE_BOMB);
        } else {
            switchSendMode(MODE_BOMB);
        }

        // 初始化
        randomPoints();
        // randomPoints sets hasDiceResult but not savedPoints. restoreDiceState therefore still
        // takes its first-entry branch and rerolls until a snapshot is saved.
        setPointText();

        // The listener drives the whole cup interaction. A quick tap starts the shake, a downward
        // drag is clamped to the limit with a sound at the bottom, and an upward drag of 50 dp
        // from the bottom reveals the points.
        iv_cupLid.setOnTouchListener((v, event) -> {
            // Returning false while locked lets the touch fall through, so the lid cannot be
            // dragged during the shake.
            if (!isDraggable) return false;

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Each gesture starts with fresh flags, so a reveal or a bottom sound can
                    // happen again in the new drag.
                    downTime = System.currentTimeMillis();
                    downX = event.getRawX();
                    downY = lastTouchY = event.getRawY();
                    startDragTranslationY = iv_cupLid.getTranslationY();  // 按下时的起始位置
                    hasTriggeredUpSlide = false;              // 重置上滑标志
                    isBottomSoundPlayed = false; // 重置声音播放状态，允许在新的拖动周期播放声音
                    return true;

                case MotionEvent.ACTION_MOVE:
                    // For example, a lid at 200 px with a 40 px downward move becomes 240. That is
                    // clamped to a limit of 230, so it stops at 230.
                    float deltaY = event.getRawY() - lastTouchY;
                    float newTranslationY = iv_cupLid.getTranslationY() + deltaY;
                    // *** 限制范围 ***
                    newTranslationY = Math.max(0, Math.min(maxDragTranslationY, newTranslationY));
                    // Setting translationY moves the lid visually without changing its layout
                    // position.
                    iv_cupLid.setTranslationY(newTranslationY);
                    lastTouchY = event.getRawY();
                    // 如果到达最大下拉位置且未播放过声音，播放声音
                    if (newTranslationY >= maxDragTranslationY && !isBottomSoundPlayed) {
                        // The sound plays once per arrival at the limit. Moving above the limit
                        // rearms it.
                        if (isOpenSound) {
                            manager.playSound(10);
                        }
                        isBottomSoundPlayed = true;
                    } else if (newTranslationY < maxDragTranslationY) {
                        // 如果从底部往上滑动，重置播放状态
                        isBottomSoundPlayed = false;
                    }
                    // 检测上滑，从底部到顶部拖动过程中只触发一次
                    // 检查是否在底部起始位置
                    if (startDragTranslationY >= maxDragTranslationY - 0.5f) { // 容差0.5f
                        // This applies only to drags that started at the bottom, with a 0.5 px
                        // tolerance. For example, starting at 230 px with a 50 dp threshold of 100
                        // px, moving to 120 gives 110 px and reveals the points once. Moving back
                        // below the threshold rearms the reveal.
                        float slideUpDistance = startDragTranslationY - newTranslationY; // 上滑距离
                        float upSlideThreshold = dpToPx(UP_SLIDE_THRESHOLD_DP); // 阈值

                        // 如果上滑距离超过阈值且尚未触发，显示点数
                        if (slideUpDistance >= upSlideThreshold && !hasTriggeredUpSlide) {
                            setPointText();  // 显示点数
                            hasTriggeredUpSlide = true;  // 标记已触发本轮拖动的上滑动作
                        }
                        // 如果滑动距离小于阈值但之前已经触发过，重置标志
                        else if (slideUpDistance < upSlideThreshold && hasTriggeredUpSlide) {
                            hasTriggeredUpSlide = false;
                        }
                    } else {
                        // 如果不是从底部开始拖动，重置上滑标志
                        hasTriggeredUpSlide = false;
                    }

                    return true;

                case MotionEvent.ACTION_UP:
                    // A short, still touch is a tap and starts the shake. A longer or moving touch
                    // is a drag.
                    long clickDuration = System.currentTimeMillis() - downTime;
                    float deltaXTotal = Math.abs(event.getRawX() - downX);
                    float deltaYTotal = Math.abs(event.getRawY() - downY);
                    // 判断是否为点击事件
                    if (clickDuration < CLICK_TIME_THRESHOLD
                            && deltaXTotal < CLICK_MOVE_SLOP
                            && deltaYTotal < CLICK_MOVE_SLOP) {
                        if (!isAnimating) {
                            startShakeAndOpen();
                        }
                    } else {
                        // 不是点击，是拖动
                        // **只有完成上滑动作（松手触发）才保存状态**
                        if (hasTriggeredUpSlide) {
                            // A drag saves its position only after the reveal fired. Otherwise the
                            // last snapshot stays unchanged.
                            saveDiceState();
                        }
                    }
                    return true;

                default:
                    return false;
            }
        });
    }

    /**
     * Only the first occurrence is colored red and made bold. If the highlight does not occur, the
     * plain text is shown.
     */
    private void setRedText(String text, String highlight, TextView textView) {
        SpannableString spannable = new SpannableString(text);
        int start = text.indexOf(highlight);
        if (start >= 0) {
            int end = start + highlight.length();
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.RED);
            spannable.setSpan(colorSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);
            spannable.setSpan(boldSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        textView.setText(spannable);
    }

    /**
     * Colors every occurrence of each highlight with im_bg_F8434C and adds no bold. Empty
     * highlights are skipped. With empty text or no highlights, the text is set unstyled.
     */
    private void setRedTexts(String fullText, TextView textView, String... highlights) {
        if (TextUtils.isEmpty(fullText) || textView == null || highlights == null || highlights.length == 0) {
            if (textView != null) {
                textView.setText(fullText);
            }
            return;
        }
        SpannableString spannable = new SpannableString(fullText);
        int redColor = getColor(R.color.im_bg_F8434C);
        for (String highlight : highlights) {
            if (TextUtils.isEmpty(highlight)) {
                continue;
            }
            // Quoting makes characters such as "~" and "≤" match literally instead of as regex
            // syntax.
            String quotedHighlight = Pattern.quote(highlight);
            Pattern pattern = Pattern.compile(quotedHighlight);
            Matcher matcher = pattern.matcher(fullText);
            while (matcher.find()) {
                int start = matcher.start();
                int end = matcher.end();
                ForegroundColorSpan redSpan = new ForegroundColorSpan(redColor);
                spannable.setSpan(
                        redSpan,
                        start,
                        end,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                );
            }
        }
        textView.setText(spannable);
    }

    @SingleClick(1000)
    @Override
    public void onClick(View view) {
        if (view == iv_back) {
            finish();
        } else if (view == ll_sendRedPacket_landmine) {
            mode = MODE_BOMB;
            switchSendMode(MODE_BOMB);
            // initData refetches the user info and rebuilds the amount grid and tips for the new
            // mode.
            initData();
        } else if (view == ll_sendRedPacket_dice) {
            mode = MODE_DICE;
            switchSendMode(MODE_DICE);
            initData();
        } else if (view == ll_sendRedPacket_lucky) {
            mode = MODE_LUCKY;
            switchSendMode(MODE_LUCKY);
            initData();
        } else if (view == sb_shake) {
            if (!isAnimating) startShakeAndOpen();
        } else if (view == sb_sendRedPacket_submit) {
            if (mode == MODE_DICE) {
                // Dice mode sends only after the dialog confirms an amount and a player count,
                // which overwrite selectAmount and playersCount. Cancelling sends nothing.
                new SendDiceDialog.Builder(this, diceList, tv_sendRedPacket_point.getText().toString())
                        .setListener(new SendDiceDialog.OnListener() {
                            @Override
                            public void onCancel(BaseDialog dialog) {
                                dialog.dismiss();
                            }

                            @Override
                            public void onConfirm(BaseDialog dialog, String amount, int playerCount) {
                                dialog.dismiss();
                                selectAmount = amount;
                                playersCount = playerCount;
                                doSendRedPacket();
                            }
                        })
                        .show();
            } else {
                doSendRedPacket();
            }
        } else if (view == ll_send_red_hint) {
            // The help page URL is the init H5 base with the page name appended.
            BrowserActivity.start(SendPublicRedActivity.this, LoginLogic.getInitH5() + "howToPlayDiceGames.html", getString(R.string.s_sendRedPacket_game_play), false, "");
        }
    }

    /**
     * Builds one grid item per amount, from the extras or else from the config's max-limit list.
     * Each item gets the user's coupon flag and the count of the first coupon record matching this
     * mode's coupon type and amount. It also preselects an amount and sets the grid height, and in
     * bomb mode it shows the coupon total.
     */
    private void setAmountList() {
        // Bomb mode matches coupons of type 1, and every other mode matches type 3.
        int couponType = 1;
        List<SendRedPacketMoney> arrayList = new ArrayList<>();
        int couponCount = 0;
        if (mode == MODE_BOMB) {
            couponType = 1;
        } else {
            couponType = 3;
        }
        InitializeApi.Bean initInfoBean = LoginLogic.getInitInfoBean();
        if (initInfoBean == null) {
            return;
        }

        // The first game whose type equals the mode is taken. If none matches, redPacketConfig
        // keeps its previous value.
        for (InitializeApi.IMConfig imConfig : initInfoBean.getGames()) {
            if (imConfig.getType() == mode) {
                redPacketConfig = imConfig;
                break;
            }
        }
        if (amountList != null && !amountList.isEmpty()) {
            int amountListSize = amountList.size();
            for (int i = 0; i < amountListSize; i++) {
                SendRedPacketMoney sendRedPacketMoney = new SendRedPacketMoney();
                sendRedPacketMoney.setMoney(String.valueOf(amountList.get(i)));
                sendRedPacketMoney.setCouponCount(0);
                sendRedPacketMoney.setUseCoupon(userInfo.getUseCoupon());
                if (userInfo.getCouponArr() != null && !userInfo.getCouponArr().isEmpty()) {
                    for (PhoneLoginAPi.CouponsRecord couponsRecord: userInfo.getCouponArr()) {
                        // For example, amount 50 with records (type 1, amount 50, count 2) and
                        // (type 1, amount 50, count 3) takes only the first, giving 2.
                        if (couponsRecord.getType() == couponType && couponsRecord.getAmount() == amountList.get(i).intValue()) {
                            sendRedPacketMoney.setCouponCount(couponsRecord.getCouponCount());
                            couponCount += couponsRecord.getCouponCount();
                            break;
                        }
                    }
                }
                arrayList.add(sendRedPacketMoney);
            }
            // For example, with selectIndex 0 and amounts [10, 20], the first item is selected and
            // selectAmount becomes "10".
            if (selectIndex < amountListSize) {
                mAdapter.setSelectedPosition(selectIndex);
                selectAmount = String.valueOf(amountList.get(selectIndex));
            } else {
                mAdapter.setSelectedPosition(0);
                selectAmount = String.valueOf(amountList.get(0));
            }
        } else {
            // This branch needs redPacketConfig set by the loop above. Its max-limit entries are
            // cast to Integer for the coupon match.
            int redPacketListSize = redPacketConfig.getMaxLimit().size();
            for (int i = 0; i < redPacketListSize; i++) {
                SendRedPacketMoney sendRedPacketMoney = new SendRedPacketMoney();
                sendRedPacketMoney.setMoney(String.valueOf(redPacketConfig.getMaxLimit().get(i)));
                sendRedPacketMoney.setCouponCount(0);
                sendRedPacketMoney.setUseCoupon(userInfo.getUseCoupon());
                if (userInfo.getCouponArr() != null && !userInfo.getCouponArr().isEmpty()) {
                    for (PhoneLoginAPi.CouponsRecord couponsRecord: userInfo.getCouponArr()) {
                        if (couponsRecord.getType() == couponType && couponsRecord.getAmount() == ((Integer) redPacketConfig.getMaxLimit().get(i)).intValue()) {
                            sendRedPacketMoney.setCouponCount(couponsRecord.getCouponCount());
                            couponCount += couponsRecord.getCouponCount();
                            break;
                        }
                    }
                }
                arrayList.add(sendRedPacketMoney);
            }
            if (selectIndex < redPacketListSize) {
                mAdapter.setSelectedPosition(selectIndex);
                selectAmount = String.valueOf(redPacketConfig.getMaxLimit().get(selectIndex));
            } else {
                mAdapter.setSelectedPosition(0);
                selectAmount = String.valueOf(redPacketConfig.getMaxLimit().get(0));
            }
        }
        // The data is set before the height is adjusted, because adjustRecyclerViewHeight reads
        // the adapter's item count.
        mAdapter.setData(arrayList);
        // 调整 RecyclerView 高度：最多显示3行（每行2个，6个金额）
        adjustRecyclerViewHeight();
        // The coupon total is shown only in bomb mode, where the coupon row exists.
        if (mode == MODE_BOMB) {
            tv_sendRedPacket_use_coupon.setText(getString(R.string.s_sendRedPacket_use_coupon, String.valueOf(couponCount)));
        }
    }

    /**
     * Needs userInfo from initData. Without a transaction password set, it offers the password
     * setup flow instead of sending. Otherwise it builds the create request from the mode-specific
     * fields, the invite code, the type and the amount.
     */
    private void doSendRedPacket() {
        if (userInfo == null) {
            return;
        }

        // Confirming leads to binding a phone first when none is on file, otherwise to the
        // password screen with argument 3.
        if (!userInfo.isSetTransPassword()) {
            new SetPasswordDialog.Builder(getContext())
                    .setListener(new SetPasswordDialog.OnListener() {
                        @Override
                        public void onCancel(BaseDialog dialog) {
                            dialog.dismiss();
                        }

                        @Override
                        public void onConfirm(BaseDialog dialog) {
                            dialog.dismiss();
                            if (TextUtils.isEmpty(userInfo.getPhone())) {
                                ThirdBindActivity.start(AppApplication.getInstance());
                            } else {
                                SetPasswordActivity.start(getContext(), 3);
                            }
                        }
                    })
                    .show();
            return;
        }

        // Bomb mode sends the landmine count with the config's people count. Dice mode sends the
        // face string with the dialog's player count. Lucky mode sends only the people count.
        CreateRedPacketApi createRedPacketApi = new CreateRedPacketApi(this);
        if (mode == MODE_BOMB) {
            createRedPacketApi.setPacketLandmineNum(landNumber);
            createRedPacketApi.setPacketTotalCount(redPacketConfig.getPeopleCount());
        } else if (mode == MODE_DICE) {
            createRedPacketApi.setDicePoints(pointsStr);
            createRedPacketApi.setPacketTotalCount(playersCount);
        } else {
            createRedPacketApi.setPacketTotalCount(redPacketConfig.getPeopleCount());
        }
        createRedPacketApi.setPacketGroupInviteCode(groupInviteCode);
        createRedPacketApi.setPacketType(mode);
        // An empty selectAmount leaves the total amount unset. A non-integer string throws
        // NumberFormatException.
        if (!TextUtils.isEmpty(selectAmount)) {
            createRedPacketApi.setPacketTotalAmount((Integer.parseInt(selectAmount)));
        }
        PostRequest postRequest = EasyHttp.post(AppApplication.getInstance());
        postRequest.api(createRedPacketApi)
                .request(new OnHttpListener<HttpData<CommonBean.Bean>>() {
                    @Override
                    public void onHttpFail(@NonNull Throwable throwable) {
                        LogUtil.e(LogUtil.HTTP, "发红包失败|");
                        // A NullBodyException whose message is "dialog showing...." is ignored
                        // without a toast. Every other failure toasts the network error.
                        if (throwable instanceof NullBodyException) {
                            String msg = throwable.getMessage();
                            if (msg != null && msg.equals("dialog showing....")) {
                                return;
                            }
                            Toaster.b(R.string.http_network_error);
                        } else {
                            Toaster.b(R.string.http_network_error);
                        }
                    }

                    @Override
                    public void onHttpSuccess(@NonNull HttpData<CommonBean.Bean> httpData) {
                        // On success the server message is toasted and an Adjust event for the
                        // mode is tracked with event_time. The result is broadcast and the screen
                        // closes.
                        if (httpData.getCode() == 200 && httpData.getData() != null) {
                            LogUtil.e(LogUtil.HTTP, "发红包成功|" + GsonUtils.toJson(httpData));
                            Toaster.d(httpData.getData().getSuccessMsg());
                            AdjustEvent event;
                            if (mode == MODE_BOMB) {
                                event = new AdjustEvent(getString(R.string.adjust_event_send_bomb));
                                event.addCallbackParameter("event_time", IMTimeUtils.formatSystemTime());
                            } else if (mode == MODE_DICE) {
                                event = new AdjustEvent(getString(R.string.adjust_event_send_dice));
                                event.addCallbackParameter("event_time", IMTimeUtils.formatSystemTime());
                            } else {
                                event = new AdjustEvent(getString(R.string.adjust_event_send_lucky));
                                event.addCallbackParameter("event_time", IMTimeUtils.formatSystemTime());
                            }
                            Adjust.trackEvent(event);
                            // The event carries the current need_send_guide flag, so subscribers
                            // can tell whether the send came from the guide.
                            EventBus.getDefault().post(new MessageEvent<>("sendRedResult", spUtils.getBoolean("need_send_guide", false)));
                            finish();
                        } else {
                            if (TextUtils.isEmpty(httpData.getMessage())) {
                                Toaster.b(R.string.s_sendRedPacket_http_fail);
                            } else {
                                Toaster.d(httpData.getMessage());
                            }
                        }
                    }
                });
    }

    /**
     * Receives every MessageEvent but ignores it. Its presence satisfies EventBus's requirement
     * for a subscriber method.
     */
    @Subscribe
    public void updateStatus(MessageEvent event) {
    }

    /**
     * Rewinds the guide step and unregisters from EventBus.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Any stored step other than 6 is reset to 3, even when the guide was never active, so the
        // next visit begins again at the list step.
        if (spUtils.getInt("need_send_guide_step") != 6) {
            // 引导未完成就退出时，重置为第3步
            spUtils.put("need_send_guide_step", 3, false);
        }
        EventBus.getDefault().unregister(this);
    }

    /**
     * Title bar clicks are ignored on this screen.
     */
    @Override
    public void onTitleClick(TitleBar titleBar) {

    }

    @Override
    public void onRightClick(TitleBar titleBar) {

    }

    /**
     * The 300 ms delay gives the grid time to lay out its item views before they are looked up.
     */
    private void showListGuide(int position) {
        rv_sendRedPacket_list.postDelayed(() -> showListGuideAtPosition(position), 300);
    }

    /**
     * Guide step 4 highlights the landmine-count panel. Tapping it, or choosing next, stores step
     * 5 and opens the send guide. Skipping unlocks the amount grid and clears need_send_guide.
     */
    private void showNumberGuide() {
        if (guideView != null) {
            LogUtil.e("GuideView", "guideView已经存在");
            return;
        }

        // 获取 DecorView 在屏幕中的绝对位置
        int[] decorViewLocation = new int[2];
        // The overlay is added to the DecorView, so it covers the whole window.
        ViewGroup decorView = (ViewGroup) getActivity().getWindow().getDecorView();
        decorView.getLocationOnScreen(decorViewLocation);
        float decorY = decorViewLocation[1];  // DecorView 在屏幕中的绝对 Y 坐标

        // 使用补偿机制：设置 offset 为 DecorView 在屏幕中的偏移量
        (guideView = new GuideView(getContext(), ll_choose_number))
                .setOffset(0, decorY)  // 补偿 DecorView 的屏幕偏移
                .setHintText(getString(R.string.s_guide_enter_bomb))
                .setHintPosition(GuideView.HintPosition.REVERSE)
                .setDrawConnectionLine(false)
                .setShowFingerOnHole(true)  // 在镂空区域显示手指图标
                .setFingerPosition(GuideView.FingerPosition.BOTTOM_RIGHT)  // 手指图标显示在右下角
                .showNextButton(false)  // 不显示单独的下一步按钮，用户必须点击高亮区域
                .setOnGuideListener(new GuideView.OnGuideListener() {
                    // Dismissal and nulling come first, so that showSendGuide's guard does not
                    // block the next overlay.
                    @Override
                    public void onNext() {
                        LogUtil.e("GuideView", "点击了下一步");
                        // 关闭引导
                        guideView.dismiss();
                        guideView = null;
                        // 保存引导步骤
                        if (spUtils != null) {
                            spUtils.put("need_send_guide_step", 5, false);
                        }
                        showSendGuide();
                    }

                    @Override
                    public void onSkip() {
                        LogUtil.e("GuideView", "点击了跳过");
                        // 关闭引导
                        guideView.dismiss();
                        guideView = null;
                        // 解锁红包金额选择
                        mAdapter.unlockSelection();
                        if (spUtils != null) {
                            spUtils.put("need_send_guide",false,false);
                        }
                    }

                    @Override
                    public void onTargetClick() {
                        LogUtil.e("GuideView", "点击了高亮区域");
                        // 关闭引导
                        guideView.dismiss();
                        guideView = null;
                        // 保存引导步骤
                        if (spUtils != null) {
                            spUtils.put("need_send_guide_step", 5, false);
                        }
                        showSendGuide();
                    }
                });

        // 添加到根布局
        decorView.addView(guideView);
    }

    /**
     * Guide step 5 highlights the submit button. Tapping it, or choosing next, stores step 6 and
     * then submits exactly as a user click would.
     */
    private void showSendGuide() {
        if (guideView != null) {
            LogUtil.e("GuideView", "guideView已经存在");
            return;
        }
        int[] location = new int[2];
        ViewGroup decorView = (ViewGroup) getActivity().getWindow().getDecorView();
        decorView.getLocationOnScreen(location);
        int[] targetLocation = new int[2];
        sb_sendRedPacket_submit.getLocationOnScreen(targetLocation);
        // setOffset 的参数用来补偿 DecorView 本身在屏幕中的偏移量
        float offsetX = location[0];  // DecorView 在屏幕中的 X 坐标
        // Both axes are offset here, while the list and number guides offset only Y.
        float offsetY = location[1];  // DecorView 在屏幕中的 Y 坐标

        LogUtil.e("GuideView", "DecorView位置: X=" + offsetX + ", Y=" + offsetY);
        LogUtil.e("GuideView", "目标View屏幕位置: X=" + targetLocation[0] + ", Y=" + targetLocation[1]);
        LogUtil.e("GuideView", "目标View在GuideView中位置: X=" +
                (targetLocation[0] - offsetX) + ", Y=" + (targetLocation[1] - offsetY));

        (guideView = new GuideView(getContext(), sb_sendRedPacket_submit))
                .setOffset(offsetX, offsetY)  // 补偿 DecorView 的屏幕偏移
                .setHintText(getString(R.string.s_guide_start_send))
                .setHintPosition(GuideView.HintPosition.REVERSE)
                .setShowFingerOnHole(true)  // 在镂空区域显示手指图标
                .setFingerPosition(GuideView.FingerPosition.BOTTOM_RIGHT)  // 手指图标显示在右下角
                .setDrawConnectionLine(false)
                .showNextButton(false)  // 不显示单独的下一步按钮，用户必须点击高亮区域
                .setOnGuideListener(new GuideView.OnGuideListener() {
                    // Skipping leaves the stored step at 5, which onDestroy rewinds to 3.
                    @Override
                    public void onNext() {
                        // 关闭引导
                        guideView.dismiss();
                        guideView = null;
                        // 保存引导步骤
                        if (spUtils != null) {
                            spUtils.put("need_send_guide_step", 6, false);
                        }
                        // Step 6 is stored before sending, so onDestroy keeps it even if the send
                        // then fails.
                        onClick(sb_sendRedPacket_submit);
                    }

                    @Override
                    public void onSkip() {
                        // 关闭引导
                        guideView.dismiss();
                        guideView = null;
                        // 解锁红包金额选择
                        mAdapter.unlockSelection();
                        if (spUtils != null) {
                            spUtils.put("need_send_guide",false,false);
                        }
                    }

                    @Override
                    public void onTargetClick() {
                        // 关闭引导
                        guideView.dismiss();
                        guideView = null;
                        // 保存引导步骤
                        if (spUtils != null) {
                            spUtils.put("need_send_guide_step", 6, false);
                        }
                        onClick(sb_sendRedPacket_submit);
                    }
                });

        // 添加到根布局
        decorView.addView(guideView);
    }

    /**
     * Guide step 3 highlights the red packet background of one grid item. Tapping it, or choosing
     * next, selects and locks that amount, stores step 4 and moves to the number guide. Skipping
     * unlocks the grid, re-enables it and clears need_send_guide.
     */
    private void showListGuideAtPosition(int position) {
        if (rv_sendRedPacket_list.getLayoutManager() == null) {
            return;
        }
        // findViewByPosition returns null for items that are not currently laid out.
        View itemView = rv_sendRedPacket_list.getLayoutManager().findViewByPosition(position);
        if (itemView == null) {
            LogUtil.e("GuideView", "第一个item为null，可能还没渲染");
            // The item is scrolled into view and the method returns without showing the guide.
            rv_sendRedPacket_list.scrollToPosition(position);
            return;
        }
        View targetView = itemView.findViewById(R.id.rl_red_packet_bg);
        if (targetView == null) {
            LogUtil.e("GuideView", "目标View为null");
            return;
        }

        // This check runs after the target lookup, so an existing overlay is reported only once
        // the item has been found.
        if (guideView != null) {
            LogUtil.e("GuideView", "guideView已经存在");
            return;
        }

        // 获取 DecorView 在屏幕中的绝对位置
        int[] decorViewLocation = new int[2];
        ViewGroup decorView = (ViewGroup) getActivity().getWindow().getDecorView();
        decorView.getLocationOnScreen(decorViewLocation);
        float decorY = decorViewLocation[1];  // DecorView 在屏幕中的绝对 Y 坐标

        // 使用补偿机制：设置 offset 为 DecorView 在屏幕中的偏移量，用于补偿坐标计算
        (guideView = new GuideView(getContext(), targetView))
                .setOffset(0, decorY)  // 补偿 DecorView 的屏幕偏移
                .setHintText(getString(R.string.s_guide_select_coupon))
                .setShowFingerOnHole(true)  // 在镂空区域显示手指图标
                .setFingerPosition(GuideView.FingerPosition.BOTTOM_RIGHT)  // 手指图标显示在右下角
                .showNextButton(false)  // 不显示单独的下一步按钮，用户必须点击高亮区域
                .setOnGuideListener(new GuideView.OnGuideListener() {
                    @Override
                    public void onNext() {
                        LogUtil.e("GuideView", "点击了下一步");
                        // 关闭引导
                        guideView.dismiss();
                        guideView = null;
                        // 有优惠券的红包
                        mAdapter.setSelectedPosition(position);
                        selectAmount = mAdapter.getItem(position).getMoney();
                        mAdapter.lockSelection(position);
                        // 保存引导步骤
                        if (spUtils != null) {
                            spUtils.put("need_send_guide_step", 4, false);
                        }

                        // 进入雷数选择引导
                        showNumberGuide();
                    }

                    @Override
                    public void onSkip() {
                        LogUtil.e("GuideView", "点击了跳过");
                        // 关闭引导
                        guideView.dismiss();
                        guideView = null;
                        // 解锁红包金额选择
                        mAdapter.unlockSelection();
                        // The skip path also re-enables the RecyclerView itself, in addition to
                        // unlocking the adapter's selection.
                        rv_sendRedPacket_list.setEnabled(true);
                        if (spUtils != null) {
                            spUtils.put("need_send_guide",false,false);
                        }
                    }

                    @Override
                    public void onTargetClick() {
                        LogUtil.e("GuideView", "点击了高亮区域");
                        // 关闭引导
                        guideView.dismiss();
                        guideView = null;
                        // 有优惠券的红包
                        mAdapter.setSelectedPosition(position);
                        selectAmount = mAdapter.getItem(position).getMoney();
                        mAdapter.lockSelection(position);
                        // 保存引导步骤
                        if (spUtils != null) {
                            spUtils.put("need_send_guide_step", 4, false);
                        }
                        // 进入雷数选择引导
                        showNumberGuide();
                    }
                });

        // 添加到根布局
        decorView.addView(guideView);
    }
}
