// The in-memory IM server stand-in (stub.im): groups and their members.
package stub.im;

import io.openim.android.sdk.models.GroupInfo;
import io.openim.android.sdk.models.GroupMembersInfo;
import io.openim.android.sdk.models.Message;
import io.openim.android.sdk.models.SetGroupMemberInfo;
import io.openim.android.sdk.models.UserInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Group logic of the IM server; shares {@link ImCore}'s state and lock.
 *
 * <p>The operator named in a change (a user ID, or null for the server, which then acts as
 * "openIMAdmin") is only recorded: the back-end decides who may do what. Only setInfo and
 * setMemberInfo, which the app calls through the SDK, check the operator's role when asked to.
 *
 * <p>Roles: 100 owner, 60 admin, 20 member. Group status: 0 normal, 2 dismissed, 3 muted (only
 * owner and admins may send). Each change puts a notification message into the group conversation,
 * sent as the operator ("openIMAdmin" when the server acts alone), whose detail JSON holds
 * "group" (the GroupInfo after the change), "opUser" (a UserInfo) and "operationTime", plus:
 * 1501 created: groupOwnerUser, memberList; 1502 info set (face, introduction, ex, type);
 * 1504 quit: quitUser; 1507 owner transferred: newGroupOwner; 1508 kicked: kickedUserList;
 * 1509 invited: inviterUser, invitedUserList; 1510 joined: entrantUser; 1511 dismissed;
 * 1512 member muted: mutedUser, mutedSeconds; 1513 member unmuted: mutedUser; 1514 group muted;
 * 1515 group unmuted; 1516 member info set: changedUser; 1519 announcement set; 1520 name changed.
 */
public final class ImGroups {
    public static final int STATUS_NORMAL = 0;
    public static final int STATUS_DISMISSED = 2;
    public static final int STATUS_MUTED = 3;
    public static final int GROUP_CREATED = 1501;
    public static final int GROUP_INFO_SET = 1502;
    public static final int MEMBER_QUIT = 1504;
    public static final int OWNER_TRANSFERRED = 1507;
    public static final int MEMBER_KICKED = 1508;
    public static final int MEMBER_INVITED = 1509;
    public static final int MEMBER_ENTER = 1510;
    public static final int GROUP_DISMISSED = 1511;
    public static final int MEMBER_MUTED = 1512;
    public static final int MEMBER_UNMUTED = 1513;
    public static final int GROUP_MUTED = 1514;
    public static final int GROUP_UNMUTED = 1515;
    public static final int MEMBER_INFO_SET = 1516;
    public static final int ANNOUNCEMENT_SET = 1519;
    public static final int NAME_CHANGED = 1520;
    /** getMemberList filter: every member. */
    public static final int FILTER_ALL = 0;
    /** getMemberList filter: members that are neither owner nor admin. */
    public static final int FILTER_NORMAL = 1;

    private final ImCore core;
    private long lastGroupID = 1000000000L;

    ImGroups(ImCore core) {
        this.core = core;
    }

    void clear() {
        lastGroupID = 1000000000L;
    }

    GroupRecord group(String groupID) {
        GroupRecord g = groupID == null ? null : core.groupRecords.get(groupID);
        if (g == null) {
            throw new ImException(ImException.ERR_NOT_FOUND, "group " + groupID + " not found");
        }
        return g;
    }

    int roleOf(GroupRecord g, String userID) {
        GroupMembersInfo m = userID == null ? null : g.members.get(userID);
        return m == null ? 0 : m.getRoleLevel();
    }

    GroupInfo groupView(GroupRecord g) {
        GroupInfo v = core.copy(g.info);
        v.setMemberCount(g.members.size());
        return v;
    }

