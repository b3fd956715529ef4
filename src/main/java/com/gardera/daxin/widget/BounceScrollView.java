package com.gardera.daxin.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import androidx.core.widget.NestedScrollView;

/**
 * ScrollView whose one child can be pulled past the top or bottom edge; it follows the finger at
 * half the distance and springs back on release.
 */
public class BounceScrollView extends NestedScrollView {

    /** Share of the finger's travel the content follows while pulled past an edge. */
    private static final float PULL_RATIO = 0.5f;
    private static final long BACK_DURATION_MS = 300;

    private View mContentView;
    private float mStartY;
    private boolean mCanPullDown;
    private boolean mCanPullUp;
    private boolean mPulled;

    public BounceScrollView(Context context) {
        super(context);
    }

    public BounceScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BounceScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The child is read again on every event, so a replaced child is followed.
        mContentView = getChildCount() > 0 ? getChildAt(0) : null;
        if (mContentView == null) {
            return super.dispatchTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A new touch stops any spring-back still running.
                mContentView.animate().cancel();
                startPull(ev.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mCanPullDown && !mCanPullUp) {
                    // Scrolled to an edge during this gesture: the pull starts from here.
                    startPull(ev.getY());
                    break;
                }
                float delta = ev.getY() - mStartY;
                // Only a pull away from the reached edge moves the content; moving the other way
                // scrolls as usual.
                if ((mCanPullDown && delta > 0) || (mCanPullUp && delta < 0)) {
                    mContentView.setTranslationY(delta * PULL_RATIO);
                    mPulled = true;
                    // Returning without calling super keeps NestedScrollView from scrolling while
                    // the content is pulled.
                    return true;
                }
                if (mPulled) {
                    // Back inside the edge: the content sits normally and scrolling goes on.
                    mContentView.setTranslationY(0);
                    mPulled = false;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mPulled) {
                    mContentView.animate().translationY(0).setDuration(BACK_DURATION_MS).start();
                    mPulled = false;
                }
                mCanPullDown = false;
                mCanPullUp = false;
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    private void startPull(float y) {
        mStartY = y;
        mCanPullDown = getScrollY() == 0;
        // True when the child's bottom is inside the view. A child shorter than the view (e.g. 800
        // in 1000 at scrollY 0) can be pulled both ways.
        mCanPullUp = mContentView.getHeight() <= getHeight() + getScrollY();
    }
}
