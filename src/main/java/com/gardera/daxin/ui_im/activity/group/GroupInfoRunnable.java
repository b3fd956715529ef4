/*
 * Defers one of two GroupInfoActivity static actions on a stored activity: kind 0 selects the
 * scroll-to-top action and any other value selects the hide-fab action.
 */
package com.gardera.daxin.ui_im.activity.group;

/**
 * Runs one of two {@link GroupInfoActivity} actions, chosen by {@code kind}.
 */
public final class GroupInfoRunnable implements Runnable {
    public final int kind;

    public final GroupInfoActivity activity;

    public GroupInfoRunnable(final GroupInfoActivity activity, final int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                GroupInfoActivity.invokeScrollToTopAction(this.activity);
                break;

            default:
                // Reached for every kind other than 0, not only for 1.
                GroupInfoActivity.invokeHideFabAction(this.activity);
        }
    }
}
