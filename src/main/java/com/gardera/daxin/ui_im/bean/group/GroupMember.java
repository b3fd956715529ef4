/*
 * Holds one index-letter section of a member list: the heading letter and the members filed under
 * it, both set once at construction.
 */
package com.gardera.daxin.ui_im.bean.group;

import java.util.List;

public final class GroupMember {

    private String letter;

    private List<GroupMemberBean> members;

    public GroupMember(String letter, List<GroupMemberBean> members) {
        this.letter = letter;
        this.members = members;
    }

    public String getLetter() {
        return letter;
    }

    public List<GroupMemberBean> getMembers() {
        return members;
    }
}
