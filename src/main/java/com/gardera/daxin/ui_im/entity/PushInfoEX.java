/*
 * Carries a message's client ID, session type and source ID as a serializable bean with plain
 * getters and setters and no validation.
 */
package com.gardera.daxin.ui_im.entity;

import java.io.Serializable;

public class PushInfoEX implements Serializable {
    private String clientMsgID;
    /**
     * RedPacketTypeConfig.getConfig treats a session type of 2 as a group chat.
     */
    private int sessionType;
    private String sourceID;

    public String getClientMsgID() {
        return clientMsgID;
    }

    public int getSessionType() {
        return sessionType;
    }

    public String getSourceID() {
        return sourceID;
    }

    public void setClientMsgID(String clientMsgID) {
        this.clientMsgID = clientMsgID;
    }

    public void setSessionType(int sessionType) {
        this.sessionType = sessionType;
    }

    public void setSourceID(String sourceID) {
        this.sourceID = sourceID;
    }
}
