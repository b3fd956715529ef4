/*
 * Serializable record of a deposited red packet and its grab results, covering totals, counts,
 * coupon rewards, landmine figures, fees and the sender's identity. Most fields have only getters.
 * Through the class's own methods, only couponCount and fullReturnBalance can change after
 * construction. Amounts use mixed types: long for amount and landmineAmount, float for handlingFee
 * and totalAmount, and String for several others. Callers therefore must convert values before
 * combining or comparing them.
 */
package com.gardera.daxin.ui_im.entity;

import java.io.Serializable;

public class CustodyMsg implements Serializable {
    private long amount;// 寄存的红包总金额
    private String avatorimg;// 发红包用户的头像
    private int couponCount;// 卡券个数
    private String couponMultiple;// 卡券翻倍数
    private String couponRewards;// 卡券领取的红包金额
    private int custodyCount;// 已寄存的红包个数
    private String fullReturnBalance; // 已返还的红包金额
    private int grabID; // 成功抢红包用户的id
    private String gradAmount;    // 抢到的红包金额
    private int gradCount;    // 成功抢到红包个数(含卡券抢到的)
    private String groupID; // 群组id
    /**
     * Kept as a float, so arithmetic with the long and String amounts needs conversion, and float
     * rounding applies.
     */
    private float handlingFee;  // 手续费
    private int id;
    private int isStopTask;     // 是否停止自动抢红包
    private long landmineAmount=0;   // （雷包）：共下注的钱包额
    private int  landmineNum;   // 雷包炸中数量
    private String lastDigitRewardAmount;   //四色单雷红包尾数赔付金额(0+)不用处理
    private String nickname;    // 红包寄存用户的昵称
    private int openLuckyAnimation;    // 是否开启幸运动画
    private int originalVip=0;   //    寄存红包用户当前的等级
    private int packetID;   // 红包id
    /**
     * Held as a String while amount is a long, so comparing the two needs parsing first.
     */
    private String sendAmount;  // 寄存的红包总金额(好像完跟amount一样？)
    private String successMsg;  // 当抢红包中奖之后结束推送时,返回给用户的消息提示
    /**
     * A float keeps only about seven significant digits, so large totals can round compared with
     * the long amount.
     */
    private float totalAmount;  // 寄存的红包总金额
    private int totalCount;     // 寄存的红包个数
    private int type;   // 寄存类型 1=定时托管
    private int userID;    // 发送红包用户的id
    private int vip=0;   //    寄存红包用户当前的等级

    public long getAmount() {
        return amount;
    }

    public String getAvatorimg() {
        return avatorimg;
    }

    public int getCouponCount() {
        return couponCount;
    }

    public String getCouponMultiple() {
        return couponMultiple;
    }

    public String getCouponRewards() {
        return couponRewards;
    }

    public int getCustodyCount() {
        return custodyCount;
    }

    public String getFullReturnBalance() {
        return fullReturnBalance;
    }

    public int getGrabID() {
        return grabID;
    }

    public String getGradAmount() {
        return gradAmount;
    }

    public int getGradCount() {
        return gradCount;
    }

    public String getGroupID() {
        return groupID;
    }

    public float getHandlingFee() {
        return handlingFee;
    }

    public int getId() {
        return id;
    }

    public int getIsStopTask() {
        return isStopTask;
    }

    public long getLandmineAmount() {
        return landmineAmount;
    }

    public int getLandmineNum() {
        return landmineNum;
    }

    public String getLastDigitRewardAmount() {
        return lastDigitRewardAmount;
    }

    public String getNickname() {
        return nickname;
    }

    public int getOpenLuckyAnimation() {
        return openLuckyAnimation;
    }

    public int getOriginalVip() {
        return originalVip;
    }

    public int getPacketID() {
        return packetID;
    }

    public String getSendAmount() {
        return sendAmount;
    }

    public String getSuccessMsg() {
        return successMsg;
    }

    public float getTotalAmount() {
        return totalAmount;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public int getType() {
        return type;
    }

    public int getUserID() {
        return userID;
    }

    public int getVip() {
        return vip;
    }

    /**
     * No range check is applied, so a negative count is stored as given.
     */
    public void setCouponCount(int couponCount) {
        this.couponCount = couponCount;
    }

    /**
     * The string is stored without parsing or validation, and passing null clears the value.
     */
    public void setFullReturnBalance(String fullReturnBalance) {
        this.fullReturnBalance = fullReturnBalance;
    }
}
