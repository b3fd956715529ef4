/*
 * Request for the user/deleteUser path with no fields of its own, so nothing needs setting before
 * use; Bean carries a successMsg string.
 */
package com.gardera.daxin.http.api_im;

import androidx.annotation.NonNull;

import com.hjq.http.config.IRequestApi;

import java.io.Serializable;

public final class DeleteAccountApi implements IRequestApi {

    @NonNull
    @Override
    public String getApi() {
        return "user/deleteUser";
    }

    public final static class Bean implements Serializable {
        private String successMsg;
        public String getSuccessMsg() {
            return successMsg;
        }
    }

}
