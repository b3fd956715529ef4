/*
 * Captures a delay, two flags and a callback for a GrabRedDialog$Builder$10, and passes them
 * unchanged to handleDelayed when run. It has no kind field and one target; BooleanPairRunnable's
 * kind 0 works on the same owner type.
 */
package com.gardera.daxin.ui_im.dialog.redPacket;

public final class TimedGrabRunnable implements Runnable {
    public final long delay;
    public final boolean flagA;
    public final boolean flagB;
    public final Runnable callback;
    public final GrabRedDialog$Builder$10 owner;

    public TimedGrabRunnable(GrabRedDialog$Builder$10 owner, long delay, boolean flagA, boolean flagB, Runnable callback) {
        this.owner = owner;
        this.delay = delay;
        this.flagA = flagA;
        this.flagB = flagB;
        this.callback = callback;
    }

    @Override
    public final void run() {
        GrabRedDialog$Builder$10.handleDelayed(owner, this.delay, this.flagA, this.flagB, this.callback);
    }
}
