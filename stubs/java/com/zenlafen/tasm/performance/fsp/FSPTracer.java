package com.zenlafen.tasm.performance.fsp;

import java.lang.ref.WeakReference;
import java.util.HashMap;

/** Plain stand-in for the renamed Lynx engine's first-screen tracer (com.zenlafen, not served): nothing is traced. */
public class FSPTracer {

    /** The engine reports timing data here; the stand-in keeps none. */
    public static void a(HashMap<?, ?> timing) {
    }

    /** The engine's deferred snapshot capture; the stand-in captures nothing. */
    public static void b(WeakReference<?> view, IMeaningfulContentSnapshotCaptureHandler handler) {
    }

    /** The engine's deferred snapshot report; the stand-in reports nothing. */
    public static void d(FSPSnapshot snapshot, HashMap<?, ?> data) {
    }

    /** The engine's deferred trace step; the stand-in has nothing to trace. */
    public static void e(FSPTracer tracer) {
    }
}
