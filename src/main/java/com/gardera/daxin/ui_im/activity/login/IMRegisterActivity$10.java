/*
 * Receives the result of the IM SDK login that doLogin starts. A failure is only logged. On
 * success it logs the returned data and asks for the notification permission through the
 * permission library, wrapped twice by the helper's interceptor. The permission result goes
 * through the static bridge to the private handler. That handler acts only when every permission
 * was granted: it prepares push delivery, opens the registration-details screen and closes the
 * owning activity.
 */
package com.gardera.daxin.ui_im.activity.login;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.hjq.permissions.XXPermissions;
import com.gardera.daxin.app.AppApplication;
import com.gardera.daxin.http.model.ModelHelpers;
import com.gardera.daxin.utils.FCMBindHelper;
import com.gardera.daxin.utils.LogUtil;


import io.openim.android.sdk.listener.OnBase;

import java.util.List;

class IMRegisterActivity$10 implements OnBase<String> {

    final IMRegisterActivity _this;

    public IMRegisterActivity$10(IMRegisterActivity _this){
        this._this = _this;
    }

    public static void onLoginGranted(IMRegisterActivity$10 _this, List p, boolean a) {
        _this.handlePermissionResult(p, a);
    }

    private void handlePermissionResult(List permissions, boolean allAuthorized) {

        // If any permission is denied, the user stays on the registration screen, although the IM
        // login has already succeeded.
        if (!allAuthorized) return;

        // 谷歌服务不可用时提示处理，可用时绑定FCM
        if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(AppApplication.getInstance()) != ConnectionResult.SUCCESS) {
            // When Play services are not ready, FCM binding is skipped on this path and the user
            // is only prompted.
            GoogleApiAvailability.getInstance().makeGooglePlayServicesAvailable(_this);
        } else {
            FCMBindHelper.bindFCMAfterLogin(AppApplication.getInstance());
        }

        // 去注册页面
        RegisterModifyActivity.start(_this.getContext());
        _this.finish();
    }

    @Override
    public void onError(int code, String error) {
        ModelHelpers.logConcatenated(code, "登录失败|", "|", error, LogUtil.IM);
    }

    @Override
    public void onSuccess(String data) {
        ModelHelpers.logValue("登录成功|", data, LogUtil.IM);

        ModelHelpers.withPermissionInterceptor(ModelHelpers.withPermissionInterceptor(XXPermissions.with(_this)
                .permission("android.permission.NOTIFICATION_SERVICE")))
                .request((permissions, allGranted) -> onLoginGranted(this, permissions, allGranted));

    }

}
