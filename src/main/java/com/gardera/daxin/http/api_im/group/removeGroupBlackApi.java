/*
 * Takes one entry off a group blacklist by its numeric id. Unlike the other group calls, it sends
 * no invite code, so id alone has to pick the entry.
 */
package com.gardera.daxin.http.api_im.group;

import androidx.annotation.NonNull;

import com.hjq.http.config.IRequestApi;

import java.io.Serializable;

/**
 * removeGroupBlackApi  从黑名单移除成员
 *
 */
public final class removeGroupBlackApi implements IRequestApi {

    @NonNull
    @Override
    public String getApi() {
        return "group/removeGroupBlack";
    }
    /**
     * id is an int, so it is sent as 0 when setId is never called.
     */
    private int id;

    public removeGroupBlackApi setId(int id) {
        this.id = id;
        return this;
    }

    /**
     * {"successMsg":""}
     */
    public static final class Bean implements Serializable {

        private String successMsg;

        public String getSuccessMsg() {
            return successMsg;
        }
    }
}
