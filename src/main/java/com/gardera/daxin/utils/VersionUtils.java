package com.gardera.daxin.utils;

import android.content.Context;
import android.os.Build;

/**
 * Checks of the device's Android version against the app's target.
 */
public final class VersionUtils {

    private VersionUtils() {
    }

    /** True when both the device and the app's target are Android 10 (Q) or later: scoped storage. */
    public static boolean isTargetQ(Context context) {
        // Both must hold: an app targeting below Q keeps the old storage behaviour even on a Q
        // device.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                && context.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.Q;
    }
}
