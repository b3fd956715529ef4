/*
 * Changes a group's avatar. faceURL carries the new image address as text, and groupInviteCode
 * picks the group. Bean holds the server's message.
 */
package com.gardera.daxin.http.api_im.group;

import androidx.annotation.NonNull;

import com.hjq.http.config.IRequestApi;

import java.io.Serializable;

public final class SendGroupAvatarApi implements IRequestApi {

    @NonNull
    @Override
    public String getApi() {
        return "group/changeGroupFaceURL";
    }

    /**
     * Neither field has a default, so one left unset stays null in the request.
     */
    private String faceURL;
    private String groupInviteCode;

    public SendGroupAvatarApi setFaceURL(String faceURL) {
        this.faceURL = faceURL;
        return this;
    }

    public SendGroupAvatarApi setGroupInviteCode(String groupInviteCode) {
        this.groupInviteCode = groupInviteCode;
        return this;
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
}
