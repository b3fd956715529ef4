/*
 * Builds the user/claimVideoReward request for one int id; Bean returns the amount as a long.
 */
package com.gardera.daxin.http.api_im;

import androidx.annotation.NonNull;

import com.hjq.http.config.IRequestApi;

import java.io.Serializable;

/**
 * 领取视频奖励
 */
public final class ClaimVideoRewardApi implements IRequestApi {

    @NonNull
    @Override
    public String getApi() {
        return "user/claimVideoReward";
    }

    /**
     * Stays 0 unless setId is called.
     */
    private int id;
    public ClaimVideoRewardApi setId(int id) {
        this.id = id;
        return this;
    }

    public final static class Bean implements Serializable {
        private long amount;
        public long getAmount() {
            return amount;
        }
    }

}
