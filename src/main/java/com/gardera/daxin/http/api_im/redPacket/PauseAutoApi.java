/*
 * Pauses one auto-grab task, named by custodyTaskID. Bean declares no fields, so nothing from the
 * reply is kept in it.
 */
package com.gardera.daxin.http.api_im.redPacket;

import androidx.annotation.NonNull;

import com.hjq.http.config.IRequestApi;

import java.io.Serializable;

/**
 * 自动抢红包 暂停当前自动抢红包
 *
 */
public final class PauseAutoApi implements IRequestApi {

    @NonNull
    @Override
    public String getApi() {
        return "custody/pause";
    }

    /**
     * custodyTaskID is sent as 0 when setCustodyTaskID is not called.
     */
    private int custodyTaskID;

    public PauseAutoApi setCustodyTaskID(int custodyTaskID) {
        this.custodyTaskID = custodyTaskID;
        return this;
    }

    public static final class Bean implements Serializable {

    }
}
