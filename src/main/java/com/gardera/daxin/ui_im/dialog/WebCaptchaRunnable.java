/*
 * Lets four unrelated callbacks share one Runnable type. The integer kind picks which static
 * method is called, and the stored object is cast to the type that method expects.
 */
package com.gardera.daxin.ui_im.dialog;

import android.webkit.WebView;

import com.gardera.daxin.widget.webview.BrowserView;

public final class WebCaptchaRunnable
    implements Runnable {

    /**
     * Its runtime type must match kind: 0 needs a BrowserView, 1 an AppBrowserViewClient, 2 a
     * WebView, and any other value an InputDialog.Builder. A mismatch throws ClassCastException
     * when run executes.
     */
    public final Object object;
    public final int kind;

    public WebCaptchaRunnable(Object object, int kind) {
        this.kind = kind;
        this.object = object;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                BrowserDialog.Builder.AndroidCaptchaInterface.runOnBrowserView((BrowserView) this.object);
                return;
            }
            case 1: {
                BrowserDialog.Builder.AppBrowserViewClient.runPostedTask((BrowserDialog.Builder.AppBrowserViewClient) this.object);
                return;
            }
            case 2: {
                VerifyDialog.Builder.AndroidCaptchaInterface.runOnWebView((WebView) this.object);
                return;
            }
            default: {
                InputDialog.Builder.runPostedAction((InputDialog.Builder) this.object);
            }
        }
    }
}
