/*
 * Defers one of three SendPublicRedActivity static actions on a stored activity: kind 0 switches
 * the send mode, kind 1 randomizes the dice positions and any other value starts the
 * shake-and-open sequence.
 */
package com.gardera.daxin.ui_im.activity.group;

/**
 * Runs one of several {@link SendPublicRedActivity} actions, chosen by {@code kind}.
 */
public final class SendPublicRedRunnable implements Runnable {
    public final SendPublicRedActivity activity;

    public final int kind;

    public SendPublicRedRunnable(final SendPublicRedActivity activity, final int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                SendPublicRedActivity.invokeSwitchSendMode(this.activity);
                break;

            case 1:
                SendPublicRedActivity.invokeRandomizeDicePositions(this.activity);
                break;

            default:
                // Catches every kind other than 0 and 1, not just 2.
                SendPublicRedActivity.invokeStartShakeAndOpen(this.activity);
        }
    }
}
