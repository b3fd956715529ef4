// Stand-in for the OpenIM Android SDK (not served): a read receipt of a group chat.
package io.openim.android.sdk.models;

import java.util.List;

/**
 * Read receipt of a group chat.
 */
public class GroupMessageReceipt {
    private String conversationID;
    private String groupID;
    private List<String> msgIDList;

    public String getConversationID() {
        return conversationID;
    }

    public void setConversationID(String conversationID) {
        this.conversationID = conversationID;
    }

    public String getGroupID() {
        return groupID;
    }

    public void setGroupID(String groupID) {
        this.groupID = groupID;
    }

    public List<String> getMsgIDList() {
        return msgIDList;
    }

    public void setMsgIDList(List<String> msgIDList) {
        this.msgIDList = msgIDList;
    }
}
