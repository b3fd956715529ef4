/*
 * Request for user/getVideoList with no parameters. Bean describes one video with an id, an int
 * amount, status, title, memo, msgType, snapshotUrl and three long time fields.
 */
package com.gardera.daxin.http.api_im;

import androidx.annotation.NonNull;

import com.hjq.http.config.IRequestApi;

import java.io.Serializable;

/**
 * 可领取奖励的视频列表
 */
public final class GetVideoListApi implements IRequestApi {

    @NonNull
    @Override
    public String getApi() {
        return "user/getVideoList";
    }

    public final static class Bean implements Serializable {
        private int id;
        /**
         * amount is an int here, while ClaimVideoRewardApi.Bean returns its amount as a long.
         */
        private int amount;
        private int status;
        private String title;
        private String memo;
        private int msgType;
        private String snapshotUrl;
        private long expiredTime;
        private long usageTime;
        private long createAt;
        /**
         * Bean has no setter for type, so within this class only this initializer assigns it, to
         * 20.
         */
        private int type = 20;

        public int getId() {
            return id;
        }

        public int getAmount() {
            return amount;
        }

        public int getStatus() {
            return status;
        }

        public int getType() {
            return type;
        }

        public String getTitle() {
            return title;
        }

        public String getMemo() {
            return memo;
        }

        public int getMsgType() {
            return msgType;
        }

        public String getSnapshotUrl() {
            return snapshotUrl;
        }

        public long getExpiredTime() {
            return expiredTime;
        }

        public long getUsageTime() {
            return usageTime;
        }

        public long getCreateAt() {
            return createAt;
        }
    }

}
