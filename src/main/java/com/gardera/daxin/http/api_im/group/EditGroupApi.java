/*
 * Renames a group: groupInviteCode picks the group and groupName is the new name. Bean returns a
 * success message, and its setter lets a caller set that message itself.
 */
package com.gardera.daxin.http.api_im.group;

import androidx.annotation.NonNull;

import com.hjq.http.config.IRequestApi;

import java.io.Serializable;

public final class EditGroupApi implements IRequestApi {


    @NonNull
    @Override
    public String getApi() {
        return "group/changeGroupName";
    }

    public static final class Bean implements Serializable {
        private String successMsg;

        public String getSuccessMsg() {
            return successMsg;
        }

        public void setSuccessMsg(String successMsg) {
            this.successMsg = successMsg;
        }
    }


    /**
     * Both fields stay null until their setters run.
     */
    private String groupInviteCode;
    private String groupName;

    public EditGroupApi setGroupInviteCode(String groupInviteCode) {
        this.groupInviteCode = groupInviteCode;
        return this;
    }

    public EditGroupApi setGroupName(String groupName) {
        this.groupName = groupName;
        return this;
    }
}
