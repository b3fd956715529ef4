package com.hjq.http.callback;

import okhttp3.Call;
import okhttp3.Callback;

/** Stand-in for EasyHttp (com.hjq.http, not served): an OkHttp callback that can send its call again. */
public abstract class BaseCallback<T> implements Callback {

    private Call mCall;

    protected BaseCallback(Call call) {
        mCall = call;
    }

    /** Sends the call again, as a retry after a failure does. */
    public static void a(BaseCallback<?> callback) {
        callback.mCall = callback.mCall.clone();
        callback.mCall.enqueue(callback);
    }
}
