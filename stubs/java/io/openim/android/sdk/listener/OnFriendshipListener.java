// Stand-in for the OpenIM Android SDK (not served): the listener of friend events.
package io.openim.android.sdk.listener;

import io.openim.android.sdk.models.BlacklistInfo;
import io.openim.android.sdk.models.FriendApplicationInfo;
import io.openim.android.sdk.models.FriendInfo;

/**
 * Friend, blacklist and friend-application events of the logged-in user, on the main thread.
 */
public interface OnFriendshipListener {
    default void onBlacklistAdded(BlacklistInfo info) {
    }

    default void onBlacklistDeleted(BlacklistInfo info) {
    }

    default void onFriendAdded(FriendInfo info) {
    }

    default void onFriendDeleted(FriendInfo info) {
    }

    default void onFriendInfoChanged(FriendInfo info) {
    }

    default void onFriendApplicationAccepted(FriendApplicationInfo info) {
    }

    default void onFriendApplicationAdded(FriendApplicationInfo info) {
    }

    default void onFriendApplicationDeleted(FriendApplicationInfo info) {
    }

    default void onFriendApplicationRejected(FriendApplicationInfo info) {
    }
}
