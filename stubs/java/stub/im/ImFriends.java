// The in-memory IM server stand-in (stub.im): friends, friend applications and blacklists.
package stub.im;

import io.openim.android.sdk.models.BlacklistInfo;
import io.openim.android.sdk.models.FriendApplicationInfo;
import io.openim.android.sdk.models.FriendInfo;
import io.openim.android.sdk.models.FriendshipInfo;
import io.openim.android.sdk.models.Message;
import io.openim.android.sdk.models.UserInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Friend logic of the IM server; shares {@link ImCore}'s state and lock. Friendship is mutual.
 * When two users become friends the server puts a contentType 1204 (friend added) notification
 * into their single conversation, detail {"fromUserID", "toUserID", "opUser"}.
 */
public final class ImFriends {
    public static final int CONTENT_FRIEND_ADDED = 1204;

    private final ImCore core;
    /** Every friend application, oldest first. */
    private final List<FriendApplicationInfo> applications = new ArrayList<>();

    ImFriends(ImCore core) {
        this.core = core;
    }

    void clear() {
        applications.clear();
    }

    private void emit(String userID, ImClientLink.FriendEvent event, Object info) {
        ImClientLink l = core.linkFor(userID);
        if (l != null) {
            l.onFriendEvent(event, core.copy(info));
        }
    }

    FriendInfo friendInfo(UserRecord owner, String friendID) {
        UserRecord u = core.users.get(friendID);
        UserRecord.FriendRecord f = owner.friends.get(friendID);
        FriendInfo info = new FriendInfo();
        info.setOwnerUserID(owner.userID);
        info.setUserID(friendID);
        info.setNickname(u == null ? friendID : u.nickname);
        info.setFaceURL(u == null ? "" : u.faceURL);
        if (f != null) {
            info.setRemark(f.remark);
            info.setEx(f.ex);
            info.setCreateTime(f.createTime);
        }
        return info;
    }

    private UserInfo friendUserInfo(UserRecord owner, String friendID) {
        UserInfo info = core.userInfoOrID(friendID);
        UserRecord.FriendRecord f = owner.friends.get(friendID);
        if (f != null) {
            info.setRemark(f.remark);
        }
        return info;
    }

    private FriendApplicationInfo view(FriendApplicationInfo app) {
        FriendApplicationInfo v = core.copy(app);
        UserInfo from = core.userInfoOrID(app.getFromUserID());
        UserInfo to = core.userInfoOrID(app.getToUserID());
        v.setFromNickname(from.getNickname());
        v.setFromFaceURL(from.getFaceURL());
        v.setToNickname(to.getNickname());
        v.setToFaceURL(to.getFaceURL());
        return v;
    }

    private void emitApplication(FriendApplicationInfo app, ImClientLink.FriendEvent event) {
        FriendApplicationInfo v = view(app);
        emit(app.getFromUserID(), event, v);
        if (!app.getToUserID().equals(app.getFromUserID())) {
            emit(app.getToUserID(), event, v);
        }
    }

    // ---------------------------------------------------------------- reads

    /** For each ID: result 1 when a friend of the user, with the friend entry or the public profile. */
    public List<FriendshipInfo> check(String userID, List<String> userIDs) {
        synchronized (core.lock) {
            UserRecord owner = core.user(userID);
            List<FriendshipInfo> list = new ArrayList<>();
            for (String id : userIDs == null ? Collections.<String>emptyList() : userIDs) {
                FriendshipInfo info = new FriendshipInfo();
                info.setUserID(id);
                info.setResult(owner.friends.containsKey(id) ? 1 : 0);
                info.setFriendInfo(friendInfo(owner, id));
                list.add(info);
            }
            return list;
        }
    }

