/*
 * Serializable search result that holds user fields such as userId, nickname and phone alongside
 * group fields such as groupId, name and member counts, plus a type code. Values move only through
 * plain getters and setters with no checks, so any field the source did not fill stays null or 0.
 */
package com.gardera.daxin.ui_im.bean;

import java.io.Serializable;

public class SearchResultBean implements Serializable {
    private String userId;
    private String avatarUrl;
    private String nickname;
    private String phone;
    private String name;
    /**
     * memberCount and totalMembers are independent counts; nothing keeps them in step, so each
     * must be set on its own.
     */
    private int memberCount;
    private String remCode;
    /**
     * type is a plain int with no constants defined in this class, so its meaning comes from
     * whoever sets it.
     */
    private int type;
    private String ex;
    private String groupId;
    private int totalMembers;
    private int packetCounts; // 群红包总个数

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public String getEx() {
        return ex;
    }

    public String getGroupId() {
        return groupId;
    }

    public int getMemberCount() {
        return memberCount;
    }

    public String getName() {
        return name;
    }

    public String getNickname() {
        return nickname;
    }

    public int getPacketCounts() {
        return packetCounts;
    }

    public String getPhone() {
        return phone;
    }

    public String getRemCode() {
        return remCode;
    }

    public int getTotalMembers() {
        return totalMembers;
    }

    public int getType() {
        return type;
    }

    public String getUserId() {
        return userId;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public void setEx(String ex) {
        this.ex = ex;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setMemberCount(int memberCount) {
        this.memberCount = memberCount;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setPacketCounts(int packetCounts) {
        this.packetCounts = packetCounts;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setRemCode(String remCode) {
        this.remCode = remCode;
    }

    public void setTotalMembers(int totalMembers) {
        this.totalMembers = totalMembers;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
