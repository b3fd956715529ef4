/*
 * Defers one of nine branches calling static methods on BrowserFragment.AndroidCaptchaInterface,
 * ChatFragment, AIFragment or AIMainFragment, each taking the stored target and value. Both are
 * kept as Object and cast per selector, so the pair given to the constructor must match the branch
 * its type picks.
 */
package com.gardera.daxin.ui_im.fragment;

import android.view.View;

import com.gardera.daxin.ui_im.DB.ChatSession;
import com.gardera.daxin.ui_im.DB.DateGroup;

import java.util.List;

public final class MultiTypeRunnable implements Runnable {
    public final int type;
    public final Object target;
    public final Object value;

    public MultiTypeRunnable(int type, Object target, Object value) {
        this.type = type;
        this.target = target;
        this.value = value;
    }

    @Override
    public final void run() {
        switch (type) {
            case 0:
                BrowserFragment.AndroidCaptchaInterface.openUrlOnMainThread((BrowserFragment.AndroidCaptchaInterface) target, (String) value);
                return;
            case 1:
                // Selectors 1 and 2 make the identical call, so either value applies the list to
                // the ChatFragment the same way.
                ChatFragment.applyChatListItems((ChatFragment) target, (List) value);
                return;
            case 2:
                ChatFragment.applyChatListItems((ChatFragment) target, (List) value);
                return;
            case 3:
                AIFragment.messagesLoaded((AIFragment) target, (List) value);
                return;
            case 4:
                AIFragment.sessionDeleted((AIFragment) target, (ChatSession) value);
                return;
            case 5:
                AIFragment.onNavigationMeasured((AIFragment) target, (View) value);
                return;
            case 6:
                AIFragment.logPositions((AIFragment) target, (String) value);
                return;
            case 7:
                AIMainFragment.deleteDateSessionsFor((AIMainFragment) target, (DateGroup) value);
                return;
            // Any selector outside 0 to 7, for example 8 or -1, needs an AIMainFragment target and
            // a ChatSession value.
            default:
                AIMainFragment.deleteSessionInBackground((AIMainFragment) target, (ChatSession) value);
                return;
        }
    }
}
