package com.gardera.daxin.ui_im.adapter;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;
import com.blankj.utilcode.util.GsonUtils;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.hjq.shape.view.ShapeTextView;
import com.gardera.daxin.R;
import com.gardera.daxin.app.AppAdapter;
import com.gardera.daxin.app.AppApplication;
import com.gardera.daxin.http.glide.GlideApp;
import com.gardera.daxin.manager.InitManager;
import com.gardera.daxin.ui_im.activity.contact.ContactInfoActivity;
import com.gardera.daxin.ui_im.bean.RedPacketMsgBody;
import com.gardera.daxin.ui_im.entity.EX;
import com.gardera.daxin.ui_im.logic.ChatLogic;
import com.gardera.daxin.ui_im.logic.LoginLogic;
import com.gardera.daxin.utils.CurrencyFormatter;
import com.gardera.daxin.utils.DataProcessor;
import com.gardera.daxin.utils.IMTimeUtils;
import com.gardera.daxin.utils.JsonParserUtil;
import com.gardera.daxin.utils.LogUtil;
import io.openim.android.sdk.models.Message;

import java.util.ArrayList;
import java.util.List;
import com.gardera.daxin.http.model.ModelHelpers;

public final class ChatDescAdapter extends AppAdapter<Object> {

    /**
     * Shared holder for red-packet chat items. It binds the time, avatar, VIP badge, the
     * type-specific card, grab records and click handlers. Subclasses supply onBindSpecial.
     */
    public abstract class BaseRedPacketHolder extends AppAdapter<Object>.AppViewHolder {
        protected ShapeTextView tv_cdItem_redPacket_time;
        protected ImageView iv_cdItem_redPacket_avatar;
        protected ImageView iv_red_item_bg;
        protected ImageView iv_vip_image;
        protected LinearLayout ll_red_packet_type;
        protected LinearLayout ll_cdItem_redPacket_menu;
        protected ShapeTextView tv_cdItem_redPacket_menu;
        protected RecyclerView rv_cdItem_redPacket_records;
        protected GrabRedRecordAdapter mAdapter;
        protected RelativeLayout iv_cdItem_redPacket_ll;
        protected ImageView iv_cdItem_redPacket_ll_type;
        protected ImageView iv_cdItem_redPacket_ll_avatar;
        protected TextView tv_cdItem_redPacket_ll_name;
        protected TextView tv_cdItem_redPacket_ll_tip;
        protected TextView tv_cdItem_redPacket_ll_tip_2;
        protected AppCompatTextView tv_cdItem_redPacket_ll_type2;
        protected AppCompatTextView tv_cdItem_redPacket_ll_tip3;
        protected AppCompatTextView tv_cdItem_redPacket_ll_tip4;
        protected TextView tv_cdItem_redPacket_ll_money;
        protected TextView tv_cdItem_redPacket_level;

        /**
         * All views are looked up once here. mAdapter is not created here and must be set before
         * onBindView reaches the grab-record branch.
         */
        public BaseRedPacketHolder(View itemView) {
            super(itemView);
            tv_cdItem_redPacket_time = findViewById(R.id.tv_cdItem_redPacket_time);
            iv_cdItem_redPacket_avatar = findViewById(R.id.iv_cdItem_redPacket_avatar);
            iv_red_item_bg = findViewById(R.id.iv_red_item_bg);
            iv_vip_image = findViewById(R.id.iv_vip_image);
            ll_red_packet_type = findViewById(R.id.ll_red_packet_type);
            ll_cdItem_redPacket_menu = findViewById(R.id.ll_cdItem_redPacket_menu);
            tv_cdItem_redPacket_menu = findViewById(R.id.tv_cdItem_redPacket_menu);
            rv_cdItem_redPacket_records = findViewById(R.id.rv_cdItem_redPacket_records);
            iv_cdItem_redPacket_ll = findViewById(R.id.iv_cdItem_redPacket_ll);
            iv_cdItem_redPacket_ll_type = findViewById(R.id.iv_cdItem_redPacket_ll_type);
            iv_cdItem_redPacket_ll_avatar = findViewById(R.id.iv_cdItem_redPacket_ll_avatar);
            tv_cdItem_redPacket_ll_name = findViewById(R.id.tv_cdItem_redPacket_ll_name);
            tv_cdItem_redPacket_ll_tip = findViewById(R.id.tv_cdItem_redPacket_ll_tip);
            tv_cdItem_redPacket_ll_tip_2 = findViewById(R.id.tv_cdItem_redPacket_ll_tip_2);
            tv_cdItem_redPacket_ll_type2 = findViewById(R.id.tv_cdItem_redPacket_ll_type2);
            tv_cdItem_redPacket_ll_tip3 = findViewById(R.id.tv_cdItem_redPacket_ll_tip3);
            tv_cdItem_redPacket_ll_tip4 = findViewById(R.id.tv_cdItem_redPacket_ll_tip4);
            tv_cdItem_redPacket_ll_money = findViewById(R.id.tv_cdItem_redPacket_ll_money);
            tv_cdItem_redPacket_level = findViewById(R.id.tv_cdItem_redPacket_level);
        }

