/*
 * Defers handing an ArrayList to a DataProcessor.ProcessCallback through either deliverList or
 * deliverListResult, so the delivery can be posted instead of run inline.
 */
package com.gardera.daxin.utils;

import java.util.ArrayList;

public final class ProcessListRunnable implements Runnable {
    public final int variant;
    public final DataProcessor.ProcessCallback callback;
    public final ArrayList list;

    public ProcessListRunnable(DataProcessor.ProcessCallback processCallback, ArrayList arrayList, int i) {
        this.variant = i;
        this.callback = processCallback;
        this.list = arrayList;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // Only variant 0 uses deliverList; every other value goes to deliverListResult with the
        // same callback and list.
        switch (this.variant) {
            case 0:
                DataProcessor.deliverList(this.callback, this.list);
                return;
            default:
                DataProcessor.deliverListResult(this.callback, this.list);
                return;
        }
    }
}
