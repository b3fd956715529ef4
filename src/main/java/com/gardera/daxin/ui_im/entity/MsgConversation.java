package com.gardera.daxin.ui_im.entity;

import android.text.SpannableStringBuilder;

import com.blankj.utilcode.util.GsonUtils;
import com.gardera.daxin.R;
import com.gardera.daxin.manager.ActivityManager;
import com.gardera.daxin.ui_im.im.IMUtil;

import io.openim.android.sdk.models.ConversationInfo;
import io.openim.android.sdk.models.Message;

import java.util.Objects;

public class MsgConversation {
    /**
     * Assigned only after buildExpandInfo and getMsgParse run, but the conversationType check
     * above already calls it, so a null conversationInfo throws inside the try.
     */
    public ConversationInfo conversationInfo;  //在这里会员置顶等标记
    public CharSequence lastMsg;        //最近消息的缩略信息
    public NotificationMsg notificationMsg;   //通知的扩展

    public MsgConversation(Message msg, ConversationInfo conversationInfo) {
        // Any exception is caught and printed, so the object may be left partly built;
        // conversationInfo can remain null, and equals and hashCode would then throw.
        try {
            //最近消息的内容
            lastMsg = "";
            if (null != msg) {
                IMUtil.buildExpandInfo(msg);
                // Type 3 is passed as the flag to getMsgParse; its meaning is not defined in this
                // class.
                lastMsg = IMUtil.getMsgParse(msg, conversationInfo.getConversationType() == 3);
            }

            this.conversationInfo = conversationInfo;

            //如果是@
            if (conversationInfo.getGroupAtType() != 0) {
                // The @ prefix is applied before the unread prefix, so that the unread count ends
                // up at the very front.
                lastMsg = IMUtil.getPrefixTag(lastMsg, conversationInfo);
            }

            // 如果是通知（1502 为群通知消息类型）
            if (msg != null && msg.getContentType() == 1502) {
                // notificationMsg is set only for content type 1502; for every other type it stays
                // null.
                notificationMsg = (NotificationMsg) GsonUtils.fromJson(msg.getNotificationElem().getDetail(), NotificationMsg.class);
            }

            //角标个数
            if (conversationInfo.getRecvMsgOpt() != 0) {
                if (conversationInfo.getUnreadCount() > 0) {
                    SpannableStringBuilder spb = new SpannableStringBuilder("[" + conversationInfo.getUnreadCount() + ActivityManager.getInstance().getApplication().getString(R.string.count) + "] ");
                    spb.append(lastMsg);
                    lastMsg = spb;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof MsgConversation)) return false;
        MsgConversation other = (MsgConversation) obj;
        // Compares by ConversationInfo.equals while hashCode uses only the ID. The two agree only
        // if equal infos always share an ID.
        return conversationInfo.equals(other.conversationInfo);
    }

    @Override
    public int hashCode() {
        return Objects.hash(conversationInfo.getConversationID());
    }
}
