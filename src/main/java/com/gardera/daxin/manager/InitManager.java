package com.gardera.daxin.manager;

import android.app.Application;
import android.content.Context;

import com.gardera.daxin.utils.LogUtil;
import com.hjq.language.MultiLanguages;

import java.util.Locale;

/** Start-up work shared by the screens: the resource package check and the request language. */
public final class InitManager {

    private static final String TAG = "InitManager";

    private InitManager() {
    }

    /** Checks the server for a newer resource package and installs it in the background. */
    public static void checkResourceUpdate(Application application) {
        // The outcome is only logged, and the caller learns nothing of it.
        ResourceManager.getInstance(application).checkUpdate(new ResourceManager.UpdateCallback() {
            @Override
            public void onSuccess(String version) {
                LogUtil.e(TAG, "resources updated to " + version);
            }

            @Override
            public void onNoUpdate() {
                LogUtil.e(TAG, "resources up to date");
            }

            @Override
            public void onError(String error) {
                LogUtil.e(TAG, "resource update failed: " + error);
            }
        });
    }

    /** The app's language as an Accept-Language value, e.g. "vi-VN" or "en". */
    public static String getAcceptLanguage(Context context) {
        Locale locale = MultiLanguages.getAppLanguage(context);
        // A BCP 47 tag. A locale without a country, such as English alone, gives "en", and one
        // with a country gives a form like "pt-BR".
        return locale.toLanguageTag();
    }
}
