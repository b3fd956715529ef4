/*
 * Captures three flags and a CustodyMsg, so AutoGrabManager$1.handleCustodyMsg can be invoked
 * later with exactly those values. All fields are final and fixed at construction.
 */
package com.gardera.daxin.manager;

import com.gardera.daxin.ui_im.entity.CustodyMsg;

public final class AutoGrabRunnable implements Runnable {
    public final boolean first;
    public final AutoGrabManager$1 owner;
    public final CustodyMsg msg;
    public final boolean second;
    public final boolean target;

    /**
     * The flags are kept in order: z becomes first, z2 second and z3 target, and run passes them
     * on in that same order.
     */
    public AutoGrabRunnable(AutoGrabManager$1 autoGrabManager$1, boolean z, boolean z2, boolean z3, CustodyMsg custodyMsg) {
        this.owner = autoGrabManager$1;
        this.first = z;
        this.second = z2;
        this.target = z3;
        this.msg = custodyMsg;
    }

    @Override // java.lang.Runnable
    public final void run() {
        boolean z = this.target;
        CustodyMsg custodyMsg = this.msg;
        AutoGrabManager$1.handleCustodyMsg(this.owner, this.first, this.second, z, custodyMsg);
    }
}
