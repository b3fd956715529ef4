/*
 * Paints a soft white band that sweeps across the view horizontally. Its position comes either
 * from setScanOffset or from a linear ValueAnimator that repeats. The band is a horizontal
 * gradient drawn with a SCREEN transfer mode, and onDraw rebuilds it around translateX on every
 * frame.
 */
package com.gardera.daxin.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import androidx.annotation.Nullable;

public class GlowScanView extends View {

  private Paint paint;
  private ValueAnimator animator;

  // The start that waits for a width, cancelled by stopScanAnimation
  private Runnable pendingStart;

  // X 轴平移距离
  private float translateX = 0;

  // 扫光宽度
  private int scanWidth = 300;

  public GlowScanView(Context context) {
    super(context);
    init();
  }

  public GlowScanView(Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  public GlowScanView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init();
  }

  private void init() {
    paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SCREEN));
    setLayerType(View.LAYER_TYPE_HARDWARE, null);
  }

  @Override
  public void onDraw(Canvas canvas) {
    super.onDraw(canvas);

    if (getWidth() == 0 || getHeight() == 0) {
      return;
    }

    // 颜色（透明→白→透明）
    int[] colors = new int[]{
        0x00FFFFFF,
        0xCCFFFFFF,
        0x00FFFFFF
    };

    // Transparent at both band edges and white at the middle; CLAMP keeps everything outside the
    // band transparent.
    float[] positions = new float[]{0f, 0.5f, 1f};

    // 渐变方向：水平
    LinearGradient gradient = new LinearGradient(
        translateX - scanWidth / 2f, 0,
        translateX + scanWidth / 2f, 0,
        colors,
        positions,
        Shader.TileMode.CLAMP
    );

    paint.setShader(gradient);

    canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
  }

  /** 手动设置扫光位置 */
  public void setScanOffset(float x) {
    translateX = x;
    invalidate();
  }

  /** 设置扫光宽度 */
  public void setScanWidth(int width) {
    // Not redrawn here: the new width shows on the next draw, and a running animation keeps its
    // old start and end values.
    this.scanWidth = width;
  }

  /** 自动循环动画（从左到右） */
  public void startScanAnimation(long duration, int repeat) {
    if (animator != null) {
      animator.cancel();
    }

    // The band starts fully past the left edge and ends fully past the right edge: for a width of
    // 1080 and scanWidth 300, the center runs from -150 to 1230.
    final float start = -scanWidth / 2f;
    final float end = getWidth() + scanWidth / 2f;

    // Before layout the width is 0, so the start is tried again on a later message-queue pass. It
    // is kept in pendingStart so that stopScanAnimation can cancel it.
    if (getWidth() == 0) {
      pendingStart = () -> startScanAnimation(duration, repeat);
      post(pendingStart);
      return;
    }

    animator = ValueAnimator.ofFloat(start, end);
    animator.setDuration(duration);
    animator.setInterpolator(new LinearInterpolator());
    // repeat goes straight to setRepeatCount, so ValueAnimator.INFINITE loops until
    // stopScanAnimation is called.
    animator.setRepeatCount(repeat);
    animator.setRepeatMode(ValueAnimator.RESTART);
    animator.addUpdateListener(animation -> {
      float value = (float) animation.getAnimatedValue();
      setScanOffset(value);
    });
    animator.start();
  }

  @Override
  protected void onDetachedFromWindow() {
    // Stops the animator and any pending retry, so neither keeps running once the view leaves the
    // window.
    stopScanAnimation();
    super.onDetachedFromWindow();
  }

  public void stopScanAnimation() {
    removeCallbacks(pendingStart);
    pendingStart = null;
    if (animator != null) {
      animator.cancel();
      animator = null;
    }
  }
}
