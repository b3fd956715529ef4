package com.gardera.daxin.ui_im.adapter;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.LayoutRes;
import com.blankj.utilcode.util.GsonUtils;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.hjq.shape.layout.ShapeRelativeLayout;
import com.hjq.shape.view.ShapeTextView;
import com.gardera.daxin.R;
import com.gardera.daxin.app.AppAdapter;
import com.gardera.daxin.app.AppApplication;
import com.gardera.daxin.http.api_im.GetTransferApi;
import com.gardera.daxin.http.glide.GlideApp;
import com.gardera.daxin.ui_im.activity.contact.ContactInfoActivity;
import com.gardera.daxin.ui_im.entity.EX;
import com.gardera.daxin.ui_im.logic.ChatLogic;
import com.gardera.daxin.utils.CurrencyFormatter;
import com.gardera.daxin.utils.IMTimeUtils;
import com.gardera.daxin.utils.JsonParserUtil;
import com.gardera.daxin.utils.LogUtil;
import io.openim.android.sdk.models.CustomElem;
import io.openim.android.sdk.models.Message;
import com.gardera.daxin.http.model.ModelHelpers;

public final class ChatDescAdapter extends AppAdapter<Object> {

    /**
     * Shared binding for transfer bubbles. Subclasses supply the layout, which must contain every
     * view ID looked up in the constructor.
     */
    public abstract class BaseTransferHolder extends AppAdapter<Object>.AppViewHolder {

        protected ShapeTextView tv_cdItem_transfer_time;
        protected ImageView iv_cdItem_transfer_avatar;
        protected ShapeRelativeLayout cdItem_transfer_ll;
        protected ImageView iv_cdItem_transfer_status;
        protected ImageView iv_transfer_arrow;
        protected TextView tv_cdItem_transfer_amount;
        protected TextView tv_cdItem_transfer_status;
        protected ImageView iv_vip_image;
        protected TextView tv_cdItem_transfer_level;

        public BaseTransferHolder(@LayoutRes int resId) {
            super(resId);
            tv_cdItem_transfer_time = (ShapeTextView) findViewById(R.id.tv_cdItem_transfer_time);
            iv_cdItem_transfer_avatar = (ImageView) findViewById(R.id.iv_cdItem_transfer_avatar);
            cdItem_transfer_ll = (ShapeRelativeLayout) findViewById(R.id.cdItem_transfer_ll);
            iv_cdItem_transfer_status = (ImageView) findViewById(R.id.iv_cdItem_transfer_status);
            iv_transfer_arrow = (ImageView) findViewById(R.id.iv_transfer_arrow);
            tv_cdItem_transfer_amount = (TextView) findViewById(R.id.tv_cdItem_transfer_amount);
            tv_cdItem_transfer_status = (TextView) findViewById(R.id.tv_cdItem_transfer_status);
            iv_vip_image = (ImageView) findViewById(R.id.iv_vip_image);
            tv_cdItem_transfer_level = (TextView) findViewById(R.id.tv_cdItem_transfer_level);
        }

