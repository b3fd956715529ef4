/*
 * Pairs a date header string with a list of OpenIM SDK messages. Both fields are set only in the
 * constructor and have getters but no setters.
 */
package com.gardera.daxin.ui_im.entity;

import io.openim.android.sdk.models.Message;

import java.io.Serializable;
import java.util.List;

public class DateGroupedMessage implements Serializable {
    private String dateHeader;
    private List<Message> messages;

    public DateGroupedMessage(String dateHeader, List<Message> messages) {
        this.dateHeader = dateHeader;
        this.messages = messages;
    }

    public String getDateHeader() {
        return dateHeader;
    }

    /**
     * Returns the same list reference the constructor received, so changes made through either
     * reference show in both.
     */
    public List<Message> getMessages() {
        return messages;
    }
}
