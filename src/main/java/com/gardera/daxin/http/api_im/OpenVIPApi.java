/*
 * Sends a request to "user/openVip" with no fields and no response type of its own.
 */
package com.gardera.daxin.http.api_im;

import androidx.annotation.NonNull;

import com.hjq.http.config.IRequestApi;

public final class OpenVIPApi implements IRequestApi {

    @Override
    @NonNull
    public String getApi() {
        return "user/openVip";
    }
}
