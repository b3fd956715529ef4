package com.gardera.daxin.ui_im.activity;

/**
 * 按 mode 分派到 MainActivity 的启动步骤（支付密码提示关闭之后）。
 */
public final class MainFifteenTask implements Runnable {

    public final int mode;
    public final MainActivity owner;

    public MainFifteenTask(MainActivity owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void run() {
        // There are only two outcomes. Mode 0 runs the update check, and every other value the
        // renew check on owner.
        switch (mode) {
            case 0:
                MainActivity.runStartupStep(owner, MainActivity.STEP_UPDATE);
                break;

            default:
                MainActivity.runStartupStep(owner, MainActivity.STEP_RENEW);
                break;
        }
    }

}
