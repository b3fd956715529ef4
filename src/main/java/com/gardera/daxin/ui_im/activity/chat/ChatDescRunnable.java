package com.gardera.daxin.ui_im.activity.chat;

/**
 * Posted work of ChatDescActivity. Kind 0 runs the item guide, 1 retries the draggable-button setup
 * once the container is measured, 2 moves the buttons for an open keyboard or panel, and 3 pads the
 * list below the service menu. Any other value (5 is posted once the TG button shows) sets up the
 * draggable buttons.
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

    // 3. pass the activity to the step chosen by the selector
    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                ChatDescActivity.callShowItemGuide(activity);
                break;
            }
            case 1: {
                ChatDescActivity.callInitDraggableButtons(activity);
                break;
            }
            case 2: {
                ChatDescActivity.callAdjustFloatingButtons(activity);
                break;
            }
            case 3: {
                ChatDescActivity.runAdjustPaddingTask(activity);
                break;
            }
            default: {
                ChatDescActivity.callRefreshDraggableButtons(activity);
            }
        }
    }
}
