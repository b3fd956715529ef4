/*
 * Runnable that defers one boolean-carrying call into BrowserActivity. Mode 0 casts target to
 * AndroidCaptchaInterface and hands it to invokeSaveImageResult, and every other mode casts it to
 * BrowserActivity for applyTopNavigationVisible.
 */
package com.gardera.daxin.ui_im.activity;

public final class BrowserCallbackTask implements Runnable {

    public final int mode;
    public final Object target;
    public final boolean flag;

    public BrowserCallbackTask(Object target, int mode, boolean flag) {
        this.mode = mode;
        this.target = target;
        this.flag = flag;
    }

    @Override
    public final void run() {
        // A target of the wrong type for its mode passes the constructor and throws
        // ClassCastException only here.
        switch (mode) {
            case 0:
                BrowserActivity.AndroidCaptchaInterface.invokeSaveImageResult((BrowserActivity.AndroidCaptchaInterface) target, flag);
                break;

            default:
                BrowserActivity.applyTopNavigationVisible((BrowserActivity) target, flag);
                break;
        }
    }

}
