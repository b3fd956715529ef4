/*
 * Builds the request for the user/changePrivacy path with two int fields set through chained
 * setters; Bean carries a successMsg string.
 */
package com.gardera.daxin.http.api_im;

import androidx.annotation.NonNull;

import com.hjq.http.config.IRequestApi;

import java.io.Serializable;

/**
 * 隐私设置改
 */
public final class ChangePrivacyApi implements IRequestApi {

    @NonNull
    @Override
    public String getApi() {
        return "user/changePrivacy";
    }

    /**
     * Both ints stay 0 unless their setters are called, and no range is checked.
     */
    private int privacyStatus;
    public ChangePrivacyApi setPrivacyStatus(int privacyStatus) {
        this.privacyStatus = privacyStatus;
        return this;
    }

    private int privacyType;
    public ChangePrivacyApi setPrivacyType(int privacyType) {
        this.privacyType = privacyType;
        return this;
    }

    public final static class Bean implements Serializable {
        private String successMsg;
        public String getSuccessMsg() {
            return successMsg;
        }
    }

}
