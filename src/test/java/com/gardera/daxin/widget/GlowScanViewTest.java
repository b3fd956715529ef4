/*
 * Checks when GlowScanView's sweep animation does and does not run. The anonymous subclass counts
 * every call to setScanOffset as one animation step. The run helper advances the main looper's
 * fake clock, so the 2 s and 500 ms waits take no real time.
 */
package com.gardera.daxin.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.os.Looper;
import android.widget.FrameLayout;

import com.gardera.daxin.AppTest;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

/** The endless light sweep over a view, and what ends it. */
public class GlowScanViewTest extends AppTest {

    private FrameLayout root;
    private GlowScanView sweep;
    private int steps;

    @Before
    public void setUp() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        root = new FrameLayout(activity);
        activity.setContentView(root);
        sweep = new GlowScanView(activity) {
            @Override
            public void setScanOffset(float x) {
                steps++;
                super.setScanOffset(x);
            }
        };
        root.addView(sweep, new FrameLayout.LayoutParams(200, 50));
    }

    private static void run(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void aSweepStoppedBeforeItsLayoutNeverStarts() {
        // Start and stop both happen before the looper runs, so layout never happens. Even with
        // infinite repeats, two seconds produce no steps.
        sweep.startScanAnimation(1_000, ValueAnimator.INFINITE);
        sweep.stopScanAnimation();
        run(2_000);
        assertEquals(0, steps);
    }

    @Test
    public void aSweepEndsWhenItsViewLeavesTheScreen() {
        // Idling once first lets the view be laid out before the sweep starts.
        run(0);
        sweep.startScanAnimation(600_000, 0);
        int seen = steps;
        // A 600 s duration guarantees the sweep is still running when the view is removed, so any
        // later step would mean it survived detaching.
        root.removeView(sweep);
        run(500);
        assertEquals(seen, steps);
    }
}
