/*
 * Wraps one OpenIM group member together with the index letter used to file it in an alphabetic
 * list.
 */
package com.gardera.daxin.ui_im.bean.group;

import android.text.TextUtils;

import io.openim.android.sdk.models.GroupMembersInfo;

public final class GroupMemberBean {

    private String indexLetter;

    private GroupMembersInfo contacts;

    public GroupMemberBean() {
    }

    /**
     * The letter is computed once here from the nickname, so a later setContacts does not change
     * it; contacts must not be null.
     */
    public GroupMemberBean(GroupMembersInfo contacts) {
        this.contacts = contacts;
        indexLetter = getFirstLetter(contacts.getNickname());

    }

    /**
     * 获取数据的首字母
     *
     * @param chinese 成员昵称
     * @return 返回对应的首字母，非英文字母开头时返回 #
     */
    private String getFirstLetter(String chinese) {
        if (TextUtils.isEmpty(chinese)) {
            return "#";
        }
        // Only the first character counts: "bob" gives "B", while an empty name or one starting
        // with any character outside A-Z and a-z gives "#".
        char c = chinese.charAt(0);
        if ((c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z')) {
            String letter = String.valueOf(c);
            return letter.toUpperCase();
        } else {
            return "#";
        }
    }

    public GroupMembersInfo getContacts() {
        return contacts;
    }

    public void setContacts(GroupMembersInfo contacts) {
        this.contacts = contacts;
    }

    public void setIndexLetter(String indexLetter) {
        this.indexLetter = indexLetter;
    }

    public String getIndexLetter() {
        return indexLetter;
    }

    /**
     * Alias for getIndexLetter; both accessor pairs read and write the same field.
     */
    public String getInitial(){
        return indexLetter;
    }

    public void setInitial(String indexLetter){
        this.indexLetter = indexLetter;
    }
}
