/*
 * Defers a call that takes an int. Kind 0 runs a PlaybackTask step with the index, and any other
 * kind applies the index as a badge count on a BadgeManager, so the target's type must match its
 * kind.
 */
package com.gardera.daxin.manager;

public final class SwitchRunnable implements Runnable  {

    public SwitchRunnable(int index, int kind, Object target) {
        this.kind = kind;
        this.target = target;
        this.index = index;
    }

    public final int index;

    public final int kind;

    public final Object target;

    @Override
    public final void run() {
        switch (kind) {
        case 0: MediaManager.PlaybackTask.runStepWithValue((MediaManager.PlaybackTask)target, index); return;
        default: BadgeManager.applyBadgeCount((BadgeManager)target, index); return;
        }
    }
}
