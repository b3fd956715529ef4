package com.hjq.http.callback;

import android.os.Handler;
import android.os.Looper;

import com.hjq.http.request.HttpRequest;

import okhttp3.Call;
import okhttp3.Callback;

/** Stand-in for EasyHttp (com.hjq.http, not served): an OkHttp callback for one request, which it can send again. */
public abstract class BaseCallback<T> implements Callback {

    protected static final Handler MAIN = new Handler(Looper.getMainLooper());

    protected final HttpRequest mRequest;
    private Call mCall;

    protected BaseCallback(HttpRequest request, Call call) {
        mRequest = request;
        mCall = call;
    }

    /** Reports the start on the main thread and sends the call. */
    public void start() {
        MAIN.post(() -> b(this, mCall));
        mCall.enqueue(this);
    }

    protected Call getCall() {
        return mCall;
    }

    /** Sends the call again, as a retry after a failure does. */
    public static void a(BaseCallback<?> callback) {
        callback.mCall = callback.mCall.clone();
        callback.mCall.enqueue(callback);
    }

    /** Tells the listener, on the main thread, that the call has started. */
    public static void b(BaseCallback<?> callback, Call call) {
        if (callback.mRequest.isLifecycleActive()) {
            callback.onStart(call);
        }
    }

    protected abstract void onStart(Call call);
}
