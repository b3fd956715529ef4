/*
 * Defers one of two static steps on a GroupQrcodeActivity$1 instance: kind 0 shows the QR code
 * creation error and any other kind starts the QR code creation task.
 */
package com.gardera.daxin.ui_im.activity.group;

/**
 * Runs one of two QR code steps, chosen by {@code kind}.
 */
public final class GroupQrcodeRunnable implements Runnable {
    public final GroupQrcodeActivity$1 activity;

    public final int kind;

    public GroupQrcodeRunnable(final GroupQrcodeActivity$1 activity, final int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                GroupQrcodeActivity$1.showQRCodeCreateError(this.activity);
                break;

            default:
                GroupQrcodeActivity$1.createQRCodeTask(this.activity);
        }
    }
}
