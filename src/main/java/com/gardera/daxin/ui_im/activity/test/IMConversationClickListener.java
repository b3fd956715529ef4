/*
 * Sends a click to one of two static methods on IMConversationTestActivity, picked by the integer
 * given at construction: 0 goes to h and any other value goes to g, and each gets the stored
 * activity and the clicked view.
 */
package com.gardera.daxin.ui_im.activity.test;

import android.view.View;

public final class IMConversationClickListener implements View.OnClickListener {
    public final int listenerType;
    public final IMConversationTestActivity activity;

    public IMConversationClickListener(IMConversationTestActivity iMConversationTestActivity, int i) {
        this.listenerType = i;
        this.activity = iMConversationTestActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // The type is fixed when the listener is built, so one instance always goes to the same
        // target; negative numbers and values above 0 all take the default branch.
        switch (this.listenerType) {
            case 0:
                IMConversationTestActivity.h(this.activity, view);
                return;
            default:
                IMConversationTestActivity.g(this.activity, view);
                return;
        }
    }
}
