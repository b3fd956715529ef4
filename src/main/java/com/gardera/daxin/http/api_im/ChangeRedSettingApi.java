/*
 * Builds the request for the user/changeUseCoupon path with a single int status, set through a
 * chained setter; Bean carries a successMsg string.
 */
package com.gardera.daxin.http.api_im;

import androidx.annotation.NonNull;

import com.hjq.http.config.IRequestApi;

import java.io.Serializable;

/**
 * 红包叠加设置
 */
public final class ChangeRedSettingApi implements IRequestApi {

    @NonNull
    @Override
    public String getApi() {
        return "user/changeUseCoupon";
    }

    /**
     * Stays 0 unless setStatus is called; any int is accepted.
     */
    private int status;
    public ChangeRedSettingApi setStatus(int status) {
        this.status = status;
        return this;
    }

    public final static class Bean implements Serializable {
        private String successMsg;
        public String getSuccessMsg() {
            return successMsg;
        }
    }

}
