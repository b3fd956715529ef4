// Stand-in for SlantedTextView (com.hjq.widget, not served): a corner ribbon with slanted text.
package com.hjq.widget.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * Draws a ribbon across its top-right corner with the text of {@code android:text} written along
 * it at 45 degrees, in {@code android:textColor} (white by default) and {@code android:textSize}.
 */
public class SlantedTextView extends View {

    private final Paint mRibbonPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();
    private CharSequence mText;

    public SlantedTextView(Context context) {
        this(context, null);
    }

    public SlantedTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlantedTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray array = context.obtainStyledAttributes(attrs,
                new int[] {android.R.attr.textSize, android.R.attr.textColor, android.R.attr.text});
        float defaultSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
                getResources().getDisplayMetrics());
        mTextPaint.setTextSize(array.getDimension(0, defaultSize));
        mTextPaint.setColor(array.getColor(1, 0xFFFFFFFF));
        mText = array.getText(2);
        array.recycle();
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mRibbonPaint.setColor(0xFFFF4444);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth();
        float height = getHeight();
        float band = Math.min(width, height) / 2f;
        // A band between two diagonals across the top-right corner.
        mPath.reset();
        mPath.moveTo(width - 2 * band, 0);
        mPath.lineTo(width - band, 0);
        mPath.lineTo(width, band);
        mPath.lineTo(width, 2 * band);
        mPath.close();
        canvas.drawPath(mPath, mRibbonPaint);
        if (mText == null || mText.length() == 0) {
            return;
        }
        // Centre of the band's middle line, from (width - 1.5 band, 0) to (width, 1.5 band).
        float centerX = width - 0.75f * band;
        float centerY = 0.75f * band;
        canvas.save();
        canvas.rotate(45, centerX, centerY);
        float baseline = centerY - (mTextPaint.descent() + mTextPaint.ascent()) / 2f;
        canvas.drawText(mText.toString(), centerX, baseline, mTextPaint);
        canvas.restore();
    }
}
