/*
 * Runs one of two tasks on a string for the QR scan screen: kind 0 handles text decoded from an
 * image, and any other kind treats the string as an image path to decode.
 */
package com.gardera.daxin.ui_im.activity.setting;

public final class ScanQRTextRunnable
        implements Runnable {

    // Selects which text handler is run
    public final int kind;
    public final ScanQRActivity activity;
    public final String text;

    public ScanQRTextRunnable(ScanQRActivity activity, String text, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.text = text;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                ScanQRActivity.handleDecodedImageText(activity, text);
                break;
            default:
                ScanQRActivity.decodeImageFromPath(activity, text);
                break;
        }
    }
}
