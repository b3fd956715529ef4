package com.gardera.daxin.ui_im.activity;

/**
 * Deferred start-up work of MainActivity: mode 0 when the user info could not be loaded, any other mode once the
 * IM session is open.
 */
public final class MainNineTask implements Runnable {

    public final int mode;
    public final MainActivity owner;

    public MainNineTask(MainActivity owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void run() {
        // Mode 0 continues without fresh user info. Every other value refreshes the badges.
        switch (mode) {
            case 0:
                MainActivity.onUserInfoFailed(owner);
                break;

            default:
                MainActivity.onImReady(owner);
                break;
        }
    }

}
