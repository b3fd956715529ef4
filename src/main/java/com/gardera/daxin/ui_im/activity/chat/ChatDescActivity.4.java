package com.gardera.daxin.ui_im.activity.chat;
import android.content.Context;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import androidx.annotation.RequiresApi;
import androidx.recyclerview.widget.RecyclerView;
import com.blankj.utilcode.util.GsonUtils;
import com.hjq.base.BaseAdapter;
import com.hjq.base.BaseDialog;
import com.hjq.widget.layout.WrapRecyclerView;
import com.gardera.daxin.R;
import com.gardera.daxin.app.AppActivity;
import com.gardera.daxin.http.api_im.InitializeApi;
import com.gardera.daxin.http.model.ModelHelpers;
import com.gardera.daxin.manager.MessageMenuManager;
import com.gardera.daxin.manager.StickyMessageManager;
import com.gardera.daxin.ui_im.adapter.ChatDescAdapter;
import com.gardera.daxin.ui_im.bean.ChatListToDesc;
import com.gardera.daxin.ui_im.dialog.ChatForwardDialog;
import com.gardera.daxin.ui_im.entity.EX;
import com.gardera.daxin.ui_im.entity.GroupMemberEX;
import com.gardera.daxin.ui_im.entity.NotificationMessage;
import com.gardera.daxin.ui_im.listener.SafeCallback;
import com.gardera.daxin.ui_im.logic.LoginLogic;
import com.gardera.daxin.utils.CurrencyFormatter;
import com.gardera.daxin.utils.GlideImageSaver;
import com.gardera.daxin.utils.JsonParserUtil;
import com.gardera.daxin.utils.LogUtil;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import io.openim.android.sdk.OpenIMClient;
import io.openim.android.sdk.enums.ViewType;
import io.openim.android.sdk.listener.OnBase;
import io.openim.android.sdk.models.AdvancedMessage;
import io.openim.android.sdk.models.GroupInfo;
import io.openim.android.sdk.models.GroupMembersInfo;
import io.openim.android.sdk.models.Message;
import io.openim.android.sdk.models.PictureInfo;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class ChatDescActivity extends AppActivity implements BaseAdapter.OnChildClickListener, OnRefreshListener, ChatDescAdapter.OnItemContentClickListener {

    public GroupInfo groupInfo;
    private MessageMenuManager messageMenuManager;
    public Message startMsg = null;
    private int size = 600;
    private boolean isJoinGroup = false;
    private boolean isOnline = false;

    private WrapRecyclerView mRecyclerView;
    private LinearLayout ll_not_friend_menu;

    private boolean isBottomPanelVisible = false;

    private EditText et_content;

    private LinearLayout llRedPacketContainer;
    private ChatListToDesc chatDataForChatList; // 从ChatList传递过来的数据


    // 红包类型枚举
    public enum RedPacketType {
        /**
         * The type string is the key for each kind. BOOBY_TRAP and RED share the same icon.
         */
        GUESS("guess", R.drawable.ic_guess_red_packet),  // 猜大小
        SIZE("size", R.drawable.ic_size_red_packet),    // 大小
        BOOBY_TRAP("booby_trap", R.drawable.list_red_packet_count), // 扫雷
        RED("red", R.drawable.list_red_packet_count);

        private String type;
        private int iconRes;

        RedPacketType(String type, int iconRes) {
            this.type = type;
            this.iconRes = iconRes;
        }

        public int getIconRes() {
            return iconRes;
        }

        public String getType() {
            return type;
        }
    }

    private Map<RedPacketType, RedPacketData> redPacketDataMap = new HashMap<>();

    // 红包数据类
    public static class RedPacketData {
        public RedPacketType type;
        public int count;
        /**
         * Set after construction by initRedPacketButtons. It stays null for any entry created
         * elsewhere.
         */
        public View buttonView;  // 关联的按钮视图

        public RedPacketData(RedPacketType type, int count) {
            this.type = type;
            this.count = count;
        }
    }

    /**
     * Only the one group in revGroupID is queried. The UI updates below all run inside the async
     * success callback.
     */
    private void initGroupInfo(InitializeApi.Bean bean) {
        List<String> groupIDList = new ArrayList<>();
        if (bean != null) {
            // A status of 1 means online. A missing bean is treated as online.
            isOnline = bean.getStatus() == 1;
        } else {
            isOnline = true;
        }
        groupIDList.add(chatDataForChatList.revGroupID);
        //Accepts the value of the group list to query
        OpenIMClient.getInstance().groupManager.getGroupsInfo(new OnBase<List<GroupInfo>>() {
            @Override
            public void onError(int code, String error) {
                ModelHelpers.logConcatenated(code, "群信息失败|", "|", error, LogUtil.IM);
            }

            @Override
            public void onSuccess(List<GroupInfo> data) {
                // Find the corresponding group information based on the group ID
                int size = data.size();
                if(size > 0){
                    for (int i = 0; i < size; i++) {
                        // The match uses revGroupID from the passed chat data. Only the first
                        // matching entry is used, because of the break below.
                        if(getChatDesc(ChatDescActivity.this).revGroupID.equals(data.get(i).getGroupID())){
                            ChatDescActivity.this.groupInfo  = data.get(i);
                            LogUtil.e(LogUtil.IM, "得到群信息：" + GsonUtils.toJson(groupInfo));
                            // 从EX字段解析配置信息
                            EX ex = JsonParserUtil.safeExParseFromGroupInfo(groupInfo);

                            ChatDescActivity.setNewbie(ChatDescActivity.this, ex.getIsSearchAndJoin());
                            ChatDescActivity.this.getChatDesc(ChatDescActivity.this).isSearchAndJoin = ex.getIsSearchAndJoin();
                            // isBigNew is taken from ex only when the group type value is exactly
                            // "2". Otherwise it keeps its earlier value.
                            if (!TextUtils.isEmpty(ChatDescActivity.getGroupTypeValue(ChatDescActivity.this)) && ChatDescActivity.getGroupTypeValue(ChatDescActivity.this).equals("2")) {
                                ChatDescActivity.this.getChatDesc(ChatDescActivity.this).isBigNew = ex.getBigWelfareGroup();
                            }

                            ChatDescActivity.setInviteCode(ChatDescActivity.this, ex.getInvite());
                            ChatDescActivity.this.getChatDesc(ChatDescActivity.this).groupType = ex.getGroupType();
                            //大额红包
                            if(!ChatDescActivity.isPrivateGroup(ChatDescActivity.this) && ChatDescActivity.this.getChatDesc(ChatDescActivity.this).groupType == 2){
                                ChatDescActivity.getRlPublicBalance(ChatDescActivity.this).setVisibility(View.VISIBLE);
                                // Balances arrive as strings of whole units and are parsed to long
                                // before formatting. Missing custody info or an empty string shows
                                // "0".
                                if(ChatDescActivity.getCustodyInfo(ChatDescActivity.this) != null && !TextUtils.isEmpty(ChatDescActivity.getCustodyInfo(ChatDescActivity.this).getPublicBalance())){
                                    ChatDescActivity.getTvPublicBalance(ChatDescActivity.this).setText(
                                            CurrencyFormatter.formatPhpAmountNoUnit(
                                                    Long.parseLong(ChatDescActivity.getCustodyInfo(ChatDescActivity.this).getPublicBalance()),
                                                    false
                                            )
                                    );
                                }else{
                                    ChatDescActivity.getTvPublicBalance(ChatDescActivity.this).setText("0");
                                }
                                //全额退款
                                ChatDescActivity.getRlFullRefund(ChatDescActivity.this).setVisibility(View.VISIBLE);
                                if(ChatDescActivity.getCustodyInfo(ChatDescActivity.this) != null && !TextUtils.isEmpty(ChatDescActivity.getCustodyInfo(ChatDescActivity.this).getFullRefundBalance())){
                                    ChatDescActivity.getTvFullRefundBalance(ChatDescActivity.this)
                                            .setText(
                                                    CurrencyFormatter.formatPhpAmountNoUnit(
                                                            Long.parseLong(ChatDescActivity.getCustodyInfo(ChatDescActivity.this).getFullRefundBalance()), false
                                                    )
                                            );
                                }else{
                                    ChatDescActivity.getTvFullRefundBalance(ChatDescActivity.this).setText("0");
                                }
                                // The custody group ID is compared as a string with revGroupID. On
                                // a match the row reads grad/custody, for example "3/10".
                                if(ChatDescActivity.getCustodyInfo(ChatDescActivity.this) != null && String.valueOf(ChatDescActivity.getCustodyInfo(ChatDescActivity.this).getCustodyGroupID()).equals(ChatDescActivity.this.getChatDesc(ChatDescActivity.this).revGroupID)){
                                    ChatDescActivity.getLlAutoCount(ChatDescActivity.this).setVisibility(View.VISIBLE);
                                    ChatDescActivity.getTvGradCount(ChatDescActivity.this).setText(ChatDescActivity.getCustodyInfo(ChatDescActivity.this).getGradCount()+"/"+ChatDescActivity.getCustodyInfo(ChatDescActivity.this).getCustodyCount());
                                }
                            }
                            //私聊交互
                            if (ChatDescActivity.isPrivateGroup(ChatDescActivity.this)) {
                                ChatDescActivity.getIvGroupIconA(ChatDescActivity.this).setVisibility(View.GONE);
                                ChatDescActivity.getRlOwnerActions(ChatDescActivity.this).setVisibility(View.GONE);
                                ChatDescActivity.getRlMemberActions(ChatDescActivity.this).setVisibility(View.INVISIBLE);
                            } else if (ex.getGroupType() == 1) {
                                ChatDescActivity.getIvGroupIconA(ChatDescActivity.this).setVisibility(View.GONE);
                                ChatDescActivity.getRlOwnerActions(ChatDescActivity.this).setVisibility(View.VISIBLE);
                                ChatDescActivity.getRlMemberActions(ChatDescActivity.this).setVisibility(View.GONE);
                            } else {
                                ChatDescActivity.getIvGroupIconA(ChatDescActivity.this).setVisibility(View.VISIBLE);
                                ChatDescActivity.getRlOwnerActions(ChatDescActivity.this).setVisibility(View.GONE);
                                ChatDescActivity.getRlMemberActions(ChatDescActivity.this).setVisibility(View.INVISIBLE);
                            }
                            // 根据EX字段设置群公告显示状态
                            ChatDescActivity.setShowGroupNotice(ChatDescActivity.this, ex.isShowGroupNotice());
                            // The sticky notice is added only when ex enables it and the
                            // notification text is non-empty. Neither case removes an existing
                            // sticky item.
                            if (ChatDescActivity.isGroupNoticeEnabled(ChatDescActivity.this)) {
                                // 只有有群公告内容时才显示贴顶区域
                                if (!TextUtils.isEmpty(groupInfo.getNotification())) {
                                    ChatDescActivity.getLlGroupNoticeTop(ChatDescActivity.this).setVisibility(View.VISIBLE);
                                    // 更新贴顶消息数据
                                    com.gardera.daxin.manager.StickyMessageManager.StickyItem groupNoticeItem =
                                            new com.gardera.daxin.manager.StickyMessageManager.StickyItem(
                                                    com.gardera.daxin.manager.StickyMessageManager.StickyType.GROUP_ANNOUNCEMENT,
                                                    getString(R.string.s_chat_content_group_notice),
                                                    R.drawable.icon_chat_desc_group_notice,
                                                    ChatDescActivity.this.groupInfo.getNotification(),
                                                    ""
                                            );
                                    ChatDescActivity.getStickyManager(ChatDescActivity.this).updateStickyData(groupNoticeItem, ChatDescActivity.getStickyList(ChatDescActivity.this), true);
                                }
                            }


                            final List<String> list = new ArrayList<>();
                            list.add(LoginLogic.getUserID());
                            // This runs asynchronously, so the admin flag and the delete and pin
                            // actions may appear after the rest of the header is set.
                            OpenIMClient.getInstance().groupManager.getGroupMembersInfo(new OnBase<List<GroupMembersInfo>>() {

                                @Override
                                public void onError(int code, String error) {
                                    ModelHelpers.logValue("getGroupMembersInfo failed = ", error, LogUtil.IM);
                                }

                                @Override
                                public void onSuccess(List<GroupMembersInfo> data) {
                                    if (!data.isEmpty()) {
                                        for (GroupMembersInfo groupMembersInfo : data) {
                                            // 判断当前用户是否是管理员身份
                                            if (groupMembersInfo.getUserID().equals(LoginLogic.getUserID()) && groupMembersInfo.getRoleLevel() == 60) {
                                                ChatDescActivity.setAdmin(ChatDescActivity.this);
                                                String ex = groupMembersInfo.getEx();
                                                // With no ex JSON, admin is still set but the delete
                                                // and pin permissions stay hidden.
                                                if (TextUtils.isEmpty(ex)) {
                                                    continue;
                                                }
                                                GroupMemberEX bean = GsonUtils.fromJson(ex, GroupMemberEX.class);
                                                if (bean.isCanDelete()) {
                                                    ChatDescActivity.showDeleteAction(ChatDescActivity.this);
                                                }
                                                if (bean.isCanPin()) {
                                                    ChatDescActivity.showPinAction(ChatDescActivity.this);
                                                }
                                                // Parsing stops at the first admin entry whose ex is
                                                // present.
                                                break;
                                            }
                                        }

                                        // The icon is shown to the owner by flag or by owner ID.
                                        // This runs only when the member query returned at least
                                        // one entry.
                                        if (ChatDescActivity.isOwner(ChatDescActivity.this) || groupInfo.getOwnerUserID().equals(LoginLogic.getUserID()) ) {
                                            ChatDescActivity.getIvGroupIconB(ChatDescActivity.this).setVisibility(View.VISIBLE);
                                        }else{
                                            ChatDescActivity.getIvGroupIconB(ChatDescActivity.this).setVisibility(View.GONE);
                                        }

                                    }
                                }
                            }, groupInfo.getGroupID(), list);


                            break;
                        }

                    }
                    ChatDescActivity.getTvGroupName(ChatDescActivity.this).setText(groupInfo.getGroupName());
                    // Private groups never show red packet buttons; the group type info is shown
                    // instead.
                    if(ChatDescActivity.isPrivateGroup(ChatDescActivity.this)){
                        ChatDescActivity.getLlRedPacketContainer(ChatDescActivity.this).setVisibility(View.GONE);
                        ChatDescActivity.showGroupTypeInfo(ChatDescActivity.this, ChatDescActivity.this.getChatDesc(ChatDescActivity.this).groupType, ChatDescActivity.getGroupTypeValue(ChatDescActivity.this));
                    }
                    // The join check runs 500 ms later. SafeCallback is bound to this activity, so
                    // results arrive through the Safe methods only.
                    ChatDescActivity.getHandler(ChatDescActivity.this).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            OpenIMClient.getInstance().groupManager.isJoinGroup(groupInfo.getGroupID(), new SafeCallback<Boolean>(ChatDescActivity.this) {
                                @Override
                                public void onErrorSafe(int code, String error) {
                                    ModelHelpers.logValue("isjoin error = ", error, LogUtil.IM);
                                }

                                @Override
                                public void onSuccessSafe(Boolean data) {
                                    ChatDescActivity.setJoinGroup(ChatDescActivity.this, data);
                                    LogUtil.e(LogUtil.IM, "isJoin = " + data);
                                    // Users who have not joined lose the bottom bar. Joined users
                                    // get the panel and, when arriving from the auto flow, another
                                    // attempt to show the red packet list.
                                    if (!data) {
                                        ChatDescActivity.getLlChatDescBottom(ChatDescActivity.this).setVisibility(View.GONE);
                                    } else {
                                        ChatDescActivity.showJoinedPanel(ChatDescActivity.this);
                                        // 已入群后重试获取和显示红包数据
                                        if (ChatDescActivity.this.getChatDesc(ChatDescActivity.this).isFromAuto) {
                                            ChatDescActivity.retryShowRedList(ChatDescActivity.this);
                                        }
                                    }
                                }
                            });
                        }
                    }, 500);
                }else{
                    // An empty result list leaves groupInfo untouched and only shows a toast.
                    toast(R.string.s_hint_group_error);
                }

            }
        }, groupIDList);
    }

    @RequiresApi
    private void initMessageMenuManager() {
        messageMenuManager = new MessageMenuManager(this);
        messageMenuManager.setMessageMenuListener(new MessageMenuManager.MessageMenuListener() {
            @Override
            public void onCopyClick(Object message) {
                String text = ""; // 复制的文本
                Message data = (Message) message;
                // Type 101 copies the text content. Type 1519 copies the group notification parsed
                // from the notification detail. Any other type copies an empty string.
                if (data.getContentType() == 101) {
                    text = data.getTextElem().getContent();
                } else if (data.getContentType() == 1519) {
                    NotificationMessage notificationMessage = GsonUtils.fromJson(data.getNotificationElem().getDetail(), NotificationMessage.class);
                    if (notificationMessage.getGroup() != null) {
                        text = notificationMessage.getGroup().getNotification();
                    }
                }
                ChatDescActivity.copyText(ChatDescActivity.this, text);
            }

            @Override
            public void onDeleteClick(Object message) {
                Message data = (Message) message;
                // Status 3 only deletes the local copy; any other status revokes the message for
                // the conversation. Both success paths reset the first-load flag, startMsg and the
                // origin list, then refresh, so the list reloads from scratch rather than patching
                // one row.
                if(data.getStatus() == 3){
                    OpenIMClient.getInstance().messageManager.deleteMessageFromLocalStorage(getChatDesc(ChatDescActivity.this).conversationID, data.getClientMsgID(), new OnBase<String>() {
                        @Override
                        public void onError(int code, String error) {
                            LogUtil.e(LogUtil.IM, "删除消息失败");
                        }

                        @Override
                        public void onSuccess(String data) {
                            LogUtil.e(LogUtil.IM, "删除消息成功");
                            ChatDescActivity.setFirst(ChatDescActivity.this, true);
                            ChatDescActivity.this.startMsg = null;
                            ChatDescActivity.getOriginList(ChatDescActivity.this).clear();
                            onRefresh(ChatDescActivity.getRefreshLayout(ChatDescActivity.this));
                        }
                    });
                }else{
                    OpenIMClient.getInstance().messageManager.revokeMessageV2(new OnBase<String>() {
                        @Override
                        public void onError(int code, String error) {
                            LogUtil.e(LogUtil.IM, "撤回消息失败");
                            // The error text is matched by substring to pick a toast; any other
                            // error is only logged.
                            if(error.contains("only group admin")){
                                toast(getString(R.string.s_chat_content_delete_only_admin));
                            }else if(error.contains("yourself message can be revoked")){
                                toast(getString(R.string.s_chat_content_delete_only_own));
                            }
                        }

                        @Override
                        public void onSuccess(String data) {
                            LogUtil.e(LogUtil.IM, "撤回消息成功");
                            ChatDescActivity.setFirst(ChatDescActivity.this, true);
                            ChatDescActivity.this.startMsg = null;
                            ChatDescActivity.getOriginList(ChatDescActivity.this).clear();
                            onRefresh(ChatDescActivity.getRefreshLayout(ChatDescActivity.this));
                        }
                    }, getChatDesc(ChatDescActivity.this).conversationID, data.getClientMsgID());
                }
            }

            @Override
            public void onPinClick(Object message) {
            }

            @Override
            public void onForwardClick(Object message) {
                Message data = (Message) message;
                new ChatForwardDialog.Builder(ChatDescActivity.this, data, getChatDesc(ChatDescActivity.this))
                    .setListener(new ChatForwardDialog.OnListener() {
                        @Override
                        public void onConfirm(BaseDialog dialog) {
                            dialog.dismiss();
                            // When the list is already at the bottom, a full reload shows the
                            // forwarded message. Otherwise the history after the last loaded
                            // message is fetched and appended, so the scroll position is kept.
                            if(isRecyclerViewAtBottom(ChatDescActivity.getRecyclerView(ChatDescActivity.this))){
                                ChatDescActivity.setFirst(ChatDescActivity.this, true);
                                ChatDescActivity.this.startMsg = null;
                                ChatDescActivity.getOriginList(ChatDescActivity.this).clear();
                                onRefresh(ChatDescActivity.getRefreshLayout(ChatDescActivity.this));
                                return;
                            }
                            // 转发弹层成功确认后，重新拉取历史消息
                            ChatDescActivity.markLoadingHistory(ChatDescActivity.this);
                            // The anchor is the last element of the origin list, so this path
                            // requires at least one loaded message.
                            OpenIMClient.getInstance().messageManager.getAdvancedHistoryMessageListReverse(new OnBase<AdvancedMessage>() {
                                @Override
                                public void onError(int code, String error) {
                                    ModelHelpers.logConcatenated(code, "进入聊天界面得到聊天信息：code:", " error:", error, LogUtil.IM);
                                }
                                @Override
                                public void onSuccess(AdvancedMessage data) {
                                    LogUtil.e(LogUtil.IM, "转发后得到聊天消息数量：" + data.getMessageList().size());
                                    if (!data.getMessageList().isEmpty()) {
                                        List<Message> messageList = data.getMessageList();
                                        ChatDescActivity.getOriginList(ChatDescActivity.this).addAll(messageList);
                                        ChatDescActivity.appendMessages(ChatDescActivity.this, ChatDescActivity.getOriginList(ChatDescActivity.this), false);
                                    }
                                }
                            },getChatDesc(ChatDescActivity.this).conversationID, (Message) ChatDescActivity.getOriginList(ChatDescActivity.this).get(ChatDescActivity.getOriginList(ChatDescActivity.this).size() - 1), ChatDescActivity.getHistoryPageSize(ChatDescActivity.this), ViewType.History);
                        }
                    })
                    .show();
            }

            @Override
            public void onTransClick(Object message) {
            }

            @Override
            public void onCustomMenuClick(String menuKey, Object message) {
            }

            @Override
            public void onSaveClick(Object message) {
                Message data = (Message) message;
                // Only type 102 is saved, using the source picture URL. Success and failure
                // callbacks do nothing.
                if (data.getContentType() == 102) {
                    PictureInfo bigPicture = data.getPictureElem().getSourcePicture();
                    GlideImageSaver.saveImage(ChatDescActivity.this, 
                            bigPicture.getUrl(),
                            new GlideImageSaver.SaveCallback() {
                        @Override
                        public void onSuccess(String filePath) {
                        }

                        @Override
                        public void onFailed(String error) {
                        }
                    });
                }
            }
        });

        messageMenuManager.setOnMenuDismissListener(new MessageMenuManager.OnMenuDismissListener() {
            @Override
            public void onMenuDismiss() {

            }
        });
    }

    private void initRedPacketButtons() {
        // Clearing both the views and the map first lets this run again without duplicate buttons
        // or stale counts.
        llRedPacketContainer.removeAllViews();
        redPacketDataMap.clear();
        
        // RED is not in this array, so it never gets a button here. The index sets each button's
        // position, and counts start at 0.
        RedPacketType[] types = {RedPacketType.GUESS, RedPacketType.SIZE, RedPacketType.BOOBY_TRAP};
        for (int i = 0; i < types.length; i++) {
            RedPacketType type = types[i];
            View buttonView = createRedPacketButton(type, i);
            RedPacketData data = new RedPacketData(type, 0);
            data.buttonView = buttonView;
            redPacketDataMap.put(type, data);
            llRedPacketContainer.addView(buttonView);
        }
    }

    public static boolean isRecyclerViewAtBottom(RecyclerView recyclerView) {
        // With no RecyclerView the result is false, which makes the forward path append history
        // instead of reloading.
        if (recyclerView == null) {
            return false;
        }

        int offset = recyclerView.computeVerticalScrollOffset();
        int range = recyclerView.computeVerticalScrollRange();
        // At the bottom when the visible extent reaches the scroll range. Example: offset 1200 +
        // extent 800 >= range 2000 is true. Content shorter than the view gives offset 0 and
        // extent >= range, so that is also true.
        return offset + recyclerView.computeVerticalScrollExtent() >= range;

    }

    /**
     * 判断软键盘是否显示
     */
    private boolean isSoftInputShown() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // A missing InputMethodManager reads as not shown. Otherwise this reports whether
        // et_content is the active input target.
        return imm != null && imm.isActive(et_content);
    }

    /**
     * 判断触摸点是否在 RecyclerView 的空白区域
     * @return true, 如果触摸在空白区域; false, 如果触摸在 Item 上
     */
    private boolean isTouchInRecyclerViewBlankArea(MotionEvent ev) {
        // 获取触摸点的坐标
        float x = ev.getX();
        float y = ev.getY();

        // findChildViewUnder expects coordinates relative to the RecyclerView, so the event must
        // be in that view's coordinate space.
        View childView = mRecyclerView.findChildViewUnder(x, y);

        // 如果 childView 为 null，说明触摸点下方没有任何 ItemView，即在空白区域
        return childView == null;
    }

    public static void callShowItemGuide(ChatDescActivity activity, Message message, int lastDataPosition) {
        // The arguments are passed on in the order doShowItemGuide takes them: position first,
        // then message.
        activity.doShowItemGuide(lastDataPosition, message);
    }

    public static LinearLayout getLl_not_friend_menu(ChatDescActivity activity) {
        return activity.ll_not_friend_menu;
    }

    public static void setBottomPanelVisible(ChatDescActivity activity, boolean isBottomPanelVisible) {
        activity.isBottomPanelVisible = isBottomPanelVisible;
    }

    /**
     * This forwards the retry counters unchanged, so the caller controls the attempt limit.
     */
    public static void callTryShowRedList(ChatDescActivity activity, int attempt, int maxAttempts) {
        activity.doTryShowRedList(attempt, maxAttempts);
    }
}
