/*
 * Receives the server's friend records for AddMemberActivity. It copies each record's value onto
 * the ex field of the OpenIM friend whose user ID matches the record's key, then drops friends
 * whose IDs are in the group member set. The remaining friends are handed to the activity.
 * loadAllFriends constructs it with the OpenIM friend list and the member IDs, which are null when
 * the member fetch failed.
 */
package com.gardera.daxin.ui_im.activity.group;

import com.hjq.http.listener.OnHttpListener;
import com.gardera.daxin.http.api_im.MyFriendsApi;
import com.gardera.daxin.http.model.HttpData;
import com.gardera.daxin.ui_im.activity.chat.MemberGetter;
import com.gardera.daxin.utils.LogUtil;

import io.openim.android.sdk.models.UserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

class FriendsPageCallback implements OnHttpListener<HttpData<MyFriendsApi.Bean>> {
    final AddMemberActivity activity;
    final List<UserInfo> allFriends;
    final Set<String> groupMemberIds;

    public FriendsPageCallback(AddMemberActivity activity, List<UserInfo> allFriends, Set<String> groupMemberIds) {
        this.activity = activity;
        this.allFriends = allFriends;
        this.groupMemberIds = groupMemberIds;
    }

    /**
     * The value is cast to String; friends with no entry, or whose entry holds null, keep their
     * current ex.
     */
    public static void applyExFromMap(Map map, UserInfo userInfo) {
        String ex = (String)map.get(userInfo.getUserID());
        if (ex != null) {
            userInfo.setEx(ex);
        }
    }

    @Override
    public void onHttpFail(Throwable throwable) {
        throwable.printStackTrace();
    }

    @Override
    public void onHttpSuccess(HttpData<MyFriendsApi.Bean> data) {
        // A non-200 code, null data or an empty record list stops here, so the activity's friend
        // list stays empty even when OpenIM returned friends.
        if (data.getCode() == 200 && data.getData() != null) {
            List list = data.getData().getRecords();
            if (!list.isEmpty()) {
                // A repeated record keeps the last value; a null value leaves the existing ex.
                Function keyGetter = new MemberGetter(0);
                Function valueGetter = new MemberGetter(1);
                Map map = new HashMap();
                for (Object record : list) {
                    map.put(keyGetter.apply(record), valueGetter.apply(record));
                }
                this.allFriends.forEach(friend -> applyExFromMap(map, friend));

                // 先筛选出不在群里的好友，再进行分组
                List<UserInfo> friendsNotInGroup = new ArrayList<>();
                // A null or empty member set leaves every friend in, so all friends are shown.
                if (this.groupMemberIds != null && !this.groupMemberIds.isEmpty()) {
                    for (UserInfo friend : this.allFriends) {
                        if (!this.groupMemberIds.contains(friend.getUserID())) {
                            friendsNotInGroup.add(friend);
                        }
                    }
                } else {
                    // 如果没有群成员信息，显示所有好友
                    friendsNotInGroup.addAll(this.allFriends);
                }

                LogUtil.e(LogUtil.IM, "不在群里的好友数量:" + friendsNotInGroup.size());
                AddMemberActivity.showFriendsNotInGroup(activity, friendsNotInGroup);
            }
        }

    }
}
