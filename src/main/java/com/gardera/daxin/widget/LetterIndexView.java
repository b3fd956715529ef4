/*
 * Draws a vertical column of index letters and reports which one a finger is over. onMeasure fixes
 * a 30dp row height and a top offset that centers the column, onDraw places each letter in its
 * row, and onTouchEvent maps the touch height back to a row through the same offset and row
 * height, highlighting that row and calling the listener. Drawing and touch both depend on values
 * that only onMeasure sets, so these stay at zero until the first measure that has letters.
 */
package com.gardera.daxin.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.List;

public class LetterIndexView extends View {
    private Paint mPaint;
    private int mTextSize = 14;
    private int mFixedItemHeight = 30;
    private int mItemHeight;
    private int mNormalColor = Color.parseColor("#888888");
    private int mSelectedColor = Color.parseColor("#3F51B5");
    private List<String> mLetters;
    private Context mContext;
    private OnLetterClickListener mListener;
    /**
     * -1 means no letter is highlighted; touch release and cancel reset it to this.
     */
    private int mSelectedPos = -1;

    public interface OnLetterClickListener {
        void onLetterClick(String letter);
    }

    public LetterIndexView(Context context) {
        super(context);
        init();
    }

    public LetterIndexView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setTextSize(sp2px(mTextSize));
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    private int dp2px(int dpVal) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dpVal, getResources().getDisplayMetrics());
    }

    private int sp2px(int spVal) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
                spVal, getResources().getDisplayMetrics());
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int width = measureWidth(widthMeasureSpec);
        int height = measureHeight(heightMeasureSpec);
        setMeasuredDimension(width, height);

        if (mLetters != null && !mLetters.isEmpty()) {
            mItemHeight = dp2px(mFixedItemHeight);
            mTotalLettersHeight = mLetters.size() * mItemHeight;
            // Example: height 1000px, 10 letters and 60px rows (30dp at density 2) give a total of
            // 600 and an offset of 200; with 20 letters the offset is -200 and is clamped to 0, so
            // the column starts at the top and runs past the bottom.
            mTopOffset = (height - mTotalLettersHeight) / 2;
            mTopOffset = Math.max(mTopOffset, 0);
        }
    }

    private int measureWidth(int widthMeasureSpec) {
        int mode = MeasureSpec.getMode(widthMeasureSpec);
        int size = MeasureSpec.getSize(widthMeasureSpec);
        if (mode == MeasureSpec.EXACTLY) {
            return size;
        }
        // Without an exact width the view asks for the width of one "A" plus horizontal padding,
        // capped by the parent in AT_MOST mode.
        float maxLetterWidth = mPaint.measureText("A");
        int desired = (int) (maxLetterWidth + getPaddingLeft() + getPaddingRight());
        if (mode == MeasureSpec.AT_MOST) {
            return Math.min(desired, size);
        }
        return desired;
    }

    private int measureHeight(int heightMeasureSpec) {
        // Height ignores the mode and takes whatever size the parent offers.
        return MeasureSpec.getSize(heightMeasureSpec);
    }

    private int mTopOffset;
    private int mTotalLettersHeight;

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mLetters == null || mLetters.isEmpty()) return;

        int centerX = getWidth() / 2;

        for (int i = 0; i < mLetters.size(); i++) {
            mPaint.setColor(i == mSelectedPos ? mSelectedColor : mNormalColor);

            // 计算绘制位置
            int centerY = mTopOffset + i * mItemHeight + mItemHeight / 2;

            // 精确文字居中
            Paint.FontMetrics fontMetrics = mPaint.getFontMetrics();
            // drawText takes a baseline, so subtracting the midpoint of the font's top and bottom
            // from the row center puts the glyph's vertical center on that row center.
            float baseline = centerY - (fontMetrics.top + fontMetrics.bottom) / 2;

            canvas.drawText(mLetters.get(i), centerX, baseline, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // letters are drawn starting at mTopOffset
                float touchY = event.getY() - mTopOffset;
                // Example: offset 200 and 60px rows map y=330 to 130/60 = row 2; touches above the
                // column give -1 and touches below it give an index past the end, and neither
                // changes the selection.
                int pos = touchY < 0 ? -1 : (int) (touchY / mItemHeight);
                if (mLetters != null && pos >= 0 && pos < mLetters.size()) {
                    mSelectedPos = pos;
                    invalidate();
                    if (mListener != null) {
                        // Fires on every down and move inside the column, so sliding within one
                        // row reports the same letter again.
                        mListener.onLetterClick(mLetters.get(pos));
                    }
                }
                return true;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mSelectedPos = -1;
                invalidate();
                return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Row height and offset are set only in onMeasure, so new letters ask for a new measure.
     */
    public void setLetters(List<String> letters) {
        mLetters = letters;
        requestLayout();
        invalidate();
    }

    public void setOnLetterClickListener(OnLetterClickListener listener) {
        mListener = listener;
    }

    public void setSelectedPos(int pos) {
        mSelectedPos = pos;
        invalidate();
    }
}
