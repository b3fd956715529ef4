package com.gardera.daxin.ui_im.im;

/**
 * The constructor takes value first, then action. Action 0 goes to BusinessListenerImpl and any other to
 * ConversationListenerImpl.
 */
public final class IntActionRunnable implements Runnable {
    public final int action;
    public final int value;

    public IntActionRunnable(int value, int action) {
        this.action = action;
        this.value = value;
    }

    @Override
    public final void run() {
        switch (this.action) {
            case 0:
                BusinessListenerImpl.e(this.value);

                break;

            default:
                ConversationListenerImpl.a(this.value);

                break;
        }
    }
}
