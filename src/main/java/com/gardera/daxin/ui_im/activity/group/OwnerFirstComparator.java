/*
 * Orders the group owner before every other member and treats all other pairs as equal. The owner
 * ID is read from the activity through the callback on every comparison.
 */
package com.gardera.daxin.ui_im.activity.group;

import com.gardera.daxin.http.api_im.group.GetMembersInfoApi;

import java.util.Comparator;

// 群主排在最前面
class OwnerFirstComparator implements Comparator<GetMembersInfoApi.Bean> {
    final MembersOnlineStatusCallback callback;

    public OwnerFirstComparator(MembersOnlineStatusCallback callback) {
        this.callback = callback;
    }

    @Override
    public int compare(GetMembersInfoApi.Bean o1, GetMembersInfoApi.Bean o2) {
        String ownerUserID = GroupManagerActivity.getGroupInfo(this.callback.activity).getOwnerUserID();
        // The owner ID is parsed on each call and must be numeric. With owner 5, compare(5, 9) is
        // -1, compare(9, 5) is 1 and compare(9, 7) is 0.
        if (o1.getUserID() == Integer.parseInt(ownerUserID) && o2.getUserID() != Integer.parseInt(ownerUserID)) {
            return -1;
        }
        else if (o1.getUserID() != Integer.parseInt(ownerUserID) && o2.getUserID() == Integer.parseInt(ownerUserID)) {
            return 1;
        }
        return 0;
    }
}
