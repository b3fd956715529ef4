/*
 * Describes one request to the "game/redPacketInf" endpoint for a single red packet chosen by its
 * ID, and the types its reply is read into. The caller sets packetID through the chained setter
 * and hands the object to the EasyHttp client, which takes the path from getApi and sends the
 * instance's fields as parameters. The reply fills Bean, whose record list holds one
 * RedPacketRecord per entry, each with its own user, amount and reward fields.
 */
package com.gardera.daxin.http.api_im.redPacket;

import androidx.annotation.NonNull;

import com.hjq.http.config.IRequestApi;

import java.io.Serializable;
import java.util.List;

// 红包信息
public final class RedPacketInfApi implements IRequestApi {

    /**
     * Path relative to the client's configured server address; the "game/" part belongs to the
     * path, not the host.
     */
    @NonNull
    @Override
    public String getApi() {
        return "game/redPacketInf";
    }

    /**
     * Sent as the request parameter; it stays 0 unless setPacketID is called, so a request built
     * without it asks for packet 0.
     */
    private int packetID;

    /**
     * Returns this so the ID can be set in the same expression that builds the request.
     */
    public RedPacketInfApi setPacketID(int packetID) {
        this.packetID = packetID;
        return this;
    }

    /**
     * 实体
     */

    public static final class Bean implements Serializable {
        private long amount;
        private int landmineNum;
        private int totalCount;
        private int noRemainCount;
        private int type;
        private String nickname;
        private String avatorimg;
        private int state;

        /**
         * openTime and dicePoints have getters but no setters, so only the response parser fills
         * them.
         */
        private String openTime;
        private float winAmount;

        /**
         * Has no initializer, so it stays null unless the response supplies the list; check before
         * iterating.
         */
        private List<RedPacketRecord> record;

        /**
         * The dice result is kept in two forms, a single string and a list of strings; neither is
         * derived from the other here, so each holds only what the response carried.
         */
        private String dicePoints;
        private List<String> dicePointsArr;

        public List<String> getDicePointsArr() {
            return dicePointsArr;
        }

        public List<RedPacketRecord> getRecord() {
            return record;
        }

        public int getState() {
            return state;
        }

        public String getOpenTime() {
            return openTime;
        }

        public float getWinAmount() {
            return winAmount;
        }

        public String getDicePoints() {
            return dicePoints;
        }

        public int getType() {
            return type;
        }

        public String getNickname() {
            return nickname;
        }

        public String getAvatorimg() {
            return avatorimg;
        }

        public long getAmount() {
            return amount;
        }

        public int getTotalCount() {
            return totalCount;
        }

        public int getNoRemainCount() {
            return noRemainCount;
        }

        public int getLandmineNum() {
            return landmineNum;
        }

        /**
         * Setters cover only some fields, letting code patch a received bean, such as its state or
         * record list, without a new request.
         */
        public void setRecord(List<RedPacketRecord> record) {
            this.record = record;
        }

        public void setWinAmount(float winAmount) {
            this.winAmount = winAmount;
        }

        public void setState(int state) {
            this.state = state;
        }

        public void setType(int type) {
            this.type = type;
        }

        public void setNoRemainCount(int noRemainCount) {
            this.noRemainCount = noRemainCount;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public void setAvatorimg(String avatorimg) {
            this.avatorimg = avatorimg;
        }

        public void setTotalCount(int totalCount) {
            this.totalCount = totalCount;
        }

        public void setLandmineNum(int landmineNum) {
            this.landmineNum = landmineNum;
        }
    }


    /**
     * Entry of Bean's record list; reward values such as lastDigitRewardAmount, couponMultiple,
     * couponRewards and giftNumber stay the strings the response sends, with no numeric parsing
     * here.
     */
    public static final class RedPacketRecord {
        private int userID;
        private int id;
        private float amount;
        private int diceType;
        private String grabTime;
        private int state;
        private String lastDigitRewardAmount;
        private String couponMultiple;
        private String couponRewards;
        private String giftNumber;
        /**
         * Both default to 0 when not set.
         */
        private int vip = 0;
        private int originalVip = 0;
        /**
         * The getter is isOnlineVersion and the setter setOnlineVersion, so tools that derive bean
         * property names see "onlineVersion" while the field itself is named "isOnlineVersion".
         */
        private boolean isOnlineVersion;
        private String nickname;
        private String avatorimg;



        public int getOriginalVip() {
            return originalVip;
        }

        public int getVip() {
            return vip;
        }

        public String getNickname() {
            return nickname;
        }

        public String getAvatorimg() {
            return avatorimg;
        }

        public boolean isOnlineVersion() {
            return isOnlineVersion;
        }

        public void setOriginalVip(int originalVip) {
            this.originalVip = originalVip;
        }

        public void setVip(int vip) {
            this.vip = vip;
        }

        public void setOnlineVersion(boolean onlineVersion) {
            isOnlineVersion = onlineVersion;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public void setAvatorimg(String avatorimg) {
            this.avatorimg = avatorimg;
        }

        public void setAmount(float amount) {
            this.amount = amount;
        }

        public float getAmount() {
            return amount;
        }

        public int getId() {
            return id;
        }

        public int getDiceType() {
            return diceType;
        }

        public int getUserID() {
            return userID;
        }

        public String getGrabTime() {
            return grabTime;
        }

        public int getState() {
            return state;
        }

        public String getCouponMultiple() {
            return couponMultiple;
        }

        public String getCouponRewards() {
            return couponRewards;
        }

        public String getGiftNumber() {
            return giftNumber;
        }

        public String getLastDigitRewardAmount() {
            return lastDigitRewardAmount;
        }

        public void setId(int id) {
          this.id = id;
        }

        public void setState(int state) {
            this.state = state;
        }

        public void setUserID(int userID) {
            this.userID = userID;
        }

        public void setGrabTime(String grabTime) {
            this.grabTime = grabTime;
        }
    }

}
