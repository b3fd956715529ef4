package com.gardera.daxin.ui_im.activity.chat;

/**
 * The delayed step after a bottom panel (kind 0) or keyboard (any other value) change in
 * ChatDescActivity; both get the new visibility.
 */
public final class BooleanTaskRunnable implements Runnable {
    // 1. declare the selector and the captured values
    public final int kind;
    public final ChatDescActivity activity;
    public final boolean flag;

    // 2. the constructor stores them
    public BooleanTaskRunnable(ChatDescActivity activity, boolean flag, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.flag = flag;
    }

    // 3. pass them to the step chosen by the selector
    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                ChatDescActivity.afterBottomPanelChange(activity, flag);
                break;
            }
            default: {
                ChatDescActivity.afterKeyboardChange(activity, flag);
            }
        }
    }
}
