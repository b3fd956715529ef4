/*
 * Defers one of two instance tasks on a target held as Object: snapping a DraggableHelper to an
 * edge, or running a pending notification on NotificationUtils.
 */
package com.gardera.daxin.utils;

public final class ObjectTaskRunnable implements Runnable {
    public final int variant;
    public final Object target;

    public ObjectTaskRunnable(Object obj, int i) {
        this.variant = i;
        this.target = obj;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // Variant 0 needs a DraggableHelper target; any other value casts the target to
        // NotificationUtils, so a mismatch throws ClassCastException.
        switch (this.variant) {
            case 0:
                DraggableHelper.runSnapToEdge((DraggableHelper) this.target);
                return;
            default:
                NotificationUtils.runPendingNotification((NotificationUtils) this.target);
                return;
        }
    }
}
