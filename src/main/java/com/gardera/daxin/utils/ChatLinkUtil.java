/*
 * Turns links in chat text into actions. setClickableLinks finds http and https URLs in a message,
 * colors and underlines them, and routes each tap through handleLink. handleLinkClick parses the
 * URL with LinkUtils.parseShortLink and dispatches on its type value. An invite link looks up a
 * user by referral code, checks the friendship through the OpenIM SDK, and then either sends a
 * friend request or opens a one-to-one chat. A group invite link posts a join request and opens
 * the group chat when a group ID comes back; any other URL goes to an external viewer. A failed
 * group join may show a recharge dialog with the balance shown in red. Every method is static and
 * no state is kept, so callbacks fetch the current top activity from ActivityManager when they
 * need a screen.
 */
package com.gardera.daxin.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.adjust.sdk.AdjustEvent;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.hjq.base.BaseActivity;
import com.hjq.base.BaseDialog;
import com.hjq.http.EasyHttp;
import com.hjq.http.exception.NullBodyException;
import com.hjq.http.listener.OnHttpListener;
import com.gardera.daxin.R;
import com.gardera.daxin.app.AppApplication;
import com.gardera.daxin.http.api_im.InitializeApi;
import com.gardera.daxin.http.api_im.SearchByRemcodeApi;
import com.gardera.daxin.http.api_im.group.JoinGroupApi;
import com.gardera.daxin.http.model.HttpData;
import com.gardera.daxin.http.model.ModelHelpers;
import com.gardera.daxin.manager.ActivityManager;
import com.gardera.daxin.ui_im.activity.BrowserActivity;
import com.gardera.daxin.ui_im.activity.chat.ChatDescActivity;
import com.gardera.daxin.ui_im.bean.ChatListToDesc;
import com.gardera.daxin.ui_im.dialog.BaseMessageDialog;
import com.gardera.daxin.ui_im.entity.EX;
import com.gardera.daxin.ui_im.logic.ChatLogic;
import com.gardera.daxin.ui_im.logic.LoginLogic;


import io.openim.android.sdk.OpenIMClient;
import io.openim.android.sdk.listener.OnBase;
import io.openim.android.sdk.models.ConversationInfo;
import io.openim.android.sdk.models.FriendshipInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Chat 链接处理工具类
 * 用于处理IM聊天中的各种链接点击事件
 */
public class ChatLinkUtil {

    // 添加朋友
    public static void addFriendFromLink(Activity activity, String userId) {
        // Public entry that only forwards to addFriend. The request is asynchronous, so this
        // returns before the outcome is known.
        addFriend(activity, userId);
    }

    // 添加朋友
    private static void addFriend(Activity activity, String userId) {
        // Sends a friend request for userId with a fixed greeting read from string resources. The
        // outcome arrives on the OnBase callback: an error is only logged, and success logs,
        // records a tracking event and shows a toast.
        OpenIMClient.getInstance().friendshipManager.addFriend(
                new OnBase<String>() {
                    @Override
                    public void onError(int code, String error) {
                        // A failure is only written to the IM log with its code and message; the
                        // user sees no toast.
                        ModelHelpers.logConcatenated(code, "加好友发送失败|", "|", error, LogUtil.IM);
                    }

                    @Override
                    public void onSuccess(String data) {
                        LogUtil.e(LogUtil.IM, "加好友成功！");
                        //adjust追踪事件
                        AdjustEvent adjustEvent = new AdjustEvent(AppApplication.getInstance().getString(R.string.adjust_event_add_friend));
                        // The event token comes from a string resource, and the tracking helper is
                        // given the key event_time along with the event.
                        ModelHelpers.trackAdjustEvent(adjustEvent,"event_time",adjustEvent);

                        ToastUtils.showShort(R.string.s_search_result_add_friend_success);
                    }
                }, userId,
                AppApplication.getInstance().getString(
                        R.string.s_contact_apply_friend));
    }

    /**
     * 打开聊天界面
     * @param activity 当前Activity
     * @param userId 用户ID
     */
    public static void openChat(Activity activity, String userId) {
        // Public entry for one-to-one chats; see gotoChat for how the conversation ID is derived.
        gotoChat(activity, userId);
    }

    /**
     * 打开群组界面
     * @param groupId 群组ID
     */
    public static void openGroup(String groupId) {
        gotoGroup(groupId);
    }

    /**
     * 处理加群失败
     * @param activity 当前Activity
     * @param response 响应数据
     */
    public static void handleJoinGroupError(Activity activity, HttpData<JoinGroupApi.Bean> response) {
        // Public entry used by the group invite callback. handleJoinGroupFail decides between the
        // recharge dialog and a plain toast.
        handleJoinGroupFail(activity, response);
    }

