/*
 * Holds three ints for a GrabRedDialog.Builder and, when run, calls retryExplainTarget for kind 0
 * or findExplainTargetRetry for any other kind.
 */
package com.gardera.daxin.ui_im.dialog.redPacket;

public final class GrabTripleIntRunnable implements Runnable {
    public final int kind;

    public final int first;

    public final int second;
    public final int third;
    public final GrabRedDialog.Builder owner;

    /**
     * The ints are forwarded in first, second, third order, and the kind argument comes after
     * them.
     */
    public GrabTripleIntRunnable(GrabRedDialog.Builder builder, int first, int second, int third, int kind) {
        this.kind = kind;
        this.owner = builder;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                GrabRedDialog.Builder.retryExplainTarget(owner, first, second, third);
                return;
            default:
                GrabRedDialog.Builder.findExplainTargetRetry(owner, first, second, third);
                return;
        }
    }
}
