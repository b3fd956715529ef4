package com.zenlafen.tasm;

/**
 * Plain stand-in for the renamed Lynx engine (com.zenlafen, not served): no rendering.
 * Holder of the engine's page-timing types.
 */
public class TimingHandler {

    /** Extra timing data reported with a page load; the stand-in records none. */
    public static class ExtraTimingInfo {
    }
}
