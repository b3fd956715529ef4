/*
 * Runs one of three FCMBindHelper steps for a stored Context when the runnable is executed, so
 * retry, rebind and binding work can be scheduled as plain Runnables.
 */
package com.gardera.daxin.utils;

import android.content.Context;

public final class FcmBindRunnable implements Runnable {
    public final int variant;
    public final Context context;

    public FcmBindRunnable(Context context, int i) {
        this.variant = i;
        this.context = context;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // Only 0 and 1 are matched exactly; any other variant runs the full binding.
        switch (this.variant) {
            case 0:
                FCMBindHelper.retryFailedUpload(this.context);
                return;
            case 1:
                FCMBindHelper.rebindFcm(this.context);
                return;
            default:
                FCMBindHelper.runFcmBinding(this.context);
                return;
        }
    }
}
