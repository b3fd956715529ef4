// Stand-in for the OpenIM Android SDK (not served): one entry of the logged-in user's blacklist.
package io.openim.android.sdk.models;

/**
 * A user on the owner's blacklist.
 */
public class BlacklistInfo {
    private String ownerUserID;
    private String blockUserID;
    private String nickname;
    private String faceURL;
    private long createTime;

    public String getOwnerUserID() {
        return ownerUserID;
    }

    public void setOwnerUserID(String ownerUserID) {
        this.ownerUserID = ownerUserID;
    }

    public String getBlockUserID() {
        return blockUserID;
    }

    public void setBlockUserID(String blockUserID) {
        this.blockUserID = blockUserID;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getFaceURL() {
        return faceURL;
    }

    public void setFaceURL(String faceURL) {
        this.faceURL = faceURL;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }
}