    /** The user's friends in the order they became friends, without blocked ones when filterBlack. */
    public List<UserInfo> list(String userID, boolean filterBlack) {
        synchronized (core.lock) {
            UserRecord owner = core.user(userID);
            List<UserInfo> list = new ArrayList<>();
            for (String id : owner.friends.keySet()) {
                if (!filterBlack || !owner.blacklist.containsKey(id)) {
                    list.add(friendUserInfo(owner, id));
                }
            }
            return list;
        }
    }

    /** Friends whose ID, nickname or remark (as selected) contains one of the keywords, ignoring case. */
    public List<FriendInfo> search(String userID, List<String> keywords, boolean byUserID, boolean byNickname,
            boolean byRemark) {
        synchronized (core.lock) {
            UserRecord owner = core.user(userID);
            List<FriendInfo> list = new ArrayList<>();
            for (String id : owner.friends.keySet()) {
                FriendInfo info = friendInfo(owner, id);
                for (String keyword : keywords == null ? Collections.<String>emptyList() : keywords) {
                    if (ImCore.isEmpty(keyword)) {
                        continue;
                    }
                    String k = keyword.toLowerCase(Locale.ROOT);
                    if (byUserID && contains(info.getUserID(), k) || byNickname && contains(info.getNickname(), k)
                            || byRemark && contains(info.getRemark(), k)) {
                        list.add(info);
                        break;
                    }
                }
            }
            return list;
        }
    }

    private static boolean contains(String value, String lowerKeyword) {
        return value != null && value.toLowerCase(Locale.ROOT).contains(lowerKeyword);
    }

    /** Applications sent to the user, newest first. */
    public List<FriendApplicationInfo> received(String userID) {
        synchronized (core.lock) {
            core.user(userID);
            List<FriendApplicationInfo> list = new ArrayList<>();
            for (int i = applications.size() - 1; i >= 0; i--) {
                if (applications.get(i).getToUserID().equals(userID)) {
                    list.add(view(applications.get(i)));
                }
            }
            return list;
        }
    }

    /** Applications the user sent, newest first. */
    public List<FriendApplicationInfo> sent(String userID) {
        synchronized (core.lock) {
            core.user(userID);
            List<FriendApplicationInfo> list = new ArrayList<>();
            for (int i = applications.size() - 1; i >= 0; i--) {
                if (applications.get(i).getFromUserID().equals(userID)) {
                    list.add(view(applications.get(i)));
                }
            }
            return list;
        }
    }

    /** The users the user blocked, oldest first. */
    public List<UserInfo> blacklist(String userID) {
        synchronized (core.lock) {
            UserRecord owner = core.user(userID);
            List<UserInfo> list = new ArrayList<>();
            for (String id : owner.blacklist.keySet()) {
                list.add(core.userInfoOrID(id));
            }
            return list;
        }
    }

    // ---------------------------------------------------------------- changes

    /**
     * A friend application from one user to another; it replaces an earlier pending one between
     * them. Fails when they are friends already or the receiver blocked the sender.
     */
    public FriendApplicationInfo apply(String fromUserID, String toUserID, String reqMsg) {
        synchronized (core.lock) {
            UserRecord from = core.user(fromUserID);
            UserRecord to = core.user(toUserID);
            if (fromUserID.equals(toUserID)) {
                throw new ImException(ImException.ERR_ARGS, "cannot add yourself as a friend");
            }
            if (from.friends.containsKey(toUserID)) {
                throw new ImException(ImException.ERR_ALREADY_FRIENDS, "already friends");
            }
            if (to.blacklist.containsKey(fromUserID)) {
                throw new ImException(ImException.ERR_BLOCKED, "you have been blocked by " + toUserID);
            }
            applications.removeIf(a -> a.getHandleResult() == 0 && a.getFromUserID().equals(fromUserID)
                    && a.getToUserID().equals(toUserID));
            FriendApplicationInfo app = new FriendApplicationInfo();
            app.setFromUserID(fromUserID);
            app.setToUserID(toUserID);
            app.setReqMsg(ImCore.orEmpty(reqMsg));
            app.setCreateTime(core.now());
            app.setHandleResult(0);
            app.setHandleMsg("");
            app.setHandlerUserID("");
            app.setEx("");
            applications.add(app);
            emitApplication(app, ImClientLink.FriendEvent.APPLICATION_ADDED);
            return view(app);
        }
    }

