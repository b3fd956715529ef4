/*
 * Joins the beginner group. The request has no fields of its own, only the path. Bean returns the
 * group ID and a success message, both as Strings.
 */
package com.gardera.daxin.http.api_im.group;

import androidx.annotation.NonNull;

import com.hjq.http.config.IRequestApi;

import java.io.Serializable;

public final class JoinNewbieGroupApi implements IRequestApi {

    @NonNull
    @Override
    public String getApi() {
        return "group/joinBeginnerGroup";
    }


    /**
     * "{\"successMsg\":\"JOIN_SUCCESS\",\"groupID\":0}"*/
    public static final class Bean implements Serializable {
        /**
         * groupID is held as a String, as in JoinGroupApi.Bean, so numeric use needs parsing
         * first.
         */
        private String groupID;
        private String successMsg;

        public String getGroupID() {
            return groupID;
        }

        public String getSuccessMsg() {
            return successMsg;
        }

        public void setGroupID(String groupID) {
            this.groupID = groupID;
        }

        public void setSuccessMsg(String successMsg) {
            this.successMsg = successMsg;
        }
    }
}
