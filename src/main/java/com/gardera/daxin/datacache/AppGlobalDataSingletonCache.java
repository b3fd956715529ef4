/*
 * Holds session data in memory for the whole process. One shared instance, reached through
 * getInstance, keeps the login user bean, the red-packet config bean and the friend-promotion
 * config. The values live only in fields, so they are gone when the process ends, and
 * clearUserInfo resets the first two.
 */
package com.gardera.daxin.datacache;

import com.gardera.daxin.http.api_im.FriendPPApi;
import com.gardera.daxin.http.api_im.InitializeApi;
import com.gardera.daxin.http.api_im.PhoneLoginAPi;

public class AppGlobalDataSingletonCache {

    public static final AppGlobalDataSingletonCache getInstance() {
        return ModelManagerHolder.getInstance();
    }

    /**
     * Holder idiom: the JVM initializes this nested class, and so creates INSTANCE, only on its
     * first use, and class initialization runs once even under concurrent calls.
     */
    public static class ModelManagerHolder {
        private static final AppGlobalDataSingletonCache INSTANCE = new AppGlobalDataSingletonCache();

        private ModelManagerHolder() {
        }

        public static AppGlobalDataSingletonCache getInstance() {
            return INSTANCE;
        }
    }

    private InitializeApi.Bean redPacketConfig;

    public InitializeApi.Bean getRedPacketConfig() {
        return redPacketConfig;
    }

    public void setRedPacketConfig(InitializeApi.Bean redPacketConfig) {
        this.redPacketConfig = redPacketConfig;
    }

    private PhoneLoginAPi.Bean userInfo;

    public PhoneLoginAPi.Bean getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(PhoneLoginAPi.Bean userInfo) {
        this.userInfo = userInfo;
    }

    /**
     * Friend-promotion config, refreshed when an admin message asks for it.
     */
    private FriendPPApi.Bean friendPromotionConfig;

    public void setFriendPromotionConfig(FriendPPApi.Bean friendPromotionConfig) {
        this.friendPromotionConfig = friendPromotionConfig;
    }

    /**
     * Leaves friendPromotionConfig untouched, so it keeps its value until it is set again.
     */
    public void clearUserInfo() {
        this.userInfo = null;
        this.redPacketConfig = null;
    }
}
