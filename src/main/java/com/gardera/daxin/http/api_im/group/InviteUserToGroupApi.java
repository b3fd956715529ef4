/*
 * Invites one or more users, by numeric ID, into the group named by its invite code, with an
 * optional free-text reason. Bean carries the server's reply message.
 */
package com.gardera.daxin.http.api_im.group;

import androidx.annotation.NonNull;

import com.hjq.http.config.IRequestApi;

import java.io.Serializable;
import java.util.List;

public final class InviteUserToGroupApi implements IRequestApi {

    @NonNull
    @Override
    public String getApi() {
        return "group/inviteUserToGroup";
    }


    private String groupInviteCode;
    /**
     * The list is stored as passed, without a copy, so changing it after the setter call also
     * changes what the request holds.
     */
    private List<Integer> invitedUserIDs;
    private String reason;

    public InviteUserToGroupApi setGroupInviteCode(String groupInviteCode) {
        this.groupInviteCode = groupInviteCode;
        return this;
    }

    public InviteUserToGroupApi setInvitedUserIDs(List<Integer> invitedUserIDs) {
        this.invitedUserIDs = invitedUserIDs;
        return this;
    }

    public InviteUserToGroupApi setReason(String reason) {
        this.reason = reason;
        return this;
    }

    /**
     * This is the reply body. successMsg is the field here with both a getter and a setter.
     */
    public static final class Bean implements Serializable {

        private String amount;
        private String successMsg;

        public String getSuccessMsg() {
            return successMsg;
        }

        public void setSuccessMsg(String successMsg) {
            this.successMsg = successMsg;
        }
    }
}
