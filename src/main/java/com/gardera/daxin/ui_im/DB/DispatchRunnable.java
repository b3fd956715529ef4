package com.gardera.daxin.ui_im.DB;

import com.gardera.daxin.ui_im.service.MyFirebaseMessagingService;

/**
 * Runs one of several deferred calls, chosen by the case id.
 */
public final class DispatchRunnable implements Runnable {
    /** Selects which static call run() makes; any other value does nothing. */
    public final int caseId;
    /**
     * Cast to a different type in each case, so the pairing of id, target and argument is fixed by
     * run().
     */
    public final Object target;
    public final Object argument;

    /**
     * Argument types are not checked here; a mismatch throws ClassCastException only when run()
     * executes.
     */
    public DispatchRunnable(int i, Object obj, Object obj2) {
        this.caseId = i;
        this.target = obj;
        this.argument = obj2;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // Each case casts target and argument to the types its call expects and makes exactly one
        // call.
        switch (this.caseId) {
            case 0:
                // The middle argument is always null here; the throwable comes from argument.
                OpenIMDatabaseManager.notifyDbResult((OpenIMDatabaseManager.OnDbResult) this.target, null, (Throwable) this.argument);
                break;
            case 1:
                OpenIMDatabaseManager.runAsyncBody((OpenIMDatabaseManager) this.target, (Runnable) this.argument);
                break;
            case 2:
                MyFirebaseMessagingService.uploadFCMTokenFor((MyFirebaseMessagingService) this.target, (String) this.argument);
                break;
        }
    }
}
