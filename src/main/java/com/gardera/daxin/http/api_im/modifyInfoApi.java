/*
 * Updates the user's profile through user/modifyInfo with avatorimg, firstName, nickName and
 * surname. Bean returns the success message. Setters return this, so several changes can go out in
 * one request.
 */
package com.gardera.daxin.http.api_im;

import androidx.annotation.NonNull;

import com.hjq.http.config.IRequestApi;

import java.io.Serializable;

public final class modifyInfoApi implements IRequestApi {

    @Override
    @NonNull
    public String getApi() {
        return "user/modifyInfo";
    }

    public static final class Bean implements Serializable {
        private String successMsg;

        public String getSuccessMsg() {
            return successMsg;
        }
    }




    /**
     * Each of the four fields stays null unless its setter runs.
     */
    private String avatorimg;

    private String firstName;

    private String nickName;

    private String surname;

    public modifyInfoApi setAvatorimg(String avatorimg) {
        this.avatorimg = avatorimg;
        return this;
    }

    public modifyInfoApi setFirstName(String firstName) {
        this.firstName = firstName;
        return this;
    }

    public modifyInfoApi setNickName(String nickName) {
        this.nickName = nickName;
        return this;
    }

    public modifyInfoApi setSurname(String surname) {
        this.surname = surname;
        return this;
    }
}
