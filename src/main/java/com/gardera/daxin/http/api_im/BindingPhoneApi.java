/*
 * Builds the request for the user/bindingPhone path. Seven string fields, phone, area, code and
 * four password fields, are each set through a setter that returns this, so one chained expression
 * fills the request. Bean carries only a successMsg string.
 */
package com.gardera.daxin.http.api_im;

import androidx.annotation.NonNull;

import com.hjq.http.config.IRequestApi;

import java.io.Serializable;

/**
 * 绑定手机号/设置密码
 */
public final class BindingPhoneApi implements IRequestApi {

    @NonNull
    @Override
    public String getApi() {
        return "user/bindingPhone";
    }

    /**
     * No setter checks its argument; null or empty values are stored as given.
     */
    private String phone;
    public BindingPhoneApi setPhone(String phone) {
        this.phone = phone;
        return this;
    }

    private String area;
    public BindingPhoneApi setArea(String area) {
        this.area = area;
        return this;
    }

    private String code;
    public BindingPhoneApi setCode(String code) {
        this.code = code;
        return this;
    }

    private String password;
    public BindingPhoneApi setPassword(String password) {
        this.password = password;
        return this;
    }

    private String transPassword;
    public BindingPhoneApi setTransPassword(String transPassword) {
        this.transPassword = transPassword;
        return this;
    }

    /**
     * This class does not compare agPassword or agTransPassword with password and transPassword;
     * each value is stored exactly as passed in.
     */
    private String agPassword;
    public BindingPhoneApi setAgPassword(String agPassword) {
        this.agPassword = agPassword;
        return this;
    }

    private String agTransPassword;
    public BindingPhoneApi setAgTransPassword(String agTransPassword) {
        this.agTransPassword = agTransPassword;
        return this;
    }

    public final static class Bean implements Serializable {
        private String successMsg;
        public String getSuccessMsg() {
            return successMsg;
        }
    }

}
