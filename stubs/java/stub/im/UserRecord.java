// The in-memory IM server stand-in (stub.im): what the server keeps about one user.
package stub.im;

import java.util.LinkedHashMap;
import java.util.Map;

/** One user: profile, token, online state, friends, blacklist and conversations. */
final class UserRecord {
    final String userID;
    String nickname;
    String faceURL;
    String ex;
    String token;
    long createTime;
    /** Platform the user is online on as set by the server API, 0 offline. */
    int platformID;
    String fcmToken;
    long fcmExpireTime;
    /** Friend user ID to friend entry. */
    final Map<String, FriendRecord> friends = new LinkedHashMap<>();
    /** Blocked user ID to the time it was blocked. */
    final Map<String, Long> blacklist = new LinkedHashMap<>();
    /** Conversation ID to conversation. */
    final Map<String, ConvRecord> conversations = new LinkedHashMap<>();

    UserRecord(String userID) {
        this.userID = userID;
    }

    /** One friend of the user. */
    static final class FriendRecord {
        String remark = "";
        String ex = "";
        long createTime;
    }
}
