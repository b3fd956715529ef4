/*
 * Serializable red packet message body that holds the packet's IDs and type, its total amount and
 * count, a remark, the dice and landmine numbers, the sending, target, grabbing and robbed users,
 * and the open time. Fields are private and reached through getters and setters. The user and
 * packet IDs are int here, unlike the long IDs in RedPacketGrabResult.
 */
package com.gardera.daxin.ui_im.bean;

import java.io.Serializable;

public class RedPacketMsgBody implements Serializable {

    private int id;
    private int redPacketID;
    private int type;
    /**
     * totalAmount is a String, while gradAmount is a double, so callers must parse or format the
     * total themselves.
     */
    private String totalAmount;
    private int totalCount;
    private String remark;
    /**
     * diceNum, dicePoints, redPacketType and openTime have getters but no setters. They change
     * only through deserialization, which restores private fields directly, and otherwise keep
     * their defaults.
     */
    private int diceNum;
    private int landmineNum;
    private String dicePoints;
    private int toUserID;
    private int userID;
    private int gradUserID;
    private String gradNickname;
    private double gradAmount;
    private int robbedUserID;
    private String robbedNickName;
    private String toUserNickName;
    /**
     * redPacketType is kept apart from type; setting type never touches it.
     */
    private int redPacketType;
    /**
     * Starts at -1 rather than 0, so getOpenTime returns -1 when no value was assigned.
     */
    private long openTime = -1;


    public int getDiceNum() {
        return diceNum;
    }

    public String getDicePoints() {
        return dicePoints;
    }

    public double getGradAmount() {
        return gradAmount;
    }

    public int getGradUserID() {
        return gradUserID;
    }

    public String getGradNickname() {
        return gradNickname;
    }

    public int getId() {
        return id;
    }

    public int getLandmineNum() {
        return landmineNum;
    }

    public int getRedPacketID() {
        return redPacketID;
    }

    public int getType() {
        return type;
    }

    public int getRobbedUserID() {
        return robbedUserID;
    }

    public int getToUserID() {
        return toUserID;
    }

    public int getUserID() {
        return userID;
    }

    public String getRobbedNickName() {
        return robbedNickName;
    }

    public int getRedPacketType() {
        return redPacketType;
    }

    public String getRemark() {
        return remark;
    }

    public String getTotalAmount() {
        return totalAmount;
    }

    public String getToUserNickName() {
        return toUserNickName;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public long getOpenTime() {
        return openTime;
    }

    public void setGradAmount(double gradAmount) {
        this.gradAmount = gradAmount;
    }

    public void setGradNickname(String gradNickname) {
        this.gradNickname = gradNickname;
    }

    public void setGradUserID(int gradUserID) {
        this.gradUserID = gradUserID;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setLandmineNum(int landmineNum) {
        this.landmineNum = landmineNum;
    }

    public void setRedPacketID(int redPacketID) {
        this.redPacketID = redPacketID;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setRobbedNickName(String robbedNickName) {
        this.robbedNickName = robbedNickName;
    }

    public void setRobbedUserID(int robbedUserID) {
        this.robbedUserID = robbedUserID;
    }

    public void setToUserID(int toUserID) {
        this.toUserID = toUserID;
    }

    public void setToUserNickName(String toUserNickName) {
        this.toUserNickName = toUserNickName;
    }

    public void setTotalAmount(String totalAmount) {
        this.totalAmount = totalAmount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUserID(int userID) {
        this.userID = userID;
    }
}