    private FriendApplicationInfo pending(String toUserID, String fromUserID) {
        for (int i = applications.size() - 1; i >= 0; i--) {
            FriendApplicationInfo a = applications.get(i);
            if (a.getHandleResult() == 0 && a.getFromUserID().equals(fromUserID) && a.getToUserID().equals(toUserID)) {
                return a;
            }
        }
        throw new ImException(ImException.ERR_NOT_FOUND, "no pending friend application from " + fromUserID);
    }

    /** The receiver accepts the pending application from fromUserID; they become friends. */
    public void accept(String toUserID, String fromUserID, String handleMsg) {
        synchronized (core.lock) {
            core.user(toUserID);
            FriendApplicationInfo app = pending(toUserID, fromUserID);
            app.setHandleResult(1);
            app.setHandlerUserID(toUserID);
            app.setHandleMsg(ImCore.orEmpty(handleMsg));
            app.setHandleTime(core.now());
            emitApplication(app, ImClientLink.FriendEvent.APPLICATION_ACCEPTED);
            makeFriends(fromUserID, toUserID, toUserID);
        }
    }

    /** The receiver refuses the pending application from fromUserID. */
    public void refuse(String toUserID, String fromUserID, String handleMsg) {
        synchronized (core.lock) {
            core.user(toUserID);
            FriendApplicationInfo app = pending(toUserID, fromUserID);
            app.setHandleResult(-1);
            app.setHandlerUserID(toUserID);
            app.setHandleMsg(ImCore.orEmpty(handleMsg));
            app.setHandleTime(core.now());
            emitApplication(app, ImClientLink.FriendEvent.APPLICATION_REJECTED);
        }
    }

    /**
     * Makes the two users friends (nothing happens when they are already); opUserID is the one
     * named in the 1204 notification. Pending applications between them count as accepted.
     */
    public void makeFriends(String userA, String userB, String opUserID) {
        synchronized (core.lock) {
            UserRecord a = core.user(userA);
            UserRecord b = core.user(userB);
            if (userA.equals(userB)) {
                throw new ImException(ImException.ERR_ARGS, "a user cannot befriend themselves");
            }
            if (a.friends.containsKey(userB) && b.friends.containsKey(userA)) {
                return;
            }
            long time = core.now();
            for (FriendApplicationInfo app : applications) {
                boolean between = app.getFromUserID().equals(userA) && app.getToUserID().equals(userB)
                        || app.getFromUserID().equals(userB) && app.getToUserID().equals(userA);
                if (between && app.getHandleResult() == 0) {
                    app.setHandleResult(1);
                    app.setHandlerUserID(app.getToUserID());
                    app.setHandleTime(time);
                }
            }
            addFriendEntry(a, userB, time);
            addFriendEntry(b, userA, time);
            Map<String, Object> detail = new LinkedHashMap<>();
            detail.put("fromUserID", userA);
            detail.put("toUserID", userB);
            detail.put("opUser", core.userInfoOrID(opUserID));
            detail.put("operationTime", time);
            Message m = core.notification(CONTENT_FRIEND_ADDED, detail, a.nickname + " and " + b.nickname + " are now friends");
            String other = opUserID.equals(userA) ? userB : userA;
            core.send(opUserID, other, null, m, false);
        }
    }

    private void addFriendEntry(UserRecord owner, String friendID, long time) {
        if (owner.friends.containsKey(friendID)) {
            return;
        }
        UserRecord.FriendRecord f = new UserRecord.FriendRecord();
        f.createTime = time;
        owner.friends.put(friendID, f);
        emit(owner.userID, ImClientLink.FriendEvent.FRIEND_ADDED, friendInfo(owner, friendID));
    }

