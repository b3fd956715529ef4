/*
 * Draws letter avatars as bitmaps: a filled circle or rounded rectangle in a background colour,
 * with white text centred on it. generateAvatarFromName takes the colour from AvatarColorHelper
 * for the letter given by PinyinUtils.getFirstLetter, and the text from
 * PinyinUtils.getDisplayText. It then hands both to one of the two drawing methods; the shorter
 * overloads default to a circle of 200 pixels.
 */
package com.gardera.daxin.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;
import android.text.TextPaint;
import android.util.DisplayMetrics;

import androidx.annotation.RequiresApi;

import com.gardera.daxin.app.AppApplication;

public class AvatarGenerator {

    /**
     * Takes the size in dp and converts it to pixels with the application's display density before
     * drawing.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    public static Bitmap createCircleAvatar(String text, int bgColor, int sizeDp) {
        return createCircleAvatarPx(text, bgColor, dpToPx(AppApplication.getInstance(), sizeDp));
    }

    /**
     * RGBA_F16 bitmaps exist only from API 26, which is why this method and its callers require
     * Android O.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    private static Bitmap createCircleAvatarPx(String text, int bgColor, int avatarSize) {
        Bitmap avatar = Bitmap.createBitmap(avatarSize, avatarSize, Bitmap.Config.RGBA_F16);
        Canvas canvas = new Canvas(avatar);

        // 1. 画背景
        Paint bgPaint = new Paint();
        bgPaint.setStyle(Paint.Style.FILL);
        bgPaint.setColor(bgColor);
        bgPaint.setDither(false); // 关闭抖动
        // For an even size such as 200 px the centre is (100, 100) and the radius is 100, so the
        // circle touches all four edges.
        float halfSize = (float) avatarSize / 2;
        int cx = Math.round((float) avatarSize / 2);
        int cy = Math.round((float) avatarSize / 2);
        int r = Math.round(halfSize);
        canvas.drawCircle(cx, cy, r, bgPaint);

        // 2. 画首字母（优化文字渲染）
        if (text != null && !text.isEmpty()) {
            // The whole text string is drawn at half the avatar size; unlike the rounded version,
            // it is not cut to one character.
            Paint textPaint = new Paint();
            textPaint.setColor(Color.WHITE);
            textPaint.setTextSize(avatarSize * 0.5f);
            textPaint.setTextAlign(Paint.Align.CENTER);
            textPaint.setFakeBoldText(true);
            // 关键：关闭文字次像素渲染，避免锯齿
            textPaint.setSubpixelText(false);
            // 可选：添加轻微阴影（增强立体感，不影响锯齿）
            textPaint.setShadowLayer(1.5f, 0.5f, 0.5f, Color.argb(102, 0, 0, 0));

            // 文字垂直居中优化
            Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
            // ascent is negative and descent positive, so subtracting their mean moves the
            // baseline down to centre the glyphs; e.g. cy 100, ascent -40 and descent 10 give a
            // baseline at 115.
            float textY = cy - (fontMetrics.ascent + fontMetrics.descent) / 2f;
            canvas.drawText(text, cx, Math.round(textY), textPaint);

            // 清除阴影（避免影响后续绘制）
            textPaint.clearShadowLayer();
        }

        return avatar;
    }

    /**
     * text must not be null because its length is read; longer text is cut to its first char, and
     * the font size is half the smaller side.
     */
    public static Bitmap createRoundRectAvatar(
            String text,
            int bgColor,
            int width,
            int height,
            float radius
    ) {
        // 1. 创建空白 Bitmap
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        // 2. 绘制圆角矩形背景
        Paint bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bgPaint.setColor(bgColor);
        RectF rectF = new RectF(0, 0, width, height);
        canvas.drawRoundRect(rectF, radius, radius, bgPaint); // 绘制圆角矩形

        // 3. 绘制文字
        Paint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.WHITE);
        // 文字大小取宽高较小值的一半
        textPaint.setTextSize(Math.min(width, height) * 0.5f);
        textPaint.setTextAlign(Paint.Align.CENTER);

        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        // top is negative, so this centres the glyph box vertically; e.g. height 200, top -50 and
        // bottom 13 give a baseline at 118.5.
        float textY = (height - fontMetrics.bottom - fontMetrics.top) / 2f;
        String displayText = text.length() > 1 ? text.substring(0, 1) : text;
        canvas.drawText(displayText, width / 2f, textY, textPaint);

        return bitmap;
    }

    /**
     * The cast truncates, e.g. 45 dp at density 2.75 gives 123.75 and returns 123.
     */
    public static int dpToPx(Context context, int dpValue) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return (int) (dpValue * metrics.density);
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    public static Bitmap generateAvatarFromName(String name, int sizePx, boolean isCircle) {
        String firstLetter = PinyinUtils.getFirstLetter(name);
        int color = AvatarColorHelper.getColorForLetter(firstLetter);
        String displayText = PinyinUtils.getDisplayText(name);
        if (isCircle) {
            return createCircleAvatarPx(displayText, color, sizePx);
        } else {
            // Rounded avatars are square, with a fixed corner radius of 20 pixels whatever sizePx
            // is.
            return createRoundRectAvatar(displayText, color, sizePx, sizePx, 20f);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    public static Bitmap generateAvatarFromName(String name, int sizePx) {
        return generateAvatarFromName(name, sizePx, true);
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    public static Bitmap generateAvatarFromName(String name) {
        return generateAvatarFromName(name, 200, true);
    }
}
