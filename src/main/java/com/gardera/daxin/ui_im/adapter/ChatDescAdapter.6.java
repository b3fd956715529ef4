package com.gardera.daxin.ui_im.adapter;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.blankj.utilcode.util.GsonUtils;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.hjq.shape.layout.ShapeLinearLayout;
import com.hjq.shape.view.ShapeTextView;
import com.gardera.daxin.R;
import com.gardera.daxin.app.AppAdapter;
import com.gardera.daxin.app.AppApplication;
import com.gardera.daxin.http.glide.GlideApp;
import com.gardera.daxin.ui_im.activity.contact.ContactInfoActivity;
import com.gardera.daxin.ui_im.entity.EX;
import com.gardera.daxin.ui_im.logic.ChatLogic;
import com.gardera.daxin.ui_im.logic.LoginLogic;
import com.gardera.daxin.utils.IMTimeUtils;
import com.gardera.daxin.utils.JsonParserUtil;
import com.gardera.daxin.utils.LogUtil;

import io.openim.android.sdk.OpenIMClient;
import io.openim.android.sdk.listener.OnBase;
import io.openim.android.sdk.models.CardElem;
import io.openim.android.sdk.models.FriendshipInfo;
import io.openim.android.sdk.models.Message;

import java.util.ArrayList;
import java.util.List;
import com.gardera.daxin.http.model.ModelHelpers;

/**
 * Adapter for the chat detail list. Items are held as Object and cast to Message inside each
 * holder. The holders are inner classes so they can read the adapter's state through the static
 * accessors.
 */
public final class ChatDescAdapter extends AppAdapter<Object> {

    /**
     * 文件通用视图
     */
    public abstract class BaseFileHolder extends AppAdapter<Object>.AppViewHolder {
        protected TextView tv_cdItem_file_time = findViewById(R.id.tv_cdItem_file_time);
        protected ImageView iv_cdItem_file_avatar = findViewById(R.id.iv_cdItem_file_avatar);
        protected ImageView iv_cdItem_file_image = findViewById(R.id.iv_cdItem_file_image);
        protected ImageView iv_vip_image = findViewById(R.id.iv_vip_image);
        protected TextView tv_cdItem_file_level = findViewById(R.id.tv_cdItem_file_level);

        public BaseFileHolder(int id) {
            super(id);
        }