    GroupMembersInfo memberView(GroupRecord g, GroupMembersInfo m) {
        GroupMembersInfo v = core.copy(m);
        UserRecord u = core.users.get(m.getUserID());
        if (ImCore.isEmpty(v.getNickname())) {
            v.setNickname(u == null ? m.getUserID() : u.nickname);
        }
        if (ImCore.isEmpty(v.getFaceURL())) {
            v.setFaceURL(u == null ? "" : u.faceURL);
        }
        if (v.getMuteEndTime() <= System.currentTimeMillis()) {
            v.setMuteEndTime(0);
        }
        return v;
    }

    private void emit(String userID, ImClientLink.GroupEvent event, Object info) {
        ImClientLink l = core.linkFor(userID);
        if (l != null) {
            l.onGroupEvent(event, core.copy(info));
        }
    }

    private void emitToMembers(GroupRecord g, ImClientLink.GroupEvent event, Object info) {
        for (String id : g.members.keySet()) {
            emit(id, event, info);
        }
    }

    void emitMemberChanged(GroupRecord g, String userID) {
        GroupMembersInfo m = g.members.get(userID);
        if (m != null) {
            emitToMembers(g, ImClientLink.GroupEvent.MEMBER_INFO_CHANGED, memberView(g, m));
        }
    }

    /** Refreshes the group conversations' name and face after a change of the group profile. */
    private void refreshConversations(GroupRecord g) {
        String id = ImCore.groupConversationID(g.info.getGroupID());
        for (UserRecord u : core.users.values()) {
            ConvRecord c = u.conversations.get(id);
            if (c != null) {
                core.refreshProfile(u, c);
                core.emitConversation(u.userID, c, false);
            }
        }
    }

    private UserInfo opUser(String opUserID) {
        return core.userInfoOrID(opUserID == null ? ImCore.ADMIN_ID : opUserID);
    }

    private List<UserInfo> userInfos(Collection<String> userIDs) {
        List<UserInfo> list = new ArrayList<>();
        for (String id : userIDs) {
            list.add(core.userInfoOrID(id));
        }
        return list;
    }

    /** Sends a group notification as the operator to the recipients (the members when null). */
    private void notifyGroup(GroupRecord g, String opUserID, int contentType, Map<String, Object> extra, String tips,
            Collection<String> recipients) {
        Map<String, Object> detail = new LinkedHashMap<>();
        detail.put("group", groupView(g));
        detail.put("opUser", opUser(opUserID));
        detail.put("operationTime", System.currentTimeMillis());
        if (extra != null) {
            detail.putAll(extra);
        }
        Message m = core.notification(contentType, detail, tips);
        Collection<String> to = recipients != null ? recipients : new ArrayList<>(g.members.keySet());
        core.deliver(opUserID == null ? ImCore.ADMIN_ID : opUserID, null, g.info.getGroupID(), m, false, to);
    }

    private String nameOf(String userID) {
        return core.userInfoOrID(userID == null ? ImCore.ADMIN_ID : userID).getNickname();
    }

    /** Fails unless the operator is a member with at least the given role. */
    private void requireRole(GroupRecord g, String opUserID, int role, String what) {
        if (roleOf(g, opUserID) < role) {
            throw new ImException(ImException.ERR_NO_PERMISSION, "only group " + (role >= ImCore.ROLE_OWNER
                    ? "owner" : "owner or admin") + " can " + what);
        }
    }

    private void requireAlive(GroupRecord g) {
        if (g.info.getStatus() != null && g.info.getStatus() == STATUS_DISMISSED) {
            throw new ImException(ImException.ERR_GROUP_DISMISSED, "group " + g.info.getGroupID() + " is dismissed");
        }
    }

    /** Fails when the user may not send to the group now; the server may always send. */
    void checkCanSend(GroupRecord g, String userID, boolean fromClient) {
        requireAlive(g);
        if (ImCore.ADMIN_ID.equals(userID)) {
            return;
        }
        GroupMembersInfo m = g.members.get(userID);
        if (m == null) {
            throw new ImException(ImException.ERR_NOT_IN_GROUP, userID + " is not in group " + g.info.getGroupID());
        }
        if (!fromClient) {
            return;
        }
        if (m.getMuteEndTime() > System.currentTimeMillis()) {
            throw new ImException(ImException.ERR_MUTED, "you are muted in this group");
        }
        Integer status = g.info.getStatus();
        if (status != null && status == STATUS_MUTED && m.getRoleLevel() < ImCore.ROLE_ADMIN) {
            throw new ImException(ImException.ERR_MUTED, "the group is muted");
        }
    }