    /**
     * 处理链接点击事件
     * @param context Context
     * @param url 链接地址
     */
    public static void handleLink(Context context, String url) {
        // Entry point for every clickable URL that setClickableLinks installs.
        handleLinkClick(context, url);
    }


    //跳转聊天
    private static void gotoChat(Activity activity, String revUserID) {
        ChatListToDesc chatListToDesc = new ChatListToDesc();
        // The SDK derives the conversation ID from the peer user ID with session type 1. chatType
        // is set to the same value so both fields describe the same conversation.
        chatListToDesc.conversationID = OpenIMClient.getInstance().conversationManager
                .getConversationIDBySessionType(
                        revUserID, 1);
        chatListToDesc.chatType = 1;
        chatListToDesc.revUserID = revUserID;
        ChatDescActivity.start(activity, chatListToDesc);
    }

    //跳转群聊
    private static void gotoGroup(String groupID) {
        // The top activity is captured now, before the asynchronous lookup, so the chat opens over
        // the screen that was on top when the link was handled.
        BaseActivity topActivity = (BaseActivity) ActivityManager.getInstance().getTopActivity();
        // Looks up the group conversation with session type 3. onError is empty, so a failed
        // lookup opens nothing and shows nothing.
        OpenIMClient.getInstance().conversationManager.getOneConversation(
                new OnBase<ConversationInfo>() {

                    @Override
                    public void onError(int code, String error) {

                    }

                    @Override
                    public void onSuccess(ConversationInfo data) {
                        ChatListToDesc chatListToDesc = new ChatListToDesc();
                        chatListToDesc.conversationID = data.getConversationID();
                        chatListToDesc.chatType = 3;
                        chatListToDesc.revGroupID = groupID;
                        chatListToDesc.isCreateGroup = false;
                        // isNotice is computed only when the conversation carries an ex string
                        // that parses to a non-null EX. It is true when the receive option is not
                        // 2 and isOpenSound() returns 0; otherwise isNotice keeps its default.
                        if (!TextUtils.isEmpty(data.getEx())) {
                            EX ex = GsonUtils.fromJson(data.getEx(), EX.class);
                            if (ex != null) {
                                chatListToDesc.isNotice = data.getRecvMsgOpt() != 2
                                        && ex.isOpenSound() == 0;
                            }
                        }
                        ChatDescActivity.start(topActivity, chatListToDesc);
                    }
                }, groupID, 3);
    }
    
