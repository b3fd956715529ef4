/*
 * Defers a call that takes an int index plus a second value. The constructor that builds the
 * object sets kind, and run uses kind to cast value back to either a String or a
 * SendPublicRedActivity.
 */
package com.gardera.daxin.ui_im.activity.group;

/**
 * Runs a callback taking an index and a value; the constructor used decides which one.
 */
public final class GroupIntRunnable implements Runnable {
    public final Object value;

    public final int index;

    public final int kind;

    public GroupIntRunnable(final SendPublicRedActivity activity, final int index) {
        super();

        this.index = index;
        this.value = activity;

        // Fixed at 1 so that run treats value as a SendPublicRedActivity, while the other
        // constructor sets 0 for the String case.
        this.kind = 1;
    }

    public GroupIntRunnable(final int index, final String value) {
        super();

        this.kind = 0;

        this.index = index;
        this.value = value;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                final String text = (String) this.value;
                CreateGroupActivity$15.logUploadError(this.index, text);
                break;

            default:
                final SendPublicRedActivity activity = (SendPublicRedActivity) this.value;
                SendPublicRedActivity.invokeShowListGuideAt(activity, this.index);
        }
    }
}
