/*
 * Defers one of three static calls, picked by the variant given at construction, so the call can
 * be posted to a handler or executor.
 */
package com.gardera.daxin.utils;

public final class CustomToastRunnable implements Runnable {
    public final int variant;

    public CustomToastRunnable(int i) {
        this.variant = i;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // Variant 0 cancels the toast, 1 posts the service count, and every other value starts the
        // service message.
        switch (this.variant) {
            case 0:
                CustomToast.cancel();
                return;
            case 1:
                SetServiceMessageHelper.postServiceCountFromIM();
                return;
            default:
                SetServiceMessageHelper.runStartServiceMessage();
                return;
        }
    }
}
