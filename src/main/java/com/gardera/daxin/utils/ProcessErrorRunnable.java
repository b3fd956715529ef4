/*
 * Defers passing an Exception to a DataProcessor.ProcessCallback through one of three
 * DataProcessor delivery methods chosen by the variant, so the error report can be posted instead
 * of run inline.
 */
package com.gardera.daxin.utils;

public final class ProcessErrorRunnable implements Runnable {
    public final int variant;
    public final Exception error;
    public final DataProcessor.ProcessCallback callback;

    public ProcessErrorRunnable(DataProcessor.ProcessCallback processCallback, Exception exc, int i) {
        this.variant = i;
        this.callback = processCallback;
        this.error = exc;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // 0 uses deliverError, 1 uses deliverFailure and any other value uses deliverException;
        // each gets the same callback and error.
        switch (this.variant) {
            case 0:
                DataProcessor.deliverError(this.callback, this.error);
                return;
            case 1:
                DataProcessor.deliverFailure(this.callback, this.error);
                return;
            default:
                DataProcessor.deliverException(this.callback, this.error);
                return;
        }
    }
}
