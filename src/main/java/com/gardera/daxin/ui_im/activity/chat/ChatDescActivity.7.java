package com.gardera.daxin.ui_im.activity.chat;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import com.blankj.utilcode.util.GsonUtils;
import com.hjq.base.BaseAdapter;
import com.hjq.base.BaseDialog;
import com.hjq.http.EasyHttp;
import com.hjq.http.listener.HttpCallbackProxy;
import com.hjq.http.listener.OnHttpListener;
import com.hjq.http.request.PostRequest;
import com.hjq.shape.view.ShapeTextView;
import com.hjq.toast.Toaster;
import com.hjq.widget.layout.SettingBar;
import com.hjq.widget.layout.WrapRecyclerView;
import com.gardera.daxin.R;
import com.gardera.daxin.app.AppActivity;
import com.gardera.daxin.http.api_im.InitializeApi;
import com.gardera.daxin.http.api_im.PhoneLoginAPi;
import com.gardera.daxin.http.model.HttpData;
import com.gardera.daxin.http.model.ModelHelpers;
import com.gardera.daxin.ui_im.adapter.ChatDescAdapter;
import com.gardera.daxin.ui_im.bean.ChatDescToReadPacketDesc;
import com.gardera.daxin.ui_im.bean.ChatListToDesc;
import com.gardera.daxin.ui_im.bean.RedPacketMsgBody;
import com.gardera.daxin.ui_im.dialog.redPacket.RedWarsDialog;
import com.gardera.daxin.ui_im.logic.LoginLogic;
import com.gardera.daxin.utils.ChatUiHelper;
import com.gardera.daxin.utils.CurrencyFormatter;
import com.gardera.daxin.utils.LogUtil;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import io.openim.android.sdk.listener.OnBase;
import io.openim.android.sdk.models.Message;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class ChatDescActivity extends AppActivity implements
        BaseAdapter.OnChildClickListener, OnRefreshListener, ChatDescAdapter.OnItemContentClickListener{

    private SettingBar mTitle;
    private WrapRecyclerView mRv;
    private ChatUiHelper mUiHelper;
    private int mOriginalContentHeight = 0;
    private OnBase<String> markMessageAsReadByConIDOnBase;
    private SmartRefreshLayout mRefreshLayout;
    private RelativeLayout rlExchange;
    private boolean isneedBottom = false;
    private boolean isOnline = false;
    /**
     * Created without an explicit Looper, so it binds to the thread constructing the activity and
     * the delayed retries run there.
     */
    private final Handler mHandler = new Handler();
    private boolean isProcessingBatch = false;
    private long lastUserScrollTime = 0;
    private int realCouponCount = 0;
    private int limit = 0;
    private int keyboardHeight = 0;
    public static void start(Context context, ChatListToDesc user) {
        Intent intent = new Intent(context, ChatDescActivity.class);
        intent.putExtra("type", user);
        // 如果不是 Activity 的 Context，则需要添加新任务栈的标记
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }


    //读红包进入的详细页
    private void toReadPacketDesc(int id, int type,int groupType)
    {
        // An id of -1 means there is no packet to show, so a failure toast is shown instead of the
        // detail page.
        if(id != -1)
        {
            ChatDescToReadPacketDesc params = new ChatDescToReadPacketDesc();
            params.packetID = id;
            params.status = type;
            params.groupType = groupType;
            RedPacketDescActivity.start(this, params);
        }
        else
        {
            toast(getString(R.string.s_cd_redWars_detail_fail));
        }
    }

    private void toDicePacketDesc(int id, int type)
    {
        // Same -1 rule as the red packet detail; this detail page is not passed groupType.
        if(id != -1)
        {
            ChatDescToReadPacketDesc params = new ChatDescToReadPacketDesc();
            params.packetID = id;
            params.status = type;
            DiceDescActivity.start(this, params);
        }
        else
        {
            toast(getString(R.string.s_cd_redWars_detail_fail));
        }
    }

    private void  showRedWar(Message m, int groupType)
    {
        new RedWarsDialog.Builder(this, m, isOnline, groupType)
                .setData()
                .setListener(new RedWarsDialog.OnListener() {
                    @Override
                    public void onConfirm(BaseDialog dialog, long reward) {
                        dialog.dismiss();
                        // The balance label is formatted text; removing every "." leaves a digit
                        // string to parse. For example "1.250" becomes 1250, and a reward of 50
                        // makes 1300, which is formatted again.
                        String strAmount = ChatDescActivity.getBalanceTextView(ChatDescActivity.this).getText().toString().replaceAll("\\.", "");
                        long lAmount = 0;
                        try
                        {
                            // If the stripped text is not a valid long, lAmount stays 0 and the
                            // label then shows only the reward.
                            lAmount = Long.parseLong(strAmount);
                        }catch (NumberFormatException e) {

                        }
                        lAmount = lAmount + reward;
                        getBalanceTextView(ChatDescActivity.this).setText(CurrencyFormatter.formatPhpAmountNoUnit(lAmount, false));

                        // The sound plays only when the current chat has isNotice set.
                        if(ChatDescActivity.getChatListDesc(ChatDescActivity.this).isNotice)
                        {
                            getSoundManager(ChatDescActivity.this).playSound(5);
                        }

                        // The packet id comes from the JSON in the message's custom element;
                        // confirm and detail both open the detail page with status 1.
                        RedPacketMsgBody packetBody = GsonUtils.fromJson(m.getCustomElem().getData(), RedPacketMsgBody.class);
                        openReadPacketDesc(ChatDescActivity.this, packetBody.getId(), 1, groupType);
                    }

                    @Override
                    public void onDesc(BaseDialog dialog) {
                        dialog.dismiss();
                        RedPacketMsgBody packetBody = GsonUtils.fromJson(m.getCustomElem().getData(), RedPacketMsgBody.class);
                        openReadPacketDesc(ChatDescActivity.this, packetBody.getId(), 1, groupType);

                    }

                    @Override
                    public void onFail(BaseDialog dialog)
                    {
                        dialog.dismiss();
                    }
                })
                .create()
                .show();
    }

    /**
     * Filled through addOriginData, which keeps clientMsgID unique.
     */
    private List<Message> mOriginList = new ArrayList<>();  // 保存原始消息，按 clientMsgID 去重
    public static void relayInitText(String outText)
    {
        onInitViewMessage(outText);
    }
    /**
     * These static helpers take the activity explicitly so code outside the instance can read and
     * set its private state.
     */
    public static SmartRefreshLayout getRefreshLayout(ChatDescActivity activity) {
        return activity.mRefreshLayout;
    }
    public static void resetNeedBottom(ChatDescActivity activity) {
        activity.isneedBottom = false;
    }

    /**
     * Runs showRedList only when no batch is being processed and no history is loading, otherwise
     * retries every 300 ms. Starting at 0, calls with retryCount 0 to 10 may try, and the call
     * with 11 logs and stops, after 11 delays of 300 ms (3.3 s).
     */
    private void tryShowRedListWithRetry(int type, int retryCount)
    {
        if (retryCount > 10) {
            LogUtil.e("AutoRedPacket",
                    "\u91cd\u8bd5\u6b21\u6570\u8fc7\u591a\uff0c\u653e\u5f03\u5f39\u51fa\u6258\u7ba1\u5f39\u7a97");
            return;
        }
        if (!isProcessingBatch && !isLoadingHistory) {
            try {
                showRedList(type);
            } catch (Exception e) {
                e.printStackTrace();
                // An exception from showRedList reschedules on the same counter, so busy waits and
                // failures share the limit of 10 retries.
                mHandler.postDelayed(() -> tryShowRedListWithRetry(type, retryCount + 1), 300L);
            }
            return;
        }
        // 列表正忙，稍后重试
        ModelHelpers.logValue(retryCount,
                "\u804a\u5929\u5217\u8868\u6b63\u5728\u9891\u7e41\u66f4\u65b0\u4e2d\uff0c\u5ef6\u8fdf\u518d\u8bd5... retryCount=",
                "AutoRedPacket");
        mHandler.postDelayed(() -> tryShowRedListWithRetry(type, retryCount + 1), 300L);
    }

    public static WrapRecyclerView getRecyclerView2(ChatDescActivity activity) {
        return activity.mRv;
    }
    public static void setKeyboardHeight(ChatDescActivity activity, int keyboardHeight) {
        activity.keyboardHeight = keyboardHeight;
    }
    public static void runAdjustPaddingTask(ChatDescActivity activity) {
        activity.adjustRecyclerViewPaddingTask();
    }
    public static SettingBar getTitleBar(ChatDescActivity activity) {
        return activity.mTitle;
    }
    public static void setLastUserScrollTime(ChatDescActivity activity, long lastUserScrollTime) {
        activity.lastUserScrollTime = lastUserScrollTime;
    }
    public static void runScrollToPositionTask(ChatDescActivity activity, int position, Runnable runnable) {
        activity.scrollToPositionTask(position, runnable);
    }
    public static ChatUiHelper getUiHelper(ChatDescActivity activity) {
        return activity.mUiHelper;
    }
    public static void setLimit(ChatDescActivity activity, int limit) {
        activity.limit = limit;
    }
    public static void runScrollToBottomTask(ChatDescActivity activity, int position) {
        activity.scrollToBottomTask(position);
    }
    public static OnBase getMarkReadOnBase(ChatDescActivity activity) {
        return activity.markMessageAsReadByConIDOnBase;
    }
    public static void callAdjustRecyclerViewPadding(ChatDescActivity activity) {
        activity.adjustRecyclerViewPadding();
    }
    public static int getRealCouponCount(ChatDescActivity activity) {
        return activity.realCouponCount;
    }
    public static void setRealCouponCount(ChatDescActivity activity, int realCouponCount) {
        activity.realCouponCount = realCouponCount;
    }
    public static int getBoobyTrapCount(ChatDescActivity activity) {
        return activity.boobyTrapCount;
    }
    public static RelativeLayout getExchangeLayout(ChatDescActivity activity) {
        return activity.rlExchange;
    }
    public static void setShouldAutoScroll(ChatDescActivity activity, boolean shouldAutoScroll) {
        activity.shouldAutoScroll = shouldAutoScroll;
    }

    /**
     * Volatile so the retry check on the handler thread sees the latest value written for history
     * loading.
     */
    private volatile boolean isLoadingHistory = false; // 是否正在加载历史消息
    private boolean shouldAutoScroll = true;
    private Map<RedPacketType, RedPacketData> redPacketDataMap = new HashMap<>();
    private List<RedPacketData> currentVisibleRedPackets = new ArrayList<>(); // 当前可见的红包
    private int guessCount = 0; // GUESS 红包数量
    private int sizeCount = 0; // SIZE 红包数量
    private int boobyTrapCount = 0; // BOOBY_TRAP 红包数量

    /**
     * Each type has a string key and an icon; BOOBY_TRAP and RED share the same icon.
     */
    public enum RedPacketType {
        GUESS("guess", R.drawable.ic_guess_red_packet),
        SIZE("size", R.drawable.ic_size_red_packet),
        BOOBY_TRAP("booby_trap", R.drawable.list_red_packet_count),
        RED("red", R.drawable.list_red_packet_count);

        private String type;
        private int iconRes;

        RedPacketType(String type, int iconRes) {
            this.type = type;
            this.iconRes = iconRes;
        }

        public String getType() {
            return type;
        }

        public int getIconRes() {
            return iconRes;
        }
    }

    // 红包数据类
    public static class RedPacketData {
        public RedPacketType type;
        public int count;
        public View buttonView;

        public RedPacketData(RedPacketType type, int count) {
            this.type = type;
            this.count = count;
        }
    }

    private LinearLayout llRedPacketContainer;

    /**
     * Hides every known button first, so types dropped from currentVisibleRedPackets disappear,
     * then shows the visible ones in list order.
     */
    private void updateRedPacketButtonsVisibility()
    {
        if (currentVisibleRedPackets != null && !currentVisibleRedPackets.isEmpty()) {
            // 先隐藏全部按钮，再按顺序显示可见的红包
            for (RedPacketData data : redPacketDataMap.values()) {
                if (data.buttonView != null) {
                    data.buttonView.setVisibility(View.GONE);
                }
            }
            for (int i = 0; i < currentVisibleRedPackets.size(); i++) {
                RedPacketData data = currentVisibleRedPackets.get(i);
                if (data.buttonView != null) {
                    data.buttonView.setVisibility(View.VISIBLE);
                    ShapeTextView tvCount = data.buttonView.findViewById(R.id.tv_red_packet_count);
                    // 如果数量达到阈值，显示 "count+"
                    if (limit > 0 && data.count >= limit) {
                        tvCount.setText(limit + "+");
                    } else {
                        tvCount.setText(String.valueOf(data.count));
                    }
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) data.buttonView.getLayoutParams();
                    if (layoutParams != null) {
                        // Only buttons after the first get the 8 dp top margin, so the gap falls
                        // between buttons and not above the first.
                        layoutParams.topMargin = i == 0 ? 0 : dpToPx(8);
                        data.buttonView.setLayoutParams(layoutParams);
                    }
                    LogUtil.e(LogUtil.IM,
                            "\u663e\u793a\u7ea2\u5305\u6309\u94ae: " + data.type.name() + ", \u6570\u91cf=" + data.count
                            + ", \u4f4d\u7f6e=" + i);
                }
            }
            llRedPacketContainer.setVisibility(View.VISIBLE);
        }
        else
        {
            for (RedPacketData data : redPacketDataMap.values()) {
                if (data.buttonView != null) {
                    data.buttonView.setVisibility(View.GONE);
                }
            }
            llRedPacketContainer.setVisibility(View.GONE);
            LogUtil.e(LogUtil.IM, "\u6ca1\u6709\u53ef\u89c1\u7ea2\u5305\uff0c\u9690\u85cf\u5bb9\u5668");
        }
    }

    /**
     * A type with no entry in redPacketDataMap is ignored. Only the count label changes here;
     * visibility is left to updateRedPacketButtonsVisibility.
     */
    private void updateRedPacketData(RedPacketType type, int count) {
        RedPacketData data = redPacketDataMap.get(type);
        if (data != null) {
            data.count = count;

            // 更新按钮显示
            if (data.buttonView != null) {
                ShapeTextView tvCount = data.buttonView.findViewById(R.id.tv_red_packet_count);
                // 如果数量达到阈值，显示 "count+"
                if (limit > 0 && count >= limit) {
                    tvCount.setText(limit + "+");
                } else {
                    tvCount.setText(String.valueOf(count));
                }
            }
        }
    }

    /**
     * Redraws with the three stored counters guessCount, sizeCount and boobyTrapCount.
     */
    private void updateRedPacketDisplay() {
        updateRedPacketDisplay(guessCount, sizeCount, boobyTrapCount);
    }

    public static void setOriginalContentHeight(ChatDescActivity activity, int origHeight) {
        activity.mOriginalContentHeight = origHeight;
    }
    /**
     * Chains two requests. The login request is sent only after the init request returns code 200
     * with data, and the init bean is saved locally first.
     */
    private void updateUserInfo(boolean isEnter)
    {
        PostRequest applyInitPost = (PostRequest)ModelHelpers.applyInitApi(EasyHttp.post(this));

        applyInitPost.request(new OnHttpListener<HttpData<InitializeApi.Bean>>()
        {
            @Override
            public void onHttpSuccess(@NonNull HttpData<InitializeApi.Bean> httpData1)
            {
                // Any other code, or missing data, ends here with no refresh and no cached
                // fallback.
                if(httpData1.getCode() == 200 && httpData1.getData() != null)
                {
                    setInitBean(ChatDescActivity.this, httpData1.getData());
                    String strInitInfoJson = GsonUtils.toJson(getInitBean(ChatDescActivity.this));
                    LoginLogic.saveInitInfo(strInitInfoJson);

                    PostRequest postRequest = (PostRequest)ModelHelpers.applyUserInfoApi(EasyHttp.post(ChatDescActivity.this));

                    postRequest
                            .request(new HttpCallbackProxy<HttpData<PhoneLoginAPi.Bean>>(this)
                        {
                            @Override
                            public void onHttpSuccess(@NonNull HttpData<PhoneLoginAPi.Bean> httpData)
                            {
                                // Called before the response code is checked, so it runs on every
                                // successful HTTP reply.
                                resetFirstTime(ChatDescActivity.this);

                                if(httpData.getCode() == 200 && httpData.getData() != null)
                                {
                                    //登录成功
                                    setUserInfo(ChatDescActivity.this, httpData.getData());
                                    LoginLogic.saveUserLoginInfo(GsonUtils.toJson(httpData.getData()));

                                    if(isEnter)
                                    {
                                        // Status 1 switches to online mode and hides the guide,
                                        // exchange and packet views. Any other status sets offline
                                        // and applies the newbie guide flag.
                                        if(getInitBean(ChatDescActivity.this).getStatus() == 1)
                                        {
                                            getGuideImage(ChatDescActivity.this).setVisibility(View.GONE);

                                            getExchangeLayout(ChatDescActivity.this).setVisibility(View.GONE);
                                            getPacketLayout(ChatDescActivity.this).setVisibility(View.GONE);
                                            // INVISIBLE keeps the guide layout's space, unlike the
                                            // GONE views above.
                                            getGuideLayout(ChatDescActivity.this).setVisibility(View.INVISIBLE);
                                            setOnline2(ChatDescActivity.this, true);
                                        }
                                        else
                                        {
                                            // The newbie guide is turned on only when
                                            // getNewbieGuide() is exactly 1.
                                            setNewbieGuide(ChatDescActivity.this, getInitBean(ChatDescActivity.this).getNewbieGuide() == 1 ? true:false);
                                            setOnline2(ChatDescActivity.this, false);
                                        }

                                        // The adapter gets the new online state before onRefresh,
                                        // so the reload uses that mode.
                                        getAdapter(ChatDescActivity.this).setOnline(isOnline(ChatDescActivity.this));

                                        onRefresh(getRefreshLayout(ChatDescActivity.this));
                                        setInitInfo(ChatDescActivity.this, getInitBean(ChatDescActivity.this));
                                    }
                                    else
                                    {
                                        // A missing user or an empty balance string shows "0"
                                        // instead of parsing.
                                        if((getUserInfo(ChatDescActivity.this) == null) || TextUtils.isEmpty(getUserInfo(ChatDescActivity.this).getPublicBalance()))
                                        {
                                            getBalanceTextView(ChatDescActivity.this).setText("0");
                                        }
                                        else
                                        {
                                            //显示余额
                                            String strAmount = getUserInfo(ChatDescActivity.this).getPublicBalance();
                                            long lAmount = Long.parseLong(strAmount);

                                            getBalanceTextView(ChatDescActivity.this).setText(CurrencyFormatter.formatPhpAmountNoUnit(lAmount, false));
                                        }

                                        // The same rule applies to the full refund balance.
                                        if((getUserInfo(ChatDescActivity.this) == null) || TextUtils.isEmpty(getUserInfo(ChatDescActivity.this).getFullRefundBalance()))
                                        {
                                            getRefundTextView(ChatDescActivity.this).setText("0");
                                        }
                                        else
                                        {
                                            //显示余额
                                            String strAmount = getUserInfo(ChatDescActivity.this).getFullRefundBalance();
                                            long lAmount = Long.parseLong(strAmount);
                                            getRefundTextView(ChatDescActivity.this).setText(CurrencyFormatter.formatPhpAmountNoUnit(lAmount, false));
                                        }
                                    }
                                }
                                else
                                {
                                    Toaster.d(httpData.getMessage());
                                }
                            }

                            @Override
                            public void onHttpFail(@NonNull Throwable throwable)
                            {
                                // A failed login only shows the network error toast; stored user
                                // data is left as it was.
                                Toaster.b(R.string.http_network_error);
                            }
                        });


                }
            }


            // On init failure the page still refreshes, then takes user and init info from the
            // local cache; the login request is not sent.
            @Override
            public void onHttpFail(Throwable throwable )
            {
                //当请求失败的时候，使用本地缓存的数据
                LogUtil.e(LogUtil.HTTP, "初始化数据失败|");

                onRefresh(ChatDescActivity.getRefreshLayout(ChatDescActivity.this));
                ChatDescActivity.setUserInfo(ChatDescActivity.this, GsonUtils.fromJson(LoginLogic.getUserLoginInfo(), PhoneLoginAPi.Bean.class));
                setInitInfo(ChatDescActivity.this, LoginLogic.getInitInfoBean());
            }
        });
    }

    /**
     * A message whose clientMsgID is already held replaces that entry in place, keeping its
     * position, so mOriginList never holds two messages with one ID. A new ID is appended at the
     * end.
     */
    public void addOriginData(int index, Message message)
    {
        // 已存在相同 clientMsgID 的消息则替换，否则追加
        if (mOriginList.stream().anyMatch(item -> item.getClientMsgID().equals(message.getClientMsgID()))) {
            int found = -1;
            for (int i = 0; i < mOriginList.size(); i++) {
                if (mOriginList.get(i).getClientMsgID().equals(message.getClientMsgID())) {
                    found = i;
                    break;
                }
            }
            if (found != -1) {
                mOriginList.set(found, message);
            }
            return;
        }
        mOriginList.add(message);
    }
}
