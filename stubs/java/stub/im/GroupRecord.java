// The in-memory IM server stand-in (stub.im): what the server keeps about one group.
package stub.im;

import io.openim.android.sdk.models.GroupInfo;
import io.openim.android.sdk.models.GroupMembersInfo;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One group: its profile and its members by user ID, in join order. A member's nickname and
 * faceURL are kept only where they differ from the user's own profile.
 */
final class GroupRecord {
    final GroupInfo info;
    final Map<String, GroupMembersInfo> members = new LinkedHashMap<>();

    GroupRecord(GroupInfo info) {
        this.info = info;
    }
}
