/*
 * Runnable that binds one target object to a numbered no-argument action. run casts target to the
 * type that mode expects and calls the matching static helper: BrowserView for 0, MainActivity for
 * 1 to 5 and 8, the MediaSelectActivity$2 and $3 classes for 6 and 7. Every other mode treats
 * target as a SplashActivity and starts its flow through agreePrivacyAfter.
 */
package com.gardera.daxin.ui_im.activity;

import com.gardera.daxin.widget.webview.BrowserView;

/**
 * 按 mode 分派到对应目标对象的无参任务。
 */
public final class DispatchTask implements Runnable {

    public final int mode;
    public final Object target;

    public DispatchTask(Object target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void run() {
        // Nothing checks that target matches mode, so a mismatch fails with ClassCastException
        // when the task runs. Mode 1 runs the STEP_UPDATE start-up step.
        switch (mode) {
            case 0:
                BrowserActivity.AndroidCaptchaInterface.invokeClearWebCache((BrowserView) target);
                break;

            case 1:
                MainActivity.runStartupStep((MainActivity) target, MainActivity.STEP_UPDATE);
                break;

            case 2:
                MainActivity.createPicSession((MainActivity) target);
                break;

            case 3:
                MainActivity.seekPicSession((MainActivity) target);
                break;

            case 4:
                MainActivity.createTextSession((MainActivity) target);
                break;

            case 5:
                MainActivity.createVoiceSession((MainActivity) target);
                break;

            case 6:
                MediaSelectActivity$2.refreshAfterCapture((MediaSelectActivity$2) target);
                break;

            case 7:
                MediaSelectActivity$3.refreshAfterCapture((MediaSelectActivity$3) target);
                break;

            case 8:
                MediaSelectActivity.refreshMediaGrid((MediaSelectActivity) target);
                break;

            // agreePrivacyAfter is package-private, so this call compiles only from this package.
            default:
                ((SplashActivity) target).agreePrivacyAfter();
                break;
        }
    }

}
