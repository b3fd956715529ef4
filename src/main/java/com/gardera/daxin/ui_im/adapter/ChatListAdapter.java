package com.gardera.daxin.ui_im.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.blankj.utilcode.util.GsonUtils;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.gardera.daxin.R;
import com.gardera.daxin.app.AppAdapter;
import com.gardera.daxin.http.glide.GlideApp;
import com.gardera.daxin.ui_im.activity.chat.ChatDescActivity;
import com.gardera.daxin.ui_im.activity.contact.ContactInfoActivity;
import com.gardera.daxin.ui_im.activity.group.GroupInfoActivity;
import com.gardera.daxin.ui_im.bean.ChatListToDesc;
import com.gardera.daxin.ui_im.entity.EX;
import com.gardera.daxin.utils.ChatListDataProcessor;
import com.gardera.daxin.utils.ChatListDataProcessor.ChatListItem;
import com.gardera.daxin.utils.IMTimeUtils;
import com.gardera.daxin.utils.LogUtil;
import com.gardera.daxin.widget.CircleTextImage;

import io.openim.android.sdk.models.ConversationInfo;
import io.openim.android.sdk.models.Message;

/**
 * Conversation list of the chat tab. The rows are the ChatListItems that ChatListDataProcessor
 * builds, in its order (customer service first, then pinned, then by last message time). A tap on
 * a row opens the conversation; a tap on the avatar opens the contact page of a single chat or the
 * group page of a group chat. Item long-clicks stay free for the host (setOnItemLongClickListener).
 */
public final class ChatListAdapter extends AppAdapter<ChatListItem> {

    /**
     * Conversation types as compared here: 1 single, 3 group. The service chat opens with chatType
     * 4, which is no conversation type here.
     */
    private static final int CONVERSATION_SINGLE = 1;
    private static final int CONVERSATION_GROUP = 3;

    public ChatListAdapter(@NonNull Context context) {
        super(context);
    }

