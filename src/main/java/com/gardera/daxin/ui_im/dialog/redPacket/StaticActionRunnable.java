/*
 * Runs one of four static, argument-free tasks chosen by kind. Kinds 0 and 1 run the pending or
 * finished task on GrabRedDialog$Builder$33, and kind 2 and any other value use
 * RedWarsDialog$Builder$24. No reference besides kind is held.
 */
package com.gardera.daxin.ui_im.dialog.redPacket;

public final class StaticActionRunnable implements Runnable {
    public final int kind;

    public StaticActionRunnable(int kind) {
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                GrabRedDialog$Builder$33.runPendingTask();
                return;
            case 1:
                GrabRedDialog$Builder$33.runFinishedTask();
                return;
            case 2:
                // Kind 2 maps to the finished task here, and the default maps to the pending one,
                // the reverse of the order used for kinds 0 and 1.
                RedWarsDialog$Builder$24.runFinishedTask();
                return;
            default:
                RedWarsDialog$Builder$24.runPendingTask();
                return;
        }
    }

}
