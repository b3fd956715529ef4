// Stand-in for the OpenIM Android SDK (not served): friends, friend applications and the blacklist.
package io.openim.android.sdk;

import io.openim.android.sdk.listener.OnBase;
import io.openim.android.sdk.listener.OnFriendshipListener;
import io.openim.android.sdk.models.BlacklistInfo;
import io.openim.android.sdk.models.FriendApplicationInfo;
import io.openim.android.sdk.models.FriendInfo;
import io.openim.android.sdk.models.FriendshipInfo;
import io.openim.android.sdk.models.UpdateFriendsReq;
import io.openim.android.sdk.models.UserInfo;
import io.openim.android.sdk.utils.CommonUtil;

import java.util.ArrayList;
import java.util.List;

import stub.im.ImClientLink;
import stub.im.ImException;

/**
 * Friends of the logged-in user. Friendship is mutual; addFriend sends an application that the
 * other user (through the server API) accepts or refuses.
 */
public class FriendshipManager {
    private volatile OnFriendshipListener listener;

    FriendshipManager() {
    }

    public void setOnFriendshipListener(OnFriendshipListener l) {
        listener = l;
    }

    /** Queues a friend event of the server for the listener. */
    void dispatch(ImClientLink.FriendEvent event, Object info) {
        OnFriendshipListener l = listener;
        if (l == null) {
            return;
        }
        CommonUtil.post(() -> {
            switch (event) {
                case FRIEND_ADDED:
                    l.onFriendAdded((FriendInfo) info);
                    break;
                case FRIEND_DELETED:
                    l.onFriendDeleted((FriendInfo) info);
                    break;
                case FRIEND_INFO_CHANGED:
                    l.onFriendInfoChanged((FriendInfo) info);
                    break;
                case BLACKLIST_ADDED:
                    l.onBlacklistAdded((BlacklistInfo) info);
                    break;
                case BLACKLIST_DELETED:
                    l.onBlacklistDeleted((BlacklistInfo) info);
                    break;
                case APPLICATION_ADDED:
                    l.onFriendApplicationAdded((FriendApplicationInfo) info);
                    break;
                case APPLICATION_ACCEPTED:
                    l.onFriendApplicationAccepted((FriendApplicationInfo) info);
                    break;
                case APPLICATION_REJECTED:
                    l.onFriendApplicationRejected((FriendApplicationInfo) info);
                    break;
                default:
                    break;
            }
        });
    }

    /** For each user: result 1 when a friend; friendInfo holds the friend entry or the public profile. */
    public void checkFriend(OnBase<List<FriendshipInfo>> callback, List<String> userIDs) {
        Calls.run(callback, () -> Calls.server().friends.check(Calls.requireLogin(), userIDs));
    }

    /** The friends (with their remark), without blocked users when filterBlack. */
    public void getFriendList(OnBase<List<UserInfo>> callback, boolean filterBlack) {
        Calls.run(callback, () -> Calls.server().friends.list(Calls.requireLogin(), filterBlack));
    }

    public void getFriendListPage(OnBase<List<UserInfo>> callback, int offset, int count, boolean filterBlack) {
        Calls.run(callback, () -> {
            List<UserInfo> all = Calls.server().friends.list(Calls.requireLogin(), filterBlack);
            int from = Math.min(Math.max(offset, 0), all.size());
            int to = count <= 0 ? all.size() : Math.min(all.size(), from + count);
            return new ArrayList<>(all.subList(from, to));
        });
    }

    /** Sends a friend application to the user; answers "". */
    public void addFriend(OnBase<String> callback, String toUserID, String reqMsg) {
        Calls.runVoid(callback, () -> Calls.server().friends.apply(Calls.requireLogin(), toUserID, reqMsg));
    }

    public void deleteFriend(OnBase<String> callback, String friendUserID) {
        Calls.runVoid(callback, () -> Calls.server().friends.delete(Calls.requireLogin(), friendUserID));
    }

    public void acceptFriendApplication(OnBase<String> callback, String fromUserID, String handleMsg) {
        Calls.runVoid(callback, () -> Calls.server().friends.accept(Calls.requireLogin(), fromUserID, handleMsg));
    }

    public void refuseFriendApplication(OnBase<String> callback, String fromUserID, String handleMsg) {
        Calls.runVoid(callback, () -> Calls.server().friends.refuse(Calls.requireLogin(), fromUserID, handleMsg));
    }

    /** Applications received, newest first, whatever their state. */
    public void getRecvFriendApplicationList(OnBase<List<FriendApplicationInfo>> callback) {
        Calls.run(callback, () -> Calls.server().friends.received(Calls.requireLogin()));
    }

    /** Applications sent, newest first, whatever their state. */
    public void getSendFriendApplicationList(OnBase<List<FriendApplicationInfo>> callback) {
        Calls.run(callback, () -> Calls.server().friends.sent(Calls.requireLogin()));
    }

    public void addBlacklist(OnBase<String> callback, String userID) {
        Calls.runVoid(callback, () -> Calls.server().friends.addBlacklist(Calls.requireLogin(), userID));
    }

    public void removeBlacklist(OnBase<String> callback, String userID) {
        Calls.runVoid(callback, () -> Calls.server().friends.removeBlacklist(Calls.requireLogin(), userID));
    }

    /** The blocked users. */
    public void getBlacklist(OnBase<List<UserInfo>> callback) {
        Calls.run(callback, () -> Calls.server().friends.blacklist(Calls.requireLogin()));
    }

    /** Friends whose ID, nickname or remark (as selected) contains a keyword. */
    public void searchFriends(OnBase<List<FriendInfo>> callback, List<String> keywords, boolean searchUserID,
            boolean searchNickname, boolean searchRemark) {
        Calls.run(callback, () -> Calls.server().friends.search(Calls.requireLogin(), keywords, searchUserID,
                searchNickname, searchRemark));
    }

    /** Sets the remark (and ex) of the friends listed; answers "". */
    public void updateFriendsReq(OnBase<String> callback, UpdateFriendsReq req) {
        Calls.runVoid(callback, () -> {
            if (req == null) {
                throw new ImException(ImException.ERR_ARGS, "no request given");
            }
            Calls.server().friends.update(Calls.requireLogin(), req.getFriendUserIDs(), req.getRemark(), req.getEx());
        });
    }
}
