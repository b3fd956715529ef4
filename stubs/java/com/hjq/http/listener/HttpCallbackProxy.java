package com.hjq.http.listener;

import okhttp3.Call;

/** Stand-in for EasyHttp (com.hjq.http, not served): passes every callback on to another listener (often the screen). */
public class HttpCallbackProxy<T> implements OnHttpListener<T> {

    private final OnHttpListener<Object> mSource;

    @SuppressWarnings("unchecked")
    public HttpCallbackProxy(OnHttpListener<?> source) {
        mSource = (OnHttpListener<Object>) source;
    }

    @Override
    public void onHttpStart(Call call) {
        if (mSource != null) {
            mSource.onHttpStart(call);
        }
    }

    @Override
    public void onHttpSuccess(T result) {
        if (mSource != null) {
            mSource.onHttpSuccess(result);
        }
    }

    @Override
    public void onHttpFail(Throwable throwable) {
        if (mSource != null) {
            mSource.onHttpFail(throwable);
        }
    }

    @Override
    public void onHttpEnd(Call call) {
        if (mSource != null) {
            mSource.onHttpEnd(call);
        }
    }
}
