/*
 * Fetches profiles for a list of user IDs from user/getInfByUserIds, one Bean per user. Beyond the
 * parsed fields, Bean has setters for ex, muteEndTime, role, vip, nickname and the online and
 * friend flags, so a caller can merge group-specific data into the parsed profile. isMyFriend is
 * tied to result through setResult, so whichever of setResult or setMyFriend runs last decides the
 * flag.
 */
package com.gardera.daxin.http.api_im.group;

import androidx.annotation.NonNull;

import com.hjq.http.config.IRequestApi;
import com.gardera.daxin.ui_im.entity.GroupMemberEX;

import java.io.Serializable;
import java.util.List;

public final class GetMembersInfoApi implements IRequestApi {


    @NonNull
    @Override
    public String getApi() {
        return "user/getInfByUserIds";
    }

    public static final class Bean implements Serializable {
        private String area;
        private int canWeChat;
        private GroupMemberEX ex;
        private String faceURL;
        private int lookOnline;
        private int lookPhone;
        /**
         * A long, unlike the int fields, and 0 when absent.
         */
        private long muteEndTime;
        private String nickname;
        private String phone;
        private int role;
        private int userID;
        /**
         * Starts at 0, and after parsing only setVip changes it. originalVip has no setter, so it
         * keeps the parsed value or 0.
         */
        private int vip = 0;
        private int originalVip = 0;
        /**
         * All three start false and change only through their setters or, for isMyFriend, through
         * setResult.
         */
        private boolean isOnline,isOnlineVersion,isMyFriend;
        /**
         * Friendship check result for this member, as the IM SDK reports it (1 = friend). Set by
         * the caller after parsing, like the flags above.
         */
        private int result;

        public boolean isOnline() {
            return isOnline;
        }

        public boolean isOnlineVersion() {
            return isOnlineVersion;
        }

        public void setOnline(boolean online) {
            isOnline = online;
        }

        public void setOnlineVersion(boolean onlineVersion) {
            isOnlineVersion = onlineVersion;
        }

        public boolean isMyFriend() {
            return isMyFriend;
        }

        public void setMyFriend(boolean myFriend) {
            isMyFriend = myFriend;
        }

        public String getArea() {
            return area;
        }

        public int getCanWeChat() {
            return canWeChat;
        }

        public GroupMemberEX getEx() {
            return ex;
        }

        public String getFaceURL() {
            return faceURL;
        }

        public int getLookOnline() {
            return lookOnline;
        }

        public int getLookPhone() {
            return lookPhone;
        }

        public long getMuteEndTime() {
            return muteEndTime;
        }

        public String getNickname() {
            return nickname;
        }

        public int getOriginalVip() {
            return originalVip;
        }

        public String getPhone() {
            return phone;
        }

        public int getRole() {
            return role;
        }

        public int getUserID() {
            return userID;
        }

        public int getVip() {
            return vip;
        }

        public void setEx(GroupMemberEX ex) {
            this.ex = ex;
        }

        public void setMuteEndTime(long muteEndTime) {
            this.muteEndTime = muteEndTime;
        }

        public void setRole(int role) {
            this.role = role;
        }

        public void setVip(int vip) {
            this.vip = vip;
        }

        /**
         * The group member's own nickname replaces the profile nickname for group screens.
         */
        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public int getResult() {
            return result;
        }

        /**
         * Stores the friendship check result; 1 also marks the member as a friend, as isMyFriend
         * reads it.
         */
        public void setResult(int result) {
            this.result = result;
            // Any value other than 1 clears the flag. For example, setResult(0) sets isMyFriend to
            // false even if setMyFriend(true) ran before.
            this.isMyFriend = result == 1;
        }
    }


    /**
     * Sent as given, and stays null if setUserIDs is never called.
     */
    private List<Integer> userIDs;

    /**
     * Stores the caller's list reference itself, so changes to that list before sending change
     * what goes out.
     */
    public GetMembersInfoApi setUserIDs(List<Integer> userIDs) {
        this.userIDs = userIDs;
        return this;
    }
}
