/*
 * Captures a ChatFragment, a string and a selector, and in run() passes the fragment and the
 * string to one of two static ChatFragment helpers.
 */
package com.gardera.daxin.ui_im.fragment;

public final class ChatFragmentStringRunnable implements Runnable {
    public final int type;
    public final ChatFragment fragment;
    public final String text;

    public ChatFragmentStringRunnable(ChatFragment fragment, String text, int type) {
        this.type = type;
        this.fragment = fragment;
        this.text = text;
    }

    @Override
    public final void run() {
        // Selector 0 goes to callGotoGroup and any other value to applyChatItemGuide; both receive
        // the stored text as is.
        switch (type) {
            case 0:
                ChatFragment.callGotoGroup(fragment, text);
                return;
            default:
                ChatFragment.applyChatItemGuide(fragment, text);
                return;
        }
    }
}
