package com.zenlafen.tasm.performance.fsp;

import android.graphics.Bitmap;

import java.util.HashMap;

/**
 * Plain stand-in for the renamed Lynx engine (com.zenlafen, not served): no rendering.
 * Captures what the first screen shows; the stand-in captures nothing. The statics are the
 * engine's deferred capture steps that the app's dispatcher runnables call.
 */
public class MeaningfulContentSnapshot {

    /** Deferred report of a capture's data; nothing is captured. */
    public static void a(long value, HashMap<?, ?> data) {
    }

    /** Deferred handling of a captured bitmap; nothing is captured. */
    public static void b(Bitmap bitmap, long value) {
    }
}
