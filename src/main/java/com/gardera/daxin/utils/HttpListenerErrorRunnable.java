/*
 * Defers reporting an Exception to an OnHttpListener through LongTimeoutRequest.notifyHttpFail, so
 * the failure can be posted instead of delivered inline.
 */
package com.gardera.daxin.utils;

import com.hjq.http.listener.OnHttpListener;

public final class HttpListenerErrorRunnable implements Runnable {
    public final int variant;
    public final Exception error;
    public final OnHttpListener listener;

    /**
     * Arguments come in the order listener, error, variant; the same two values are stored
     * whatever the variant.
     */
    public HttpListenerErrorRunnable(OnHttpListener onHttpListener, Exception exc, int i) {
        this.variant = i;
        this.listener = onHttpListener;
        this.error = exc;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // Every variant reports the failure through LongTimeoutRequest.
        switch (this.variant) {
            case 0:
                LongTimeoutRequest.notifyHttpFail(this.listener, this.error);
                return;
            case 1:
                LongTimeoutRequest.notifyHttpFail(this.listener, this.error);
                return;
            default:
                LongTimeoutRequest.notifyHttpFail(this.listener, this.error);
                return;
        }
    }
}
