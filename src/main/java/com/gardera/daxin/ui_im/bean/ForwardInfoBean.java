/*
 * Serializable holder of a receiver user ID, a group ID and a group type, reached only through
 * getters and setters; the IDs stay null and the group type 0 until set.
 */
package com.gardera.daxin.ui_im.bean;

import java.io.Serializable;

public class ForwardInfoBean implements Serializable {
    private String revUserID;
    private String revGroupID;
    private int groupType;

    public int getGroupType() {
        return groupType;
    }

    public String getRevGroupID() {
        return revGroupID;
    }

    public String getRevUserID() {
        return revUserID;
    }

    public void setGroupType(int groupType) {
        this.groupType = groupType;
    }

    public void setRevGroupID(String revGroupID) {
        this.revGroupID = revGroupID;
    }

    public void setRevUserID(String revUserID) {
        this.revUserID = revUserID;
    }
}
