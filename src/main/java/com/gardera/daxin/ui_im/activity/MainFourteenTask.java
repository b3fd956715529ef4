package com.gardera.daxin.ui_im.activity;

/**
 * 按 mode 分派到 MainActivity$14 的无参任务。
 */
public final class MainFourteenTask implements Runnable {

    public final int mode;
    public final MainActivity$14 owner;

    public MainFourteenTask(MainActivity$14 owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void run() {
        // Mode 0 resets, mode 1 updates, and any other value runs the renew check, all on the same
        // owner.
        switch (mode) {
            case 0:
                MainActivity$14.resetAfterDismiss(owner);
                break;

            case 1:
                MainActivity$14.updateAfterDismiss(owner);
                break;

            default:
                MainActivity$14.renewCheckAfterDismiss(owner);
                break;
        }
    }

}
