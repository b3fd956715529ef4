package com.gardera.daxin.ui_im.adapter;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.LayoutRes;
import androidx.recyclerview.widget.RecyclerView;
import com.blankj.utilcode.util.GsonUtils;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.hjq.shape.view.ShapeTextView;
import com.gardera.daxin.R;
import com.gardera.daxin.app.AppAdapter;
import com.gardera.daxin.app.AppApplication;
import com.gardera.daxin.http.api_im.PhoneLoginAPi;
import com.gardera.daxin.http.glide.GlideApp;
import com.gardera.daxin.ui_im.activity.chat.ChatDescActivity;
import com.gardera.daxin.ui_im.activity.contact.ContactInfoActivity;
import com.gardera.daxin.ui_im.bean.ChatListToDesc;
import com.gardera.daxin.ui_im.entity.EX;
import com.gardera.daxin.ui_im.entity.NotificationMessage;
import com.gardera.daxin.ui_im.logic.ChatLogic;
import com.gardera.daxin.ui_im.logic.LoginLogic;
import com.gardera.daxin.utils.ChatLinkUtil;
import com.gardera.daxin.utils.IMTimeUtils;
import com.gardera.daxin.utils.JsonParserUtil;

import io.openim.android.sdk.OpenIMClient;
import io.openim.android.sdk.models.Message;
import com.gardera.daxin.http.model.ModelHelpers;

public final class ChatDescAdapter extends AppAdapter<Object> {


    /**
     * Base holder for message items that show an image.
     */
    public abstract class BaseImageHolder extends AppAdapter<Object>.AppViewHolder {
        private final ShapeTextView tv_cdItem_image_time;
        private final ImageView iv_cdItem_image_avatar;
        private final ImageView iv_cdItem_image_image;
        private final ImageView iv_vip_image;
        private final TextView tv_cdItem_image_level;

        public BaseImageHolder(@LayoutRes int id) {
            super(id);
            tv_cdItem_image_time = (ShapeTextView) findViewById(R.id.tv_cdItem_image_time);
            iv_cdItem_image_avatar = (ImageView) findViewById(R.id.iv_cdItem_image_avatar);
            iv_cdItem_image_image = (ImageView) findViewById(R.id.iv_cdItem_image_image);
            iv_vip_image = (ImageView) findViewById(R.id.iv_vip_image);
            tv_cdItem_image_level = (TextView) findViewById(R.id.tv_cdItem_image_level);
        }

