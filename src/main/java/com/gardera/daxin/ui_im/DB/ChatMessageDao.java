/*
 * Maps ChatMessage objects to chat_messages rows and back. toValues writes every field except id,
 * fromCursor reads every column including id, and the private query helper runs each list lookup.
 * Each call fetches the logged-in user's database from ChatDatabase, so it throws
 * IllegalStateException when ChatDatabase has no database to give. Most reads and changes are
 * filtered by userId; updateMessage, delete and getMessageById go by row id alone.
 */
package com.gardera.daxin.ui_im.DB;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes chat_messages. Every call is synchronous; callers choose the thread. A null key
 * (user, session, role or content) matches no row, as in SQL, so such calls find or change nothing.
 */
public class ChatMessageDao {

    private static final String TABLE = ChatDatabase.TABLE_MESSAGES;
    // Oldest first, with the insert order breaking ties between equal timestamps.
    private static final String ORDER_ASC = "timestamp ASC, id ASC";

    private final ChatDatabase database;

    /**
     * Built by ChatDatabase, which holds one instance of this class.
     */
    ChatMessageDao(ChatDatabase database) {
        this.database = database;
    }

    /**
     * Stores the message and writes the new row id back into it.
     */
    public long insert(ChatMessage message) {
        // The id already in the message is ignored (toValues leaves it out), so inserting the same
        // object twice makes two rows. SQLiteDatabase.insert returns -1 on failure, and in that
        // case the message's id is left unchanged.
        long id = database.getWritableDatabase().insert(TABLE, null, toValues(message));
        if (id != -1) {
            message.setId(id);
        }
        return id;
    }

    public void updateMessage(ChatMessage message) {
        // Every column is rewritten from the message, matched by id only. A message that was never
        // inserted still has id 0 and matches no row that insert created.
        database.getWritableDatabase().update(TABLE, toValues(message), "id = ?",
                new String[]{String.valueOf(message.getId())});
    }

    public void updateMessageContent(String userId, long messageId, String content) {
        // Only userId is checked; a null content is stored and clears the column.
        if (anyNull(userId)) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("content", content);
        database.getWritableDatabase().update(TABLE, values, "userId = ? AND id = ?",
                new String[]{userId, String.valueOf(messageId)});
    }

    public void delete(ChatMessage message) {
        database.getWritableDatabase().delete(TABLE, "id = ?", new String[]{String.valueOf(message.getId())});
    }

    public void deleteMessagesBySession(String userId, String sessionId) {
        if (anyNull(userId, sessionId)) {
            return;
        }
        database.getWritableDatabase().delete(TABLE, "userId = ? AND sessionId = ?", new String[]{userId, sessionId});
    }

    public void deleteMessagesOlderThan(String userId, long time) {
        if (anyNull(userId)) {
            return;
        }
        // The comparison is strict: with time 1000, a row stamped 999 is deleted and one stamped
        // 1000 is kept. The bound text is compared as a number because the column has INTEGER
        // affinity.
        database.getWritableDatabase().delete(TABLE, "userId = ? AND timestamp < ?",
                new String[]{userId, String.valueOf(time)});
    }

