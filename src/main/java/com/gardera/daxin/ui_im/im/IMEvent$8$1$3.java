/*
 * Receives the HTTP result of a PhoneLoginAPi.Bean request. A failure passes the user_info_fail
 * string resource to Toaster.b. A 200 response carrying data is saved as JSON through LoginLogic
 * and cached in the global singleton, and its coupon array is handed to IMEvent.y.
 */
package com.gardera.daxin.ui_im.im;

import android.annotation.SuppressLint;

import androidx.annotation.NonNull;

import com.blankj.utilcode.util.GsonUtils;
import com.hjq.http.listener.OnHttpListener;
import com.hjq.toast.Toaster;
import com.gardera.daxin.R;
import com.gardera.daxin.datacache.AppGlobalDataSingletonCache;
import com.gardera.daxin.http.api_im.PhoneLoginAPi;
import com.gardera.daxin.http.model.HttpData;
import com.gardera.daxin.ui_im.logic.LoginLogic;

class IMEvent$8$1$3 implements OnHttpListener<HttpData<PhoneLoginAPi.Bean>> {
    final IMEvent$8$1 this$2;

    public IMEvent$8$1$3(IMEvent$8$1 iMEvent$8$1) {
        this.this$2 = iMEvent$8$1;
    }

    @Override // com.hjq.http.listener.OnHttpListener
    public void onHttpFail(Throwable th) {
        Toaster.b(R.string.user_info_fail);
    }

    @Override // com.hjq.http.listener.OnHttpListener
    @SuppressLint({"SetTextI18n"})
    public void onHttpSuccess(@NonNull HttpData<PhoneLoginAPi.Bean> httpData) {
        // Both checks are needed, because a 200 with null data would throw on getCouponArr; such a
        // response goes to the message branch instead.
        if (httpData.getCode() == 200 && httpData.getData() != null) {
            LoginLogic.saveUserLoginInfo(GsonUtils.toJson(httpData.getData()));
            AppGlobalDataSingletonCache.getInstance().setUserInfo(httpData.getData());
            IMEvent.y(this.this$2.outer.imEvent, httpData.getData().getCouponArr());
            // Returning here keeps the server message from also being passed to Toaster.d after a
            // successful update.
            return;
        }
        Toaster.d(httpData.getMessage());
    }
}
