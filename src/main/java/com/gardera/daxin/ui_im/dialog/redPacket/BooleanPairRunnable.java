/*
 * Holds two booleans and a target so that a flag-handling call can run later. kind chooses between
 * the handleFlags methods of GrabRedDialog$Builder$10 and RedWarsDialog$Builder$6.
 */
package com.gardera.daxin.ui_im.dialog.redPacket;

public final class BooleanPairRunnable implements Runnable {
    public final int kind;

    public final boolean flagA;

    public final boolean flagB;
    /**
     * Its runtime type must match kind, because run() casts it; a mismatch throws
     * ClassCastException.
     */
    public final Object target;

    public BooleanPairRunnable(int kind, boolean flagA, boolean flagB, Object target) {
        this.kind = kind;
        this.target = target;
        this.flagA = flagA;
        this.flagB = flagB;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                GrabRedDialog$Builder$10.handleFlags((GrabRedDialog$Builder$10) this.target, this.flagA, this.flagB);
                return;
            default:
                // Any kind other than 0 lands here, for example 1 or 5.
                RedWarsDialog$Builder$6.handleFlags((RedWarsDialog$Builder$6) this.target, this.flagA, this.flagB);
                return;
        }
    }
}
