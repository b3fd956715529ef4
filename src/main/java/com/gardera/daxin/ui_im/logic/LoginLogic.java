/*
 * Stores login session values (user ID, user token, IM token, user info JSON, init config JSON,
 * normal-exit flag, last viewed message ID) under fixed keys in the default SPUtils store. The
 * init config JSON is parsed on demand with GsonUtils into InitializeApi.Bean to build H5 base
 * URLs, with LinkUtils.DOMAIN as the fallback host. The red packet config is memoised in
 * AppGlobalDataSingletonCache. clearUserInfo removes the login and init entries, then revokes
 * Facebook permissions and logs out of LoginManager.
 */
package com.gardera.daxin.ui_im.logic;

import android.text.TextUtils;

import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.SPUtils;
import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.gardera.daxin.app.AppApplication;
import com.gardera.daxin.datacache.AppGlobalDataSingletonCache;
import com.gardera.daxin.http.api_im.InitializeApi;
import com.gardera.daxin.ui_im.bean.ChatListToDesc;
import com.gardera.daxin.utils.LinkUtils;

/**
 * Every member is static and works on the same store, so a value saved by one method is what the
 * matching getter returns to any caller.
 */
public class LoginLogic {
    // 是否是正常退出，false代表的非正常退出
    public static boolean getNormalExit() {
        // Defaults to false when nothing has been saved, so a fresh install reads as an abnormal
        // exit.
        return SPUtils.getInstance("").getBoolean("normal_exit", false);
    }

    // true代表正常退出
    public static void saveNormalExit(boolean currentNormalExit) {
        // The false argument makes SPUtils apply the write asynchronously instead of committing it
        // synchronously.
        SPUtils.getInstance("").put("normal_exit", currentNormalExit, false);
    }

    public static String getUserID() {
        // Returns an empty string when no ID has been saved or after clearUserInfo has removed it.
        return SPUtils.getInstance("").getString("login_user_id", "");
    }

    public static void saveUserID(String currentNormalExit) {
        SPUtils.getInstance("").put("login_user_id", currentNormalExit);
    }

    // 获取登录后的usertoken
    public static String getUserLoginToken() {
        return SPUtils.getInstance("").getString("login_user_token", "");
    }

    // 写入的是用户ID的存储项
    public static void getFirst(String currentNormalExit) {
        SPUtils.getInstance("").put("login_user_id", currentNormalExit);
    }

    // 写入的是用户ID的存储项
    public static void saveFirst(String currentNormalExit) {
        SPUtils.getInstance("").put("login_user_id", currentNormalExit);
    }

    // 保存登录后的usertoken
    public static void saveUserLoginToken(String currentUserToken) {
        SPUtils.getInstance("").put("login_user_token", currentUserToken);
    }

    // 获取登录后的IMtoken
    public static String getUserLoginIMToken() {
        return SPUtils.getInstance("").getString("login_user_im_token", "");
    }

    // 保存登录后的IMtoken
    public static void saveUserLoginIMToken(String currentUserIMToken) {
        SPUtils.getInstance("").put("login_user_im_token", currentUserIMToken);
    }

    // 获取登录userinfo
    public static String getUserLoginInfo() {
        return SPUtils.getInstance("").getString("login_user_info", "");
    }

    // 保存登录后的userinfo
    public static void saveUserLoginInfo(String currentUserInfo) {
        SPUtils.getInstance("").put("login_user_info", currentUserInfo);
    }

    // 获取init信息
    public static String getInitInfo() {
        return SPUtils.getInstance("").getString("init_info", "");
    }

    // 保存init信息
    public static void saveInitInfo(String initInfo) {
        SPUtils.getInstance("").put("init_info", initInfo);
    }

    public static String getInitH5() {
        if (!TextUtils.isEmpty(getInitInfo())) {
            InitializeApi.Bean bean = GsonUtils.fromJson(getInitInfo(), InitializeApi.Bean.class);
            if (!TextUtils.isEmpty(bean.getH5Domain())) {
                return "https://" + bean.getH5Domain() + "/";
            }
            return "https://" + LinkUtils.DOMAIN + "/";
        }
        return "https://" + LinkUtils.DOMAIN + "/";
    }

