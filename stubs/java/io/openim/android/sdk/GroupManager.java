// Stand-in for the OpenIM Android SDK (not served): the groups of the logged-in user.
package io.openim.android.sdk;

import io.openim.android.sdk.enums.GroupMemberFilter;
import io.openim.android.sdk.listener.OnBase;
import io.openim.android.sdk.listener.OnGroupListener;
import io.openim.android.sdk.models.GroupInfo;
import io.openim.android.sdk.models.GroupMembersInfo;
import io.openim.android.sdk.models.SetGroupMemberInfo;
import io.openim.android.sdk.utils.CommonUtil;

import java.util.List;

import stub.im.ImClientLink;
import stub.im.ImException;
import stub.im.ImGroups;

/**
 * Groups and members. Roles: 100 owner, 60 admin, 20 member. Groups are made and joined through
 * the server (the back-end); here the app reads them and sets group and member info.
 */
public class GroupManager {
    private volatile OnGroupListener listener;

    GroupManager() {
    }

    public void setOnGroupListener(OnGroupListener l) {
        listener = l;
    }

    /** Queues a group event of the server for the listener. */
    void dispatch(ImClientLink.GroupEvent event, Object info) {
        OnGroupListener l = listener;
        if (l == null) {
            return;
        }
        CommonUtil.post(() -> {
            switch (event) {
                case JOINED_GROUP_ADDED:
                    l.onJoinedGroupAdded((GroupInfo) info);
                    break;
                case JOINED_GROUP_DELETED:
                    l.onJoinedGroupDeleted((GroupInfo) info);
                    break;
                case GROUP_INFO_CHANGED:
                    l.onGroupInfoChanged((GroupInfo) info);
                    break;
                case GROUP_DISMISSED:
                    l.onGroupDismissed((GroupInfo) info);
                    break;
                case MEMBER_ADDED:
                    l.onGroupMemberAdded((GroupMembersInfo) info);
                    break;
                case MEMBER_DELETED:
                    l.onGroupMemberDeleted((GroupMembersInfo) info);
                    break;
                case MEMBER_INFO_CHANGED:
                    l.onGroupMemberInfoChanged((GroupMembersInfo) info);
                    break;
                default:
                    break;
            }
        });
    }

    /** The known groups among the IDs. */
    public void getGroupsInfo(OnBase<List<GroupInfo>> callback, List<String> groupIDs) {
        Calls.run(callback, () -> {
            Calls.requireLogin();
            return Calls.server().groups.getGroups(groupIDs);
        });
    }

    /** The groups the logged-in user is in (dismissed ones with status 2). */
    public void getJoinedGroupList(OnBase<List<GroupInfo>> callback) {
        Calls.run(callback, () -> Calls.server().groups.joined(Calls.requireLogin()));
    }

    /**
     * A page of members, owner and admins first: filter is a GroupMemberFilter ordinal (All every
     * member, Nomal those neither owner nor admin); count 0 or less means all.
     */
    public void getGroupMemberList(OnBase<List<GroupMembersInfo>> callback, String groupID, int filter, int offset,
            int count) {
        Calls.run(callback, () -> {
            Calls.requireLogin();
            int serverFilter;
            if (filter == GroupMemberFilter.All.ordinal()) {
                serverFilter = ImGroups.FILTER_ALL;
            } else if (filter == GroupMemberFilter.Nomal.ordinal()) {
                serverFilter = ImGroups.FILTER_NORMAL;
            } else {
                throw new ImException(ImException.ERR_ARGS, "unknown member filter " + filter);
            }
            return Calls.server().groups.members(groupID, serverFilter, offset, count);
        });
    }

    /** The members among the IDs. */
    public void getGroupMembersInfo(OnBase<List<GroupMembersInfo>> callback, String groupID, List<String> userIDs) {
        Calls.run(callback, () -> {
            Calls.requireLogin();
            return Calls.server().groups.membersInfo(groupID, userIDs);
        });
    }

    public void getGroupMemberOwnerAndAdmin(OnBase<List<GroupMembersInfo>> callback, String groupID) {
        Calls.run(callback, () -> {
            Calls.requireLogin();
            return Calls.server().groups.ownerAndAdmins(groupID);
        });
    }

    /** Whether the logged-in user is a member of the group. */
    public void isJoinGroup(String groupID, OnBase<Boolean> callback) {
        Calls.run(callback, () -> Calls.server().groups.isMember(Calls.requireLogin(), groupID));
    }

    /** Changes the fields set on the GroupInfo (owner or admin only); answers "". */
    public void setGroupInfo(GroupInfo groupInfo, OnBase<String> callback) {
        Calls.runVoid(callback, () -> Calls.server().groups.setInfo(Calls.requireLogin(), groupInfo, true));
    }

    /** Changes the fields set on a member; answers "". */
    public void setGroupMemberInfo(SetGroupMemberInfo info, OnBase<String> callback) {
        Calls.runVoid(callback, () -> Calls.server().groups.setMemberInfo(Calls.requireLogin(), info, true));
    }
}
