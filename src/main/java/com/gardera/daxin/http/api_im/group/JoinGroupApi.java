/*
 * Joins a group by its invite code, with an int inviteType sent alongside. Bean returns an amount,
 * the joined group's ID and a message, all held as Strings.
 */
package com.gardera.daxin.http.api_im.group;

import androidx.annotation.NonNull;

import com.hjq.http.config.IRequestApi;

import java.io.Serializable;

public final class JoinGroupApi implements IRequestApi {

    @NonNull
    @Override
    public String getApi() {
        return "group/joinGroup";
    }

    private String groupInviteCode;
    /**
     * inviteType is a plain int with no named values here. If setInviteType is skipped, it is sent
     * as 0.
     */
    private int inviteType;

    public JoinGroupApi setGroupInviteCode(String groupInviteCode) {
        this.groupInviteCode = groupInviteCode;
        return this;
    }

    public JoinGroupApi setInviteType(int inviteType) {
        this.inviteType = inviteType;
        return this;
    }

    /**
     * {"amount":"","groupID":"","successMsg":""}
     */
    public static final class Bean implements Serializable {

        private String amount;
        private String groupID;
        private String successMsg;


        public String getAmount() {
            return amount;
        }

        /**
         * The accessors are spelled groupId, while the field is groupID. The field name, not the
         * accessor name, matches the reply key, so renaming the field would break the mapping.
         */
        public String getGroupId() {
            return groupID;
        }

        public String getSuccessMsg() {
            return successMsg;
        }

        public void setAmount(String amount) {
            this.amount = amount;
        }

        public void setGroupId(String groupId) {
            this.groupID = groupId;
        }

        public void setSuccessMsg(String successMsg) {
            this.successMsg = successMsg;
        }
    }
}
