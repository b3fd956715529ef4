/*
 * Holds the same six public fields as NotificationContent in a different order, with no methods or
 * checks.
 */
package com.gardera.daxin.ui_im.entity;

import java.io.Serializable;

public class NotificationHead implements Serializable {
    public String groupID;
    public String notification;
    public String creatorUserID;
    public String ownerUserID;   // 群主标识
    public int memberCount;
    public long createTime;
}