    private GroupMembersInfo newMember(GroupRecord g, String userID, int role, String inviterUserID, int joinSource) {
        core.user(userID);
        GroupMembersInfo m = new GroupMembersInfo();
        m.setGroupID(g.info.getGroupID());
        m.setUserID(userID);
        m.setRoleLevel(role);
        m.setJoinTime(core.now());
        m.setJoinSource(joinSource);
        m.setInviterUserID(ImCore.orEmpty(inviterUserID));
        m.setOperatorUserID(ImCore.orEmpty(inviterUserID));
        m.setEx("");
        g.members.put(userID, m);
        return m;
    }

    // ---------------------------------------------------------------- reads

    public GroupInfo get(String groupID) {
        synchronized (core.lock) {
            return groupView(group(groupID));
        }
    }

    /** The known groups among the IDs, in the order asked. */
    public List<GroupInfo> getGroups(List<String> groupIDs) {
        synchronized (core.lock) {
            List<GroupInfo> list = new ArrayList<>();
            for (String id : groupIDs == null ? Collections.<String>emptyList() : groupIDs) {
                GroupRecord g = core.groupRecords.get(id);
                if (g != null) {
                    list.add(groupView(g));
                }
            }
            return list;
        }
    }

    /** The groups the user is a member of (dismissed ones included, with status 2). */
    public List<GroupInfo> joined(String userID) {
        synchronized (core.lock) {
            core.user(userID);
            List<GroupInfo> list = new ArrayList<>();
            for (GroupRecord g : core.groupRecords.values()) {
                if (g.members.containsKey(userID)) {
                    list.add(groupView(g));
                }
            }
            return list;
        }
    }

    public boolean isMember(String userID, String groupID) {
        synchronized (core.lock) {
            return group(groupID).members.containsKey(userID);
        }
    }

    private List<GroupMembersInfo> sortedMembers(GroupRecord g) {
        List<GroupMembersInfo> list = new ArrayList<>();
        for (GroupMembersInfo m : g.members.values()) {
            list.add(memberView(g, m));
        }
        list.sort((a, b) -> a.getRoleLevel() != b.getRoleLevel()
                ? Integer.compare(b.getRoleLevel(), a.getRoleLevel())
                : Long.compare(a.getJoinTime(), b.getJoinTime()));
        return list;
    }

    /** A page of the members (owner, admins, then members by join time) that pass the filter. */
    public List<GroupMembersInfo> members(String groupID, int filter, int offset, int count) {
        synchronized (core.lock) {
            List<GroupMembersInfo> all = new ArrayList<>();
            for (GroupMembersInfo m : sortedMembers(group(groupID))) {
                if (filter != FILTER_NORMAL || m.getRoleLevel() < ImCore.ROLE_ADMIN) {
                    all.add(m);
                }
            }
            int from = Math.min(Math.max(offset, 0), all.size());
            int to = count <= 0 ? all.size() : Math.min(all.size(), from + count);
            return new ArrayList<>(all.subList(from, to));
        }
    }

    /** The members among the IDs, in the order asked. */
    public List<GroupMembersInfo> membersInfo(String groupID, List<String> userIDs) {
        synchronized (core.lock) {
            GroupRecord g = group(groupID);
            List<GroupMembersInfo> list = new ArrayList<>();
            for (String id : userIDs == null ? Collections.<String>emptyList() : userIDs) {
                GroupMembersInfo m = g.members.get(id);
                if (m != null) {
                    list.add(memberView(g, m));
                }
            }
            return list;
        }
    }

