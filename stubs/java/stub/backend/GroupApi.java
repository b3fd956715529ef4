// The back-end server stand-in (stub.backend): groups (create, join, invite, manage, blacklist).
package stub.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import io.openim.android.sdk.models.GroupInfo;
import io.openim.android.sdk.models.GroupMembersInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import stub.im.ImException;
import stub.im.ImServer;

/**
 * group/* endpoints. A group lives on the IM server (members, roles, mutes, messages); this server
 * keeps its invite code and settings, which it writes into the IM group's ex (invite, groupType,
 * totalMembers, isSearchAndJoin, sendLei, sendGuess, joinGroupCheckBalance, groupAmountArr,
 * diceAmountStr), and the group blacklist. Paths chosen for the app's missing Api classes:
 * group/dissolveGroup (DissolveGroupApi) and group/exitGroup (ExitGroupApi), both with
 * groupInviteCode.
 */
final class GroupApi {
    /** A mute without an end set by the app: ten years. */
    private static final long MUTE_SECONDS = 10L * 365 * 24 * 3600;

    private GroupApi() {
    }

    static void register(Map<String, BackendServer.Endpoint> r) {
        r.put("group/createCroup", GroupApi::create);
        r.put("group/changeGroupName", GroupApi::rename);
        r.put("group/changeGroupFaceURL", GroupApi::changeFace);
        r.put("group/joinGroup", GroupApi::join);
        r.put("group/joinBeginnerGroup", GroupApi::joinNewbieGroup);
        r.put("group/inviteUserToGroup", GroupApi::invite);
        r.put("group/recommendGroup", GroupApi::recommend);
        r.put("group/searchByGroupName", GroupApi::searchByName);
        r.put("group/getGroupByUserId", GroupApi::groupsOfUser);
        r.put("group/muteGroupMember", (s, c) -> mute(s, c, true));
        r.put("group/cancelMuteGroupMember", (s, c) -> mute(s, c, false));
        r.put("group/kickGroup", GroupApi::kick);
        r.put("group/checkPlayGame", GroupApi::checkPlayGame);
        r.put("group/getGroupBlacklist", GroupApi::blacklistGroups);
        r.put("group/getGroupBlackUserList", GroupApi::blacklistUsers);
        r.put("group/removeGroupBlack", GroupApi::removeBlack);
        r.put("group/changeSendLei", (s, c) -> setting(s, c, "sendLei"));
        r.put("group/changeSendGuess", (s, c) -> setting(s, c, "sendGuess"));
        r.put("group/changeJoinGroupCheckBalance", (s, c) -> setting(s, c, "joinGroupCheckBalance"));
        r.put("group/dissolveGroup", GroupApi::dissolve);
        r.put("group/exitGroup", GroupApi::exit);
    }

    // ---------------------------------------------------------------- helpers

    /** The live group of the call's groupInviteCode. */
    static Store.Group groupOf(Store s, Call c) {
        Store.Group g = s.groupByInvite(c.text("groupInviteCode"));
        if (g == null) {
            throw new Call.Fail(Call.Fail.NOT_FOUND, "This group does not exist");
        }
        if (g.dismissed) {
            throw new Call.Fail(Call.Fail.STATE, "This group has been dissolved");
        }
        return g;
    }

    static void requireMember(Store.Group g, Store.User u) {
        if (!ImBridge.isMember(g.groupID, u.id)) {
            throw new Call.Fail(Call.Fail.DENIED, "You are not in this group");
        }
    }

    private static int requireManager(Store.Group g, Store.User u) {
        int role = ImBridge.role(g.groupID, u.id);
        if (role < ImBridge.ROLE_ADMIN) {
            throw new Call.Fail(Call.Fail.DENIED, "Only the group owner and admins can do this");
        }
        return role;
    }

    static boolean blacklisted(Store s, Store.Group g, long userId) {
        for (Store.BlackEntry e : s.groupBlacklist) {
            if (e.groupID.equals(g.groupID) && e.userId == userId) {
                return true;
            }
        }
        return false;
    }

    private static int memberCount(Store.Group g) {
        return ImBridge.members(g.groupID).size();
    }

