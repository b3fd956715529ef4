/*
 * Pages through the blacklisted users of one group. groupId selects the group and pageNum and
 * pageSize select the page. Bean returns that page's GroupRecord entries with totalCount, and each
 * record describes one user by id, userID, nickname and avatar.
 */
package com.gardera.daxin.http.api_im.group;

import androidx.annotation.NonNull;

import com.hjq.http.config.IRequestApi;

import java.io.Serializable;
import java.util.List;

public final class GetGroupBlackUserListApi implements IRequestApi {


    @NonNull
    @Override
    public String getApi() {
        return "group/getGroupBlackUserList";
    }

    public static final class Bean implements Serializable {
        private int pageNum;
        private int pageSize;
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

        public class GroupRecord{
            private String avatorimg;
            private int groupID;
            /**
             * id and userID are Strings while groupID is an int, so compare them as text.
             */
            private String id;
            private String nickname;
            private String userID;

            public String getAvatorimg() {
                return avatorimg;
            }

            public int getGroupID() {
                return groupID;
            }

            public String getId() {
                return id;
            }

            public String getNickname() {
                return nickname;
            }

            public String getUserID() {
                return userID;
            }
        }
    }


    private int pageSize;
    private int pageNum;
    /**
     * Named groupId, unlike groupID in GroupRecord; it is 0 if setGroupId is skipped.
     */
    private int groupId;


    public GetGroupBlackUserListApi setGroupId(int groupId) {
        this.groupId = groupId;
        return this;
    }

    public GetGroupBlackUserListApi setPageNum(int pageNum) {
        this.pageNum = pageNum;
        return this;
    }

    public GetGroupBlackUserListApi setPageSize(int pageSize) {
        this.pageSize = pageSize;
        return this;
    }
}
