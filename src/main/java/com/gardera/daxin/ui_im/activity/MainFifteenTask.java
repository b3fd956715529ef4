package com.gardera.daxin.ui_im.activity;

/**
 * 按 mode 分派到 MainActivity$15 的无参任务。
 */
public final class MainFifteenTask implements Runnable {

    public final int mode;
    public final MainActivity$15 owner;

    public MainFifteenTask(MainActivity$15 owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void run() {
        // There are only two outcomes. Mode 0 updates, and every other value runs the renew check
        // on owner.
        switch (mode) {
            case 0:
                MainActivity$15.updateAfterDismiss(owner);
                break;

            default:
                MainActivity$15.renewCheckAfterDismiss(owner);
                break;
        }
    }

}
