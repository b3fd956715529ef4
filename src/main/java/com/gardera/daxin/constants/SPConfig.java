/*
 * Gathers string constants that other code uses as key names. Each is a compile-time constant, so
 * it is copied into every class that reads it, and a changed value reaches those classes only
 * after they are recompiled.
 */
package com.gardera.daxin.constants;

public class SPConfig {

    public static final String LOGIN_USER_IS_FIRST = "login_user_is_first";
    public static final String LOGIN_USER_INFO = "login_user_info";
    public static final String LOGIN_USER_TOKEN = "login_user_token";
    public static final String LOGIN_USER_IM_TOKEN = "login_user_im_token";
    public static final String LOGIN_USER_ID = "login_user_id";
    public static final String INIT_INFO = "init_info";

    public static final String SET_SERVICE_SUCCESS_COUNT = "set_service_success_count";

    public static final String NORMAL_EXIT = "normal_exit";

    /**
     * 最后一次点击时间
     */
    public static final String LAST_CLICK_TIME_KEY = "last_click_time";

    public static final String BLANK = "";

    /**
     * last_message_id_someUserName
     */
    public static final String KEY_LAST_MESSAGE_ID = "last_message_id_";
}
