/*
 * Runnable that holds a string and an AndroidCaptchaInterface and, when run, passes both to one of
 * that interface's static helpers, chosen by mode.
 */
package com.gardera.daxin.ui_im.activity;

/**
 * 验证码 JS 接口回调任务（mode 0 = invokeOpenUrl，其它 = invokeSaveImage）
 */
public final class CaptchaCallbackTask implements Runnable {

    public final int mode;
    public final BrowserActivity.AndroidCaptchaInterface captchaInterface;
    public final String text;

    public CaptchaCallbackTask(BrowserActivity.AndroidCaptchaInterface captchaInterface, String text, int mode) {
        this.mode = mode;
        this.captchaInterface = captchaInterface;
        this.text = text;
    }

    @Override
    public final void run() {
        // Every non-zero mode reaches invokeSaveImage, not only 1. A null text is passed through
        // to the helper unchanged.
        switch (mode) {
            case 0:
                BrowserActivity.AndroidCaptchaInterface.invokeOpenUrl(captchaInterface, text);
                break;

            default:
                BrowserActivity.AndroidCaptchaInterface.invokeSaveImage(captchaInterface, text);
                break;
        }
    }

}