    public static String getInitInternalH5() {
        if (!TextUtils.isEmpty(getInitInfo())) {
            InitializeApi.Bean bean = GsonUtils.fromJson(getInitInfo(), InitializeApi.Bean.class);
            if (!TextUtils.isEmpty(bean.getH5InternalDomain())) {
                return "https://" + bean.getH5InternalDomain() + "/";
            }
            // Falls back to the public H5 base, which may itself fall back to LinkUtils.DOMAIN.
            return getInitH5();
        }
        return "https://" + LinkUtils.DOMAIN + "/";
    }

    public static InitializeApi.Bean getInitRedPacket() {
        // The cache is checked first; the JSON is parsed only on a miss, and a non-null result is
        // cached so later calls skip parsing.
        InitializeApi.Bean bean = AppGlobalDataSingletonCache.getInstance().getRedPacketConfig();
        if (bean == null) {
            // Gson returns null for an empty string, so with no saved init info this method
            // returns null and nothing is cached.
            bean = GsonUtils.fromJson(getInitInfo(), InitializeApi.Bean.class);
            if (bean != null) {
                AppGlobalDataSingletonCache.getInstance().setRedPacketConfig(bean);
            }
        }
        return bean;
    }

    public static InitializeApi.Bean getInitInfoBean() {
        String info = getInitInfo();
        if (TextUtils.isEmpty(info)) {
            return null;
        }
        return GsonUtils.fromJson(info, InitializeApi.Bean.class);
    }

    public static void clearUserInfo() {
        SPUtils.getInstance("").remove("login_user_im_token");
        SPUtils.getInstance("").remove("login_user_token");
        SPUtils.getInstance("").remove("login_user_info");
        SPUtils.getInstance("").remove("login_user_id");
        // Removing init_info makes getInitH5 and getInitInternalH5 return the LinkUtils.DOMAIN
        // base afterwards; the normal-exit flag and last_click_time entry are kept.
        SPUtils.getInstance("").remove("init_info");
        // Initialises the Facebook SDK with the application context before AccessToken is read.
        FacebookSdk.sdkInitialize(AppApplication.getInstance());
        if (AccessToken.getCurrentAccessToken() == null) {
            return; // already logged out
        }
        // The DELETE on /me/permissions revokes the app's granted permissions; LoginManager logout
        // runs only in the callback, after the request has completed.
        GraphRequest.newDeleteObjectRequest(AccessToken.getCurrentAccessToken(), "/me/permissions",
                new GraphRequest.Callback() {
                    @Override
                    public void onCompleted(GraphResponse graphResponse) {
                        LoginManager.getInstance().logOut();
                    }
                }).executeAsync();
    }


    // 获取最后阅读消息的唯一标识
    public static String getLastViewedMessageId() {
        // Returns an empty string when nothing is stored under the last_click_time key.
        return SPUtils.getInstance("").getString("last_click_time", "");
    }

    // 保存最后阅读消息的唯一标识
    public static void saveLastViewedMessageId(String messageId) {
        SPUtils.getInstance("").put("last_click_time", messageId);
    }

    // 清除缓存
    public static void clearPositionCache() {
        // 重置为默认值
        SPUtils.getInstance("").remove("last_click_time");

    }


    // 获取每个聊天的唯一key
    public static String getLastMessageIdKey(ChatListToDesc chatInfo) {
        if (chatInfo == null) {
            return "last_message_id_default";
        }
        // For example, chatType 1 with revUserID 42 gives "last_message_id_single_42". Type 3 uses
        // the group ID. Any other type uses conversationID with the service prefix. A null chat
        // shares the single default key.
        if (chatInfo.chatType == 1) {
            return "last_message_id_single_" + chatInfo.revUserID;
        } else if (chatInfo.chatType == 3) {
            return "last_message_id_group_" + chatInfo.revGroupID;
        }
        return "last_message_id_service_" + chatInfo.conversationID;
    }


}
