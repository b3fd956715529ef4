/*
 * Asks for one group's red packet counts by its invite code. Bean returns three per-kind counts
 * plus grpLimit, each an int read through a getter.
 */
package com.gardera.daxin.http.api_im.redPacket;

import androidx.annotation.NonNull;

import com.hjq.http.config.IRequestApi;

import java.io.Serializable;

/**
 * 查询群红包数量接口
 *
 */
public final class RedPacketCountApi implements IRequestApi {

    @NonNull
    @Override
    public String getApi() {
        return "game/groupRedPacketCount";
    }

    /**
     * This is the only request input, and it is null if setGroupInviteCode is skipped.
     */
    private String groupInviteCode;

    public RedPacketCountApi setGroupInviteCode(String groupInviteCode) {
        this.groupInviteCode = groupInviteCode;
        return this;
    }

    public static final class Bean implements Serializable {


        //扫雷数量
        private int leiRedPacketCount;
        //群数量
        private int grpLimit;
        //酬金数量
        private int luckRedPacketCount;
        //奖金数量
        private int guessRedPacketCount;

        public int getGrpLimit() {
            return grpLimit;
        }

        public int getGuessRedPacketCount() {
            return guessRedPacketCount;
        }

        public int getLuckRedPacketCount() {
            return luckRedPacketCount;
        }

        /**
         * The getter drops the lei prefix: getRedPacketCount returns leiRedPacketCount alone, not
         * the sum of the three packet counts.
         */
        public int getRedPacketCount() {
            return leiRedPacketCount;
        }
    }
}
