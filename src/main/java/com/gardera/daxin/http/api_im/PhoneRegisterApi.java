/*
 * Builds the request for the "register" endpoint from values set through chained setters: area,
 * phone, code, nick name, device ID, remcode, avatar image and agent ID. Each setter returns this
 * object, and any field left unset stays null.
 */
package com.gardera.daxin.http.api_im;

import androidx.annotation.NonNull;

import com.hjq.http.config.IRequestApi;

public final class PhoneRegisterApi implements IRequestApi {

    private String area;
    private String phone;
    private String code;
    private String nickName;
    private String deviceID;
    private String remcode;
    private String avatorimg;
    private String agentID;
    /**
     * Both fixed at 2 with no setters, matching the same pair in PhoneLoginAPi.
     */
    private int platformTyp = 2;
    private int platFormType = 2;


    @Override
    @NonNull
    public String getApi() {
        return "register";
    }

    public PhoneRegisterApi setAgentID(String agentID) {
        this.agentID = agentID;
        return this;
    }

    public PhoneRegisterApi setArea(String area) {
        this.area = area;
        return this;
    }

    public PhoneRegisterApi setAvatorimg(String avatorimg) {
        this.avatorimg = avatorimg;
        return this;
    }

    public PhoneRegisterApi setCode(String code) {
        this.code = code;
        return this;
    }

    public PhoneRegisterApi setDeviceID(String deviceID) {
        this.deviceID = deviceID;
        return this;
    }

    public PhoneRegisterApi setNickName(String nickName) {
        this.nickName = nickName;
        return this;
    }

    public PhoneRegisterApi setPhone(String phone) {
        this.phone = phone;
        return this;
    }

    public PhoneRegisterApi setRemcode(String remcode) {
        this.remcode = remcode;
        return this;
    }
}
