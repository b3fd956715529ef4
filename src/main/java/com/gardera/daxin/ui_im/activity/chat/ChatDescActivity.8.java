package com.gardera.daxin.ui_im.activity.chat;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.RequiresApi;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.SPUtils;
import com.hjq.base.BaseAdapter;
import com.hjq.shape.view.ShapeTextView;
import com.gardera.daxin.R;
import com.gardera.daxin.app.AppActivity;
import com.gardera.daxin.http.model.ModelHelpers;
import com.gardera.daxin.manager.UnreadRetryManager;
import com.gardera.daxin.ui_im.adapter.ChatDescAdapter;
import com.gardera.daxin.ui_im.bean.ChatListToDesc;
import com.gardera.daxin.ui_im.bean.MessageEvent;
import com.gardera.daxin.ui_im.entity.CustodyMsg;
import com.gardera.daxin.ui_im.im.IMEvent;
import com.gardera.daxin.ui_im.logic.ChatMessageLogic;
import com.gardera.daxin.ui_im.logic.LoginLogic;
import com.gardera.daxin.utils.CurrencyFormatter;
import com.gardera.daxin.utils.LogUtil;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import io.openim.android.sdk.OpenIMClient;
import io.openim.android.sdk.listener.OnAdvanceMsgListener;
import io.openim.android.sdk.listener.OnBase;
import io.openim.android.sdk.models.AdvancedMessage;
import io.openim.android.sdk.models.C2CReadReceiptInfo;
import io.openim.android.sdk.models.CardElem;
import io.openim.android.sdk.models.GroupMessageReceipt;
import io.openim.android.sdk.models.KeyValue;
import io.openim.android.sdk.models.Message;
import io.openim.android.sdk.models.RevokedInfo;
import io.openim.android.sdk.models.UserInfo;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * This is the chat screen. It handles sticky MessageEvents on the main thread, pages in message
 * history, and reacts to IM message callbacks.
 */
public final class ChatDescActivity extends AppActivity implements BaseAdapter.OnChildClickListener, OnRefreshListener, ChatDescAdapter.OnItemContentClickListener {
    
    // 标记消息已读回调
    private OnBase<String> markMessageAsReadByConIDOnBase;
    // 获取聊天信息回调
    private OnBase<AdvancedMessage> getAdvancedHistoryMessageListOnBase;
    // 监听消息事件回调
    private OnAdvanceMsgListener onAdvanceMsgListener;
    private ChatDescAdapter mAdapter;
    private ChatListToDesc chatDataForChatList;
    private SPUtils spUtils;
    // 起始消息（分页加载）
    public Message startMsg = null;
    private int size = 600;
    // 是否是黑名单用户
    private boolean inBlack = false;
    private boolean isOnline = false;
    // 是否显示引导
    private boolean showGuide = false;
    // 真实优惠券数量
    private int realCouponCount = 0;
    // UI组件引用
    private ShapeTextView tv_income_coupon, tv_income_amount, tv_income_amount_return, tv_balance, tv_coupon_count;
    private TextView tv_group_title, tv_group_content, tv_block_contact, tv_chatDesc_titleName;
    private ImageView iv_group_icon, iv_chatDesc_notice;
    private LinearLayout ll_create_group, llChat, ll_not_friend_menu, ll_group_notice_top, ll_coupon_count, ll_auto_count;
    private ShapeTextView tv_auto_count;
    private ShapeTextView tv_balance_return;
    // 用户类型说明
    private String isNewbie = "0";
    // 红包相关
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

    public static class RedPacketData {
        public RedPacketType type;
        public View buttonView;
        public int count;
        
        public RedPacketData(RedPacketType type, int count) {
            this.type = type;
            this.count = count;
        }
    }
    
