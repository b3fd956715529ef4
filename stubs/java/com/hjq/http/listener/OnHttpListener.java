package com.hjq.http.listener;

import okhttp3.Call;

/** Stand-in for EasyHttp (com.hjq.http, not served): a request's callbacks, all on the main thread. */
public interface OnHttpListener<T> {

    default void onHttpStart(Call call) {
    }

    void onHttpSuccess(T result);

    default void onHttpFail(Throwable throwable) {
    }

    default void onHttpEnd(Call call) {
    }
}
