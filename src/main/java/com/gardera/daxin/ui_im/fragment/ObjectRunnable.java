/*
 * Runs one of three static calls later with a single stored target, cast to the class the selector
 * requires.
 */
package com.gardera.daxin.ui_im.fragment;

import com.gardera.daxin.widget.webview.BrowserView;

public final class ObjectRunnable implements Runnable {
    public final int type;
    public final Object target;

    public ObjectRunnable(Object target, int type) {
        this.type = type;
        this.target = target;
    }

    @Override
    public final void run() {
        // 0 expects an AskAIHttpListener, 1 an AndroidCaptchaInterface, and any other value a
        // BrowserView, which is passed to a static method of AndroidCaptchaInterface.
        switch (type) {
            case 0:
                AskAIHttpListener.triggerHistoryReload((AskAIHttpListener) target);
                return;
            case 1:
                BrowserFragment.AndroidCaptchaInterface.showChargePopup((BrowserFragment.AndroidCaptchaInterface) target);
                return;
            default:
                BrowserFragment.AndroidCaptchaInterface.requestClearWebCache((BrowserView) target);
                return;
        }
    }
}
