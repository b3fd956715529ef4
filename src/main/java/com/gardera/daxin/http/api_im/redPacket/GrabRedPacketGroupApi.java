/*
 * Grabs one red packet, chosen by packetID, together with a diceType. Constructing the request
 * triggers ChargeHintManager's hint for the grab action. Bean carries the grab's outcome and any
 * rewards.
 */
package com.gardera.daxin.http.api_im.redPacket;

import androidx.annotation.NonNull;

import com.hjq.http.config.IRequestApi;
import com.gardera.daxin.app.AppActivity;
import com.gardera.daxin.app.AppApplication;
import com.gardera.daxin.manager.ChargeHintManager;

import java.io.Serializable;

/**
 * 抢红包
 *
 */
public final class GrabRedPacketGroupApi implements IRequestApi {

    @NonNull
    @Override
    public String getApi() {
        return "game/grabRedPacket";
    }

    /**
     * This runs on each new request object, before the setters, and reaches ChargeHintManager
     * through the application instance.
     */
    public GrabRedPacketGroupApi(AppActivity activity) {
        ChargeHintManager.getInstance(AppApplication.getInstance())
                .tryShowChargeHint("action_grab_red_packet");
    }

    /**
     * diceType is 0 when setDiceType is skipped. No named values for it are defined here.
     */
    private int diceType;
    private int packetID;

    public GrabRedPacketGroupApi setDiceType(int diceType) {
        this.diceType = diceType;
        return this;
    }

    public GrabRedPacketGroupApi setPacketID(int packetID) {
        this.packetID = packetID;
        return this;
    }


    /**
     * The fields use mixed types: amount and landmineAmount are longs, handlingFee is a float,
     * openLuckyAnimation and packetID are ints, and the reward and balance fields are Strings, so
     * each needs its own handling. Bean has getters only.
     */
    public static final class Bean implements Serializable {

        private long amount;
        private String couponMultiple;
        private String couponRewards;
        private String fullReturnBalance;
        private float handlingFee;
        private String id;
        private long landmineAmount;
        private String lastDigitRewardAmount;
        private int openLuckyAnimation;
        private int packetID;
        private String successMsg;

        public long getAmount() {
            return amount;
        }

        public String getCouponMultiple() {
            return couponMultiple;
        }

        public String getCouponRewards() {
            return couponRewards;
        }

        public String getFullReturnBalance() {
            return fullReturnBalance;
        }

        public float getHandlingFee() {
            return handlingFee;
        }

        public String getId() {
            return id;
        }

        public long getLandmineAmount() {
            return landmineAmount;
        }

        public String getLastDigitRewardAmount() {
            return lastDigitRewardAmount;
        }

        public int getOpenLuckyAnimation() {
            return openLuckyAnimation;
        }

        public int getPacketID() {
            return packetID;
        }

        public String getSuccessMsg() {
            return successMsg;
        }

        {
            // This runs whenever a Bean is constructed, setting landmineAmount to 0 before any
            // parsed value is written over it.
            landmineAmount = 0;
        }
    }
}
