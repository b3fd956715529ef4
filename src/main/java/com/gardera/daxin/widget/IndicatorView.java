/*
 * Draws one dot per page in a horizontal row centred in the padded area, with the dot of the
 * current page in a darker colour. setIndicatorCount sets how many dots there are and asks for a
 * new layout, and setCurrentIndicator moves the highlight. onMeasure asks for exactly the width of
 * the dots plus the gaps between them, and onDraw places the dots left to right from a centred
 * starting point.
 */
package com.gardera.daxin.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of page dots, centred, with the current page's dot darker (e.g. under the emoji pager).
 */
public class IndicatorView extends View {

    private static final int DOT_SIZE_DP = 6;
    private static final int DOT_GAP_DP = 8;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int mNormalColor = Color.parseColor("#CCCCCC");
    private final int mSelectedColor = Color.parseColor("#666666");
    private final float mDotSize;
    private final float mDotGap;
    private int mCount;
    private int mCurrent;

    public IndicatorView(Context context) {
        this(context, null);
    }

    public IndicatorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        // Sizes are converted from dp once, at construction. At density 2 each dot is 12 px wide
        // and the gaps are 16 px.
        mDotSize = DOT_SIZE_DP * density;
        mDotGap = DOT_GAP_DP * density;
    }

    public void setIndicatorCount(int count) {
        // A negative count becomes 0. The highlight goes back to the first dot when it would fall
        // outside the new count: with current 4 and a new count of 3, current becomes 0.
        mCount = Math.max(0, count);
        if (mCurrent >= mCount) {
            mCurrent = 0;
        }
        // requestLayout is needed because the measured width depends on the count.
        requestLayout();
        invalidate();
    }

    public void setCurrentIndicator(int position) {
        // Positions outside the range are ignored, so mCurrent stays below mCount whenever there
        // are dots.
        if (position < 0 || position >= mCount) {
            return;
        }
        mCurrent = position;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The wanted width is the dots plus the gaps between them. For 3 dots at density 2 that is
        // 3*12 + 2*16 = 68 px plus padding, and resolveSize then fits it to the parent's spec.
        int width = (int) Math.ceil(mCount * mDotSize + Math.max(0, mCount - 1) * mDotGap)
                + getPaddingLeft() + getPaddingRight();
        int height = (int) Math.ceil(mDotSize) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mCount <= 1) {
            // One page needs no indicator.
            return;
        }
        float total = mCount * mDotSize + (mCount - 1) * mDotGap;
        float contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        // x starts at the centre of the first dot: the left padding, plus half the spare room,
        // plus half a dot. When the view is narrower than the row, the spare room is negative and
        // the row overflows equally on both sides.
        float x = getPaddingLeft() + (contentWidth - total) / 2f + mDotSize / 2f;
        float y = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        for (int i = 0; i < mCount; i++) {
            mPaint.setColor(i == mCurrent ? mSelectedColor : mNormalColor);
            canvas.drawCircle(x, y, mDotSize / 2f, mPaint);
            // Each step moves one dot width plus one gap to the next centre.
            x += mDotSize + mDotGap;
        }
    }
}