    public List<GroupMembersInfo> ownerAndAdmins(String groupID) {
        synchronized (core.lock) {
            List<GroupMembersInfo> list = new ArrayList<>();
            for (GroupMembersInfo m : sortedMembers(group(groupID))) {
                if (m.getRoleLevel() >= ImCore.ROLE_ADMIN) {
                    list.add(m);
                }
            }
            return list;
        }
    }

    // ---------------------------------------------------------------- changes

    /**
     * Creates a group with the owner and the members (a null groupID gets a new numeric one) and
     * sends 1501 to them.
     */
    public GroupInfo create(String groupID, String ownerUserID, List<String> memberUserIDs, String groupName,
            String faceURL, String ex) {
        synchronized (core.lock) {
            core.user(ownerUserID);
            String id = groupID;
            if (ImCore.isEmpty(id)) {
                do {
                    id = String.valueOf(++lastGroupID);
                } while (core.groupRecords.containsKey(id));
            } else if (core.groupRecords.containsKey(id)) {
                throw new ImException(ImException.ERR_ARGS, "group " + id + " already exists");
            }
            for (String member : memberUserIDs == null ? Collections.<String>emptyList() : memberUserIDs) {
                core.user(member);
            }
            GroupInfo info = new GroupInfo();
            info.setGroupID(id);
            info.setGroupName(ImCore.orEmpty(groupName));
            info.setFaceURL(ImCore.orEmpty(faceURL));
            info.setEx(ImCore.orEmpty(ex));
            info.setNotification("");
            info.setIntroduction("");
            info.setNotificationUserID("");
            info.setOwnerUserID(ownerUserID);
            info.setCreatorUserID(ownerUserID);
            info.setCreateTime(core.now());
            info.setStatus(STATUS_NORMAL);
            info.setGroupType(0);
            GroupRecord g = new GroupRecord(info);
            core.groupRecords.put(id, g);
            newMember(g, ownerUserID, ImCore.ROLE_OWNER, ownerUserID, 1);
            for (String member : memberUserIDs == null ? Collections.<String>emptyList() : memberUserIDs) {
                if (!g.members.containsKey(member)) {
                    newMember(g, member, ImCore.ROLE_MEMBER, ownerUserID, 2);
                }
            }
            GroupInfo view = groupView(g);
            emitToMembers(g, ImClientLink.GroupEvent.JOINED_GROUP_ADDED, view);
            Map<String, Object> extra = new LinkedHashMap<>();
            extra.put("groupOwnerUser", core.userInfoOrID(ownerUserID));
            extra.put("memberList", userInfos(g.members.keySet()));
            notifyGroup(g, ownerUserID, GROUP_CREATED, extra, nameOf(ownerUserID) + " created the group", null);
            return view;
        }
    }

    private void announceAdded(GroupRecord g, List<String> added) {
        GroupInfo view = groupView(g);
        for (String id : g.members.keySet()) {
            if (added.contains(id)) {
                emit(id, ImClientLink.GroupEvent.JOINED_GROUP_ADDED, view);
            } else {
                for (String a : added) {
                    emit(id, ImClientLink.GroupEvent.MEMBER_ADDED, memberView(g, g.members.get(a)));
                }
                emit(id, ImClientLink.GroupEvent.GROUP_INFO_CHANGED, view);
            }
        }
    }

    /** The inviter (null for the server) adds users to the group; sends 1509. */
    public void invite(String groupID, String inviterUserID, List<String> userIDs) {
        synchronized (core.lock) {
            GroupRecord g = group(groupID);
            requireAlive(g);
            List<String> added = new ArrayList<>();
            for (String id : userIDs == null ? Collections.<String>emptyList() : userIDs) {
                core.user(id);
                if (!g.members.containsKey(id) && !added.contains(id)) {
                    added.add(id);
                }
            }
            if (added.isEmpty()) {
                return;
            }
            for (String id : added) {
                newMember(g, id, ImCore.ROLE_MEMBER, inviterUserID, 2);
            }
            announceAdded(g, added);
            Map<String, Object> extra = new LinkedHashMap<>();
            extra.put("inviterUser", opUser(inviterUserID));
            extra.put("invitedUserList", userInfos(added));
            notifyGroup(g, inviterUserID, MEMBER_INVITED, extra, nameOf(inviterUserID) + " invited "
                    + added.size() + " member(s)", null);
        }
    }

