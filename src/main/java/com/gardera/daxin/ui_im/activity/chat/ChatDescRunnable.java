package com.gardera.daxin.ui_im.activity.chat;

/**
 * Kinds 0 to 4 each pick a ChatDescActivity lambda. Any other value runs lambda$onCreate$8, so an
 * unexpected kind runs that body instead of failing.
 */
public final class ChatDescRunnable implements Runnable {
    // 1. declare the selector and the captured activity
    public final int kind;
    public final ChatDescActivity activity;

    // 2. the constructor stores them
    public ChatDescRunnable(ChatDescActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    // 3. pass them to the lambda body chosen by the selector
    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                ChatDescActivity.lambda$initBroadCastHeader$20(activity);
                break;
            }
            case 1: {
                ChatDescActivity.lambda$onCreate$6(activity);
                break;
            }
            case 2: {
                ChatDescActivity.lambda$onCreate$7(activity);
                break;
            }
            case 3: {
                ChatDescActivity.lambda$loadBroadCastList$26(activity);
                break;
            }
            case 4: {
                ChatDescActivity.lambda$loadInitialBroadcasts$28(activity);
                break;
            }
            default: {
                ChatDescActivity.lambda$onCreate$8(activity);
            }
        }
    }
}