    @NonNull
    @Override
    public AppAdapter<ChatListItem>.AppViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder();
    }

    public final class ViewHolder extends AppViewHolder {

        private final ImageView iv_chat_item_avatar;
        private final CircleTextImage civ_chat_item_avatar;
        private final TextView tv_chat_item_name;
        private final TextView tv_chat_item_level;
        private final ImageView iv_chat_item_tag;
        private final TextView tv_chat_item_time;
        private final TextView tv_chat_item_content;
        private final ImageView iv_chat_item_mute;
        private final TextView tv_chat_item_unread;

        public ViewHolder() {
            super(R.layout.item_chat_list);
            iv_chat_item_avatar = findViewById(R.id.iv_chat_item_avatar);
            civ_chat_item_avatar = findViewById(R.id.civ_chat_item_avatar);
            tv_chat_item_name = findViewById(R.id.tv_chat_item_name);
            tv_chat_item_level = findViewById(R.id.tv_chat_item_level);
            iv_chat_item_tag = findViewById(R.id.iv_chat_item_tag);
            tv_chat_item_time = findViewById(R.id.tv_chat_item_time);
            tv_chat_item_content = findViewById(R.id.tv_chat_item_content);
            iv_chat_item_mute = findViewById(R.id.iv_chat_item_mute);
            tv_chat_item_unread = findViewById(R.id.tv_chat_item_unread);
        }

        @Override
        public void onBindView(int position) {
            ChatListItem item = getItem(position);
            ConversationInfo info = item.getConversationInfo();
            boolean isGroup = info.getConversationType() == CONVERSATION_GROUP;

            // Recycled rows start clean: no badge, tag or text circle from the previous item.
            tv_chat_item_level.setVisibility(View.GONE);
            iv_chat_item_tag.setVisibility(View.GONE);
            civ_chat_item_avatar.setVisibility(View.GONE);
            iv_chat_item_avatar.setVisibility(View.VISIBLE);
            // Cancels any image load still running for the previous item, so it cannot land on
            // this row.
            GlideApp.with(getContext()).clear(iv_chat_item_avatar);

            // The service check comes first, so the service account never shows as a group or
            // single row, whatever its type.
            if (item.isCustomerService()) {
                bindService();
            } else if (isGroup) {
                bindGroup(item, info);
            } else {
                bindSingle(item, info);
            }

            tv_chat_item_content.setText(getPreview(info, isGroup));
            tv_chat_item_time.setText(IMTimeUtils.formatLastMessageTime(info.getLatestMsgSendTime()));

            // The processor already zeroes the unread count of muted conversations.
            int unread = info.getUnreadCount();
            if (unread > 0) {
                tv_chat_item_unread.setVisibility(View.VISIBLE);
                // Counts above 99 are capped: 100 shows "99+", while 99 shows "99".
                tv_chat_item_unread.setText(unread > 99 ? "99+" : String.valueOf(unread));
            } else {
                tv_chat_item_unread.setVisibility(View.GONE);
            }

            // Muted: messages not received / not notified (recvMsgOpt 1 or 2), or the sound flag
            // in the conversation ex turned off. Without an ex the sound flag is not known.
            boolean muted = info.getRecvMsgOpt() != 0 || (!TextUtils.isEmpty(info.getEx()) && !item.isOpenSound());
            iv_chat_item_mute.setVisibility(muted ? View.VISIBLE : View.GONE);

            // The white set here also undoes the pinned color on a recycled row.
            getItemView().setBackgroundColor(info.isPinned() ? getColor(R.color.chat_list_pinned_bg) : Color.WHITE);

            getItemView().setOnClickListener(new HolderClickListener(this, item, 1));
            if (item.isCustomerService()) {
                // The service account has no profile page; its avatar opens the chat like the row.
                iv_chat_item_avatar.setOnClickListener(new HolderClickListener(this, item, 1));
            } else {
                // Must run after bindGroup. A group without a picture shows only the text circle,
                // and the listener goes to whichever avatar view is visible.
                View avatar = isGroup && civ_chat_item_avatar.getVisibility() == View.VISIBLE
                        ? civ_chat_item_avatar : iv_chat_item_avatar;
                avatar.setOnClickListener(new ChatListClickListener(this, info, isGroup ? 1 : 0));
            }
        }

        private void bindService() {
            GlideApp.with(getContext())
                    .load(R.drawable.icon_chat_service)
                    .transform(new MultiTransformation<>(new CenterCrop(), new CircleCrop()))
                    .into(iv_chat_item_avatar);
            // The name comes from resources, not from the conversation.
            tv_chat_item_name.setText(getString(R.string.s_mine_item_service));
        }

        private void bindSingle(ChatListItem item, ConversationInfo info) {
            GlideApp.with(getContext())
                    .load(info.getFaceURL())
                    .placeholder(R.drawable.icon_default_avatar)
                    .error(R.drawable.icon_default_avatar)
                    .transform(new MultiTransformation<>(new CenterCrop(), new CircleCrop()))
                    .into(iv_chat_item_avatar);
            tv_chat_item_name.setText(info.getShowName());

            // Same VIP rule as the forward list: hidden in online mode; a lapsed VIP (current 0,
            // former above 0) shows the former level in gray.
            if (!item.isOnline() && (item.getVipLevel() > 0 || item.getOriginVip() > 0)) {
                tv_chat_item_level.setVisibility(View.VISIBLE);
                if (item.getVipLevel() == 0 && item.getOriginVip() > 0) {
                    tv_chat_item_level.setBackground(getDrawable(R.drawable.icon_chat_desc_name_vip_gray));
                    tv_chat_item_level.setText("V" + item.getOriginVip());
                    tv_chat_item_level.setTextColor(getColor(R.color.im_textColor_BBBBBB));
                } else {
                    tv_chat_item_level.setBackground(getDrawable(R.drawable.icon_chat_desc_name_vip));
                    tv_chat_item_level.setText("V" + item.getVipLevel());
                    tv_chat_item_level.setTextColor(getColor(R.color.im_textColor_ECC15B));
                }
            }
        }

        private void bindGroup(ChatListItem item, ConversationInfo info) {
            // No picture: newbie groups of type 2 get a fixed icon, and any other group gets a
            // circle with its name.
            if (TextUtils.isEmpty(info.getFaceURL())) {
                // bigNew 1 picks the high newbie icon; any other value picks the default one.
                if (item.getGroupType() == 2 && item.isNewbie()) {
                    iv_chat_item_avatar.setImageDrawable(getDrawable(item.getBigNew() == 1
                            ? R.drawable.icon_high_newbie_group : R.drawable.icon_default_newbie_group));
                } else {
                    // The image view is hidden so only the text circle shows; the next bind of
                    // this holder makes it visible again.
                    iv_chat_item_avatar.setVisibility(View.GONE);
                    civ_chat_item_avatar.setVisibility(View.VISIBLE);
                    civ_chat_item_avatar.setText4CircleImage(info.getShowName());
                }
            } else {
                GlideApp.with(getContext())
                        .load(info.getFaceURL())
                        .placeholder(R.drawable.icon_default_avatar)
                        .error(R.drawable.icon_default_avatar)
                        .transform(new MultiTransformation<>(new CenterCrop(), new CircleCrop()))
                        .into(iv_chat_item_avatar);
            }
            tv_chat_item_name.setText(info.getShowName());

            // Group tag: type 2 is a newbie (high newbie when bigNew is 1) or public group, type 1
            // a private group.
            if (item.getGroupType() == 2) {
                iv_chat_item_tag.setVisibility(View.VISIBLE);
                if (item.isNewbie()) {
                    iv_chat_item_tag.setImageDrawable(getDrawable(item.getBigNew() == 1
                            ? R.drawable.icon_group_newbie_high : R.drawable.icon_group_newbie));
                } else {
                    iv_chat_item_tag.setImageDrawable(getDrawable(R.drawable.icon_group_public));
                }
            } else if (item.getGroupType() == 1) {
                iv_chat_item_tag.setVisibility(View.VISIBLE);
                iv_chat_item_tag.setImageDrawable(getDrawable(R.drawable.icon_group_private));
            }
        }

        // The latest message is kept as JSON on the conversation; an unreadable one shows nothing.
        private String getPreview(ConversationInfo info, boolean isGroup) {
            // An empty or missing JSON gives an empty preview without parsing.
            if (TextUtils.isEmpty(info.getLatestMsg())) {
                return "";
            }
            try {
                Message message = GsonUtils.fromJson(info.getLatestMsg(), Message.class);
                return ChatListDataProcessor.getMessageContent(message, isGroup);
            } catch (Exception e) {
                LogUtil.e(LogUtil.IM, "会话最新消息解析失败: " + e.getMessage());
                return "";
            }
        }

        /**
         * Opens the conversation of a row: the service chat (type 4) for the customer-service
         * account, a group chat (type 3) or a single chat (type 1).
         */
        public void openChat(ChatListItem item) {
            ConversationInfo info = item.getConversationInfo();
            ChatListToDesc chatListToDesc = new ChatListToDesc();
            chatListToDesc.conversationID = info.getConversationID();
            chatListToDesc.sendName = info.getShowName();
            chatListToDesc.revAvatar = info.getFaceURL();
            // Service first: its name comes from resources, and both ServiceId and revUserID are
            // the conversation's user ID.
            if (item.isCustomerService()) {
                chatListToDesc.chatType = 4;
                chatListToDesc.isService = true;
                chatListToDesc.ServiceId = info.getUserID();
                chatListToDesc.revUserID = info.getUserID();
                chatListToDesc.sendName = getString(R.string.s_mine_item_service);
            } else if (info.getConversationType() == CONVERSATION_GROUP) {
                chatListToDesc.chatType = 3;
                chatListToDesc.revGroupID = info.getGroupID();
                // Group type and bigNew are passed on from the list item, not from the
                // conversation.
                chatListToDesc.groupType = item.getGroupType();
                chatListToDesc.isBigNew = item.getBigNew();
                chatListToDesc.isCreateGroup = false;
            } else {
                // Every other conversation type opens as a single chat with the peer's user ID.
                chatListToDesc.chatType = CONVERSATION_SINGLE;
                chatListToDesc.revUserID = info.getUserID();
            }
            // Same rule as the other entries into a chat: notifications are on only when the
            // conversation is not set to "receive without notice" (2) and its sound flag is on.
            // Without a readable ex the default (on) stays.
            if (!TextUtils.isEmpty(info.getEx())) {
                EX ex = GsonUtils.fromJson(info.getEx(), EX.class);
                if (ex != null) {
                    // Receive without notice (2) turns notifications off whatever the sound flag
                    // is. recvMsgOpt 1 does not, while the mute icon in onBindView shows for any
                    // nonzero value.
                    chatListToDesc.isNotice = info.getRecvMsgOpt() != 2 && ex.isOpenSound() == 0;
                }
            }
            ChatDescActivity.start(getContext(), chatListToDesc);
        }

        // Avatar of a single chat: the peer's contact page.
        public void openContact(ConversationInfo info) {
            ContactInfoActivity.start(getContext(), info.getUserID());
        }

        // Avatar of a group chat: the group's page.
        public void openGroup(ConversationInfo info) {
            GroupInfoActivity.start(getContext(), info.getGroupID());
        }
    }
}