    /** The user joins the group by themselves (link, search, QR code); sends 1510. */
    public void join(String groupID, String userID) {
        synchronized (core.lock) {
            GroupRecord g = group(groupID);
            requireAlive(g);
            core.user(userID);
            if (g.members.containsKey(userID)) {
                return;
            }
            newMember(g, userID, ImCore.ROLE_MEMBER, null, 3);
            announceAdded(g, Collections.singletonList(userID));
            Map<String, Object> extra = new LinkedHashMap<>();
            extra.put("entrantUser", core.userInfoOrID(userID));
            notifyGroup(g, userID, MEMBER_ENTER, extra, nameOf(userID) + " joined the group", null);
        }
    }

    private void announceRemoved(GroupRecord g, List<String> removed, List<GroupMembersInfo> removedViews) {
        GroupInfo view = groupView(g);
        for (String id : removed) {
            emit(id, ImClientLink.GroupEvent.JOINED_GROUP_DELETED, view);
        }
        for (String id : g.members.keySet()) {
            for (GroupMembersInfo m : removedViews) {
                emit(id, ImClientLink.GroupEvent.MEMBER_DELETED, m);
            }
            emit(id, ImClientLink.GroupEvent.GROUP_INFO_CHANGED, view);
        }
    }

    /**
     * The operator (null for the server) removes members; sends 1508 to the members including the
     * removed ones. The owner cannot be removed.
     */
    public void kick(String groupID, String opUserID, List<String> userIDs) {
        synchronized (core.lock) {
            GroupRecord g = group(groupID);
            requireAlive(g);
            List<String> removed = new ArrayList<>();
            for (String id : userIDs == null ? Collections.<String>emptyList() : userIDs) {
                GroupMembersInfo m = g.members.get(id);
                if (m == null || removed.contains(id)) {
                    continue;
                }
                if (m.getRoleLevel() >= ImCore.ROLE_OWNER) {
                    throw new ImException(ImException.ERR_NO_PERMISSION, "the group owner cannot be removed");
                }
                removed.add(id);
            }
            if (removed.isEmpty()) {
                return;
            }
            Collection<String> recipients = new ArrayList<>(g.members.keySet());
            List<GroupMembersInfo> views = new ArrayList<>();
            for (String id : removed) {
                views.add(memberView(g, g.members.remove(id)));
            }
            announceRemoved(g, removed, views);
            Map<String, Object> extra = new LinkedHashMap<>();
            extra.put("kickedUserList", userInfos(removed));
            notifyGroup(g, opUserID, MEMBER_KICKED, extra, nameOf(opUserID) + " removed " + removed.size()
                    + " member(s)", recipients);
        }
    }

    /** The member leaves the group; sends 1504. The owner must transfer the group or dismiss it instead. */
    public void quit(String groupID, String userID) {
        synchronized (core.lock) {
            GroupRecord g = group(groupID);
            GroupMembersInfo m = g.members.get(userID);
            if (m == null) {
                throw new ImException(ImException.ERR_NOT_IN_GROUP, userID + " is not in group " + groupID);
            }
            if (m.getRoleLevel() >= ImCore.ROLE_OWNER) {
                throw new ImException(ImException.ERR_NO_PERMISSION, "the group owner cannot quit; transfer or dismiss the group");
            }
            Collection<String> recipients = new ArrayList<>(g.members.keySet());
            GroupMembersInfo view = memberView(g, g.members.remove(userID));
            announceRemoved(g, Collections.singletonList(userID), Collections.singletonList(view));
            Map<String, Object> extra = new LinkedHashMap<>();
            extra.put("quitUser", core.userInfoOrID(userID));
            notifyGroup(g, userID, MEMBER_QUIT, extra, nameOf(userID) + " left the group", recipients);
        }
    }

