/*
 * Requests one page of packet records from user/getFreezingPacket. Paging works as in
 * FundRecordsApi: pageNum and pageSize are set through chained setters, and Bean returns a records
 * list with totalCount and its own pageNum and pageSize. Each GrabbingRecord holds one entry's
 * packet id and name, an int amount, a group name, freezeTime and useCoupon.
 */
package com.gardera.daxin.http.api_im;

import androidx.annotation.NonNull;

import com.hjq.http.config.IRequestApi;

import java.io.Serializable;
import java.util.List;

/**
 *  抢红包记录
 */
public final class GrabbingRecordsApi implements IRequestApi {

    @NonNull
    @Override
    public String getApi() {
        return "user/getFreezingPacket";
    }

    /**
     * Both stay 0 unless set, and no range is checked.
     */
    private int pageNum;
    public GrabbingRecordsApi setPageNum(int pageNum) {
        this.pageNum = pageNum;
        return this;
    }

    private int pageSize;
    public GrabbingRecordsApi setPageSize(int pageSize) {
        this.pageSize = pageSize;
        return this;
    }

    public final static class Bean implements Serializable {
        private List<GrabbingRecord> records;
        private int totalCount;
        private int pageNum;
        private int pageSize;
        public List<GrabbingRecord> getRecords() {
            return records;
        }
        public int getTotalCount() {
            return totalCount;
        }
        public int getPageNum() {
            return pageNum;
        }
        public int getPageSize() {
            return pageSize;
        }


        /**
         * An inner, non-static class, so each record is tied to an enclosing Bean instance.
         */
        public class GrabbingRecord{
            private int packetID;
            private String packetName;

            private int amount;
            private String groupName;
            /**
             * freezeTime and useCoupon are both plain ints; no conversion happens here.
             */
            private int freezeTime;

            private int useCoupon;

            public int getPacketID() {
                return packetID;
            }

            public String getPacketName() {
                return packetName;
            }

            public int getAmount() {
                return amount;
            }

            public String getGroupName() {
                return groupName;
            }

            public int getFreezeTime() {
                return freezeTime;
            }

            public int getUseCoupon() {
                return useCoupon;
            }
        }
    }

}
