package com.gardera.daxin.ui_im.DB;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Local database of the AI chat history: the chat_sessions and chat_messages tables, one file for
 * all users (every row carries its userId). One instance per application.
 */
public class ChatDatabase extends SQLiteOpenHelper {

    private static final String DB_NAME = "ai_chat_history.db";
    private static final int DB_VERSION = 1;

    static final String TABLE_SESSIONS = "chat_sessions";
    static final String TABLE_MESSAGES = "chat_messages";

    private static ChatDatabase instance;

    private final Context appContext;
    private final ChatMessageDao messageDao;
    private final ChatSessionDao sessionDao;

    private ChatDatabase(Context appContext) {
        super(appContext, DB_NAME, null, DB_VERSION);
        this.appContext = appContext;
        this.messageDao = new ChatMessageDao(this);
        this.sessionDao = new ChatSessionDao(this);
    }

    /**
     * The shared instance. A new application object (a restarted process) gets a fresh helper, so
     * an instance never outlives the app whose files it opened.
     */
    public static synchronized ChatDatabase getInstance(Context context) {
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (instance == null || instance.appContext != appContext) {
            if (instance != null) {
                instance.close();
            }
            instance = new ChatDatabase(appContext);
        }
        return instance;
    }

    public ChatMessageDao chatMessageDao() {
        return messageDao;
    }

    public ChatSessionDao chatSessionDao() {
        return sessionDao;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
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
        db.execSQL("CREATE INDEX IF NOT EXISTS index_chat_messages_userId_sessionId ON " + TABLE_MESSAGES
                + " (userId, sessionId)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only one schema version exists so far; the history is a local cache, so a future
        // incompatible change may simply rebuild it.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_MESSAGES);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_SESSIONS);
        onCreate(db);
    }
}
