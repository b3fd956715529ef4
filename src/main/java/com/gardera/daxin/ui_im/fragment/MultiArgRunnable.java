/*
 * Holds a target and two loosely typed arguments so one of three static calls can run later,
 * casting them per selector. The three-argument constructor is typed for the captcha path. The
 * four-argument one takes its arguments as second and then first, and run() reorders them again
 * for each helper.
 */
package com.gardera.daxin.ui_im.fragment;

import com.gardera.daxin.http.api_im.AIChatApi;

import java.util.List;

public final class MultiArgRunnable implements Runnable {
    public final int type;
    public final Object target;
    public final Object first;
    public final Object second;

    /**
     * Fixed to type 1, so run() always passes both strings to saveBase64Image in the order given
     * here.
     */
    public MultiArgRunnable(BrowserFragment.AndroidCaptchaInterface target, String first, String second) {
        this.type = 1;
        this.target = target;
        this.first = first;
        this.second = second;
    }

    @Override
    public final void run() {
        // Branch 0 passes second before first. For example, constructing with (listener, 0, bean,
        // reason) reaches reportMessage(listener, bean, reason). The default branch likewise
        // expects (chat, 2, list, runnable).
        switch (type) {
            case 0:
                ReportReasonListener.reportMessage((ReportReasonListener) target, (AIChatApi.Bean) second, (String) first);
                return;
            case 1:
                BrowserFragment.AndroidCaptchaInterface.saveBase64Image((BrowserFragment.AndroidCaptchaInterface) target, (String) first, (String) second);
                return;
            default:
                ChatFragment.applyChatListItems((ChatFragment) target, (List) second, (Runnable) first);
                return;
        }
    }

    // the third argument becomes "second", the fourth "first"
    public MultiArgRunnable(Object target, int type, Object second, Object first) {
        this.type = type;
        this.target = target;
        this.first = first;
        this.second = second;
    }
}
