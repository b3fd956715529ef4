/*
 * Looks up a group by its name. The request holds only groupName. Bean describes one group, not a
 * list: its ID, invite code, name, avatar URL, and three int counts.
 */
package com.gardera.daxin.http.api_im.group;

import androidx.annotation.NonNull;

import com.hjq.http.config.IRequestApi;

import java.io.Serializable;

public final class SearchByGroupNameApi implements IRequestApi {

    @NonNull
    @Override
    public String getApi() {
        return "group/searchByGroupName";
    }

    /**
     * The name is sent as given. No trimming, empty check or null check happens here.
     */
    private String groupName;

    public SearchByGroupNameApi setGroupName(String groupName) {
        this.groupName = groupName;
        return this;
    }


    public static final class Bean implements Serializable {

        private String faceURL;
        private int groupID;
        private String groupInviteCode;
        private String groupName;
        /**
         * joinCount, memberCount and packetCount have getters only, so they keep their parsed
         * values.
         */
        private int joinCount;
        private int memberCount;
        private int packetCount;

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
