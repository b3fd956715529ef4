/*
 * Holds pinned-item data for one chat: its chat type, group and user IDs, and a list of StickyItem
 * records, each carrying title, content, icon resource, message ID, timestamp, closed flag and
 * type. Both classes are serializable beans with plain accessors and no validation, and
 * serializing requires the records list and every item's fields to be serializable too.
 */
package com.gardera.daxin.ui_im.entity;

import com.gardera.daxin.manager.StickyMessageManager;

import java.io.Serializable;
import java.util.List;

/**
 *
 * 置顶信息
 */
public class StickyMessageEX implements Serializable {
    private int chatType;
    private String groupId;
    /**
     * Stores the caller's list reference, not a copy; null until setRecords is called.
     */
    private List<StickyItem> records;
    private String userId;

    public int getChatType() {
        return chatType;
    }

    public String getGroupId() {
        return groupId;
    }

    public List<StickyItem> getRecords() {
        return records;
    }

    public String getUserId() {
        return userId;
    }

    public void setChatType(int chatType) {
        this.chatType = chatType;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setRecords(List<StickyItem> records) {
        this.records = records;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }



    /**
     * A separate enum from StickyMessageManager.StickyType, which StickyItem.type uses; constants
     * of one cannot be assigned to the other.
     */
    public enum StickyType {
        GROUP_ANNOUNCEMENT,  // 群公告
        STICKY_MESSAGE       // 置顶消息
    }

    public static class StickyItem implements Serializable {
        private String content;
        private int iconRes;
        /**
         * The field is named isClose but its accessors follow the boolean bean form isClose() and
         * setClose(boolean).
         */
        private boolean isClose;
        private String messageId;
        /**
         * Stored raw as a long; no unit or clock is applied here.
         */
        private long timestamp;
        private String title;
        private StickyMessageManager.StickyType type;

        public String getContent() {
            return content;
        }

        public int getIconRes() {
            return iconRes;
        }

        public String getMessageId() {
            return messageId;
        }

        public long getTimestamp() {
            return timestamp;
        }

        public String getTitle() {
            return title;
        }

        public StickyMessageManager.StickyType getType() {
            return type;
        }

        public boolean isClose() {
            return isClose;
        }

        public void setClose(boolean close) {
            isClose = close;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public void setIconRes(int iconRes) {
            this.iconRes = iconRes;
        }

        public void setMessageId(String messageId) {
            this.messageId = messageId;
        }

        public void setTimestamp(long timestamp) {
            this.timestamp = timestamp;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setType(StickyMessageManager.StickyType type) {
            this.type = type;
        }
    }
}
