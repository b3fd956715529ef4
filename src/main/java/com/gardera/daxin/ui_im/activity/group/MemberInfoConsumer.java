/*
 * Routes each accepted element, along with one map captured at construction, to a static helper
 * chosen by kind. Kinds 0 and 1 go to AddAdminActivity$8 and AddAdminActivity$9, kind 2 goes to
 * AddMemberActivity$8$1, and any other value goes to GroupInfoActivity$7.
 */
package com.gardera.daxin.ui_im.activity.group;

import com.gardera.daxin.http.api_im.group.GetMembersInfoApi;

import io.openim.android.sdk.models.UserInfo;

import java.util.Map;
import java.util.function.Consumer;

public final class MemberInfoConsumer implements Consumer {
    public final int kind;
    public final Map map;

    public MemberInfoConsumer(int i, Map map) {
        this.kind = i;
        this.map = map;
    }

    @Override
    public final void accept(Object obj) {
        // Kind 2 casts the element to UserInfo and the other kinds cast it to
        // GetMembersInfoApi.Bean, so pairing a kind with the wrong element type throws
        // ClassCastException.
        switch (this.kind) {
            case 0:
                AddAdminActivity$8.applyFriendStatus(this.map, (GetMembersInfoApi.Bean) obj);
                return;
            case 1:
                AddAdminActivity$9.applyOnlineStatus(this.map, (GetMembersInfoApi.Bean) obj);
                return;
            case 2:
                AddMemberActivity$8$1.applyExFromMap(this.map, (UserInfo) obj);
                return;
            default:
                GroupInfoActivity$7.applyMemberStatus(this.map, (GetMembersInfoApi.Bean) obj);
                return;
        }
    }
}