    /** The operator (null for the server) dismisses the group: status 2; sends 1511. */
    public void dismiss(String groupID, String opUserID) {
        synchronized (core.lock) {
            GroupRecord g = group(groupID);
            requireAlive(g);
            g.info.setStatus(STATUS_DISMISSED);
            emitToMembers(g, ImClientLink.GroupEvent.GROUP_DISMISSED, groupView(g));
            notifyGroup(g, opUserID, GROUP_DISMISSED, null, nameOf(opUserID) + " dismissed the group", null);
        }
    }

    /**
     * Sets a member's role: 60 admin or 20 member (sends 1516), or 100, which hands the group over
     * to that member and makes the old owner a member (sends 1507).
     */
    public void setRole(String groupID, String opUserID, String userID, int roleLevel) {
        synchronized (core.lock) {
            GroupRecord g = group(groupID);
            requireAlive(g);
            GroupMembersInfo m = g.members.get(userID);
            if (m == null) {
                throw new ImException(ImException.ERR_NOT_IN_GROUP, userID + " is not in group " + groupID);
            }
            if (roleLevel == ImCore.ROLE_OWNER) {
                String oldOwner = g.info.getOwnerUserID();
                if (userID.equals(oldOwner)) {
                    return;
                }
                GroupMembersInfo old = g.members.get(oldOwner);
                if (old != null) {
                    old.setRoleLevel(ImCore.ROLE_MEMBER);
                }
                m.setRoleLevel(ImCore.ROLE_OWNER);
                g.info.setOwnerUserID(userID);
                if (old != null) {
                    emitMemberChanged(g, oldOwner);
                }
                emitMemberChanged(g, userID);
                emitToMembers(g, ImClientLink.GroupEvent.GROUP_INFO_CHANGED, groupView(g));
                Map<String, Object> extra = new LinkedHashMap<>();
                extra.put("newGroupOwner", core.userInfoOrID(userID));
                notifyGroup(g, opUserID == null ? oldOwner : opUserID, OWNER_TRANSFERRED, extra,
                        nameOf(userID) + " is the new group owner", null);
                return;
            }
            if (roleLevel != ImCore.ROLE_ADMIN && roleLevel != ImCore.ROLE_MEMBER) {
                throw new ImException(ImException.ERR_ARGS, "roleLevel must be 100, 60 or 20");
            }
            if (m.getRoleLevel() >= ImCore.ROLE_OWNER) {
                throw new ImException(ImException.ERR_NO_PERMISSION, "the owner's role is changed by transferring the group");
            }
            if (m.getRoleLevel() == roleLevel) {
                return;
            }
            m.setRoleLevel(roleLevel);
            emitMemberChanged(g, userID);
            Map<String, Object> extra = new LinkedHashMap<>();
            extra.put("changedUser", core.userInfoOrID(userID));
            // A role change here sends 1516 in this stub, unlike the OpenIM server, which sends
            // 1517 when a member is made an admin and 1518 when an admin is made a member.
            notifyGroup(g, opUserID, MEMBER_INFO_SET, extra, nameOf(userID) + " is now "
                    + (roleLevel == ImCore.ROLE_ADMIN ? "an admin" : "a member"), null);
        }
    }

