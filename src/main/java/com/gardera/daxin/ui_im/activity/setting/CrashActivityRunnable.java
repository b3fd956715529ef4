/*
 * Runs one of two tasks on crash details collected in a StringBuilder: kind 0 shows the text on
 * the crash screen, and any other kind shares it.
 */
package com.gardera.daxin.ui_im.activity.setting;

public final class CrashActivityRunnable
        implements Runnable {

    // Selects which crash info handler is run
    public final int kind;
    public final CrashActivity activity;
    public final StringBuilder builder;

    /**
     * The builder is kept by reference, so text appended to it after construction is still seen
     * when run is called.
     */
    public CrashActivityRunnable(CrashActivity activity, StringBuilder builder, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.builder = builder;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                CrashActivity.showErrorInfo(activity, builder);
                break;
            default:
                CrashActivity.shareErrorInfo(activity, builder);
                break;
        }
    }
}
