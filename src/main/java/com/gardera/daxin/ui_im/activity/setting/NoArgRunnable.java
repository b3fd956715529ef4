/*
 * Runs one of two tasks that need no target: kind 0 logs a prepare failure for the profile screen,
 * and any other kind posts the guide event for password setup.
 */
package com.gardera.daxin.ui_im.activity.setting;

public final class NoArgRunnable
        implements Runnable {

    // Selects which static task is run
    public final int kind;

    public NoArgRunnable(int kind) {
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                PersonalFileActivity.invokeLogPrepareFailure();
                break;
            default:
                SetPasswordActivity.postShowGuideEvent();
                break;
        }
    }
}