    /** Ends the friendship of the two users on both sides. */
    public void delete(String userID, String friendID) {
        synchronized (core.lock) {
            UserRecord a = core.user(userID);
            UserRecord b = core.user(friendID);
            if (!a.friends.containsKey(friendID)) {
                throw new ImException(ImException.ERR_NOT_FOUND, friendID + " is not a friend");
            }
            FriendInfo infoA = friendInfo(a, friendID);
            FriendInfo infoB = friendInfo(b, userID);
            a.friends.remove(friendID);
            b.friends.remove(userID);
            emit(userID, ImClientLink.FriendEvent.FRIEND_DELETED, infoA);
            emit(friendID, ImClientLink.FriendEvent.FRIEND_DELETED, infoB);
            refreshSingleConversation(a, friendID);
            refreshSingleConversation(b, userID);
        }
    }

    private void refreshSingleConversation(UserRecord owner, String peerID) {
        ConvRecord c = owner.conversations.get(ImCore.singleConversationID(owner.userID, peerID));
        if (c != null) {
            core.refreshProfile(owner, c);
            core.emitConversation(owner.userID, c, false);
        }
    }

    /** Sets the remark (and ex, when not null) the user gives each of the friends. */
    public void update(String userID, String[] friendIDs, String remark, String ex) {
        synchronized (core.lock) {
            UserRecord owner = core.user(userID);
            if (friendIDs == null || friendIDs.length == 0) {
                throw new ImException(ImException.ERR_ARGS, "no friend given");
            }
            for (String id : friendIDs) {
                if (!owner.friends.containsKey(id)) {
                    throw new ImException(ImException.ERR_NOT_FOUND, id + " is not a friend");
                }
            }
            for (String id : friendIDs) {
                UserRecord.FriendRecord f = owner.friends.get(id);
                if (remark != null) {
                    f.remark = remark;
                }
                if (ex != null) {
                    f.ex = ex;
                }
                emit(userID, ImClientLink.FriendEvent.FRIEND_INFO_CHANGED, friendInfo(owner, id));
                refreshSingleConversation(owner, id);
            }
        }
    }

    private BlacklistInfo blacklistInfo(UserRecord owner, String blockedID) {
        UserInfo u = core.userInfoOrID(blockedID);
        BlacklistInfo info = new BlacklistInfo();
        info.setOwnerUserID(owner.userID);
        info.setBlockUserID(blockedID);
        info.setNickname(u.getNickname());
        info.setFaceURL(u.getFaceURL());
        Long time = owner.blacklist.get(blockedID);
        info.setCreateTime(time == null ? 0 : time);
        return info;
    }

    /** The user blocks another: the other can no longer send them messages or applications. */
    public void addBlacklist(String userID, String blockedID) {
        synchronized (core.lock) {
            UserRecord owner = core.user(userID);
            core.user(blockedID);
            if (userID.equals(blockedID)) {
                throw new ImException(ImException.ERR_ARGS, "cannot block yourself");
            }
            if (owner.blacklist.containsKey(blockedID)) {
                return;
            }
            owner.blacklist.put(blockedID, core.now());
            emit(userID, ImClientLink.FriendEvent.BLACKLIST_ADDED, blacklistInfo(owner, blockedID));
        }
    }

    public void removeBlacklist(String userID, String blockedID) {
        synchronized (core.lock) {
            UserRecord owner = core.user(userID);
            if (!owner.blacklist.containsKey(blockedID)) {
                throw new ImException(ImException.ERR_NOT_FOUND, blockedID + " is not in the blacklist");
            }
            BlacklistInfo info = blacklistInfo(owner, blockedID);
            owner.blacklist.remove(blockedID);
            emit(userID, ImClientLink.FriendEvent.BLACKLIST_DELETED, info);
        }
    }
}
