package com.gardera.daxin.ui_im.DB;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.gardera.daxin.ui_im.logic.LoginLogic;

/**
 * Local database of the AI chat history: the chat_sessions and chat_messages tables in the
 * logged-in user's local database file (DatabaseHelper.getOpenIMDatabase), opened through
 * OpenIMDatabaseManager so the file has one connection. Every row also carries its userId.
 */
public class ChatDatabase {

    static final String TABLE_SESSIONS = "chat_sessions";
    static final String TABLE_MESSAGES = "chat_messages";

    private static ChatDatabase instance;

    private final ChatMessageDao messageDao;
    private final ChatSessionDao sessionDao;

    /** The database the tables were last made in; a file opened anew gets them again. */
    private SQLiteDatabase prepared;

    private ChatDatabase() {
        this.messageDao = new ChatMessageDao(this);
        this.sessionDao = new ChatSessionDao(this);
    }

    public static synchronized ChatDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new ChatDatabase();
        }
        return instance;
    }

    public ChatMessageDao chatMessageDao() {
        return messageDao;
    }

    public ChatSessionDao chatSessionDao() {
        return sessionDao;
    }

    SQLiteDatabase getWritableDatabase() {
        // Reads and writes share one handle, the single connection of the user's file.
        return getReadableDatabase();
    }

    /**
     * The logged-in user's database with the history tables; throws when no user is logged in.
     */
    synchronized SQLiteDatabase getReadableDatabase() {
        // Each user ID has its own database object, so after a change of user the check below
        // makes the tables again in the new file.
        SQLiteDatabase db = OpenIMDatabaseManager.getInstance().database(LoginLogic.getUserID());
        if (db == null) {
            // Callers must ensure a user is logged in, or catch this.
            throw new IllegalStateException("no user logged in");
        }
        // An identity check on every call. IF NOT EXISTS makes the repeat on a reopened file
        // harmless.
        if (db != prepared) {
            onCreate(db);
            // Set only after onCreate succeeds, so a failed CREATE is tried again on the next
            // call.
            prepared = db;
        }
        return db;
    }

    private void onCreate(SQLiteDatabase db) {
        // Column names must match ChatMessageDao.toValues and fromCursor, which map rows by hand.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_SESSIONS + " ("
                + "id TEXT NOT NULL PRIMARY KEY, "
                + "userId TEXT NOT NULL, "
                + "title TEXT, "
                + "createTime INTEGER NOT NULL DEFAULT 0, "
                + "updateTime INTEGER NOT NULL DEFAULT 0, "
                + "messageCount INTEGER NOT NULL DEFAULT 0, "
                + "lastMessagePreview TEXT, "
                + "sessionType INTEGER NOT NULL DEFAULT 0)");
        db.execSQL("CREATE INDEX IF NOT EXISTS index_chat_sessions_userId ON " + TABLE_SESSIONS + " (userId)");

        // AUTOINCREMENT keeps SQLite from reusing the ids of deleted rows.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_MESSAGES + " ("
                + "id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "userId TEXT NOT NULL, "
                + "sessionId TEXT, "
                + "role TEXT, "
                + "content TEXT, "
                + "messageType INTEGER NOT NULL DEFAULT 0, "
                + "fileUrl TEXT, "
                + "base64Url TEXT, "
                + "timestamp INTEGER NOT NULL DEFAULT 0, "
                + "favorite INTEGER NOT NULL DEFAULT 0)");
        // Serves the userId and sessionId filters used by ChatMessageDao.
        db.execSQL("CREATE INDEX IF NOT EXISTS index_chat_messages_userId_sessionId ON " + TABLE_MESSAGES
                + " (userId, sessionId)");
    }
}
