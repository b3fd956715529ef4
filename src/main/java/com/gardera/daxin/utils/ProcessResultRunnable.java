/*
 * Defers delivery of a ProcessResult to its ProcessCallback through DataProcessor.deliverResult or
 * deliverProcessedResult. Unlike the list and error runnables, the constructor takes the result
 * before the callback.
 */
package com.gardera.daxin.utils;

public final class ProcessResultRunnable implements Runnable {
    public final int variant;
    public final DataProcessor.ProcessCallback callback;
    public final DataProcessor.ProcessResult result;

    public ProcessResultRunnable(DataProcessor.ProcessResult processResult, DataProcessor.ProcessCallback processCallback, int i) {
        this.variant = i;
        this.result = processResult;
        this.callback = processCallback;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // Variant 0 selects deliverResult; any other value selects deliverProcessedResult.
        switch (this.variant) {
            case 0:
                DataProcessor.deliverResult(this.result, this.callback);
                return;
            default:
                DataProcessor.deliverProcessedResult(this.result, this.callback);
                return;
        }
    }
}
