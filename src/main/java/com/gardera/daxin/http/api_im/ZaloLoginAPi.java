/*
 * Builds the login request for auth/zalo from a Zalo authorization code and its codeVerifier, plus
 * agentID, deviceID and remcode. Setters return this for chaining, and no response type is
 * declared here.
 */
package com.gardera.daxin.http.api_im;

import androidx.annotation.NonNull;

import com.hjq.http.config.IRequestApi;

/**
 * zalo登录参数
 */
public class ZaloLoginAPi implements IRequestApi {

    private String code;
    private String agentID;
    private String deviceID;
    private String remcode;
    /**
     * Has no setter, so every request carries 1.
     */
    private int platform = 1;
    private String codeVerifier;

    @NonNull
    @Override
    public String getApi() {
        return "auth/zalo";
    }

    public ZaloLoginAPi setAgentID(String agentID) {
        this.agentID = agentID;
        return this;
    }

    public ZaloLoginAPi setCode(String code) {
        this.code = code;
        return this;
    }

    public ZaloLoginAPi setCodeVerifier(String codeVerifier) {
        this.codeVerifier = codeVerifier;
        return this;
    }

    public ZaloLoginAPi setDeviceID(String deviceID) {
        this.deviceID = deviceID;
        return this;
    }

    public ZaloLoginAPi setRemcode(String remcode) {
        this.remcode = remcode;
        return this;
    }
}
