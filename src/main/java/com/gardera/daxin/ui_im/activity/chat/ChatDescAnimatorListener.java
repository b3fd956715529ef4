package com.gardera.daxin.ui_im.activity.chat;

import android.animation.ValueAnimator;

/**
 * One update listener serves two ChatDescActivity animations. Kind 0 runs the status ellipsis
 * lambda, and any other value runs the ellipsis dots lambda.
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

    // 3. pass them to the lambda body chosen by the selector
    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        switch (kind) {
            case 0: {
                ChatDescActivity.lambda$animateStatusEllipsis$5(activity, animation);
                break;
            }
            default: {
                ChatDescActivity.lambda$animateEllipsisDots$7(activity, animation);
            }
        }
    }
}
