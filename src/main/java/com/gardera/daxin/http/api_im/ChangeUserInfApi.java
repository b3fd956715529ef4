/*
 * Builds the request for the /user/changeUserInf path. Seven string fields, covering the
 * passwords, avatorimg, imCode and nickName, each have a setter that returns this, so a caller
 * sets only the fields it wants to change in one chain. Any field that is never set stays null.
 * Bean carries a successMsg string.
 */
package com.gardera.daxin.http.api_im;

import androidx.annotation.NonNull;

import com.hjq.http.config.IRequestApi;

import java.io.Serializable;

public final class ChangeUserInfApi implements IRequestApi {

    @NonNull
    @Override
    public String getApi() {
        return "/user/changeUserInf";
    }

    private String password;
    public ChangeUserInfApi setPassword(String password) {
        this.password = password;
        return this;
    }

    private String transPassword;
    public ChangeUserInfApi setTransPassword(String transPassword) {
        this.transPassword = transPassword;
        return this;
    }

    /**
     * agPassword and agTransPassword are kept apart from password and transPassword; no method
     * here compares them.
     */
    private String agPassword;
    public ChangeUserInfApi setAgPassword(String agPassword) {
        this.agPassword = agPassword;
        return this;
    }

    private String agTransPassword;
    public ChangeUserInfApi setAgTransPassword(String agTransPassword) {
        this.agTransPassword = agTransPassword;
        return this;
    }

    private String avatorimg;
    public ChangeUserInfApi setAvatorimg(String avatorimg) {
        this.avatorimg = avatorimg;
        return this;
    }

    private String imCode;
    public ChangeUserInfApi setImCode(String imCode) {
        this.imCode = imCode;
        return this;
    }

    private String nickName;
    public ChangeUserInfApi setNickName(String nickName) {
        this.nickName = nickName;
        return this;
    }

    public final static class Bean implements Serializable {
        private String successMsg;
        public String getSuccessMsg() {
            return successMsg;
        }
    }

}
