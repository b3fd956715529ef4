package com.hjq.http.callback;

import com.hjq.http.EasyConfig;
import com.hjq.http.listener.OnHttpListener;
import com.hjq.http.request.HttpRequest;

import java.io.IOException;
import java.lang.reflect.Type;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Stand-in for EasyHttp (com.hjq.http, not served): hands a response to the configured handler on the network
 * thread and the result or failure to the listener on the main thread, while the owner is alive.
 */
public final class NormalCallback<T> extends BaseCallback<T> {

    private final OnHttpListener<T> mListener;
    private final Type mType;

    public NormalCallback(HttpRequest request, Call call, OnHttpListener<T> listener, Type type) {
        super(request, call);
        mListener = listener;
        mType = type;
    }

    @Override
    protected void onStart(Call call) {
        mListener.onHttpStart(call);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onResponse(Call call, Response response) {
        Object result;
        try (Response closing = response) {
            result = EasyConfig.getInstance().getHandler().requestSuccess(mRequest, closing, mType);
        } catch (Throwable e) {
            fail(e);
            return;
        }
        MAIN.post(() -> {
            if (mRequest.isLifecycleActive()) {
                mListener.onHttpSuccess((T) result);
                mListener.onHttpEnd(call);
            }
        });
    }

    @Override
    public void onFailure(Call call, IOException e) {
        fail(e);
    }

    private void fail(Throwable e) {
        Throwable failure = EasyConfig.getInstance().getHandler().requestFail(mRequest, e);
        MAIN.post(() -> g(this, failure));
    }

    /** Tells the listener, on the main thread, that the request failed. */
    public static void g(NormalCallback<?> callback, Throwable throwable) {
        if (callback.mRequest.isLifecycleActive()) {
            callback.mListener.onHttpFail(throwable);
            callback.mListener.onHttpEnd(callback.getCall());
        }
    }
}
