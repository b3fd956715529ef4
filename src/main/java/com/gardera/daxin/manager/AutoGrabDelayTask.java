/*
 * Defers one call on an AutoGrabManager$2, and the constructor used decides which call. The (long,
 * Runnable, boolean) form sets opcode 0 and calls runAfterDelay. The (boolean, View, long) form
 * sets opcode 1 and calls updateViewAfterDelay. The shared task field holds the Runnable or the
 * View.
 */
package com.gardera.daxin.manager;

import android.view.View;

public final class AutoGrabDelayTask implements Runnable {
    public final long delay;
    public final boolean flag;
    public final int opcode;
    public final AutoGrabManager$2 owner;
    public final Object task;

    public AutoGrabDelayTask(AutoGrabManager$2 autoGrabManager$2, long j, Runnable runnable, boolean z) {
        this.opcode = 0;
        this.owner = autoGrabManager$2;
        this.delay = j;
        this.task = runnable;
        this.flag = z;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // Each constructor sets opcode itself and callers never pass it in, so the cast of task
        // always matches what that constructor stored.
        switch (this.opcode) {
            case 0:
                AutoGrabManager$2.runAfterDelay(this.owner, this.delay, (Runnable) this.task, this.flag);
                return;
            default:
                AutoGrabManager$2.updateViewAfterDelay(this.owner, this.flag, (View) this.task, this.delay);
                return;
        }
    }

    public AutoGrabDelayTask(AutoGrabManager$2 autoGrabManager$2, boolean z, View view, long j) {
        this.opcode = 1;
        this.owner = autoGrabManager$2;
        this.flag = z;
        this.task = view;
        this.delay = j;
    }
}
