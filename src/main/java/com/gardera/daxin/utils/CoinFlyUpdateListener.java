/*
 * Passes each frame of a ValueAnimator to CoinFlyAnimationHelper.updateCoinPosition, together with
 * the start and end coordinates, size and coin view fixed at construction. One listener therefore
 * moves one coin along one fixed path for the life of the animation.
 */
package com.gardera.daxin.utils;

import android.animation.ValueAnimator;
import android.widget.ImageView;

/**
 * 金币飞行动画更新监听器
 */
public final class CoinFlyUpdateListener implements ValueAnimator.AnimatorUpdateListener {

    public final int startX;
    public final int startY;
    public final int endX;
    public final int endY;
    public final int width;
    public final int height;
    public final ImageView coinView;

    public CoinFlyUpdateListener(ImageView coinView, int startX, int startY, int endX, int endY,
                                 int width, int height) {
        // 初始化 final 字段
        this.startX = startX;
        this.startY = startY;
        this.endX = endX;
        this.endY = endY;
        this.width = width;
        this.height = height;
        this.coinView = coinView;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        // Runs on every animation frame and passes the animator on, so the helper can read the
        // current animated value.
        CoinFlyAnimationHelper.updateCoinPosition(startX, startY, endX, endY, width, height, coinView, animation);
    }
}