    private static JsonObject card(Store.Group g) {
        return Call.obj("groupID", Views.parseInt(g.groupID), "groupName", g.name, "faceURL", g.faceURL,
                "memberCount", memberCount(g), "joinCount", g.joinCount, "packetCount", g.packetCount,
                "groupInviteCode", g.inviteCode);
    }

    private static boolean listed(Store.Group g) {
        return !g.dismissed && g.groupType == 2 && "1".equals(g.isSearchAndJoin);
    }

    private static Store.Group newGroup(Store s, Store.User owner, String name, String face, int type, int size,
            List<Integer> amounts, String diceAmounts, String isSearchAndJoin) {
        ImBridge.ensure(owner);
        Store.Group g = new Store.Group();
        g.inviteCode = s.newInviteCode();
        g.ownerId = owner.id;
        g.name = name;
        g.faceURL = face;
        g.groupType = type;
        g.totalMembers = size;
        g.amounts = amounts;
        g.diceAmountStr = diceAmounts;
        g.isSearchAndJoin = isSearchAndJoin;
        g.createdAt = s.now();
        GroupInfo info = ImServer.createGroup(null, owner.imID(), Collections.emptyList(), name, face, Views.groupExJson(g));
        g.groupID = info.getGroupID();
        s.groups.put(g.groupID, g);
        return g;
    }

    // ---------------------------------------------------------------- create and edit

    private static JsonElement create(Store s, Call c) {
        Store.User me = c.me();
        String name = c.text("groupName");
        if (name.isEmpty()) {
            throw new Call.Fail(Call.Fail.PARAM, "Please enter a group name");
        }
        int type = c.has("groupType") ? c.integer("groupType") : 2;
        if (type != 1 && type != 2) {
            throw new Call.Fail(Call.Fail.PARAM, "Unknown group type");
        }
        int size = c.integer("groupMembers");
        if (size <= 0) {
            size = 100;
        }
        if (size > Views.maxGroupMembers(me)) {
            throw new Call.Fail(Call.Fail.DENIED, "Only VIP members can create groups of more than "
                    + Views.DEFAULT_GROUP_MEMBERS + " members");
        }
        List<Integer> amounts = Views.amounts(c.str("amount"));
        Store.Group g = newGroup(s, me, name, c.text("FaceURL"), type, size, amounts, c.text("diceAmount"), "1");
        return Call.obj("groupID", Views.parseInt(g.groupID), "successMsg", "Group created");
    }

    private static JsonElement rename(Store s, Call c) {
        Store.User me = c.me();
        Store.Group g = groupOf(s, c);
        requireManager(g, me);
        if (c.text("groupName").isEmpty()) {
            throw new Call.Fail(Call.Fail.PARAM, "Please enter a group name");
        }
        g.name = c.text("groupName");
        ImBridge.syncGroup(g, me.id);
        return Call.success("Group name changed");
    }

    private static JsonElement changeFace(Store s, Call c) {
        Store.User me = c.me();
        Store.Group g = groupOf(s, c);
        requireManager(g, me);
        g.faceURL = c.text("faceURL");
        ImBridge.syncGroup(g, me.id);
        return Call.success("Group avatar changed");
    }

    private static JsonElement setting(Store s, Call c, String key) {
        Store.User me = c.me();
        Store.Group g = groupOf(s, c);
        requireManager(g, me);
        int value = c.integer(key);
        if ("sendLei".equals(key)) {
            g.sendLei = value;
        } else if ("sendGuess".equals(key)) {
            g.sendGuess = value;
        } else {
            g.joinGroupCheckBalance = value;
        }
        ImBridge.syncGroup(g, me.id);
        return Call.success("Saved");
    }

    // ---------------------------------------------------------------- joining

