/*
 * Describes the logout request to "user/logout"; it sends no fields and defines no response type.
 */
package com.gardera.daxin.http.api_im;

import androidx.annotation.NonNull;

import com.hjq.http.config.IRequestApi;

public final class LogoutApi implements IRequestApi {

    @Override
    @NonNull
    public String getApi() {
        return "user/logout";
    }
}
