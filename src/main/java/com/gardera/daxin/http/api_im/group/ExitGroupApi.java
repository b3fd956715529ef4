/*
 * Request object for the group/exitGroup endpoint, carrying a single invite code. Its reply is
 * only a message for the user, read through Bean.getSuccessMsg.
 */
package com.gardera.daxin.http.api_im.group;

import androidx.annotation.NonNull;

import com.hjq.http.config.IRequestApi;

import java.io.Serializable;

/**
 * Leaves the group with the given invite code.
 */
public final class ExitGroupApi implements IRequestApi {

    @NonNull
    @Override
    public String getApi() {
        return "group/exitGroup";
    }

    /**
     * Stays null unless setGroupInviteCode is called. The setter returns this, so calls can be
     * chained.
     */
    private String groupInviteCode;

    public ExitGroupApi setGroupInviteCode(String groupInviteCode) {
        this.groupInviteCode = groupInviteCode;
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
