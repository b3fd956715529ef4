/*
 * Fetches one transfer by its int transferId from user/getTransfer. Bean holds the transfer's ids,
 * a long amount, a status and three time strings.
 */
package com.gardera.daxin.http.api_im;

import androidx.annotation.NonNull;

import com.hjq.http.config.IRequestApi;

import java.io.Serializable;

/**
 * 获取转账详情
 */
public final class GetTransferApi implements IRequestApi {

    @NonNull
    @Override
    public String getApi() {
        return "user/getTransfer";
    }

    /**
     * The request takes transferId as an int, while Bean exposes a String transferId and a
     * separate long id.
     */
    private int transferId;
    public GetTransferApi setTransferId(int transferId) {
        this.transferId = transferId;
        return this;
    }

    public final static class Bean implements Serializable {
        private long id;
        private String transferId;
        /**
         * fromUserId and fromUserID are distinct fields whose names differ only in case, and so
         * are toUserId and toUserID. Each has its own getter, and neither is filled from the
         * other.
         */
        private long fromUserId;
        private long toUserId;
        private long fromUserID;
        private long toUserID;
        private long amount;
        private String transferTime;
        /**
         * The times are kept as strings; nothing here parses them.
         */
        private String expirationTime;
        private int status;
        private String claimTime;
        public long getId() {
            return id;
        }
        public String getTransferId() {
            return transferId;
        }
        public long getFromUserId() {
            return fromUserId;
        }
        public long getToUserId() {
            return toUserId;
        }
        public long getFromUserID() {
            return fromUserID;
        }
        public long getToUserID() {
            return toUserID;
        }
        public long getAmount() {
            return amount;
        }
        public String getTransferTime() {
            return transferTime;
        }
        public String getExpirationTime() {
            return expirationTime;
        }
        public int getStatus() {
            return status;
        }
        public String getClaimTime() {
            return claimTime;
        }
    }

}
