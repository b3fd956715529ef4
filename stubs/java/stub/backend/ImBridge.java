// The back-end server stand-in (stub.backend): what the server does on the IM side (stub.im.ImServer).
package stub.backend;

import com.google.gson.JsonObject;

import io.openim.android.sdk.models.GroupInfo;
import io.openim.android.sdk.models.GroupMembersInfo;
import io.openim.android.sdk.models.UserInfo;
import io.openim.android.sdk.models.UsersOnlineStatus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import stub.im.ImCore;
import stub.im.ImException;
import stub.im.ImServer;

/**
 * The server's IM side: registers users, keeps their IM profile (nickname, face, EX JSON) in step,
 * reads group membership, and sends what a server sends: custom messages (contentType 110) into
 * groups and single chats, admin notices from "openIMAdmin", and custom business messages.
 */
final class ImBridge {
    static final int ROLE_OWNER = 100;
    static final int ROLE_ADMIN = 60;

    private ImBridge() {
    }

    /** Registers the user on the IM server when it does not know them; returns the IM token. */
    static String ensure(Store.User u) {
        if (u.imToken == null || !ImServer.hasUser(u.imID())) {
            u.imToken = ImServer.registerUser(u.imID(), u.nickname, u.avatar, Views.userExJson(u));
        }
        return u.imToken;
    }

    /**
     * On sign-in: registers or updates the user's IM profile and returns the IM token; the
     * customer-service account (customerUserID) is registered too, so the app can chat with it.
     */
    static String signIn(Store store, Store.User u) {
        ensure(store.users.get(Store.SERVICE_ID));
        u.imToken = ImServer.registerUser(u.imID(), u.nickname, u.avatar, Views.userExJson(u));
        return u.imToken;
    }

    /** After a profile change: the IM profile follows. */
    static void sync(Store.User u) {
        if (ImServer.hasUser(u.imID())) {
            ImServer.updateUser(u.imID(), u.nickname, u.avatar, Views.userExJson(u));
        } else {
            ensure(u);
        }
    }

    static boolean online(long userId) {
        if (userId <= 100000) {
            return true;
        }
        List<UsersOnlineStatus> list = ImCore.get().getOnlineStatus(Collections.singletonList(String.valueOf(userId)));
        return !list.isEmpty() && list.get(0).getStatus() == 1;
    }

    static boolean friends(long a, long b) {
        if (!ImServer.hasUser(String.valueOf(a))) {
            return false;
        }
        for (UserInfo f : ImServer.getFriends(String.valueOf(a))) {
            if (String.valueOf(b).equals(f.getUserID())) {
                return true;
            }
        }
        return false;
    }

    static List<Long> friendIds(long userId) {
        List<Long> ids = new ArrayList<>();
        if (ImServer.hasUser(String.valueOf(userId))) {
            for (UserInfo f : ImServer.getFriends(String.valueOf(userId))) {
                try {
                    ids.add(Long.parseLong(f.getUserID()));
                } catch (NumberFormatException ignored) {
                    // not one of this server's users
                }
            }
        }
        return ids;
    }

    // ---------------------------------------------------------------- groups

    static GroupInfo group(String groupID) {
        try {
            return ImServer.getGroup(groupID);
        } catch (ImException e) {
            return null;
        }
    }

    static List<GroupMembersInfo> members(String groupID) {
        try {
            return ImServer.getGroupMembers(groupID);
        } catch (ImException e) {
            return Collections.emptyList();
        }
    }

    static GroupMembersInfo member(String groupID, long userId) {
        for (GroupMembersInfo m : members(groupID)) {
            if (String.valueOf(userId).equals(m.getUserID())) {
                return m;
            }
        }
        return null;
    }

    /** 100 owner, 60 admin, 20 member, 0 not in the group. */
    static int role(String groupID, long userId) {
        GroupMembersInfo m = member(groupID, userId);
        return m == null ? 0 : m.getRoleLevel();
    }

    static boolean isMember(String groupID, long userId) {
        return member(groupID, userId) != null;
    }

    static List<Long> memberIds(String groupID) {
        List<Long> ids = new ArrayList<>();
        for (GroupMembersInfo m : members(groupID)) {
            try {
                ids.add(Long.parseLong(m.getUserID()));
            } catch (NumberFormatException ignored) {
                // not one of this server's users
            }
        }
        return ids;
    }

