/*
 * Asks "group/recommendGroup" for recommended groups of a given type; each Bean describes one
 * group with its ID, name, image URL, invite code and three counts.
 */
package com.gardera.daxin.http.api_im;

import androidx.annotation.NonNull;

import com.hjq.http.config.IRequestApi;

import java.io.Serializable;

public final class RecommendGroupApi implements IRequestApi {

    /**
     * 0 unless setType is called.
     */
    private int type;

    @Override
    @NonNull
    public String getApi() {
        return "group/recommendGroup";
    }

    public RecommendGroupApi setType(int type) {
        this.type = type;
        return this;
    }

    /**
     * groupID is an int here, while PhoneLoginAPi.Bean.groupID is a string, so comparing the two
     * needs a conversion such as String.valueOf(getGroupID()).
     */
    public static final class Bean implements Serializable{
        private int groupID;
        private String groupName;
        private String faceURL;
        private int memberCount;
        private int joinCount;
        private int packetCount;
        private String groupInviteCode;

        public String getFaceURL() {
            return faceURL;
        }

        public int getGroupID() {
            return groupID;
        }

        public String getGroupInviteCode() {
            return groupInviteCode;
        }

        public String getGroupName() {
            return groupName;
        }

        public int getJoinCount() {
            return joinCount;
        }

        public int getMemberCount() {
            return memberCount;
        }

        public int getPacketCount() {
            return packetCount;
        }
    }
}
