/*
 * Builds a send-red-packet request. Creating the object first asks ChargeHintManager to try
 * showing its hint for the send action. The chained setters then fill in the group, mine count,
 * remark, recipient, amount, packet count, type and dice points. No Bean is declared, so no reply
 * class is defined here.
 */
package com.gardera.daxin.http.api_im.redPacket;

import androidx.annotation.NonNull;

import com.hjq.http.config.IRequestApi;
import com.gardera.daxin.app.AppActivity;
import com.gardera.daxin.app.AppApplication;
import com.gardera.daxin.manager.ChargeHintManager;

/**
 * 发红包 雷包
 *
 */
public final class CreateRedPacketApi implements IRequestApi {

    @NonNull
    @Override
    public String getApi() {
        return "game/createRedPacket";
    }

    /**
     * The hint call runs every time a request is constructed, before any setter. It reaches
     * ChargeHintManager through the application instance.
     */
    public CreateRedPacketApi(AppActivity activity) {
        ChargeHintManager.getInstance(AppApplication.getInstance())
                .tryShowChargeHint("action_send_red_packet");
    }

    private String groupInviteCode;
    private int landmineNum;
    private String remark;
    private int toUserID;
    private long totalAmount;
    private int totalCount;
    private int type;
    private String dicePoints;

    {
        // This block runs before the constructor body. toUserID starts at -1, so a packet built
        // without setPacketToUserID carries -1 rather than 0. landmineNum starts at 0.
        landmineNum = 0;
        toUserID = -1;
    }

    public CreateRedPacketApi setDicePoints(String dicePoints) {
        this.dicePoints = dicePoints;
        return this;
    }

    /**
     * The setters carry a Packet prefix, but the request keys follow the field names; here the key
     * is groupInviteCode.
     */
    public CreateRedPacketApi setPacketGroupInviteCode(String groupInviteCode) {
        this.groupInviteCode = groupInviteCode;
        return this;
    }

    public CreateRedPacketApi setPacketLandmineNum(int landmineNum) {
        this.landmineNum = landmineNum;
        return this;
    }

    public CreateRedPacketApi setPacketRemark(String remark) {
        this.remark = remark;
        return this;
    }

    public CreateRedPacketApi setPacketToUserID(int toUserID) {
        this.toUserID = toUserID;
        return this;
    }

    /**
     * totalAmount is a long, while totalCount is an int.
     */
    public CreateRedPacketApi setPacketTotalAmount(long totalAmount) {
        this.totalAmount = totalAmount;
        return this;
    }

    public CreateRedPacketApi setPacketTotalCount(int totalCount) {
        this.totalCount = totalCount;
        return this;
    }

    public CreateRedPacketApi setPacketType(int type) {
        this.type = type;
        return this;
    }
}