    // 存储所有红包类型的数据
    private Map<RedPacketType, RedPacketData> redPacketDataMap = new HashMap<>();
    // 当前可见的红包按钮
    private List<RedPacketData> currentVisibleRedPackets = new ArrayList<>();
    // 是否首次进入
    private boolean firstTime = false;
    // 记录自动挂机状态
    private boolean isAutoWorking = true;  // 默认为开启状态

    // 处理会话相关的事件
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    @RequiresApi
    public void getConversationStatus(MessageEvent event) {
        if (event.getType().equals("InBlackList")) {
            inBlack = (boolean) event.getData();
            if (!inBlack) {
                ll_not_friend_menu.setVisibility(View.GONE);
            } else {
                ll_not_friend_menu.setVisibility(View.VISIBLE);
                tv_block_contact.setText(getString(R.string.s_contact_info_user_black_off));
            }
        } else if (event.getType().equals("UpdateNotice")) {
            // The notice icon is shown when the event data is false.
            if (!(boolean) event.getData()) {
                iv_chatDesc_notice.setVisibility(View.VISIBLE);
            } else {
                iv_chatDesc_notice.setVisibility(View.GONE);
            }
        } else if (event.getType().equals("UpdateSound")) {
            chatDataForChatList.isNotice = (boolean) event.getData();
        } else if (event.getType().equals("changeGroupName")) {
            tv_chatDesc_titleName.setText(String.valueOf(event.getData()));
        } else if (event.getType().equals("IsNotFriend")) {
            // The not-friend menu is shown when the event data is false.
            if (!(boolean) event.getData()) {
                ll_not_friend_menu.setVisibility(View.VISIBLE);
            } else {
                ll_not_friend_menu.setVisibility(View.GONE);
            }
        } else if (event.getType().equals("newChatMessage")) {
            // Empty payloads are ignored, and any other payload is parsed as a Message and
            // appended.
            String s = String.valueOf(event.getData());
            if (!TextUtils.isEmpty(s)) {
                Message message = GsonUtils.fromJson(s, Message.class);
                addNewMessage(message);
            }
        } else if (event.getType().equals("newNotice")) {
            String data = (String) event.getData();
            ll_group_notice_top.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(data)) {
                iv_group_icon.setImageDrawable(getDrawable(R.drawable.icon_chat_desc_group_notice));
                tv_group_title.setText(getString(R.string.s_chat_content_group_notice));
                tv_group_content.setText(data);
            }
        } else if (event.getType().equals("sendContact")) {
            String data = String.valueOf(event.getData());
            // A contact card is built from the user's ID, avatar, nickname and ex fields, then
            // sent to this chat.
            UserInfo userInfo = GsonUtils.fromJson(data, UserInfo.class);
            CardElem com = new CardElem();
            com.setUserID(userInfo.getUserID());
            com.setFaceURL(userInfo.getFaceURL());
            com.setNickname(userInfo.getNickname());
            com.setEx(userInfo.getEx());
            Message message = OpenIMClient.getInstance().messageManager.createCardMessage(com);
            ChatMessageLogic.sendMsg(mAdapter, message, null, chatDataForChatList, ll_create_group, llChat, false, ChatDescActivity.this);
        } else if (event.getType().equals("sendRedResult")) {
            scrollToBottom();
            if ((boolean) event.getData()) {
                if (!isOnline) {
                    // The item guide is shown only on a successful send while offline, with the
                    // guide flag set, and when the stored guide group is this group.
                    if (showGuide && spUtils.getString("guide_group_id").equals(chatDataForChatList.revGroupID)) {
                        showItemGuide();
                    }
                }
            }
        } else if (event.getType().equals("couponUpdate")) {
            // Coupon updates are handled only when isNewbie is "2". Other values return before the
            // sticky event is removed.
            if (!isNewbie.equals("2")) {
                return;
            }
            
            // 获取新的优惠券数量
            int newCount = Integer.parseInt(event.getData().toString());
            String currentCountStr = tv_coupon_count.getText().toString();
            if (TextUtils.isEmpty(currentCountStr)) {
                currentCountStr = "0";
            }
            
            // 计算变化量
            int currentCount = currentCountStr.equals("99+") ? realCouponCount : Integer.parseInt(currentCountStr);
            int delta = newCount - currentCount;
            
            // A count of 0 or less hides the coupon row, but realCouponCount is still updated
            // below.
            if (newCount > 0) {
                ll_coupon_count.setVisibility(View.VISIBLE);
                
                // 显示变化动画
                if (tv_income_coupon != null && delta != 0) {
                    // The delta is shown with a "+" when positive and hidden after 800 ms. For
                    // example, going from 5 to 3 shows "-2".
                    String deltaText = String.valueOf(delta);
                    tv_income_coupon.setText((delta > 0 ? "+" : "") + deltaText);
                    tv_income_coupon.setVisibility(View.VISIBLE);
                    tv_income_coupon.setAlpha(1f);
                    tv_income_coupon.setScaleX(1f);
                    tv_income_coupon.setScaleY(1f);
                    
                    // 800ms后隐藏动画
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            tv_income_coupon.setVisibility(View.GONE);
                        }
                    }, 800);
                }
                
                // 更新优惠券数量显示
                if (newCount > 99) {
                    // Counts above 99 are capped for display, and the exact value is kept in
                    // realCouponCount.
                    tv_coupon_count.setText("99+");
                } else {
                    tv_coupon_count.setText(String.valueOf(newCount));
                }
            } else {
                ll_coupon_count.setVisibility(View.GONE);
            }
            
            // 更新真实数量
            realCouponCount = newCount;
        } else if (event.getType().equals("updateBalance")) {
            tv_balance.setText(event.getData().toString());
        } else if (event.getType().equals("updateReturnBalance")) {
            tv_balance_return.setText(event.getData().toString());
        } else if (event.getType().equals("updateAuto")) {
            String jsonData = event.getData().toString();
            LogUtil.i("chat", "updateAuto jsonData 1: " + jsonData);
            if (TextUtils.isEmpty(jsonData)) {
                return;
            }
            
            CustodyMsg custodyMsg = GsonUtils.fromJson(jsonData, CustodyMsg.class);
            if (custodyMsg == null) {
                return;
            }
            
            // 更新托管数量显示
                if (chatDataForChatList.revGroupID.equals(custodyMsg.getGroupID()) && isAutoWorking) {
                if (custodyMsg.getGradCount() == custodyMsg.getCustodyCount()) {
                        ll_auto_count.setVisibility(View.GONE);
                    } else {
                        ll_auto_count.setVisibility(View.VISIBLE);
                    tv_auto_count.setText(custodyMsg.getGradCount() + "/" + custodyMsg.getCustodyCount());
                    }
            }
            
            // 获取当前余额（带小数点时换算为分）
            String currentBalanceStr = tv_balance.getText().toString().replaceAll("\\,", "");
            long currentBalance = 0;
            try {
                if (currentBalanceStr.contains(".")) {
                    currentBalance = new BigDecimal(currentBalanceStr)
                        .multiply(new BigDecimal("100"))
                        .setScale(0, RoundingMode.HALF_UP)
                        .longValue();
                } else {
                    currentBalance = Long.parseLong(currentBalanceStr);
                }
            } catch (NumberFormatException e) {
                LogUtil.i("chat", "Failed to parse current balance: " + currentBalanceStr);
            }

            // 计算收入金额（balanceChange + lastDigitRewardAmount + couponRewards - landmineAmount - handlingFee）
            long balanceChange = custodyMsg.getAmount();
            // These string fields go through Long.parseLong without a catch, so a null or
            // non-numeric value throws here, before any animation starts.
            long lastDigitRewardAmount = Long.parseLong(custodyMsg.getLastDigitRewardAmount());
            long couponRewards = Long.parseLong(custodyMsg.getCouponRewards());
            long landmineAmount = custodyMsg.getLandmineAmount();
            long handlingFee = (long) custodyMsg.getHandlingFee();
            
            // Everything is in fen. For example, 500 + 20 + 10 - 100 - 5 gives 425, so a balance
            // of 1000 animates to 1425.
            long amountInFen = balanceChange + lastDigitRewardAmount + couponRewards - landmineAmount - handlingFee;
            // 新余额
            long newBalance = currentBalance + amountInFen;
            // 打印新的余额
            LogUtil.i("chat", "currentBalance: " + currentBalance + ", amount: " + amountInFen + ", newBalance: " + newBalance);

            
            // 显示+金额动画
            if (tv_income_amount != null) {
                // Zero and positive amounts get a "+" prefix.
                String deltaText = (amountInFen >= 0 ? "+" : "") + 
                                 CurrencyFormatter.formatPhpAmount(amountInFen, false);
                tv_income_amount.setText(deltaText);
                tv_income_amount.setVisibility(View.VISIBLE);
                tv_income_amount.setAlpha(1f);
                tv_income_amount.setScaleX(1f);
                tv_income_amount.setScaleY(1f);
            }
            
            // 创建余额动画
            ValueAnimator animator = ValueAnimator.ofFloat(currentBalance, newBalance);
            animator.setDuration(800);  // 动画时长800ms
            animator.setInterpolator(new DecelerateInterpolator());
            
            // The second argument is 0 for the main balance and 1 for the return balance animator.
            animator.addUpdateListener(new ChatDescAnimatorListener(this, 0));
            
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // 更新最终余额
                    tv_balance.setText(CurrencyFormatter.formatPhpAmountNoUnit(newBalance, false));
                    
                    // 隐藏+金额
                    if (tv_income_amount != null) {
                        tv_income_amount.setVisibility(View.GONE);
                    }
                }
            });
            
            animator.start();

            // 处理返水金额
            if (custodyMsg.getFullReturnBalance() != null) {
                // A null full return balance is skipped, as is any value of 0 or less. A
                // non-numeric value throws from parseLong.
                if (Long.parseLong(custodyMsg.getFullReturnBalance()) > 0) {
                    // 获取当前返点余额
                    String currentReturnBalanceStr = tv_balance_return.getText().toString().replaceAll("\\.", "");
                    long currentReturnBalance = 0;
                    try {
                        currentReturnBalance = Long.parseLong(currentReturnBalanceStr);
                    } catch (NumberFormatException e) {
                        // 解析失败时按0处理
                    }
                    
                    // 计算新的返水余额（当前返水余额 + 需要增加的返水金额）
                    long newReturnBalance = currentReturnBalance + Long.parseLong(custodyMsg.getFullReturnBalance());
                    
                    // 显示返点金额动画
                    if (tv_income_amount_return != null) {
                        // The sign prefix is chosen from the new return balance, while the number
                        // shown is the amount added.
                        String returnDeltaText = (newReturnBalance < 0 ? "" : "+") + 
                                              CurrencyFormatter.formatPhpAmount(Long.parseLong(custodyMsg.getFullReturnBalance()), false);
                        tv_income_amount_return.setText(returnDeltaText);
                        tv_income_amount_return.setVisibility(View.VISIBLE);
                        tv_income_amount_return.setAlpha(1f);
                        tv_income_amount_return.setScaleX(1f);
                        tv_income_amount_return.setScaleY(1f);
                    }
                    
                    // 创建返点余额动画
                    ValueAnimator returnAnimator = ValueAnimator.ofFloat(currentReturnBalance, newReturnBalance);
                    returnAnimator.setDuration(800);
                    returnAnimator.setInterpolator(new DecelerateInterpolator());
                    
                    returnAnimator.addUpdateListener(new ChatDescAnimatorListener(this, 1));
                    
                    // The end listener writes the exact new return balance and hides the delta
                    // label.
                    returnAnimator.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // 更新最终余额
                            tv_balance_return.setText(CurrencyFormatter.formatPhpAmountNoUnit(newReturnBalance, false));
                            
                            // 隐藏返点金额
                            if (tv_income_amount_return != null) {
                                tv_income_amount_return.setVisibility(View.GONE);
                            }
                        }
                    });
                    
                    returnAnimator.start();
                }
            }
        } else if (event.getType().equals("endAuto")) {
            ll_auto_count.setVisibility(View.GONE);
            // Clearing this flag stops later updateAuto events from showing the counter, but their
            // balance changes are still applied.
            isAutoWorking = false;
            }else if (event.getType().equals("startAuto")) {
            // 开启自动挂机
                isAutoWorking = true;
            String groupID = event.getData().toString();
            if (TextUtils.isEmpty(groupID)) {
                return;
            }
            if(groupID.equals(chatDataForChatList.revGroupID)){
            ll_auto_count.setVisibility(View.VISIBLE);
            // If no custody count was stored, the default -1 makes the label read "0/-1".
            tv_auto_count.setText("0/" + spUtils.getLong("user_get_custody_count", -1)); // 显示为 0/xxx
            }
        }
        // Only events that reach this point are removed from the sticky cache. The returns taken
        // earlier for couponUpdate, updateAuto and startAuto leave their event sticky, so it is
        // delivered again on the next registration.
        EventBus.getDefault().removeStickyEvent(event);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_chat_desc;
    }

    // 方法用于根据红包类型获取对应的按钮视图
    public View getRedPacketButtonView(RedPacketType type) {
        // A button is returned only when its type has a count above 0; otherwise null is returned.
        RedPacketData data = redPacketDataMap.get(type);
        if (data != null && data.count > 0) {
            return data.buttonView;
        }
        return null;
    }

    // 方法用于获取所有可见的红包按钮视图
    public List<View> getVisibleRedPacketButtons() {
        // A new list is built on each call, holding only buttons that exist and are currently
        // VISIBLE.
        List<View> visibleButtons = new ArrayList<>();
        for (RedPacketData data : currentVisibleRedPackets) {
            if (data.buttonView != null && data.buttonView.getVisibility() == View.VISIBLE) {
                visibleButtons.add(data.buttonView);
            }
        }
        return visibleButtons;
    }

    @Override
    public void initData() {
        // 初始化当前用户的SPUtils
        spUtils = SPUtils.getInstance("sp_userid_" + LoginLogic.getUserID());

        // 标记消息已读成功回调
        markMessageAsReadByConIDOnBase = new OnBase<String>() {
            @Override
            public void onError(int code, String error) {
                // When marking as read fails, the conversation is handed to UnreadRetryManager to
                // try again later.
                ModelHelpers.logConcatenated(code, "标记消息已读失败|", "|", error, LogUtil.IM);
                
                // 将未读消息添加到重试队列
                UnreadRetryManager.getInstance(getContext())
                    .addPendingConversation(chatDataForChatList.conversationID);
            }

            @Override
            public void onSuccess(String data) {
                ModelHelpers.logValue("标记消息已读成功|data|", data, LogUtil.IM);
            }
        };

        // Marking as read is skipped when there is no conversation ID.
        if (!TextUtils.isEmpty(chatDataForChatList.conversationID)) {
            OpenIMClient.getInstance().messageManager.markMessageAsReadByConID(markMessageAsReadByConIDOnBase, chatDataForChatList.conversationID);
        }

        // 得到聊天内容相关信息
        getAdvancedHistoryMessageListOnBase = new OnBase<AdvancedMessage>() {
            @Override
            public void onError(int code, String error) {
                ModelHelpers.logConcatenated(code, "进入聊天界面得到聊天信息：code:", " error:", error, LogUtil.IM);
                setAll(ChatDescActivity.this, true);

                // On error, setAll(true) is called and the existing list is redrawn, staying at
                // the bottom only if the list was already there.
                updateMessageList(ChatDescActivity.this, getOriginList(ChatDescActivity.this), isRecyclerViewAtBottom(getRecyclerView(ChatDescActivity.this)));
            }

            @RequiresApi
            @Override
            public void onSuccess(AdvancedMessage data) {
                LogUtil.e(LogUtil.IM, "进入聊天界面得到聊天信息成功得到聊天消息数量：" + data.getMessageList().size());
                // An empty page is handled the same way as an error.
                if (data.getMessageList().isEmpty()) {
                    setAll(ChatDescActivity.this, true);

                    updateMessageList(ChatDescActivity.this, getOriginList(ChatDescActivity.this), isRecyclerViewAtBottom(getRecyclerView(ChatDescActivity.this)));
                } else {
                    setAll(ChatDescActivity.this, false);
                    
                    // 如果是第一次进入
                    if (isFirst(ChatDescActivity.this)) {
                        getMessageList2(ChatDescActivity.this).clear();
                        getOriginList(ChatDescActivity.this).clear();
                        setFirst(ChatDescActivity.this, false);
                        startMsg = data.getMessageList().get(0);
                        getOriginList(ChatDescActivity.this).addAll(0, data.getMessageList());
                        updateMessageList(ChatDescActivity.this, getOriginList(ChatDescActivity.this), true);
                        markRefresh(ChatDescActivity.this);
                    } else {
                        // 下滑加载更多
                        if (isLoadMore(ChatDescActivity.this)) {
                            // Each older page is inserted at index 0 without forcing a scroll, and
                            // its first message becomes the new anchor.
                            startMsg = data.getMessageList().get(0);
                            getOriginList(ChatDescActivity.this).addAll(0, data.getMessageList());
                            updateMessageList(ChatDescActivity.this, getOriginList(ChatDescActivity.this), false);
                        }
                    }
                }
            }
        };

        //监听聊天数据返回
        onAdvanceMsgListener = new OnAdvanceMsgListener() {
            @Override
            public void onRecvNewMessage(Message message) {
                // 收到新消息
                onReceiveNewMessage(ChatDescActivity.this, message);
            }

            @Override
            public void onRecvC2CReadReceipt(List<C2CReadReceiptInfo> list) {
                // 好友读信回执
            }

            @Override
            public void onRecvGroupMessageReadReceipt(GroupMessageReceipt groupMessageReceipt) {
                // 群消息回执
            }

            @Override
            public void onRecvMessageRevokedV2(RevokedInfo info) {
                // 消息被撤回
                LogUtil.e(LogUtil.IM, "消息被撤回 info = " + GsonUtils.toJson(info));
                List<Message> list = getAdapter(ChatDescActivity.this).getMessageList();
                for (Message message : list) {
                    // Only the first message with a matching client message ID is removed.
                    if (message.getClientMsgID().equals(info.getClientMsgID())) {
                        getAdapter(ChatDescActivity.this).removeItem(message);
                        break;
                    }
                }
            }

            @Override
            public void onMsgDeleted(Message message) {
                // 消息已删除
            }

            @Override
            public void onRecvOnlineOnlyMessage(String s) {
                // 收到在线消息
            }

            @Override
            public void onRecvOfflineNewMessage(List<Message> list) {
                // 离线消息
            }

            @Override
            public void onRecvMessageExtensionsChanged(String s, List<KeyValue> list) {
                // 消息扩展消息更改
            }

            @Override
            public void onRecvMessageExtensionsDeleted(String s, List<String> list) {
                // 消息扩展信息删除
            }

            @Override
            public void onRecvMessageExtensionsAdded(String s, List<KeyValue> list) {
                // 消息扩展信息添加
            }
        };

        // The listener is registered only after all callbacks above are assigned, so events
        // arriving right away find them set.
        IMEvent.getInstance().addAdvanceMsgListener(onAdvanceMsgListener);

        // 首次进入
        firstTime = true;
        // 初始化用户信息
        updateUserInfo(true);
        // 初始化聊天界面
        initChatUi();
    }

}
