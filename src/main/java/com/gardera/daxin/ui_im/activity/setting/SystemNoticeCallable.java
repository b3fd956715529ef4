/*
 * Wraps one of two notice tasks as a Callable so that the handler's result is returned to whoever
 * calls it.
 */
package com.gardera.daxin.ui_im.activity.setting;

import java.util.List;
import java.util.concurrent.Callable;

public final class SystemNoticeCallable
        implements Callable {

    // Selects which notice task is called
    public final int kind;
    public final Object target;
    public final String text;

    /**
     * Arguments come as kind, text, target; for kind 0 target is the notice screen, and for any
     * other kind it is a List that is passed along with the text.
     */
    public SystemNoticeCallable(int kind, String text, Object target) {
        this.kind = kind;
        this.target = target;
        this.text = text;
    }

    @Override
    public final Object call() {
        switch (kind) {
            case 0:
                return SystemNoticeActivity.markSingleRead((SystemNoticeActivity) target, text);
            default:
                return SystemNoticeActivity.insertSystemAnnouncements2(text, (List) target);
        }
    }
}
