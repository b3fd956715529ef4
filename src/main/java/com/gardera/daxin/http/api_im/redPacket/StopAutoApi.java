/*
 * Sends custodyTaskID to "custody/stop"; the empty Bean means only the call's success or failure
 * is read from the reply.
 */
package com.gardera.daxin.http.api_im.redPacket;

import androidx.annotation.NonNull;

import com.hjq.http.config.IRequestApi;

import java.io.Serializable;

/**
 * 停止托管任务
 */
public final class StopAutoApi implements IRequestApi {

    @NonNull
    @Override
    public String getApi() {
        return "custody/stop";
    }

    /**
     * Left at 0 unless setCustodyTaskID is called.
     */
    private int custodyTaskID;

    public StopAutoApi setCustodyTaskID(int custodyTaskID) {
        this.custodyTaskID = custodyTaskID;
        return this;
    }

    public static final class Bean implements Serializable {
    }
}
