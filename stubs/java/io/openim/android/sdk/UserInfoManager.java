// Stand-in for the OpenIM Android SDK (not served): user profiles and online states.
package io.openim.android.sdk;

import io.openim.android.sdk.listener.OnBase;
import io.openim.android.sdk.models.OnlineStatus;
import io.openim.android.sdk.models.PublicUserInfo;
import io.openim.android.sdk.models.UserInfo;
import io.openim.android.sdk.models.UsersOnlineStatus;

import java.util.List;

/**
 * User profiles and online states.
 */
public class UserInfoManager {
    UserInfoManager() {
    }

    public void getSelfUserInfo(OnBase<UserInfo> callback) {
        Calls.run(callback, () -> Calls.server().getUserInfo(Calls.requireLogin()));
    }

    /** The public profiles of the known users among the IDs. */
    public void getUsersInfo(OnBase<List<PublicUserInfo>> callback, List<String> userIDs) {
        Calls.run(callback, () -> {
            Calls.requireLogin();
            return Calls.server().getPublicUsers(userIDs);
        });
    }

    /**
     * The online states of the known users among the IDs. Each element is a UsersOnlineStatus
     * (status 1 online), which is also an OnlineStatus (platformID above 0 online), so the
     * callback may ask for either type.
     */
    @SuppressWarnings("unchecked")
    public <T extends OnlineStatus> void subscribeUsersOnlineStatus(OnBase<List<T>> callback, List<String> userIDs) {
        Calls.run(callback, () -> {
            Calls.requireLogin();
            List<UsersOnlineStatus> states = Calls.server().getOnlineStatus(userIDs);
            return (List<T>) (List<?>) states;
        });
    }
}
