package com.opensource.svgaplayer;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Stand-in for SVGAPlayer-Android (com.opensource.svgaplayer, not served): an ImageView that
 * "plays" the {@link SVGADrawable} it holds. Nothing is animated: each loop lasts the entity's plain
 * duration, {@link SVGACallback#onRepeat()} is called between loops and
 * {@link SVGACallback#onFinished()} after the last one. The callback is read when each loop ends,
 * so it may be set after {@link #c()}.
 */
public class SVGAImageView extends ImageView {

    /** Whether {@link #d(boolean)} also drops the drawable (clearsAfterStop); true by default. */
    public boolean c = true;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable loopEnd = this::onLoopEnd;

    private SVGACallback callback;
    private int loops;
    private int loopsPlayed;
    private long loopDuration;
    private boolean playing;
    private int playId;

    public SVGAImageView(Context context) {
        super(context);
    }

    public SVGAImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SVGAImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setCallback(SVGACallback callback) {
        this.callback = callback;
    }

    /** Number of loops to play; 0 or less plays until stopped. */
    public void setLoops(int loops) {
        this.loops = loops;
    }

    /** Starts playing the held {@link SVGADrawable} from its first loop (startAnimation). */
    public void c() {
        stopPlaying();
        Drawable drawable = getDrawable();
        if (!(drawable instanceof SVGADrawable)) {
            return;
        }
        loopDuration = ((SVGADrawable) drawable).getVideoItem().getLoopDurationMillis();
        loopsPlayed = 0;
        playing = true;
        playId++;
        handler.postDelayed(loopEnd, loopDuration);
    }

    /** Stops playing without a callback (stopAnimation); with {@code clear} the drawable is dropped. */
    public void d(boolean clear) {
        stopPlaying();
        if (clear) {
            setImageDrawable(null);
        }
    }

    private void stopPlaying() {
        handler.removeCallbacks(loopEnd);
        playing = false;
    }

    private void onLoopEnd() {
        if (!playing) {
            return;
        }
        loopsPlayed++;
        if (loops > 0 && loopsPlayed >= loops) {
            playing = false;
            if (callback != null) {
                callback.onFinished();
            }
            return;
        }
        int id = playId;
        // Unlike SVGAPlayer, which reports each frame through onStep, this view only ever calls
        // onRepeat and onFinished, never onStep or onPause.
        if (callback != null) {
            callback.onRepeat();
        }
        if (playing && id == playId) {
            handler.postDelayed(loopEnd, loopDuration);
        }
    }
}
