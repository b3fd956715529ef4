package com.gardera.daxin.ui_im.activity.chat;

/**
 * The two ints go to the preloadMoreRedPackets lambdas in the order they were stored. Kind 0 picks
 * lambda 25 and any other value lambda 26.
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

    // 3. pass them to the lambda body chosen by the selector
    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                ChatDescActivity.lambda$preloadMoreRedPackets$25(activity, first, second);
                break;
            }
            default: {
                ChatDescActivity.lambda$preloadMoreRedPackets$26(activity, first, second);
            }
        }
    }
}
