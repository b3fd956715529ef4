/*
 * Builds the auth/google login request with the same fields as the Facebook one: four strings set
 * through chained setters, and platform fixed at 1.
 */
package com.gardera.daxin.http.api_im;

import androidx.annotation.NonNull;

import com.hjq.http.config.IRequestApi;

public class GoogleLoginAPi implements IRequestApi {
    @NonNull
    @Override
    public String getApi() {
        return "auth/google";
    }

    /**
     * There is no setter for platform, so every instance keeps the value 1.
     */
    private int platform = 1;
    private String idToken;

    private String deviceID;

    private String agentID;

    private String remcode;

    /**
     * Stored as given; no setter here checks for null or empty input.
     */
    public GoogleLoginAPi setIdToken(String idToken) {
        this.idToken = idToken;
        return this;
    }

    public GoogleLoginAPi setDeviceID(String deviceID) {
        this.deviceID = deviceID;
        return this;
    }

    public GoogleLoginAPi setAgentID(String agentID) {
        this.agentID = agentID;
        return this;
    }

    public GoogleLoginAPi setRemcode(String remcode) {
        this.remcode = remcode;
        return this;
    }
}
