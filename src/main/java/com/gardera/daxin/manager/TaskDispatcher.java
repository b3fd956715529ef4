/*
 * Makes one deferred call chosen by opcode, casting target and arg to the types that call needs.
 * Opcode 0 takes a PlaybackTask and a String, 1 takes an OnDownloadListener and a String, 2 takes
 * an AutoGrabManager and a Runnable, and any other opcode takes a ResourceManager and an
 * UpdateCallback.
 */
package com.gardera.daxin.manager;

public final class TaskDispatcher implements Runnable {
    public final int opcode;
    public final Object target;
    public final Object arg;

    /**
     * The opcode comes first here, unlike the other dispatchers. A target or arg of the wrong type
     * is not caught here and fails only when run executes.
     */
    public TaskDispatcher(int opcode, Object target, Object arg) {
        this.opcode = opcode;
        this.target = target;
        this.arg = arg;
    }

    @Override
    public final void run() {
        switch (this.opcode) {
            case 0:
                MediaManager.PlaybackTask.notifyPlaybackMessage((MediaManager.PlaybackTask) this.target, (String) this.arg);
                return;
            case 1:
                AudioDownloadManager.notifyDownloadStart((AudioDownloadManager.OnDownloadListener) this.target, (String) this.arg);
                return;
            case 2:
                AutoGrabManager.playCouponAnimationsIfAnyOf((AutoGrabManager) this.target, (Runnable) this.arg);
                return;
            default:
                ResourceManager.notifyUpdateCallback((ResourceManager) this.target, (ResourceManager.UpdateCallback) this.arg);
                return;
        }
    }
}
