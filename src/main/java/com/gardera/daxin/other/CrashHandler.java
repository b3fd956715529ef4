/*
 * Installs itself as the process-wide handler for uncaught exceptions and keeps the handler that
 * was in place before it. On a crash it records the time in private shared preferences. In debug
 * builds it opens a crash screen unless the previous crash was within five seconds. It then
 * forwards the crash to the earlier handler, unless that handler comes from the platform's
 * internal package, and ends the process.
 */
package com.gardera.daxin.other;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Process;

import androidx.annotation.NonNull;

import com.gardera.daxin.ui_im.activity.setting.CrashActivity;

public final class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static final String CRASH_FILE_NAME = "crash_config";
    private static final String KEY_CRASH_TIME = "key_crash_time";

    public static void register(Application application) {
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(application));
    }

    private final Application mApplication;
    private final Thread.UncaughtExceptionHandler mNextHandler;

    private CrashHandler(Application application) {
        mApplication = application;
        // This reads the handler in place before register() replaces it, because the constructor
        // runs before setDefaultUncaughtExceptionHandler is called.
        mNextHandler = Thread.getDefaultUncaughtExceptionHandler();

        // Throws if the earlier handler is already a CrashHandler, compared by class name, so a
        // second register() cannot chain an instance to another.
        if (mNextHandler != null && getClass().getName().equals(mNextHandler.getClass().getName())) {
            throw new IllegalStateException("are you ok?");
        }
    }

    @Override
    @SuppressLint("ApplySharedPref")
    public void uncaughtException(@NonNull Thread t, @NonNull Throwable e) {
        SharedPreferences sp = mApplication.getSharedPreferences(CRASH_FILE_NAME, Context.MODE_PRIVATE);
        long now = System.currentTimeMillis();
        long crashTime = sp.getLong(KEY_CRASH_TIME, 0);
        // commit() writes synchronously, so the time is stored before the process is killed. The
        // older value read above drives the check: a crash at 13,000 ms after one at 10,000 gives
        // 3,000, not over 5000, so no crash screen opens.
        sp.edit().putLong(KEY_CRASH_TIME, now).commit();
        if (AppConfig.isDebug()) {
            if (now - crashTime > 5000) {
                CrashActivity.start(mApplication, e);
            }
        }
        // A handler from com.android.internal.os is not called, so the process is ended by the two
        // lines below.
        if (mNextHandler != null && !mNextHandler.getClass().getName().startsWith("com.android.internal.os")) {
            mNextHandler.uncaughtException(t, e);
        }
        Process.killProcess(Process.myPid());
        System.exit(10);
    }
}
