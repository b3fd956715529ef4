// Stand-in for TitleBar (com.hjq.bar, not served): a FrameLayout with a back view, a centred title and a right view.
package com.hjq.bar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A title bar: a left view showing a back arrow, a bold centred title and a right text view, each
 * reporting clicks to the {@link OnTitleBarListener}. From XML it reads only {@code android:text}
 * (the title); without {@code android:background} it is white. Children declared in XML are laid
 * over it like in any FrameLayout.
 * <p>
 * Minified names the app calls: {@link #e(CharSequence)} sets the title, {@link #c(Drawable)} sets
 * the left icon ({@code null} removes the back arrow).
 */
public class TitleBar extends FrameLayout implements View.OnClickListener {

    private static final int TEXT_COLOR = 0xFF222222;

    private final TextView mLeftView;
    private final TextView mTitleView;
    private final TextView mRightView;

    private OnTitleBarListener mListener;

    public TitleBar(Context context) {
        this(context, null);
    }

    public TitleBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TitleBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        int horizontalPadding = dp(12);

        mLeftView = newTextView(context, 15, Gravity.CENTER_VERTICAL);
        mLeftView.setPadding(horizontalPadding, 0, horizontalPadding, 0);
        mLeftView.setCompoundDrawablePadding(dp(4));
        c(new BackArrowDrawable(TEXT_COLOR, dp(24)));
        addView(mLeftView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT,
                Gravity.START | Gravity.CENTER_VERTICAL));

        mTitleView = newTextView(context, 17, Gravity.CENTER);
        mTitleView.setTypeface(Typeface.DEFAULT_BOLD);
        mTitleView.setEllipsize(TextUtils.TruncateAt.END);
        LayoutParams titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT,
                Gravity.CENTER);
        titleParams.leftMargin = dp(56);
        titleParams.rightMargin = dp(56);
        addView(mTitleView, titleParams);

        mRightView = newTextView(context, 15, Gravity.CENTER_VERTICAL);
        mRightView.setPadding(horizontalPadding, 0, horizontalPadding, 0);
        addView(mRightView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT,
                Gravity.END | Gravity.CENTER_VERTICAL));

        mLeftView.setOnClickListener(this);
        mTitleView.setOnClickListener(this);
        mRightView.setOnClickListener(this);

        // Reads only android:text, as the title; the library's TitleBar also reads its own XML
        // attributes, such as the title, the left and right texts and the left and right icons,
        // which this stub ignores.
        TypedArray array = context.obtainStyledAttributes(attrs, new int[] {android.R.attr.text});
        CharSequence title = array.getText(0);
        array.recycle();
        if (title != null) {
            setTitle(title);
        }
        if (getBackground() == null) {
            setBackgroundColor(0xFFFFFFFF);
        }
        setMinimumHeight(dp(48));
    }

    public TitleBar setOnTitleBarListener(OnTitleBarListener listener) {
        mListener = listener;
        return this;
    }

    @Override
    public void onClick(View view) {
        if (mListener == null) {
            return;
        }
        if (view == mLeftView) {
            mListener.onLeftClick(this);
        } else if (view == mTitleView) {
            mListener.onTitleClick(this);
        } else if (view == mRightView) {
            mListener.onRightClick(this);
        }
    }

    public TitleBar setTitle(CharSequence title) {
        mTitleView.setText(title);
        return this;
    }

    public TitleBar setTitle(int id) {
        return setTitle(getResources().getText(id));
    }

    public CharSequence getTitle() {
        return mTitleView.getText();
    }

    /** Minified name used by the app for {@link #setTitle(CharSequence)}. */
    public TitleBar e(CharSequence title) {
        return setTitle(title);
    }

    /** Minified name used by the app: sets the left (back) icon; {@code null} removes it. */
    public TitleBar c(Drawable drawable) {
        if (drawable != null && drawable.getBounds().isEmpty()) {
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        }
        mLeftView.setCompoundDrawablesRelative(drawable, null, null, null);
        return this;
    }

    public TitleBar setRightTitle(CharSequence text) {
        mRightView.setText(text);
        return this;
    }

    public TextView getLeftView() {
        return mLeftView;
    }

    public TextView getTitleView() {
        return mTitleView;
    }

    public TextView getRightView() {
        return mRightView;
    }

    private static TextView newTextView(Context context, int textSizeSp, int gravity) {
        TextView view = new TextView(context);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeSp);
        view.setTextColor(TEXT_COLOR);
        view.setGravity(gravity);
        view.setSingleLine(true);
        return view;
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }

    /** A "<" chevron, so the bar needs no image resource. */
    private static final class BackArrowDrawable extends Drawable {

        private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Path mPath = new Path();
        private final int mSize;

        BackArrowDrawable(int color, int size) {
            mSize = size;
            mPaint.setColor(color);
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(size / 12f);
            mPaint.setStrokeCap(Paint.Cap.ROUND);
            mPaint.setStrokeJoin(Paint.Join.ROUND);
        }

        @Override
        public void draw(Canvas canvas) {
            float width = getBounds().width();
            float height = getBounds().height();
            mPath.reset();
            mPath.moveTo(getBounds().left + width * 0.62f, getBounds().top + height * 0.2f);
            mPath.lineTo(getBounds().left + width * 0.32f, getBounds().top + height * 0.5f);
            mPath.lineTo(getBounds().left + width * 0.62f, getBounds().top + height * 0.8f);
            canvas.drawPath(mPath, mPaint);
        }

        @Override
        public int getIntrinsicWidth() {
            return mSize;
        }

        @Override
        public int getIntrinsicHeight() {
            return mSize;
        }

        @Override
        public void setAlpha(int alpha) {
            mPaint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            mPaint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
