// Stand-in for the OpenIM Android SDK (not served): the friend settings changed by updateFriendsReq.
package io.openim.android.sdk.models;

/**
 * Settings to change on some friends of the logged-in user; a field left null stays as it is.
 */
public class UpdateFriendsReq {
    private String[] friendUserIDs;
    private String remark;
    private String ex;

    public String[] getFriendUserIDs() {
        return friendUserIDs;
    }

    public void setFriendUserIDs(String[] friendUserIDs) {
        this.friendUserIDs = friendUserIDs;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getEx() {
        return ex;
    }

    public void setEx(String ex) {
        this.ex = ex;
    }
}
