/*
 * Defers one of two GroupManagerActivity static actions on a stored activity: kind 0 hides the
 * scroll-to-top button and every other value runs the scroll-to-top check.
 */
package com.gardera.daxin.ui_im.activity.group;

/**
 * Runs one of two {@link GroupManagerActivity} actions, chosen by {@code kind}.
 */
public final class GroupManagerRunnable implements Runnable {
    public final int kind;

    public final GroupManagerActivity activity;

    public GroupManagerRunnable(final GroupManagerActivity activity, final int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                GroupManagerActivity.hideScrollTopButton(this.activity);
                break;

            default:
                // Any kind except 0 ends up here.
                GroupManagerActivity.scrollToTopCheck(this.activity);
        }
    }
}
