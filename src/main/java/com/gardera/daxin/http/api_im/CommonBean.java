package com.gardera.daxin.http.api_im;

import java.io.Serializable;

/**
 * Shared reply body for the requests whose answer is only a message for the user
 * (createRedPacket, custody pause/resume/stop, inviteUserToGroup).
 */
public final class CommonBean {

    /**
     * {"successMsg":""}
     */
    public static final class Bean implements Serializable {

        /**
         * Filled by Gson from the "successMsg" key. It stays null when the reply lacks that key.
         */
        private String successMsg;

        public String getSuccessMsg() {
            return successMsg;
        }
    }
}