    private static JsonElement join(Store s, Call c) {
        Store.User me = c.me();
        Store.Group g = groupOf(s, c);
        if (ImBridge.isMember(g.groupID, me.id)) {
            return Call.obj("amount", "0", "groupID", g.groupID, "successMsg", "You are already in this group");
        }
        if (blacklisted(s, g, me.id)) {
            throw new Call.Fail(Call.Fail.DENIED, "You cannot join this group");
        }
        if (memberCount(g) >= g.totalMembers) {
            throw new Call.Fail(Call.Fail.STATE, "This group is full");
        }
        if (g.joinGroupCheckBalance == 2 && s.status != 1) {
            long need = g.amounts.isEmpty() ? BackendServer.gameConfig(1).get("minAmount").getAsLong()
                    : Collections.min(g.amounts);
            if (me.balance < need) {
                throw new Call.Fail(10402, "Your balance is too low to join this group",
                        Call.obj("amount", String.valueOf(need), "groupID", g.groupID, "successMsg", ""));
            }
        }
        ImBridge.ensure(me);
        ImServer.joinGroup(g.groupID, me.imID());
        g.joinCount++;
        return Call.obj("amount", "0", "groupID", g.groupID, "successMsg", "Joined the group");
    }

    /** The newbie group, made on first use: public, not searchable, owned by the newbie host. */
    private static Store.Group newbieGroup(Store s) {
        Store.Group g = s.newbieGroupID == null ? null : s.groups.get(s.newbieGroupID);
        if (g == null || g.dismissed || ImBridge.group(g.groupID) == null) {
            g = newGroup(s, s.users.get(Store.NEWBIE_HOST_ID), "Newbie Group", "", 2, 5000,
                    new ArrayList<>(List.of(1000, 2000, 5000)), "1000,2000,5000", "2");
            s.newbieGroupID = g.groupID;
        }
        return g;
    }

    private static JsonElement joinNewbieGroup(Store s, Call c) {
        Store.User me = c.me();
        Store.Group g = newbieGroup(s);
        if (!ImBridge.isMember(g.groupID, me.id)) {
            ImBridge.ensure(me);
            ImServer.joinGroup(g.groupID, me.imID());
            g.joinCount++;
        }
        return Call.obj("groupID", g.groupID, "successMsg", "Welcome to the newbie group");
    }

    private static JsonElement invite(Store s, Call c) {
        Store.User me = c.me();
        Store.Group g = groupOf(s, c);
        requireMember(g, me);
        if (!"1".equals(g.isSearchAndJoin) && ImBridge.role(g.groupID, me.id) < ImBridge.ROLE_ADMIN) {
            throw new Call.Fail(Call.Fail.DENIED, "Members cannot invite to this group");
        }
        List<String> ids = new ArrayList<>();
        for (long id : c.ids("invitedUserIDs")) {
            Store.User u = s.user(id);
            if (u == null) {
                throw new Call.Fail(Call.Fail.NOT_FOUND, "User " + id + " does not exist");
            }
            if (ImBridge.isMember(g.groupID, id)) {
                continue;
            }
            if (blacklisted(s, g, id)) {
                throw new Call.Fail(Call.Fail.DENIED, u.nickname + " cannot join this group");
            }
            if (!SocialApi.allowed(u.privacy[4], me, u)) {
                throw new Call.Fail(Call.Fail.DENIED, u.nickname + " does not accept group invitations");
            }
            ImBridge.ensure(u);
            ids.add(u.imID());
        }
        if (ids.isEmpty()) {
            throw new Call.Fail(Call.Fail.PARAM, "Please choose whom to invite");
        }
        if (memberCount(g) + ids.size() > g.totalMembers) {
            throw new Call.Fail(Call.Fail.STATE, "The group does not have room for everyone");
        }
        ImServer.inviteMembers(g.groupID, me.imID(), ids);
        g.joinCount += ids.size();
        return Call.obj("amount", "0", "successMsg", "Invited " + ids.size() + " user(s)");
    }

    // ---------------------------------------------------------------- finding groups