    //处理群邀请链接
    private static void handleGroupInviteLink(Map<String, String> linkData) {
        // Both codes are read from the parsed link, and a missing or empty groupCode ends handling
        // with no message. The join request is sent with invite type 4.
        String groupCode = linkData.get("groupCode");
        String remCode = linkData.get("remCode");
        
        if (groupCode == null || groupCode.isEmpty()) {
            return;
        }
        
        // 调用加入群聊接口
        EasyHttp.post(AppApplication.getInstance())
                .api(new JoinGroupApi()
                        .setGroupInviteCode(groupCode)
                        .setInviteType(4))
                .request(new OnHttpListener<HttpData<JoinGroupApi.Bean>>() {
                    @Override
                    public void onHttpSuccess(@NonNull HttpData<JoinGroupApi.Bean> data) {
                        // Success needs code 200 and a data body. A returned group ID opens that
                        // group; with no ID, the server's successMsg is shown as a toast instead.
                        if (data.getCode() == 200 && data.getData() != null) {
                            if (!TextUtils.isEmpty(data.getData().getGroupId())) {
                                //成功后跳转到群聊
                                openGroup(data.getData().getGroupId());
                            } else {
                                ToastUtils.showShort(data.getData().getSuccessMsg());
                            }
                        } else {
                            LogUtil.e("ChatLinkUtil", "加入群失败");
                            // Any other code is passed, with the current top activity, to
                            // handleJoinGroupError.
                            Activity topActivity = ActivityManager.getInstance().getTopActivity();
                            handleJoinGroupError(topActivity,data);
                        }
                    }

                    @Override
                    public void onHttpFail(@NonNull Throwable throwable) {
                        // A NullBodyException whose message is exactly "dialog showing...." is
                        // ignored without a toast. Every other failure shows the generic network
                        // error.
                        if (throwable instanceof NullBodyException) {
                            if (throwable.getMessage() != null && throwable.getMessage().equals("dialog showing....")) {
                                return;
                            }
                            ToastUtils.showShort(R.string.http_network_error);
                        } else {
                            ToastUtils.showShort(R.string.http_network_error);
                        }
                    }
                });
    }

    
    //处理邀请链接
    private static void handleInviteLink(Map<String, String> linkData) {
        // Referral-code links: without a remCode nothing happens.
        String remCode = linkData.get("remCode");
        
        if (remCode == null || remCode.isEmpty()) {
            return;
        }
        
        // 通过邀请码查询用户信息
        EasyHttp.post(AppApplication.getInstance())
                .api(new SearchByRemcodeApi()
                        .setRemCode(remCode))
                .request(new OnHttpListener<HttpData<SearchByRemcodeApi.Bean>>() {
                    @Override
                    public void onHttpSuccess(@NonNull HttpData<SearchByRemcodeApi.Bean> data) {
                        if (data.getCode() == 200 && data.getData() != null) {
                            // The server's user ID is turned into text with String.valueOf. It is
                            // then compared as text with the logged-in user and with the SDK's
                            // friendship results.
                            String userId = String.valueOf(data.getData().getUserID());
                            
                            // Opening one's own invite link stops here with a hint toast.
                            if (ChatLogic.isSentByMe(userId)) {
                                ToastUtils.showShort(AppApplication.getInstance().getString(R.string.add_friend_self_hint));
                                return;
                            }

                            // 检查好友关系
                            List<String> userIds = new ArrayList<>();
                            userIds.add(userId);

                            // checkFriend takes a list, so the single ID is wrapped in one. The
                            // reply is then scanned for the entry with the same user ID.
                            OpenIMClient.getInstance().friendshipManager.checkFriend(
                                    new OnBase<List<FriendshipInfo>>() {
                                        @Override
                                        public void onError(int code, String error) {
                                            ModelHelpers.logValue("获取好友关系出错:", error, "ChatLinkUtil");
                                        }

                                        @Override
                                        public void onSuccess(List<FriendshipInfo> data) {
                                            if (data == null || data.isEmpty()) {
                                                return;
                                            }

                                            for (FriendshipInfo item : data) {
                                                if (item.getUserID().equals(userId)) {
                                                    Activity topActivity = ActivityManager.getInstance().getTopActivity();
                                                    // Result 0 sends a friend request and result 1 opens
                                                    // the chat; any other result does nothing. The loop
                                                    // stops at the first entry that matches.
                                                    if (item.getResult() == 0) {
                                                        addFriendFromLink(topActivity, userId);
                                                    } else if (item.getResult() == 1) {
                                                        openChat(topActivity, userId);
                                                    }
                                                    break;
                                                }
                                            }
                                        }
                                    }, userIds
                            );
                        } else {
                            // A non-200 code or an empty body shows the server message as a toast.
                            ToastUtils.showShort(data.getMessage());
                        }
                    }

                    @Override
                    public void onHttpFail(@NonNull Throwable throwable) {}
                });
    }

