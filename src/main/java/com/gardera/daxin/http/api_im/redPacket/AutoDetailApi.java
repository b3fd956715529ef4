/*
 * Fetches one page of entries for a single auto-grab task, chosen by custodyTaskID together with
 * pageNum and pageSize. Bean mirrors the paged reply. Each AutoRecord holds one entry's amount,
 * creation time, group and title, all as Strings.
 */
package com.gardera.daxin.http.api_im.redPacket;

import androidx.annotation.NonNull;

import com.hjq.http.config.IRequestApi;

import java.io.Serializable;
import java.util.List;

/**
 * 自动抢红包 明细
 */
public final class AutoDetailApi implements IRequestApi {

    @NonNull
    @Override
    public String getApi() {
        return "/custody/getCustodyDetails";
    }

    /**
     * All three inputs are ints, and any whose setter is skipped is sent as 0.
     */
    private int custodyTaskID;
    private int pageNum;
    private int pageSize;

    public AutoDetailApi setCustodyTaskID(int custodyTaskID) {
        this.custodyTaskID = custodyTaskID;
        return this;
    }

    public AutoDetailApi setPageNum(int pageNum) {
        this.pageNum = pageNum;
        return this;
    }

    public AutoDetailApi setPageSize(int pageSize) {
        this.pageSize = pageSize;
        return this;
    }


    /**
     * This has the same paged shape as AutoListApi.Bean. Its records, however, are this file's
     * AutoRecord, a different type that shares the simple name.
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

        /**
         * Non-static, so each instance depends on an enclosing Bean; serialized along with it.
         */
        public class AutoRecord implements Serializable {
            /**
             * Every field here is a String, including amount and createAt, so any arithmetic or
             * date handling must parse them first.
             */
            private String amount;
            private String createAt;
            private String groupID;
            private String groupName;
            private String title;

            public String getAmount() {
                return amount;
            }

            public String getCreateAt() {
                return createAt;
            }

            public String getGroupID() {
                return groupID;
            }

            public String getGroupName() {
                return groupName;
            }

            public String getTitle() {
                return title;
            }
        }
    }
}
