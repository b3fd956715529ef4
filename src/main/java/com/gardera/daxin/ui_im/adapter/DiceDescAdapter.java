/*
 * Binds red packet records into item_dice_desc rows. Each row shows a round avatar, the nickname,
 * a formatted grab time, a VIP badge and a result section. The result section has three outcomes:
 * an amount of -1 shows a fixed string, state 0 styles the row in the win color, and state 1
 * styles it in the lose color. Holders are reused, so every bind sets or resets visibility on the
 * views it may change rather than relying on earlier state.
 */
package com.gardera.daxin.ui_im.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.hjq.shape.view.ShapeTextView;
import com.gardera.daxin.R;
import com.gardera.daxin.app.AppAdapter;
import com.gardera.daxin.http.api_im.redPacket.RedPacketInfApi;
import com.gardera.daxin.http.glide.GlideApp;
import com.gardera.daxin.utils.CurrencyFormatter;
import com.gardera.daxin.utils.IMTimeUtils;

public final class DiceDescAdapter extends AppAdapter<RedPacketInfApi.RedPacketRecord> {

    public DiceDescAdapter(Context context) {
        super(context);
    }

    @NonNull
    @Override
    public AppViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder();
    }

    public final class ViewHolder extends AppAdapter<RedPacketInfApi.RedPacketRecord>.AppViewHolder {

        private final AppCompatImageView iv_rdDesc_item_avatar;
        private final AppCompatTextView tv_rdDesc_item_name;
        private final AppCompatTextView tv_rdDesc_item_time;
        private final AppCompatTextView tv_rdDesc_item_result;
        private final AppCompatImageView iv_rdDesc_item_flag;
        private final AppCompatTextView tv_rdDesc_item_amount;
        private final ShapeTextView tv_rdDesc_item_dice;
        private final ImageView iv_vip_image;
        private final TextView tv_rdDesc_item_level;

        private ViewHolder() {
            super(R.layout.item_dice_desc);
            iv_rdDesc_item_avatar = findViewById(R.id.iv_rdDesc_item_avatar);
            tv_rdDesc_item_name = findViewById(R.id.tv_rdDesc_item_name);
            tv_rdDesc_item_time = findViewById(R.id.tv_rdDesc_item_time);
            tv_rdDesc_item_result = findViewById(R.id.tv_rdDesc_item_result);
            iv_rdDesc_item_flag = findViewById(R.id.iv_rdDesc_item_flag);
            tv_rdDesc_item_amount = findViewById(R.id.tv_rdDesc_item_amount);
            tv_rdDesc_item_dice = findViewById(R.id.tv_rdDesc_item_dice);
            iv_vip_image = findViewById(R.id.iv_vip_image);
            tv_rdDesc_item_level = findViewById(R.id.tv_rdDesc_item_level);
        }

        @Override
        public void onBindView(int position) {
            // The avatar load below uses the default avatar both while loading and on error. It
            // center-crops before the circle crop, so non-square images fill the circle.
            final RedPacketInfApi.RedPacketRecord itemData = getItem(position);
            // 头像
            GlideApp.with(getContext())
                    .load(itemData.getAvatorimg())
                    .placeholder(R.drawable.icon_default_avatar)
                    .error(R.drawable.icon_default_avatar)
                    .transform(new MultiTransformation<>(new CenterCrop(), new CircleCrop()))
                    .into(iv_rdDesc_item_avatar);

            // getGrabTime() must hold only digits. The next step parses it with Long.parseLong,
            // which throws NumberFormatException otherwise, before IMTimeUtils formats it with the
            // pattern shown.
            tv_rdDesc_item_name.setText(itemData.getNickname());
            // 时间戳转日期
            tv_rdDesc_item_time.setText(IMTimeUtils.formatServerToLocal(Long.parseLong(itemData.getGrabTime()), "yyyy-MM-dd HH:mm:ss"));

            // Badge and level are hidden for online-version records, and when neither the current
            // nor the original VIP level is above zero. Otherwise both are shown and fully
            // restyled on this bind.
            if (itemData.isOnlineVersion()|| (itemData.getVip()<=0&&itemData.getOriginalVip()<=0)){
                iv_vip_image.setVisibility(View.GONE);
                tv_rdDesc_item_level.setVisibility(View.GONE);
            }else {
                iv_vip_image.setVisibility(View.VISIBLE);
                tv_rdDesc_item_level.setVisibility(View.VISIBLE);
                // Gray styling applies only when the current level is exactly 0 and an original
                // level is above zero. For example, vip 0 with originalVip 3 gives a gray V3,
                // while vip 2 with originalVip 3 falls to the gold branch and shows V2.
                if (itemData.getVip()==0&&itemData.getOriginalVip() > 0){
                    iv_vip_image.setImageDrawable(getDrawable(R.drawable.icon_chat_desc_vip_gray));
                    tv_rdDesc_item_level.setBackground(getDrawable(R.drawable.icon_chat_desc_name_vip_gray));
                    tv_rdDesc_item_level.setText("V" + itemData.getOriginalVip());
                    tv_rdDesc_item_level.setTextColor(getColor(R.color.im_textColor_BBBBBB));
                }else {
                    iv_vip_image.setImageDrawable(getDrawable(R.drawable.icon_chat_desc_vip));
                    tv_rdDesc_item_level.setBackground(getDrawable(R.drawable.icon_chat_desc_name_vip));
                    tv_rdDesc_item_level.setText("V" + itemData.getVip());
                    tv_rdDesc_item_level.setTextColor(getColor(R.color.im_textColor_ECC15B));
                }
            }
            // Hidden first on every bind so a reused row never keeps a dice label from an earlier
            // record.
            tv_rdDesc_item_dice.setVisibility(View.GONE);
            // 未开奖显示
            if (itemData.getAmount() == -1) {
                // For the -1 amount, the result text and flag are hidden and the amount view shows
                // the s_cd_redDesc_result string instead of a number.
                tv_rdDesc_item_result.setVisibility(View.GONE);
                tv_rdDesc_item_amount.setText(getContext().getString(R.string.s_cd_redDesc_result));
                iv_rdDesc_item_flag.setVisibility(View.GONE);
            } else {
                // Dice type 1 maps to ←10 and 2 maps to 11→. Any other type leaves the empty
                // string, which keeps the dice label hidden below.
                String dice = "";
                if (itemData.getDiceType() == 1) {
                    dice = "←10";
                } else if (itemData.getDiceType() == 2) {
                    dice = "11→";
                }
                // Shown again here because the -1 branch may have hidden them on an earlier bind
                // of this holder.
                tv_rdDesc_item_result.setVisibility(View.VISIBLE);
                iv_rdDesc_item_flag.setVisibility(View.VISIBLE);

                // States 0 and 1 run the same steps and differ only in color and result string.
                // The result text, amount and dice label all take that one color.
                if (itemData.getState() == 0) {//PK 胜利
                    tv_rdDesc_item_result.setTextColor(getColor(R.color.im_textColor_CFA973));
                    tv_rdDesc_item_amount.setTextColor(getColor(R.color.im_textColor_CFA973));
                    tv_rdDesc_item_dice.setTextColor(getColor(R.color.im_textColor_CFA973));
                    tv_rdDesc_item_result.setText(getString(R.string.s_sendRedPacket_dice_win));
                    tv_rdDesc_item_amount.setText (CurrencyFormatter.formatPhpAmount(itemData.getAmount(),false));
                    //边框
                    tv_rdDesc_item_dice.getShapeDrawableBuilder().setStrokeColor(getColor(R.color.im_textColor_CFA973)).intoBackground();
                    // The stroke is rebuilt into the background with the same color, so the dice
                    // border matches its text.
                    tv_rdDesc_item_dice.setText(dice);
                    // The dice label starts hidden on every bind and is only made visible here
                    // when dice is not empty.
                    if (!TextUtils.isEmpty(dice)){
                        tv_rdDesc_item_dice.setVisibility(View.VISIBLE);
                    }

                } else if (itemData.getState() == 1) {//PK输
                    tv_rdDesc_item_result.setTextColor(getColor(R.color.im_textColor_E93838));
                    tv_rdDesc_item_amount.setTextColor(getColor(R.color.im_textColor_E93838));
                    tv_rdDesc_item_dice.setTextColor(getColor(R.color.im_textColor_E93838));
                    tv_rdDesc_item_result.setText(getString(R.string.s_sendRedPacket_dice_lose));
                    tv_rdDesc_item_amount.setText (CurrencyFormatter.formatPhpAmount(itemData.getAmount(),false));
                    //边框
                    tv_rdDesc_item_dice.getShapeDrawableBuilder().setStrokeColor(getColor(R.color.im_textColor_E93838)).intoBackground();
                    tv_rdDesc_item_dice.setText(dice);
                    if (!TextUtils.isEmpty(dice)){
                        tv_rdDesc_item_dice.setVisibility(View.VISIBLE);
                    }
                }
            }
        }

    }
}
