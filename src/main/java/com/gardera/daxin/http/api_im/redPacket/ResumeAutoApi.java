/*
 * Sends custodyTaskID to "custody/resume"; the reply carries no fields.
 */
package com.gardera.daxin.http.api_im.redPacket;

import androidx.annotation.NonNull;

import com.hjq.http.config.IRequestApi;

import java.io.Serializable;

public final class ResumeAutoApi implements IRequestApi {

    @NonNull
    @Override
    public String getApi() {
        return "custody/resume";
    }

    private int custodyTaskID;

    public ResumeAutoApi setCustodyTaskID(int custodyTaskID) {
        this.custodyTaskID = custodyTaskID;
        return this;
    }

    /**
     * Has no fields, so only the call's success or failure is read from the reply.
     */
    public static final class Bean implements Serializable {
    }
}
