package com.gardera.daxin.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.gardera.daxin.utils.AvatarColorHelper;
import com.gardera.daxin.utils.PinyinUtils;

/**
 * Round avatar. It shows an image like any ImageView; when it is given a name instead
 * (setText4CircleImage), it draws the name's first character in white on a circle coloured by the
 * name's initial, the same colours AvatarGenerator uses. Setting an image clears the text.
 */
public class CircleTextImage extends AppCompatImageView {

    private String mText;
    private int mCircleColor;
    private Paint mCirclePaint;
    private Paint mTextPaint;

    public CircleTextImage(Context context) {
        this(context, null);
    }

    public CircleTextImage(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleTextImage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mCirclePaint.setStyle(Paint.Style.FILL);
        mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setFakeBoldText(true);
    }

    /**
     * Shows the first character of {@code name} (upper-cased for Latin letters, "#" for an empty
     * name or a symbol) on a coloured circle, in place of any image.
     */
    public void setText4CircleImage(String name) {
        mText = PinyinUtils.getDisplayText(name);
        // The colour follows the first letter, so names with the same initial share a colour.
        mCircleColor = AvatarColorHelper.getColorForLetter(PinyinUtils.getFirstLetter(name));
        // Drops the image first; the override below would otherwise clear the text again.
        super.setImageDrawable(null);
        invalidate();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        // An image (e.g. from Glide) takes over from the text.
        if (drawable != null) {
            mText = null;
        }
        super.setImageDrawable(drawable);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // When an image and text are both set, the image wins.
        if (TextUtils.isEmpty(mText) || getDrawable() != null) {
            super.onDraw(canvas);
            return;
        }
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        // The circle fits the smaller side inside the padding; before layout the radius is 0 and
        // nothing is drawn.
        float radius = Math.min(width, height) / 2f;
        if (radius <= 0) {
            return;
        }
        float cx = getPaddingLeft() + width / 2f;
        float cy = getPaddingTop() + height / 2f;
        mCirclePaint.setColor(mCircleColor);
        canvas.drawCircle(cx, cy, radius, mCirclePaint);

        // The text size equals the radius, i.e. half the circle's diameter.
        mTextPaint.setTextSize(radius);
        Paint.FontMetrics metrics = mTextPaint.getFontMetrics();
        // Centres the glyphs vertically. ascent is negative: e.g. ascent -20 and descent 5 put the
        // baseline at cy + 7.5.
        float baseline = cy - (metrics.ascent + metrics.descent) / 2f;
        canvas.drawText(mText, cx, baseline, mTextPaint);
    }

    public static int dpToPx(Context context, int dp) {
        // Rounds to the nearest pixel, e.g. 3 dp at density 2.75 is 8.25 + 0.5, giving 8.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
