// The in-memory IM server stand-in (stub.im): the server-side API for the back-end stand-in and tests.
package stub.im;

import io.openim.android.sdk.models.ConversationInfo;
import io.openim.android.sdk.models.CustomElem;
import io.openim.android.sdk.models.GroupInfo;
import io.openim.android.sdk.models.GroupMembersInfo;
import io.openim.android.sdk.models.Message;
import io.openim.android.sdk.models.SetGroupMemberInfo;
import io.openim.android.sdk.models.TextElem;
import io.openim.android.sdk.models.UserInfo;

import com.google.gson.JsonObject;

import java.io.File;
import java.util.List;

/**
 * Server-side API of the in-memory IM server (one per JVM, thread-safe), for the back-end
 * stand-in and for tests. The app's process is the only client: the SDK stand-in
 * (io.openim.android.sdk) logs in with a token from {@link #registerUser} and gets the events of
 * its user on the main thread; other users exist only here. Failures throw {@link ImException}.
 *
 * <pre>
 * State and sessions
 *   void reset()                                        drop everything (users, groups, messages, session)
 *   void setStorageDir(File dir) / File getStorageDir() where uploaded files are kept (default: a temp dir)
 *   void setFileBaseUrl(String url)                     the HTTP address files are served under (default: none,
 *                                                       file:// URLs)
 *   String getConnectedUserID()                         user the app is logged in as, or null
 *   void advanceClock(long millis)                      server time moves forward (reset: back to real time)
 * Users
 *   String registerUser(String userID, String nickname, String faceURL, String ex)   returns the IM token
 *                                                       (an existing user is updated and keeps a valid token)
 *   String issueToken(String userID)                    new token; the old one stops working
 *   void expireToken(String userID)                     token invalid; a session gets onUserTokenExpired
 *   void kickOffline(String userID)                     a session gets onKickedOffline
 *   void updateUser(String userID, String nickname, String faceURL, String ex)   null = unchanged
 *   boolean hasUser(String userID) / UserInfo getUser(String userID)
 *   void setOnlineStatus(String userID, boolean online) (the logged-in user is always online)
 *   String getFcmToken(String userID)                   what updateFcmToken stored
 * Friends
 *   void makeFriends(String userA, String userB)        1204 notification in their single chat
 *   void removeFriends(String userA, String userB)
 *   void applyFriend(String fromUserID, String toUserID, String reqMsg)
 *   void acceptFriendApplication(String toUserID, String fromUserID, String handleMsg)
 *   void refuseFriendApplication(String toUserID, String fromUserID, String handleMsg)
 *   void addBlacklist(String ownerUserID, String blockedUserID) / removeBlacklist(...)
 *   List&lt;UserInfo&gt; getBlacklist(String ownerUserID)
 *   List&lt;UserInfo&gt; getFriends(String userID)
 * Groups (opUserID: who acts, named in the notification; null = the server, "openIMAdmin")
 *   GroupInfo createGroup(String groupID, String ownerUserID, List&lt;String&gt; memberUserIDs,
 *                         String groupName, String faceURL, String ex)   groupID null: new  1501
 *   void inviteMembers(String groupID, String inviterUserID, List&lt;String&gt; userIDs)          1509
 *   void joinGroup(String groupID, String userID)                                          1510
 *   void kickMembers(String groupID, String opUserID, List&lt;String&gt; userIDs)                1508
 *   void quitGroup(String groupID, String userID)                                          1504
 *   void setMemberRole(String groupID, String opUserID, String userID, int roleLevel)      1516 (100: 1507)
 *   void setMemberInfo(String opUserID, SetGroupMemberInfo info)                           1516
 *   void muteMember(String groupID, String opUserID, String userID, long seconds)          1512 (0: unmute 1513)
 *   void muteGroup(String groupID, String opUserID, boolean mute)                          1514 / 1515
 *   void dismissGroup(String groupID, String opUserID)                                     1511
 *   void setGroupInfo(String opUserID, GroupInfo patch)          fields set = changed      1520 / 1519 / 1502
 *   void setGroupNotification(String groupID, String opUserID, String notification)        1519
 *   GroupInfo getGroup(String groupID) / List&lt;GroupMembersInfo&gt; getGroupMembers(String groupID)
 * Messages (to a user: recvID, groupID null; to a group: groupID; sendID may be "openIMAdmin")
 *   Message sendText(String sendID, String recvID, String groupID, String text)                     101
 *   Message sendCustom(String sendID, String recvID, String groupID, String data, String extension,
 *                      String ex)                                                                 110
 *   Message sendNotification(String sendID, String recvID, String groupID, int contentType,
 *                            String detailJson)
 *   Message sendMessage(String sendID, String recvID, String groupID, Message message)   any content
 *   boolean sendCustomBusinessMessage(String userID, String json)          to OnCustomBusinessListener
 *   boolean sendCustomBusinessMessage(String userID, String key, String data)   json {"key","data"}
 *   List&lt;Message&gt; getMessages(String userID, String conversationID)        the user's copies, oldest first
 *   ConversationInfo getConversation(String userID, String conversationID)   or null
 *   void pinConversation(String userID, String conversationID, boolean pinned)
 *   String singleConversationID(String a, String b)   "si_&lt;smaller&gt;_&lt;larger&gt;" (string order)
 *   String groupConversationID(String groupID)        "sg_&lt;groupID&gt;"
 * </pre>
 *
 * Messages sent here are checked only for existence (users, group, group not dismissed, sender in
 * the group unless "openIMAdmin"); mutes and blacklists bind only what the app sends. Text and
 * custom messages from others count as unread; notifications (contentType 1000 and up) do not.
 */
