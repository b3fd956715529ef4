package com.gardera.daxin.ui_im.activity.chat;

/**
 * The two ints are the red packet list type and the retry count, passed on in the order they were
 * stored. Kind 0 retries with the count raised by one, and any other value tries with the count as
 * given.
 */
public final class ChatDescIntRunnable implements Runnable {
    // 1. declare the selector and the captured values
    public final int kind;
    public final ChatDescActivity activity;
    public final int first;
    public final int second;

    // 2. the constructor stores them
    public ChatDescIntRunnable(ChatDescActivity activity, int first, int second, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.first = first;
        this.second = second;
    }

    // 3. pass them to the step chosen by the selector
    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                ChatDescActivity.callTryShowRedListWithRetry(activity, first, second);
                break;
            }
            default: {
                ChatDescActivity.callTryShowRedList(activity, first, second);
            }
        }
    }
}
