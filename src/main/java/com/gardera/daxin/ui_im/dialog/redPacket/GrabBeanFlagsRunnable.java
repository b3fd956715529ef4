/*
 * Carries one grab-result bean and three booleans for a GrabRedDialog$Builder$6. When run, it
 * calls applyFlipResult for kind 0, or applyFlipResultAndRefresh for any other kind.
 * GrabBeanCallbackRunnable receives instances of this class as its callback.
 */
package com.gardera.daxin.ui_im.dialog.redPacket;

import com.gardera.daxin.http.api_im.redPacket.GrabRedPacketGroupApi;

public final class GrabBeanFlagsRunnable implements Runnable {
    public final int kind;

    public final GrabRedPacketGroupApi.Bean bean;

    public final boolean flagA;

    public final boolean flagB;
    /**
     * All three flags are forwarded unchanged in A, B, C order, matching the target methods'
     * parameters.
     */
    public final boolean flagC;
    public final GrabRedDialog$Builder$6 owner;

    public GrabBeanFlagsRunnable(GrabRedDialog$Builder$6 owner, GrabRedPacketGroupApi.Bean bean, boolean flagA, boolean flagB, boolean flagC, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.bean = bean;
        this.flagA = flagA;
        this.flagB = flagB;
        this.flagC = flagC;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                GrabRedDialog$Builder$6.applyFlipResult(owner, bean, flagA, flagB, flagC);
                return;
            default:
                GrabRedDialog$Builder$6.applyFlipResultAndRefresh(owner, bean, flagA, flagB, flagC);
                return;
        }
    }
}
