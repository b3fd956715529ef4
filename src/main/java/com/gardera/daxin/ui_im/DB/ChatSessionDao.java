/*
 * Maps ChatSession objects to rows of the sessions table and back: writes build their row with
 * toValues, and reads go through the shared query helper, which turns each cursor row into a
 * ChatSession with fromCursor. Every call fetches the database from the ChatDatabase passed in and
 * keeps no rows of its own. The constructor is package-private, so only code in this package
 * creates instances.
 */
package com.gardera.daxin.ui_im.DB;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes chat_sessions. Every call is synchronous; callers choose the thread. A null user
 * or session id matches no row.
 */
public class ChatSessionDao {

    private static final String TABLE = ChatDatabase.TABLE_SESSIONS;

    private final ChatDatabase database;

    ChatSessionDao(ChatDatabase database) {
        this.database = database;
    }

    /**
     * Stores the session; a session with the same id is replaced.
     */
    public void insert(ChatSession session) {
        // CONFLICT_REPLACE removes the old row and inserts this one, so every column comes from
        // this session and nothing of the old row is kept.
        database.getWritableDatabase().insertWithOnConflict(TABLE, null, toValues(session),
                SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void update(ChatSession session) {
        if (ChatMessageDao.anyNull(session.getId())) {
            return;
        }
        // Matches on id alone; when no row has the id nothing is written and no row is added, so
        // new sessions need insert.
        database.getWritableDatabase().update(TABLE, toValues(session), "id = ?", new String[]{session.getId()});
    }

    public void deleteSession(String userId, String sessionId) {
        if (ChatMessageDao.anyNull(userId, sessionId)) {
            return;
        }
        database.getWritableDatabase().delete(TABLE, "userId = ? AND id = ?", new String[]{userId, sessionId});
    }

    public void deleteAllUserSessions(String userId) {
        if (ChatMessageDao.anyNull(userId)) {
            return;
        }
        database.getWritableDatabase().delete(TABLE, "userId = ?", new String[]{userId});
    }

    /**
     * Drops the sessions last used before the given time.
     */
    public void deleteSessionsOlderThan(String userId, long time) {
        if (ChatMessageDao.anyNull(userId)) {
            return;
        }
        // The comparison is strict: with time 1000 a session updated at 999 is removed and one
        // updated at exactly 1000 stays.
        database.getWritableDatabase().delete(TABLE, "userId = ? AND updateTime < ?",
                new String[]{userId, String.valueOf(time)});
    }

    /**
     * The user's sessions, most recently used first, so the least used ones are at the end.
     */
    public List<ChatSession> getAllSessions(String userId) {
        // createTime only orders sessions that share an updateTime, newer first; a null userId
        // gives an empty list through query's argument check.
        return query("userId = ?", new String[]{userId}, "updateTime DESC, createTime DESC", null);
    }

    public ChatSession getSessionById(String userId, String sessionId) {
        // With limit "1" only the first matching row is read; null comes back when nothing matches
        // or either id is null.
        List<ChatSession> list = query("userId = ? AND id = ?", new String[]{userId, sessionId}, null, "1");
        return list.isEmpty() ? null : list.get(0);
    }

    public int getTotalSessionCount(String userId) {
        if (ChatMessageDao.anyNull(userId)) {
            return 0;
        }
        // queryNumEntries returns a long, narrowed to int here.
        return (int) DatabaseUtils.queryNumEntries(database.getReadableDatabase(), TABLE,
                "userId = ?", new String[]{userId});
    }

    private List<ChatSession> query(String selection, String[] args, String orderBy, String limit) {
        List<ChatSession> list = new ArrayList<>();
        // Checking the arguments here covers every read built on query, so a null argument returns
        // an empty list before the database is opened.
        if (ChatMessageDao.anyNull(args)) {
            return list;
        }
        // Try-with-resources closes the cursor even when fromCursor throws; the null projection
        // selects all columns, which fromCursor then finds by name.
        try (Cursor cursor = database.getReadableDatabase().query(TABLE, null, selection, args,
                null, null, orderBy, limit)) {
            while (cursor.moveToNext()) {
                list.add(fromCursor(cursor));
            }
        }
        return list;
    }

    /**
     * These column names must match the ones fromCursor reads, since getColumnIndexOrThrow throws
     * for a column that is absent.
     */
    private static ContentValues toValues(ChatSession session) {
        ContentValues values = new ContentValues();
        values.put("id", session.getId());
        values.put("userId", session.getUserId());
        values.put("title", session.getTitle());
        values.put("createTime", session.getCreateTime());
        values.put("updateTime", session.getUpdateTime());
        values.put("messageCount", session.getMessageCount());
        values.put("lastMessagePreview", session.getLastMessagePreview());
        values.put("sessionType", session.getSessionType());
        return values;
    }

    private static ChatSession fromCursor(Cursor cursor) {
        ChatSession session = new ChatSession();
        session.setId(cursor.getString(cursor.getColumnIndexOrThrow("id")));
        session.setUserId(cursor.getString(cursor.getColumnIndexOrThrow("userId")));
        session.setTitle(cursor.getString(cursor.getColumnIndexOrThrow("title")));
        session.setCreateTime(cursor.getLong(cursor.getColumnIndexOrThrow("createTime")));
        session.setUpdateTime(cursor.getLong(cursor.getColumnIndexOrThrow("updateTime")));
        session.setMessageCount(cursor.getInt(cursor.getColumnIndexOrThrow("messageCount")));
        session.setLastMessagePreview(cursor.getString(cursor.getColumnIndexOrThrow("lastMessagePreview")));
        session.setSessionType(cursor.getInt(cursor.getColumnIndexOrThrow("sessionType")));
        return session;
    }
}
