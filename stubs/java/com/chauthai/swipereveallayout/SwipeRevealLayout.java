package com.chauthai.swipereveallayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Stand-in for SwipeRevealLayout (com.chauthai.swipereveallayout, not served): a row whose main
 * view slides left to reveal a menu behind it. Children: the first is the menu, laid out against
 * the right edge; the last is the main view, which covers it while closed. A horizontal drag past
 * half the menu's width opens the row, a shorter one closes it; taps pass through to the children.
 */
public class SwipeRevealLayout extends FrameLayout {

    /** Told when a drag or a call opens or closes the row ({@link ViewBinderHelper} listens). */
    interface StateListener {
        void onStateChanged(SwipeRevealLayout layout, boolean opened);
    }

    private final int touchSlop;
    private boolean lockDrag;
    private boolean opened;
    private boolean dragging;
    private float downX;
    private float downY;
    private float startOffset;
    private StateListener stateListener;

    public SwipeRevealLayout(Context context) {
        this(context, null);
    }

    public SwipeRevealLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeRevealLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /** With {@code true} the row cannot be dragged open or closed by touch. */
    public void setLockDrag(boolean lock) {
        lockDrag = lock;
    }

    void setStateListener(StateListener listener) {
        stateListener = listener;
    }

    /** Opens the row (no animation in the stand-in). */
    void open() {
        setOpened(true);
    }

    /** Closes the row (no animation in the stand-in). */
    void close() {
        setOpened(false);
    }

    private void setOpened(boolean open) {
        View main = mainView();
        if (main != null) {
            main.setTranslationX(open ? -menuWidth() : 0f);
        }
        if (opened != open) {
            opened = open;
            if (stateListener != null) {
                stateListener.onStateChanged(this, open);
            }
        }
    }

    private View mainView() {
        return getChildCount() >= 2 ? getChildAt(getChildCount() - 1) : null;
    }

    private int menuWidth() {
        return getChildCount() >= 2 ? getChildAt(0).getWidth() : 0;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (getChildCount() >= 2) {
            View menu = getChildAt(0);
            int width = menu.getMeasuredWidth();
            int menuRight = right - left - getPaddingRight();
            menu.layout(menuRight - width, menu.getTop(), menuRight, menu.getBottom());
            View main = mainView();
            main.setTranslationX(opened ? -width : 0f);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (lockDrag || mainView() == null) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                startOffset = mainView().getTranslationX();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - downX;
                float dy = event.getY() - downY;
                if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
                    dragging = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (lockDrag || mainView() == null) {
            return super.onTouchEvent(event);
        }
        int width = menuWidth();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                startOffset = mainView().getTranslationX();
                return true;
            case MotionEvent.ACTION_MOVE:
                float offset = Math.max(-width, Math.min(0f, startOffset + event.getX() - downX));
                mainView().setTranslationX(offset);
                dragging = true;
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    setOpened(-mainView().getTranslationX() > width / 2f);
                    dragging = false;
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
