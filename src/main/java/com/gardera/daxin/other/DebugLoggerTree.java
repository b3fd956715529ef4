package com.gardera.daxin.other;

import android.os.Build;

import org.jetbrains.annotations.NotNull;

import timber.log.Timber;

/**
 * 适用于 Debug 环境并且携带行号
 */

public final class DebugLoggerTree extends Timber.DebugTree {
    /**
     * Log tag limit: "(HomeFragment.java:1024)" has 24 chars and loses its closing parenthesis.
     */
    private static final int MAX_TAG_LENGTH = 23;

    /**
     * Builds the tag as "(FileName:LineNumber)" from the {@code element}.
     */
    @Override
    public String createStackElementTag(@NotNull StackTraceElement element) {
        String tag = "(" + element.getFileName() + ":" + element.getLineNumber() + ")";
        // The tag is only cut below API 26.
        if (tag.length() > MAX_TAG_LENGTH && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return tag.substring(0, MAX_TAG_LENGTH);
        }
        return tag;
    }
}
