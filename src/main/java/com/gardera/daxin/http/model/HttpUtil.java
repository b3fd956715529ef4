/*
 * Builds an HTTP User-Agent string in the platform WebView format. It gathers the OS release, the
 * lowercase locale, the device model and the build ID into a buffer, then formats them into system
 * string resources looked up by name. If any step throws, it falls back to the JVM's http.agent
 * property.
 */
package com.gardera.daxin.http.model;

import android.R;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;

import com.gardera.daxin.other.AppConfig;

import java.net.URLEncoder;
import java.util.Locale;

/**
 * 网络请求工具类
 */

public class HttpUtil {

    /**
     * 获取UA字符串
     */
    public static String getDefaultUserAgent(Context context) {
        String userAgent = "";
        try {
            Locale l = context.getResources().getConfiguration().locale;
            StringBuffer buffer = new StringBuffer();
            // Add version
            String string = Build.VERSION.RELEASE;
            // An empty release string is replaced with 1.0 so the first field is never blank.
            if (string.length() > 0) {
                buffer.append(string);
            } else {
                buffer.append("1.0");
            }
            buffer.append("; ");
            String language = l.getLanguage();
            if (language != null) {
                buffer.append(language.toLowerCase());
                String country = l.getCountry();
                if (country != null) {
                    buffer.append("-");
                    buffer.append(country.toLowerCase());
                }
            } else {
                buffer.append("en");
            }
            // add the model for the release build
            if ("REL".equals(Build.VERSION.CODENAME)) {
                String model = Build.MODEL;
                if (model.length() > 0) {
                    buffer.append("; ");
                    buffer.append(URLEncoder.encode(model, "utf-8"));
                }
            }

            String string1 = Build.ID;
            if (string1.length() > 0) {
                buffer.append(" Build/");
                buffer.append(string1);
            }
            // The system web_user_agent format takes two arguments: the buffer and the
            // target-content string. getIdentifier returns 0 when a name is absent, and getText(0)
            // then throws, which lands in the catch.
            userAgent = String.format(context.getResources().getText(
                    Resources.getSystem().getIdentifier(
                            "web_user_agent", R.string.class.getSimpleName(),
                            "android")).toString(), buffer, context
                    .getResources()
                    .getText(
                            Resources.getSystem().getIdentifier(
                                    "web_user_agent_target_content",
                                    R.string.class.getSimpleName(),
                                    "android"))
                    .toString());
        } catch (Exception | Error e) {
            if (AppConfig.isDebug()) {

            }
            // Catching Error as well as Exception keeps any failure from escaping. getProperty
            // returns null when http.agent is unset, so the result can be null.
            userAgent = System.getProperty("http.agent");
        }
        if (AppConfig.isDebug()) {
        }
        return userAgent;
    }

}
