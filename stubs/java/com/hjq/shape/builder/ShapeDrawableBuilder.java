// Stand-in for ShapeDrawableBuilder (com.hjq.shape, not served): builds a shape view's GradientDrawable background.
package com.hjq.shape.builder;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.util.TypedValue;
import android.view.View;

/**
 * Background builder of a shape view. It starts from the background the view got from XML
 * ({@code android:background}): a shape drawable is copied (keeping its corners, stroke and
 * gradient), a plain colour becomes the solid colour. The setters change only what they name;
 * {@link #intoBackground()} builds a {@link GradientDrawable} from that and sets it on the view.
 * A stroke colour set without a stroke size draws a 1dp stroke. A shadow (colour and size above
 * zero) is drawn as a band of that colour around the shape, moved down by the y offset.
 */
public final class ShapeDrawableBuilder {

    private final View mView;
    private final Drawable mXmlBackground;

    private Integer mSolidColor;
    private Integer mStrokeColor;
    private int mStrokeSize = -1;
    private int mShadowColor;
    private int mShadowSize;
    private int mShadowOffsetY;

    public ShapeDrawableBuilder(View view) {
        mView = view;
        mXmlBackground = view.getBackground();
    }

    public ShapeDrawableBuilder setSolidColor(int color) {
        mSolidColor = color;
        return this;
    }

    public ShapeDrawableBuilder setStrokeColor(int color) {
        mStrokeColor = color;
        return this;
    }

    /** Stroke width in pixels. */
    public ShapeDrawableBuilder setStrokeSize(int size) {
        mStrokeSize = size;
        return this;
    }

    public ShapeDrawableBuilder setShadowColor(int color) {
        mShadowColor = color;
        return this;
    }

    /** Shadow width in pixels. */
    public ShapeDrawableBuilder setShadowSize(int size) {
        mShadowSize = size;
        return this;
    }

    /** Shadow offset downwards in pixels. */
    public ShapeDrawableBuilder setShadowOffsetY(int offsetY) {
        mShadowOffsetY = offsetY;
        return this;
    }

    public void intoBackground() {
        mView.setBackground(buildBackgroundDrawable());
    }

    public Drawable buildBackgroundDrawable() {
        GradientDrawable shape = newBaseShape();
        if (mSolidColor != null) {
            shape.setColor(mSolidColor);
        }
        if (mStrokeColor != null || mStrokeSize >= 0) {
            int size = mStrokeSize >= 0 ? mStrokeSize : (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 1, mView.getResources().getDisplayMetrics());
            shape.setStroke(size, mStrokeColor != null ? mStrokeColor : Color.TRANSPARENT);
        }
        if (mShadowSize <= 0 || Color.alpha(mShadowColor) == 0) {
            return shape;
        }
        GradientDrawable shadow = new GradientDrawable();
        shadow.setShape(shape.getShape());
        shadow.setColor(mShadowColor);
        float[] radii = shape.getCornerRadii();
        if (radii != null) {
            shadow.setCornerRadii(radii);
        } else {
            shadow.setCornerRadius(shape.getCornerRadius());
        }
        LayerDrawable layers = new LayerDrawable(new Drawable[] {shadow, shape});
        layers.setLayerInset(0, 0, mShadowOffsetY, 0, 0);
        layers.setLayerInset(1, mShadowSize, mShadowSize, mShadowSize, mShadowSize + mShadowOffsetY);
        return layers;
    }

    private GradientDrawable newBaseShape() {
        if (mXmlBackground instanceof GradientDrawable && mXmlBackground.getConstantState() != null) {
            return (GradientDrawable) mXmlBackground.getConstantState()
                    .newDrawable(mView.getResources()).mutate();
        }
        GradientDrawable shape = new GradientDrawable();
        if (mXmlBackground instanceof ColorDrawable) {
            shape.setColor(((ColorDrawable) mXmlBackground).getColor());
        }
        return shape;
    }
}