        @Override
        public void onBindView(int position) {
            Message message = (Message) ChatDescAdapter.this.getItem(position);
            // Null items are skipped entirely, so no listeners are attached and the views keep
            // their recycled state.
            if (message == null) return;
            String formattedTime = IMTimeUtils.formatPhTime(message.getSendTime());
            tv_cdItem_image_time.setText(formattedTime);
            // Messages sent by the configured service ID always get the service icon. They skip
            // the per-message extra data, so the VIP views keep their previous visibility.
            if (ChatDescAdapter.i(ChatDescAdapter.this).isService
                    && message.getSendID().equals(ChatDescAdapter.i(ChatDescAdapter.this).ServiceId)) {
                GlideApp.with(AppApplication.getInstance())
                        .load(Integer.valueOf(R.drawable.icon_chat_service))
                        .transform(new MultiTransformation<>(new CenterCrop(), new CircleCrop()))
                        .into(iv_cdItem_image_avatar);
            } else {
                String picture = ChatLogic.getHeadPicture(message);
                GlideApp.with(AppApplication.getInstance())
                        .load(TextUtils.isEmpty(picture) ? (Object) Integer.valueOf(R.drawable.icon_default_avatar) : (Object) picture)
                        .placeholder(R.drawable.icon_default_avatar)
                        .error(R.drawable.icon_default_avatar)
                        .transform(new MultiTransformation<>(new CenterCrop(), new CircleCrop()))
                        .into(iv_cdItem_image_avatar);
                // Extra data is parsed only when present. Without it, the VIP views are left as
                // they were last set.
                if (message.getEx() != null) {
                    EX ex = JsonParserUtil.safeExParseFromMessage(message);
                    if (ex.getCustomerInfo() != null && ex.getCustomerInfo().isCustomer()) {
                        // The sender's picture was requested first. A later load into the same
                        // ImageView replaces that request, so customer accounts end up showing the
                        // service icon.
                        GlideApp.with(AppApplication.getInstance())
                                .load(Integer.valueOf(R.drawable.icon_chat_service))
                                .transform(new MultiTransformation<>(new CenterCrop(), new CircleCrop()))
                                .into(iv_cdItem_image_avatar);
                    }

                    // The badge and level show only when either VIP value is positive. For
                    // example, vip 0 with originalVip 3 gives the gray style, and vip 2 with
                    // originalVip 0 gives the gold style. When both are 0 the views are hidden so
                    // a recycled holder does not keep an earlier badge.
                    if (!ChatDescAdapter.l(ChatDescAdapter.this) && (ex.getVip() > 0 || ex.getOriginalVip() > 0)) {
                        iv_vip_image.setVisibility(View.VISIBLE);
                        tv_cdItem_image_level.setVisibility(View.VISIBLE);
                        // This is the gray branch: the current VIP is 0 but an earlier one exists.
                        // Every other positive case, including both values positive, takes the
                        // gold branch.
                        if (ex.getVip() == 0 && ex.getOriginalVip() > 0) {
                            iv_vip_image.setImageDrawable(ChatDescAdapter.this.getDrawable(R.drawable.icon_chat_desc_vip_gray));
                            tv_cdItem_image_level.setBackground(ChatDescAdapter.this.getDrawable(R.drawable.icon_chat_desc_name_vip_gray));
                            ModelHelpers.appendOriginalVipToView(ex, new StringBuilder("V"), tv_cdItem_image_level);
                            tv_cdItem_image_level.setTextColor(ChatDescAdapter.this.getColor(R.color.im_textColor_BBBBBB));
                        } else {
                            iv_vip_image.setImageDrawable(ChatDescAdapter.this.getDrawable(R.drawable.icon_chat_desc_vip));
                            tv_cdItem_image_level.setBackground(ChatDescAdapter.this.getDrawable(R.drawable.icon_chat_desc_name_vip));
                            ModelHelpers.appendVipToView(ex, new StringBuilder("V"), tv_cdItem_image_level);
                            tv_cdItem_image_level.setTextColor(ChatDescAdapter.this.getColor(R.color.im_textColor_ECC15B));
                        }
                    } else {
                        iv_vip_image.setVisibility(View.GONE);
                        tv_cdItem_image_level.setVisibility(View.GONE);
                    }
                }
            }

            iv_cdItem_image_avatar.setOnClickListener(v -> {
                // The service check is repeated at tap time. Service avatars are not clickable and
                // never open a contact page.
                if (ChatDescAdapter.i(ChatDescAdapter.this).isService
                        && message.getSendID().equals(ChatDescAdapter.i(ChatDescAdapter.this).ServiceId)) {
                    return;
                }
                ContactInfoActivity.start(ChatDescAdapter.this.getContext(), message.getSendID());
            });

            // A message without a big picture shows the fallback image. The placeholder and error
            // use the same image, so the slot never keeps a recycled picture.
            GlideApp.with(AppApplication.getInstance())
                    .load(message.getPictureElem().getBigPicture() != null ? (Object) message.getPictureElem().getBigPicture().getUrl() : (Object) Integer.valueOf(R.drawable.update_app_top_bg))
                    .placeholder(R.drawable.update_app_top_bg)
                    .error(R.drawable.update_app_top_bg)
                    .into(iv_cdItem_image_image);

            iv_cdItem_image_image.setOnClickListener(view -> {
                // The position is read at click time rather than captured at bind time. Items may
                // have moved since binding, and NO_POSITION means the holder is no longer attached
                // to an item.
                int pos = getViewHolderPosition();
                if (pos != RecyclerView.NO_POSITION && ChatDescAdapter.n(ChatDescAdapter.this) != null) {
                    ChatDescAdapter.n(ChatDescAdapter.this).onContentClick(pos);
                }
            });

            iv_cdItem_image_image.setOnLongClickListener(view -> {
                int pos = getViewHolderPosition();
                // The listener may be absent. Long presses are still consumed so that no click
                // fires as well.
                if (pos != RecyclerView.NO_POSITION && ChatDescAdapter.n(ChatDescAdapter.this) != null) {
                    ChatDescAdapter.n(ChatDescAdapter.this).onContentLongClick(iv_cdItem_image_image, pos);
                }
                // Returning true consumes the long press, which keeps the normal click listener
                // from also running.
                return true;
            });

            // The subclass hook runs last, so anything it sets overrides the common binding above.
            onBindSpecial(message, position);
        }

