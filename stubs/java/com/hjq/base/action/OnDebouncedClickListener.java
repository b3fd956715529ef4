package com.hjq.base.action;

import android.os.SystemClock;
import android.view.View;

/**
 * Stand-in for the AndroidProject base module (com.hjq.base, not served): a click listener that passes on a click
 * only when the previous one was long enough ago, so a double tap acts once.
 */
public abstract class OnDebouncedClickListener implements View.OnClickListener {

    private static final long INTERVAL_MS = 500;

    private long mLastClickTime;

    @Override
    public final void onClick(View view) {
        long now = SystemClock.elapsedRealtime();
        if (now - mLastClickTime < INTERVAL_MS) {
            return;
        }
        mLastClickTime = now;
        onDebouncedClick(view);
    }

    public abstract void onDebouncedClick(View view);
}
