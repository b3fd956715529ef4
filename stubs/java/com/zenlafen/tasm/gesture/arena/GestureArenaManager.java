package com.zenlafen.tasm.gesture.arena;

/** Plain stand-in for the renamed Lynx engine's gesture arena (com.zenlafen, not served): no gestures are run. */
public class GestureArenaManager {

    /** The engine's deferred gesture step; the stand-in has no gestures to step. */
    public static void a(GestureArenaManager manager) {
    }
}
