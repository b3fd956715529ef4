/*
 * Turns lists of users and group members into letter-indexed sections for contact lists.
 * ContactsGroup sorts users by the pinyin of their display name (the nickname, or else the user
 * ID). It then buckets them by first letter, with anything outside A to Z under #, and orders the
 * sections with # last. groupContacts does the same for group members, using each bean's own index
 * letter and a TreeMap ordered by LetterComparator, and sorts each section by nickname.
 */
package com.gardera.daxin.ui_im.logic;

import android.text.TextUtils;

import com.gardera.daxin.ui_im.bean.contact.MyContactBean;
import com.gardera.daxin.ui_im.bean.contact.MyContactGroup;
import com.gardera.daxin.ui_im.bean.group.GroupMember;
import com.gardera.daxin.ui_im.bean.group.GroupMemberBean;
import com.gardera.daxin.utils.LogUtil;
import com.gardera.daxin.utils.PinyinUtils;

import io.openim.android.sdk.models.GroupMembersInfo;
import io.openim.android.sdk.models.UserInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class ContactLogic {

    /**
     * Sorts the caller's list in place, so the order of the passed list changes. Null or empty
     * input returns a new empty list.
     */
    public static List<MyContactGroup> ContactsGroup(List<UserInfo> contacts) {
        ArrayList<MyContactGroup> groups = new ArrayList<>();
        if (contacts == null || contacts.isEmpty()) return groups;

        LogUtil.d("ContactLogic", "开始分组，联系人数量: " + contacts.size());
        for (UserInfo user : contacts) {
            LogUtil.d("ContactLogic", "联系人: " + user.getNickname() + " ID: " + user.getUserID());
        }

        // 按显示名的拼音排序
        Collections.sort(contacts, new Comparator<UserInfo>() {
            @Override
            public int compare(UserInfo o1, UserInfo o2) {
                String n1 = nameOf(o1);
                String n2 = nameOf(o2);
                // Pinyin is recomputed on every comparison. Names that convert to the same pinyin
                // compare equal and, because the sort is stable, keep their earlier relative
                // order.
                String p1 = PinyinUtils.getPinyin(n1);
                String p2 = PinyinUtils.getPinyin(n2);
                LogUtil.d("ContactLogic", "排序比较: " + n1 + "(" + p1 + ") vs " + n2 + "(" + p2 + ")");
                return p1.compareTo(p2);
            }
        });

        HashMap<String, MyContactGroup> map = new HashMap<>();

        for (UserInfo user : contacts) {
            String name = getDisplayName(user);
            String firstLetter = PinyinUtils.getFirstLetter(name);
            LogUtil.d("ContactLogic", "处理联系人: " + name + " -> 首字母: " + firstLetter);
            // Any first letter that is not a single uppercase A to Z, such as a digit or a
            // lowercase result, goes to #.
            if (!firstLetter.matches("[A-Z]")) {
                firstLetter = "#";
            }

            // The map finds an existing section by letter, while groups keeps the same section
            // objects in creation order; both hold the same instances, so members added through
            // the map show up in the returned list.
            MyContactGroup group = map.get(firstLetter);
            if (group == null) {
                group = new MyContactGroup();
                group.setLetter(firstLetter);

                // 确保members列表已初始化
                if (group.getMembers() == null) {
                    group.setMembers(new ArrayList<>());
                    LogUtil.d("ContactLogic", "初始化分组 " + firstLetter + " 的members列表");
                }
                map.put(firstLetter, group);
                groups.add(group);
                LogUtil.d("ContactLogic", "创建新分组: " + firstLetter);
            }

            MyContactBean item = new MyContactBean();
            item.setContacts(user);
            group.getMembers().add(item);

            LogUtil.d("ContactLogic", "添加到分组 " + firstLetter + ": " + name);
        }

        // Puts # after every letter section; only one # section can exist because the map merges
        // sections by letter.
        Collections.sort(groups, new Comparator<MyContactGroup>() {
            @Override
            public int compare(MyContactGroup o1, MyContactGroup o2) {
                if ("#".equals(o1.getLetter())) return 1;
                if ("#".equals(o2.getLetter())) return -1;
                return o1.getLetter().compareTo(o2.getLetter());
            }
        });

        LogUtil.d("ContactLogic", "分组完成，分组数量: " + groups.size());
        for (MyContactGroup group : groups) {
            LogUtil.d("ContactLogic", "分组 " + group.getLetter() + " 有 " +
                    (group.getMembers() != null ? group.getMembers().size() : 0) + " 个成员");
            if (group.getMembers() != null) {
                for (MyContactBean member : group.getMembers()) {
                    LogUtil.d("ContactLogic", "  - " + member.getContacts().getNickname());
                }
            }
        }
        return groups;
    }

    public static String nameOf(UserInfo u) {
        return getDisplayName(u);
    }

    /**
     * Returns an empty string for a null user; a null or empty nickname falls back to the user ID.
     */
    private static String getDisplayName(UserInfo user) {
        if (user == null) {
            return "";
        }
        String displayName = "";

        if (!TextUtils.isEmpty(user.getNickname())) {
            displayName = user.getNickname();
        } else {
            displayName = user.getUserID();
        }
        LogUtil.d("ContactLogic", "获取显示名: " + displayName);
        return displayName;
    }

    /**
     * The input list must not be null. Members that share an index letter are collected into one
     * list. LetterComparator treats a null letter and # as equal, so both end up in one section
     * placed after all the letters.
     */
    public static List<GroupMember> groupContacts(List<GroupMembersInfo> members) {
        Map<String, List<GroupMemberBean>> treeMap = new TreeMap<>(new LetterComparator());
        // 将成员信息按首字母分组
        for (GroupMembersInfo m : members) {
            GroupMemberBean contact = new GroupMemberBean(m);
            String indexLetter = contact.getIndexLetter();
            if (treeMap.containsKey(indexLetter)) {
                List<GroupMemberBean> 联系人集合 = treeMap.get(indexLetter);
                联系人集合.add(contact);
            } else {
                List<GroupMemberBean> 联系人集合 = new ArrayList<>();
                联系人集合.add(contact);
                treeMap.put(indexLetter, 联系人集合);
            }
        }
        // 将分组好的成员信息封装到GroupMember对象中
        List<GroupMember> groupMembers = new ArrayList<>();
        for (Map.Entry<String, List<GroupMemberBean>> entry : treeMap.entrySet()) {
            // 对每个字母组内的成员按名字排序
            Collections.sort(entry.getValue(), new Comparator<GroupMemberBean>() {
                @Override
                public int compare(GroupMemberBean p1, GroupMemberBean p2) {
                    // Nicknames are compared in raw String order, not by pinyin.
                    return p1.getContacts().getNickname().compareTo(p2.getContacts().getNickname());
                }
            });
            groupMembers.add(new GroupMember(entry.getKey(), entry.getValue()));
        }
        return groupMembers;
    }

}
