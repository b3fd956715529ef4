/*
 * Customizes the library's black toast style: toasts sit centered with no margins or offsets on a
 * translucent black rounded background, and text size and paddings are read from dimension
 * resources through the given context.
 */
package com.gardera.daxin.other;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;

import com.hjq.toast.style.BlackToastStyle;
import com.gardera.daxin.R;

/**
 *    desc   : Toast 样式
 */
public final class ToastStyle extends BlackToastStyle {

    @Override
    public int getGravity() {
        return Gravity.CENTER;
    }

    @Override
    public float getVerticalMargin() {
        return 0;
    }

    @Override
    public float getHorizontalMargin() {
        return 0;
    }

    @Override
    public int getXOffset() {
        return 0;
    }

    @Override
    public int getYOffset() {
        return 0;
    }

    @Override
    public Drawable getBackgroundDrawable(Context context) {
        GradientDrawable drawable = new GradientDrawable();
        // ARGB value: alpha 0x88 (136 of 255, about 53% opaque) over pure black.
        drawable.setColor(0x88000000);
        // Reuses the button_circle_size dimension as the corner radius, truncated to whole pixels.
        drawable.setCornerRadius(
                (int) context.getResources().getDimension(R.dimen.button_circle_size));
        return drawable;
    }

    @Override
    public int getVerticalPadding(Context context) {
        // getDimension returns pixels as a float; the cast truncates toward zero, so 42.7 becomes
        // 42.
        return (int) context.getResources().getDimension(com.hjq.base.R.dimen.sp_16);
    }

    @Override
    public float getTextSize(Context context) {
        // Kept as a float in pixels, unlike the truncated paddings.
        return context.getResources().getDimension(com.hjq.base.R.dimen.sp_14);
    }

    @Override
    public int getHorizontalPadding(Context context) {
        return (int) context.getResources().getDimension(com.hjq.base.R.dimen.sp_24);
    }
}
