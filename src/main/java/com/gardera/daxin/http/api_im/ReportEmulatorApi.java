/*
 * Sends an exception description to "user/exceptionSub" together with the device's Android ID, and
 * reads back a success message.
 */
package com.gardera.daxin.http.api_im;

import android.provider.Settings;

import androidx.annotation.NonNull;

import com.hjq.http.config.IRequestApi;
import com.gardera.daxin.app.AppApplication;

import java.io.Serializable;

public final class ReportEmulatorApi implements IRequestApi {

    private String deviceID;
    private String exceptionStr;

    public ReportEmulatorApi(){
        // ANDROID_ID is read when the object is built, so the application instance must already
        // exist; exceptionStr stays null until its setter is called.
        deviceID = Settings.Secure.getString(AppApplication.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    @Override
    @NonNull
    public String getApi() {
        return "user/exceptionSub";
    }

    public ReportEmulatorApi setExceptionStr(String exceptionStr) {
        this.exceptionStr = exceptionStr;
        return this;
    }

    public static final class Bean implements Serializable {
        private String successMsg;

        public String getSuccessMsg() {
            return successMsg;
        }
    }
}
