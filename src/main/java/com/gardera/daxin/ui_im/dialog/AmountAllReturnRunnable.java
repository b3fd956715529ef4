/*
 * Deferred task that runs one of two static view-animation routines on
 * AmountAllReturnDialog.Builder. It passes along the view, animated flag, start delay and duration
 * captured at construction, so the routine sees the values from when it was posted, not from when
 * it runs.
 */
package com.gardera.daxin.ui_im.dialog;

import android.view.View;

public final class AmountAllReturnRunnable implements Runnable {
    public final int kind;
    public final AmountAllReturnDialog.Builder builder;
    public final long duration;
    public final View view;
    public final boolean animated;
    public final long startDelay;

    /**
     * The two constructors take the same arguments in a different order, and that order alone sets
     * kind. This one gives kind 0, the primary routine; the other gives kind 1, the secondary
     * routine. Reordering the arguments at a call site therefore changes which animation runs.
     */
    public AmountAllReturnRunnable(final AmountAllReturnDialog.Builder builder, final boolean animated, final long startDelay, final long duration, final View view) {
        this.kind = 0;
        this.builder = builder;
        this.animated = animated;
        this.startDelay = startDelay;
        this.duration = duration;
        this.view = view;
    }

    public AmountAllReturnRunnable(final AmountAllReturnDialog.Builder builder, final View view, final boolean animated, final long startDelay, final long duration) {
        this.kind = 1;
        this.builder = builder;
        this.view = view;
        this.animated = animated;
        this.startDelay = startDelay;
        this.duration = duration;
    }

    @Override
    public final void run() {
        // Only kind 0 reaches the primary routine; kind 1 falls to the default branch and runs the
        // secondary one.
        switch (this.kind) {
            default:
                AmountAllReturnDialog.Builder.runSecondaryViewAnimation(this.builder, this.view, this.animated, this.startDelay, this.duration);
                return;
            case 0:
                AmountAllReturnDialog.Builder.runPrimaryViewAnimation(this.builder, this.view, this.animated, this.startDelay, this.duration);
        }
    }
}
