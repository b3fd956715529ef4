/*
 * Requests system announcements, sending timeStr as the only parameter. Bean holds one
 * announcement with its clientMsgID, title, content, time string and type.
 */
package com.gardera.daxin.http.api_im;

import androidx.annotation.NonNull;

import com.hjq.http.config.IRequestApi;

import java.io.Serializable;

public final class SystemNoticeApi implements IRequestApi {

    @Override
    @NonNull
    public String getApi() {
        return "user/getSystemAnnouncement";
    }

    public static final class Bean implements Serializable {

        private int clientMsgID;
        private String sysNotificationConten;
        private String sysNotificationTitle;
        /**
         * A String like the request field, so a value received here can be passed back into
         * setTimeStr without conversion.
         */
        private String timeStr;
        private int type;

        public int getClientMsgID() {
            return clientMsgID;
        }

        public String getSysNotificationConten() {
            return sysNotificationConten;
        }

        public String getSysNotificationTitle() {
            return sysNotificationTitle;
        }

        public String getTimeStr() {
            return timeStr;
        }

        public int getType() {
            return type;
        }
    }

    /**
     * Null unless setTimeStr is called.
     */
    private String timeStr;


    public SystemNoticeApi setTimeStr(String timeStr) {
        this.timeStr = timeStr;
        return this;
    }
}
