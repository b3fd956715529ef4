package com.gardera.daxin.ui_im.activity;

/**
 * 按 mode 分派到 MainActivity 的启动步骤（第一个弹窗被跳过或取消之后）。
 */
public final class MainTwelveTask implements Runnable {

    public final int mode;
    public final MainActivity owner;

    public MainTwelveTask(MainActivity owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void run() {
        // Mode 0 runs the payment-password prompt, mode 1 the update check, and any other value the
        // renew check, all on the same owner.
        switch (mode) {
            case 0:
                MainActivity.runStartupStep(owner, MainActivity.STEP_RESET);
                break;

            case 1:
                MainActivity.runStartupStep(owner, MainActivity.STEP_UPDATE);
                break;

            default:
                MainActivity.runStartupStep(owner, MainActivity.STEP_RENEW);
                break;
        }
    }

}
