// Stand-in for the OpenIM Android SDK (not served): the member filter of getGroupMemberList.
package io.openim.android.sdk.enums;

/**
 * Member filter of getGroupMemberList, passed as its ordinal: All (0) every member, Nomal (1)
 * members that are neither owner nor admin.
 */
public enum GroupMemberFilter {
    All,
    Nomal
}
