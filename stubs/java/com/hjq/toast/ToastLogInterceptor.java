// Stand-in for ToastLogInterceptor (com.hjq.toast, not served): logs each toast with the code line that asked for it.
package com.hjq.toast;

import android.util.Log;

import com.hjq.toast.config.IToastInterceptor;

/**
 * Lets every toast through and, while {@link #isLogEnable()} holds, logs its text together with the
 * source line of the caller outside this library.
 */
public class ToastLogInterceptor implements IToastInterceptor {

    @Override
    public boolean intercept(CharSequence text) {
        if (isLogEnable()) {
            printLog(findCaller() + " " + text);
        }
        return false;
    }

    /** Logging is on by default for debuggable builds. */
    public boolean isLogEnable() {
        return Toaster.isDebugBuild();
    }

    public void printLog(String msg) {
        Log.i("Toaster", msg);
    }

    /** The first stack frame outside com.hjq.toast, written as "(File.java:line)". */
    private static String findCaller() {
        for (StackTraceElement element : new Throwable().getStackTrace()) {
            String className = element.getClassName();
            if (className.startsWith("com.hjq.toast.") || element.getLineNumber() <= 0) {
                continue;
            }
            return "(" + element.getFileName() + ":" + element.getLineNumber() + ")";
        }
        return "";
    }
}
