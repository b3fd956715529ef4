package com.gardera.daxin.ui_im.DB;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

/**
 * One message of a local AI chat session. Messages belong to a user through userId and to a
 * session through sessionId; the id is assigned by the database on insert.
 */
@Entity(tableName = "chat_messages")
public class ChatMessage {
    // 自增ID
    @PrimaryKey(autoGenerate = true)
    private long id;

    /**
     * The default keeps userId non-null for messages built with the empty constructor before
     * fields are set.
     */
    @NonNull
    private String userId = "";

    // 所属会话ID
    private String sessionId;

    // "user" 或 "assistant"
    private String role;

    private String content;

    // 消息类型（与会话类型相同：0 文字问答，1 生成图片，2 生成语音，3 生成文字，4 图片分析）
    private int messageType;

    // 文件地址（图片 / 语音）
    private String fileUrl;

    // 发送图片时的 base64 内容
    private String base64Url;

    // 创建时间
    private long timestamp;

    // 是否收藏
    private boolean favorite;

    // 空构造函数（用于数据库读取）
    public ChatMessage() {}

    /**
     * Room is told to use the empty constructor. A message built here has id 0 until
     * ChatMessageDao.insert sets it, and is not a favorite.
     */
    @Ignore
    public ChatMessage(@NonNull String userId, String sessionId, String role, String content,
                       int messageType, String fileUrl, String base64Url, long timestamp) {
        this.userId = userId;
        this.sessionId = sessionId;
        this.role = role;
        this.content = content;
        this.messageType = messageType;
        this.fileUrl = fileUrl;
        this.base64Url = base64Url;
        this.timestamp = timestamp;
    }

    /**
     * 0 until the message is inserted; the table's AUTOINCREMENT ids start above 0, so 0 matches
     * no row.
     */
    public long getId() { return id; }
    @NonNull
    public String getUserId() { return userId; }
    public String getSessionId() { return sessionId; }
    public String getRole() { return role; }
    public String getContent() { return content; }
    public int getMessageType() { return messageType; }
    public String getFileUrl() { return fileUrl; }
    public String getBase64Url() { return base64Url; }
    public long getTimestamp() { return timestamp; }
    public boolean isFavorite() { return favorite; }

    public void setId(long id) { this.id = id; }
    public void setUserId(@NonNull String userId) { this.userId = userId; }
    public void setSessionId(String sessionId) { this.sessionId = sessionId; }
    public void setRole(String role) { this.role = role; }
    public void setContent(String content) { this.content = content; }
    public void setMessageType(int messageType) { this.messageType = messageType; }
    public void setFileUrl(String fileUrl) { this.fileUrl = fileUrl; }
    public void setBase64Url(String base64Url) { this.base64Url = base64Url; }
    public void setTimestamp(long timestamp) { this.timestamp = timestamp; }
    /**
     * Stored as 1 or 0 in the INTEGER favorite column.
     */
    public void setFavorite(boolean favorite) { this.favorite = favorite; }
}
