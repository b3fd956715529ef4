package com.gardera.daxin.ui_im.adapter;

import android.content.Context;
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.blankj.utilcode.util.GsonUtils;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.hjq.base.action.OnDebouncedClickListener;
import com.hjq.shape.view.ShapeTextView;
import com.gardera.daxin.R;
import com.gardera.daxin.app.AppAdapter;
import com.gardera.daxin.app.AppApplication;
import com.gardera.daxin.http.glide.GlideApp;
import com.gardera.daxin.ui_im.activity.contact.ContactInfoActivity;
import com.gardera.daxin.ui_im.entity.EX;
import com.gardera.daxin.ui_im.entity.NewMemberInfos;
import com.gardera.daxin.ui_im.logic.ChatLogic;
import com.gardera.daxin.utils.IMTimeUtils;
import com.gardera.daxin.utils.JsonParserUtil;
import com.gardera.daxin.utils.LogUtil;
import io.openim.android.sdk.models.CustomElem;
import io.openim.android.sdk.models.Message;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public final class ChatDescAdapter extends AppAdapter<Object> {

    /**
     * Row for messages that can expand to list joined members. The nested list adapter is created
     * once per holder and reused across binds.
     */
    public final class ExpandMessageHolder extends AppViewHolder {
        protected TextView tv_cdItem_expand_text;
        protected TextView tv_cdItem_expand_button;
        protected MemberJoinedAdapter mAdapter;
        protected RecyclerView rv_cdItem_expand_records;

        public ExpandMessageHolder(){
            super(R.layout.item_chat_desc_expand_message);

            tv_cdItem_expand_text = findViewById(R.id.tv_cdItem_expand_text);
            tv_cdItem_expand_button = findViewById(R.id.tv_cdItem_expand_button);
            rv_cdItem_expand_records = findViewById(R.id.rv_cdItem_expand_records);

            // Set up the list of joined members
            mAdapter = new MemberJoinedAdapter(getContext());
            rv_cdItem_expand_records.setLayoutManager(new LinearLayoutManager(getContext()));
            rv_cdItem_expand_records.setAdapter(mAdapter);
        }

        @Override
        public void onBindView(int position) {
            Message message = (Message) getItem(position);
            if (message == null) return;

            // Parse the extension payload of the message
            EX exMessage = JsonParserUtil.safeExParseFromMessage(message);
            if (exMessage != null && exMessage.getType() == 21) {
                // Only type 21 messages carry a member list in the custom element data. Other
                // types fall through to onBindSpecial.
                NewMemberInfos memberInfos = (NewMemberInfos) GsonUtils.fromJson(message.getCustomElem().getData(), NewMemberInfos.class);
                List<String> infos = memberInfos.getInfos();

                if (infos != null && !infos.isEmpty()) {
                    // Collapsible message
                    mAdapter.setData(infos);
                    // The list is hidden first, so a recycled holder never briefly shows the
                    // previous row's expanded list before the saved state is applied.
                    rv_cdItem_expand_records.setVisibility(View.GONE);
                    // Expand state is kept per adapter position, not per message, and defaults to
                    // collapsed. Inserting or removing rows above this one shifts which row reads
                    // as expanded.
                    boolean mExpand = ChatDescAdapter.j(ChatDescAdapter.this).get(position, false);
                    rv_cdItem_expand_records.setVisibility(mExpand ? View.VISIBLE : View.GONE);

                    tv_cdItem_expand_button.setText(mExpand ? getString(R.string.s_cd_rd_tip_6) : getString(R.string.s_cd_rd_tip_5));
                    tv_cdItem_expand_button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The toggle only happens when this adapter-level flag is true.
                            // Otherwise the click is ignored and the state is left unchanged.
                            if (ChatDescAdapter.h(ChatDescAdapter.this)) {
                                boolean newState = !ChatDescAdapter.j(ChatDescAdapter.this).get(position, false);
                                ChatDescAdapter.j(ChatDescAdapter.this).put(position, newState);
                                // The payload string lets a partial rebind tell this toggle apart
                                // from a full data change. The same position is rebound and reads
                                // the new state.
                                notifyItemChanged(position, "toggle_notice_expand");
                                // Keep the expanded last item in view
                                if (newState && position == getItemCount() - 1) {
                                    ChatDescAdapter.m(ChatDescAdapter.this).scrollToBottom();
                                }
                            }
                        }
                    });


                } else {
                    // Not a collapsible message
                    mAdapter.setData(new ArrayList<>());
                    rv_cdItem_expand_records.setVisibility(View.GONE);
                }
            }

            // This runs for every message that is not null, whatever its type, so subclasses or
            // callers can add binding. Here it does nothing.
            onBindSpecial(message, position);
        }

      

        @Override
        public void onRecycled() {
            super.onRecycled();
        }

        /**
         * Hook called at the end of every bind. It is empty by default.
         */
        public void onBindSpecial(Message message, int position) {
        }
    }

    /**
     * Shared view lookups for red packet rows. The layout passed in must contain every ID looked
     * up here, or the fields stay null.
     */
    public abstract class BaseRedPacketHolder extends AppViewHolder {

        protected boolean isShow = false;
        protected ShapeTextView tv_cdItem_redPacket_time;
        protected ImageView iv_cdItem_redPacket_avatar;
        protected ImageView iv_red_item_bg;
        protected ImageView iv_vip_image;
        protected LinearLayout ll_red_packet_type,ll_cdItem_redPacket_menu;
        protected ShapeTextView tv_cdItem_redPacket_detail,tv_cdItem_redPacket_menu;
        protected GrabRedRecordAdapter mAdapter;
        protected RecyclerView rv_cdItem_redPacket_records;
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

        public BaseRedPacketHolder(int layoutResId) {
            super(layoutResId);
            tv_cdItem_redPacket_time = findViewById(R.id.tv_cdItem_redPacket_time);
            iv_cdItem_redPacket_avatar = findViewById(R.id.iv_cdItem_redPacket_avatar);
            iv_red_item_bg = findViewById(R.id.iv_red_item_bg);
            iv_vip_image = findViewById(R.id.iv_vip_image);
            ll_red_packet_type = findViewById(R.id.ll_red_packet_type);
            ll_cdItem_redPacket_menu = findViewById(R.id.ll_cdItem_redPacket_menu);
            tv_cdItem_redPacket_detail = findViewById(R.id.tv_cdItem_redPacket_detail);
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

            // Set up the list of grab records
            mAdapter = new GrabRedRecordAdapter(getContext());
            rv_cdItem_redPacket_records.setLayoutManager(new LinearLayoutManager(getContext()));
            rv_cdItem_redPacket_records.setAdapter(mAdapter);
        }

        /**
         * Converts dp to px.
         */
        private int dpToPx(int dp) {
            // Density scales dp to pixels, and the result is rounded to the nearest pixel. With
            // density 2.75 and 10 dp, that gives 27.5, which rounds to 28 px.
            float px = getResources().getDisplayMetrics().density * dp;
            return Math.round(px);
        }

        /**
         * Sets the tip text with the given part underlined.
         * 
         * @param text the part to underline
         */
        private void setUnderLineText(String text) {
            StringBuilder stringBuilder = new StringBuilder();
            
            // The text is built as tip, space, the given text, space, then the tail tip. For a
            // 5-character tip and text "abc", the underline normally covers indices 6 to 9.
            stringBuilder.append(getString(R.string.s_cd_rd_tip)).append(" ").append(text).append(" ").append(getString(R.string.s_cd_rd_tip_3));
            
            SpannableString spannableString = new SpannableString(stringBuilder.toString());
            
            // Locate the text and underline it
            int startIndex = stringBuilder.indexOf(text);
            if (startIndex >= 0) {
                int endIndex = startIndex + text.length();
                
                spannableString.setSpan(new UnderlineSpan(), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            
            tv_cdItem_redPacket_ll_type2.setText(spannableString);
        }
    }

    /**
     * Left-side grand-prize row, with sender avatar, name and optional VIP badge.
     */
    public final class ViewLeftGrandPrizeHolder extends AppViewHolder {
      /**
       * This field initializer runs after the superclass constructor has inflated the layout, so
       * the lookup already finds the view.
       */
      protected TextView tv_cdItem_nm_time = findViewById(R.id.item_cd_grand_prize_time);
        private TextView item_grand_prize_ds;
        private ImageView item_iv_grand_prize_img;
        private ImageView iv_cdItem_grand_prize_avatar;
        private ImageView iv_vip_image;
        private final ShapeTextView tv_cdItem_grand_prize_name;
        private final TextView tv_cdItem_grand_prize_level;

        public ViewLeftGrandPrizeHolder() {
            super(R.layout.item_chat_desc_grand_prize_l);
            item_grand_prize_ds = findViewById(R.id.item_grand_prize_ds);
            item_iv_grand_prize_img = findViewById(R.id.item_iv_grand_prize_img);
            iv_cdItem_grand_prize_avatar = findViewById(R.id.iv_cdItem_grand_prize_avatar);
            iv_vip_image = findViewById(R.id.iv_vip_image);
            tv_cdItem_grand_prize_name = findViewById(R.id.tv_cdItem_grand_prize_name);
            tv_cdItem_grand_prize_level = findViewById(R.id.tv_cdItem_grand_prize_level);
        }

        @Override
        public void onBindView(int position) {
            Message message = (Message) getItem(position);
            if (message == null) return;

            // Parse the extension payload of the message
            EX exMessage = JsonParserUtil.safeExParseFromMessage(message);
            // Type 10 marks a grand-prize message. Other types leave every view as the recycled
            // holder last set it.
            if (exMessage != null && exMessage.getType() == 10) {

                CustomElem customElem = message.getCustomElem();
                LogUtil.i(LogUtil.IM,"\u663e\u793a\u4e2d\u5927\u5956\u4fe1\u606f|customElem|"+GsonUtils.toJson(customElem));
                if (customElem != null && customElem.getData() != null) {
                    LogUtil.i(LogUtil.IM,"\u663e\u793a\u4e2d\u5927\u5956\u4fe1\u606f|customElem|"+GsonUtils.toJson(customElem));
                    try{
                        String data = customElem.getData();
                        JSONObject jsonObject = new JSONObject(data);
                        // optString yields an empty string when "content" is absent, so the text
                        // is cleared rather than left stale.
                        item_grand_prize_ds.setText(jsonObject.optString("content"));

                    } catch (Exception e) {
                        LogUtil.e(LogUtil.IM, "\u89e3\u6790\u4e2d\u5927\u5956\u4fe1\u606f\u5931\u8d25: " + e.getMessage());
                    }
                }

                // The time text is set even when the custom element or its data is null.
                String timeText = IMTimeUtils.formatPhTime(message.getSendTime());
                tv_cdItem_nm_time.setText(timeText);

                // Sender info
                tv_cdItem_grand_prize_name.setText(exMessage.getSenderNickname());

                if(exMessage.getCustomerInfo() != null && exMessage.getCustomerInfo().isCustomer()){
                    // The application context is used for loading, so the request is not tied to
                    // the lifecycle of any single screen.
                    GlideApp.with(AppApplication.getInstance())
                            .load(R.drawable.icon_chat_service)
                            .transform(new MultiTransformation<>(new CenterCrop(), new CircleCrop()))
                            .into(iv_cdItem_grand_prize_avatar);
                }else{
                    String headPicture = ChatLogic.getHeadPicture(message);
                    GlideApp.with(AppApplication.getInstance())
                            .load(TextUtils.isEmpty(headPicture) ? (Object) R.drawable.icon_default_avatar : (Object) headPicture)
                            .placeholder(R.drawable.icon_default_avatar)
                            .error(R.drawable.icon_default_avatar)
                            .transform(new MultiTransformation<>(new CenterCrop(), new CircleCrop()))
                            .into(iv_cdItem_grand_prize_avatar);
                }

                // The VIP badge needs all four conditions: this adapter-level flag must be false;
                // the sender must have a current or original VIP level above 0; the sender must
                // not be the configured service ID while the service mode is on; and the sender
                // must not be marked as a customer.
                if (!ChatDescAdapter.l(ChatDescAdapter.this) && (exMessage.getVip() > 0 || exMessage.getOriginalVip()>0) &&
                    (!ChatDescAdapter.i(ChatDescAdapter.this).isService
                        || !message.getSendID().equals(ChatDescAdapter.i(ChatDescAdapter.this).ServiceId)) &&
                    !(exMessage.getCustomerInfo() != null && exMessage.getCustomerInfo().isCustomer())) {
                    iv_vip_image.setVisibility(View.VISIBLE);
                    tv_cdItem_grand_prize_level.setVisibility(View.VISIBLE);

                    // A current level of 0 with an original level above 0 is shown in gray with
                    // the original level. For example, original 3 shows "V3".
                    if(exMessage.getVip()==0&&exMessage.getOriginalVip()>0){
                        // Lapsed VIP
                        iv_vip_image.setImageDrawable(getDrawable(R.drawable.icon_chat_desc_vip_gray));
                        tv_cdItem_grand_prize_level.setBackground(getDrawable(R.drawable.icon_chat_desc_name_vip_gray));
                        tv_cdItem_grand_prize_level.setText(new StringBuilder("V").append(exMessage.getOriginalVip()));
                        tv_cdItem_grand_prize_level.setTextColor(getColor(R.color.im_textColor_BBBBBB));
                    }else{
                        // VIP member
                        iv_vip_image.setImageDrawable(getDrawable(R.drawable.icon_chat_desc_vip));
                        tv_cdItem_grand_prize_level.setBackground(getDrawable(R.drawable.icon_chat_desc_name_vip));
                        // Otherwise the current level is shown. When both levels are above 0, the
                        // current level wins.
                        tv_cdItem_grand_prize_level.setText(new StringBuilder("V").append(exMessage.getVip()));
                        tv_cdItem_grand_prize_level.setTextColor(getColor(R.color.im_textColor_ECC15B));
                    }
                   
                } else {
                    // Both badge views are hidden explicitly, so recycled rows do not keep a
                    // previous sender's badge.
                    iv_vip_image.setVisibility(View.GONE);
                    tv_cdItem_grand_prize_level.setVisibility(View.GONE);
                }
            }

            // The content click is wired for every message type, not only type 10. The debounced
            // listener drops rapid repeat taps.
            item_iv_grand_prize_img.setOnClickListener(new OnDebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    // -1 means the holder no longer has a position, for example while it is being
                    // removed, so the click is dropped.
                    int position = getViewHolderPosition();
                    if (position != -1 && ChatDescAdapter.n(ChatDescAdapter.this) != null) {
                        ChatDescAdapter.n(ChatDescAdapter.this).onContentClick(position);
                    }
                }
            });

            iv_cdItem_grand_prize_avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Service and customer-service senders do not open the contact page
                    if (!ChatDescAdapter.i(ChatDescAdapter.this).isService
                            || !message.getSendID().equals(ChatDescAdapter.i(ChatDescAdapter.this).ServiceId)) {
                        if (exMessage == null || exMessage.getCustomerInfo() == null || !exMessage.getCustomerInfo().isCustomer()) {
                            ContactInfoActivity.start(getContext(), exMessage.getSendID());
                        }
                    }
                }
            });
        }
    }
    /**
     * Right-side grand-prize row. It shows description and time only, with no avatar, name or VIP
     * badge.
     */
    public final class ViewGrandPrizeHolder extends AppViewHolder {


        private TextView item_grand_prize_ds;
        private ImageView item_iv_grand_prize_img;
        protected TextView itme_grand_prize_time;

        public ViewGrandPrizeHolder() {
            super(R.layout.item_chat_desc_grand_prize_r);
            item_grand_prize_ds = findViewById(R.id.item_grand_prize_ds);
            item_iv_grand_prize_img = findViewById(R.id.item_iv_grand_prize_img);
            itme_grand_prize_time = findViewById(R.id.item_cd_grand_prize_time);
        }


        @Override
        public void onBindView(int position) {
            Message message = (Message) getItem(position);
            if (message == null) return;

            // Parse the extension payload of the message
            EX exMessage = JsonParserUtil.safeExParseFromMessage(message);
            // Only type 10 fills the description and time. For other types the recycled values
            // stay.
            if (exMessage != null && exMessage.getType() == 10) {
                CustomElem customElem = message.getCustomElem();
                if (customElem!=null && customElem.getData()!=null) {
                    LogUtil.i(LogUtil.IM,"\u663e\u793a\u6211\u4e2d\u5927\u5956\u4fe1\u606f|customElem|"+GsonUtils.toJson(customElem));
                    try {
                        String data = customElem.getData();
                        JSONObject jsonObject = new JSONObject(data);
                        item_grand_prize_ds.setText(jsonObject.optString("content"));

                    } catch (Exception e) {
                        LogUtil.e(LogUtil.IM, "\u89e3\u6790\u4e2d\u5927\u5956\u4fe1\u606f\u5931\u8d25: " + e.getMessage());
                    }
                }

                String timeText = IMTimeUtils.formatPhTime(message.getSendTime());
                // The send time goes through the same formatter as the left-side row, so both
                // sides show the same format.
                itme_grand_prize_time.setText(timeText);
            }

            // Same content click as the left-side row. It reads the live holder position at click
            // time rather than the bound position.
            item_iv_grand_prize_img.setOnClickListener(new OnDebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    int position = getViewHolderPosition();
                    if (position != -1 && ChatDescAdapter.n(ChatDescAdapter.this) != null) {
                        ChatDescAdapter.n(ChatDescAdapter.this).onContentClick(position);
                    }
                }
            });



        }
    }
}
