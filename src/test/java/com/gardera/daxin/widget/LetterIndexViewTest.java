/*
 * Checks that LetterIndexView answers touches for letters set after it was laid out, and that the
 * listener receives the letter under the touch.
 */
package com.gardera.daxin.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.gardera.daxin.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The letter column beside a list. */
public class LetterIndexViewTest extends AppTest {

    @Test
    public void lettersThatArriveAfterLayoutAnswerTouches() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        FrameLayout root = new FrameLayout(activity);
        activity.setContentView(root);
        LetterIndexView index = new LetterIndexView(activity);
        root.addView(index, new FrameLayout.LayoutParams(60, 600));
        shadowOf(Looper.getMainLooper()).idle();

        index.setLetters(Arrays.asList("A", "B", "C"));
        shadowOf(Looper.getMainLooper()).idle();
        List<String> touched = new ArrayList<>();
        index.setOnLetterClickListener(touched::add);
        // The touch goes to the middle of the 60 × 600 view. With three letters sharing the
        // height, y = 300 falls in the second band, which is "B".
        index.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 30, index.getHeight() / 2f, 0));

        assertEquals(Arrays.asList("B"), touched);
    }
}
