package com.gardera.daxin.ui_im.DB;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.gardera.daxin.app.AppApplication;
import com.gardera.daxin.http.api_im.SystemNoticeApi;
import com.gardera.daxin.ui_im.logic.LoginLogic;
import com.gardera.daxin.utils.LogUtil;
import com.google.gson.JsonObject;

import io.openim.android.sdk.models.Message;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * The system notices of the admin conversation, kept in the user's local OpenIM database file
 * (DatabaseHelper.getOpenIMDatabase) and handed out as admin messages (content type 110 from
 * openIMAdmin, the notice in ex), so the notice list reads them like the messages it gets from the
 * IM history.
 *
 * <p>Work is queued on the DB thread with runInTransaction; its result comes back on the main
 * thread.
 */
public final class OpenIMDatabaseManager {

    private static final String TAG = "OpenIMDatabaseManager";

    private static final String TABLE = "local_system_notices";
    private static final String ADMIN_USER_ID = "openIMAdmin";
    private static final int CONTENT_TYPE_ADMIN = 110;
    private static final int SESSION_TYPE_SINGLE = 1;

    /**
     * volatile, so the double-checked lock in getInstance never hands out a half-built instance.
     */
    private static volatile OpenIMDatabaseManager instance;

    /** Open databases by user id; a user's file is opened once and reused. */
    private final Map<String, SQLiteDatabase> databases = new HashMap<>();

    /**
     * Result of a queued database call: the callable's value, or the error that stopped it (then
     * the result is null). Always delivered on the main thread.
     */
    public interface OnDbResult<T> {
        void onResult(T result, Throwable throwable);
    }

    private OpenIMDatabaseManager() {
    }

    public static OpenIMDatabaseManager getInstance() {
        if (instance == null) {
            synchronized (OpenIMDatabaseManager.class) {
                if (instance == null) {
                    instance = new OpenIMDatabaseManager();
                }
            }
        }
        return instance;
    }

    /**
     * Runs the body on the DB thread inside a transaction on the logged-in user's database; the
     * writes are kept only when the body returns normally. The callback gets the body's value, or
     * the throwable it raised.
     */
    public <T> void runInTransaction(Callable<T> body, OnDbResult<T> callback) {
        runAsync(() -> {
            T result;
            try {
                // Any Throwable, Errors included, goes to the callback instead of ending the DB
                // thread's task unreported.
                result = callInTransaction(body);
            } catch (Throwable t) {
                DbExecutor.runOnMain(() -> notifyDbResult(callback, null, t));
                // The return keeps the callback to one call per run.
                return;
            }
            DbExecutor.runOnMain(() -> notifyDbResult(callback, result, null));
        });
    }

    private <T> T callInTransaction(Callable<T> body) throws Exception {
        // Only writes on the logged-in user's database share this transaction. A body that opens
        // another user's database writes there outside it.
        SQLiteDatabase db = database(LoginLogic.getUserID());
        if (db == null) {
            // No user logged in: there is no database to hold a transaction.
            return body.call();
        }
        db.beginTransaction();
        try {
            T result = body.call();
            // Reached only when the body returned. An exception skips it, and endTransaction then
            // rolls back.
            db.setTransactionSuccessful();
            return result;
        } finally {
            db.endTransaction();
        }
    }

    private void runAsync(Runnable body) {
        DbExecutor.runOnDbThread(() -> runAsyncBody(this, body));
    }

    /**
     * The DB-thread side of runAsync: the body runs holding the manager, so direct callers on other
     * threads do not interleave with it.
     */
    static void runAsyncBody(OpenIMDatabaseManager manager, Runnable body) {
        synchronized (manager) {
            body.run();
        }
    }

    /**
     * Hands a result or an error to the callback, if there is one.
     */
    static <T> void notifyDbResult(OnDbResult<T> callback, T result, Throwable throwable) {
        if (callback == null) {
            return;
        }
        if (throwable != null) {
            // Logged here so a callback that ignores the throwable still leaves a trace.
            LogUtil.e(TAG, "database call failed", throwable);
        }
        callback.onResult(result, throwable);
    }