    /** Public groups the caller is not in, the largest first, ten at a time; type moves the window. */
    private static JsonElement recommend(Store s, Call c) {
        Store.User me = c.me();
        List<Store.Group> list = new ArrayList<>();
        for (Store.Group g : s.groups.values()) {
            if (listed(g) && !ImBridge.isMember(g.groupID, me.id)) {
                list.add(g);
            }
        }
        list.sort(Comparator.comparingInt(GroupApi::memberCount).reversed());
        JsonArray out = new JsonArray();
        int start = list.isEmpty() ? 0 : (Math.max(0, c.integer("type")) * 10) % list.size();
        for (int i = 0; i < Math.min(10, list.size()); i++) {
            out.add(card(list.get((start + i) % list.size())));
        }
        return out;
    }

    private static JsonElement searchByName(Store s, Call c) {
        c.me();
        String keyword = c.text("groupName").toLowerCase(Locale.ROOT);
        if (keyword.isEmpty()) {
            throw new Call.Fail(Call.Fail.PARAM, "Please enter a group name");
        }
        JsonArray out = new JsonArray();
        for (Store.Group g : s.groups.values()) {
            if (listed(g) && (g.name.toLowerCase(Locale.ROOT).contains(keyword) || g.inviteCode.equalsIgnoreCase(keyword))) {
                out.add(card(g));
            }
        }
        return out;
    }

    /** The public groups the user owns (shown on their profile). */
    private static JsonElement groupsOfUser(Store s, Call c) {
        Store.User me = c.me();
        long owner = c.num("userID");
        List<JsonObject> records = new ArrayList<>();
        for (Store.Group g : s.groups.values()) {
            if (g.ownerId == owner && listed(g)) {
                records.add(Call.obj("bigWelfareGroup", g.bigWelfareGroup, "faceURL", g.faceURL,
                        "groupID", Views.parseInt(g.groupID), "groupInviteCode", g.inviteCode, "groupName", g.name,
                        "isJoin", ImBridge.isMember(g.groupID, me.id) ? 1 : 0, "isSearchAndJoin", g.isSearchAndJoin,
                        "memberCount", memberCount(g), "peopleCount", g.totalMembers));
            }
        }
        return Call.page(records, c.pageNum(), c.pageSize());
    }

    // ---------------------------------------------------------------- managing members

    private static Store.User managedMember(Store s, Store.Group g, int myRole, long userId) {
        Store.User u = s.user(userId);
        GroupMembersInfo m = ImBridge.member(g.groupID, userId);
        if (u == null || m == null) {
            throw new Call.Fail(Call.Fail.NOT_FOUND, "This user is not in the group");
        }
        if (m.getRoleLevel() >= myRole) {
            throw new Call.Fail(Call.Fail.DENIED, "You cannot manage this member");
        }
        return u;
    }

    private static JsonElement mute(Store s, Call c, boolean mute) {
        Store.User me = c.me();
        Store.Group g = groupOf(s, c);
        int myRole = requireManager(g, me);
        Store.User u = managedMember(s, g, myRole, c.num("userId"));
        ImServer.muteMember(g.groupID, me.imID(), u.imID(), mute ? MUTE_SECONDS : 0);
        return Call.success(mute ? u.nickname + " is muted" : u.nickname + " can speak again");
    }

    private static JsonElement kick(Store s, Call c) {
        Store.User me = c.me();
        Store.Group g = groupOf(s, c);
        int myRole = requireManager(g, me);
        List<String> ids = new ArrayList<>();
        List<Store.User> kicked = new ArrayList<>();
        for (long id : c.ids("kickedUserIDs")) {
            Store.User u = managedMember(s, g, myRole, id);
            ids.add(u.imID());
            kicked.add(u);
        }
        if (ids.isEmpty()) {
            throw new Call.Fail(Call.Fail.PARAM, "Please choose whom to remove");
        }
        ImServer.kickMembers(g.groupID, me.imID(), ids);
        for (Store.User u : kicked) {
            GameApi.endCustody(s, u.id, g.groupID);
            if (c.integer("blacklist") == 1 && !blacklisted(s, g, u.id)) {
                Store.BlackEntry e = new Store.BlackEntry();
                e.id = ++s.blackSeq;
                e.groupID = g.groupID;
                e.userId = u.id;
                e.time = s.now();
                s.groupBlacklist.add(e);
            }
        }
        return Call.success("Removed " + ids.size() + " member(s)");
    }

