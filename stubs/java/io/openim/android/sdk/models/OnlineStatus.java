// Stand-in for the OpenIM Android SDK (not served): a user's online state on one platform.
package io.openim.android.sdk.models;

/**
 * A user's online state: platformID is the platform the user is online on, 0 when offline
 * (1 iOS, 2 Android, 5 web). The field userID is public because callers read it directly.
 */
public class OnlineStatus {
    public String userID;
    private int platformID;

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public int getPlatformID() {
        return platformID;
    }

    public void setPlatformID(int platformID) {
        this.platformID = platformID;
    }
}
