/*
 * Request for the user/inf path. It declares no fields, so nothing needs setting before it is
 * sent.
 */
package com.gardera.daxin.http.api_im;

import androidx.annotation.NonNull;

import com.hjq.http.config.IRequestApi;

/**
 * 获取用户信息
 */
public final class InfApi implements IRequestApi {

    @NonNull
    @Override
    public String getApi() {
        return "user/inf";
    }
}
