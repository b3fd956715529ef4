// Stand-in for FloatActionButton (com.hjq.widget, not served): a round floating image button.
package com.hjq.widget.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * A clickable image button that floats over the content. Without {@code android:background} it
 * gets a round accent-coloured background. {@link #hide()} and {@link #show()} shrink it away and
 * grow it back (e.g. while a list scrolls) without touching its visibility.
 */
public class FloatActionButton extends AppCompatImageView {

    private static final long ANIM_DURATION = 200;

    public FloatActionButton(Context context) {
        this(context, null);
    }

    public FloatActionButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FloatActionButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (getBackground() == null) {
            GradientDrawable circle = new GradientDrawable();
            circle.setShape(GradientDrawable.OVAL);
            circle.setColor(0xFF5A8DEE);
            setBackground(circle);
        }
        setScaleType(ScaleType.CENTER);
        setClickable(true);
        setFocusable(true);
    }

    /** Grows the button back to full size. */
    public void show() {
        animate().cancel();
        animate().scaleX(1f).scaleY(1f).setDuration(ANIM_DURATION).start();
    }

    /** Shrinks the button away; it keeps its visibility and comes back with {@link #show()}. */
    public void hide() {
        animate().cancel();
        animate().scaleX(0f).scaleY(0f).setDuration(ANIM_DURATION).start();
    }
}
