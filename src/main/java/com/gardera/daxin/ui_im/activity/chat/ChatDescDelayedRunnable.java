package com.gardera.daxin.ui_im.activity.chat;

/**
 * This carries the index and the follow-up task for scrollToPositionAndWait. Kind 0 picks lambda
 * 38 and any other value lambda 39, and both get the same three values.
 */
public final class ChatDescDelayedRunnable implements Runnable {
    // 1. declare the selector and the captured values
    public final int kind;
    public final ChatDescActivity activity;
    public final int index;
    public final Runnable task;

    // 2. the constructor stores them
    public ChatDescDelayedRunnable(ChatDescActivity activity, int index, Runnable task, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.index = index;
        this.task = task;
    }

    // 3. pass them to the lambda body chosen by the selector
    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                ChatDescActivity.lambda$scrollToPositionAndWait$38(activity, index, task);
                break;
            }
            default: {
                ChatDescActivity.lambda$scrollToPositionAndWait$39(activity, index, task);
            }
        }
    }
}
