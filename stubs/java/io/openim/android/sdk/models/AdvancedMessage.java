// Stand-in for the OpenIM Android SDK (not served): one page of message history.
package io.openim.android.sdk.models;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of history, oldest message first. {@code messageList} is never null; {@code isEnd} says
 * that no further messages lie in the direction that was asked for.
 */
public class AdvancedMessage {
    private List<Message> messageList = new ArrayList<>();
    private boolean isEnd;

    public List<Message> getMessageList() {
        return messageList;
    }

    public void setMessageList(List<Message> messageList) {
        this.messageList = messageList;
    }

    public boolean isEnd() {
        return isEnd;
    }

    public void setEnd(boolean End) {
        this.isEnd = End;
    }
}
