// Stand-in for ClearEditText (com.hjq.widget, not served): an edit text with a clear button at its end.
package com.hjq.widget.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;

/**
 * An edit text that shows a clear icon at its end while it has focus and holds text; a tap on the
 * icon empties the field. An end drawable set in XML shows while the clear icon is hidden.
 */
public class ClearEditText extends AppCompatEditText {

    private Drawable mClearDrawable;
    private Drawable mEndDrawable;
    private boolean mClearShown;

    public ClearEditText(Context context) {
        this(context, null);
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ClearEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        mEndDrawable = getCompoundDrawablesRelative()[2];
        mClearDrawable = ContextCompat.getDrawable(context, android.R.drawable.ic_menu_close_clear_cancel).mutate();
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20,
                getResources().getDisplayMetrics());
        mClearDrawable.setBounds(0, 0, size, size);
        addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateClearIcon();
            }
        });
        updateClearIcon();
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        updateClearIcon();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mClearShown && isOnClearIcon(event.getX())) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                setText("");
            }
            return true;
        }
        return super.onTouchEvent(event);
    }

    private boolean isOnClearIcon(float x) {
        if (getLayoutDirection() == LAYOUT_DIRECTION_RTL) {
            return x <= getTotalPaddingLeft();
        }
        return x >= getWidth() - getTotalPaddingRight();
    }

    private void updateClearIcon() {
        if (mClearDrawable == null) {
            // Still inside the super constructor: init() has not run yet.
            return;
        }
        boolean show = isFocused() && getText() != null && getText().length() > 0;
        if (show == mClearShown) {
            return;
        }
        mClearShown = show;
        Drawable[] drawables = getCompoundDrawablesRelative();
        setCompoundDrawablesRelative(drawables[0], drawables[1], show ? mClearDrawable : mEndDrawable, drawables[3]);
    }
}