    private static void handleJoinGroupFail(Activity activity, HttpData<JoinGroupApi.Bean> data) {
        
        InitializeApi.Bean initInfoBean = LoginLogic.getInitInfoBean();
        // The recharge dialog needs all of these: init info present with a status other than 1,
        // response code 10402, and a data body. If any of them fails, the server message is shown
        // as a toast. If all hold but amount is empty, nothing is shown.
        if (initInfoBean != null && initInfoBean.getStatus() != 1 && data.getCode() == 10402 && data.getData() != null) {
            // 显示充值提示对话框
            if (!TextUtils.isEmpty(data.getData().getAmount())) {
                String amount = data.getData().getAmount();
                
                // 构建提示消息：原因说明 + 余额金额 + 充值引导
                String reasonText = activity.getString(R.string.s_contact_group_join_failed_balance_hint);
                // Float.parseFloat expects a decimal string. For example, "25.5" becomes 25.5f and
                // is then formatted by CurrencyFormatter with false as its second argument.
                String balanceText = CurrencyFormatter.formatPhpAmount(Float.parseFloat(amount), false);
                String guideText = activity.getString(R.string.s_contact_group_join_failed_balance_hint2);
                
                // 拼接消息，将金额单独高亮显示
                String fullText = reasonText + "\n" + balanceText + "\n" + guideText;
                
                android.text.SpannableString spannableString = new android.text.SpannableString(fullText);
                
                // 查找balanceText在完整文本中的位置
                int balanceStartIndex = -1;
                int balanceEndIndex = -1;
                // The amount is found with a quoted, literal regex over the whole assembled text,
                // and the loop keeps the last match. Example: reason "A", balance "10.00" and
                // guide "B" give "A\n10.00\nB", which matches from 2 to 7.
                java.util.regex.Pattern pattern = java.util.regex.Pattern.compile(
                        java.util.regex.Pattern.quote(balanceText));
                java.util.regex.Matcher matcher = pattern.matcher(spannableString);
                
                while (matcher.find()) {
                    balanceStartIndex = matcher.start();
                    balanceEndIndex = matcher.end();
                }
                
                // 将金额文字设置为红色
                if (balanceStartIndex >= 0 && balanceEndIndex > balanceStartIndex) {
                    // Applied only when a non-empty match was found. The exclusive edges keep text
                    // inserted beside the amount uncolored.
                    spannableString.setSpan(
                            new android.text.style.ForegroundColorSpan(
                                    AppApplication.getInstance().getColor(R.color.im_textColor_E93838)),
                            balanceStartIndex,
                            balanceEndIndex,
                            android.text.Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                
                // The confirm button builds the H5 recharge page URL by joining vip.html onto the
                // H5 base URL. It opens that page in the in-app browser titled with the recharge
                // label.
                new BaseMessageDialog.Builder(activity)
                        .setTitle(activity.getString(R.string.im_tips))
                        .setMessage(spannableString)
                        .setConfirm(activity.getString(R.string.s_mine_item_recharge))
                        .setListener(new BaseMessageDialog.OnListener() {
                            @Override
                            public void onConfirm(BaseDialog dialog) {
                                // 构建H5充值链接
                                String url = ModelHelpers.joinUrl(
                                        ModelHelpers.h5BaseUrl(dialog),
                                        "vip.html"
                                );
                                
                                // 跳转到内置浏览器
                                BrowserActivity.start(
                                        activity,
                                        url,
                                        activity.getString(R.string.s_mine_item_recharge),
                                        false,
                                        ""
                                );
                            }
                        })
                        .show();
            }
        } else {
            ToastUtils.showShort(data.getMessage());
        }
    }

    // 处理链接点击
    private static void handleLinkClick(Context context, String url) {
        // Routing uses the type entry from LinkUtils.parseShortLink. A null type or any unknown
        // value falls through to the external viewer, which receives the original url rather than
        // the parsed map.
        Map<String, String> linkData = LinkUtils.parseShortLink(url);
        String type = linkData.get("type");

        if ("invite".equals(type)) {
            handleInviteLink(linkData);
        } else if ("groupInvite".equals(type)) {
            handleGroupInviteLink(linkData);
        } else {
            openBrowser(context, url);
        }
    }

    // 打开浏览器
    public static void openBrowser(Context context, String url) {
        // Hands the URL to whichever app handles ACTION_VIEW. NEW_TASK is added because context
        // need not be an activity. Any exception, such as ActivityNotFoundException when no app
        // can open the URL, becomes a toast.
        try {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            ToastUtils.showShort(AppApplication.getInstance().getString(R.string.im_open_link_fail));
        }

    }

    /**
     * 解析文本中的链接并设置点击事件
     */
    public static void setClickableLinks(Context context, TextView textView, String text) {
        // Null or empty text is set as-is, and no spans or movement method are installed.
        if (text == null || text.isEmpty()) {
            textView.setText(text);
            return;
        }

        SpannableString spannableString = new SpannableString(text);

        // 匹配 http:// 和 https://
        Pattern pattern = Pattern.compile("(https?://[^\\s]+)");
        Matcher matcher = pattern.matcher(text);

        while (matcher.find()) {
            // The matched text is held in a final local so each ClickableSpan keeps its own URL.
            final String finalUrl = matcher.group();
            int start = matcher.start();
            int end = matcher.end();

            // 设置蓝色
            spannableString.setSpan(
                    new ForegroundColorSpan(Color.BLUE),
                    start,
                    end,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            );

            // 设置下划线
            spannableString.setSpan(
                    new android.text.style.UnderlineSpan(),
                    start,
                    end,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            );

            // 设置点击事件
            spannableString.setSpan(
                    new android.text.style.ClickableSpan() {
                        @Override
                        public void onClick(@NonNull View widget) {
                            // Taps go through handleLink, so short links still get invite handling
                            // instead of always opening a browser.
                            handleLink(context, finalUrl);  // 使用 finalUrl
                        }
                    },
                    start,
                    end,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            );
        }

        textView.setText(spannableString);
        // ClickableSpan taps are only delivered when LinkMovementMethod is set. The transparent
        // highlight hides the default pressed-link color.
        textView.setMovementMethod(android.text.method.LinkMovementMethod.getInstance());
        textView.setHighlightColor(Color.TRANSPARENT);
    }


}
