/*
 * Pairs one grab-result bean with a GrabRedDialog$Builder$6 so that one of five bean steps can run
 * later, among them openPacketById, hideAndDelayedFinish, hideAndDelayedReveal and
 * hideFrontAndOpenPacket.
 */
package com.gardera.daxin.ui_im.dialog.redPacket;

import com.gardera.daxin.http.api_im.redPacket.GrabRedPacketGroupApi;

public final class GrabBeanRunnable implements Runnable {
    public final int kind;

    public final GrabRedPacketGroupApi.Bean bean;
    public final GrabRedDialog$Builder$6 owner;

    /**
     * Kinds 0 to 3 select explicit cases; 4 and every other value fall through to
     * hideFrontAndOpenPacket.
     */
    public GrabBeanRunnable(GrabRedDialog$Builder$6 owner, GrabRedPacketGroupApi.Bean bean, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.bean = bean;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                GrabRedDialog$Builder$6.openPacketById(owner, bean);
                return;
            case 1:
                GrabRedDialog$Builder$6.hideAndDelayedFinish(owner, bean);
                return;
            case 2:
                GrabRedDialog$Builder$6.openPacketWithId(owner, bean);
                return;
            case 3:
                GrabRedDialog$Builder$6.hideAndDelayedReveal(owner, bean);
                return;
            default:
                GrabRedDialog$Builder$6.hideFrontAndOpenPacket(owner, bean);
                return;
        }
    }
}
