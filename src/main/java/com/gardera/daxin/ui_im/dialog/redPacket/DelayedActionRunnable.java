/*
 * Defers one of two RedWarsDialog$Builder$7 flip-end calls, capturing a delay, a boolean, and
 * either a Runnable or a View. The constructor chosen fixes kind, and run() casts the shared
 * action field back to the type that constructor stored.
 */
package com.gardera.daxin.ui_im.dialog.redPacket;

import android.view.View;

public final class DelayedActionRunnable implements Runnable {
    public final int kind;

    public final long delayMillis;
    /**
     * Holds a Runnable for kind 0 and a View for kind 1; the single Object slot lets both
     * constructors share one field.
     */
    public final Object action;
    public final boolean flag;
    public final RedWarsDialog$Builder$7 owner;

    public DelayedActionRunnable(RedWarsDialog$Builder$7 owner, long delayMillis, Runnable action, boolean flag) {
        this.kind = 0;
        this.owner = owner;
        this.delayMillis = delayMillis;
        this.action = action;
        this.flag = flag;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                RedWarsDialog$Builder$7.invokeOnFlipEnd1(this.owner, this.delayMillis, (Runnable) this.action, this.flag);
                return;
            default:
                // Runs only for kind 1, so the cast to View matches what the second constructor
                // stored.
                RedWarsDialog$Builder$7.invokeOnFlipEnd3(this.owner, this.flag, (View) this.action, this.delayMillis);
                return;
        }
    }
    /**
     * The argument order here (flag, view, delay) is the same order run() passes to
     * invokeOnFlipEnd3.
     */
    public DelayedActionRunnable(RedWarsDialog$Builder$7 owner, boolean flag, View view, long delayMillis) {
        this.kind = 1;
        this.owner = owner;
        this.flag = flag;
        this.action = view;
        this.delayMillis = delayMillis;
    }
}
