/*
 * Shows the account's phone and username, and whether its login and payment passwords are set.
 * Each row leads to the screen that changes it. The rows are filled from the saved login info in
 * initData and redrawn after each onResume request for fresh user info, which also replaces the
 * saved copy. showUserInfo is the only writer of userInfo, and onClick reads it to choose between
 * the first-time flow and the edit flow.
 */
package com.gardera.daxin.ui_im.activity.setting;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;

import com.blankj.utilcode.util.GsonUtils;
import com.hjq.http.EasyHttp;
import com.hjq.http.listener.OnHttpListener;
import com.hjq.http.request.PostRequest;
import com.hjq.widget.layout.SettingBar;
import com.gardera.daxin.R;
import com.gardera.daxin.app.AppActivity;
import com.gardera.daxin.http.api_im.PhoneLoginAPi;
import com.gardera.daxin.http.model.HttpData;
import com.gardera.daxin.http.model.ModelHelpers;
import com.gardera.daxin.ui_im.activity.account.UsernameResetActivity;
import com.gardera.daxin.ui_im.logic.LoginLogic;
import com.gardera.daxin.utils.LogUtil;

/**
 * Account and security: the bound phone (an account without one binds it here), the username, the login password
 * and the payment password. The rows show the user info loaded again each time the screen shows.
 */
public final class SafeSettingActivity extends AppActivity {

    private SettingBar sb_safe_phone;
    private SettingBar sb_safe_username;
    private SettingBar sb_safe_login_password;
    private SettingBar sb_safe_pay_password;

    /**
     * The last info shown. It is null until one parses, and while it is null every row tap is
     * ignored.
     */
    private PhoneLoginAPi.Bean userInfo;

    public static void start(Context context) {
        context.startActivity(new Intent(context, SafeSettingActivity.class));
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_safe_setting;
    }

    @Override
    public void initView() {
        sb_safe_phone = findViewById(R.id.sb_safe_phone);
        sb_safe_username = findViewById(R.id.sb_safe_username);
        sb_safe_login_password = findViewById(R.id.sb_safe_login_password);
        sb_safe_pay_password = findViewById(R.id.sb_safe_pay_password);
        // Listeners are set on the views themselves, so onClick compares views rather than ids.
        setOnClickListener(sb_safe_phone, sb_safe_username, sb_safe_login_password, sb_safe_pay_password);
    }

    @Override
    public void initData() {
        showUserInfo(GsonUtils.fromJson(LoginLogic.getUserLoginInfo(), PhoneLoginAPi.Bean.class));
    }

    @Override
    protected void onResume() {
        super.onResume();
        ((PostRequest) ModelHelpers.applyUserInfoApi(EasyHttp.post(this)))
                .request(new OnHttpListener<HttpData<PhoneLoginAPi.Bean>>() {
                    @Override
                    public void onHttpSuccess(@NonNull HttpData<PhoneLoginAPi.Bean> result) {
                        // A 200 code with data is saved as the login info and shown. Other answers
                        // leave the rows as they are, and failures are only logged.
                        if (result.getCode() == 200 && result.getData() != null) {
                            LoginLogic.saveUserLoginInfo(GsonUtils.toJson(result.getData()));
                            showUserInfo(result.getData());
                        }
                    }

                    @Override
                    public void onHttpFail(@NonNull Throwable throwable) {
                        LogUtil.e(LogUtil.IM, "user info not loaded: " + throwable.getMessage());
                    }
                });
    }

    private void showUserInfo(PhoneLoginAPi.Bean bean) {
        if (bean == null) {
            return;
        }
        userInfo = bean;
        // An unbound account shows the unbound label. Otherwise the phone shows after its area
        // code, so area 1 and phone 5550100 read "+1 5550100".
        sb_safe_phone.setRightText(TextUtils.isEmpty(bean.getPhone()) ? getString(R.string.s_safe_phone_unbound)
                : "+" + bean.getArea() + " " + bean.getPhone());
        sb_safe_username.setRightText(bean.getImCode());
        // Both password rows only say whether a password is set, taken from isPassword and
        // isSetTransPassword.
        sb_safe_login_password.setRightText(getString(bean.isPassword() ? R.string.s_safe_password_set : R.string.s_safe_password_unset));
        sb_safe_pay_password.setRightText(getString(bean.isSetTransPassword() ? R.string.s_safe_password_set : R.string.s_safe_password_unset));
    }

    @Override
    public void onClick(View view) {
        if (userInfo == null) {
            return;
        }
        // A null or empty phone counts as unbound here and in the payment branch below.
        boolean hasPhone = !TextUtils.isEmpty(userInfo.getPhone());
        if (view == sb_safe_phone) {
            // Tapping the phone row does nothing when a phone is bound; only an unbound account
            // opens the profile screen in its bind-phone mode.
            if (!hasPhone) {
                PersonalFileActivity.start(this, PersonalFileActivity.NEED_BIND_PHONE);
            }
        } else if (view == sb_safe_username) {
            // The username screen gets the current imCode, the same value the row shows.
            UsernameResetActivity.start(this, userInfo.getImCode());
        } else if (view == sb_safe_login_password) {
            // With a login password already set the screen opens in edit mode, otherwise in
            // first-set mode.
            SetPasswordActivity.start(this, userInfo.isPassword()
                    ? SetPasswordActivity.EDIT_LOGIN_PASSWORD : SetPasswordActivity.FIRST_SET_LOGIN_PASSWORD);
        } else if (view == sb_safe_pay_password) {
            // Like the other payment-password entries: an account without a phone binds one first.
            if (userInfo.isSetTransPassword()) {
                // A payment password that is already set is edited whether or not a phone is
                // bound.
                SetPasswordActivity.start(this, SetPasswordActivity.EDIT_PAY_PASSWORD);
            } else if (!hasPhone) {
                ThirdBindActivity.start(this);
            } else {
                SetPasswordActivity.start(this, SetPasswordActivity.FIRST_SET_PAY_PASSWORD);
            }
        }
    }
}
