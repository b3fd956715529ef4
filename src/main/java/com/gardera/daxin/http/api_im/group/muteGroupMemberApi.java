/*
 * Mutes one member of a group, given the group's invite code and the member's userId. The request
 * matches cancelMuteGroupMemberApi field for field and differs only in its path. Bean returns
 * successMsg.
 */
package com.gardera.daxin.http.api_im.group;

import androidx.annotation.NonNull;

import com.hjq.http.config.IRequestApi;

import java.io.Serializable;

/**
 * muteGroupMemberApi  管理员禁言
 *
 */
public final class muteGroupMemberApi implements IRequestApi {

    @NonNull
    @Override
    public String getApi() {
        return "group/muteGroupMember";
    }

    private String groupInviteCode;
    /**
     * userId is sent as 0 when setUserId is never called.
     */
    private int userId;

    public muteGroupMemberApi setGroupInviteCode(String groupInviteCode) {
        this.groupInviteCode = groupInviteCode;
        return this;
    }

    public muteGroupMemberApi setUserId(int userId) {
        this.userId = userId;
        return this;
    }

    public static final class Bean implements Serializable {

        private String successMsg;

        public String getSuccessMsg() {
            return successMsg;
        }
    }
}
