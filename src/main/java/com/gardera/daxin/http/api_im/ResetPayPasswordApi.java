/*
 * Builds the request that changes the transaction password through the path in getApi, with the
 * five fields below as its parameters. Bean carries the reply's success message. Each setter
 * returns this, so a caller can chain them and hand the object to the HTTP library.
 */
package com.gardera.daxin.http.api_im;

import androidx.annotation.NonNull;

import com.hjq.http.config.IRequestApi;

import java.io.Serializable;

public final class ResetPayPasswordApi implements IRequestApi {

    @Override
    @NonNull
    public String getApi() {
        return "user/changeTransPassWord";
    }

    public static final class Bean implements Serializable {
        private String successMsg;

        public String getSuccessMsg() {
            return successMsg;
        }
    }

    private String password;
    private String agPassword;
    private String code;
    private String phone;
    /**
     * Stays 0 when setType is never called, so 0 is the value sent by default.
     */
    private int type;

    public ResetPayPasswordApi setAgPassword(String agPassword) {
        this.agPassword = agPassword;
        return this;
    }

    public ResetPayPasswordApi setCode(String code) {
        this.code = code;
        return this;
    }

    public ResetPayPasswordApi setPassword(String password) {
        this.password = password;
        return this;
    }

    public ResetPayPasswordApi setPhone(String phone) {
        this.phone = phone;
        return this;
    }

    public ResetPayPasswordApi setType(int type) {
        this.type = type;
        return this;
    }

 }
