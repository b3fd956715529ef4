/*
 * Captures a view, a start time, a reverse flag, a duration, a scale, a visibility flag and an end
 * callback for a GrabRedDialog.Builder, so that a coin-fly step can be posted and run later. The
 * constructor used fixes kind. run() then passes every captured value to postCoinFly for kind 0,
 * or to flyCoinsAfterLayout for kind 1. All fields are final, so run() sees the values given at
 * construction.
 */
package com.gardera.daxin.ui_im.dialog.redPacket;

import android.view.View;

public final class AnimatedGrabRunnable implements Runnable {
    /**
     * Set only by the constructors: 0 by the one taking the view second, 1 by the one taking it
     * last.
     */
    public final int kind;

    public final View view;
    public final long startTime;
    public final boolean reverse;
    public final long duration;
    public final float scale;
    public final boolean visible;
    public final Runnable onEnd;
    public final GrabRedDialog.Builder owner;

    /**
     * Picks kind 0. The view comes second here, while the constructor below takes the same values
     * with the view last.
     */
    public AnimatedGrabRunnable(GrabRedDialog.Builder builder, View view, long startTime, boolean reverse, long duration, float scale, boolean visible, Runnable onEnd) {
        this.kind = 0;
        this.owner = builder;
        this.view = view;
        this.startTime = startTime;
        this.reverse = reverse;
        this.duration = duration;
        this.scale = scale;
        this.visible = visible;
        this.onEnd = onEnd;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                GrabRedDialog.Builder.postCoinFly(owner, startTime, reverse, duration, scale, visible, onEnd, view);
                return;
            default:
                // Reached only for kind 1, since neither constructor sets any other value.
                GrabRedDialog.Builder.flyCoinsAfterLayout(owner, startTime, reverse, duration, scale, visible, onEnd, view);
                return;
        }
    }
    /**
     * The parameter order alone selects this overload, so moving the view argument changes which
     * method run() calls.
     */
    public AnimatedGrabRunnable(GrabRedDialog.Builder builder, long startTime, boolean reverse, long duration, float scale, boolean visible, Runnable onEnd, View view) {
        this.kind = 1;
        this.owner = builder;
        this.startTime = startTime;
        this.reverse = reverse;
        this.duration = duration;
        this.scale = scale;
        this.visible = visible;
        this.onEnd = onEnd;
        this.view = view;
    }
}
