// Stand-in for the OpenIM Android SDK (not served): the settings changed by setConversation.
package io.openim.android.sdk.models;

/**
 * Settings to change on a conversation; a field left null stays as it is.
 */
public class ConversationReq {
    private Integer recvMsgOpt;
    private String ex;
    private Boolean isPinned;

    public Integer getRecvMsgOpt() {
        return recvMsgOpt;
    }

    public void setRecvMsgOpt(Integer recvMsgOpt) {
        this.recvMsgOpt = recvMsgOpt;
    }

    public String getEx() {
        return ex;
    }

    public void setEx(String ex) {
        this.ex = ex;
    }

    public Boolean getPinned() {
        return isPinned;
    }

    public void setPinned(Boolean pinned) {
        isPinned = pinned;
    }
}
