/*
 * Asks whether a user is playing in the group given by its invite code. The answer comes back as
 * the single boolean in Bean.
 */
package com.gardera.daxin.http.api_im.group;

import androidx.annotation.NonNull;

import com.hjq.http.config.IRequestApi;

import java.io.Serializable;

public final class PlayGamesApi implements IRequestApi {

    @NonNull
    @Override
    public String getApi() {
        return "group/checkPlayGame";
    }

    private String groupInviteCode;
    /**
     * userId is a primitive int, so it is sent as 0 when setUserId is not called.
     */
    private int userId;

    public PlayGamesApi setGroupInviteCode(String groupInviteCode) {
        this.groupInviteCode = groupInviteCode;
        return this;
    }

    public PlayGamesApi setUserId(int userId) {
        this.userId = userId;
        return this;
    }

    public static final class Bean implements Serializable {
        /**
         * The field keeps the is prefix, so it matches the reply key isPlayGame exactly, and the
         * getter uses the same name.
         */
        private boolean isPlayGame;
        public boolean isPlayGame() {
            return isPlayGame;
        }

    }
}
