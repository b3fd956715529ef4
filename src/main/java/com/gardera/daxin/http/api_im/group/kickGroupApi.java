/*
 * Removes users from a group in one call. kickedUserIDs lists them, blacklist is an int switch,
 * and reason is free text. Bean returns the server's message.
 */
package com.gardera.daxin.http.api_im.group;

import androidx.annotation.NonNull;

import com.hjq.http.config.IRequestApi;

import java.io.Serializable;
import java.util.List;

/**
 * kickGroupApi  从群内踢出用户
 *
 */
public final class kickGroupApi implements IRequestApi {

    @NonNull
    @Override
    public String getApi() {
        return "group/kickGroup";
    }
    private String groupInviteCode;
    /**
     * The list is kept by reference, as passed. An empty or null list is stored without any check.
     */
    private List<Integer> kickedUserIDs;
    /**
     * blacklist is an int, not a boolean, and it is 0 when setBlacklist is skipped. No named
     * values are defined for it here.
     */
    private int blacklist;
    private String reason;

    public kickGroupApi setGroupInviteCode(String groupInviteCode) {
        this.groupInviteCode = groupInviteCode;
        return this;
    }

    public kickGroupApi setKickedUserIDs(List<Integer> kickedUserIDs) {
        this.kickedUserIDs = kickedUserIDs;
        return this;
    }

    public kickGroupApi setBlacklist(int blacklist) {
        this.blacklist = blacklist;
        return this;
    }


    public kickGroupApi setReason(String reason) {
        this.reason = reason;
        return this;
    }

    public static final class Bean implements Serializable {

        private String successMsg;

        public String getSuccessMsg() {
            return successMsg;
        }
    }
}
