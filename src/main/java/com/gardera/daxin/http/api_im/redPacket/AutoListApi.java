/*
 * Lists the user's auto-grab tasks one page at a time. The request holds only pageNum and
 * pageSize. Bean returns the page with one AutoRecord per task, and status is the one record value
 * a caller can change after parsing.
 */
package com.gardera.daxin.http.api_im.redPacket;

import androidx.annotation.NonNull;

import com.hjq.http.config.IRequestApi;

import java.io.Serializable;
import java.util.List;

/**
 * 自动抢红包 列表
 */
public final class AutoListApi implements IRequestApi {

    @NonNull
    @Override
    public String getApi() {
        return "custody/getCustodyList";
    }


    private int pageNum;
    private int pageSize;

    public AutoListApi setPageNum(int pageNum) {
        this.pageNum = pageNum;
        return this;
    }

    public AutoListApi setPageSize(int pageSize) {
        this.pageSize = pageSize;
        return this;
    }


    /**
     * totalCount and records come from the server as given. If the reply has no records field,
     * getRecords returns null.
     */
    public static final class Bean implements Serializable {
        private int pageNum;
        private int pageSize;
        private int totalCount;
        private List<AutoRecord> records;

        public int getPageNum() {
            return pageNum;
        }

        public int getPageSize() {
            return pageSize;
        }

        public List<AutoRecord> getRecords() {
            return records;
        }

        public int getTotalCount() {
            return totalCount;
        }

        public class AutoRecord {
            /**
             * amount, expenditure, gradCount and revenue arrive as Strings, so sums or comparisons
             * need parsing. Only custodyCount and status are ints.
             */
            private String amount;
            private String createdAt;
            private int custodyCount;
            private String expenditure;
            private String gradCount;
            private String groupID;
            /**
             * The task's id is held as a String.
             */
            private String id;
            private String revenue;
            private int status;

            public String getAmount() {
                return amount;
            }

            public String getCreatedAt() {
                return createdAt;
            }

            public int getCustodyCount() {
                return custodyCount;
            }

            public String getExpenditure() {
                return expenditure;
            }

            public String getGradCount() {
                return gradCount;
            }

            public String getGroupID() {
                return groupID;
            }

            public String getId() {
                return id;
            }

            public String getRevenue() {
                return revenue;
            }

            public int getStatus() {
                return status;
            }
            /**
             * setStatus lets a caller update one entry's status in place instead of reloading the
             * page. No other field in the record has a setter.
             */
            public void setStatus(int status){
                this.status = status;
            }
        }
    }
}
