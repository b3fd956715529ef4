package com.gardera.daxin.ui_im.activity.chat;

/**
 * This carries the index and the follow-up task of a scroll to a list position. Kind 0 runs the
 * task once the item is laid out (scrolling to it again if it is not), and any other value starts
 * the whole scroll-and-wait over. Both get the same three values.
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

    // 3. pass them to the step chosen by the selector
    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                ChatDescActivity.runScrollToPositionTask(activity, index, task);
                break;
            }
            default: {
                ChatDescActivity.scrollToPositionAndWait3(activity, index, task);
            }
        }
    }
}
