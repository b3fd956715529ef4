/*
 * Defers a call on an IMEvent so it can be posted to a thread or handler: action 0 updates the
 * system badge, and any other action sends the event to the main screen.
 */
package com.gardera.daxin.ui_im.im;

public final class IMEventRunnable implements Runnable {
    public final int action;
    public final IMEvent event;

    public IMEventRunnable(IMEvent event, int action) {
        this.action = action;
        this.event = event;
    }

    @Override
    public final void run() {
        switch (action) {
            case 0:
                IMEvent.notifySystemBadge(this.event);

                break;

            default:
                IMEvent.invokeSendEventToMain(this.event);

                break;
        }
    }
}
