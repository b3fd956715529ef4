/*
 * Room entity for the chat_sessions table: one row per conversation, keyed by a string id and
 * tagged with its owner's user id. Each row holds a title, create and update times, a message
 * count, a last-message preview and a type. Room builds rows through the empty constructor and the
 * setters. App code uses either the @Ignore constructor, which fills in a fresh id and times, or
 * the empty one plus setters when the id must be chosen in advance.
 */
package com.gardera.daxin.ui_im.DB;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import java.util.UUID;

@Entity(tableName = "chat_sessions")
public class ChatSession {
    @NonNull
    private String userId;

    // 会话ID（UUID）
    @NonNull
    private @PrimaryKey String id;

    // 会话标题
    private String title;

    // 创建时间
    private long createTime;

    // 最后更新时间
    private long updateTime;

    // 消息数量
    private int messageCount;

    // 最后一条消息预览
    private String lastMessagePreview;

    // 会话类型 MessageType
    private int sessionType;

    // 空构造函数（用于Room）
    public ChatSession() {}

    // 带参数的构造函数
    @Ignore//这个不是room底层用的
    public ChatSession(@NonNull String userId, String title, int sessionType) {
        this.userId = userId;
        // A random UUID string, so each new session gets a distinct key.
        this.id = UUID.randomUUID().toString();
        this.title = title;
        this.sessionType = sessionType;
        this.createTime = System.currentTimeMillis();
        // Both times come from one clock reading, so a new session's createTime and updateTime are
        // equal.
        this.updateTime = this.createTime;
        this.messageCount = 0;
        // New sessions start with an empty preview string rather than null.
        this.lastMessagePreview = "";
    }

    // Getter和Setter方法
    public void setUserId(@NonNull String userId) { this.userId = userId; }

    public void setId(String id) { this.id = id; }

    public void setTitle(String title) { this.title = title; }
    public void setCreateTime(long createTime) { this.createTime = createTime; }
    public void setUpdateTime(long updateTime) { this.updateTime = updateTime; }
    public void setMessageCount(int messageCount) { this.messageCount = messageCount; }
    public void setLastMessagePreview(String lastMessagePreview) { this.lastMessagePreview = lastMessagePreview; }
    public void setSessionType(int sessionType) { this.sessionType = sessionType; }

    @NonNull
    public String getUserId() { return userId; }
    public String getId() { return id; }
    public String getTitle() { return title; }
    public long getCreateTime() { return createTime; }

    public long getUpdateTime() { return updateTime; }
    public int getMessageCount() {return messageCount;}
    public String getLastMessagePreview() { return lastMessagePreview; }
    public int getSessionType() { return sessionType; }
}