        /**
         * Rows whose item is not a Message, or is null, are left exactly as the recycled view had
         * them.
         */
        @Override
        public void onBindView(int position) {
            Message message = (Message) getItem(position);
            if (null == message) return;
            String time = IMTimeUtils.formatPhTime(message.getSendTime());
            tv_cdItem_file_time.setText(time);

            // A message from the service account, when service mode is on, always gets the fixed
            // service icon. It skips the ex parsing, so the VIP views are not touched on this
            // path.
            if (ChatDescAdapter.i(ChatDescAdapter.this).isService
                    && message.getSendID().equals(ChatDescAdapter.i(ChatDescAdapter.this).ServiceId)) {
                //客服
                GlideApp.with(AppApplication.getInstance()).load(R.drawable.icon_chat_service).transform(new MultiTransformation(new CenterCrop(), new CircleCrop())).into(iv_cdItem_file_avatar);
            } else {
                String faceURL = ChatLogic.getHeadPicture(message);
                GlideApp.with(AppApplication.getInstance())
                        .load(TextUtils.isEmpty(faceURL)
                                ? R.drawable.icon_default_avatar : faceURL)
                        .placeholder(R.drawable.icon_default_avatar)
                        .error(R.drawable.icon_default_avatar)
                        .transform(new MultiTransformation(new CenterCrop(), new CircleCrop()))
                        .into(iv_cdItem_file_avatar);

                // With no ex on the message, the VIP views keep whatever visibility they had
                // before.
                if (message.getEx() != null) {
                    EX ex = JsonParserUtil.safeExParseFromMessage(message);
                    // A sender whose customer info says isCustomer also gets the service icon. It
                    // replaces the avatar requested just above; the VIP badge is still evaluated
                    // below.
                    if (ex.getCustomerInfo() != null) {
                        if (ex.getCustomerInfo().isCustomer()) {
                            GlideApp.with(AppApplication.getInstance()).load(R.drawable.icon_chat_service).transform(new MultiTransformation(new CenterCrop(), new CircleCrop())).into(iv_cdItem_file_avatar);
                        }
                    }
                    // The badge shows only when the l flag is false and either level is above
                    // zero. For example, vip=0 and originalVip=0 hides it.
                    if (!ChatDescAdapter.l(ChatDescAdapter.this) && (ex.getVip() > 0 || ex.getOriginalVip() > 0)) {
                        iv_vip_image.setVisibility(View.VISIBLE);
                        tv_cdItem_file_level.setVisibility(View.VISIBLE);
                        // A current level of 0 with an earlier level still set means the VIP has
                        // lapsed, so the badge is drawn gray. For example, vip=0 and originalVip=3
                        // gives gray, while vip=2 gives gold whatever originalVip is.
                        if (ex.getVip() == 0 && ex.getOriginalVip() > 0) {
                            //检查VIP是否关闭
                            iv_vip_image.setImageDrawable(getDrawable(R.drawable.icon_chat_desc_vip_gray));
                            tv_cdItem_file_level.setBackground(getDrawable(R.drawable.icon_chat_desc_name_vip_gray));
                            ModelHelpers.appendOriginalVipToView(ex, new StringBuilder("V"), tv_cdItem_file_level);
                            tv_cdItem_file_level.setTextColor(getColor(R.color.im_textColor_BBBBBB));
                        } else {
                            iv_vip_image.setImageDrawable(getDrawable(R.drawable.icon_chat_desc_vip));
                            tv_cdItem_file_level.setBackground(getDrawable(R.drawable.icon_chat_desc_name_vip));
                            ModelHelpers.appendVipToView(ex, new StringBuilder("V"), tv_cdItem_file_level);
                            tv_cdItem_file_level.setTextColor(getColor(R.color.im_textColor_ECC15B));
                        }
                    } else {
                        iv_vip_image.setVisibility(View.GONE);
                        tv_cdItem_file_level.setVisibility(View.GONE);
                    }
                }
            }

            // Listeners are reassigned on every bind and capture this row's message, so they never
            // act on the previously bound item.
            iv_cdItem_file_avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Taps on the service account's avatar do nothing; every other sender opens
                    // their contact page.
                    if (ChatDescAdapter.i(ChatDescAdapter.this).isService
                            && message.getSendID().equals(ChatDescAdapter.i(ChatDescAdapter.this).ServiceId)) {
                        return;
                    }
                    ContactInfoActivity.start(getContext(), message.getSendID());
                }
            });
            //处理点击与长按事件
            iv_cdItem_file_image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is read again at click time, because the list may have shifted
                    // since binding. -1 means the holder is no longer attached, so the click is
                    // dropped.
                    int position = getViewHolderPosition();
                    if (position != -1 && ChatDescAdapter.n(ChatDescAdapter.this) != null)
                        ChatDescAdapter.n(ChatDescAdapter.this).onContentClick(position);
                }
            });

            iv_cdItem_file_image.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    int position = getViewHolderPosition();
                    if (position != -1 && ChatDescAdapter.n(ChatDescAdapter.this) != null)
                        ChatDescAdapter.n(ChatDescAdapter.this).onContentLongClick(iv_cdItem_file_image, position);
                    // Returning true consumes the long press, so the normal click does not also
                    // fire.
                    return true;
                }
            });
            // Runs after all the common binding, so subclasses can override any of it.
            onBindSpecial(message, position);
        }

        /**
         * Empty by default; subclasses opt in.
         */
        public void onBindSpecial(Message message, int position) {
        }
    }


    /**
     * 名片通用视图
     */
    public abstract class BaseCardHolder extends AppAdapter<Object>.AppViewHolder {
        protected ShapeTextView tv_cdItem_card_time = findViewById(R.id.tv_cdItem_card_time);
        protected LinearLayout ll_contact_info = findViewById(R.id.ll_contact_info);
        protected ImageView iv_cdItem_card_avatar = findViewById(R.id.iv_cdItem_card_avatar);
        protected ShapeLinearLayout ll_card_content = findViewById(R.id.ll_card_content);
        protected ImageView iv_cdItem_content_avatar = findViewById(R.id.iv_cdItem_content_avatar);
        protected TextView iv_cdItem_content_name = findViewById(R.id.iv_cdItem_content_name);
        protected TextView tv_cdItem_send_message = findViewById(R.id.tv_cdItem_send_message);
        protected ImageView iv_vip_image = findViewById(R.id.iv_vip_image);
        protected ImageView iv_vip_content_image = findViewById(R.id.iv_vip_content_image);
        protected LinearLayout ll_not_friend = findViewById(R.id.ll_not_friend);
        protected TextView tv_desc_hello = findViewById(R.id.tv_desc_hello);
        protected TextView tv_desc_add = findViewById(R.id.tv_desc_add);
        protected TextView tv_cdItem_card_level = findViewById(R.id.tv_cdItem_card_level);
        protected TextView iv_cdItem_content_level = findViewById(R.id.iv_cdItem_content_level);

        public BaseCardHolder(int id) {
            super(id);
        }

        @Override
        public void onBindView(int position) {
            Message message = (Message) getItem(position);
            if (null == message) return;
            String time = IMTimeUtils.formatPhTime(message.getSendTime());
            tv_cdItem_card_time.setText(time);

            if (ChatDescAdapter.i(ChatDescAdapter.this).isService
                    && message.getSendID().equals(ChatDescAdapter.i(ChatDescAdapter.this).ServiceId)) {
                //客服
                GlideApp.with(AppApplication.getInstance()).load(R.drawable.icon_chat_service).transform(new MultiTransformation(new CenterCrop(), new CircleCrop())).into(iv_cdItem_card_avatar);
            } else {
                String faceURL = ChatLogic.getHeadPicture(message);
                GlideApp.with(AppApplication.getInstance())
                        .load(TextUtils.isEmpty(faceURL)
                                ? R.drawable.icon_default_avatar : faceURL)
                        .placeholder(R.drawable.icon_default_avatar)
                        .error(R.drawable.icon_default_avatar)
                        .transform(new MultiTransformation(new CenterCrop(), new CircleCrop()))
                        .into(iv_cdItem_card_avatar);

                if (message.getEx() != null) {
                    EX ex = JsonParserUtil.safeExParseFromMessage(message);
                    if (ex.getCustomerInfo() != null) {
                        if (ex.getCustomerInfo().isCustomer()) {
                            GlideApp.with(AppApplication.getInstance()).load(R.drawable.icon_chat_service).transform(new MultiTransformation(new CenterCrop(), new CircleCrop())).into(iv_cdItem_card_avatar);
                        }
                    }
                    if (!ChatDescAdapter.l(ChatDescAdapter.this) && (ex.getVip() > 0 || ex.getOriginalVip() > 0)) {
                        iv_vip_image.setVisibility(View.VISIBLE);
                        tv_cdItem_card_level.setVisibility(View.VISIBLE);
                        if (ex.getVip() == 0 && ex.getOriginalVip() > 0) {
                            //检查VIP是否关闭
                            iv_vip_image.setImageDrawable(getDrawable(R.drawable.icon_chat_desc_vip_gray));
                            tv_cdItem_card_level.setBackground(getDrawable(R.drawable.icon_chat_desc_name_vip_gray));
                            ModelHelpers.appendOriginalVipToView(ex, new StringBuilder("V"), tv_cdItem_card_level);
                            tv_cdItem_card_level.setTextColor(getColor(R.color.im_textColor_BBBBBB));
                        } else {
                            iv_vip_image.setImageDrawable(getDrawable(R.drawable.icon_chat_desc_vip));
                            tv_cdItem_card_level.setBackground(getDrawable(R.drawable.icon_chat_desc_name_vip));
                            ModelHelpers.appendVipToView(ex, new StringBuilder("V"), tv_cdItem_card_level);
                            tv_cdItem_card_level.setTextColor(getColor(R.color.im_textColor_ECC15B));
                        }
                    } else {
                        iv_vip_image.setVisibility(View.GONE);
                        tv_cdItem_card_level.setVisibility(View.GONE);
                    }
                }
            }
            // A card row is expected to carry a CardElem; its fields drive the rest of this
            // method.
            CardElem cardElem = message.getCardElem();
            GlideApp.with(AppApplication.getInstance())
                    .load(TextUtils.isEmpty(cardElem.getFaceURL()) ? R.drawable.icon_default_avatar : cardElem.getFaceURL())
                    .placeholder(R.drawable.icon_default_avatar)
                    .error(R.drawable.icon_default_avatar).transform(new MultiTransformation(new CenterCrop(), new CircleCrop()))
                    .into(iv_cdItem_content_avatar);
            iv_cdItem_content_name.setText(cardElem.getNickname());
            // For your own card, both the add-friend block and the send-message button stay
            // hidden.
            if (LoginLogic.getUserID().equals(cardElem.getUserID())) {
                //如果是自己的名片，则不能显示申请添加好友
                ll_not_friend.setVisibility(View.GONE);
                tv_cdItem_send_message.setVisibility(View.GONE);
            } else {
                //检查是否为好友
                List<String> ids = new ArrayList<>();
                ids.add(cardElem.getUserID());
                // The friendship check is asynchronous. The views are updated only when the
                // callback's entry matches this card's userID.
                OpenIMClient.getInstance().friendshipManager.checkFriend(new OnBase<List<FriendshipInfo>>() {
                    @Override
                    public void onError(int i, String s) {
                        ModelHelpers.logValue("获取好友关系出错:", s, LogUtil.IM);
                    }

                    @Override
                    public void onSuccess(List<FriendshipInfo> list) {
                        // An empty or null result leaves both action views at their current
                        // visibility.
                        if (list == null || list.isEmpty()) {
                            return;
                        }
                        for (FriendshipInfo friendshipInfo : list) {
                            if (friendshipInfo.getUserID().equals(cardElem.getUserID())) {
                                // A result of 0 means not a friend, so the add block is shown. Any
                                // other value shows the send-message button instead.
                                if (friendshipInfo.getResult() == 0) {
                                    //非好友
                                    ll_not_friend.setVisibility(View.VISIBLE);
                                    tv_cdItem_send_message.setVisibility(View.GONE);
                                } else {
                                    tv_cdItem_send_message.setVisibility(View.VISIBLE);
                                    ll_not_friend.setVisibility(View.GONE);
                                }
                                // Only the first entry that matches is applied.
                                break;
                            }
                        }
                    }
                }, ids);
            }

            // The card's own VIP info comes from its ex JSON, separate from the sender's. An empty
            // ex leaves the card's badge views unchanged.
            if (!TextUtils.isEmpty(cardElem.getEx())) {
                EX ex = GsonUtils.fromJson(cardElem.getEx(), EX.class);
                if (!ChatDescAdapter.l(ChatDescAdapter.this) && (ex.getVip() > 0 || ex.getOriginalVip() > 0)) {
                    iv_vip_content_image.setVisibility(View.VISIBLE);
                    iv_cdItem_content_level.setVisibility(View.VISIBLE);
                    // Same gray-versus-gold rule as the sender badge, applied to the card's user.
                    if (ex.getVip() == 0 && ex.getOriginalVip() > 0) {
                        //检查VIP是否关闭
                        iv_vip_content_image.setImageDrawable(getDrawable(R.drawable.icon_chat_desc_vip_gray));
                        iv_cdItem_content_level.setBackground(getDrawable(R.drawable.icon_chat_desc_name_vip_gray));
                        ModelHelpers.appendOriginalVipToView(ex, new StringBuilder("V"), iv_cdItem_content_level);
                        iv_cdItem_content_level.setTextColor(getColor(R.color.im_textColor_BBBBBB));

                    } else {
                        iv_vip_content_image.setImageDrawable(getDrawable(R.drawable.icon_chat_desc_vip));
                        iv_cdItem_content_level.setBackground(getDrawable(R.drawable.icon_chat_desc_name_vip));
                        ModelHelpers.appendVipToView(ex, new StringBuilder("V"), iv_cdItem_content_level);
                        iv_cdItem_content_level.setTextColor(getColor(R.color.im_textColor_ECC15B));
                    }
                } else {
                    iv_vip_content_image.setVisibility(View.GONE);
                    iv_cdItem_content_level.setVisibility(View.GONE);
                }
            }
            iv_cdItem_card_avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (ChatDescAdapter.i(ChatDescAdapter.this).isService
                            && message.getSendID().equals(ChatDescAdapter.i(ChatDescAdapter.this).ServiceId)) {
                        return;
                    }
                    ContactInfoActivity.start(getContext(), message.getSendID());
                }
            });

            // Tapping the card body opens the carded user's contact page, not the sender's.
            ll_contact_info.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ContactInfoActivity.start(getContext(), cardElem.getUserID());
                }
            });

            // Send message, hello and add all go through the listener. Only add passes the carded
            // userID; the other two pass the row position.
            tv_cdItem_send_message.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int position = getViewHolderPosition();
                    if (position != -1 && ChatDescAdapter.n(ChatDescAdapter.this) != null)
                        ChatDescAdapter.n(ChatDescAdapter.this).onContentClick(position);
                }
            });

            tv_desc_hello.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int position = getViewHolderPosition();
                    if (position != -1 && ChatDescAdapter.n(ChatDescAdapter.this) != null)
                        ChatDescAdapter.n(ChatDescAdapter.this).onContentClick(position);
                }
            });

            tv_desc_add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int position = getViewHolderPosition();
                    if (position != -1 && ChatDescAdapter.n(ChatDescAdapter.this) != null)
                        ChatDescAdapter.n(ChatDescAdapter.this).onAddFriend(cardElem.getUserID());
                }
            });

            //处理长按事件
            ll_card_content.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    int position = getViewHolderPosition();
                    if (position != -1 && ChatDescAdapter.n(ChatDescAdapter.this) != null)
                        ChatDescAdapter.n(ChatDescAdapter.this).onContentLongClick(ll_card_content, position);
                    return true;
                }
            });
            onBindSpecial(message, position);
        }

        /**
         * Hook for card subclasses, called after all the common binding.
         */
        public void onBindSpecial(Message message, int position) {

        }
    }
}
