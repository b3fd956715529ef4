/*
 * Corruption callback that only reads the database path and takes no other action, so the file
 * stays in place.
 */
package com.gardera.daxin.ui_im.DB;

import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;

public class DbCorruptionHandler implements DatabaseErrorHandler {
    private static final String TAG = "DbCorruptionHandler";

    @Override
    public void onCorruption(SQLiteDatabase dbObj) {
        dbObj.getPath();
    }
}
