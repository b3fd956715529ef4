/*
 * Picks one getter by kind, so a single Function class can pull an id or one field from friend,
 * group-member, friendship or online-status objects, for example as keys and values when
 * collecting into maps.
 */
package com.gardera.daxin.ui_im.activity.chat;

import com.gardera.daxin.http.api_im.MyFriendsApi;
import com.gardera.daxin.http.api_im.group.GetMembersInfoApi;

import io.openim.android.sdk.models.FriendshipInfo;
import io.openim.android.sdk.models.GroupMembersInfo;
import io.openim.android.sdk.models.UsersOnlineStatus;

import java.util.function.Function;

public final class MemberGetter implements Function {
    // 1. declare the selector
    public final int kind;

    // 2. the constructor stores it
    public MemberGetter(int kind) {
        this.kind = kind;
    }

    // 3. read the property chosen by the selector
    @Override
    public final Object apply(Object obj) {
        // Each kind expects one input type: 0 and 1 friend info, 2 and 3 the member-info bean, 4
        // to 7 GroupMembersInfo, 8 and 9 FriendshipInfo. Passing any other type throws
        // ClassCastException.
        switch (kind) {
            case 0: return ((MyFriendsApi.Bean.FriendInfo) obj).getFriend_user_id();
            case 1: return ((MyFriendsApi.Bean.FriendInfo) obj).getEx();
            case 2: return ((GetMembersInfoApi.Bean) obj).getUserID();
            case 3: return ((GetMembersInfoApi.Bean) obj).getVip();
            case 4: return ((GroupMembersInfo) obj).getUserID();
            case 5: return ((GroupMembersInfo) obj).getMuteEndTime();
            case 6: return ((GroupMembersInfo) obj).getEx();
            case 7: return ((GroupMembersInfo) obj).getRoleLevel();
            case 8: return ((FriendshipInfo) obj).getUserID();
            case 9: return ((FriendshipInfo) obj).getResult();
            case 10: return ((UsersOnlineStatus) obj).getUserID();
            // Every kind not matched above lands here, including 11 and negative values, so they
            // all read the online status.
            default: return ((UsersOnlineStatus) obj).getStatus();
        }
    }
}
