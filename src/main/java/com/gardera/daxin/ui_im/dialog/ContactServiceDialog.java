/*
 * Builds a customer-service contact dialog whose two rows open external links in a browser. The
 * constructor inflates the layout, wires clicks and then starts a user-info request at once. On a
 * successful response the profile is cached through LoginLogic; on an error response or network
 * failure the cached JSON is parsed instead. In every outcome setData then takes the two link
 * fields from whichever profile was found. Until that callback runs both links are null, so a tap
 * shows the empty-URL toast rather than opening anything.
 */
package com.gardera.daxin.ui_im.dialog;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.blankj.utilcode.util.GsonUtils;
import com.hjq.base.BaseActivity;
import com.hjq.base.BaseDialog;
import com.hjq.base.action.AnimAction;
import com.hjq.base.action.ClickAction;
import com.hjq.http.EasyHttp;
import com.hjq.http.listener.OnHttpListener;
import com.hjq.shape.layout.ShapeLinearLayout;
import com.hjq.toast.Toaster;
import com.gardera.daxin.R;
import com.gardera.daxin.app.AppApplication;
import com.gardera.daxin.http.api_im.PhoneLoginAPi;
import com.gardera.daxin.http.api_im.UserInfoApi;
import com.gardera.daxin.http.model.HttpData;
import com.gardera.daxin.manager.InitManager;
import com.gardera.daxin.ui_im.logic.LoginLogic;
import com.gardera.daxin.utils.ChatLinkUtil;

/**
 * desc  : 联系客服弹窗
 */
public final class ContactServiceDialog {

    public static class Builder extends BaseDialog.Builder<Builder> implements ClickAction {

        private final ImageView iv_dialog_bg;
        private final ShapeLinearLayout ll_service_tg;
        private final ShapeLinearLayout ll_service_zalo;
        private final ImageView dialog_close_iv;

        private String tgUrl;
        private String zaloUrl;

        private PhoneLoginAPi.Bean loginInfo;

        @Nullable
        private OnListener mListener;

        public Builder(BaseActivity activity) {
            super(activity);
            setContentView(R.layout.dialog_service);
            setAnimStyle(AnimAction.ANIM_IOS);
            setCancelable(true);
            setCanceledOnTouchOutside(false);
            iv_dialog_bg = findViewById(R.id.iv_dialog_bg);
            ll_service_tg = findViewById(R.id.ll_service_tg);
            ll_service_zalo = findViewById(R.id.ll_service_zalo);
            dialog_close_iv = findViewById(R.id.dialog_close_iv);

            setOnClickListener(ll_service_tg, dialog_close_iv, ll_service_zalo);

            InitManager.getAcceptLanguage(AppApplication.getInstance());
            iv_dialog_bg.setImageDrawable(getResources().getDrawable(R.drawable.pop_service_bg_en));

            // Runs last, after every view field is bound, because the async callback's setData
            // writes to ll_service_tg.
            requestData();
        }

        /**
         * Fallback source: parses the profile JSON that a successful request stored earlier; with
         * nothing stored, loginInfo keeps its current value, which may be null.
         */
        private void getInfoLocal() {
            if (TextUtils.isEmpty(LoginLogic.getUserLoginInfo())) {
                return;
            }
            loginInfo = (PhoneLoginAPi.Bean) GsonUtils.fromJson(LoginLogic.getUserLoginInfo(), PhoneLoginAPi.Bean.class);
        }

        private void requestData() {
            EasyHttp.post(AppApplication.getInstance())
                    .api(new UserInfoApi())
                    .request(new OnHttpListener<HttpData<PhoneLoginAPi.Bean>>() {
                        @Override
                        public void onHttpSuccess(@NonNull HttpData<PhoneLoginAPi.Bean> result) {
                            // Both a 200 code and non-null data are required; the profile is saved
                            // as JSON so a later failed request can fall back to it through
                            // getInfoLocal.
                            if (result.getCode() == 200 && result.getData() != null) {
                                loginInfo = result.getData();
                                LoginLogic.saveUserLoginInfo(GsonUtils.toJson(result.getData()));
                            } else {
                                Toaster.d(result.getMessage());
                                getInfoLocal();
                            }
                            // Called on both branches, so the rows update from either the fresh or
                            // the cached profile.
                            setData();
                        }

                        @Override
                        public void onHttpFail(@NonNull Throwable e) {
                            Toaster.b(R.string.http_network_error);
                            getInfoLocal();
                            setData();
                        }
                    });
        }

        /**
         * Only the telegram-style row is made visible here, and only when its link is non-empty;
         * the other row keeps whatever visibility the layout gives it. If loginInfo is still null,
         * both URL fields stay null.
         */
        private void setData() {
            if (loginInfo != null) {
                tgUrl = loginInfo.getContact6();
                zaloUrl = loginInfo.getContact7();

                if (!TextUtils.isEmpty(tgUrl)) {
                    ll_service_tg.setVisibility(View.VISIBLE);
                }
            }
        }


        @Override
        public void onClick(View v) {
            // Closing dismisses first and then reports onCancel with the same dialog reference.
            if (v == dialog_close_iv) {
                dismiss();
                if (mListener != null) {
                    mListener.onCancel(getDialog());
                }
            } else if (v == ll_service_tg) {
                // Guards against a tap that arrives before the request callback has filled tgUrl,
                // or after it filled it with an empty value.
                if (TextUtils.isEmpty(tgUrl)) {
                    Toaster.d(this.getString(R.string.base_empty_url));
                    return;
                }
                ChatLinkUtil.openBrowser(AppApplication.getInstance(), tgUrl);
            } else if (v == ll_service_zalo) {
                if (TextUtils.isEmpty(zaloUrl)) {
                    Toaster.d(this.getString(R.string.base_empty_url));
                    return;
                }
                ChatLinkUtil.openBrowser(AppApplication.getInstance(), zaloUrl);
            }
        }

        public Builder setListener(OnListener listener) {
            mListener = listener;
            return this;
        }
    }

    /**
     * onCancel has an empty default, so a caller must implement only onConfirm.
     */
    public interface OnListener {
        void onConfirm(BaseDialog dialog);

        default void onCancel(BaseDialog dialog) {
        }
    }
}
