/*
 * Wraps one of two static captcha callbacks on VerifyDialog.Builder.AndroidCaptchaInterface in a
 * Runnable, so the call can be handed to code that runs it later; the kind fixed at construction
 * decides which callback run() performs.
 */
package com.gardera.daxin.ui_im.dialog;

public final class CaptchaActionRunnable implements Runnable {
    /** Selects which captcha callback {@link #run()} performs. */
    public final int kind;
    public final VerifyDialog.Builder.AndroidCaptchaInterface captchaInterface;

    public CaptchaActionRunnable(VerifyDialog.Builder.AndroidCaptchaInterface captchaInterface, int kind) {
        this.kind = kind;
        this.captchaInterface = captchaInterface;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0:
                VerifyDialog.Builder.AndroidCaptchaInterface.dispatchCaptchaResult(captchaInterface);
                break;
            // Any kind other than 0 dispatches the dismiss callback, not just 1.
            default:
                VerifyDialog.Builder.AndroidCaptchaInterface.dispatchCaptchaDismiss(captchaInterface);
                break;
        }
    }
}
