package com.hjq.http;

import androidx.lifecycle.LifecycleOwner;

import com.hjq.http.request.PostRequest;

import okhttp3.Call;
import okhttp3.Dispatcher;

/** Stand-in for EasyHttp (com.hjq.http, not served): the entry point that builds requests bound to an owner's lifecycle. */
public final class EasyHttp {

    private EasyHttp() {
    }

    public static PostRequest post(LifecycleOwner owner) {
        return new PostRequest(owner);
    }

    /** Cancels every queued or running request sent with this tag. */
    public static void cancelByTag(Object tag) {
        if (tag == null) {
            return;
        }
        Dispatcher dispatcher = EasyConfig.getInstance().getClient().dispatcher();
        for (Call call : dispatcher.queuedCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
        for (Call call : dispatcher.runningCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
    }
}
