// The in-memory IM server stand-in (stub.im): the connection from the server to the logged-in client.
package stub.im;

import io.openim.android.sdk.models.ConversationInfo;
import io.openim.android.sdk.models.Message;
import io.openim.android.sdk.models.RevokedInfo;

import java.util.List;

/**
 * What the server pushes to the one connected client (the app's SDK stand-in). The server calls
 * these on whatever thread made the change, with objects that are the client's own copies; the
 * client hands them on to the app's listeners on the main thread.
 */
public interface ImClientLink {
    /** Friend events; the info is a FriendInfo, BlacklistInfo or FriendApplicationInfo. */
    enum FriendEvent {
        FRIEND_ADDED, FRIEND_DELETED, FRIEND_INFO_CHANGED, BLACKLIST_ADDED, BLACKLIST_DELETED,
        APPLICATION_ADDED, APPLICATION_ACCEPTED, APPLICATION_REJECTED
    }

    /** Group events; the info is a GroupInfo or a GroupMembersInfo. */
    enum GroupEvent {
        JOINED_GROUP_ADDED, JOINED_GROUP_DELETED, GROUP_INFO_CHANGED, GROUP_DISMISSED,
        MEMBER_ADDED, MEMBER_DELETED, MEMBER_INFO_CHANGED
    }

    void onNewMessage(Message message);

    void onMessageRevoked(RevokedInfo info);

    void onNewConversation(List<ConversationInfo> list);

    void onConversationChanged(List<ConversationInfo> list);

    void onTotalUnreadChanged(int total);

    void onFriendEvent(FriendEvent event, Object info);

    void onGroupEvent(GroupEvent event, Object info);

    void onBusinessMessage(String json);

    void onKickedOffline();

    void onTokenExpired();
}
