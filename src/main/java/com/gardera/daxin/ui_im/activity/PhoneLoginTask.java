package com.gardera.daxin.ui_im.activity;

import com.gardera.daxin.http.api_im.PhoneLoginAPi;

/**
 * 按 mode 分派、携带 PhoneLoginAPi.Bean 参数的任务。
 */
public final class PhoneLoginTask implements Runnable {

    public final int mode;
    public final PhoneLoginAPi.Bean bean;

    /**
     * mode comes first here, unlike most tasks in this package where the target comes first.
     */
    public PhoneLoginTask(int mode, PhoneLoginAPi.Bean bean) {
        this.mode = mode;
        this.bean = bean;
    }

    @Override
    public final void run() {
        // Modes 0 to 2 go to MainActivity$11. Every other value calls
        // MainActivity$9.checkAndShowRenewDialog. The bean is passed through unchanged.
        switch (mode) {
            case 0:
                MainActivity$11.renewCheckAfterConfirm(bean);
                break;

            case 1:
                MainActivity$11.renewCheckAfterCancel(bean);
                break;

            case 2:
                MainActivity$11.renewCheckAfterNext(bean);
                break;

            default:
                MainActivity$9.checkAndShowRenewDialog(bean);
                break;
        }
    }

}
