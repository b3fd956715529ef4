/*
 * Binds red-packet grab records into list rows, showing each grabber's avatar, name, grab time, an
 * optional VIP badge and what they received. The type passed to the constructor picks how the
 * amount row is decorated. The landNumber given through setLandNumber supplies the text
 * highlighted in red for type 1 records in state 1. Each ViewHolder looks up its views once, and
 * onBindView sets text, visibility and color from the record for each row it binds. Records whose
 * amount is not positive show a placeholder string in place of every amount, and a masked gift
 * number.
 */
package com.gardera.daxin.ui_im.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.hjq.shape.layout.ShapeLinearLayout;
import com.gardera.daxin.R;
import com.gardera.daxin.app.AppAdapter;
import com.gardera.daxin.http.api_im.redPacket.RedPacketInfApi;
import com.gardera.daxin.http.glide.GlideApp;
import com.gardera.daxin.utils.CurrencyFormatter;
import com.gardera.daxin.utils.IMTimeUtils;

public final class RedPacketDescAdapter extends AppAdapter<RedPacketInfApi.RedPacketRecord> {
  /**
   * Chooses the amount branch in onBindView; only the values 1, 2, 3, 4 and 6 have branches there.
   */
  private int type;
  /**
   * Key passed to setRedTexts for type 1 rows; when it is null or empty, the amount is shown with
   * no highlight.
   */
  private String landNumber;

  public RedPacketDescAdapter(Context context, int type) {
    super(context);
    this.type = type;
  }

  /**
   * Rows already on screen pick up the new value only when they are bound again.
   */
  public void setLandNumber(String landNumber) {
    this.landNumber = landNumber;
  }

