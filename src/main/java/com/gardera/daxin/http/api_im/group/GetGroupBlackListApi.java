/*
 * Pages through the group blacklist. pageNum and pageSize are sent, and Bean returns that page's
 * GroupRecord list with the paging values and totalCount. Each GroupRecord names one group by its
 * ID, invite code, name and face URL.
 */
package com.gardera.daxin.http.api_im.group;

import androidx.annotation.NonNull;

import com.hjq.http.config.IRequestApi;

import java.io.Serializable;
import java.util.List;

public final class GetGroupBlackListApi implements IRequestApi {


    @NonNull
    @Override
    public String getApi() {
        return "group/getGroupBlacklist";
    }

    public static final class Bean implements Serializable {
        private int pageNum;
        private int pageSize;
        /**
         * Null when the reply carries no records field.
         */
        private List<GroupRecord> records;
        private int totalCount;

        public int getPageNum() {
            return pageNum;
        }

        public int getPageSize() {
            return pageSize;
        }

        public List<GroupRecord> getRecords() {
            return records;
        }

        public int getTotalCount() {
            return totalCount;
        }

        /**
         * An inner, non-static class of Bean, readable only through its getters.
         */
        public class GroupRecord{
            private String faceURL;
            private int groupID;
            private String groupInviteCode;
            private String groupName;

            public String getFaceURL() {
                return faceURL;
            }

            public int getGroupID() {
                return groupID;
            }

            public String getGroupInviteCode() {
                return groupInviteCode;
            }

            public String getGroupName() {
                return groupName;
            }
        }
    }


    /**
     * Both are 0 until set.
     */
    private int pageSize;
    private int pageNum;

    public GetGroupBlackListApi setPageNum(int pageNum) {
        this.pageNum = pageNum;
        return this;
    }

    public GetGroupBlackListApi setPageSize(int pageSize) {
        this.pageSize = pageSize;
        return this;
    }
}