    /**
     * Writes the group's name, face and settings into the IM group; the settings go into GroupInfo.ex
     * over what is there (the app keeps keys of its own in it too).
     */
    static void syncGroup(Store.Group g, long opUserId) {
        GroupInfo current = group(g.groupID);
        JsonObject ex = new JsonObject();
        if (current != null && current.getEx() != null && !current.getEx().isEmpty()) {
            try {
                ex = com.google.gson.JsonParser.parseString(current.getEx()).getAsJsonObject();
            } catch (RuntimeException ignored) {
                // not JSON: replaced
            }
        }
        for (java.util.Map.Entry<String, com.google.gson.JsonElement> e : Views.groupEx(g).entrySet()) {
            ex.add(e.getKey(), e.getValue());
        }
        GroupInfo patch = new GroupInfo();
        patch.setGroupID(g.groupID);
        patch.setGroupName(g.name);
        patch.setFaceURL(g.faceURL);
        patch.setEx(ex.toString());
        try {
            ImServer.setGroupInfo(String.valueOf(opUserId), patch);
        } catch (ImException e) {
            // a dismissed group keeps its last profile
        }
    }

    // ---------------------------------------------------------------- messages

    /** While one of the app's calls runs: the messages it causes, sent once its reply has been written. */
    private static List<Runnable> held;
    /** Held messages not sent yet; a reset drops them. */
    private static final List<List<Runnable>> outbox = new ArrayList<>();

    /** From now on messages wait for {@link #release}; the caller holds the STORE monitor, as for every send. */
    static void hold() {
        held = new ArrayList<>();
    }

    /** The messages held since {@link #hold}, for {@link #send}; messages go out at once again. */
    static List<Runnable> release() {
        List<Runnable> messages = held;
        held = null;
        if (!messages.isEmpty()) {
            outbox.add(messages);
        }
        return messages;
    }

    /** Sends released messages, unless a reset has dropped them; the caller holds the STORE monitor. */
    static void send(List<Runnable> messages) {
        if (outbox.remove(messages)) {
            messages.forEach(Runnable::run);
        }
    }

    static void drop() {
        outbox.clear();
    }

    private static void push(Runnable message) {
        if (held != null) {
            held.add(message);
        } else {
            message.run();
        }
    }

    /** A custom message (contentType 110) from a user into a group. */
    static void toGroup(long senderId, String groupID, JsonObject data, JsonObject ex, String extension) {
        custom(String.valueOf(senderId), null, groupID, data.toString(), extension, ex.toString());
    }

    /** A custom message (contentType 110) from one user to another. */
    static void toUser(long senderId, long recvId, JsonObject data, JsonObject ex) {
        custom(String.valueOf(senderId), String.valueOf(recvId), null, data.toString(), "", ex.toString());
    }

    /** An admin notice: contentType 110 from "openIMAdmin"; data and ex carry the same EX JSON. */
    static void adminNotice(long userId, JsonObject ex) {
        custom(ImServer.ADMIN_ID, String.valueOf(userId), null, ex.toString(), "", ex.toString());
    }

    private static void custom(String sendID, String recvID, String groupID, String data, String extension, String ex) {
        push(() -> {
            try {
                ImServer.sendCustom(sendID, recvID, groupID, data, extension, ex);
            } catch (ImException e) {
                // a user unknown to the IM server, a sender who left or a group that is gone: the message is dropped
            }
        });
    }

    /** A custom business message {"key","data"} to the user's session, if connected. */
    static void business(long userId, String key, String data) {
        push(() -> ImServer.sendCustomBusinessMessage(String.valueOf(userId), key, data));
    }

    /** balanceUpdate and AmountUpdate after the user's wallet changed. */
    static void balanceChanged(Store.User u) {
        if (u == null || u.system) {
            return;
        }
        business(u.id, "balanceUpdate", String.valueOf(u.balance));
        business(u.id, "AmountUpdate", Call.obj("fullReturnBalance", String.valueOf(u.fullRefundBalance),
                "publicBalance", String.valueOf(u.balance)).toString());
    }
}
