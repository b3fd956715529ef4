/*
 * Plain public-field record of a group notification: group, creator, owner, member count, text and
 * creation time.
 */
package com.gardera.daxin.ui_im.entity;

import java.io.Serializable;

public class NotificationContent implements Serializable {
    public long createTime;
    public String creatorUserID;
    public String groupID;
    public int memberCount;
    public String notification;
    public String ownerUserID;
}
