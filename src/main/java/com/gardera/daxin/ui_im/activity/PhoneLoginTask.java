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
        // Modes 0 to 2 follow the three answers of the start-up coupon dialog (confirm, cancel,
        // next); every other value follows the update dialog. Each ends in the VIP renew check on
        // the bean, passed through unchanged.
        switch (mode) {
            case 0:
                MainActivity.checkVipRenew(bean);
                break;

            case 1:
                MainActivity.checkVipRenew(bean);
                break;

            case 2:
                MainActivity.checkVipRenew(bean);
                break;

            default:
                MainActivity.checkVipRenew(bean);
                break;
        }
    }

}