public final class ImServer {
    public static final String ADMIN_ID = ImCore.ADMIN_ID;

    private ImServer() {
    }

    private static ImCore core() {
        return ImCore.get();
    }

    // ---------------------------------------------------------------- state and sessions

    public static void reset() {
        core().reset();
    }

    public static void setStorageDir(File dir) {
        core().setStorageDir(dir);
    }

    public static void setFileBaseUrl(String url) {
        core().setFileBaseUrl(url);
    }

    public static File getStorageDir() {
        return core().getStorageDir();
    }

    public static String getConnectedUserID() {
        return core().getConnectedUserID();
    }

    public static void advanceClock(long millis) {
        core().advanceClock(millis);
    }

    // ---------------------------------------------------------------- users

    public static String registerUser(String userID, String nickname, String faceURL, String ex) {
        return core().register(userID, nickname, faceURL, ex);
    }

    public static String issueToken(String userID) {
        return core().issueToken(userID);
    }

    public static void expireToken(String userID) {
        core().expireToken(userID);
    }

    public static void kickOffline(String userID) {
        core().kickOffline(userID);
    }

    public static void updateUser(String userID, String nickname, String faceURL, String ex) {
        core().updateUser(userID, nickname, faceURL, ex);
    }

    public static boolean hasUser(String userID) {
        synchronized (core().lock) {
            return userID != null && core().users.containsKey(userID);
        }
    }

    public static UserInfo getUser(String userID) {
        return core().getUserInfo(userID);
    }

    public static void setOnlineStatus(String userID, boolean online) {
        core().setOnline(userID, online);
    }

    public static String getFcmToken(String userID) {
        return core().getFcmToken(userID);
    }

    // ---------------------------------------------------------------- friends

    public static void makeFriends(String userA, String userB) {
        core().friends.makeFriends(userA, userB, userA);
    }

    public static void removeFriends(String userA, String userB) {
        core().friends.delete(userA, userB);
    }

    public static void applyFriend(String fromUserID, String toUserID, String reqMsg) {
        core().friends.apply(fromUserID, toUserID, reqMsg);
    }

    public static void acceptFriendApplication(String toUserID, String fromUserID, String handleMsg) {
        core().friends.accept(toUserID, fromUserID, handleMsg);
    }

    public static void refuseFriendApplication(String toUserID, String fromUserID, String handleMsg) {
        core().friends.refuse(toUserID, fromUserID, handleMsg);
    }

    public static void addBlacklist(String ownerUserID, String blockedUserID) {
        core().friends.addBlacklist(ownerUserID, blockedUserID);
    }

    public static void removeBlacklist(String ownerUserID, String blockedUserID) {
        core().friends.removeBlacklist(ownerUserID, blockedUserID);
    }

    public static List<UserInfo> getBlacklist(String ownerUserID) {
        return core().friends.blacklist(ownerUserID);
    }

    public static List<UserInfo> getFriends(String userID) {
        return core().friends.list(userID, false);
    }

    // ---------------------------------------------------------------- groups

