/*
 * Orders MsgConversation objects by handing each comparison to IMUtil.compareConversations, so any
 * sort using it follows that method's order.
 */
package com.gardera.daxin.ui_im.im;

import com.gardera.daxin.ui_im.entity.MsgConversation;

import java.util.Comparator;

/**
 * 会话排序比较器
 */
public final class ConversationComparator implements Comparator<MsgConversation> {

    @Override
    public final int compare(MsgConversation o1, MsgConversation o2) {
        return IMUtil.compareConversations(o1, o2);
    }
}
