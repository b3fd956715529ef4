package com.gardera.daxin.ui_im.activity.chat;

import java.util.List;

/**
 * Here kind comes first in the constructor. Kind 0 needs a ChatDescActivity$16 and a String, and
 * any other kind needs a RedPacketDescActivity and a List.
 */
public final class DescTaskRunnable implements Runnable {
    // 1. declare the selector and the captured values
    public final int kind;
    public final Object first;
    public final Object second;

    // 2. the constructor stores them
    public DescTaskRunnable(int kind, Object first, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    // 3. pass them to the lambda body chosen by the selector
    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                ChatDescActivity$16.lambda$downAndSaveVideo$34((ChatDescActivity$16) first, (String) second);
                break;
            }
            default: {
                RedPacketDescActivity.lambda$onActivityCreated$4((RedPacketDescActivity) first, (List) second);
            }
        }
    }
}
