package com.gardera.daxin.ui_im.activity.chat;

import android.animation.ValueAnimator;

/**
 * One update listener serves the two balance count-ups of ChatDescActivity. Kind 0 updates the
 * wallet balance, and any other value the return balance.
 */
public final class ChatDescAnimatorListener implements ValueAnimator.AnimatorUpdateListener {
    // 1. declare the selector and the captured activity
    public final int kind;
    public final ChatDescActivity activity;

    // 2. the constructor stores them
    public ChatDescAnimatorListener(ChatDescActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    // 3. pass them to the update step chosen by the selector
    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        switch (kind) {
            case 0: {
                ChatDescActivity.animateConversationStatus(activity, animation);
                break;
            }
            default: {
                ChatDescActivity.onStatusAnimationUpdate(activity, animation);
            }
        }
    }
}
