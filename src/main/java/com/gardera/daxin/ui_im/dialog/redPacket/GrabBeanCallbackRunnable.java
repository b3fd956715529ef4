/*
 * Captures two GrabRedPacketGroupApi beans, two flags and a follow-up callback for a
 * GrabRedDialog$Builder$6. When run, it hands them all to showAmountAnimated for kind 0, or to
 * showAmountWithFee otherwise. The callback goes on as a GrabBeanFlagsRunnable, which links this
 * step to that class.
 */
package com.gardera.daxin.ui_im.dialog.redPacket;

import com.gardera.daxin.http.api_im.redPacket.GrabRedPacketGroupApi;

public final class GrabBeanCallbackRunnable implements Runnable {
    public final int kind;

    public final GrabRedPacketGroupApi.Bean firstBean;

    public final GrabRedPacketGroupApi.Bean secondBean;

    public final boolean flagA;

    public final boolean flagB;
    /**
     * Declared as Runnable but must be a GrabBeanFlagsRunnable: run() casts it, so any other
     * Runnable throws ClassCastException, while null passes the cast unchanged.
     */
    public final Runnable callback;
    public final GrabRedDialog$Builder$6 owner;

    public GrabBeanCallbackRunnable(GrabRedDialog$Builder$6 owner, GrabRedPacketGroupApi.Bean firstBean, GrabRedPacketGroupApi.Bean secondBean, boolean flagA, boolean flagB, Runnable callback, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.firstBean = firstBean;
        this.secondBean = secondBean;
        this.flagA = flagA;
        this.flagB = flagB;
        this.callback = callback;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                GrabRedDialog$Builder$6.showAmountAnimated(owner, firstBean, secondBean, flagA, flagB, (GrabBeanFlagsRunnable) this.callback);
                return;
            default:
                GrabRedDialog$Builder$6.showAmountWithFee(owner, firstBean, secondBean, flagA, flagB, (GrabBeanFlagsRunnable) this.callback);
                return;
        }
    }
}
