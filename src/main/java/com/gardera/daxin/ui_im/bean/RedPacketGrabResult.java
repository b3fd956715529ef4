/*
 * Serializable record of one red packet opening: the packet ID, the open time, the IDs and
 * nicknames of the grabbing and robbed users, and the grabbed amount. Every field is private and
 * set one at a time through setters with no checks, so unset numbers read 0 and unset strings read
 * null.
 */
package com.gardera.daxin.ui_im.bean;

import java.io.Serializable;

public class RedPacketGrabResult implements Serializable {

    private long redPacketID;
    private long openTime;
    private String gradNickname;
    private String robbedNickName;
    private long robbedUserID;
    private long gradUserID;
    /**
     * The amount is a float here, while RedPacketMsgBody keeps gradAmount as a double, so copying
     * between the two can lose precision.
     */
    private float gradAmount;


    public float getGradAmount() {
        return gradAmount;
    }

    public String getGradNickname() {
        return gradNickname;
    }

    public long getGradUserID() {
        return gradUserID;
    }

    public long getOpenTime() {
        return openTime;
    }

    public long getRedPacketID() {
        return redPacketID;
    }

    public String getRobbedNickName() {
        return robbedNickName;
    }

    public long getRobbedUserID() {
        return robbedUserID;
    }


    public void setGradAmount(float gradAmount) {
        this.gradAmount = gradAmount;
    }

    public void setGradNickname(String gradNickname) {
        this.gradNickname = gradNickname;
    }

    public void setGradUserID(long gradUserID) {
        this.gradUserID = gradUserID;
    }

    public void setOpenTime(long openTime) {
        this.openTime = openTime;
    }

    public void setRedPacketID(long redPacketID) {
        this.redPacketID = redPacketID;
    }

    public void setRobbedNickName(String robbedNickName) {
        this.robbedNickName = robbedNickName;
    }

    public void setRobbedUserID(long robbedUserID) {
        this.robbedUserID = robbedUserID;
    }
}