    /**
     * Changes a member's nickname, face, ex and role (the non-null fields); sends 1516 (1507 for
     * role 100, see {@link #setRole}). With checkPermission a member may change their own
     * nickname, face and ex, the owner and admins those of members ranked below them, and only the
     * owner changes roles.
     */
    public void setMemberInfo(String opUserID, SetGroupMemberInfo req, boolean checkPermission) {
        if (req == null) {
            throw new ImException(ImException.ERR_ARGS, "member info is null");
        }
        synchronized (core.lock) {
            GroupRecord g = group(req.getGroupID());
            requireAlive(g);
            GroupMembersInfo m = g.members.get(req.getUserID());
            if (m == null) {
                throw new ImException(ImException.ERR_NOT_IN_GROUP, req.getUserID() + " is not in group " + req.getGroupID());
            }
            boolean self = opUserID != null && opUserID.equals(req.getUserID());
            if (checkPermission && !self && roleOf(g, opUserID) <= m.getRoleLevel()) {
                throw new ImException(ImException.ERR_NO_PERMISSION, "only group owner or admin can set member info");
            }
            Integer role = req.getRoleLevel();
            boolean roleChange = role != null && role != m.getRoleLevel();
            if (roleChange && checkPermission) {
                requireRole(g, opUserID, ImCore.ROLE_OWNER, "set member roles");
            }
            UserRecord u = core.users.get(m.getUserID());
            boolean changed = false;
            if (req.getNickname() != null) {
                String nick = u != null && req.getNickname().equals(u.nickname) ? null : req.getNickname();
                changed |= !Objects.equals(nick, m.getNickname());
                m.setNickname(nick);
            }
            if (req.getFaceURL() != null) {
                String face = u != null && req.getFaceURL().equals(u.faceURL) ? null : req.getFaceURL();
                changed |= !Objects.equals(face, m.getFaceURL());
                m.setFaceURL(face);
            }
            if (req.getEx() != null) {
                changed |= !req.getEx().equals(m.getEx());
                m.setEx(req.getEx());
            }
            if (roleChange && role != ImCore.ROLE_OWNER) {
                if (role != ImCore.ROLE_ADMIN && role != ImCore.ROLE_MEMBER) {
                    throw new ImException(ImException.ERR_ARGS, "roleLevel must be 100, 60 or 20");
                }
                if (m.getRoleLevel() >= ImCore.ROLE_OWNER) {
                    throw new ImException(ImException.ERR_NO_PERMISSION, "the owner's role is changed by transferring the group");
                }
                m.setRoleLevel(role);
                changed = true;
            }
            if (changed) {
                m.setOperatorUserID(ImCore.orEmpty(opUserID));
                emitMemberChanged(g, m.getUserID());
                Map<String, Object> extra = new LinkedHashMap<>();
                extra.put("changedUser", core.userInfoOrID(m.getUserID()));
                notifyGroup(g, opUserID, MEMBER_INFO_SET, extra, nameOf(m.getUserID()) + "'s group info changed", null);
            }
            if (roleChange && role == ImCore.ROLE_OWNER) {
                setRole(req.getGroupID(), opUserID, req.getUserID(), ImCore.ROLE_OWNER);
            }
        }
    }

    /** Mutes a member for the given seconds (0 or less unmutes); sends 1512 or 1513. */
    public void muteMember(String groupID, String opUserID, String userID, long seconds) {
        synchronized (core.lock) {
            GroupRecord g = group(groupID);
            requireAlive(g);
            GroupMembersInfo m = g.members.get(userID);
            if (m == null) {
                throw new ImException(ImException.ERR_NOT_IN_GROUP, userID + " is not in group " + groupID);
            }
            if (m.getRoleLevel() >= ImCore.ROLE_OWNER) {
                throw new ImException(ImException.ERR_NO_PERMISSION, "the group owner cannot be muted");
            }
            m.setMuteEndTime(seconds > 0 ? System.currentTimeMillis() + seconds * 1000L : 0);
            emitMemberChanged(g, userID);
            Map<String, Object> extra = new LinkedHashMap<>();
            extra.put("mutedUser", core.userInfoOrID(userID));
            if (seconds > 0) {
                extra.put("mutedSeconds", seconds);
                notifyGroup(g, opUserID, MEMBER_MUTED, extra, nameOf(userID) + " was muted", null);
            } else {
                notifyGroup(g, opUserID, MEMBER_UNMUTED, extra, nameOf(userID) + " was unmuted", null);
            }
        }
    }

