/*
 * Serializable set of public fields describing a chat to open; it has no methods, so callers read
 * and write the fields directly.
 */
package com.gardera.daxin.ui_im.bean;

import java.io.Serializable;

public class ChatListToDesc implements Serializable {
    public String sendName;
    public String revAvatar;
    public String sendId;
    /**
     * The receiver and group IDs, invite and ServiceId start as empty strings instead of null.
     */
    public String revUserID = "";
    public String revGroupID = "";
    public int chatType;
    public int groupType;
    public String invite = "";
    public boolean isCreateGroup = false;  //是否为创建者 ，默认为false
    public boolean isFromPush = false;
    public boolean isFromAuto = false;
    public boolean isService = false;
    public String ServiceId = "";
    public String conversationID;
    /**
     * isSearchAndJoin holds the text "0" and isBigNew holds -1 until a caller assigns them.
     */
    public String isSearchAndJoin = "0";
    public int isBigNew = -1;
    public boolean isNotice = true;//是否允许推送
}
