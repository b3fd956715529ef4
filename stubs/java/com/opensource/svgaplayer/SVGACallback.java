package com.opensource.svgaplayer;

/**
 * Stand-in for SVGAPlayer-Android (com.opensource.svgaplayer, not served): playback events of an
 * {@link SVGAImageView}.
 */
public interface SVGACallback {

    void onPause();

    /** All loops have played. */
    void onFinished();

    /** One loop has played and another begins. */
    void onRepeat();

    void onStep(int frame, double percentage);
}
