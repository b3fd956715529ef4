/*
 * Defers a two-bean step on a GrabRedDialog$Builder$6. Kind 0 calls showAmountThenRun and any
 * other kind calls revealAmountOrAnimate, each with both beans and the one flag.
 */
package com.gardera.daxin.ui_im.dialog.redPacket;

import com.gardera.daxin.http.api_im.redPacket.GrabRedPacketGroupApi;

public final class GrabBeanPairRunnable implements Runnable {
    public final int kind;

    public final GrabRedPacketGroupApi.Bean firstBean;

    /**
     * The two beans keep their order through to the target call, so swapping them at construction
     * swaps them there too.
     */
    public final GrabRedPacketGroupApi.Bean secondBean;

    public final boolean flag;
    public final GrabRedDialog$Builder$6 owner;

    public GrabBeanPairRunnable(GrabRedDialog$Builder$6 owner, GrabRedPacketGroupApi.Bean firstBean, GrabRedPacketGroupApi.Bean secondBean, boolean flag, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.firstBean = firstBean;
        this.secondBean = secondBean;
        this.flag = flag;
    }

    @Override
    public final void run() {
        // kind is final, so an instance posted several times takes the same branch on every run.
        switch (this.kind) {
            case 0:
                GrabRedDialog$Builder$6.showAmountThenRun(owner, firstBean, secondBean, flag);
                return;
            default:
                GrabRedDialog$Builder$6.revealAmountOrAnimate(owner, firstBean, secondBean, flag);
                return;
        }
    }

}