        /**
         * This is empty by default. Subclasses override it to bind views specific to their layout.
         */
        public void onBindSpecial(Message message, int position) {

        }
    }

    /**
     * Base holder for message items that show text.
     */
    public abstract class BaseTextHolder extends AppAdapter<Object>.AppViewHolder {
        protected TextView tv_cdItem_text_time;
        protected ImageView iv_vip_image;
        protected TextView tv_cdItem_text_level;
        protected ImageView iv_cdItem_text_avatar;
        protected ShapeTextView tv_cdItem_text_text;

        public BaseTextHolder(@LayoutRes int id) {
            super(id);
            tv_cdItem_text_time = (TextView) findViewById(R.id.tv_cdItem_text_time);
            iv_vip_image = (ImageView) findViewById(R.id.iv_vip_image);
            tv_cdItem_text_level = (TextView) findViewById(R.id.tv_cdItem_text_level);
            iv_cdItem_text_avatar = (ImageView) findViewById(R.id.iv_cdItem_text_avatar);
            tv_cdItem_text_text = (ShapeTextView) findViewById(R.id.tv_cdItem_text_text);
        }

        @Override
        public void onBindView(int position) {
            Message message = (Message) ChatDescAdapter.this.getItem(position);
            ChatDescAdapter.v(ChatDescAdapter.this);
            if (message == null) return;
            String formattedTime = IMTimeUtils.formatPhTime(message.getSendTime());
            tv_cdItem_text_time.setText(formattedTime);

            if (ChatDescAdapter.i(ChatDescAdapter.this).isService
                    && message.getSendID().equals(ChatDescAdapter.i(ChatDescAdapter.this).ServiceId)) {
                GlideApp.with(AppApplication.getInstance())
                        .load(Integer.valueOf(R.drawable.icon_chat_service))
                        .transform(new MultiTransformation<>(new CenterCrop(), new CircleCrop()))
                        .into(iv_cdItem_text_avatar);
            } else {
                String picture = ChatLogic.getHeadPicture(message);
                GlideApp.with(AppApplication.getInstance())
                        .load(TextUtils.isEmpty(picture) ? (Object) Integer.valueOf(R.drawable.icon_default_avatar) : (Object) picture)
                        .placeholder(R.drawable.icon_default_avatar)
                        .error(R.drawable.icon_default_avatar)
                        .transform(new MultiTransformation<>(new CenterCrop(), new CircleCrop()))
                        .into(iv_cdItem_text_avatar);

                if (message.getEx() != null) {
                    EX ex = JsonParserUtil.safeExParseFromMessage(message);
                    // The service icon replaces the head picture that was loaded above, because
                    // the later Glide request on the same view wins.
                    if (ex.getCustomerInfo() != null && ex.getCustomerInfo().isCustomer()) {
                        GlideApp.with(AppApplication.getInstance())
                                .load(Integer.valueOf(R.drawable.icon_chat_service))
                                .transform(new MultiTransformation<>(new CenterCrop(), new CircleCrop()))
                                .into(iv_cdItem_text_avatar);
                    }
                    // This uses the same VIP rule as the image holder. Both holders must be
                    // changed together to keep the badges consistent.
                    if (!ChatDescAdapter.l(ChatDescAdapter.this) && (ex.getVip() > 0 || ex.getOriginalVip() > 0)) {
                        iv_vip_image.setVisibility(View.VISIBLE);
                        tv_cdItem_text_level.setVisibility(View.VISIBLE);
                        if (ex.getVip() == 0 && ex.getOriginalVip() > 0) {
                            iv_vip_image.setImageDrawable(ChatDescAdapter.this.getDrawable(R.drawable.icon_chat_desc_vip_gray));
                            tv_cdItem_text_level.setBackground(ChatDescAdapter.this.getDrawable(R.drawable.icon_chat_desc_name_vip_gray));
                            ModelHelpers.appendOriginalVipToView(ex, new StringBuilder("V"), tv_cdItem_text_level);
                            tv_cdItem_text_level.setTextColor(ChatDescAdapter.this.getColor(R.color.im_textColor_BBBBBB));
                        } else {
                            iv_vip_image.setImageDrawable(ChatDescAdapter.this.getDrawable(R.drawable.icon_chat_desc_vip));
                            tv_cdItem_text_level.setBackground(ChatDescAdapter.this.getDrawable(R.drawable.icon_chat_desc_name_vip));
                            ModelHelpers.appendVipToView(ex, new StringBuilder("V"), tv_cdItem_text_level);
                            tv_cdItem_text_level.setTextColor(ChatDescAdapter.this.getColor(R.color.im_textColor_ECC15B));
                        }
                    } else {
                        iv_vip_image.setVisibility(View.GONE);
                        tv_cdItem_text_level.setVisibility(View.GONE);
                    }
                }
            }
            // 101: text message, 1519: group info notification
            if (message.getContentType() == 101) {
                tv_cdItem_text_text.setText(message.getTextElem().getContent());
            } else if (message.getContentType() == 1519) {
                // The notification detail is read as JSON into a notification message. The group
                // section is optional.
                NotificationMessage notificationMessage = (NotificationMessage) GsonUtils.fromJson(message.getNotificationElem().getDetail(), NotificationMessage.class);
                if (notificationMessage.getGroup() != null) {
                    EX ex = JsonParserUtil.safeExParseFromGroupInfo(notificationMessage.getGroup());
                    // For a group notification, the group's VIP data is applied after the
                    // sender's. It overwrites the badge that was just set from the message.
                    if (!ChatDescAdapter.l(ChatDescAdapter.this) && (ex.getVip() > 0 || ex.getOriginalVip() > 0)) {
                        iv_vip_image.setVisibility(View.VISIBLE);
                        tv_cdItem_text_level.setVisibility(View.VISIBLE);
                        if (ex.getVip() == 0 && ex.getOriginalVip() > 0) {
                            iv_vip_image.setImageDrawable(ChatDescAdapter.this.getDrawable(R.drawable.icon_chat_desc_vip_gray));
                            tv_cdItem_text_level.setBackground(ChatDescAdapter.this.getDrawable(R.drawable.icon_chat_desc_name_vip_gray));
                            ModelHelpers.appendOriginalVipToView(ex, new StringBuilder("V"), tv_cdItem_text_level);
                            tv_cdItem_text_level.setTextColor(ChatDescAdapter.this.getColor(R.color.im_textColor_BBBBBB));
                        } else {
                            iv_vip_image.setImageDrawable(ChatDescAdapter.this.getDrawable(R.drawable.icon_chat_desc_vip));
                            tv_cdItem_text_level.setBackground(ChatDescAdapter.this.getDrawable(R.drawable.icon_chat_desc_name_vip));
                            ModelHelpers.appendVipToView(ex, new StringBuilder("V"), tv_cdItem_text_level);
                            tv_cdItem_text_level.setTextColor(ChatDescAdapter.this.getColor(R.color.im_textColor_ECC15B));
                        }
                    } else {
                        iv_vip_image.setVisibility(View.GONE);
                        tv_cdItem_text_level.setVisibility(View.GONE);
                    }

                    // The body becomes the notice label followed by a line break and the group's
                    // notification text. If the detail has no group, the text view keeps whatever
                    // it showed before.
                    tv_cdItem_text_text.setText(ChatDescAdapter.this.getString(R.string.s_member_info_notice) + "\n" + notificationMessage.getGroup().getNotification());
                }
            }


            // Links are built from the text currently in the view, so this must run after the
            // content has been set above.
            ChatLinkUtil.setClickableLinks(ChatDescAdapter.m(ChatDescAdapter.this), tv_cdItem_text_text, tv_cdItem_text_text.getText().toString());

            tv_cdItem_text_text.setOnClickListener(view -> {
                int pos = getViewHolderPosition();
                if (pos != RecyclerView.NO_POSITION) {
                    // Any text selection is cleared before the click is passed on, so a stale
                    // highlight does not remain.
                    ChatDescAdapter.this.clearAllSelection();
                    if (ChatDescAdapter.n(ChatDescAdapter.this) != null) {
                        ChatDescAdapter.n(ChatDescAdapter.this).onContentClick(pos);
                    }
                }
            });

            tv_cdItem_text_text.setOnLongClickListener(view -> {
                int pos = getViewHolderPosition();
                if (pos != RecyclerView.NO_POSITION) {
                    ChatDescAdapter.this.clearAllSelection();
                    // The delay lets the selection cleared just above settle before this view is
                    // marked, and the long-press callback fires only after that. The position
                    // passed along is the one read when the press began, not when the delayed
                    // block runs.
                    view.postDelayed(() -> {
                        ChatDescAdapter.u(ChatDescAdapter.this, tv_cdItem_text_text);
                        ChatDescAdapter.r(ChatDescAdapter.this, ChatDescAdapter.q(ChatDescAdapter.this));
                        ChatDescAdapter.t(ChatDescAdapter.this, pos);

                        if (ChatDescAdapter.n(ChatDescAdapter.this) != null) {
                            ChatDescAdapter.n(ChatDescAdapter.this).onContentLongClick(tv_cdItem_text_text, pos);
                        }
                    }, 50L);
                }
                // This is consumed even when the position is invalid, so a long press never falls
                // through to a click.
                return true;
            });

            iv_cdItem_text_avatar.setOnClickListener(v -> {
                EX ex = null;
                if (message.getEx() != null) {
                    ex = JsonParserUtil.safeExParseFromMessage(message);
                }
                // The avatar's target depends on the sender. Service senders and customer senders
                // open the service chat instead of the contact page. If there is no valid customer
                // user ID, the tap does nothing, but it still returns here.
                if ((ChatDescAdapter.i(ChatDescAdapter.this).isService
                        && message.getSendID().equals(ChatDescAdapter.i(ChatDescAdapter.this).ServiceId))
                        || (ex != null && ex.getCustomerInfo() != null && ex.getCustomerInfo().isCustomer())) {
                    PhoneLoginAPi.Bean bean = (PhoneLoginAPi.Bean) GsonUtils.fromJson(LoginLogic.getUserLoginInfo(), PhoneLoginAPi.Bean.class);
                    // The service chat opens only for a stored login with a positive customer user
                    // ID. A missing or unparsable login yields null and the tap is ignored.
                    if (bean != null && bean.getCustomerUserID() > 0) {
                        // The conversation ID is looked up for a single chat with the customer
                        // user. The same ID is reused below as both the service ID and the
                        // receiver.
                        String conversationID = OpenIMClient.getInstance().conversationManager.getConversationIDBySessionType(String.valueOf(bean.getCustomerUserID()), 1);
                        ChatListToDesc chatInfo = new ChatListToDesc();
                        chatInfo.conversationID = conversationID;
                        chatInfo.chatType = 4;
                        chatInfo.isService = true;
                        chatInfo.ServiceId = String.valueOf(bean.getCustomerUserID());
                        chatInfo.revUserID = String.valueOf(bean.getCustomerUserID());
                        chatInfo.sendName = ChatDescAdapter.this.getString(R.string.s_mine_item_service);
                        ChatDescActivity.start(ChatDescAdapter.this.getContext(), chatInfo);
                    }
                    return;
                }
                ContactInfoActivity.start(ChatDescAdapter.this.getContext(), message.getSendID());
            });

            onBindSpecial(message, position);
        }

        /**
         * This is empty by default. Subclasses add type-specific binding after the shared text
         * binding.
         */
        public void onBindSpecial(Message message, int position) {

        }
    }

}
