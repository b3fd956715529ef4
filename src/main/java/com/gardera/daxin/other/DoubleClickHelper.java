/*
 * Detects a repeated click by keeping the times of the last two calls in one static array shared
 * by all callers and checking whether both fall within a window, 1500 ms by default.
 */
package com.gardera.daxin.other;

import android.os.SystemClock;

/**
 * 快速点击事件处理，避免快速点击导致的问题
 */
public final class DoubleClickHelper {

    private static final long[] TIME_ARRAY = new long[2];

    public static boolean isOnDoubleClick() {
        return isOnDoubleClick(1500);
    }

    public static void reset() {
        TIME_ARRAY[0] = 0;
        TIME_ARRAY[1] = 0;
    }

    public static boolean isOnDoubleClick(int time) {
        // Moves the previous time into slot 0 before storing now in slot 1. For example, calls at
        // 10,000 and 11,000 ms with the default window give 10,000 >= 9,500, so the result is
        // true.
        System.arraycopy(TIME_ARRAY, 1, TIME_ARRAY, 0, TIME_ARRAY.length - 1);
        TIME_ARRAY[TIME_ARRAY.length - 1] = SystemClock.uptimeMillis();
        return TIME_ARRAY[0] >= (SystemClock.uptimeMillis() - time);
    }
}
