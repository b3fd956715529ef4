/*
 * Wraps a ChatFragment and a selector so that one of two static ChatFragment helpers runs on
 * whatever thread later executes this Runnable.
 */
package com.gardera.daxin.ui_im.fragment;

public final class ChatFragmentRunnable implements Runnable {
    public final int type;
    public final ChatFragment fragment;

    public ChatFragmentRunnable(ChatFragment fragment, int type) {
        this.type = type;
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        // 0 calls sendSystemCountEvents; every other value falls through to notifyAdapterChanged.
        switch (type) {
            case 0:
                ChatFragment.sendSystemCountEvents(fragment);
                return;
            default:
                ChatFragment.notifyAdapterChanged(fragment);
                return;
        }
    }
}
