/*
 * Defers delivery of a result value to one of three callbacks. The kind value decides both the
 * callback and the types that target and value are cast to, for example a Bitmap for a ready QR
 * code or an Exception for a failed screenshot.
 */
package com.gardera.daxin.ui_im.activity.group;

import android.graphics.Bitmap;

/**
 * Delivers a result value to the callback selected by {@code kind}.
 */
public final class GroupResultRunnable implements Runnable {
    public final int kind;

    public final Object target;

    public final Object value;

    public GroupResultRunnable(final int kind, final Object target, final Object value) {
        this.kind = kind;
        this.target = target;
        this.value = value;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                CreateGroupActivity$15.handleUploadSuccess((CreateGroupActivity$15) this.target, (String) this.value);
                break;

            case 1:
                GroupQrcodeActivity$1.onQRCodeReady((GroupQrcodeActivity$1) this.target, (Bitmap) this.value);
                break;

            default:
                // Every kind above 1, or below 0, lands here.
                GroupQrcodeActivity.showScreenshotError((GroupQrcodeActivity) this.target, (Exception) this.value);
        }
    }
}
