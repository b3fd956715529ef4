/*
 * Lifts the mute on one group member, naming the group by invite code and the member by userId.
 * Bean carries the reply message, and the request has the same shape as muteGroupMemberApi.
 */
package com.gardera.daxin.http.api_im.group;

import androidx.annotation.NonNull;

import com.hjq.http.config.IRequestApi;

import java.io.Serializable;

/**
 * cancelMuteGroupMemberApi  管理员禁言  取消禁言
 *
 */
public final class cancelMuteGroupMemberApi implements IRequestApi {

    @NonNull
    @Override
    public String getApi() {
        return "group/cancelMuteGroupMember";
    }
    private String groupInviteCode;
    /**
     * userId is a primitive int, so an unset value goes out as 0 instead of being left out.
     */
    private int userId;

    public cancelMuteGroupMemberApi setGroupInviteCode(String groupInviteCode) {
        this.groupInviteCode = groupInviteCode;
        return this;
    }

    public cancelMuteGroupMemberApi setUserId(int userId) {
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