    /** Mutes or unmutes the whole group (status 3 / 0); sends 1514 or 1515. */
    public void muteGroup(String groupID, String opUserID, boolean mute) {
        synchronized (core.lock) {
            GroupRecord g = group(groupID);
            requireAlive(g);
            int status = mute ? STATUS_MUTED : STATUS_NORMAL;
            if (g.info.getStatus() != null && g.info.getStatus() == status) {
                return;
            }
            g.info.setStatus(status);
            emitToMembers(g, ImClientLink.GroupEvent.GROUP_INFO_CHANGED, groupView(g));
            notifyGroup(g, opUserID, mute ? GROUP_MUTED : GROUP_UNMUTED, null,
                    nameOf(opUserID) + (mute ? " muted the group" : " unmuted the group"), null);
        }
    }

    /**
     * Applies a patch (the group ID plus the fields set) made by the operator; with checkPermission
     * the operator must be the owner or an admin. Sends 1520 when the name changed, 1519 when the announcement changed and
     * 1502 when the face, introduction, ex or type changed.
     */
    public void setInfo(String opUserID, GroupInfo patch, boolean checkPermission) {
        if (patch == null) {
            throw new ImException(ImException.ERR_ARGS, "group info is null");
        }
        synchronized (core.lock) {
            GroupRecord g = group(patch.getGroupID());
            requireAlive(g);
            if (checkPermission) {
                requireRole(g, opUserID, ImCore.ROLE_ADMIN, "set group info");
            }
            GroupInfo info = g.info;
            boolean nameChanged = patch.getGroupName() != null && !patch.getGroupName().equals(info.getGroupName());
            boolean noticeChanged = patch.getNotification() != null && !patch.getNotification().equals(info.getNotification());
            boolean otherChanged = false;
            if (nameChanged) {
                info.setGroupName(patch.getGroupName());
            }
            if (noticeChanged) {
                info.setNotification(patch.getNotification());
                info.setNotificationUpdateTime(System.currentTimeMillis());
                info.setNotificationUserID(opUserID == null ? ImCore.ADMIN_ID : opUserID);
            }
            if (patch.getFaceURL() != null && !patch.getFaceURL().equals(info.getFaceURL())) {
                info.setFaceURL(patch.getFaceURL());
                otherChanged = true;
            }
            if (patch.getIntroduction() != null && !patch.getIntroduction().equals(info.getIntroduction())) {
                info.setIntroduction(patch.getIntroduction());
                otherChanged = true;
            }
            if (patch.getEx() != null && !patch.getEx().equals(info.getEx())) {
                info.setEx(patch.getEx());
                otherChanged = true;
            }
            if (patch.hasGroupType() && patch.getGroupType() != info.getGroupType()) {
                info.setGroupType(patch.getGroupType());
                otherChanged = true;
            }
            if (!nameChanged && !noticeChanged && !otherChanged) {
                return;
            }
            emitToMembers(g, ImClientLink.GroupEvent.GROUP_INFO_CHANGED, groupView(g));
            refreshConversations(g);
            String op = nameOf(opUserID);
            if (nameChanged) {
                notifyGroup(g, opUserID, NAME_CHANGED, null, op + " renamed the group to " + info.getGroupName(), null);
            }
            if (noticeChanged) {
                notifyGroup(g, opUserID, ANNOUNCEMENT_SET, null, op + " set the group announcement", null);
            }
            if (otherChanged) {
                notifyGroup(g, opUserID, GROUP_INFO_SET, null, op + " changed the group info", null);
            }
        }
    }

    /** The member IDs of a group, in join order (for the server API). */
    public List<String> memberIDs(String groupID) {
        synchronized (core.lock) {
            return new ArrayList<>(new LinkedHashSet<>(group(groupID).members.keySet()));
        }
    }
}
