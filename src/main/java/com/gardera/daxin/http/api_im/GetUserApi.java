/*
 * Looks up a user by int userID at user/getInfByUserId; Bean returns faceURL, nickname, the userID
 * and an EX value.
 */
package com.gardera.daxin.http.api_im;

import androidx.annotation.NonNull;

import com.hjq.http.config.IRequestApi;
import com.gardera.daxin.ui_im.entity.EX;

import java.io.Serializable;

public final class GetUserApi implements IRequestApi {

    @NonNull
    @Override
    public String getApi() {
        return "user/getInfByUserId";
    }

    /**
     * Stays 0 unless setUserID is called.
     */
    private int userID;
    public GetUserApi setUserID(int userID) {
        this.userID = userID;
        return this;
    }

    public final static class Bean implements Serializable {
        private String faceURL;
        private String nickname;
        private int userID;
        /**
         * getEx returns the stored reference with no copy and no null check.
         */
        private EX ex;
        public String getFaceURL() {
            return faceURL;
        }
        public String getNickname() {
            return nickname;
        }
        public int getUserID() {
            return userID;
        }
        public EX getEx() {
            return ex;
        }
    }

}