    public ChatMessage getMessageById(long messageId) {
        // Not filtered by user; the limit of 1 just stops the scan, since ids are unique anyway.
        List<ChatMessage> list = query("id = ?", new String[]{String.valueOf(messageId)}, null, "1");
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * The id of the first stored message with exactly these fields, or null when there is none.
     */
    public Long getMessageIdByUnique(String userId, String sessionId, String role, String content, long createTime) {
        if (anyNull(userId, sessionId, role, content)) {
            return null;
        }
        // "id ASC" with a limit of 1 picks the earliest inserted row when several match exactly;
        // the cursor is closed on every path.
        try (Cursor cursor = database.getReadableDatabase().query(TABLE, new String[]{"id"},
                "userId = ? AND sessionId = ? AND role = ? AND content = ? AND timestamp = ?",
                new String[]{userId, sessionId, role, content, String.valueOf(createTime)},
                null, null, "id ASC", "1")) {
            return cursor.moveToFirst() ? cursor.getLong(0) : null;
        }
    }

    /**
     * A session's messages, oldest first, so the last element is the newest message.
     */
    public List<ChatMessage> getMessagesBySession(String userId, String sessionId) {
        // A null userId or sessionId makes query return an empty list without opening the
        // database.
        return query("userId = ? AND sessionId = ?", new String[]{userId, sessionId}, ORDER_ASC, null);
    }

    public List<ChatMessage> getMessagesByType(String userId, int messageType) {
        // The type is bound as text and compared as a number, as with timestamps.
        return query("userId = ? AND messageType = ?", new String[]{userId, String.valueOf(messageType)}, ORDER_ASC, null);
    }

    /**
     * All of the user's messages, newest first, so the oldest ones are at the end of the list.
     */
    public List<ChatMessage> getAllMessagesOrdered(String userId) {
        return query("userId = ?", new String[]{userId}, "timestamp DESC, id DESC", null);
    }

    public int getMessageCount(String userId, String sessionId) {
        if (anyNull(userId, sessionId)) {
            return 0;
        }
        // queryNumEntries returns a long, which is cast down to int here.
        return (int) DatabaseUtils.queryNumEntries(database.getReadableDatabase(), TABLE,
                "userId = ? AND sessionId = ?", new String[]{userId, sessionId});
    }

    public int getTotalMessageCount(String userId) {
        if (anyNull(userId)) {
            return 0;
        }
        return (int) DatabaseUtils.queryNumEntries(database.getReadableDatabase(), TABLE,
                "userId = ?", new String[]{userId});
    }

    private List<ChatMessage> query(String selection, String[] args, String orderBy, String limit) {
        List<ChatMessage> list = new ArrayList<>();
        // This check runs before getReadableDatabase, so a null argument gives an empty list even
        // when no user is logged in.
        if (anyNull(args)) {
            return list;
        }
        SQLiteDatabase db = database.getReadableDatabase();
        // A null projection reads all columns, which fromCursor needs.
        try (Cursor cursor = db.query(TABLE, null, selection, args, null, null, orderBy, limit)) {
            while (cursor.moveToNext()) {
                list.add(fromCursor(cursor));
            }
        }
        return list;
    }

    /**
     * Package-private so that other classes of this package can apply the same null rule.
     */
    static boolean anyNull(String... args) {
        for (String arg : args) {
            if (arg == null) {
                return true;
            }
        }
        return false;
    }

    /**
     * id is left out, so insert lets SQLite assign it and update never changes it; favorite is
     * stored as 1 or 0.
     */
    private static ContentValues toValues(ChatMessage message) {
        ContentValues values = new ContentValues();
        values.put("userId", message.getUserId());
        values.put("sessionId", message.getSessionId());
        values.put("role", message.getRole());
        values.put("content", message.getContent());
        values.put("messageType", message.getMessageType());
        values.put("fileUrl", message.getFileUrl());
        values.put("base64Url", message.getBase64Url());
        values.put("timestamp", message.getTimestamp());
        values.put("favorite", message.isFavorite() ? 1 : 0);
        return values;
    }

    /**
     * getColumnIndexOrThrow throws IllegalArgumentException if a column is missing; any nonzero
     * favorite reads back as true.
     */
    private static ChatMessage fromCursor(Cursor cursor) {
        ChatMessage message = new ChatMessage();
        message.setId(cursor.getLong(cursor.getColumnIndexOrThrow("id")));
        message.setUserId(cursor.getString(cursor.getColumnIndexOrThrow("userId")));
        message.setSessionId(cursor.getString(cursor.getColumnIndexOrThrow("sessionId")));
        message.setRole(cursor.getString(cursor.getColumnIndexOrThrow("role")));
        message.setContent(cursor.getString(cursor.getColumnIndexOrThrow("content")));
        message.setMessageType(cursor.getInt(cursor.getColumnIndexOrThrow("messageType")));
        message.setFileUrl(cursor.getString(cursor.getColumnIndexOrThrow("fileUrl")));
        message.setBase64Url(cursor.getString(cursor.getColumnIndexOrThrow("base64Url")));
        message.setTimestamp(cursor.getLong(cursor.getColumnIndexOrThrow("timestamp")));
        message.setFavorite(cursor.getInt(cursor.getColumnIndexOrThrow("favorite")) != 0);
        return message;
    }
}