    private static JsonElement checkPlayGame(Store s, Call c) {
        Store.User me = c.me();
        Store.Group g = groupOf(s, c);
        long userId = c.num("userId") == 0 ? me.id : c.num("userId");
        return Call.obj("isPlayGame", GameApi.playing(s, userId, g.groupID));
    }

    // ---------------------------------------------------------------- blacklist

    private static JsonElement blacklistGroups(Store s, Call c) {
        Store.User me = c.me();
        List<JsonObject> records = new ArrayList<>();
        for (Store.Group g : s.groups.values()) {
            if (g.dismissed || ImBridge.role(g.groupID, me.id) < ImBridge.ROLE_ADMIN) {
                continue;
            }
            for (Store.BlackEntry e : s.groupBlacklist) {
                if (e.groupID.equals(g.groupID)) {
                    records.add(Call.obj("faceURL", g.faceURL, "groupID", Views.parseInt(g.groupID),
                            "groupInviteCode", g.inviteCode, "groupName", g.name));
                    break;
                }
            }
        }
        return Call.page(records, c.pageNum(), c.pageSize());
    }

    private static JsonElement blacklistUsers(Store s, Call c) {
        Store.User me = c.me();
        Store.Group g = s.groups.get(String.valueOf(c.num("groupId")));
        if (g == null) {
            throw new Call.Fail(Call.Fail.NOT_FOUND, "This group does not exist");
        }
        requireManager(g, me);
        List<JsonObject> records = new ArrayList<>();
        for (Store.BlackEntry e : s.groupBlacklist) {
            Store.User u = s.users.get(e.userId);
            if (e.groupID.equals(g.groupID) && u != null) {
                records.add(Call.obj("avatorimg", u.avatar, "groupID", Views.parseInt(g.groupID),
                        "id", String.valueOf(e.id), "nickname", u.nickname, "userID", u.imID()));
            }
        }
        return Call.page(records, c.pageNum(), c.pageSize());
    }

    /** id: the entry's id (what getGroupBlackUserList gives as id). */
    private static JsonElement removeBlack(Store s, Call c) {
        Store.User me = c.me();
        int id = c.integer("id");
        for (Store.BlackEntry e : s.groupBlacklist) {
            if (e.id == id) {
                Store.Group g = s.groups.get(e.groupID);
                requireManager(g, me);
                s.groupBlacklist.remove(e);
                return Call.success("Removed from the blacklist");
            }
        }
        throw new Call.Fail(Call.Fail.NOT_FOUND, "This entry is not on the blacklist");
    }

    // ---------------------------------------------------------------- leaving

    /** group/dissolveGroup: the owner ends the group; open packets are refunded. */
    private static JsonElement dissolve(Store s, Call c) {
        Store.User me = c.me();
        Store.Group g = groupOf(s, c);
        if (ImBridge.role(g.groupID, me.id) < ImBridge.ROLE_OWNER) {
            throw new Call.Fail(Call.Fail.DENIED, "Only the group owner can dissolve the group");
        }
        GameApi.closeGroup(s, g);
        try {
            ImServer.dismissGroup(g.groupID, me.imID());
        } catch (ImException e) {
            throw new Call.Fail(Call.Fail.STATE, e.getMessage());
        }
        g.dismissed = true;
        return Call.success("The group has been dissolved");
    }

    /** group/exitGroup: a member leaves; not while they still play in the group. */
    private static JsonElement exit(Store s, Call c) {
        Store.User me = c.me();
        Store.Group g = groupOf(s, c);
        int role = ImBridge.role(g.groupID, me.id);
        if (role == 0) {
            throw new Call.Fail(Call.Fail.DENIED, "You are not in this group");
        }
        if (role >= ImBridge.ROLE_OWNER) {
            throw new Call.Fail(Call.Fail.DENIED, "The owner cannot leave the group; dissolve it instead");
        }
        if (GameApi.playing(s, me.id, g.groupID)) {
            throw new Call.Fail(Call.Fail.STATE, "Finish your games in this group first");
        }
        ImServer.quitGroup(g.groupID, me.imID());
        return Call.success("You have left the group");
    }
}
