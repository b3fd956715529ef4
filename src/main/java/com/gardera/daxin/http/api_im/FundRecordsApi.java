/*
 * Requests one page of fund records from user/getRevenueFundsList. The caller sets pageNum and
 * pageSize through chained setters. Bean holds a page: its records list plus totalCount, pageNum
 * and pageSize. FundRecord describes each entry.
 */
package com.gardera.daxin.http.api_im;

import androidx.annotation.NonNull;

import com.hjq.http.config.IRequestApi;

import java.io.Serializable;
import java.util.List;

/**
 * 资金记录上
 */
public final class FundRecordsApi implements IRequestApi {

    @NonNull
    @Override
    public String getApi() {
        return "user/getRevenueFundsList";
    }

    /**
     * Both paging values stay 0 unless set, and no range is checked.
     */
    private int pageNum;
    public FundRecordsApi setPageNum(int pageNum) {
        this.pageNum = pageNum;
        return this;
    }

    private int pageSize;
    public FundRecordsApi setPageSize(int pageSize) {
        this.pageSize = pageSize;
        return this;
    }

    public final static class Bean implements Serializable {
        private List<FundRecord> records;
        private int totalCount;
        private int pageNum;
        private int pageSize;
        public List<FundRecord> getRecords() {
            return records;
        }
        public int getTotalCount() {
            return totalCount;
        }
        /**
         * Bean keeps its own pageNum and pageSize, separate from the request fields of the same
         * names.
         */
        public int getPageNum() {
            return pageNum;
        }
        public int getPageSize() {
            return pageSize;
        }

        /**
         * An inner, non-static class, so each FundRecord belongs to an enclosing Bean instance.
         * amount and createAt are held as strings, not numbers.
         */
        public class FundRecord{
            private String amount;
            private String createAt;
            private String title;
            private int type;

            public String getAmount() {
                return amount;
            }

            public String getCreateAt() {
                return createAt;
            }

            public String getTitle() {
                return title;
            }

            public int getType() {
                return type;
            }
        }
    }

}
