/*
 * Changes a group's joinGroupCheckBalance setting, naming the group by groupInviteCode. Bean
 * returns the success message.
 */
package com.gardera.daxin.http.api_im.group;

import androidx.annotation.NonNull;

import com.hjq.http.config.IRequestApi;

import java.io.Serializable;

public final class ChangeCheckBalanceApi implements IRequestApi {


    @NonNull
    @Override
    public String getApi() {
        return "group/changeJoinGroupCheckBalance";
    }

    private String groupInviteCode;
    /**
     * An int sent as set, with no range check here; it is 0 when setJoinGroupCheckBalance is
     * skipped.
     */
    private int joinGroupCheckBalance;

    public ChangeCheckBalanceApi setJoinGroupCheckBalance(int joinGroupCheckBalance) {
        this.joinGroupCheckBalance = joinGroupCheckBalance;
        return this;
    }

    public ChangeCheckBalanceApi setGroupInviteCode(String groupInviteCode) {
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