    /**
     * Stores the notices the server sent for this user. A notice that is already stored keeps its
     * read state and gets the server's title, content and time. Returns false when there is no
     * user or nothing to store.
     */
    public synchronized boolean insertSystemAnnouncements(List<SystemNoticeApi.Bean> notices, String userID) {
        // Uses the given user's database, which need not be the logged-in user's.
        SQLiteDatabase db = database(userID);
        if (db == null || notices == null || notices.isEmpty()) {
            return false;
        }
        // Inside runInTransaction on the same database, this nests in the outer transaction. A
        // failure here then rolls the outer one back as well.
        db.beginTransaction();
        try {
            for (SystemNoticeApi.Bean notice : notices) {
                if (notice == null) {
                    continue;
                }
                String clientMsgID = String.valueOf(notice.getClientMsgID());
                ContentValues values = new ContentValues();
                values.put("send_time", toMillis(notice.getTimeStr()));
                values.put("ex", noticeEx(notice));
                // Update first, with only send_time and ex, so a known notice keeps is_read. An
                // insert with replace would reset it.
                int updated = db.update(TABLE, values, "client_msg_id = ?", new String[]{clientMsgID});
                // A clientMsgID repeated within the list is inserted once, then updated by the
                // later copy.
                if (updated == 0) {
                    values.put("client_msg_id", clientMsgID);
                    values.put("is_read", 0);
                    // A duplicate key or failed insert throws. The finally then ends the
                    // transaction unmarked, so the whole batch is rolled back and the exception
                    // reaches the caller.
                    db.insertOrThrow(TABLE, null, values);
                }
            }
            db.setTransactionSuccessful();
            // Also true when every element was null and nothing was written.
            return true;
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Up to size stored notices sent strictly before the given time (milliseconds), newest first.
     * Long.MAX_VALUE gives the newest page; the send time of a page's last item gives the next.
     */
    public synchronized List<Message> getSystemAnnouncements(String userID, long beforeSendTime, int size) {
        List<Message> list = new ArrayList<>();
        SQLiteDatabase db = database(userID);
        if (db == null || size <= 0) {
            return list;
        }
        // The projection order fixes the indexes 0 to 3 read below.
        try (Cursor cursor = db.query(TABLE, new String[]{"client_msg_id", "send_time", "ex", "is_read"},
                "send_time < ?", new String[]{String.valueOf(beforeSendTime)},
                null, null, "send_time DESC, client_msg_id DESC", String.valueOf(size))) {
            while (cursor.moveToNext()) {
                list.add(toMessage(userID, cursor.getString(0), cursor.getLong(1), cursor.getString(2),
                        cursor.getInt(3) != 0));
            }
        }
        return list;
    }

    /**
     * Marks one notice of the logged-in user as read. All stored notices belong to the admin
     * conversation, so the conversation id is not needed to find it. Returns whether the notice
     * exists.
     */
    public synchronized boolean markSingleMessageAsRead(String conversationID, String clientMsgID) {
        SQLiteDatabase db = database(LoginLogic.getUserID());
        if (db == null || TextUtils.isEmpty(clientMsgID)) {
            return false;
        }
        ContentValues values = new ContentValues();
        values.put("is_read", 1);
        // Counts matched rows, so an already-read notice also gives true.
        return db.update(TABLE, values, "client_msg_id = ?", new String[]{clientMsgID}) > 0;
    }

    /**
     * Marks every notice of the logged-in user as read. Returns false only when there is no user.
     */
    public synchronized boolean markMessagesAsRead(String conversationID) {
        SQLiteDatabase db = database(LoginLogic.getUserID());
        if (db == null) {
            return false;
        }
        ContentValues values = new ContentValues();
        values.put("is_read", 1);
        // Only unread rows are touched. The row count is ignored, so having no unread notices
        // still returns true.
        db.update(TABLE, values, "is_read = ?", new String[]{"0"});
        return true;
    }

    /**
     * The user's open database, created with the notice table when missing, or null for an empty
     * user id. A file removed since it was opened (DatabaseHelper.resetOpenIMDatabase), or one that
     * now lives elsewhere (a new application object), is opened anew.
     */
    synchronized SQLiteDatabase database(String userId) {
        if (TextUtils.isEmpty(userId)) {
            return null;
        }
        // The path is worked out on every call so the cached handle can be checked against it.
        File file = DatabaseHelper.getOpenIMDatabase(AppApplication.getInstance(), userId);
        SQLiteDatabase db = databases.get(userId);
        if (db != null && db.isOpen() && file.exists() && file.getPath().equals(db.getPath())) {
            return db;
        }
        if (db != null && db.isOpen()) {
            // The stale handle is closed before its map entry is replaced below.
            db.close();
        }
        File dir = file.getParentFile();
        if (dir != null && !dir.exists()) {
            // The mkdirs result is not checked; if the folder cannot be made, openOrCreateDatabase
            // throws.
            dir.mkdirs();
        }
        db = SQLiteDatabase.openOrCreateDatabase(file, null);
        // Runs on every open. An existing table is left as it is, columns included.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + " ("
                + "client_msg_id TEXT NOT NULL PRIMARY KEY, "
                + "send_time INTEGER NOT NULL DEFAULT 0, "
                + "ex TEXT, "
                + "is_read INTEGER NOT NULL DEFAULT 0)");
        db.execSQL("CREATE INDEX IF NOT EXISTS index_" + TABLE + "_send_time ON " + TABLE + " (send_time)");
        databases.put(userId, db);
        return db;
    }

    /**
     * The notice as the EX JSON of an admin message: the fields the notice list shows.
     */
    private static String noticeEx(SystemNoticeApi.Bean notice) {
        JsonObject ex = new JsonObject();
        // Rows already stored hold these keys in ex. Renaming one leaves older rows with the old
        // key until the server sends them again.
        ex.addProperty("type", notice.getType());
        ex.addProperty("sysNotificationTitle", notice.getSysNotificationTitle());
        ex.addProperty("sysNotificationConten", notice.getSysNotificationConten());
        ex.addProperty("timeStr", notice.getTimeStr());
        return ex.toString();
    }

    private static Message toMessage(String userID, String clientMsgID, long sendTime, String ex, boolean read) {
        Message message = new Message();
        message.setClientMsgID(clientMsgID);
        message.setSendID(ADMIN_USER_ID);
        message.setRecvID(userID);
        message.setSessionType(SESSION_TYPE_SINGLE);
        message.setContentType(CONTENT_TYPE_ADMIN);
        message.setSendTime(sendTime);
        // Only the send time is stored, so it doubles as the create time.
        message.setCreateTime(sendTime);
        message.setEx(ex);
        message.setRead(read);
        return message;
    }

    /**
     * The server's time string in milliseconds: values that look like seconds are scaled, as the
     * notice list does when it shows them; anything unreadable is 0.
     */
    private static long toMillis(String timeStr) {
        if (TextUtils.isEmpty(timeStr)) {
            return 0;
        }
        try {
            long time = Long.parseLong(timeStr.trim());
            // Below 100,000,000,000 the value is taken as seconds: "1700000000" becomes
            // 1,700,000,000,000, while "1700000000000" is kept as it is. Negative values are
            // scaled too.
            return time < 100_000_000_000L ? time * 1000 : time;
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
