/*
 * Builds the request that changes the login password through the path in getApi, with the two
 * password fields as its parameters. Bean holds the reply's success message, and each setter
 * returns this so calls chain.
 */
package com.gardera.daxin.http.api_im;

import androidx.annotation.NonNull;

import com.hjq.http.config.IRequestApi;

import java.io.Serializable;

public final class ResetPasswordApi implements IRequestApi {

    @Override
    @NonNull
    public String getApi() {
        return "user/changePassWord";
    }

    /**
     * This class does not compare it with password.
     */
    private String agPassword;

    private String password;

    public static final class Bean implements Serializable {
        private String successMsg;

        public String getSuccessMsg() {
            return successMsg;
        }
    }




    public ResetPasswordApi setAgPassword(String agPassword) {
        this.agPassword = agPassword;
        return this;
    }

    public ResetPasswordApi setPassword(String password) {
        this.password = password;
        return this;
    }
}
