/*
 * Mutable bean for one red packet's settings; each getter returns its field and each setter
 * overwrites it, with no checks on amount, count or type.
 */
package com.gardera.daxin.ui_im.entity;

public class RedPacketData{

    private String id;//红包ID
    /**
     * RedPacketTypeConfig turns on showLandmineNum only for type 1 (LANDMINE).
     */
    private int landmineNum;//炸弹雷号
    private String remark;//留言
    /**
     * RedPacketTypeConfig sets showToUserName only for type 4 (EXCLUSIVE) in a group session,
     * sessionType 2.
     */
    private String toUserID;//定向用户ID
    private String toUserNickName;//定向用户昵称
    private double totalAmount;//总额度
    private int totalCount;//总数
    /**
     * Passed through RedPacketTypeConfig.Type.fromValue, where 1 to 4 map to the four packet kinds
     * and any other value, such as 0, falls back to LUCK.
     */
    private int type;//类型
    private String userID;//红包所有者

    public String getId() {
        return id;
    }

    public int getLandmineNum() {
        return landmineNum;
    }

    public String getRemark() {
        return remark;
    }

    public String getToUserID() {
        return toUserID;
    }

    public String getToUserNickName() {
        return toUserNickName;
    }

    public double getTotalAmount() {
        return totalAmount;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public int getType() {
        return type;
    }

    public String getUserID() {
        return userID;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLandmineNum(int landmineNum) {
        this.landmineNum = landmineNum;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setToUserID(String toUserID) {
        this.toUserID = toUserID;
    }

    public void setToUserNickName(String toUserNickName) {
        this.toUserNickName = toUserNickName;
    }

    public void setTotalAmount(double totalAmount) {
        this.totalAmount = totalAmount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }
}
