/*
 * Defers delivery of an HTTP outcome, or of a processed list, to its listener so the call can be
 * posted instead of run inline. Target and payload are held as Object and cast per variant, so the
 * variant must match the types supplied.
 */
package com.gardera.daxin.utils;

import com.hjq.http.listener.OnHttpListener;

import java.io.IOException;
import java.util.List;

import okhttp3.Response;

public final class HttpCallbackRunnable implements Runnable {
    public final int variant;
    public final Object target;
    public final Object payload;

    public HttpCallbackRunnable(int i, Object obj, Object obj2) {
        this.variant = i;
        this.target = obj;
        this.payload = obj2;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // 0 passes an IOException failure, 1 a success payload and 2 an okhttp Response; any other
        // value treats target as a ProcessCallback and payload as a List.
        switch (this.variant) {
            case 0:
                LongTimeoutRequest.notifyHttpFail((OnHttpListener) this.target, (IOException) this.payload);
                return;
            case 1:
                LongTimeoutRequest.notifyHttpSuccess((OnHttpListener) this.target, this.payload);
                return;
            case 2:
                LongTimeoutRequest.notifyBadResponse((OnHttpListener) this.target, (Response) this.payload);
                return;
            default:
                DataProcessor.deliverResultList((DataProcessor.ProcessCallback) this.target, (List) this.payload);
                return;
        }
    }
}
