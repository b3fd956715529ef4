/*
 * Requests one page of the groups tied to a user. The chained setters fill pageNum, pageSize and
 * userID on the request object, and each setter returns this, so the request is built in one
 * expression. getApi gives the relative path. The nested Bean mirrors the paged reply, with one
 * GroupRecord per group in records.
 */
package com.gardera.daxin.http.api_im.group;

import androidx.annotation.NonNull;

import com.hjq.http.config.IRequestApi;

import java.io.Serializable;
import java.util.List;

public final class GetUserGroupApi implements IRequestApi {

    @NonNull
    @Override
    public String getApi() {
        return "group/getGroupByUserId";
    }

    /**
     * These are paging inputs, and nothing here bounds them. A zero or negative value is sent
     * exactly as set, and an unset field stays at the int default of 0.
     */
    private int pageNum;
    private int pageSize;
    private int userID;

    public GetUserGroupApi setPageNum(int pageNum) {
        this.pageNum = pageNum;
        return this;
    }

    public GetUserGroupApi setPageSize(int pageSize) {
        this.pageSize = pageSize;
        return this;
    }

    public GetUserGroupApi setUserID(int userID) {
        this.userID = userID;
        return this;
    }


        /**
         * This is the reply page: pageNum and pageSize as the server reports them, totalCount, and
         * the records of this page. If the reply omits records, the list stays null rather than
         * empty.
         */
        public static final class Bean implements Serializable {
            private int pageNum;
            private int pageSize;
            private int totalCount;
            private List<GroupRecord> records;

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

            public class GroupRecord implements Serializable {
                private int bigWelfareGroup;
                private String faceURL;
                private int groupID;
                private String groupInviteCode;
                private String groupName;
                /**
                 * isJoin is an int flag, while isSearchAndJoin below is a String, so callers must
                 * read the two differently.
                 */
                private int isJoin;

                private String isSearchAndJoin;
                private int memberCount;
                private int peopleCount;

                public int getBigWelfareGroup() {
                    return bigWelfareGroup;
                }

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

                public int getIsJoin() {
                    return isJoin;
                }

                public String getIsSearchAndJoin() {
                    return isSearchAndJoin;
                }

                public int getMemberCount() {
                    return memberCount;
                }

                public int getPeopleCount() {
                    return peopleCount;
                }
                /**
                 * This is the record's only setter. It lets a caller change isJoin after parsing,
                 * while every other field keeps the value it was received with.
                 */
                public void setIsJoin(int  isJoin){
                    this.isJoin = isJoin;
                }

            }
        }
    }
