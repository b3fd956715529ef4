/*
 * Defers an argument-free static call on BrowserFragment.AndroidCaptchaInterface, with the int
 * stored at construction choosing which call.
 */
package com.gardera.daxin.ui_im.fragment;

public final class CaptchaRunnable implements Runnable {
    public final int type;

    public CaptchaRunnable(int type) {
        this.type = type;
    }

    @Override
    public final void run() {
        // Only 0 runs onCaptchaStart; any other value runs onCaptchaFinish.
        switch (type) {
            case 0:
                BrowserFragment.AndroidCaptchaInterface.onCaptchaStart();
                return;
            default:
                BrowserFragment.AndroidCaptchaInterface.onCaptchaFinish();
                return;
        }
    }
}
