/*
 * Wraps a target object and a kind number so that one of three group screen callbacks can run
 * later as a plain Runnable. The run method casts the target to whatever type the chosen branch
 * expects.
 */
package com.gardera.daxin.ui_im.activity.group;

/**
 * Runs one of several group screen callbacks on a single target, chosen by {@code kind}.
 */
public final class GroupCallbackRunnable implements Runnable {
    public final Object target;

    public final int kind;

    public GroupCallbackRunnable(final Object target, final int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                CreateGroupActivity.showCropFailToast((CreateGroupActivity) this.target);
                break;

            case 1:
                CreateGroupActivity.logUploadFailure((Exception) this.target);
                break;

            default:
                // Any kind other than 0 or 1 lands here, so the target must then be a
                // GroupQrcodeActivity or the cast throws ClassCastException.
                GroupQrcodeActivity.captureAndSaveScreenshot((GroupQrcodeActivity) this.target);
        }
    }
}
