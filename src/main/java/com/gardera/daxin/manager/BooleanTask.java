/*
 * Passes one stored boolean to a handler chosen by opcode. Opcode 0 casts target to
 * AutoGrabManager$2 for applyState, and any other opcode casts it to MediaManager.PlaybackTask for
 * notifyPlaybackState.
 */
package com.gardera.daxin.manager;

public final class BooleanTask implements Runnable {
    public final int opcode;
    public final Object target;
    public final boolean flag;

    /**
     * The arguments arrive as target, opcode, flag, whereas TaskDispatcher takes the opcode first.
     */
    public BooleanTask(Object target, int opcode, boolean flag) {
        this.opcode = opcode;
        this.target = target;
        this.flag = flag;
    }

    @Override
    public final void run() {
        switch (this.opcode) {
            case 0:
                AutoGrabManager$2.applyState((AutoGrabManager$2) this.target, this.flag);
                return;
            default:
                MediaManager.PlaybackTask.notifyPlaybackState((MediaManager.PlaybackTask) this.target, this.flag);
                return;
        }
    }
}
