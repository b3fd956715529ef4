package com.gardera.daxin.ui_im.activity;

public final class MainNineTask implements Runnable {

    public final int mode;
    public final MainActivity$9 owner;

    public MainNineTask(MainActivity$9 owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void run() {
        // Mode 0 runs runDeferredAction0. Every other value runs runDeferredAction1.
        switch (mode) {
            case 0:
                MainActivity$9.runDeferredAction0(owner);
                break;

            default:
                MainActivity$9.runDeferredAction1(owner);
                break;
        }
    }

}
