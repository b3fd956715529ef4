package com.opensource.svgaplayer;

/**
 * Stand-in for SVGAPlayer-Android (com.opensource.svgaplayer, not served): a decoded animation. The
 * stand-in keeps no frames, only a plain duration for one loop.
 */
public class SVGAVideoEntity {

    /** How long one loop "plays" in the stand-in. */
    static final long LOOP_DURATION_MS = 1000L;

    SVGAVideoEntity() {
    }

    long getLoopDurationMillis() {
        // Always fixed here, unlike SVGAPlayer, where the frame count and FPS set it.
        return LOOP_DURATION_MS;
    }
}
