/*
 * Sends a text to the user/feedback path. The content is set through a chained setter, and Bean
 * carries only a successMsg string.
 */
package com.gardera.daxin.http.api_im;

import androidx.annotation.NonNull;

import com.hjq.http.config.IRequestApi;

import java.io.Serializable;

public final class AdviseApi implements IRequestApi {

    @NonNull
    @Override
    public String getApi() {
        return "user/feedback";
    }

    private String content;
    public AdviseApi setContent(String content) {
        this.content = content;
        return this;
    }

    public final static class Bean implements Serializable {
        private String successMsg;
        public String getSuccessMsg() {
            return successMsg;
        }
    }

}
