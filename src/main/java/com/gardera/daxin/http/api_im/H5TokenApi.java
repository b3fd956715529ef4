/*
 * Request for user/getH5Token with no parameters; Bean exposes the single h5Token string from the
 * response.
 */
package com.gardera.daxin.http.api_im;

import androidx.annotation.NonNull;

import com.hjq.http.config.IRequestApi;

import java.io.Serializable;

/**
 * 获取H5 Token
 */
public final class H5TokenApi implements IRequestApi {

    @NonNull
    @Override
    public String getApi() {
        return "user/getH5Token";
    }

    public final static class Bean implements Serializable {
        private String h5Token;

        /**
         * Returns the stored string with no null check.
         */
        public String getH5Token() {
            return h5Token;
        }
    }

}
