/*
 * Builds the auth/facebook login request. Four strings are set through chained setters, and
 * platform is fixed at 1.
 */
package com.gardera.daxin.http.api_im;

import androidx.annotation.NonNull;

import com.hjq.http.config.IRequestApi;

public class FacebookLoginAPi implements IRequestApi {
    @NonNull
    @Override
    public String getApi() {
        return "auth/facebook";
    }

    /**
     * platform has no setter, so every instance keeps the value 1.
     */
    private int platform = 1;
    private String idToken;

    private String deviceID;

    private String agentID;

    private String remcode;

    /**
     * Stores the token as given; no setter here checks for null or empty input.
     */
    public FacebookLoginAPi setIdToken(String idToken) {
        this.idToken = idToken;
        return this;
    }

    public FacebookLoginAPi setDeviceID(String deviceID) {
        this.deviceID = deviceID;
        return this;
    }

    public FacebookLoginAPi setAgentID(String agentID) {
        this.agentID = agentID;
        return this;
    }

    public FacebookLoginAPi setRemcode(String remcode) {
        this.remcode = remcode;
        return this;
    }
}
