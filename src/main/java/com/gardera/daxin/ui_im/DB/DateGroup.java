/*
 * Holds one date label and its key, with a list of chat sessions kept in the order they were
 * added.
 */
package com.gardera.daxin.ui_im.DB;

import java.util.ArrayList;
import java.util.List;

public class DateGroup {
    private String date;
    private String dateKey;
    private List<ChatSession> sessions;

    public DateGroup(String date, String dateKey) {
        this.sessions = new ArrayList<>();
        this.date = date;
        this.dateKey = dateKey;
    }

    public void addSession(ChatSession session) {
        sessions.add(session);
    }

    public String getDate() { return date; }
    public String getDateKey() { return dateKey; }
    public int getSessionCount() { return sessions.size(); }
    /**
     * Returns the live list, not a copy, so edits made by callers change getSessionCount.
     */
    public List<ChatSession> getSessions() { return sessions; }

    public void setDate(String date) {
        this.date = date;
    }

    public void setDateKey(String dateKey) {
        this.dateKey = dateKey;
    }

    /**
     * Stores the list as given. With null, addSession and getSessionCount throw
     * NullPointerException.
     */
    public void setSessions(List<ChatSession> sessions) {
        this.sessions = sessions;
    }
}