    public static GroupInfo createGroup(String groupID, String ownerUserID, List<String> memberUserIDs,
            String groupName, String faceURL, String ex) {
        return core().groups.create(groupID, ownerUserID, memberUserIDs, groupName, faceURL, ex);
    }

    public static void inviteMembers(String groupID, String inviterUserID, List<String> userIDs) {
        core().groups.invite(groupID, inviterUserID, userIDs);
    }

    public static void joinGroup(String groupID, String userID) {
        core().groups.join(groupID, userID);
    }

    public static void kickMembers(String groupID, String opUserID, List<String> userIDs) {
        core().groups.kick(groupID, opUserID, userIDs);
    }

    public static void quitGroup(String groupID, String userID) {
        core().groups.quit(groupID, userID);
    }

    public static void setMemberRole(String groupID, String opUserID, String userID, int roleLevel) {
        core().groups.setRole(groupID, opUserID, userID, roleLevel);
    }

    public static void setMemberInfo(String opUserID, SetGroupMemberInfo info) {
        core().groups.setMemberInfo(opUserID, info, false);
    }

    public static void muteMember(String groupID, String opUserID, String userID, long seconds) {
        core().groups.muteMember(groupID, opUserID, userID, seconds);
    }

    public static void muteGroup(String groupID, String opUserID, boolean mute) {
        core().groups.muteGroup(groupID, opUserID, mute);
    }

    public static void dismissGroup(String groupID, String opUserID) {
        core().groups.dismiss(groupID, opUserID);
    }

    public static void setGroupInfo(String opUserID, GroupInfo patch) {
        core().groups.setInfo(opUserID, patch, false);
    }

    public static void setGroupNotification(String groupID, String opUserID, String notification) {
        GroupInfo patch = new GroupInfo();
        patch.setGroupID(groupID);
        patch.setNotification(notification == null ? "" : notification);
        core().groups.setInfo(opUserID, patch, false);
    }

    public static GroupInfo getGroup(String groupID) {
        return core().groups.get(groupID);
    }

    public static List<GroupMembersInfo> getGroupMembers(String groupID) {
        return core().groups.members(groupID, ImGroups.FILTER_ALL, 0, 0);
    }

    // ---------------------------------------------------------------- messages

    public static Message sendText(String sendID, String recvID, String groupID, String text) {
        Message m = new Message();
        m.setContentType(ImCore.CONTENT_TEXT);
        TextElem elem = new TextElem();
        elem.setContent(text);
        m.setTextElem(elem);
        return sendMessage(sendID, recvID, groupID, m);
    }

    public static Message sendCustom(String sendID, String recvID, String groupID, String data, String extension,
            String ex) {
        Message m = new Message();
        m.setContentType(ImCore.CONTENT_CUSTOM);
        CustomElem elem = new CustomElem();
        elem.setData(data);
        elem.setExtension(extension);
        elem.setDescription("");
        m.setCustomElem(elem);
        m.setEx(ex);
        return sendMessage(sendID, recvID, groupID, m);
    }

    public static Message sendNotification(String sendID, String recvID, String groupID, int contentType,
            String detailJson) {
        return sendMessage(sendID, recvID, groupID, core().notification(contentType, detailJson == null ? "{}" : detailJson, ""));
    }

    public static Message sendMessage(String sendID, String recvID, String groupID, Message message) {
        return core().send(sendID, recvID, groupID, message, false);
    }

    public static boolean sendCustomBusinessMessage(String userID, String json) {
        return core().sendBusinessMessage(userID, json);
    }

    public static boolean sendCustomBusinessMessage(String userID, String key, String data) {
        JsonObject json = new JsonObject();
        json.addProperty("key", key);
        json.addProperty("data", data);
        return core().sendBusinessMessage(userID, json.toString());
    }

    public static List<Message> getMessages(String userID, String conversationID) {
        return core().messages(userID, conversationID);
    }

    public static ConversationInfo getConversation(String userID, String conversationID) {
        return core().conversationInfo(userID, conversationID);
    }

    public static void pinConversation(String userID, String conversationID, boolean pinned) {
        core().setPinned(userID, conversationID, pinned);
    }

    public static String singleConversationID(String a, String b) {
        return ImCore.singleConversationID(a, b);
    }

    public static String groupConversationID(String groupID) {
        return ImCore.groupConversationID(groupID);
    }
}
