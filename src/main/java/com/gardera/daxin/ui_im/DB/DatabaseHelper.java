/*
 * Checks a user's OpenIM database file in the app's files directory for corruption, and deletes it
 * together with its WAL, SHM and journal side files. Both operations build the file name through
 * getOpenIMDatabase, so for one userId they address the same files.
 */
package com.gardera.daxin.ui_im.DB;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;

import com.gardera.daxin.utils.LogUtil;

import java.io.File;

/**
 * OpenIM SDK 原生 SQLite 数据库助手
 * 
 * <p><b>职责：</b>
 * <ul>
 *   <li>检查 OpenIM 数据库是否损坏</li>
 *   <li>删除损坏的 OpenIM 数据库文件</li>
 * </ul>
 */
public class DatabaseHelper {
    private static final String TAG = "DatabaseHelper";
    private static final String DB_PREFIX = "OpenIM_v3_";
    private static final String DB_SUFFIX = ".db";

    /**
     * This method only builds the path. For userId "42" the path is filesDir/OpenIM_v3_42.db,
     * which may not exist yet.
     */
    public static File getOpenIMDatabase(Context context, String userId) {
        File directory = context.getFilesDir();
        return new File(directory, DB_PREFIX + userId + DB_SUFFIX);
    }

    /**
     * 以只读方式打开 OpenIM 数据库并执行简单查询，判断数据库文件是否损坏
     */
    public static boolean isOpenIMDatabaseCorrupted(Context context, String userId) {
        // Missing input, or a path that is absent or is not a regular file, counts as not
        // corrupted.
        if (context == null || TextUtils.isEmpty(userId)) return false;
        File dbFile = getOpenIMDatabase(context, userId);
        if (!dbFile.exists() || !dbFile.isFile()) return false;

        SQLiteDatabase db = null;
        try {
            // A custom handler keeps the platform's default corruption handling, which can delete
            // the file, out of this probe.
            DbCorruptionHandler corruptionHandler = new DbCorruptionHandler();
            db = SQLiteDatabase.openDatabase(dbFile.getAbsolutePath(), null, 
                    SQLiteDatabase.OPEN_READONLY, corruptionHandler);
            // Reading sqlite_master makes SQLite parse the file, so damage surfaces here even when
            // opening succeeded.
            db.rawQuery("SELECT 1 FROM sqlite_master LIMIT 1", null).close();
            return false;
        } catch (SQLiteException e) {
            // Only messages that name a malformed image or a non-database file count as
            // corruption. Other SQLite errors return false.
            String message = e.getMessage() == null ? "" : e.getMessage();
            if (message.contains("database disk image is malformed")
                    || message.contains("file is not a database")
                    || message.contains("malformed")) {
                LogUtil.e(TAG, "OpenIM 数据库损坏，准备重建: " + dbFile.getAbsolutePath(), e);
                return true;
            }
            return false;
        } catch (Throwable t) {
            LogUtil.e(TAG, "校验 OpenIM 数据库时发生异常: " + dbFile.getAbsolutePath(), t);
            return false;
        } finally {
            // The connection is closed on every path, so a caller can delete the file right after
            // a true result.
            if (db != null && db.isOpen()) {
                db.close();
            }
        }
    }

    /**
     * 删除 OpenIM 数据库文件及其 WAL/SHM/journal 文件
     */
    public static void resetOpenIMDatabase(Context context, String userId) {
        if (context == null || TextUtils.isEmpty(userId)) return;

        File mainDb = getOpenIMDatabase(context, userId);
        File dataDir = context.getFilesDir();
        if (dataDir == null || !dataDir.exists()) return;

        // listFiles gives null on an I/O error, and nothing is deleted then.
        File[] entries = dataDir.listFiles();
        if (entries == null) return;

        String nameWithoutSuffix = DB_PREFIX + userId;

        for (File entry : entries) {
            String name = entry.getName();
            // Files match by name prefix. For userId "42", OpenIM_v3_42.db-wal and
            // OpenIM_v3_42-shm match, but they do not match for user "4", since the suffix must
            // follow the id directly.
            if (name.equals(mainDb.getName())
                    || name.startsWith(nameWithoutSuffix + ".db-wal")
                    || name.startsWith(nameWithoutSuffix + ".db-shm")
                    || name.startsWith(nameWithoutSuffix + ".db-journal")
                    || name.startsWith(nameWithoutSuffix + "-wal")
                    || name.startsWith(nameWithoutSuffix + "-shm")) {
                // A delete that fails or throws is only logged, and the loop goes on to the
                // remaining entries.
                try {
                    boolean deleted = entry.delete();
                    LogUtil.e(TAG, "删除损坏 OpenIM 数据库文件: " + entry.getAbsolutePath() + ", deleted=" + deleted);
                } catch (Throwable t) {
                    LogUtil.e(TAG, "删除 OpenIM 数据库文件失败: " + entry.getAbsolutePath(), t);
                }
            }
        }
    }
}
