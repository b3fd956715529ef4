/*
 * Request for user/getOnlineHelp with no parameters. Its Bean declares no fields, so a Bean holds
 * no data.
 */
package com.gardera.daxin.http.api_im;

import androidx.annotation.NonNull;

import com.hjq.http.config.IRequestApi;

import java.io.Serializable;

/**
 * 获取在线帮助
 */
public final class GetOnlineHelpApi implements IRequestApi {

    @NonNull
    @Override
    public String getApi() {
        return "user/getOnlineHelp";
    }

    public final static class Bean implements Serializable {
    }

}
