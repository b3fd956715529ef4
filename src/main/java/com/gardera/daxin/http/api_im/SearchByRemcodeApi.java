/*
 * Resolves a remCode to a user ID: remCode is sent to the path in getApi and Bean's userID holds
 * the answer, which stays 0 if the reply omits it.
 */
package com.gardera.daxin.http.api_im;

import androidx.annotation.NonNull;

import com.hjq.http.config.IRequestApi;

import java.io.Serializable;

public final class SearchByRemcodeApi implements IRequestApi {

    @Override
    @NonNull
    public String getApi() {
        return "user/getUserIdByRemCode";
    }

    private String remCode;

    public static final class Bean implements Serializable {

        private int userID;

        public int getUserID() {
            return userID;
        }
    }


    public SearchByRemcodeApi setRemCode(String remCode) {
        this.remCode = remCode;
        return this;
    }
}