        @Override
        public void onBindView(int position) {
            // Items that are not Message objects throw ClassCastException here; null items are
            // skipped without touching the views.
            Message message = (Message) getItem(position);
            if (message == null) return;
            String sendTimeStr = IMTimeUtils.formatPhTime(message.getSendTime());
            tv_cdItem_transfer_time.setText(sendTimeStr);
            // ex carries the extension fields read below; it is dereferenced without a null check.
            EX ex = JsonParserUtil.safeExParseFromMessage(message);

            final boolean isSelf = ChatLogic.isSentByMe(message.getSendID());

            // Customer-service messages get the fixed service avatar: either the chat is a service
            // chat and the sender is its service ID, or ex marks the sender as a customer. Note
            // that getSendID() must not be null here.
            if ((ChatDescAdapter.i(ChatDescAdapter.this).isService && (message.getSendID().equals(ChatDescAdapter.i(ChatDescAdapter.this).ServiceId)))
                    || (ex.getCustomerInfo() != null && ex.getCustomerInfo().isCustomer())) {
                GlideApp.with(AppApplication.getInstance()).load(R.drawable.icon_chat_service).transform(new MultiTransformation<>(new CenterCrop(), new CircleCrop())).into(iv_cdItem_transfer_avatar);
            } else {
                String headImg = ChatLogic.getHeadPicture(message);
                // An empty head picture loads the default avatar directly; placeholder and error
                // cover loading and failed URLs. CenterCrop before CircleCrop fills the square
                // before rounding.
                GlideApp.with(AppApplication.getInstance()).load(TextUtils.isEmpty(headImg) ? R.drawable.icon_default_avatar : headImg).placeholder(R.drawable.icon_default_avatar) // 加载中图片
                        .error(R.drawable.icon_default_avatar).transform(new MultiTransformation<>(new CenterCrop(), new CircleCrop())).into(iv_cdItem_transfer_avatar);
            }

            CustomElem customElem = message.getCustomElem();
            LogUtil.e(LogUtil.IM, "显示转账信息|message|" + GsonUtils.toJson(message));
            LogUtil.e(LogUtil.IM, "显示转账信息|ex|" + GsonUtils.toJson(ex));
            GetTransferApi.Bean transferBean = GsonUtils.fromJson(customElem.getData(), GetTransferApi.Bean.class);
            LogUtil.e(LogUtil.IM, "显示转账信息|bean|" + GsonUtils.toJson(transferBean));

            // The amount comes from the custom element's data, not from ex; a message without
            // custom data leaves transferBean null and this line throws.
            tv_cdItem_transfer_amount.setText(CurrencyFormatter.formatPhpAmount(transferBean.getAmount(), false));

            //点击头像
            iv_cdItem_transfer_avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the contact page for the sender ID stored in ex, not
                    // message.getSendID().
                    ContactInfoActivity.start(getContext(), ex.getSendID());
                }
            });

            // Status values: 0 waiting, 1 success, 2 error. Any other value leaves the status
            // icon, text, background and arrow as the recycled view last set them.
            switch (ex.getStatus()) {
                case 0: {
                    //待领取，类型 7 不在此处理
                    if (ex.getType() != 7) {
                        GlideApp.with(AppApplication.getInstance()).load(R.drawable.icon_transfer_waiting).into(iv_cdItem_transfer_status);
                        cdItem_transfer_ll.getShapeDrawableBuilder().setSolidColor(getColor(R.color.im_bg_FFA54C)).intoBackground();
                        tv_cdItem_transfer_status.setText(getString(R.string.s_cd_transfer_waiting));
                        // The arrow points to the bubble's side: right for own messages, left for
                        // received ones.
                        GlideApp.with(AppApplication.getInstance()).load(isSelf ? R.drawable.icon_orange_right_arrow : R.drawable.icon_orange_left_arrow).into(iv_transfer_arrow);

                        // The VIP badge shows only when the flag from ChatDescAdapter.l is false,
                        // the chat is not a service chat, and the sender has a current or original
                        // VIP level. Both views are hidden otherwise so recycled rows do not keep
                        // a stale badge.
                        if (!ChatDescAdapter.l(ChatDescAdapter.this) && (ex.getVip() > 0 || ex.getOriginalVip() > 0) && !ChatDescAdapter.i(ChatDescAdapter.this).isService) {
                            iv_vip_image.setVisibility(View.VISIBLE);
                            tv_cdItem_transfer_level.setVisibility(View.VISIBLE);
                            // A current VIP of 0 with an earlier level above 0 is shown grey
                            // through d_2.u; any current level uses the gold style through d_2.A.
                            if (ex.getVip() == 0 && ex.getOriginalVip() > 0) {
                                iv_vip_image.setImageDrawable(getDrawable(R.drawable.icon_chat_desc_vip_gray));
                                tv_cdItem_transfer_level.setBackground(getDrawable(R.drawable.icon_chat_desc_name_vip_gray));
                                ModelHelpers.appendOriginalVipToView(ex, new StringBuilder("V"), tv_cdItem_transfer_level);
                                tv_cdItem_transfer_level.setTextColor(getColor(R.color.im_textColor_BBBBBB));
                            } else {
                                iv_vip_image.setImageDrawable(getDrawable(R.drawable.icon_chat_desc_vip));
                                tv_cdItem_transfer_level.setBackground(getDrawable(R.drawable.icon_chat_desc_name_vip));
                                ModelHelpers.appendVipToView(ex, new StringBuilder("V"), tv_cdItem_transfer_level);
                                tv_cdItem_transfer_level.setTextColor(getColor(R.color.im_textColor_ECC15B));
                            }
                        } else {
                            iv_vip_image.setVisibility(View.GONE);
                            tv_cdItem_transfer_level.setVisibility(View.GONE);
                        }
                    }
                    break;
                }

                case 1: {
                    // A completed transfer uses the lighter background colour, shared with the
                    // error state.
                    GlideApp.with(AppApplication.getInstance()).load(R.drawable.icon_transfer_success).into(iv_cdItem_transfer_status);

                    cdItem_transfer_ll.getShapeDrawableBuilder().setSolidColor(getColor(R.color.im_bg_FACDA2)).intoBackground();

                    if (isSelf) {
                        GlideApp.with(AppApplication.getInstance()).load(R.drawable.icon_light_orange_right_arrow).into(iv_transfer_arrow);
                        // Compares the sender with the transfer's fromUserID as a string. Equal
                        // means this bubble is the sender's own transfer, now received by the
                        // other side; otherwise it is the receipt notice.
                        if (message.getSendID().equals(String.valueOf(transferBean.getFromUserID()))) {
                            tv_cdItem_transfer_status.setText(getString(R.string.s_cd_transfer_success_received));
                            if (!ChatDescAdapter.l(ChatDescAdapter.this) && (ex.getVip() > 0 || ex.getOriginalVip() > 0) && !ChatDescAdapter.i(ChatDescAdapter.this).isService) {
                                iv_vip_image.setVisibility(View.VISIBLE);
                                tv_cdItem_transfer_level.setVisibility(View.VISIBLE);
                                if (ex.getVip() == 0 && ex.getOriginalVip() > 0) {
                                    iv_vip_image.setImageDrawable(getDrawable(R.drawable.icon_chat_desc_vip_gray));
                                    tv_cdItem_transfer_level.setBackground(getDrawable(R.drawable.icon_chat_desc_name_vip_gray));
                                    ModelHelpers.appendOriginalVipToView(ex, new StringBuilder("V"), tv_cdItem_transfer_level);
                                    tv_cdItem_transfer_level.setTextColor(getColor(R.color.im_textColor_BBBBBB));
                                } else {
                                    iv_vip_image.setImageDrawable(getDrawable(R.drawable.icon_chat_desc_vip));
                                    tv_cdItem_transfer_level.setBackground(getDrawable(R.drawable.icon_chat_desc_name_vip));
                                    ModelHelpers.appendVipToView(ex, new StringBuilder("V"), tv_cdItem_transfer_level);
                                    tv_cdItem_transfer_level.setTextColor(getColor(R.color.im_textColor_ECC15B));
                                }
                            } else {
                                iv_vip_image.setVisibility(View.GONE);
                                tv_cdItem_transfer_level.setVisibility(View.GONE);
                            }

                        } else {
                            tv_cdItem_transfer_status.setText(getString(R.string.s_cd_transfer_success));
                            // Unlike the other branches, this only ever shows the VIP image and
                            // never hides it or the level text, so both can carry over from a
                            // recycled row. The service-chat check present at line 181 is absent
                            // here.
                            if (!ChatDescAdapter.l(ChatDescAdapter.this) && ex.getToUserVip() > 0) {
                                iv_vip_image.setVisibility(View.VISIBLE);
                            }
                        }
                    } else {
                        if (message.getSendID().equals(String.valueOf(transferBean.getFromUserID()))) {
                            tv_cdItem_transfer_status.setText(getString(R.string.s_cd_transfer_success_received));
                            if (!ChatDescAdapter.l(ChatDescAdapter.this) && (ex.getVip() > 0 || ex.getOriginalVip() > 0) && !ChatDescAdapter.i(ChatDescAdapter.this).isService) {
                                iv_vip_image.setVisibility(View.VISIBLE);
                                tv_cdItem_transfer_level.setVisibility(View.VISIBLE);
                                if (ex.getVip() == 0 && ex.getOriginalVip() > 0) {
                                    iv_vip_image.setImageDrawable(getDrawable(R.drawable.icon_chat_desc_vip_gray));
                                    tv_cdItem_transfer_level.setBackground(getDrawable(R.drawable.icon_chat_desc_name_vip_gray));
                                    ModelHelpers.appendOriginalVipToView(ex, new StringBuilder("V"), tv_cdItem_transfer_level);
                                    tv_cdItem_transfer_level.setTextColor(getColor(R.color.im_textColor_BBBBBB));
                                } else {
                                    iv_vip_image.setImageDrawable(getDrawable(R.drawable.icon_chat_desc_vip));
                                    tv_cdItem_transfer_level.setBackground(getDrawable(R.drawable.icon_chat_desc_name_vip));
                                    ModelHelpers.appendVipToView(ex, new StringBuilder("V"), tv_cdItem_transfer_level);
                                    tv_cdItem_transfer_level.setTextColor(getColor(R.color.im_textColor_ECC15B));
                                }
                            } else {
                                iv_vip_image.setVisibility(View.GONE);
                                tv_cdItem_transfer_level.setVisibility(View.GONE);
                            }

                        } else {
                            tv_cdItem_transfer_status.setText(getString(R.string.s_cd_transfer_success));
                            // Same rule as line 153 for the other side; the VIP image is shown
                            // from the receiver's level, but the image and level text are never
                            // set or hidden here.
                            if (!ChatDescAdapter.l(ChatDescAdapter.this) && ex.getToUserVip() > 0 && !ChatDescAdapter.i(ChatDescAdapter.this).isService) {
                                iv_vip_image.setVisibility(View.VISIBLE);
                            }
                        }
                        GlideApp.with(AppApplication.getInstance()).load(R.drawable.icon_light_orange_left_arrow).into(iv_transfer_arrow);
                    }

                    break;
                }

                case 2: {
                    GlideApp.with(AppApplication.getInstance()).load(R.drawable.icon_transfer_error).into(iv_cdItem_transfer_status);
                    tv_cdItem_transfer_status.setText(getString(R.string.s_cd_transfer_error));
                    cdItem_transfer_ll.getShapeDrawableBuilder().setSolidColor(getColor(R.color.im_bg_FACDA2)).intoBackground();

                    if (!ChatDescAdapter.l(ChatDescAdapter.this) && (ex.getVip() > 0 || ex.getOriginalVip() > 0) && !ChatDescAdapter.i(ChatDescAdapter.this).isService) {
                        iv_vip_image.setVisibility(View.VISIBLE);
                        tv_cdItem_transfer_level.setVisibility(View.VISIBLE);
                        if (ex.getVip() == 0 && ex.getOriginalVip() > 0) {
                            iv_vip_image.setImageDrawable(getDrawable(R.drawable.icon_chat_desc_vip_gray));
                            tv_cdItem_transfer_level.setBackground(getDrawable(R.drawable.icon_chat_desc_name_vip_gray));
                            ModelHelpers.appendOriginalVipToView(ex, new StringBuilder("V"), tv_cdItem_transfer_level);
                            tv_cdItem_transfer_level.setTextColor(getColor(R.color.im_textColor_BBBBBB));
                        } else {
                            iv_vip_image.setImageDrawable(getDrawable(R.drawable.icon_chat_desc_vip));
                            tv_cdItem_transfer_level.setBackground(getDrawable(R.drawable.icon_chat_desc_name_vip));
                            ModelHelpers.appendVipToView(ex, new StringBuilder("V"), tv_cdItem_transfer_level);
                            tv_cdItem_transfer_level.setTextColor(getColor(R.color.im_textColor_ECC15B));
                        }
                    } else {
                        iv_vip_image.setVisibility(View.GONE);
                        tv_cdItem_transfer_level.setVisibility(View.GONE);
                    }

                    GlideApp.with(AppApplication.getInstance()).load(isSelf ? R.drawable.icon_light_orange_right_arrow : R.drawable.icon_light_orange_left_arrow).into(iv_transfer_arrow);
                    break;
                }
            }

            cdItem_transfer_ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time, not captured from onBindView, because
                    // rows can move after binding. -1 means the holder is no longer attached to a
                    // position.
                    int position1 = getViewHolderPosition();
                    if (position1 != -1 && ChatDescAdapter.n(ChatDescAdapter.this) != null) {
                        ChatDescAdapter.n(ChatDescAdapter.this).onContentClick(position1);
                    }
                }
            });

            cdItem_transfer_ll.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    int position1 = getViewHolderPosition();
                    if (position1 != -1 && ChatDescAdapter.n(ChatDescAdapter.this) != null) {
                        ChatDescAdapter.n(ChatDescAdapter.this).onContentLongClick(cdItem_transfer_ll, position1);
                    }
                    // Always consumes the long press so a plain click is not also delivered
                    // afterwards.
                    return true;
                }
            });

            // Hook for subclasses to add type-specific binding after the shared layout is set; it
            // runs last, so it can override anything above.
            onBindSpecial(message, position);
        }

        /**
         * Empty by default; subclasses override only when they need extra views.
         */
        public void onBindSpecial(Message message, int position) {
        }

    }

    /**
     * 红包消息
     */
    public abstract class BaseRedPacketHolder extends AppAdapter<Object>.AppViewHolder {

        @Override
        public void onRecycled() {
            super.onRecycled();
        }

        public void onBindSpecial(Message message, int position) {
        }
    }

    /**
     * Callbacks for the host screen; positions are adapter positions taken when the event fires.
     */
    public interface OnItemContentClickListener {
        void onContentClick(int position);

        void onContentLongClick(View container, int position);

        void onAddFriend(String uid);

        void onGroupTitle(String groupTitle);

        void onPlayVideoClick(int position);
    }
}
