/*
 * Wraps a list and a string as a Callable so an executor can compute one of two static helpers
 * later and hand back its result.
 */
package com.gardera.daxin.ui_im.fragment;

import java.util.List;
import java.util.concurrent.Callable;

public final class ListStringCallable implements Callable {
    public final int type;
    public final List list;
    public final String text;

    public ListStringCallable(List list, String text, int type) {
        this.type = type;
        this.list = list;
        this.text = text;
    }

    @Override
    public final Object call() {
        // Only 0 uses the ChatFragment helper; every other selector uses MineFragment's. Both take
        // the text before the list, and their return value becomes call()'s result unchanged.
        switch (type) {
            case 0:
                return ChatFragment.insertSystemAnnouncements3(text, list);
            default:
                return MineFragment.insertSystemAnnouncementsSafe(text, list);
        }
    }
}
