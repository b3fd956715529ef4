package com.gardera.daxin.ui_im.activity.chat;

/**
 * The activity field holds a ChatDescActivity$39. Kind 0 calls access$200 and any other value
 * calls access$201, and both get the same flag.
 */
public final class BooleanTaskRunnable implements Runnable {
    // 1. declare the selector and the captured values
    public final int kind;
    public final ChatDescActivity$39 activity;
    public final boolean flag;

    // 2. the constructor stores them
    public BooleanTaskRunnable(ChatDescActivity$39 activity, boolean flag, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.flag = flag;
    }

    // 3. pass them to the lambda body chosen by the selector
    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                ChatDescActivity$39.access$200(activity, flag);
                break;
            }
            default: {
                ChatDescActivity$39.access$201(activity, flag);
            }
        }
    }
}