  @NonNull
  @Override
  public AppViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    // Every row uses the same layout, which the ViewHolder constructor inflates itself, so parent
    // and viewType are not read.
    return new ViewHolder();
  }

  public final class ViewHolder extends AppViewHolder {

    private final AppCompatImageView iv_rdDesc_item_avatar;
    private final AppCompatTextView tv_rdDesc_item_name;
    private final AppCompatTextView tv_rdDesc_item_time;
    private final AppCompatTextView tv_rdDesc_item_result;
    private final AppCompatImageView iv_rdDesc_item_flag;
    private final ImageView iv_vip_image;
    private final TextView tv_rdDesc_item_level;

    private final ShapeLinearLayout ll_special;
    private final LinearLayout ll_coupon_reward, ll_lucky_reward;
    private final View line1;
    private final TextView tv_coupon_name, tv_coupon_amount;
    private final TextView tv_lucky_name, tv_lucky_amount, tv_lucky_number;
    private final ColorStateList defaultResultColors;

    private ViewHolder() {
      super(R.layout.item_redpacket_desc);

      iv_rdDesc_item_avatar = findViewById(R.id.iv_rdDesc_item_avatar);
      tv_rdDesc_item_name = findViewById(R.id.tv_rdDesc_item_name);
      tv_rdDesc_item_time = findViewById(R.id.tv_rdDesc_item_time);
      tv_rdDesc_item_result = findViewById(R.id.tv_rdDesc_item_result);
      // Records the layout's own result color before any bind changes it, so each bind can restore
      // it after a type 2, state 1 row painted the text red.
      defaultResultColors = tv_rdDesc_item_result.getTextColors();
      iv_rdDesc_item_flag = findViewById(R.id.iv_rdDesc_item_flag);
      iv_vip_image = findViewById(R.id.iv_vip_image);
      tv_rdDesc_item_level = findViewById(R.id.tv_rdDesc_item_level);


      ll_special = findViewById(R.id.ll_special);
      ll_coupon_reward = findViewById(R.id.ll_coupon_reward);
      ll_lucky_reward = findViewById(R.id.ll_lucky_reward);
      line1 = findViewById(R.id.line1);
      tv_coupon_name = findViewById(R.id.tv_coupon_name);
      tv_coupon_amount = findViewById(R.id.tv_coupon_amount);
      tv_lucky_name = findViewById(R.id.tv_lucky_name);
      tv_lucky_amount = findViewById(R.id.tv_lucky_amount);
      tv_lucky_number = findViewById(R.id.tv_lucky_number);
    }

    // Colors the last occurrence of each key inside the text red.
    private void setRedTexts(String text, TextView textView, String... key) {
      // With no text or no keys there is nothing to color, so the plain text is set; a null view
      // gets nothing at all.
      if (TextUtils.isEmpty(text) || textView == null || key == null || key.length == 0) {
        if (textView != null) {
          textView.setText(text);
        }
        return;
      }
      SpannableString spannableString = new SpannableString(text);
      for (String keyStr : key) {
        if (!TextUtils.isEmpty(keyStr)) {
          // lastIndexOf means only the final match is colored. For the text 1,234.56 and the key
          // 56, start is 6 and end is 8, so just the last two characters turn red.
          int start = text.lastIndexOf(keyStr);
          if (start >= 0) {
            int end = start + keyStr.length();
            // EXCLUSIVE_EXCLUSIVE keeps the span from growing if text is later inserted at either
            // edge.
            spannableString.setSpan(new ForegroundColorSpan(getColor(R.color.im_bg_F8434C)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
          }
        }
      }
      textView.setText(spannableString);
    }

    @Override
    public void onBindView(int position) {
      // Views are recycled, so each visibility below is set on the paths that use it rather than
      // relying on the layout defaults.
      RedPacketInfApi.RedPacketRecord item = getItem(position);
      GlideApp.with(getContext())
          .load(item.getAvatorimg())
          .placeholder(R.drawable.icon_default_avatar)
          .error(R.drawable.icon_default_avatar)
          .transform(new MultiTransformation<>(new CenterCrop(), new CircleCrop()))
          .into(iv_rdDesc_item_avatar);
      tv_rdDesc_item_name.setText(item.getNickname());
      // The grab time arrives as a numeric string; text that is not a long throws
      // NumberFormatException here.
      tv_rdDesc_item_time.setText(IMTimeUtils.formatServerToLocal(Long.parseLong(item.getGrabTime()), "yyyy-MM-dd HH:mm:ss"));

      // The badge appears only outside the online version, and only when a current or an earlier
      // VIP level is positive.
      if (!item.isOnlineVersion() && (item.getVip() > 0 || item.getOriginalVip() > 0)) {
        iv_vip_image.setVisibility(View.VISIBLE);
        tv_rdDesc_item_level.setVisibility(View.VISIBLE);
        // A lapsed VIP (vip 0, originalVip 3) gets the gray badge reading V3. Otherwise the gold
        // badge shows the current level, so vip 2 with originalVip 5 reads V2.
        if (item.getVip() == 0 && item.getOriginalVip() > 0) {
          iv_vip_image.setImageDrawable(getDrawable(R.drawable.icon_chat_desc_vip_gray));
          tv_rdDesc_item_level.setBackground(getDrawable(R.drawable.icon_chat_desc_name_vip_gray));
          tv_rdDesc_item_level.setText("V" + item.getOriginalVip());
          tv_rdDesc_item_level.setTextColor(getColor(R.color.im_textColor_BBBBBB));
        } else {
          iv_vip_image.setImageDrawable(getDrawable(R.drawable.icon_chat_desc_vip));
          tv_rdDesc_item_level.setBackground(getDrawable(R.drawable.icon_chat_desc_name_vip));
          tv_rdDesc_item_level.setText("V" + item.getVip());
          tv_rdDesc_item_level.setTextColor(getColor(R.color.im_textColor_ECC15B));
        }
      } else {
        iv_vip_image.setVisibility(View.GONE);
        tv_rdDesc_item_level.setVisibility(View.GONE);
      }
      // Only the type 2, state 1 branch sets a color, so every other row must get the default back
      // first.
      tv_rdDesc_item_result.setTextColor(defaultResultColors);
      if (item.getAmount() > 0) {
        if (type == 1) {
          iv_rdDesc_item_flag.setImageResource(R.drawable.rd_desc_landmine);

          // In state 1 the landmine flag shows and landNumber is highlighted inside the amount. If
          // the formatted text were 12.35 and landNumber 5, only the final 5 would be red.
          if (item.getState() == 1) {
            iv_rdDesc_item_flag.setVisibility(View.VISIBLE);
            setRedTexts(CurrencyFormatter.formatPhpAmount(item.getAmount(), false), tv_rdDesc_item_result, landNumber);
          } else {
            iv_rdDesc_item_flag.setVisibility(View.GONE);
            tv_rdDesc_item_result.setText(CurrencyFormatter.formatPhpAmount(item.getAmount(), false));
          }

          // A reward counts as present when its string is non-empty and not exactly "0". A value
          // such as "0.00" still passes this test.
          if ((!TextUtils.isEmpty(item.getCouponRewards()) && !item.getCouponRewards().equals("0"))
              || (!TextUtils.isEmpty(item.getLastDigitRewardAmount()) && !item.getLastDigitRewardAmount().equals("0"))) {

            ll_special.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(item.getCouponRewards()) && !item.getCouponRewards().equals("0")) {
              ll_coupon_reward.setVisibility(View.VISIBLE);
              tv_coupon_name.setText(getString(R.string.s_cd_redDesc_lucky_bonus, !TextUtils.isEmpty(item.getCouponMultiple()) ? item.getCouponMultiple() : ""));
              // The reward is held as a string and parsed here; non-numeric text throws
              // NumberFormatException.
              tv_coupon_amount.setText(CurrencyFormatter.formatPhpAmount(Float.parseFloat(item.getCouponRewards()), false));
            } else {
              ll_coupon_reward.setVisibility(View.GONE);
            }


            if (!TextUtils.isEmpty(item.getLastDigitRewardAmount()) && !item.getLastDigitRewardAmount().equals("0")) {
              ll_lucky_reward.setVisibility(View.VISIBLE);
              tv_lucky_amount.setText(CurrencyFormatter.formatPhpAmount(Float.parseFloat(item.getLastDigitRewardAmount()), false));
              // The revealed row shows the gift number in full, unlike the unrevealed branch
              // below, which masks its last character.
              tv_lucky_number.setText(item.getGiftNumber());
            } else {
              ll_lucky_reward.setVisibility(View.GONE);
            }
          } else {
            ll_special.setVisibility(View.GONE);
          }

          // The divider only makes sense between two rows, so it shows only when both the coupon
          // and the last-digit rewards are present.
          if ((!TextUtils.isEmpty(item.getCouponRewards()) && !item.getCouponRewards().equals("0"))
              && (!TextUtils.isEmpty(item.getLastDigitRewardAmount()) && !item.getLastDigitRewardAmount().equals("0"))) {
            line1.setVisibility(View.VISIBLE);
          } else {
            line1.setVisibility(View.GONE);
          }
        } else if (type == 2) {
          tv_rdDesc_item_result.setText(CurrencyFormatter.formatPhpAmount(item.getAmount(), false));
          iv_rdDesc_item_flag.setImageResource(R.drawable.redpacket_desc_random);

          if (item.getState() == 1) {
            // State 1 marks this record with the random-packet flag.
            iv_rdDesc_item_flag.setVisibility(View.VISIBLE);
            // The red text color is applied only in state 1. Other states show the view's original
            // color.
            tv_rdDesc_item_result.setTextColor(getResources().getColor(R.color.im_textColor_E93838));
          } else {
            iv_rdDesc_item_flag.setVisibility(View.GONE);
            tv_rdDesc_item_result.setText(CurrencyFormatter.formatPhpAmount(item.getAmount(), false));
          }
        } else if (type == 3) {
          // Types 3, 4 and 6 show the plain amount with no flag and no highlight.
          tv_rdDesc_item_result.setText(CurrencyFormatter.formatPhpAmount(item.getAmount(), false));
          iv_rdDesc_item_flag.setVisibility(View.GONE);
        } else if (type == 4 || type == 6) {
          tv_rdDesc_item_result.setText(CurrencyFormatter.formatPhpAmount(item.getAmount(), false));
          iv_rdDesc_item_flag.setVisibility(View.GONE);
        }
      } else {
        // A non-positive amount is treated as not yet revealed: the placeholder string replaces
        // the amount and, below, each reward amount.
        tv_rdDesc_item_result.setText(getContext().getString(R.string.s_cd_redDesc_result));
        iv_rdDesc_item_flag.setVisibility(View.GONE);
        if ((!TextUtils.isEmpty(item.getCouponRewards()) && !item.getCouponRewards().equals("0"))
            || (!TextUtils.isEmpty(item.getLastDigitRewardAmount()) && !item.getLastDigitRewardAmount().equals("0"))) {

          ll_special.setVisibility(View.VISIBLE);
          if (!TextUtils.isEmpty(item.getCouponRewards()) && !item.getCouponRewards().equals("0")) {
            ll_coupon_reward.setVisibility(View.VISIBLE);
            tv_coupon_name.setText(getString(R.string.s_cd_redDesc_lucky_bonus, !TextUtils.isEmpty(item.getCouponMultiple()) ? item.getCouponMultiple() : ""));
            tv_coupon_amount.setText(getContext().getString(R.string.s_cd_redDesc_result));
          } else {
            ll_coupon_reward.setVisibility(View.GONE);
          }

          if (!TextUtils.isEmpty(item.getLastDigitRewardAmount()) && !item.getLastDigitRewardAmount().equals("0")) {
            ll_lucky_reward.setVisibility(View.VISIBLE);
            tv_lucky_amount.setText(getContext().getString(R.string.s_cd_redDesc_result));
            String giftNumber = item.getGiftNumber();
            if (!TextUtils.isEmpty(giftNumber)) {
              // Hide the last digit of the gift number
              StringBuilder stringBuilder = new StringBuilder(giftNumber);
              // For 1234 the row shows 123*; a one-character number becomes just *.
              stringBuilder.setCharAt(stringBuilder.length() - 1, '*');
              tv_lucky_number.setText(stringBuilder.toString());
            }
          } else {
            ll_lucky_reward.setVisibility(View.GONE);
          }
        } else {
          ll_special.setVisibility(View.GONE);
        }

        // The same divider rule as in the revealed branch: the divider is visible only when both
        // reward rows are.
        if ((!TextUtils.isEmpty(item.getCouponRewards()) && !item.getCouponRewards().equals("0"))
            && (!TextUtils.isEmpty(item.getLastDigitRewardAmount()) && !item.getLastDigitRewardAmount().equals("0"))) {
          line1.setVisibility(View.VISIBLE);
        } else {
          line1.setVisibility(View.GONE);
        }
      }
    }

  }
}
