/*
 * Holds shared key strings, fixed test-account identifiers, a timestamp format and the network
 * addresses the IM client connects to. The address getters read an override from an SPUtils store
 * and fall back to a built-in address when the stored value is unset or empty, so addresses can be
 * redirected at runtime without a rebuild. getStorageDir goes through the ActivityManager
 * singleton, so it works only once that singleton holds the application.
 */
package com.gardera.daxin.ui_im.im;

import android.text.TextUtils;

import com.blankj.utilcode.util.SPUtils;
import com.gardera.daxin.manager.ActivityManager;
import com.gardera.daxin.other.AppConfig;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class Constants {
    private static final String APP_AUTH = "https://api.im-service.example/";
    /**
     * These static final Strings are compile-time constants, so Java inlines their values into any
     * class that uses them; changing a value takes effect only after those classes are recompiled.
     */
    public static final String APP_SOUND_NOTICE = "app_sound_notice";
    public static final String DAILY_ANNOUNCEMENTS = "daily_announcements";
    public static final String DEFAULT_HOST = "api.im-service.example";
    public static final String GOOGLE_TEST_ACCOUNT_PHONE = "900000001";
    public static final String GOOGLE_TEST_ACCOUNT_USERID = "110942";
    public static final String GUIDE_GROUP_ID = "guide_group_id";
    public static final String HAS_NEW_COUPON = "has_new_coupon";
    public static final String HAS_NEW_EVERYDAY = "has_new_everyday";
    public static final String HAS_NEW_WITHDRAW_HINT = "has_new_withdraw_hint";
    public static final String HAS_OPENED_COUPON_GUIDE = "has_opened_coupon_guide";
    private static final String IM_API = "https://im.im-service.example/api";
    private static final String IM_API_TEST = "https://im.im-service.example/api";
    private static final String IM_WS = "wss://im.im-service.example/msg_gateway";
    private static final String IM_WS_TEST = "wss://im.im-service.example/msg_gateway";
    public static final String LAST_CUSTODY_MSG = "last_custody_msg";
    public static final String NEED_GUIDE = "need_guide";
    public static final String NEED_GUIDE_NUMBER = "need_guide_number";
    public static final String NEED_GUIDE_NUMBER_STEP = "need_guide_number_step";
    public static final String NEED_GUIDE_STEP = "need_guide_step";
    public static final String NEED_SEND_GUIDE = "need_send_guide";
    public static final String NEED_SEND_GUIDE_STEP = "need_send_guide_step";
    public static final String NEED_SEND_NUMBER_GUIDE = "need_send_number_guide";
    public static final String NEED_SEND_NUMBER_GUIDE_STEP = "need_send_number_guide_step";
    public static final String USER_GET_BOMB = "user_get_bomb";
    public static final String USER_GET_BOMB_STEP = "user_get_bomb";
    public static final String USER_GET_CUSTODY_COUNT = "user_get_custody_count";
    public static final String USER_GET_PACKET_ID = "user_get_packet_id";
    public static final String USER_GET_PACKET_LIST_NO_BOMB = "user_get_packet_list_no_bomb";
    public static final String USER_GET_PACKET_LIST_NO_BOMB_STEP = "user_get_packet_list_no_bomb_step";
    public static final String USER_GET_PACKET_NO_BOMB = "user_get_packet_no_bomb";
    public static final String USER_GET_PACKET_NO_BOMB_STEP = "user_get_packet_no_bomb_step";
    public static final String VIETNAM_TEST_ACCOUNT_PHONE = "900000002";
    public static final String VIETNAM_TEST_ACCOUNT_USERID = "110684";
    public static final String VIVO_TEST_ACCOUNT_PHONE = "900000003";
    public static final String VIVO_TEST_ACCOUNT_USERID = "116766";
    /**
     * Built once at class load, with the default locale of that moment and a 24-hour clock; for
     * example, half past three in the afternoon formats as 15:30:00 after the date.
     */
    public static final DateFormat defaultFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

    /**
     * Returns the absolute path of the app-private files directory of the Application that
     * ActivityManager holds; nothing here creates subfolders.
     */
    public static String getStorageDir() {
        return ActivityManager.getInstance().getApplication().getFilesDir().getAbsolutePath();
    }

    public static String getImApiUrl() {
        // An unset key and a stored empty string both make isEmpty true, so either falls back to
        // the built-in endpoint; any other stored text is returned verbatim.
        String value = SPUtils.getInstance("").getString("IM_API_URL", "");
        if (TextUtils.isEmpty(value)) {
            // debug and release builds use the same endpoint
            return AppConfig.isDebug() ? "https://im.im-service.example/api" : "https://im.im-service.example/api";
        }
        return value;
    }

    public static String getAppAuthUrl() {
        // Uses the same override pattern under APP_AUTH_URL, written as one conditional expression
        // instead of an if block, with identical effect.
        String value = SPUtils.getInstance("").getString("APP_AUTH_URL", "");
        return TextUtils.isEmpty(value) ? "https://api.im-service.example/" : value;
    }

    public static String getImWsUrl() {
        // The stored IM_WS_URL value replaces the wss default directly, so whatever is saved there
        // is what the caller connects to.
        String value = SPUtils.getInstance("").getString("IM_WS_URL", "");
        if (TextUtils.isEmpty(value)) {
            // debug and release builds use the same endpoint
            return AppConfig.isDebug() ? "wss://im.im-service.example/msg_gateway" : "wss://im.im-service.example/msg_gateway";
        }
        return value;
    }

    public static String getHost() {
        // Reads the DEFAULT_IP key and falls back to DEFAULT_HOST, a bare host name with no scheme
        // or path, so callers get a host rather than a URL unless an override stores one.
        String value = SPUtils.getInstance("").getString("DEFAULT_IP", "");
        return TextUtils.isEmpty(value) ? DEFAULT_HOST : value;
    }
}
