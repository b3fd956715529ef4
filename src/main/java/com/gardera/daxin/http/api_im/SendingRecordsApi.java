/*
 * Fetches one page of packet records from user/getProgressPacket. pageNum and pageSize select the
 * page, and Bean returns that page's records together with the echoed paging values and
 * totalCount. Setters return this, so the two paging values can be set in one chain before the
 * request is sent.
 */
package com.gardera.daxin.http.api_im;

import androidx.annotation.NonNull;

import com.hjq.http.config.IRequestApi;

import java.io.Serializable;
import java.util.List;

public final class SendingRecordsApi implements IRequestApi {

    @Override
    @NonNull
    public String getApi() {
        return "user/getProgressPacket";
    }

    public static final class Bean implements Serializable {
        private int pageNum;
        private int pageSize;
        /**
         * Null if the reply has no records array, so check it before iterating.
         */
        private List<Record> records;
        private int totalCount;

        public int getPageNum() {
            return pageNum;
        }

        public int getPageSize() {
            return pageSize;
        }

        public List<Record> getRecords() {
            return records;
        }

        public int getTotalCount() {
            return totalCount;
        }

        /**
         * Record is an inner, non-static class of Bean and holds one packet's values. amount and
         * freezeTime are plain ints taken as sent, with no unit conversion here.
         */
        public class Record{
            private int amount;
            private int freezeTime;
            private String groupName;
            private int groupType;
            private int packetID;
            private String packetName;
            private int type;
            private int useCoupon;

            public int getAmount() {
                return amount;
            }

            public int getFreezeTime() {
                return freezeTime;
            }

            public String getGroupName() {
                return groupName;
            }

            public int getGroupType() {
                return groupType;
            }

            public int getPacketID() {
                return packetID;
            }

            public String getPacketName() {
                return packetName;
            }

            public int getType() {
                return type;
            }

            public int getUseCoupon() {
                return useCoupon;
            }
        }
    }

    /**
     * Both are 0 until set, and they are the only request parameters.
     */
    private int pageSize;
    private int pageNum;


    public SendingRecordsApi setPageNum(int pageNum) {
        this.pageNum = pageNum;
        return this;
    }

    public SendingRecordsApi setPageSize(int pageSize) {
        this.pageSize = pageSize;
        return this;
    }
}
