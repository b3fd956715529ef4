// Stand-in for the OpenIM Android SDK (not served): the answer of checkFriend for one user.
package io.openim.android.sdk.models;

/**
 * checkFriend's answer for one user: result 1 when the user is a friend of the logged-in user,
 * 0 otherwise. friendInfo is never null: the friend entry, or the checked user's public profile.
 */
public class FriendshipInfo {
    private String userID;
    private int result;
    private FriendInfo friendInfo;

    public String getUserID() {
        return userID;
    }

    /** Same as {@link #getUserID()}. */
    public String getUserId() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public FriendInfo getFriendInfo() {
        return friendInfo;
    }

    public void setFriendInfo(FriendInfo friendInfo) {
        this.friendInfo = friendInfo;
    }
}
