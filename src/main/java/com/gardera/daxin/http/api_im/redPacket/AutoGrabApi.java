/*
 * Starts an auto-grab task for one group, taking a count and an amount, both as longs. Bean
 * declares no fields, so none of the reply's content is kept in it.
 */
package com.gardera.daxin.http.api_im.redPacket;

import androidx.annotation.NonNull;

import com.hjq.http.config.IRequestApi;

import java.io.Serializable;

/**
 * 开启
 */
public final class AutoGrabApi implements IRequestApi {

    @NonNull
    @Override
    public String getApi() {
        return "custody/start";
    }

    private int groupID;
    /**
     * Both values are longs and default to 0 when their setters are skipped. No unit is defined
     * for custodyAmount here.
     */
    private long custodyCount;
    private long custodyAmount;

    public AutoGrabApi setGroupID(int groupID) {
        this.groupID = groupID;
        return this;
    }

    public AutoGrabApi setCustodyCount(long custodyCount) {
        this.custodyCount = custodyCount;
        return this;
    }

    public AutoGrabApi setCustodyAmount(long custodyAmount) {
        this.custodyAmount = custodyAmount;
        return this;
    }


    public static final class Bean implements Serializable {

    }
}
