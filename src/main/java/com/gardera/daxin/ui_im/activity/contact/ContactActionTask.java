/*
 * Packs a PhoneContactActivity$6 callback and an action code into a Runnable, so the matching
 * static call runs later on whichever thread executes it.
 */
package com.gardera.daxin.ui_im.activity.contact;

public final class ContactActionTask implements Runnable {
    public final PhoneContactActivity$6 callback;
    // 0 runs onStart, anything else runs onComplete
    public final int action;

    public ContactActionTask(PhoneContactActivity$6 callback, int action) {
        this.action = action;
        this.callback = callback;
    }

    @Override
    public final void run() {
        switch (this.action) {
            case 0:
                // The return keeps case 0 from falling into onComplete.
                PhoneContactActivity$6.onStart(this.callback);
                return;
            case 1:
            default:
                PhoneContactActivity$6.onComplete(this.callback);
        }
    }
}
