package com.gardera.daxin.ui_im.activity;

/**
 * 按 mode 分派到 MainActivity$12 的无参任务。
 */
public final class MainTwelveTask implements Runnable {

    public final int mode;
    public final MainActivity$12 owner;

    public MainTwelveTask(MainActivity$12 owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void run() {
        // Mode 0 resets, mode 1 updates, and any other value runs the renew check, all on the same
        // owner.
        switch (mode) {
            case 0:
                MainActivity$12.resetAfterCancel(owner);
                break;

            case 1:
                MainActivity$12.updateAfterCancel(owner);
                break;

            default:
                MainActivity$12.renewCheckAfterCancel(owner);
                break;
        }
    }

}
