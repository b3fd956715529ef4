/*
 * Calls user/inf with no parameters, since the class has no fields, and declares no response type
 * here.
 */
package com.gardera.daxin.http.api_im;

import androidx.annotation.NonNull;

import com.hjq.http.config.IRequestApi;

public final class UserInfoApi implements IRequestApi {

    @Override
    @NonNull
    public String getApi() {
        return "user/inf";
    }

}
