package com.gardera.daxin.widget;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Watches the height a layout is offered while it measures (see MeasureLinearLayout). With the
 * window resized for the soft keyboard, a sudden drop in height is the keyboard coming up and a
 * rise is it going down; observers hear each change with the keyboard's height.
 */
public class KeyBoardObservable {

    /** Height changes smaller than this are ordinary layout changes, not the keyboard. */
    private static final float MIN_KEYBOARD_HEIGHT_DP = 80;

    private final List<KeyBoardObserver> mObservers = new ArrayList<>();
    private int mLastHeight;
    private boolean mKeyBoardUp;
    private int mKeyBoardHeight;

    public void register(KeyBoardObserver observer) {
        if (observer != null && !mObservers.contains(observer)) {
            mObservers.add(observer);
        }
    }

    public void unRegister(KeyBoardObserver observer) {
        mObservers.remove(observer);
    }

    /**
     * Call at the start of onMeasure with the height spec the layout is given.
     */
    public void beforeMeasure(Context context, int heightMeasureSpec) {
        int height = View.MeasureSpec.getSize(heightMeasureSpec);
        // A zero size (e.g. an unspecified spec) says nothing about the window and is skipped.
        if (height <= 0) {
            return;
        }
        if (mLastHeight == 0) {
            // The first real height only sets the baseline; nothing is reported.
            mLastHeight = height;
            return;
        }
        int offset = mLastHeight - height;
        if (offset == 0) {
            return;
        }
        float density = context != null
                ? context.getResources().getDisplayMetrics().density
                : Resources.getSystem().getDisplayMetrics().density;
        // The baseline follows every change, even a small one, so offsets always compare
        // consecutive heights.
        mLastHeight = height;
        // E.g. 80 dp at density 3 is 240 px; smaller jumps are not reported.
        if (Math.abs(offset) < MIN_KEYBOARD_HEIGHT_DP * density) {
            return;
        }
        if (offset > 0) {
            mKeyBoardUp = true;
            // E.g. 2000 → 1200 reports up with 800. On the way down the last up height is kept and
            // reported again.
            mKeyBoardHeight = offset;
        } else {
            mKeyBoardUp = false;
        }
        // Observers may unregister while being told.
        for (KeyBoardObserver observer : new ArrayList<>(mObservers)) {
            observer.update(mKeyBoardUp, mKeyBoardHeight);
        }
    }

    public static float dp2px(float dp) {
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }
}
