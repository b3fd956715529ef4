/*
 * Defers an FCM token upload retry for a stored Context and token string, using either
 * FCMBindHelper directly or its FCMBindReceiver.
 */
package com.gardera.daxin.utils;

import android.content.Context;

public final class FcmBindStringRunnable implements Runnable {
    public final int variant;
    public final Context context;
    public final String token;

    public FcmBindStringRunnable(Context context, String str, int i) {
        this.variant = i;
        this.context = context;
        this.token = str;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // Variant 0 retries through FCMBindHelper; every other value uses the receiver's retry
        // path with the same context and token.
        switch (this.variant) {
            case 0:
                FCMBindHelper.retryUploadToken(this.context, this.token);
                return;
            default:
                FCMBindHelper.FCMBindReceiver.retryUploadFromReceiver(this.context, this.token);
                return;
        }
    }
}
