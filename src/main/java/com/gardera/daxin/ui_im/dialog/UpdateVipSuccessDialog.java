/*
 * Shows a cancelable success notice after a VIP upgrade, filled only from constructor arguments
 * with no request. The bonus text goes into the second coupon hint, or a fixed default amount when
 * the bonus is empty. The daily and yearly amounts are inserted into string templates with the
 * amount itself enlarged. Three clickable views go to OnListener: the close icon dismisses and
 * calls onCancel, the button calls onConfirm and the detail text calls onDesc.
 */
package com.gardera.daxin.ui_im.dialog;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.hjq.base.BaseActivity;
import com.hjq.base.BaseDialog;
import com.hjq.base.action.AnimAction;
import com.hjq.base.action.ClickAction;
import com.hjq.shape.view.ShapeButton;
import com.gardera.daxin.R;
import com.gardera.daxin.app.AppApplication;
import com.gardera.daxin.http.api_im.PhoneLoginAPi;
import com.gardera.daxin.manager.InitManager;
import com.gardera.daxin.utils.CurrencyFormatter;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class UpdateVipSuccessDialog {

    public static class Builder
            extends BaseDialog.Builder
            implements ClickAction {

        private final TextView tv_coupon_hint;
        private final TextView tv_coupon_hint2;
        private final ShapeButton sb_go_to_group;
        private final ImageView iv_vip_success;
        private final TextView tv_vip_detail;
        private final TextView tv_amount_year;
        private final TextView tv_amount_day;
        private final AppCompatImageView dialog_close_iv;

        private PhoneLoginAPi.Bean loginInfo;

        @Nullable
        private OnListener mListener;

        public Builder(BaseActivity activity, String bonus, String dayMoney, String yearMoney) {
            super(activity);

            setContentView(R.layout.dialog_vip_success);
            setAnimStyle(AnimAction.ANIM_IOS);
            // Unlike the upgrade prompt, back and outside touches close it. Those paths don't pass
            // through onClick, so the listener's onCancel isn't called for them.
            setCancelable(true);
            setCanceledOnTouchOutside(true);

            tv_coupon_hint = (TextView) findViewById(R.id.tv_coupon_hint);
            tv_coupon_hint2 = (TextView) findViewById(R.id.tv_coupon_hint2);
            sb_go_to_group = (ShapeButton) findViewById(R.id.sb_go_to_group);
            iv_vip_success = (ImageView) findViewById(R.id.iv_vip_success);
            tv_vip_detail = (TextView) findViewById(R.id.tv_vip_detail);
            tv_amount_year = (TextView) findViewById(R.id.tv_amount_year);
            tv_amount_day = (TextView) findViewById(R.id.tv_amount_day);
            dialog_close_iv = (AppCompatImageView) findViewById(R.id.dialog_close_iv);

            setOnClickListener(sb_go_to_group, dialog_close_iv, tv_vip_detail);

            // A non-empty bonus is parsed as a float and formatted. An empty or null bonus uses
            // the fixed 1000000 through the single-argument formatter.
            if (!TextUtils.isEmpty(bonus)) {
                tv_coupon_hint2.setText(getString(R.string.s_vip_update_success_hint2, CurrencyFormatter.formatPhpAmount(Float.parseFloat(bonus), false)));
            } else {
                tv_coupon_hint2.setText(getString(R.string.s_vip_update_success_hint2, CurrencyFormatter.formatPhpAmount(1000000)));
            }
            setData(dayMoney, yearMoney);

            InitManager.getAcceptLanguage(AppApplication.getInstance());
            iv_vip_success.setImageDrawable(getResources().getDrawable(R.drawable.bg_vip_success_en));

        }

        /**
         * Uses the same literal matching as the color helper but enlarges each match to 24 (true
         * means dip units). Example: content "Daily 50" with key "50" gets a span from index 6 to
         * 8. Empty text, a null view or no keys set plain text.
         */
        private void setBigTexts(String contentText, TextView textView, String... keyArr) {
            if (TextUtils.isEmpty(contentText) || textView == null || keyArr == null || keyArr.length == 0) {
                if (textView != null) {
                    textView.setText(contentText);
                }
                return;
            }
            SpannableString spannableString = new SpannableString(contentText);
            for (String key : keyArr) {
                if (!TextUtils.isEmpty(key)) {
                    Matcher matcher = Pattern.compile(Pattern.quote(key)).matcher(contentText);
                    while (matcher.find()) {
                        spannableString.setSpan(
                                new AbsoluteSizeSpan(24, true),
                                matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                        );
                    }
                }
            }
            textView.setText(spannableString);
        }

        private void setData(String dayMoney, String yearMoney) {
            // dayMoney and yearMoney arrive already formatted. Each is both the template argument
            // and the key, so only the amount grows. A null or empty amount is skipped as a key,
            // and the line is set unstyled.
            String contentDay = getString(R.string.s_charge_amount_day, dayMoney);
            String contentYear = getString(R.string.s_charge_amount_year, yearMoney);
            setBigTexts(contentDay, tv_amount_day, dayMoney);
            setBigTexts(contentYear, tv_amount_year, yearMoney);
        }

        @Override
        public void onClick(View view) {
            // Only the close icon dismisses here; the button and the detail text leave the dialog
            // open for the listener.
            if (view == dialog_close_iv) {
                dismiss();
                if (mListener != null) {
                    mListener.onCancel(getDialog());
                }
            } else if (view == sb_go_to_group) {
                if (mListener != null) {
                    mListener.onConfirm(getDialog());
                }
            } else if (view == tv_vip_detail) {
                if (mListener != null) {
                    mListener.onDesc(getDialog());
                }
            }

        }

        public Builder setListener(OnListener listener) {
            mListener = listener;
            return this;
        }
    }

    /**
     * 对话框事件监听
     */
    public interface OnListener {

        void onConfirm(BaseDialog dialog);

        void onDesc(BaseDialog dialog);

        /**
         * An empty default, so callers must implement only onConfirm and onDesc.
         */
        default void onCancel(BaseDialog dialog) {
        }
    }

}
