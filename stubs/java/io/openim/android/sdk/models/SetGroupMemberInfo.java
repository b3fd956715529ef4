// Stand-in for the OpenIM Android SDK (not served): the member settings changed by setGroupMemberInfo.
package io.openim.android.sdk.models;

/**
 * Member settings to change; a field left null stays as it is. roleLevel: 60 admin, 20 member.
 */
public class SetGroupMemberInfo {
    private String groupID;
    private String userID;
    private String nickname;
    private String faceURL;
    private Integer roleLevel;
    private String ex;

    public String getGroupID() {
        return groupID;
    }

    public void setGroupID(String groupID) {
        this.groupID = groupID;
    }

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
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

    public Integer getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(Integer roleLevel) {
        this.roleLevel = roleLevel;
    }

    public String getEx() {
        return ex;
    }

    public void setEx(String ex) {
        this.ex = ex;
    }
}
