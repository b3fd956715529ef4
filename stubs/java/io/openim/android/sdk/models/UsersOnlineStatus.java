// Stand-in for the OpenIM Android SDK (not served): a user's online state, as subscribeUsersOnlineStatus answers it.
package io.openim.android.sdk.models;

import java.util.ArrayList;
import java.util.List;

/**
 * A user's online state: status 1 online, 0 offline, with the platforms the user is online on.
 * It is also an {@link OnlineStatus}, so either type can read the answer.
 */
public class UsersOnlineStatus extends OnlineStatus {
    private int status;
    private List<Integer> platformIDs = new ArrayList<>();

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public List<Integer> getPlatformIDs() {
        return platformIDs;
    }

    public void setPlatformIDs(List<Integer> platformIDs) {
        this.platformIDs = platformIDs;
    }
}
