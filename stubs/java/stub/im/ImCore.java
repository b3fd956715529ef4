// The in-memory IM server stand-in (stub.im): state, users, sessions, conversations and messages.
package stub.im;

import com.google.gson.Gson;

import io.openim.android.sdk.models.AdvancedMessage;
import io.openim.android.sdk.models.ConversationInfo;
import io.openim.android.sdk.models.Message;
import io.openim.android.sdk.models.NotificationElem;
import io.openim.android.sdk.models.PublicUserInfo;
import io.openim.android.sdk.models.RevokedInfo;
import io.openim.android.sdk.models.UserInfo;
import io.openim.android.sdk.models.UsersOnlineStatus;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * The IM server's state and its user, session, conversation and message logic; friends and groups
 * are in {@link ImFriends} and {@link ImGroups}, which share this state and its lock. One instance
 * per JVM ({@link #get()}); every method is thread-safe.
 *
 * <p>The public methods here are what the SDK stand-in calls on behalf of the logged-in user (the
 * acting user is the first argument). The back-end stand-in and tests use {@link ImServer}.
 *
 * <p>Each user has their own copy of every message of their conversations. Events go only to the
 * one connected client ({@link ImClientLink}), for changes that concern its user.
 */
public final class ImCore {
    public static final String ADMIN_ID = "openIMAdmin";
    public static final int SESSION_SINGLE = 1;
    public static final int SESSION_GROUP = 3;
    public static final int ROLE_OWNER = 100;
    public static final int ROLE_ADMIN = 60;
    public static final int ROLE_MEMBER = 20;
    public static final int PLATFORM_ANDROID = 2;
    public static final int CONTENT_TEXT = 101;
    public static final int CONTENT_CUSTOM = 110;
    public static final int CONTENT_REVOKE = 2101;
    /** Content types from here up are notifications; they never count as unread. */
    public static final int CONTENT_NOTIFICATION_MIN = 1000;
    public static final int STATUS_SENDING = 1;
    public static final int STATUS_SENT = 2;
    public static final int STATUS_FAILED = 3;
    public static final int MSG_FROM_USER = 100;
    public static final int MSG_FROM_SYSTEM = 200;

    private static final ImCore INSTANCE = new ImCore();

    final Object lock = new Object();
    final Gson gson = new Gson();
    final Map<String, UserRecord> users = new LinkedHashMap<>();
    final Map<String, GroupRecord> groupRecords = new LinkedHashMap<>();
    private final Map<String, Long> conversationSeq = new HashMap<>();
    public final ImFriends friends = new ImFriends(this);
    public final ImGroups groups = new ImGroups(this);

    private ImClientLink link;
    private String linkUserID;
    private int lastTotalUnread = -1;
    private long lastTime;
    private long clockOffset;
    private File storageDir;
    /** Where the stored files are served over HTTP ("http://host:port/dir/"); null: file:// URLs. */
    private String fileBaseUrl;

    private ImCore() {
        reset();
    }

    public static ImCore get() {
        return INSTANCE;
    }

    /** Drops every user, group, message and session, and registers the system user again. */
    public void reset() {
        synchronized (lock) {
            users.clear();
            groupRecords.clear();
            conversationSeq.clear();
            friends.clear();
            groups.clear();
            link = null;
            linkUserID = null;
            lastTotalUnread = -1;
            lastTime = 0;
            clockOffset = 0;
            UserRecord admin = new UserRecord(ADMIN_ID);
            admin.nickname = ADMIN_ID;
            admin.faceURL = "";
            admin.ex = "";
            admin.createTime = now();
            users.put(ADMIN_ID, admin);
        }
    }

    // ---------------------------------------------------------------- helpers

    /** Server time in epoch millis, strictly increasing so that messages keep their order. */
    long now() {
        synchronized (lock) {
            long t = Math.max(System.currentTimeMillis() + clockOffset, lastTime + 1);
            lastTime = t;
            return t;
        }
    }

    /** Moves server time forward, for messages of a later day. */
    public void advanceClock(long millis) {
        synchronized (lock) {
            clockOffset += millis;
        }
    }

    static String newID() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    static String orEmpty(String s) {
        return s == null ? "" : s;
    }

    /** A deep copy made through JSON, so callers never share the server's objects. */
    @SuppressWarnings("unchecked")
    <T> T copy(T object) {
        if (object == null) {
            return null;
        }
        return (T) gson.fromJson(gson.toJson(object), object.getClass());
    }

    UserRecord user(String userID) {
        UserRecord u = userID == null ? null : users.get(userID);
        if (u == null) {
            throw new ImException(ImException.ERR_NOT_FOUND, "user " + userID + " not found");
        }
        return u;
    }

    UserInfo userInfo(UserRecord u) {
        UserInfo info = new UserInfo();
        info.setUserID(u.userID);
        info.setNickname(u.nickname);
        info.setFaceURL(u.faceURL);
        info.setEx(u.ex);
        info.setCreateTime(u.createTime);
        return info;
    }

    /** The user's profile, or a profile holding only the ID when the user is unknown. */
    UserInfo userInfoOrID(String userID) {
        UserRecord u = userID == null ? null : users.get(userID);
        if (u != null) {
            return userInfo(u);
        }
        UserInfo info = new UserInfo();
        info.setUserID(userID);
        info.setNickname(userID);
        return info;
    }

    /** The link of the connected client when it is logged in as the user, else null. */
    ImClientLink linkFor(String userID) {
        return link != null && userID != null && userID.equals(linkUserID) ? link : null;
    }

    public static String singleConversationID(String a, String b) {
        String x = orEmpty(a);
        String y = orEmpty(b);
        return x.compareTo(y) <= 0 ? "si_" + x + "_" + y : "si_" + y + "_" + x;
    }

    public static String groupConversationID(String groupID) {
        return "sg_" + groupID;
    }

    // ---------------------------------------------------------------- users and tokens

    /** Registers the user (or updates the given fields of an existing one) and returns the IM token. */
    public String register(String userID, String nickname, String faceURL, String ex) {
        if (isEmpty(userID)) {
            throw new ImException(ImException.ERR_ARGS, "userID is empty");
        }
        synchronized (lock) {
            UserRecord u = users.get(userID);
            if (u == null) {
                u = new UserRecord(userID);
                u.nickname = orEmpty(nickname);
                u.faceURL = orEmpty(faceURL);
                u.ex = orEmpty(ex);
                u.createTime = now();
                users.put(userID, u);
            } else {
                updateUser(userID, nickname, faceURL, ex);
            }
            // The token is a random string that stays valid until it is reissued or expired here.
            // OpenIM's tokens are signed and also expire on their own after a configured time.
            if (u.token == null) {
                u.token = "imtk_" + newID();
            }
            return u.token;
        }
    }

    /** Gives the user a new token; the old one no longer logs in. */
    public String issueToken(String userID) {
        synchronized (lock) {
            UserRecord u = user(userID);
            u.token = "imtk_" + newID();
            return u.token;
        }
    }

    /** Makes the user's token invalid; a connected session of the user ends with onUserTokenExpired. */
    public void expireToken(String userID) {
        synchronized (lock) {
            UserRecord u = user(userID);
            u.token = null;
            ImClientLink l = linkFor(userID);
            if (l != null) {
                link = null;
                linkUserID = null;
                l.onTokenExpired();
            }
        }
    }

    /** Ends a connected session of the user with onKickedOffline; the token stays valid. */
    public void kickOffline(String userID) {
        synchronized (lock) {
            ImClientLink l = linkFor(userID);
            if (l != null) {
                link = null;
                linkUserID = null;
                l.onKickedOffline();
            }
        }
    }

    /** Changes the given (non-null) profile fields and tells the client where it shows them. */
    public void updateUser(String userID, String nickname, String faceURL, String ex) {
        synchronized (lock) {
            UserRecord u = user(userID);
            if (nickname != null) {
                u.nickname = nickname;
            }
            if (faceURL != null) {
                u.faceURL = faceURL;
            }
            if (ex != null) {
                u.ex = ex;
            }
            for (UserRecord owner : users.values()) {
                ConvRecord c = owner.conversations.get(singleConversationID(owner.userID, userID));
                if (c != null && !owner.userID.equals(userID)) {
                    refreshProfile(owner, c);
                    emitConversation(owner.userID, c, false);
                }
                if (owner.friends.containsKey(userID)) {
                    ImClientLink l = linkFor(owner.userID);
                    if (l != null) {
                        l.onFriendEvent(ImClientLink.FriendEvent.FRIEND_INFO_CHANGED, friends.friendInfo(owner, userID));
                    }
                }
            }
            for (GroupRecord g : groupRecords.values()) {
                if (g.members.containsKey(userID)) {
                    groups.emitMemberChanged(g, userID);
                }
            }
        }
    }

    public UserInfo getUserInfo(String userID) {
        synchronized (lock) {
            return userInfo(user(userID));
        }
    }

    /** Public profiles of the known users among the IDs, in the order asked. */
    public List<PublicUserInfo> getPublicUsers(List<String> userIDs) {
        synchronized (lock) {
            List<PublicUserInfo> list = new ArrayList<>();
            for (String id : userIDs == null ? Collections.<String>emptyList() : userIDs) {
                UserRecord u = users.get(id);
                if (u != null) {
                    PublicUserInfo p = new PublicUserInfo();
                    p.setUserID(u.userID);
                    p.setNickname(u.nickname);
                    p.setFaceURL(u.faceURL);
                    p.setEx(u.ex);
                    list.add(p);
                }
            }
            return list;
        }
    }

    /** Sets whether the user counts as online (on Android) apart from a connected session. */
    public void setOnline(String userID, boolean online) {
        synchronized (lock) {
            user(userID).platformID = online ? PLATFORM_ANDROID : 0;
        }
    }

    /** Online states of the known users among the IDs; the connected client's user is online. */
    public List<UsersOnlineStatus> getOnlineStatus(List<String> userIDs) {
        synchronized (lock) {
            List<UsersOnlineStatus> list = new ArrayList<>();
            for (String id : userIDs == null ? Collections.<String>emptyList() : userIDs) {
                UserRecord u = users.get(id);
                if (u == null) {
                    continue;
                }
                int platform = linkFor(id) != null ? PLATFORM_ANDROID : u.platformID;
                UsersOnlineStatus s = new UsersOnlineStatus();
                s.setUserID(id);
                s.setPlatformID(platform);
                s.setStatus(platform > 0 ? 1 : 0);
                if (platform > 0) {
                    s.getPlatformIDs().add(platform);
                }
                list.add(s);
            }
            return list;
        }
    }

    public void setFcmToken(String userID, String token, long expireTime) {
        synchronized (lock) {
            UserRecord u = user(userID);
            // The FCM token is only stored. Nothing here sends offline pushes, which OpenIM sends
            // through its push service.
            u.fcmToken = token;
            u.fcmExpireTime = expireTime;
        }
    }

    public String getFcmToken(String userID) {
        synchronized (lock) {
            return user(userID).fcmToken;
        }
    }

    // ---------------------------------------------------------------- sessions

    /**
     * Opens the client's session as the user when the token is the user's current one, replacing
     * any earlier session. Returns the user's total unread count.
     */
    public int connect(String userID, String token, ImClientLink client) {
        synchronized (lock) {
            UserRecord u = users.get(userID);
            if (u == null) {
                throw new ImException(ImException.ERR_TOKEN_INVALID, "user " + userID + " is not registered");
            }
            if (u.token == null || !u.token.equals(token)) {
                throw new ImException(ImException.ERR_TOKEN_INVALID, "token is invalid or expired");
            }
            // Only one session is held. A new connect replaces the earlier link, and that link
            // gets no kick-off event. OpenIM holds sessions of many users and platforms at once.
            link = client;
            linkUserID = userID;
            lastTotalUnread = totalUnread(u);
            return lastTotalUnread;
        }
    }

    /** Closes the client's session, if it is the open one. */
    public void disconnect(ImClientLink client) {
        synchronized (lock) {
            if (link == client) {
                link = null;
                linkUserID = null;
            }
        }
    }

    /** Whether the client holds the open session. */
    public boolean isConnected(ImClientLink client) {
        synchronized (lock) {
            return client != null && link == client;
        }
    }

    /** The user the client is connected as, or null. */
    public String getConnectedUserID() {
        synchronized (lock) {
            return linkUserID;
        }
    }

    /** Pushes a business message to the user's connected client; returns whether one was connected. */
    public boolean sendBusinessMessage(String userID, String json) {
        synchronized (lock) {
            ImClientLink l = linkFor(userID);
            if (l != null) {
                l.onBusinessMessage(json);
            }
            return l != null;
        }
    }

    // ---------------------------------------------------------------- files

    public void setStorageDir(File dir) {
        synchronized (lock) {
            storageDir = dir;
        }
    }

    public void setFileBaseUrl(String url) {
        synchronized (lock) {
            fileBaseUrl = url;
        }
    }

    public File getStorageDir() {
        synchronized (lock) {
            if (storageDir == null) {
                try {
                    storageDir = Files.createTempDirectory("stub-im-files").toFile();
                } catch (IOException e) {
                    throw new ImException(ImException.ERR_FILE, "cannot create the file storage: " + e.getMessage());
                }
            }
            storageDir.mkdirs();
            return storageDir;
        }
    }

    /**
     * Keeps a copy of the file in the server's storage and returns the URL of the copy: under the
     * file base URL when one is set (the file server), else its file:// URL.
     */
    public String storeFile(String path, String name) {
        File source = isEmpty(path) ? null : new File(path);
        if (source == null || !source.isFile()) {
            throw new ImException(ImException.ERR_FILE, "file not found: " + path);
        }
        String fileName = isEmpty(name) ? source.getName() : name;
        File target = new File(getStorageDir(), newID() + "_" + fileName);
        try {
            Files.copy(source.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            throw new ImException(ImException.ERR_FILE, "cannot store " + path + ": " + e.getMessage());
        }
        String base;
        synchronized (lock) {
            base = fileBaseUrl;
        }
        if (base != null) {
            try {
                return base + java.net.URLEncoder.encode(target.getName(), "UTF-8").replace("+", "%20");
            } catch (java.io.UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
        return "file://" + target.getAbsolutePath();
    }

    // ---------------------------------------------------------------- conversations

    ConvRecord ensureSingleConversation(UserRecord owner, String peerID) {
        String id = singleConversationID(owner.userID, peerID);
        ConvRecord c = owner.conversations.get(id);
        if (c == null) {
            ConversationInfo info = new ConversationInfo();
            info.setConversationID(id);
            info.setConversationType(SESSION_SINGLE);
            info.setUserID(peerID);
            c = new ConvRecord(info);
            refreshProfile(owner, c);
            owner.conversations.put(id, c);
        }
        return c;
    }

    ConvRecord ensureGroupConversation(UserRecord owner, GroupRecord g) {
        String id = groupConversationID(g.info.getGroupID());
        ConvRecord c = owner.conversations.get(id);
        if (c == null) {
            ConversationInfo info = new ConversationInfo();
            info.setConversationID(id);
            info.setConversationType(SESSION_GROUP);
            info.setGroupID(g.info.getGroupID());
            c = new ConvRecord(info);
            refreshProfile(owner, c);
            owner.conversations.put(id, c);
        }
        return c;
    }

    /** Sets the conversation's name and face from the peer (or friend remark) or the group. */
    void refreshProfile(UserRecord owner, ConvRecord c) {
        ConversationInfo info = c.info;
        if (info.getConversationType() == SESSION_SINGLE) {
            UserRecord peer = users.get(info.getUserID());
            UserRecord.FriendRecord f = owner.friends.get(info.getUserID());
            String name = peer == null ? info.getUserID() : peer.nickname;
            if (f != null && !isEmpty(f.remark)) {
                name = f.remark;
            }
            info.setShowName(name);
            info.setFaceURL(peer == null ? "" : peer.faceURL);
        } else {
            GroupRecord g = groupRecords.get(info.getGroupID());
            if (g != null) {
                info.setShowName(g.info.getGroupName());
                info.setFaceURL(g.info.getFaceURL());
            }
        }
    }

    /** Tells the connected client of a change of one of its conversations, and of the total unread. */
    void emitConversation(String userID, ConvRecord c, boolean created) {
        ImClientLink l = linkFor(userID);
        if (l == null || !c.listed) {
            return;
        }
        List<ConversationInfo> list = new ArrayList<>();
        list.add(copy(c.info));
        if (created) {
            l.onNewConversation(list);
        } else {
            l.onConversationChanged(list);
        }
        emitTotalUnread(userID);
    }

    void emitTotalUnread(String userID) {
        ImClientLink l = linkFor(userID);
        if (l == null) {
            return;
        }
        int total = totalUnread(users.get(userID));
        if (total != lastTotalUnread) {
            lastTotalUnread = total;
            l.onTotalUnreadChanged(total);
        }
    }

    /** Unread messages over the listed conversations that notify (recvMsgOpt 0). */
    int totalUnread(UserRecord u) {
        int total = 0;
        for (ConvRecord c : u.conversations.values()) {
            if (c.listed && c.info.getRecvMsgOpt() == 0) {
                total += c.info.getUnreadCount();
            }
        }
        return total;
    }

    /**
     * The user's conversation with a user (sessionType 1) or a group (any other type), made when
     * it does not exist yet. Fails when that user or group is unknown.
     */
    public ConversationInfo getOrCreateConversation(String userID, String sourceID, int sessionType) {
        synchronized (lock) {
            UserRecord u = user(userID);
            ConvRecord c;
            if (sessionType == SESSION_SINGLE) {
                user(sourceID);
                c = ensureSingleConversation(u, sourceID);
            } else {
                c = ensureGroupConversation(u, groups.group(sourceID));
            }
            return copy(c.info);
        }
    }

    /** The user's listed conversations, pinned first, then the latest activity first. */
    public List<ConversationInfo> getConversations(String userID) {
        synchronized (lock) {
            List<ConversationInfo> list = new ArrayList<>();
            for (ConvRecord c : user(userID).conversations.values()) {
                if (c.listed) {
                    list.add(copy(c.info));
                }
            }
            list.sort((a, b) -> {
                if (a.isPinned() != b.isPinned()) {
                    return a.isPinned() ? -1 : 1;
                }
                long ta = Math.max(a.getLatestMsgSendTime(), a.getDraftTextTime());
                long tb = Math.max(b.getLatestMsgSendTime(), b.getDraftTextTime());
                return Long.compare(tb, ta);
            });
            return list;
        }
    }

    ConvRecord conversation(UserRecord u, String conversationID) {
        ConvRecord c = conversationID == null ? null : u.conversations.get(conversationID);
        if (c == null) {
            throw new ImException(ImException.ERR_NOT_FOUND, "conversation " + conversationID + " not found");
        }
        return c;
    }

    /** Changes the given (non-null) settings of one of the user's conversations. */
    public void setConversation(String userID, String conversationID, Integer recvMsgOpt, String ex) {
        synchronized (lock) {
            ConvRecord c = conversation(user(userID), conversationID);
            if (recvMsgOpt != null) {
                if (recvMsgOpt < 0 || recvMsgOpt > 2) {
                    throw new ImException(ImException.ERR_ARGS, "recvMsgOpt must be 0, 1 or 2");
                }
                c.info.setRecvMsgOpt(recvMsgOpt);
            }
            if (ex != null) {
                c.info.setEx(ex);
            }
            emitConversation(userID, c, false);
        }
    }

    public void setPinned(String userID, String conversationID, boolean pinned) {
        synchronized (lock) {
            ConvRecord c = conversation(user(userID), conversationID);
            c.info.setPinned(pinned);
            emitConversation(userID, c, false);
        }
    }

    /** Drops the user's copies of a conversation's messages and unlists it; the peers keep theirs. */
    public void deleteConversation(String userID, String conversationID) {
        synchronized (lock) {
            ConvRecord c = conversation(user(userID), conversationID);
            c.messages.clear();
            c.info.setUnreadCount(0);
            updateLatest(c);
            c.listed = false;
            emitTotalUnread(userID);
        }
    }

    /**
     * Marks the incoming messages of the user's conversation read and clears its unread count; in a
     * single chat the peer's copies of those messages become read too. An unknown conversation has
     * nothing to mark.
     */
    public void markConversationRead(String userID, String conversationID) {
        synchronized (lock) {
            UserRecord u = user(userID);
            ConvRecord c = conversationID == null ? null : u.conversations.get(conversationID);
            if (c == null) {
                return;
            }
            Set<String> marked = new LinkedHashSet<>();
            for (Message m : c.messages) {
                if (!userID.equals(m.getSendID()) && !m.isRead()) {
                    m.setRead(true);
                    marked.add(m.getClientMsgID());
                }
            }
            boolean latestChanged = false;
            if (!c.messages.isEmpty() && marked.contains(c.messages.get(c.messages.size() - 1).getClientMsgID())) {
                updateLatest(c);
                latestChanged = true;
            }
            if (c.info.getConversationType() == SESSION_SINGLE && !marked.isEmpty()) {
                UserRecord peer = users.get(c.info.getUserID());
                ConvRecord pc = peer == null ? null : peer.conversations.get(conversationID);
                if (pc != null) {
                    for (Message m : pc.messages) {
                        if (marked.contains(m.getClientMsgID())) {
                            m.setRead(true);
                        }
                    }
                    updateLatest(pc);
                }
            }
            if (c.info.getUnreadCount() != 0 || latestChanged) {
                c.info.setUnreadCount(0);
                emitConversation(userID, c, false);
            }
        }
    }

    // ---------------------------------------------------------------- messages

    private long nextSeq(String conversationID) {
        long seq = conversationSeq.getOrDefault(conversationID, 0L) + 1;
        conversationSeq.put(conversationID, seq);
        return seq;
    }

    private static int compareOrder(Message a, Message b) {
        int c = Long.compare(a.getSendTime(), b.getSendTime());
        return c != 0 ? c : Long.compare(a.getSeq(), b.getSeq());
    }

    void updateLatest(ConvRecord c) {
        if (c.messages.isEmpty()) {
            c.info.setLatestMsg("");
            c.info.setLatestMsgSendTime(0);
        } else {
            Message last = c.messages.get(c.messages.size() - 1);
            c.info.setLatestMsg(gson.toJson(last));
            c.info.setLatestMsgSendTime(last.getSendTime());
        }
    }

    /** Puts the message into the conversation in send order; returns whether the conversation was just listed. */
    boolean addMessage(ConvRecord c, Message m, boolean countUnread) {
        int i = c.messages.size();
        while (i > 0 && compareOrder(c.messages.get(i - 1), m) > 0) {
            i--;
        }
        c.messages.add(i, m);
        updateLatest(c);
        if (countUnread) {
            c.info.setUnreadCount(c.info.getUnreadCount() + 1);
        }
        boolean created = !c.listed;
        c.listed = true;
        return created;
    }

    /**
     * Sends a message from a user to a user (recvID) or a group (groupID, which wins when both are
     * given) and stores a copy in each member's conversation. From the client (fromClient) it is
     * checked against mutes and blacklists, and the sender gets no onRecvNewMessage for it.
     * Returns the sender's copy.
     */
    public Message send(String sendID, String recvID, String groupID, Message draft, boolean fromClient) {
        return deliver(sendID, recvID, groupID, draft, fromClient, null);
    }

    /**
     * As {@link #send}, with the recipients given (for notifications about members who are leaving
     * or about to join); membership and mute checks are then skipped.
     */
    Message deliver(String sendID, String recvID, String groupID, Message draft, boolean fromClient,
            Collection<String> recipients) {
        if (draft == null) {
            throw new ImException(ImException.ERR_ARGS, "message is null");
        }
        synchronized (lock) {
            UserRecord sender = user(sendID);
            Message m = copy(draft);
            long time = now();
            String conversationID;
            Collection<String> targets;
            if (!isEmpty(groupID)) {
                GroupRecord g = groups.group(groupID);
                if (recipients == null) {
                    groups.checkCanSend(g, sendID, fromClient);
                    targets = new ArrayList<>(g.members.keySet());
                } else {
                    targets = recipients;
                }
                m.setSessionType(SESSION_GROUP);
                m.setGroupID(groupID);
                m.setRecvID("");
                conversationID = groupConversationID(groupID);
            } else if (!isEmpty(recvID)) {
                UserRecord receiver = user(recvID);
                if (fromClient && receiver.blacklist.containsKey(sendID)) {
                    throw new ImException(ImException.ERR_BLOCKED, "you have been blocked by " + recvID);
                }
                m.setSessionType(SESSION_SINGLE);
                m.setRecvID(recvID);
                m.setGroupID("");
                conversationID = singleConversationID(sendID, recvID);
                targets = new LinkedHashSet<>();
                targets.add(sendID);
                targets.add(recvID);
            } else {
                throw new ImException(ImException.ERR_ARGS, "recvID and groupID are both empty");
            }
            if (isEmpty(m.getClientMsgID())) {
                m.setClientMsgID(newID());
            }
            if (m.getCreateTime() == 0) {
                m.setCreateTime(time);
            }
            m.setServerMsgID(newID());
            m.setSendTime(time);
            m.setSendID(sendID);
            m.setSenderNickname(sender.nickname);
            m.setSenderFaceUrl(sender.faceURL);
            m.setMsgFrom(ADMIN_ID.equals(sendID) ? MSG_FROM_SYSTEM : MSG_FROM_USER);
            m.setSenderPlatformID(fromClient ? PLATFORM_ANDROID : 0);
            m.setSeq(nextSeq(conversationID));
            m.setStatus(STATUS_SENT);
            m.setRead(false);
            Message senderCopy = copy(m);
            for (String target : targets) {
                UserRecord u = users.get(target);
                if (u == null) {
                    continue;
                }
                ConvRecord c = m.getSessionType() == SESSION_GROUP
                        ? ensureGroupConversation(u, groups.group(groupID))
                        : ensureSingleConversation(u, target.equals(sendID) ? recvID : sendID);
                Message own = copy(m);
                boolean incoming = !target.equals(sendID);
                if (!incoming) {
                    // A message sent again takes the place of its failed copy.
                    c.messages.remove(find(c, m.getClientMsgID()));
                }
                boolean created = addMessage(c, own, incoming && m.getContentType() < CONTENT_NOTIFICATION_MIN);
                if (!incoming) {
                    senderCopy = copy(own);
                }
                ImClientLink l = linkFor(target);
                if (l != null && !(fromClient && !incoming)) {
                    l.onNewMessage(copy(own));
                }
                emitConversation(target, c, created);
            }
            return senderCopy;
        }
    }

    /**
     * A message the client could not send stays in its sender's own copy of the conversation, marked
     * failed (status 3), as the SDK keeps it in its local history; it goes to no one else.
     */
    public void keepFailed(String sendID, String recvID, String groupID, Message draft) {
        synchronized (lock) {
            UserRecord sender = user(sendID);
            ConvRecord c = !isEmpty(groupID) ? ensureGroupConversation(sender, groups.group(groupID))
                    : ensureSingleConversation(sender, recvID);
            Message m = copy(draft);
            c.messages.remove(find(c, m.getClientMsgID()));
            m.setSessionType(isEmpty(groupID) ? SESSION_SINGLE : SESSION_GROUP);
            m.setRecvID(isEmpty(groupID) ? recvID : "");
            m.setGroupID(isEmpty(groupID) ? "" : groupID);
            m.setSendTime(now());
            m.setStatus(STATUS_FAILED);
            emitConversation(sendID, c, addMessage(c, m, false));
        }
    }

    /** Builds a notification message of the given type with the detail object as JSON. */
    Message notification(int contentType, Object detail, String tips) {
        Message m = new Message();
        m.setContentType(contentType);
        NotificationElem elem = new NotificationElem();
        elem.setDetail(detail instanceof String ? (String) detail : gson.toJson(detail));
        elem.setDefaultTips(tips);
        m.setNotificationElem(elem);
        return m;
    }

    /**
     * A page of the user's conversation next to the start message, oldest first: the count
     * messages before it, or after it when newer is set. A null start means the newest end (or the
     * oldest end when newer). A start message not stored here is placed by its send time.
     */
    public AdvancedMessage history(String userID, String conversationID, Message start, int count, boolean newer) {
        synchronized (lock) {
            AdvancedMessage page = new AdvancedMessage();
            ConvRecord c = conversationID == null ? null : user(userID).conversations.get(conversationID);
            if (c == null) {
                page.setEnd(true);
                return page;
            }
            List<Message> all = c.messages;
            int size = all.size();
            int n = Math.max(count, 0);
            int from;
            int to;
            if (newer) {
                from = start == null ? 0 : indexAfter(all, start);
                to = Math.min(size, from + n);
                page.setEnd(to >= size);
            } else {
                to = start == null ? size : indexBefore(all, start);
                from = Math.max(0, to - n);
                page.setEnd(from == 0);
            }
            for (int i = from; i < to; i++) {
                page.getMessageList().add(copy(all.get(i)));
            }
            return page;
        }
    }

    private static long timeOf(Message m) {
        return m.getSendTime() != 0 ? m.getSendTime() : m.getCreateTime();
    }

    /** Index of the first message older-side boundary: messages [0, result) come before start. */
    private static int indexBefore(List<Message> all, Message start) {
        for (int i = 0; i < all.size(); i++) {
            if (start.getClientMsgID() != null && start.getClientMsgID().equals(all.get(i).getClientMsgID())) {
                return i;
            }
        }
        int i = 0;
        while (i < all.size() && all.get(i).getSendTime() < timeOf(start)) {
            i++;
        }
        return i;
    }

    /** Index of the first message after start. */
    private static int indexAfter(List<Message> all, Message start) {
        for (int i = 0; i < all.size(); i++) {
            if (start.getClientMsgID() != null && start.getClientMsgID().equals(all.get(i).getClientMsgID())) {
                return i + 1;
            }
        }
        int i = 0;
        while (i < all.size() && all.get(i).getSendTime() <= timeOf(start)) {
            i++;
        }
        return i;
    }

    private static Message find(ConvRecord c, String clientMsgID) {
        for (Message m : c.messages) {
            if (m.getClientMsgID() != null && m.getClientMsgID().equals(clientMsgID)) {
                return m;
            }
        }
        return null;
    }

    /**
     * Revokes a message for everyone in the conversation: each copy becomes a contentType 2101
     * notification. The sender may revoke their own message; in a group the owner and admins may
     * revoke those of members ranked below them.
     */
    public RevokedInfo revoke(String userID, String conversationID, String clientMsgID, boolean fromClient) {
        synchronized (lock) {
            UserRecord u = user(userID);
            ConvRecord c = conversation(u, conversationID);
            Message m = find(c, clientMsgID);
            if (m == null) {
                throw new ImException(ImException.ERR_NOT_FOUND, "message " + clientMsgID + " not found");
            }
            if (m.getContentType() == CONTENT_REVOKE) {
                throw new ImException(ImException.ERR_ARGS, "message " + clientMsgID + " is already revoked");
            }
            int revokerRole = 0;
            Collection<String> holders;
            if (c.info.getConversationType() == SESSION_GROUP) {
                GroupRecord g = groups.group(c.info.getGroupID());
                revokerRole = groups.roleOf(g, userID);
                if (!userID.equals(m.getSendID())) {
                    int senderRole = groups.roleOf(g, m.getSendID());
                    if (revokerRole < ROLE_ADMIN || senderRole >= revokerRole) {
                        throw new ImException(ImException.ERR_NO_PERMISSION,
                                "only group admin or owner can revoke messages of members ranked below them");
                    }
                }
                holders = new LinkedHashSet<>(g.members.keySet());
                holders.add(userID);
            } else {
                if (!userID.equals(m.getSendID())) {
                    throw new ImException(ImException.ERR_NO_PERMISSION, "only yourself message can be revoked");
                }
                holders = new LinkedHashSet<>();
                holders.add(userID);
                holders.add(c.info.getUserID());
            }
            RevokedInfo info = new RevokedInfo();
            info.setRevokerID(userID);
            info.setRevokerRole(revokerRole);
            info.setRevokerNickname(u.nickname);
            info.setClientMsgID(clientMsgID);
            info.setRevokeTime(now());
            info.setSourceMessageSendTime(m.getSendTime());
            info.setSourceMessageSendID(m.getSendID());
            info.setSourceMessageSenderNickname(m.getSenderNickname());
            info.setSessionType(m.getSessionType());
            info.setSeq(m.getSeq());
            String detail = gson.toJson(info);
            for (String holderID : holders) {
                UserRecord holder = users.get(holderID);
                ConvRecord hc = holder == null ? null : holder.conversations.get(conversationID);
                Message hm = hc == null ? null : find(hc, clientMsgID);
                if (hm == null) {
                    continue;
                }
                if (!hm.isRead() && !holderID.equals(hm.getSendID()) && hm.getContentType() < CONTENT_NOTIFICATION_MIN
                        && hc.info.getUnreadCount() > 0) {
                    hc.info.setUnreadCount(hc.info.getUnreadCount() - 1);
                }
                hm.setContentType(CONTENT_REVOKE);
                hm.setTextElem(null);
                hm.setCustomElem(null);
                hm.setPictureElem(null);
                hm.setSoundElem(null);
                hm.setVideoElem(null);
                hm.setFileElem(null);
                hm.setCardElem(null);
                NotificationElem elem = new NotificationElem();
                elem.setDetail(detail);
                elem.setDefaultTips(u.nickname + " revoked a message");
                hm.setNotificationElem(elem);
                updateLatest(hc);
                ImClientLink l = linkFor(holderID);
                if (l != null && !(fromClient && holderID.equals(userID))) {
                    l.onMessageRevoked(copy(info));
                }
                emitConversation(holderID, hc, false);
            }
            return copy(info);
        }
    }

    /** Deletes the user's own copy of a message. */
    public void deleteLocal(String userID, String conversationID, String clientMsgID) {
        synchronized (lock) {
            UserRecord u = user(userID);
            ConvRecord c = conversation(u, conversationID);
            Message m = find(c, clientMsgID);
            if (m == null) {
                throw new ImException(ImException.ERR_NOT_FOUND, "message " + clientMsgID + " not found");
            }
            if (!m.isRead() && !userID.equals(m.getSendID()) && m.getContentType() < CONTENT_NOTIFICATION_MIN
                    && c.info.getUnreadCount() > 0) {
                c.info.setUnreadCount(c.info.getUnreadCount() - 1);
            }
            c.messages.remove(m);
            updateLatest(c);
            emitConversation(userID, c, false);
        }
    }

    /**
     * Stores a message only in the user's own single conversation with the other of recvID/sendID
     * (no one else gets it, nothing counts as unread). Returns the stored copy.
     */
    public Message insertLocal(String userID, Message draft, String recvID, String sendID) {
        if (draft == null) {
            throw new ImException(ImException.ERR_ARGS, "message is null");
        }
        synchronized (lock) {
            UserRecord u = user(userID);
            String peer;
            if (userID.equals(recvID)) {
                peer = sendID;
            } else if (userID.equals(sendID)) {
                peer = recvID;
            } else {
                throw new ImException(ImException.ERR_ARGS, "the logged-in user must be recvID or sendID");
            }
            if (isEmpty(peer)) {
                throw new ImException(ImException.ERR_ARGS, "the other user is empty");
            }
            Message m = copy(draft);
            if (isEmpty(m.getClientMsgID())) {
                m.setClientMsgID(newID());
            }
            long time = m.getSendTime() != 0 ? m.getSendTime() : m.getCreateTime() != 0 ? m.getCreateTime() : now();
            if (m.getCreateTime() == 0) {
                m.setCreateTime(time);
            }
            m.setSendTime(time);
            UserRecord senderRecord = users.get(sendID);
            if (senderRecord != null) {
                m.setSenderNickname(senderRecord.nickname);
                m.setSenderFaceUrl(senderRecord.faceURL);
            } else if (!sendID.equals(m.getSendID())) {
                m.setSenderNickname(sendID);
                m.setSenderFaceUrl("");
            }
            m.setSendID(sendID);
            m.setRecvID(recvID);
            m.setGroupID("");
            m.setSessionType(SESSION_SINGLE);
            m.setStatus(STATUS_SENT);
            ConvRecord c = ensureSingleConversation(u, peer);
            if (find(c, m.getClientMsgID()) != null) {
                throw new ImException(ImException.ERR_ARGS, "message " + m.getClientMsgID() + " already exists");
            }
            boolean created = addMessage(c, m, false);
            emitConversation(userID, c, created);
            return copy(m);
        }
    }

    /** The user's copies of the messages of a conversation, oldest first (for the server API). */
    public List<Message> messages(String userID, String conversationID) {
        synchronized (lock) {
            ConvRecord c = user(userID).conversations.get(conversationID);
            List<Message> list = new ArrayList<>();
            if (c != null) {
                for (Message m : c.messages) {
                    list.add(copy(m));
                }
            }
            return list;
        }
    }

    /** The user's conversation, listed or not, or null (for the server API). */
    public ConversationInfo conversationInfo(String userID, String conversationID) {
        synchronized (lock) {
            ConvRecord c = user(userID).conversations.get(conversationID);
            return c == null ? null : copy(c.info);
        }
    }
}
