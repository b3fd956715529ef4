// Stand-in for the OpenIM Android SDK (not served): a read receipt of a single chat.
package io.openim.android.sdk.models;

import java.util.List;

/**
 * Read receipt of a single chat: which messages the user read.
 */
public class C2CReadReceiptInfo {
    private String userID;
    private List<String> msgIDList;
    private long readTime;

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public List<String> getMsgIDList() {
        return msgIDList;
    }

    public void setMsgIDList(List<String> msgIDList) {
        this.msgIDList = msgIDList;
    }

    public long getReadTime() {
        return readTime;
    }

    public void setReadTime(long readTime) {
        this.readTime = readTime;
    }
}
