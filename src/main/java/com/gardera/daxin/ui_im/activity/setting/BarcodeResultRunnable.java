/*
 * Runs a deferred task with one argument, chosen by kind: it delivers a success string, forwards a
 * scanned barcode result, or starts the scan animation on a layout.
 */
package com.gardera.daxin.ui_im.activity.setting;

import android.widget.FrameLayout;

import com.journeyapps.barcodescanner.BarcodeResult;

public final class BarcodeResultRunnable
        implements Runnable {

    // Selects which task is run with the argument
    public final int kind;
    public final Object target;
    public final Object arg;

    public BarcodeResultRunnable(int kind, Object target, Object arg) {
        this.kind = kind;
        this.target = target;
        this.arg = arg;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                PersonalFileActivity$9.invokeOnSuccess(
                        (PersonalFileActivity$9) target, (String) arg);
                break;
            case 1:
                ScanQRActivity$2.dispatchBarcodeResult(
                        (ScanQRActivity$2) target, (BarcodeResult) arg);
                break;
            // Any kind other than 0 or 1 starts the scan animation, so target must be a
            // ScanQRActivity and arg a FrameLayout.
            default:
                ScanQRActivity.beginScanAnimation(
                        (ScanQRActivity) target, (FrameLayout) arg);
                break;
        }
    }
}
