/*
 * Holds the data of one notification as a plain mutable bean, grouping users by role (acting,
 * inviting, entering, quitting, owning), the invited, kicked and member lists, a group, a member
 * version pair, an operation time and revoker details. Every getter returns its field as stored
 * and every setter replaces it, with no checks or copying, so lists passed in stay shared with the
 * caller and nulls are kept. Fields never set read as null, or 0 for the int and long.
 */
package com.gardera.daxin.ui_im.entity;

import io.openim.android.sdk.models.UserInfo;

import java.util.List;

public class NotificationMessage {
    private UserInfo entrantUser;
    /**
     * Written with its full package name, so the SDK's GroupInfo is used here even if another
     * GroupInfo is in scope.
     */
    private io.openim.android.sdk.models.GroupInfo group;
    /**
     * groupMemberVersion and groupMemberVersionID are stored independently and nothing here keeps
     * the pair consistent, so set both together.
     */
    private int groupMemberVersion;
    private String groupMemberVersionID;
    private UserInfo groupOwnerUser;
    private List<UserInfo> invitedUserList;
    private UserInfo inviterUser;
    private List<UserInfo> kickedUserList;
    private List<UserInfo> memberList;
    private UserInfo opUser;
    /**
     * Kept as a raw long with no unit conversion; whatever value the setter receives is exactly
     * what getOperationTime returns.
     */
    private long operationTime;
    private UserInfo quitUser;
    private String revokerID;
    private String revokerNickname;


    public UserInfo getEntrantUser() {
        return this.entrantUser;
    }

    public io.openim.android.sdk.models.GroupInfo getGroup() {
        return this.group;
    }

    public int getGroupMemberVersion() {
        return this.groupMemberVersion;
    }

    public String getGroupMemberVersionID() {
        return this.groupMemberVersionID;
    }

    public UserInfo getGroupOwnerUser() {
        return this.groupOwnerUser;
    }

    public List<UserInfo> getInvitedUserList() {
        return this.invitedUserList;
    }

    public UserInfo getInviterUser() {
        return this.inviterUser;
    }

    public List<UserInfo> getKickedUserList() {
        return this.kickedUserList;
    }

    public List<UserInfo> getMemberList() {
        return this.memberList;
    }

    public UserInfo getOpUser() {
        return this.opUser;
    }

    public long getOperationTime() {
        return this.operationTime;
    }

    public UserInfo getQuitUser() {
        return this.quitUser;
    }

    public String getRevokerID() {
        return this.revokerID;
    }

    public String getRevokerNickname() {
        return this.revokerNickname;
    }

    public void setEntrantUser(UserInfo userInfo) {
        this.entrantUser = userInfo;
    }

    public void setGroup(io.openim.android.sdk.models.GroupInfo groupInfo) {
        this.group = groupInfo;
    }

    public void setGroupMemberVersion(int groupMemberVersion) {
        this.groupMemberVersion = groupMemberVersion;
    }

    public void setGroupMemberVersionID(String groupMemberVersionID) {
        this.groupMemberVersionID = groupMemberVersionID;
    }

    public void setGroupOwnerUser(UserInfo userInfo) {
        this.groupOwnerUser = userInfo;
    }

    /**
     * Stores the caller's list reference itself, so later changes to that list show through
     * getInvitedUserList; the same holds for the kicked and member lists.
     */
    public void setInvitedUserList(List<UserInfo> invitedUserList) {
        this.invitedUserList = invitedUserList;
    }

    public void setInviterUser(UserInfo userInfo) {
        this.inviterUser = userInfo;
    }

    public void setKickedUserList(List<UserInfo> kickedUserList) {
        this.kickedUserList = kickedUserList;
    }

    public void setMemberList(List<UserInfo> memberList) {
        this.memberList = memberList;
    }

    public void setOpUser(UserInfo userInfo) {
        this.opUser = userInfo;
    }

    public void setOperationTime(long operationTime) {
        this.operationTime = operationTime;
    }

    public void setQuitUser(UserInfo userInfo) {
        this.quitUser = userInfo;
    }

    public void setRevokerID(String revokerID) {
        this.revokerID = revokerID;
    }

    public void setRevokerNickname(String revokerNickname) {
        this.revokerNickname = revokerNickname;
    }
}
