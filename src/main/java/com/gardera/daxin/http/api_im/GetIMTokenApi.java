/*
 * Request for user/refreshImToken with no parameters; Bean returns an imToken string and an int
 * imExpireTime.
 */
package com.gardera.daxin.http.api_im;

import androidx.annotation.NonNull;

import com.hjq.http.config.IRequestApi;

import java.io.Serializable;

/**
 * 获取IMToken
 */
public final class GetIMTokenApi implements IRequestApi {

    @NonNull
    @Override
    public String getApi() {
        return "user/refreshImToken";
    }

    public final static class Bean implements Serializable {
        private String imToken;
        /**
         * Held as an int, unlike the long time fields in other beans of this package.
         */
        private int imExpireTime;
        public String getImToken() {
            return imToken;
        }
        public int getImExpireTime() {
            return imExpireTime;
        }
    }

}