        @Override
        public void onBindView(int adapterPosition) {
            // A null item returns early. Views keep whatever the last bind put in them.
            Message message = ((Message) getItem(adapterPosition));
            if (message == null) return;
            // The accept-language lookup runs before any strings are read for this bind.
            InitManager.getAcceptLanguage(AppApplication.getInstance());
            // The extension carries status, grabber IDs, grab records, VIP levels and the sender
            // ID used below.
            EX ex = JsonParserUtil.safeExParseFromMessage(message);
            // The send time is formatted once and shown on the time label at the top of the card.
            String time = IMTimeUtils.formatPhTime(message.getSendTime());
            tv_cdItem_redPacket_time.setText(time);

            // The service avatar is used when the sender ID equals ServiceId while isService is
            // set, or when the extension marks the sender as a customer. In that case the VIP
            // views are not touched.
            if ((ChatDescAdapter.i(ChatDescAdapter.this).isService && message.getSendID().equals(ChatDescAdapter.i(ChatDescAdapter.this).ServiceId)) || (ex.getCustomerInfo() != null && ex.getCustomerInfo().isCustomer())) {
                //客服头像

                GlideApp.with(AppApplication.getInstance())
                        .load(R.drawable.icon_chat_service)
                        .transform(new MultiTransformation(new CenterCrop(), new CircleCrop()))
                        .into(iv_cdItem_redPacket_avatar);
                GlideApp.with(AppApplication.getInstance())
                        .load(R.drawable.icon_chat_service)
                        .transform(new MultiTransformation(new CenterCrop(), new CircleCrop()))
                        .into(iv_cdItem_redPacket_ll_avatar);
            } else {
                // An empty picture loads the default avatar drawable directly. placeholder and
                // error cover the loading period and a failed load.
                String picture = ChatLogic.getHeadPicture(message);
                GlideApp.with(AppApplication.getInstance())
                        .load(TextUtils.isEmpty(picture) ? R.drawable.icon_default_avatar : picture)
                        .placeholder(R.drawable.icon_default_avatar)
                        .error(R.drawable.icon_default_avatar)//当图片加载失败显示的图片
                        .transform(new MultiTransformation<>(new CenterCrop(), new CircleCrop()))
                        .into(iv_cdItem_redPacket_avatar);
                // The second avatar view inside the content card gets the same image as the outer
                // avatar.
                GlideApp.with(AppApplication.getInstance())
                        .load(TextUtils.isEmpty(picture) ? R.drawable.icon_default_avatar : picture)
                        .placeholder(R.drawable.icon_default_avatar)
                        .error(R.drawable.icon_default_avatar)//当图片加载失败显示的图片
                        .transform(new MultiTransformation<>(new CenterCrop(), new CircleCrop()))
                        .into(iv_cdItem_redPacket_ll_avatar);

                boolean isGroup = ChatDescAdapter.l(ChatDescAdapter.this);

                //VIP
                if (!isGroup && (ex.getVip() > 0 || ex.getOriginalVip() > 0)) {
                    iv_vip_image.setVisibility(View.VISIBLE);
                    tv_cdItem_redPacket_level.setVisibility(View.VISIBLE);
                    // A current level of 0 with a positive original level uses the grey badge and
                    // grey text. Any positive current level uses the gold set.
                    if (ex.getVip() == 0 && ex.getOriginalVip() > 0) {
                        iv_vip_image.setImageDrawable(getDrawable(R.drawable.icon_chat_desc_vip_gray));
                        tv_cdItem_redPacket_level.setBackground(getDrawable(R.drawable.icon_chat_desc_name_vip_gray));
                        ModelHelpers.appendOriginalVipToView(ex, new StringBuilder("V"), tv_cdItem_redPacket_level);
                        tv_cdItem_redPacket_level.setTextColor(getColor(R.color.im_textColor_BBBBBB));
                    } else {
                        iv_vip_image.setImageDrawable(getDrawable(R.drawable.icon_chat_desc_vip));
                        tv_cdItem_redPacket_level.setBackground(getDrawable(R.drawable.icon_chat_desc_name_vip));
                        ModelHelpers.appendVipToView(ex, new StringBuilder("V"), tv_cdItem_redPacket_level);
                        tv_cdItem_redPacket_level.setTextColor(getColor(R.color.im_textColor_ECC15B));
                    }
                } else {
                    // Both VIP views are hidden explicitly so that a recycled holder from a VIP
                    // sender does not keep the badge.
                    iv_vip_image.setVisibility(View.GONE);
                    tv_cdItem_redPacket_level.setVisibility(View.GONE);
                }
            }
            // The raw message, extension and parsed body are logged under the IM tag.
            LogUtil.e(LogUtil.IM, "红包消息|message|" + GsonUtils.toJson(message));
            LogUtil.e(LogUtil.IM, "红包消息|ex|" + GsonUtils.toJson(ex));
            // The packet body is read from the custom element's data JSON. Type, amounts, counts,
            // open time and recipient nickname all come from this body.
            RedPacketMsgBody redPacketMsgBody = (RedPacketMsgBody) GsonUtils.fromJson(message.getCustomElem().getData(), RedPacketMsgBody.class);
            LogUtil.e(LogUtil.IM, "红包消息|json|" + GsonUtils.toJson(redPacketMsgBody));
            // These layout params are changed in place and then passed back through
            // setLayoutParams in each type branch. Passing them back is what makes the view pick
            // up the new margins.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) ll_red_packet_type.getLayoutParams();
            // The total is written before the switch so every type starts from the formatted
            // amount. The status branches below replace it with a status string where one applies.
            // Dice (type 5) overwrites it with a per-share text.
            tv_cdItem_redPacket_ll_money.setText(CurrencyFormatter.formatPhpAmount(parseAmount(redPacketMsgBody.getTotalAmount())));
            // Each type branch sets its own visibility, margins, background and colours. Holders
            // are recycled, so a branch that leaves a view untouched keeps whatever the previous
            // message gave it. A type outside 1 to 6 changes none of these views.
            switch (redPacketMsgBody.getType()) {
                // Bomb type: shows the bomb icon and the landmine count in tip4, and hides the
                // name line and type2.
                case 1://炸弹
                    tv_cdItem_redPacket_ll_name.setVisibility(View.GONE);
                    layoutParams.topMargin = dpToPx(16);
                    layoutParams.leftMargin = dpToPx(16);
                    ll_red_packet_type.setLayoutParams(layoutParams);
                    iv_cdItem_redPacket_ll_type.setImageResource(R.drawable.icon_bomb);
                    tv_cdItem_redPacket_ll_tip4.setVisibility(View.VISIBLE);
                    tv_cdItem_redPacket_ll_type2.setVisibility(View.GONE);
                    tv_cdItem_redPacket_ll_tip3.setVisibility(View.VISIBLE);
                    iv_cdItem_redPacket_ll_type.setVisibility(View.VISIBLE);
                    //color
                    tv_cdItem_redPacket_ll_tip.setTextColor(getColor(R.color.im_textColor_FDE2BD));
                    tv_cdItem_redPacket_ll_tip3.setTextColor(getColor(R.color.im_textColor_FDE2BD));
                    tv_cdItem_redPacket_ll_money.setTextColor(getColor(R.color.im_textColor_FDE2BD));
                    // The landmine number is shown as plain decimal text.
                    tv_cdItem_redPacket_ll_tip4.setText( String.valueOf(redPacketMsgBody.getLandmineNum()));
                    GlideApp.with(AppApplication.getInstance())
                            .load(R.drawable.list_red_packet_bg_en)
                            .into(iv_red_item_bg);

                    if (ex != null) {
                        if (ex.getStatus() == 2) {
                            List<Long> gradUserIds = ex.getGradUserIds();
                            String userID = LoginLogic.getUserID();
                            // When the status is 2 and the grabber list is null or empty, nothing
                            // inside this block runs. The colours set just above stay, and so does
                            // the alpha from the last bind.
                            if (gradUserIds != null && !gradUserIds.isEmpty()) {
                                // Membership is checked by parsing the logged-in user ID as a
                                // long. The grabber list holds Long values, so a String comparison
                                // would never match.
                                if (gradUserIds.contains(Long.parseLong(userID))) {
                                    // Alpha 0.5 marks a packet this user has already grabbed. The
                                    // other branches set alpha back to 1 because a recycled holder
                                    // may still be faded.
                                    iv_red_item_bg.setAlpha(0.5f);
                                    tv_cdItem_redPacket_ll_tip.setTextColor(getColor(R.color.im_textColor_FDE2BD));
                                    tv_cdItem_redPacket_ll_tip3.setTextColor(getColor(R.color.im_textColor_FDE2BD));
                                    tv_cdItem_redPacket_ll_type2.setTextColor(getColor(R.color.im_textColor_FDE2BD));
                                    tv_cdItem_redPacket_ll_money.setTextColor(getColor(R.color.im_textColor_FDE2BD));
                                    tv_cdItem_redPacket_ll_name.setTextColor(getColor(R.color.im_textColor_FDE2BD));
                                    tv_cdItem_redPacket_ll_tip_2.setTextColor(getColor(R.color.im_textColor_F79FA5));
                                    tv_cdItem_redPacket_ll_money.setText(R.string.s_list_redList_grabbed);
                                } else {
                                    // Alpha is set back to 1 here so a recycled holder faded by an
                                    // earlier grabbed message shows as active again.
                                    iv_red_item_bg.setAlpha(1f);
                                    tv_cdItem_redPacket_ll_tip.setTextColor(getColor(R.color.im_textColor_FDE2BD));
                                    tv_cdItem_redPacket_ll_tip3.setTextColor(getColor(R.color.im_textColor_FDE2BD));
                                    tv_cdItem_redPacket_ll_type2.setTextColor(getColor(R.color.im_textColor_FDE2BD));
                                    tv_cdItem_redPacket_ll_money.setTextColor(getColor(R.color.im_textColor_FDE2BD));
                                    tv_cdItem_redPacket_ll_name.setTextColor(getColor(R.color.im_textColor_FDE2BD));
                                    tv_cdItem_redPacket_ll_tip_2.setTextColor(getColor(R.color.im_textColor_D60420));
                                }
                            }
                        } else if (ex.getStatus() == 3) {
                            iv_red_item_bg.setAlpha(0.5f);
                            tv_cdItem_redPacket_ll_tip.setTextColor(getColor(R.color.im_textColor_FDE2BD));
                            tv_cdItem_redPacket_ll_tip3.setTextColor(getColor(R.color.im_textColor_FDE2BD));
                            tv_cdItem_redPacket_ll_money.setTextColor(getColor(R.color.im_textColor_FDE2BD));
                            tv_cdItem_redPacket_ll_type2.setTextColor(getColor(R.color.im_textColor_FDE2BD));
                            tv_cdItem_redPacket_ll_name.setTextColor(getColor(R.color.im_textColor_FDE2BD));
                            tv_cdItem_redPacket_ll_money.setText(R.string.s_list_redList_grabbed_finish);
                            tv_cdItem_redPacket_ll_tip_2.setTextColor(getColor(R.color.im_textColor_EF999D));
                        } else if (ex.getStatus() == 4) {
                            iv_red_item_bg.setAlpha(0.5f);
                            tv_cdItem_redPacket_ll_tip.setTextColor(getColor(R.color.im_textColor_FDE2BD));
                            tv_cdItem_redPacket_ll_tip3.setTextColor(getColor(R.color.im_textColor_FDE2BD));
                            tv_cdItem_redPacket_ll_money.setTextColor(getColor(R.color.im_textColor_FDE2BD));
                            tv_cdItem_redPacket_ll_type2.setTextColor(getColor(R.color.im_textColor_FDE2BD));
                            tv_cdItem_redPacket_ll_name.setTextColor(getColor(R.color.im_textColor_FDE2BD));
                            tv_cdItem_redPacket_ll_money.setText(R.string.s_list_redList_over);
                            tv_cdItem_redPacket_ll_tip_2.setTextColor(getColor(R.color.im_textColor_EF999D));
                        } else {
                            iv_red_item_bg.setAlpha(1f);
                            tv_cdItem_redPacket_ll_tip.setTextColor(getColor(R.color.im_textColor_FDE2BD));
                            tv_cdItem_redPacket_ll_tip3.setTextColor(getColor(R.color.im_textColor_FDE2BD));
                            tv_cdItem_redPacket_ll_money.setTextColor(getColor(R.color.im_textColor_FDE2BD));
                            tv_cdItem_redPacket_ll_type2.setTextColor(getColor(R.color.im_textColor_FDE2BD));
                            tv_cdItem_redPacket_ll_name.setTextColor(getColor(R.color.im_textColor_FDE2BD));
                            tv_cdItem_redPacket_ll_tip_2.setTextColor(getColor(R.color.im_textColor_DF333C));
                        }
                    }
                    break;
                // Lucky type: same layout as the bomb type but with the lucky icon, and with tip4
                // hidden because no landmine count applies.
                case 2://拼手气
                    tv_cdItem_redPacket_ll_name.setVisibility(View.GONE);
                    layoutParams.topMargin = dpToPx(16);
                    layoutParams.leftMargin = dpToPx(16);
                    ll_red_packet_type.setLayoutParams(layoutParams);
                    tv_cdItem_redPacket_ll_tip3.setVisibility(View.VISIBLE);
                    iv_cdItem_redPacket_ll_type.setVisibility(View.VISIBLE);
                    iv_cdItem_redPacket_ll_type.setImageResource(R.drawable.icon_lucky);
                    tv_cdItem_redPacket_ll_type2.setVisibility(View.GONE);
                    tv_cdItem_redPacket_ll_tip4.setVisibility(View.GONE);
                    //color
                    tv_cdItem_redPacket_ll_tip.setTextColor(getColor(R.color.im_textColor_FDE2BD));
                    tv_cdItem_redPacket_ll_tip3.setTextColor(getColor(R.color.im_textColor_FDE2BD));
                    tv_cdItem_redPacket_ll_money.setTextColor(getColor(R.color.im_textColor_FDE2BD));
                    GlideApp.with(AppApplication.getInstance())
                            .load(R.drawable.list_red_lucky_bg_en)
                            .into(iv_red_item_bg);
                    if (ex != null) {
                        if (ex.getStatus() == 2) {
                            List<Long> gradUserIds = ex.getGradUserIds();
                            String userID = LoginLogic.getUserID();
                            if (gradUserIds != null && !gradUserIds.isEmpty()) {
                                if (gradUserIds.contains(Long.parseLong(userID))) {
                                    iv_red_item_bg.setAlpha(0.5f);
                                    tv_cdItem_redPacket_ll_tip.setTextColor(getColor(R.color.im_textColor_FDE2BD));
                                    tv_cdItem_redPacket_ll_tip3.setTextColor(getColor(R.color.im_textColor_FDE2BD));
                                    tv_cdItem_redPacket_ll_type2.setTextColor(getColor(R.color.im_textColor_FDE2BD));
                                    tv_cdItem_redPacket_ll_money.setTextColor(getColor(R.color.im_textColor_FDE2BD));
                                    tv_cdItem_redPacket_ll_name.setTextColor(getColor(R.color.im_textColor_FDE2BD));
                                    tv_cdItem_redPacket_ll_tip_2.setTextColor(getColor(R.color.im_textColor_F79FA5));
                                    tv_cdItem_redPacket_ll_money.setText(R.string.s_list_redList_grabbed);
                                } else {
                                    iv_red_item_bg.setAlpha(1f);
                                    tv_cdItem_redPacket_ll_tip.setTextColor(getColor(R.color.im_textColor_FDE2BD));
                                    tv_cdItem_redPacket_ll_tip3.setTextColor(getColor(R.color.im_textColor_FDE2BD));
                                    tv_cdItem_redPacket_ll_type2.setTextColor(getColor(R.color.im_textColor_FDE2BD));
                                    tv_cdItem_redPacket_ll_money.setTextColor(getColor(R.color.im_textColor_FDE2BD));
                                    tv_cdItem_redPacket_ll_name.setTextColor(getColor(R.color.im_textColor_FDE2BD));
                                    tv_cdItem_redPacket_ll_tip_2.setTextColor(getColor(R.color.im_textColor_D60420));
                                }
                            }
                        } else if (ex.getStatus() == 3) {
                            iv_red_item_bg.setAlpha(0.5f);
                            tv_cdItem_redPacket_ll_tip.setTextColor(getColor(R.color.im_textColor_FDE2BD));
                            tv_cdItem_redPacket_ll_tip3.setTextColor(getColor(R.color.im_textColor_FDE2BD));
                            tv_cdItem_redPacket_ll_money.setTextColor(getColor(R.color.im_textColor_FDE2BD));
                            tv_cdItem_redPacket_ll_type2.setTextColor(getColor(R.color.im_textColor_FDE2BD));
                            tv_cdItem_redPacket_ll_name.setTextColor(getColor(R.color.im_textColor_FDE2BD));
                            tv_cdItem_redPacket_ll_money.setText(R.string.s_list_redList_grabbed_finish);
                            tv_cdItem_redPacket_ll_tip_2.setTextColor(getColor(R.color.im_textColor_EF999D));
                        } else if (ex.getStatus() == 4) {
                            iv_red_item_bg.setAlpha(0.5f);
                            tv_cdItem_redPacket_ll_tip.setTextColor(getColor(R.color.im_textColor_FDE2BD));
                            tv_cdItem_redPacket_ll_tip3.setTextColor(getColor(R.color.im_textColor_FDE2BD));
                            tv_cdItem_redPacket_ll_money.setTextColor(getColor(R.color.im_textColor_FDE2BD));
                            tv_cdItem_redPacket_ll_type2.setTextColor(getColor(R.color.im_textColor_FDE2BD));
                            tv_cdItem_redPacket_ll_name.setTextColor(getColor(R.color.im_textColor_FDE2BD));
                            tv_cdItem_redPacket_ll_money.setText(R.string.s_list_redList_over);
                            tv_cdItem_redPacket_ll_tip_2.setTextColor(getColor(R.color.im_textColor_EF999D));
                        } else {
                            iv_red_item_bg.setAlpha(1f);
                            tv_cdItem_redPacket_ll_tip.setTextColor(getColor(R.color.im_textColor_FDE2BD));
                            tv_cdItem_redPacket_ll_tip3.setTextColor(getColor(R.color.im_textColor_FDE2BD));
                            tv_cdItem_redPacket_ll_money.setTextColor(getColor(R.color.im_textColor_FDE2BD));
                            tv_cdItem_redPacket_ll_type2.setTextColor(getColor(R.color.im_textColor_FDE2BD));
                            tv_cdItem_redPacket_ll_name.setTextColor(getColor(R.color.im_textColor_FDE2BD));
                            tv_cdItem_redPacket_ll_tip_2.setTextColor(getColor(R.color.im_textColor_DF333C));
                        }
                    }
                    break;
                // Private type: uses a 22dp top margin and the private background, and shows type2
                // with underlined size text instead of an icon.
                case 3://专属红包
                    tv_cdItem_redPacket_ll_name.setVisibility(View.GONE);
                    layoutParams.topMargin = dpToPx(22);
                    layoutParams.leftMargin = dpToPx(16);
                    ll_red_packet_type.setLayoutParams(layoutParams);
                    iv_cdItem_redPacket_ll_type.setVisibility(View.GONE);
                    tv_cdItem_redPacket_ll_tip3.setVisibility(View.GONE);
                    tv_cdItem_redPacket_ll_tip4.setVisibility(View.GONE);
                    tv_cdItem_redPacket_ll_type2.setVisibility(View.VISIBLE);
                    //color
                    tv_cdItem_redPacket_ll_type2.setTextColor(getColor(R.color.im_textColor_D60420));
                    tv_cdItem_redPacket_ll_money.setTextColor(getColor(R.color.im_textColor_D60420));
                    GlideApp.with(AppApplication.getInstance())
                            .load(R.drawable.list_red_packet_private_bg_en)
                            .into(iv_red_item_bg);
                    // The underlined label goes into the area shown through type2 for this type.
                    setUnderLineText(getString(R.string.s_cd_redWars_size));
                    if (ex != null) {
                        if (ex.getStatus() == 2) {
                            List<Long> gradUserIds = ex.getGradUserIds();
                            String userID = LoginLogic.getUserID();
                            if (gradUserIds != null && !gradUserIds.isEmpty()) {
                                if (gradUserIds.contains(Long.parseLong(userID))) {
                                    iv_red_item_bg.setAlpha(0.5f);
                                    // This type fades to the F79FA5 colour when grabbed, instead
                                    // of the FDE2BD scheme used by the bomb and lucky types.
                                    tv_cdItem_redPacket_ll_money.setTextColor(getColor(R.color.im_textColor_F79FA5));
                                    tv_cdItem_redPacket_ll_type2.setTextColor(getColor(R.color.im_textColor_F79FA5));
                                    tv_cdItem_redPacket_ll_tip_2.setTextColor(getColor(R.color.im_textColor_F79FA5));
                                    tv_cdItem_redPacket_ll_money.setText(R.string.s_list_redList_grabbed);
                                } else {
                                    iv_red_item_bg.setAlpha(1f);
                                    tv_cdItem_redPacket_ll_money.setTextColor(getColor(R.color.im_textColor_D60420));
                                    tv_cdItem_redPacket_ll_type2.setTextColor(getColor(R.color.im_textColor_D60420));
                                    tv_cdItem_redPacket_ll_tip_2.setTextColor(getColor(R.color.im_textColor_D60420));
                                }
                            }
                        } else if (ex.getStatus() == 3) {
                            iv_red_item_bg.setAlpha(0.5f);
                            tv_cdItem_redPacket_ll_money.setTextColor(getColor(R.color.im_textColor_F79FA5));
                            tv_cdItem_redPacket_ll_type2.setTextColor(getColor(R.color.im_textColor_F79FA5));
                            tv_cdItem_redPacket_ll_money.setText(R.string.s_list_redList_grabbed_finish);
                            tv_cdItem_redPacket_ll_tip_2.setTextColor(getColor(R.color.im_textColor_EF999D));
                        } else if (ex.getStatus() == 4) {
                            iv_red_item_bg.setAlpha(0.5f);
                            tv_cdItem_redPacket_ll_money.setTextColor(getColor(R.color.im_textColor_F79FA5));
                            tv_cdItem_redPacket_ll_type2.setTextColor(getColor(R.color.im_textColor_F79FA5));
                            tv_cdItem_redPacket_ll_money.setText(R.string.s_list_redList_over);
                            tv_cdItem_redPacket_ll_tip_2.setTextColor(getColor(R.color.im_textColor_EF999D));
                        } else {
                            iv_red_item_bg.setAlpha(1f);
                            tv_cdItem_redPacket_ll_money.setTextColor(getColor(R.color.im_textColor_D60420));
                            tv_cdItem_redPacket_ll_type2.setTextColor(getColor(R.color.im_textColor_D60420));
                            tv_cdItem_redPacket_ll_tip_2.setTextColor(getColor(R.color.im_textColor_D60420));
                        }
                    }
                    break;
                // Group bomb type: the icon and the tip3 and tip4 views are hidden for both
                // layouts below. type2 is made visible after the branch.
                case 4://群炸弹
                    iv_cdItem_redPacket_ll_type.setVisibility(View.GONE);
                    tv_cdItem_redPacket_ll_tip3.setVisibility(View.GONE);
                    tv_cdItem_redPacket_ll_tip4.setVisibility(View.GONE);
                    // When groupType is 1, the card takes the private-style layout and background
                    // with the exclusive label. Otherwise it shows the name line and the recipient
                    // nickname.
                    if (ChatDescAdapter.i(ChatDescAdapter.this).groupType == 1) {
                        tv_cdItem_redPacket_ll_name.setVisibility(View.GONE);
                        layoutParams.topMargin = dpToPx(22);
                        layoutParams.leftMargin = dpToPx(16);
                        ll_red_packet_type.setLayoutParams(layoutParams);
                        tv_cdItem_redPacket_ll_type2.setTextColor(getColor(R.color.im_textColor_D60420));
                        tv_cdItem_redPacket_ll_money.setTextColor(getColor(R.color.im_textColor_D60420));
                        GlideApp.with(AppApplication.getInstance())
                                .load(R.drawable.list_red_packet_private_bg_en)
                                .into(iv_red_item_bg);

                        // These colours repeat the ones set just above, and the status block below
                        // may override them again.
                        tv_cdItem_redPacket_ll_money.setTextColor(getColor(R.color.im_textColor_D60420));
                        tv_cdItem_redPacket_ll_type2.setTextColor(getColor(R.color.im_textColor_D60420));
                        tv_cdItem_redPacket_ll_tip_2.setTextColor(getColor(R.color.im_textColor_D60420));
                        setUnderLineText(getString(R.string.s_cd_redWars_exclusive));
                        if (ex != null) {
                            if (ex.getStatus() == 2) {
                                List<Long> gradUserIds = ex.getGradUserIds();
                                String userID = LoginLogic.getUserID();
                                if (gradUserIds != null && !gradUserIds.isEmpty()) {
                                    if (gradUserIds.contains(Long.parseLong(userID))) {
                                        iv_red_item_bg.setAlpha(0.5f);
                                        tv_cdItem_redPacket_ll_money.setTextColor(getColor(R.color.im_textColor_F79FA5));
                                        tv_cdItem_redPacket_ll_type2.setTextColor(getColor(R.color.im_textColor_F79FA5));
                                        tv_cdItem_redPacket_ll_tip_2.setTextColor(getColor(R.color.im_textColor_F79FA5));
                                        tv_cdItem_redPacket_ll_money.setText(R.string.s_list_redList_grabbed);
                                    } else {
                                        iv_red_item_bg.setAlpha(1f);
                                        tv_cdItem_redPacket_ll_money.setTextColor(getColor(R.color.im_textColor_D60420));
                                        tv_cdItem_redPacket_ll_type2.setTextColor(getColor(R.color.im_textColor_D60420));
                                        tv_cdItem_redPacket_ll_tip_2.setTextColor(getColor(R.color.im_textColor_D60420));
                                    }
                                }
                            } else if (ex.getStatus() == 3) {
                                iv_red_item_bg.setAlpha(0.5f);
                                tv_cdItem_redPacket_ll_money.setTextColor(getColor(R.color.im_textColor_F79FA5));
                                tv_cdItem_redPacket_ll_type2.setTextColor(getColor(R.color.im_textColor_F79FA5));
                                tv_cdItem_redPacket_ll_money.setText(R.string.s_list_redList_grabbed_finish);
                                tv_cdItem_redPacket_ll_tip_2.setTextColor(getColor(R.color.im_textColor_EF999D));
                            } else if (ex.getStatus() == 4) {
                                iv_red_item_bg.setAlpha(0.5f);
                                tv_cdItem_redPacket_ll_money.setTextColor(getColor(R.color.im_textColor_F79FA5));
                                tv_cdItem_redPacket_ll_type2.setTextColor(getColor(R.color.im_textColor_F79FA5));
                                tv_cdItem_redPacket_ll_money.setText(R.string.s_list_redList_over);
                                tv_cdItem_redPacket_ll_tip_2.setTextColor(getColor(R.color.im_textColor_EF999D));
                            } else {
                                iv_red_item_bg.setAlpha(1f);
                                tv_cdItem_redPacket_ll_money.setTextColor(getColor(R.color.im_textColor_D60420));
                                tv_cdItem_redPacket_ll_type2.setTextColor(getColor(R.color.im_textColor_D60420));
                                tv_cdItem_redPacket_ll_tip_2.setTextColor(getColor(R.color.im_textColor_D60420));
                            }
                        }
                    } else {
                        // The name line is shown only in this layout, so it needs the larger 30dp
                        // top margin.
                        tv_cdItem_redPacket_ll_name.setVisibility(View.VISIBLE);
                        tv_cdItem_redPacket_ll_name.setText(getString(R.string.s_cd_redWars_tip_bomb_list));
                        layoutParams.topMargin = dpToPx(30);
                        layoutParams.leftMargin = dpToPx(16);
                        ll_red_packet_type.setLayoutParams(layoutParams);
                        tv_cdItem_redPacket_ll_type2.setTextColor(getColor(R.color.im_textColor_FDE2BD));
                        tv_cdItem_redPacket_ll_money.setTextColor(getColor(R.color.im_textColor_FDE2BD));
                        // The recipient nickname is underlined across its whole length. An empty
                        // nickname gives a zero-length span.
                        String textValue = redPacketMsgBody.getToUserNickName();
                        SpannableString spannableString = new SpannableString(textValue);
                        int end = redPacketMsgBody.getToUserNickName().length();
                        spannableString.setSpan(new UnderlineSpan(), 0, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        tv_cdItem_redPacket_ll_type2.setText(spannableString);
                        GlideApp.with(AppApplication.getInstance())
                                .load(R.drawable.list_red_packet_bg_en)
                                .into(iv_red_item_bg);
                        //color
                        tv_cdItem_redPacket_ll_tip.setTextColor(getColor(R.color.im_textColor_FDE2BD));
                        tv_cdItem_redPacket_ll_tip3.setTextColor(getColor(R.color.im_textColor_FDE2BD));
                        tv_cdItem_redPacket_ll_money.setTextColor(getColor(R.color.im_textColor_FDE2BD));
                        tv_cdItem_redPacket_ll_type2.setTextColor(getColor(R.color.im_textColor_FDE2BD));
                        tv_cdItem_redPacket_ll_name.setTextColor(getColor(R.color.im_textColor_FDE2BD));
                        tv_cdItem_redPacket_ll_tip_2.setTextColor(getColor(R.color.im_textColor_DF333C));
                        if (ex != null) {
                            if (ex.getStatus() == 2) {
                                List<Long> gradUserIds = ex.getGradUserIds();
                                String userID = LoginLogic.getUserID();
                                if (gradUserIds != null && !gradUserIds.isEmpty()) {
                                    if (gradUserIds.contains(Long.parseLong(userID))) {
                                        iv_red_item_bg.setAlpha(0.5f);
                                        tv_cdItem_redPacket_ll_tip.setTextColor(getColor(R.color.im_textColor_FDE2BD));
                                        tv_cdItem_redPacket_ll_tip3.setTextColor(getColor(R.color.im_textColor_FDE2BD));
                                        tv_cdItem_redPacket_ll_type2.setTextColor(getColor(R.color.im_textColor_FDE2BD));
                                        tv_cdItem_redPacket_ll_money.setTextColor(getColor(R.color.im_textColor_FDE2BD));
                                        tv_cdItem_redPacket_ll_name.setTextColor(getColor(R.color.im_textColor_FDE2BD));
                                        tv_cdItem_redPacket_ll_tip_2.setTextColor(getColor(R.color.im_textColor_F79FA5));
                                        tv_cdItem_redPacket_ll_money.setText(R.string.s_list_redList_grabbed);
                                    } else {
                                        iv_red_item_bg.setAlpha(1f);
                                        tv_cdItem_redPacket_ll_tip.setTextColor(getColor(R.color.im_textColor_FDE2BD));
                                        tv_cdItem_redPacket_ll_tip3.setTextColor(getColor(R.color.im_textColor_FDE2BD));
                                        tv_cdItem_redPacket_ll_type2.setTextColor(getColor(R.color.im_textColor_FDE2BD));
                                        tv_cdItem_redPacket_ll_money.setTextColor(getColor(R.color.im_textColor_FDE2BD));
                                        tv_cdItem_redPacket_ll_name.setTextColor(getColor(R.color.im_textColor_FDE2BD));
                                        tv_cdItem_redPacket_ll_tip_2.setTextColor(getColor(R.color.im_textColor_D60420));
                                    }
                                }
                            } else if (ex.getStatus() == 3) {
                                iv_red_item_bg.setAlpha(0.5f);
                                tv_cdItem_redPacket_ll_tip.setTextColor(getColor(R.color.im_textColor_FDE2BD));
                                tv_cdItem_redPacket_ll_tip3.setTextColor(getColor(R.color.im_textColor_FDE2BD));
                                tv_cdItem_redPacket_ll_money.setTextColor(getColor(R.color.im_textColor_FDE2BD));
                                tv_cdItem_redPacket_ll_type2.setTextColor(getColor(R.color.im_textColor_FDE2BD));
                                tv_cdItem_redPacket_ll_name.setTextColor(getColor(R.color.im_textColor_FDE2BD));
                                tv_cdItem_redPacket_ll_money.setText(R.string.s_list_redList_grabbed_finish);
                                tv_cdItem_redPacket_ll_tip_2.setTextColor(getColor(R.color.im_textColor_EF999D));
                            } else if (ex.getStatus() == 4) {
                                iv_red_item_bg.setAlpha(0.5f);
                                tv_cdItem_redPacket_ll_tip.setTextColor(getColor(R.color.im_textColor_FDE2BD));
                                tv_cdItem_redPacket_ll_tip3.setTextColor(getColor(R.color.im_textColor_FDE2BD));
                                tv_cdItem_redPacket_ll_money.setTextColor(getColor(R.color.im_textColor_FDE2BD));
                                tv_cdItem_redPacket_ll_type2.setTextColor(getColor(R.color.im_textColor_FDE2BD));
                                tv_cdItem_redPacket_ll_name.setTextColor(getColor(R.color.im_textColor_FDE2BD));
                                tv_cdItem_redPacket_ll_money.setText(R.string.s_list_redList_over);
                                tv_cdItem_redPacket_ll_tip_2.setTextColor(getColor(R.color.im_textColor_EF999D));
                            } else {
                                iv_red_item_bg.setAlpha(1f);
                                tv_cdItem_redPacket_ll_tip.setTextColor(getColor(R.color.im_textColor_FDE2BD));
                                tv_cdItem_redPacket_ll_tip3.setTextColor(getColor(R.color.im_textColor_FDE2BD));
                                tv_cdItem_redPacket_ll_money.setTextColor(getColor(R.color.im_textColor_FDE2BD));
                                tv_cdItem_redPacket_ll_type2.setTextColor(getColor(R.color.im_textColor_FDE2BD));
                                tv_cdItem_redPacket_ll_name.setTextColor(getColor(R.color.im_textColor_FDE2BD));
                                tv_cdItem_redPacket_ll_tip_2.setTextColor(getColor(R.color.im_textColor_DF333C));
                            }
                        }
                    }
                    // type2 is made visible after both group-type layouts, because each of them
                    // writes text into it.
                    tv_cdItem_redPacket_ll_type2.setVisibility(View.VISIBLE);
                    break;
                // Dice type: shows the dice icon and a per-share amount instead of the total.
                case 5://点数
                    tv_cdItem_redPacket_ll_name.setVisibility(View.GONE);
                    layoutParams.topMargin = dpToPx(16);
                    layoutParams.leftMargin = dpToPx(16);
                    ll_red_packet_type.setLayoutParams(layoutParams);
                    tv_cdItem_redPacket_ll_tip3.setVisibility(View.VISIBLE);
                    iv_cdItem_redPacket_ll_type.setVisibility(View.VISIBLE);
                    iv_cdItem_redPacket_ll_type.setImageResource(R.drawable.icon_dice);
                    tv_cdItem_redPacket_ll_type2.setVisibility(View.GONE);
                    tv_cdItem_redPacket_ll_tip4.setVisibility(View.GONE);
                    //color
                    tv_cdItem_redPacket_ll_tip.setTextColor(getColor(R.color.im_textColor_FDE2BD));
                    tv_cdItem_redPacket_ll_tip3.setTextColor(getColor(R.color.im_textColor_FDE2BD));
                    tv_cdItem_redPacket_ll_money.setTextColor(getColor(R.color.im_textColor_FDE2BD));
                    GlideApp.with(AppApplication.getInstance())
                            .load(R.drawable.list_dice_packet_bg_en)
                            .into(iv_red_item_bg);
                    // The per-share figure uses integer division, so any remainder is dropped. For
                    // example, a total of "1000" split into 3 shares shows 333 ×3. A share count
                    // of zero or less shows 0 and skips the division, so it never divides by zero.
                    int intValue = redPacketMsgBody.getTotalCount() > 0 ? parseAmount(redPacketMsgBody.getTotalAmount()) / redPacketMsgBody.getTotalCount() : 0;
                    tv_cdItem_redPacket_ll_money.setText(CurrencyFormatter.formatPhpAmount(intValue) + "×" + redPacketMsgBody.getTotalCount());
                    if (ex != null) {
                        if (ex.getStatus() == 2) {
                            List<Long> gradUserIds = ex.getGradUserIds();
                            String userID = LoginLogic.getUserID();
                            if (gradUserIds != null && !gradUserIds.isEmpty()) {
                                boolean b1 = gradUserIds.contains(Long.parseLong(userID));
                                // openTime is the number of seconds until opening. It stays 0 when
                                // the body carries no open time, and then the grabbed look follows
                                // membership alone.
                                long openTime = 0;
                                if (redPacketMsgBody.getOpenTime() != 0) {
                                    long l = System.currentTimeMillis() / 1000;
                                    // The current time is divided by 1000 because getOpenTime is
                                    // compared in seconds. For example, an open time of 1000060
                                    // against a clock of 1000000 seconds leaves 60.
                                    openTime = redPacketMsgBody.getOpenTime() - l;
                                }
                                // The faded grabbed state needs both conditions: the user is among
                                // the grabbers, and openTime is exactly 0. Any non-zero
                                // difference, positive or negative, falls through to the
                                // full-opacity branch.
                                if (b1 && openTime == 0) {
                                    iv_red_item_bg.setAlpha(0.5f);
                                    tv_cdItem_redPacket_ll_tip.setTextColor(getColor(R.color.im_textColor_FDE2BD));
                                    tv_cdItem_redPacket_ll_tip3.setTextColor(getColor(R.color.im_textColor_FDE2BD));
                                    tv_cdItem_redPacket_ll_type2.setTextColor(getColor(R.color.im_textColor_FDE2BD));
                                    tv_cdItem_redPacket_ll_money.setTextColor(getColor(R.color.im_textColor_FDE2BD));
                                    tv_cdItem_redPacket_ll_name.setTextColor(getColor(R.color.im_textColor_FDE2BD));
                                    tv_cdItem_redPacket_ll_tip_2.setTextColor(getColor(R.color.im_textColor_F79FA5));
                                    tv_cdItem_redPacket_ll_money.setText(R.string.s_list_redList_grabbed);
                                } else {
                                    iv_red_item_bg.setAlpha(1f);
                                    tv_cdItem_redPacket_ll_tip.setTextColor(getColor(R.color.im_textColor_FDE2BD));
                                    tv_cdItem_redPacket_ll_tip3.setTextColor(getColor(R.color.im_textColor_FDE2BD));
                                    tv_cdItem_redPacket_ll_type2.setTextColor(getColor(R.color.im_textColor_FDE2BD));
                                    tv_cdItem_redPacket_ll_money.setTextColor(getColor(R.color.im_textColor_FDE2BD));
                                    tv_cdItem_redPacket_ll_name.setTextColor(getColor(R.color.im_textColor_FDE2BD));
                                    tv_cdItem_redPacket_ll_tip_2.setTextColor(getColor(R.color.im_textColor_D60420));
                                }
                            }
                        } else if (ex.getStatus() == 3) {
                            iv_red_item_bg.setAlpha(0.5f);
                            tv_cdItem_redPacket_ll_tip.setTextColor(getColor(R.color.im_textColor_FDE2BD));
                            tv_cdItem_redPacket_ll_tip3.setTextColor(getColor(R.color.im_textColor_FDE2BD));
                            tv_cdItem_redPacket_ll_money.setTextColor(getColor(R.color.im_textColor_FDE2BD));
                            tv_cdItem_redPacket_ll_type2.setTextColor(getColor(R.color.im_textColor_FDE2BD));
                            tv_cdItem_redPacket_ll_name.setTextColor(getColor(R.color.im_textColor_FDE2BD));
                            tv_cdItem_redPacket_ll_money.setText(R.string.s_cd_redWars_time_open);
                            tv_cdItem_redPacket_ll_tip_2.setTextColor(getColor(R.color.im_textColor_EF999D));
                        } else if (ex.getStatus() == 4) {
                            iv_red_item_bg.setAlpha(0.5f);
                            tv_cdItem_redPacket_ll_tip.setTextColor(getColor(R.color.im_textColor_FDE2BD));
                            tv_cdItem_redPacket_ll_tip3.setTextColor(getColor(R.color.im_textColor_FDE2BD));
                            tv_cdItem_redPacket_ll_money.setTextColor(getColor(R.color.im_textColor_FDE2BD));
                            tv_cdItem_redPacket_ll_type2.setTextColor(getColor(R.color.im_textColor_FDE2BD));
                            tv_cdItem_redPacket_ll_name.setTextColor(getColor(R.color.im_textColor_FDE2BD));
                            // For dice at status 4, the text depends on whether anyone grabbed. A
                            // null or empty grabber list shows the over string. Otherwise it shows
                            // the same time-open string used for status 3.
                            List<Long> gradUserIds1 = ex.getGradUserIds();
                            if (gradUserIds1 == null || gradUserIds1.isEmpty()) {
                                tv_cdItem_redPacket_ll_money.setText(R.string.s_list_redList_over);
                            } else {
                                tv_cdItem_redPacket_ll_money.setText(R.string.s_cd_redWars_time_open);
                            }
                            tv_cdItem_redPacket_ll_tip_2.setTextColor(getColor(R.color.im_textColor_EF999D));
                        } else {
                            iv_red_item_bg.setAlpha(1f);
                            tv_cdItem_redPacket_ll_tip.setTextColor(getColor(R.color.im_textColor_FDE2BD));
                            tv_cdItem_redPacket_ll_tip3.setTextColor(getColor(R.color.im_textColor_FDE2BD));
                            tv_cdItem_redPacket_ll_money.setTextColor(getColor(R.color.im_textColor_FDE2BD));
                            tv_cdItem_redPacket_ll_type2.setTextColor(getColor(R.color.im_textColor_FDE2BD));
                            tv_cdItem_redPacket_ll_name.setTextColor(getColor(R.color.im_textColor_FDE2BD));
                            tv_cdItem_redPacket_ll_tip_2.setTextColor(getColor(R.color.im_textColor_DF333C));
                        }
                    }
                    break;
                // Group dice type: mirrors the non-exclusive group bomb layout. It has a name line
                // with the dice tip, an underlined recipient nickname and the red background.
                case 6://点数群
                    iv_cdItem_redPacket_ll_type.setVisibility(View.GONE);
                    tv_cdItem_redPacket_ll_tip3.setVisibility(View.GONE);
                    tv_cdItem_redPacket_ll_tip4.setVisibility(View.GONE);
                    tv_cdItem_redPacket_ll_name.setVisibility(View.VISIBLE);
                    tv_cdItem_redPacket_ll_name.setText(getString(R.string.s_cd_redWars_tip_dice_list));
                    layoutParams.topMargin = dpToPx(30);
                    layoutParams.leftMargin = dpToPx(16);
                    ll_red_packet_type.setLayoutParams(layoutParams);
                    tv_cdItem_redPacket_ll_type2.setTextColor(getColor(R.color.im_textColor_FDE2BD));
                    tv_cdItem_redPacket_ll_money.setTextColor(getColor(R.color.im_textColor_FDE2BD));
                    // The whole nickname is underlined, the same way as in the group bomb layout.
                    String textValue1 = redPacketMsgBody.getToUserNickName();
                    SpannableString spannableString1 = new SpannableString(textValue1);
                    int length1 = redPacketMsgBody.getToUserNickName().length();
                    spannableString1.setSpan(new UnderlineSpan(), 0, length1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    tv_cdItem_redPacket_ll_type2.setText(spannableString1);

                    GlideApp.with(AppApplication.getInstance())
                            .load(R.drawable.list_red_packet_bg_en)
                            .into(iv_red_item_bg);
                    //color
                    tv_cdItem_redPacket_ll_tip.setTextColor(getColor(R.color.im_textColor_FDE2BD));
                    tv_cdItem_redPacket_ll_tip3.setTextColor(getColor(R.color.im_textColor_FDE2BD));
                    tv_cdItem_redPacket_ll_money.setTextColor(getColor(R.color.im_textColor_FDE2BD));
                    tv_cdItem_redPacket_ll_type2.setTextColor(getColor(R.color.im_textColor_FDE2BD));
                    tv_cdItem_redPacket_ll_name.setTextColor(getColor(R.color.im_textColor_FDE2BD));
                    tv_cdItem_redPacket_ll_tip_2.setTextColor(getColor(R.color.im_textColor_DF333C));
                    if (ex != null) {
                        if (ex.getStatus() == 2) {
                            List<Long> gradUserIds = ex.getGradUserIds();
                            String userID = LoginLogic.getUserID();
                            if (gradUserIds != null && !gradUserIds.isEmpty()) {
                                if (gradUserIds.contains(Long.parseLong(userID))) {
                                    iv_red_item_bg.setAlpha(0.5f);
                                    tv_cdItem_redPacket_ll_tip.setTextColor(getColor(R.color.im_textColor_FDE2BD));
                                    tv_cdItem_redPacket_ll_tip3.setTextColor(getColor(R.color.im_textColor_FDE2BD));
                                    tv_cdItem_redPacket_ll_type2.setTextColor(getColor(R.color.im_textColor_FDE2BD));
                                    tv_cdItem_redPacket_ll_money.setTextColor(getColor(R.color.im_textColor_FDE2BD));
                                    tv_cdItem_redPacket_ll_name.setTextColor(getColor(R.color.im_textColor_FDE2BD));
                                    tv_cdItem_redPacket_ll_tip_2.setTextColor(getColor(R.color.im_textColor_F79FA5));
                                    tv_cdItem_redPacket_ll_money.setText(R.string.s_list_redList_grabbed);
                                } else {
                                    iv_red_item_bg.setAlpha(1f);
                                    tv_cdItem_redPacket_ll_tip.setTextColor(getColor(R.color.im_textColor_FDE2BD));
                                    tv_cdItem_redPacket_ll_tip3.setTextColor(getColor(R.color.im_textColor_FDE2BD));
                                    tv_cdItem_redPacket_ll_type2.setTextColor(getColor(R.color.im_textColor_FDE2BD));
                                    tv_cdItem_redPacket_ll_money.setTextColor(getColor(R.color.im_textColor_FDE2BD));
                                    tv_cdItem_redPacket_ll_name.setTextColor(getColor(R.color.im_textColor_FDE2BD));
                                    tv_cdItem_redPacket_ll_tip_2.setTextColor(getColor(R.color.im_textColor_D60420));
                                }
                            }
                        } else if (ex.getStatus() == 3) {
                            iv_red_item_bg.setAlpha(0.5f);
                            tv_cdItem_redPacket_ll_tip.setTextColor(getColor(R.color.im_textColor_FDE2BD));
                            tv_cdItem_redPacket_ll_tip3.setTextColor(getColor(R.color.im_textColor_FDE2BD));
                            tv_cdItem_redPacket_ll_money.setTextColor(getColor(R.color.im_textColor_FDE2BD));
                            tv_cdItem_redPacket_ll_type2.setTextColor(getColor(R.color.im_textColor_FDE2BD));
                            tv_cdItem_redPacket_ll_name.setTextColor(getColor(R.color.im_textColor_FDE2BD));
                            tv_cdItem_redPacket_ll_money.setText(R.string.s_list_redList_grabbed_finish);
                            tv_cdItem_redPacket_ll_tip_2.setTextColor(getColor(R.color.im_textColor_EF999D));
                        } else if (ex.getStatus() == 4) {
                            iv_red_item_bg.setAlpha(0.5f);
                            tv_cdItem_redPacket_ll_tip.setTextColor(getColor(R.color.im_textColor_FDE2BD));
                            tv_cdItem_redPacket_ll_tip3.setTextColor(getColor(R.color.im_textColor_FDE2BD));
                            tv_cdItem_redPacket_ll_money.setTextColor(getColor(R.color.im_textColor_FDE2BD));
                            tv_cdItem_redPacket_ll_type2.setTextColor(getColor(R.color.im_textColor_FDE2BD));
                            tv_cdItem_redPacket_ll_name.setTextColor(getColor(R.color.im_textColor_FDE2BD));
                            tv_cdItem_redPacket_ll_money.setText(R.string.s_list_redList_over);
                            tv_cdItem_redPacket_ll_tip_2.setTextColor(getColor(R.color.im_textColor_EF999D));
                        } else {
                            iv_red_item_bg.setAlpha(1f);
                            tv_cdItem_redPacket_ll_tip.setTextColor(getColor(R.color.im_textColor_FDE2BD));
                            tv_cdItem_redPacket_ll_tip3.setTextColor(getColor(R.color.im_textColor_FDE2BD));
                            tv_cdItem_redPacket_ll_money.setTextColor(getColor(R.color.im_textColor_FDE2BD));
                            tv_cdItem_redPacket_ll_type2.setTextColor(getColor(R.color.im_textColor_FDE2BD));
                            tv_cdItem_redPacket_ll_name.setTextColor(getColor(R.color.im_textColor_FDE2BD));
                            tv_cdItem_redPacket_ll_tip_2.setTextColor(getColor(R.color.im_textColor_DF333C));
                        }
                    }
                    // type2 is shown last because the nickname was written into it above.
                    tv_cdItem_redPacket_ll_type2.setVisibility(View.VISIBLE);
                    break;
            }

            // The avatar click target and the grab records are bound only when the extension is
            // present.
            if (ex != null) {
                //头像点击跳转
                iv_cdItem_redPacket_avatar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping the avatar opens the contact page for the sender ID held in the
                        // extension.
                        ContactInfoActivity.start(getContext(), ex.getSendID());
                    }
                });
                List<DataProcessor.GrabInfoModel> grabInfo = ex.getGrabInfos();
                // With at least one grab record, the records adapter receives the list and the
                // expand menu is shown. Whether the list itself shows depends on the stored
                // expansion state.
                if (grabInfo != null && !grabInfo.isEmpty()) {
                    mAdapter.setData(grabInfo);
                    ll_cdItem_redPacket_menu.setVisibility(View.VISIBLE);
                    mAdapter.notifyItemChanged(adapterPosition);
                    // When this is the last item, the list is scrolled to the bottom so newly
                    // shown records are not cut off.
                    if (adapterPosition == getItemCount() - 1) {
                        ChatDescAdapter.m(ChatDescAdapter.this).scrollToBottom();
                    }
                    // The expansion state is stored by adapter position and defaults to collapsed.
                    // The menu text switches between the two strings to match it.
                    boolean isExpanded = ChatDescAdapter.k(ChatDescAdapter.this).get(adapterPosition, false);
                    rv_cdItem_redPacket_records.setVisibility(isExpanded ? View.VISIBLE : View.GONE);
                    tv_cdItem_redPacket_menu.setText(isExpanded ? getString(R.string.s_cd_rd_tip_6) : getString(R.string.s_cd_rd_tip_5));
                    ll_cdItem_redPacket_menu.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (ChatDescAdapter.h(ChatDescAdapter.this)) {
                                // The state is read again at click time, since it may have changed
                                // after this holder was bound.
                                boolean isExpanded = ChatDescAdapter.k(ChatDescAdapter.this).get(adapterPosition, false);
                                ChatDescAdapter.k(ChatDescAdapter.this).put(adapterPosition, !isExpanded); // 切换状态
                                // The "toggle_redpacket_expand" payload lets a payload-aware bind
                                // update only the expansion state. Without it, the whole card
                                // would be rebound.
                                notifyItemChanged(adapterPosition, "toggle_redpacket_expand"); // 使用 Payloads 通知更新
                                // The list scrolls to the bottom only when expanding the last
                                // item, so collapsing does not move the list.
                                if (!isExpanded && adapterPosition == getItemCount() - 1) {
                                    ChatDescAdapter.m(ChatDescAdapter.this).scrollToBottom();
                                }
                            }
                        }
                    });
                } else {
                    // The records are cleared and both views hidden so a recycled holder does not
                    // show another message's grab list.
                    mAdapter.setData(new ArrayList<>());
                    rv_cdItem_redPacket_records.setVisibility(View.GONE);
                    ll_cdItem_redPacket_menu.setVisibility(View.GONE);
                }

            }

            // 设置内容区域点击和长按事件
            iv_cdItem_redPacket_ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The click uses the holder's current position, not the bound one, because
                    // items may have moved since binding. NO_POSITION is skipped.
                    int position = getViewHolderPosition();
                    if (position != RecyclerView.NO_POSITION && ChatDescAdapter.n(ChatDescAdapter.this) != null) {
                        ChatDescAdapter.n(ChatDescAdapter.this).onContentClick(position);
                    }
                }
            });
            // 长按事件
            iv_cdItem_redPacket_ll.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    int position = getViewHolderPosition();
                    if (position != RecyclerView.NO_POSITION && ChatDescAdapter.n(ChatDescAdapter.this) != null) {
                        ChatDescAdapter.n(ChatDescAdapter.this).onContentLongClick(iv_cdItem_redPacket_ll, position);
                    }
                    // Returning true consumes the long press, so a plain click is not also
                    // delivered.
                    return true; // 消费事件
                }
            });
            // onBindSpecial runs last, so anything it sets overrides the shared binding above.
            onBindSpecial(message, adapterPosition);
        }

        /**
         * This turns the amount string into whole units for display and division. A non-numeric
         * value or a decimal such as "12.50" returns 0. A null value also returns 0, because
         * Integer.parseInt reports null as a NumberFormatException.
         */
        private int parseAmount(String amount) {
            try {
                return Integer.parseInt(amount);
            } catch (NumberFormatException e) {
                return 0;
            }
        }

    }

}
