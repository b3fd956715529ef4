/*
 * Describes a paged request for the user's friend list. The caller sets page number and size, and
 * the reply's Bean repeats those values with a total count and one FriendInfo per record.
 */
package com.gardera.daxin.http.api_im;

import androidx.annotation.NonNull;

import com.hjq.http.config.IRequestApi;

import java.io.Serializable;
import java.util.List;

public final class MyFriendsApi implements IRequestApi {

    /**
     * Neither page field has a default, so both stay 0 unless their setters are called.
     */
    private int pageNum;
    private int pageSize;

    @Override
    @NonNull
    public String getApi() {
        return "user/myFriendList";
    }

    public MyFriendsApi setPageNum(int pageNum) {
        this.pageNum = pageNum;
        return this;
    }

    public MyFriendsApi setPageSize(int pageSize) {
        this.pageSize = pageSize;
        return this;
    }

    public static final class Bean implements Serializable {
        private int pageNum;//第几页
        private int pageSize;//每页显示条数
        /**
         * Counts records over all pages: a total of 45 with pageSize 20 means three pages, the
         * last holding 5 records.
         */
        private int total;//总数
        private List<FriendInfo> records;

        public int getPageNum() {
            return pageNum;
        }

        public int getPageSize() {
            return pageSize;
        }

        public List<FriendInfo> getRecords() {
            return records;
        }

        public int getTotal() {
            return total;
        }

        /**
         * Field names match the response keys, underscores included, and there are getters only,
         * so values come from parsing.
         */
        public class FriendInfo implements Serializable {
            private String friend_user_id; //用户ID
            private String owner_user_id;
            private String ex;

            public String getEx() {
                return ex;
            }

            public String getFriend_user_id() {
                return friend_user_id;
            }

            public String getOwner_user_id() {
                return owner_user_id;
            }
        }
    }
}
