// Stand-in for the OpenIM Android SDK (not served): main-thread delivery of callbacks.
package io.openim.android.sdk.utils;

import android.os.Handler;
import android.os.Looper;

import io.openim.android.sdk.listener.OnBase;

import java.util.List;

/**
 * Hands SDK answers to the app on the main thread. {@link #post} always queues the work (so an
 * answer never arrives inside the call that asked for it); the one-letter methods deliver a value
 * at once when already on the main thread and queue it otherwise.
 */
public final class CommonUtil {
    private CommonUtil() {
    }

    /** Queues the runnable on the main thread. */
    public static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /** Runs the runnable now when on the main thread, else queues it there. */
    public static void onMain(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            post(runnable);
        }
    }

    /** Queues onSuccess(data) on the main thread; a null callback is ignored. */
    public static <T> void returnSuccess(OnBase<T> callback, T data) {
        if (callback != null) {
            post(() -> callback.onSuccess(data));
        }
    }

    /** Queues onError(code, error) on the main thread; a null callback is ignored. */
    public static void returnError(OnBase<?> callback, int code, String error) {
        if (callback != null) {
            post(() -> callback.onError(code, error));
        }
    }

    /** Delivers any value to onSuccess on the main thread. */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public static void c(OnBase callback, Object data) {
        if (callback != null) {
            onMain(() -> callback.onSuccess(data));
        }
    }

    /** Delivers a list to onSuccess on the main thread. */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public static void d(OnBase callback, List data) {
        if (callback != null) {
            onMain(() -> callback.onSuccess(data));
        }
    }

    /** Delivers a string to onSuccess on the main thread. */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public static void e(OnBase callback, String data) {
        if (callback != null) {
            onMain(() -> callback.onSuccess(data));
        }
    }
}
