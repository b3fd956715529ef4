/*
 * Changes a group's sendGuess setting, picking the group by groupInviteCode, and reads back a
 * success message in Bean.
 */
package com.gardera.daxin.http.api_im.group;

import androidx.annotation.NonNull;

import com.hjq.http.config.IRequestApi;

import java.io.Serializable;

public final class ChangeSendGuessApi implements IRequestApi {


    @NonNull
    @Override
    public String getApi() {
        return "group/changeSendGuess";
    }

    private String groupInviteCode;
    /**
     * 0 unless setSendGuess is called; any int is accepted without a check.
     */
    private int sendGuess;

    public ChangeSendGuessApi setSendGuess(int sendGuess) {
        this.sendGuess = sendGuess;
        return this;
    }

    public ChangeSendGuessApi setGroupInviteCode(String groupInviteCode) {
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
