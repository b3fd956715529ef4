/*
 * Builds the request that changes the user's imCode, sending that one field to the path in getApi.
 * Bean exposes the server's success message.
 */
package com.gardera.daxin.http.api_im;

import androidx.annotation.NonNull;

import com.hjq.http.config.IRequestApi;

import java.io.Serializable;

public final class ResetUsernameApi implements IRequestApi {

    @Override
    @NonNull
    public String getApi() {
        return "user/changeImCode";
    }

    public static final class Bean implements Serializable {
        private String successMsg;

        public String getSuccessMsg() {
            return successMsg;
        }
    }




    /**
     * Null until setImCode runs.
     */
    private String imCode;


    public ResetUsernameApi setImCode(String imCode) {
        this.imCode = imCode;
        return this;
    }
}
