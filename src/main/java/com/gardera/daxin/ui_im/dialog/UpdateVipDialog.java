/*
 * Shows a non-cancelable prompt that invites the user to upgrade to VIP, filled from the user's
 * login profile. The constructor inflates the layout, wires three clickable views and sets fixed
 * images, then posts a request for fresh login data. A 200 response with data replaces the cached
 * copy. A failed request, another code or missing data makes the code parse the cached JSON
 * instead. Either path ends in setData, which writes the yearly income line and a hint with the
 * price shown in red. Clicks go to an optional OnListener; only close and refuse dismiss the
 * dialog.
 */
package com.gardera.daxin.ui_im.dialog;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.blankj.utilcode.util.GsonUtils;
import com.hjq.base.BaseActivity;
import com.hjq.base.BaseDialog;
import com.hjq.base.action.AnimAction;
import com.hjq.base.action.ClickAction;
import com.hjq.http.EasyHttp;
import com.hjq.http.listener.OnHttpListener;
import com.hjq.shape.view.ShapeTextView;
import com.hjq.toast.Toaster;
import com.gardera.daxin.R;
import com.gardera.daxin.app.AppApplication;
import com.gardera.daxin.http.api_im.PhoneLoginAPi;
import com.gardera.daxin.http.model.HttpData;
import com.gardera.daxin.manager.InitManager;
import com.gardera.daxin.ui_im.logic.LoginLogic;
import com.gardera.daxin.utils.CurrencyFormatter;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class UpdateVipDialog {

    public static class Builder
            extends BaseDialog.Builder
            implements ClickAction {

        //图片 按钮 提示文字 取消按钮

        private final ImageView iv_bg_vip;
        private final RelativeLayout rl_update_vip;
        private final ImageView iv_content_vip;
        private final TextView tv_update_refuse;
        private final ShapeTextView tv_vip_amount;
        private final ShapeTextView tv_vip_hint;
        private final AppCompatImageView dialog_close_iv;

        /**
         * The latest profile, taken from the response or from the cached JSON. It stays null until
         * a request callback sets it, and stays null if neither source has data; setData then
         * leaves the views at their layout text.
         */
        private PhoneLoginAPi.Bean loginInfo;

        @Nullable
        private OnListener mListener;

        public Builder(BaseActivity activity) {
            super(activity);

            setContentView(R.layout.dialog_update_vip_hint);
            setAnimStyle(AnimAction.ANIM_IOS);
            // The back key and outside touches can't close it, so the close icon and the refuse
            // text in onClick are the only ways out.
            setCancelable(false);
            setCanceledOnTouchOutside(false);

            iv_bg_vip = (ImageView) findViewById(R.id.iv_bg_vip);
            rl_update_vip = (RelativeLayout) findViewById(R.id.rl_update_vip);
            iv_content_vip = (ImageView) findViewById(R.id.iv_content_vip);
            tv_update_refuse = (TextView) findViewById(R.id.tv_update_refuse);
            tv_vip_amount = (ShapeTextView) findViewById(R.id.tv_vip_amount);
            tv_vip_hint = (ShapeTextView) findViewById(R.id.tv_vip_hint);
            dialog_close_iv = (AppCompatImageView) findViewById(R.id.dialog_close_iv);

            // rl_update_vip is the confirm target; onClick treats the other two views as cancel.
            setOnClickListener(rl_update_vip, dialog_close_iv, tv_update_refuse);

            InitManager.getAcceptLanguage(AppApplication.getInstance());
            iv_bg_vip.setImageDrawable(getResources().getDrawable(R.drawable.bg_update_vip_en));
            iv_content_vip.setImageDrawable(getResources().getDrawable(R.drawable.bg_update_vip_content_en));

            // Runs last because the callback writes into the views bound above; until it answers,
            // the views show their layout text.
            requestData();
        }

        /**
         * Fallback for when the request yields nothing usable: it parses the cached login JSON
         * into loginInfo. On an empty cache loginInfo keeps whatever value it already had.
         */
        private void getInfoLocal() {
            if (TextUtils.isEmpty(LoginLogic.getUserLoginInfo())) {
                return;
            }
            loginInfo = GsonUtils.fromJson(LoginLogic.getUserLoginInfo(), PhoneLoginAPi.Bean.class);
        }

        private void requestData() {
            EasyHttp
                    .post(AppApplication.getInstance())
                    .api(new PhoneLoginAPi())
                    .request(new OnHttpListener<HttpData<PhoneLoginAPi.Bean>>() {
                        @Override
                        public void onHttpSuccess(@NonNull HttpData<PhoneLoginAPi.Bean> result) {
                            // Only code 200 with non-null data counts as fresh; for example, 200
                            // with null data goes to the else branch and falls back to the cache.
                            if (result.getCode() == 200 && result.getData() != null) {
                                loginInfo = result.getData();
                                //替换缓存数据
                                LoginLogic.saveUserLoginInfo(GsonUtils.toJson(result.getData()));
                            } else {
                                Toaster.d(result.getMessage());
                                getInfoLocal();
                            }
                            // Called on both branches so the views are filled from whichever
                            // source produced loginInfo.
                            setData();
                        }

                        @Override
                        public void onHttpFail(@NonNull Throwable throwable) {
                            // A network failure takes the same cache fallback as a bad response,
                            // after the error message.
                            Toaster.b(R.string.http_network_error);
                            getInfoLocal();
                            setData();
                        }
                    });
        }

        /**
         * Sets contentText on the view and colors every literal occurrence of each non-empty key.
         * Pattern.quote stops keys that contain dots or other symbols from acting as regex. With
         * empty text, a null view or no keys, the plain text is set if the view exists. Example:
         * content "Pay 99₫ now" with key "99₫" gets one red span from index 4 to 7.
         */
        private void setColorTexts(String contentText, TextView textView, String... keyArr) {
            if (TextUtils.isEmpty(contentText) || textView == null || keyArr == null || keyArr.length == 0) {
                if(textView != null){
                    textView.setText(contentText);
                }
                return;
            }
            SpannableString spannableString = new SpannableString(contentText);
            for (String key : keyArr) {
                if(!TextUtils.isEmpty(key)){
                    Matcher matcher = Pattern.compile(Pattern.quote(key)).matcher(contentText);
                    while (matcher.find()) {
                        // One span is added per match, and overlapping keys each add their own
                        // span. EXCLUSIVE_EXCLUSIVE keeps text inserted at a span's edges
                        // uncolored.
                        spannableString.setSpan(
                                new ForegroundColorSpan(getColor(R.color.im_textColor_EA3131)),
                                matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                        );
                    }
                }
            }
            textView.setText(spannableString);
        }

        private void setData() {
            // With no profile from either source, the views keep their layout text.
            if (loginInfo == null) {
                return;
            }
            // The yearly figure is the daily gift income times 365. For example, incomeGift "100"
            // becomes 36500 before formatting. The parse needs an integer string.
            String vipYearProfit = CurrencyFormatter.formatPhpAmount(Long.parseLong(loginInfo.getIncomeGift()) * 365, false);
            tv_vip_amount.setText(getString(R.string.s_charge_amount_year, vipYearProfit));

            String vipAmount;
            // An empty first VIP price falls back to a fixed text, which also becomes the colored
            // key below.
            if (TextUtils.isEmpty(loginInfo.getFirstVipPrice())) {
                vipAmount = "0₫";
            } else {
                vipAmount = CurrencyFormatter.formatCompactNumberPh(loginInfo.getFirstVipPrice());
            }
            // The same formatted price is inserted into the template and passed as the key, so
            // exactly that substring turns red.
            setColorTexts(getString(R.string.base_update_vip_hint, vipAmount), tv_vip_hint, vipAmount);
        }

        @Override
        public void onClick(View view) {
            // Close and refuse both dismiss first, so onCancel receives a dialog that is already
            // dismissed.
            if (view == dialog_close_iv || view == tv_update_refuse) {
                dismiss();
                if (mListener != null) {
                    mListener.onCancel(getDialog());
                }
            } else if (view == rl_update_vip) {
                if (mListener != null) {
                    mListener.onConfirm(getDialog());
                }
            }

        }

        /**
         * The listener is read only at click time, so it can be set any time before the user taps.
         */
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

        /**
         * An empty default, so callers only need to implement onConfirm.
         */
        default void onCancel(BaseDialog dialog) {
        }
    }

}
