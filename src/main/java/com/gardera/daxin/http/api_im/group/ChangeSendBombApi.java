/*
 * Changes a group's sendLei setting, picking the group by groupInviteCode, and reads back a
 * success message in Bean.
 */
package com.gardera.daxin.http.api_im.group;

import androidx.annotation.NonNull;

import com.hjq.http.config.IRequestApi;

import java.io.Serializable;

public final class ChangeSendBombApi implements IRequestApi {


    @NonNull
    @Override
    public String getApi() {
        return "group/changeSendLei";
    }

    private String groupInviteCode;
    /**
     * 0 unless setSendLei is called; any int is accepted without a check.
     */
    private int sendLei;

    public ChangeSendBombApi setSendLei(int sendLei) {
        this.sendLei = sendLei;
        return this;
    }

    public ChangeSendBombApi setGroupInviteCode(String groupInviteCode) {
        this.groupInviteCode = groupInviteCode;
        return this;
    }

    public static final class Bean implements Serializable {
        private String successMsg;

        public String getSuccessMsg() {
            return successMsg;
        }
    }
}
