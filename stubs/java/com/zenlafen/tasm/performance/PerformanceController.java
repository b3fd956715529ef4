package com.zenlafen.tasm.performance;

import com.zenlafen.tasm.TimingHandler;

import java.util.Map;

/**
 * Plain stand-in for the renamed Lynx engine (com.zenlafen, not served): no rendering.
 * The engine's performance reporter; the stand-in measures and reports nothing. The statics are the
 * engine's deferred report steps that the app's dispatcher runnables call.
 */
public class PerformanceController {

    /** Deferred report of timing values; nothing is reported. */
    public static void b(PerformanceController controller, Map<?, ?> timing) {
    }

    /** Deferred report of extra timing info; nothing is reported. */
    public static void d(PerformanceController controller, TimingHandler.ExtraTimingInfo info) {
    }
}
