/*
 * Animates a batch of coin images flying along a quadratic Bézier arc from one view's center to
 * another's, drawn inside a given container. startCoinFlyAnimation converts both centers into
 * container coordinates, adds count coin ImageViews near the start point, and schedules each
 * flight i times duration milliseconds later. animateCoinToTarget runs a 300 ms position animator
 * whose updates go to updateCoinPosition, alongside rotation and scale animators. It removes the
 * coin when the position animator ends. The coinViews list and the isAnimating flag are shared by
 * these steps: a new batch is refused while one is in flight, and listener callbacks report the
 * start, each arrival and the end.
 */
package com.gardera.daxin.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.gardera.daxin.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 金币飞行动画辅助类
 * 金币沿二次贝塞尔曲线从起始view飞向目标view
 */
public class CoinFlyAnimationHelper {

    private Context context;
    private ViewGroup container;
    /**
     * Coins currently in the container. A coin is added when created and removed when its flight
     * ends, and clearAllCoins empties the list.
     */
    private List<ImageView> coinViews = new ArrayList<>();
    private OnCoinAnimationListener listener;
    /**
     * Set when a batch starts and cleared when the last coin lands or clearAllCoins runs. While it
     * is set, startCoinFlyAnimation ignores new requests.
     */
    private boolean isAnimating = false; // 标记是否正在动画中

    /**
     * With a listener set, onCoinFlyStart comes first, then onCoinArrived as each coin lands.
     * onAllCoinsArrived and onCoinFlyEnd follow once the list is empty.
     */
    public interface OnCoinAnimationListener {
        void onCoinArrived(int index); // 单个金币到达
        void onAllCoinsArrived(); // 所有金币到达
        void onCoinFlyStart();
        void onCoinFlyEnd();
    }

    public void setOnCoinAnimationListener(OnCoinAnimationListener listener) {
        this.listener = listener;
    }

    //构造函数，指定容器
    public CoinFlyAnimationHelper(Context context, ViewGroup container) {
        this.context = context;
        this.container = container;
    }

    /**
     * 开始一次贝塞尔曲线抛物线动画
     * @param startView 起始view
     * @param endView 结束view
     * @param count 金币个数
     * @param duration 相邻金币的启动间隔
     */
    public void startCoinFlyAnimation(View startView, View endView, int count, long duration) {
        // Nothing happens if either view or the container is missing.
        if (startView == null || endView == null || container == null) {
            return;
        }

        // A second call during a batch is dropped, not queued.
        if (isAnimating) {
            return;
        }

        isAnimating = true;

        // 获取起点终点位置
        int[] startLocation = new int[2];
        int[] endLocation = new int[2];
        startView.getLocationOnScreen(startLocation);
        endView.getLocationOnScreen(endLocation);

        // 转换为容器坐标系
        int[] containerLocation = new int[2];
        container.getLocationOnScreen(containerLocation);

        // Each center is the view's screen position, minus the container's screen position, plus
        // half the view's size. Example: a 40 px start view at screen (100, 500) in a container at
        // (0, 80) gives startX = 100 - 0 + 20 = 120 and startY = 500 - 80 + 20 = 440.
        int startX = startLocation[0] - containerLocation[0] + startView.getWidth() / 2;
        int startY = startLocation[1] - containerLocation[1] + startView.getHeight() / 2;
        int endX = endLocation[0] - containerLocation[0] + endView.getWidth() / 2;
        int endY = endLocation[1] - containerLocation[1] + endView.getHeight() / 2;

        // 通知开始
        if (listener != null) {
            listener.onCoinFlyStart();
        }

        // 创建多个金币视图 发射动画
        for (int i = 0; i < count; i++) {
            //每个小金币的views
            final ImageView coinView = createCoinView();
            // Coins are 50 dp square. The layout params are set first because the setX and setY
            // calls below read their width and height.
            coinView.setLayoutParams(new ViewGroup.LayoutParams(
                    dpToPx(50), dpToPx(50)
            ));

            // 设置初始位置（添加小的随机偏移）
            int randomOffsetX = (int) (Math.random() * 40 - 20);
            // Math.random() * 40 - 20 lies from -20 to just under 20, and the int cast truncates
            // toward zero. Each coin therefore starts between -19 and 19 px off the center on each
            // axis.
            int randomOffsetY = (int) (Math.random() * 40 - 20);

            // setX and setY place the top-left corner, so half the coin size is subtracted to
            // center the coin on the offset start point.
            coinView.setX(startX - coinView.getLayoutParams().width / 2 + randomOffsetX);
            coinView.setY(startY - coinView.getLayoutParams().height / 2 + randomOffsetY);

            // 初始状态：显示
            coinView.setScaleX(0.8f);
            coinView.setScaleY(0.8f);
            coinView.setAlpha(1f);
            coinView.setVisibility(View.VISIBLE);

            // 添加到容器
            container.addView(coinView);
            coinView.bringToFront();

            coinViews.add(coinView);

            // Coin i starts after i × duration ms; for example, duration 80 starts three coins at
            // 0, 80 and 160 ms. The index is copied to a final local for the lambda.
            final int index = i;
            // 延迟启动动画
            coinView.postDelayed(() -> {
                animateCoinToTarget(coinView, startX, startY, endX, endY, index, count);
            }, i * duration);
        }
    }

    /**
     * 让金币沿贝塞尔曲线飞向目标点
     */
    private void animateCoinToTarget(ImageView coinView, int startX, int startY,
                                     int endX, int endY, int index, int totalCoins) {
        if (coinView == null) return;

        // 显示
        coinView.setVisibility(View.VISIBLE);
        coinView.bringToFront();

        // 计算中间控制点（抛物线顶点）
        int controlX = (startX + endX) / 2;
        // The control point sits halfway across and 300 px above the higher endpoint, since a
        // smaller y is higher on screen. Example: start (120, 440) and end (600, 100) give control
        // (360, -200).
        int controlY = Math.min(startY, endY) - 300; // 抛物线高度

        // 创建位置动画
        ValueAnimator positionAnimator = ValueAnimator.ofFloat(0f, 1f);
        // Every flight lasts a fixed 300 ms, and the duration argument only spaces the starts. The
        // rotation and scale animators keep the default 300 ms, so all parts end together.
        positionAnimator.setDuration(300);
        positionAnimator.setInterpolator(new DecelerateInterpolator());

        // 创建旋转和缩放动画
        ObjectAnimator rotation = ObjectAnimator.ofFloat(coinView, "rotation", 0f, 1080f);
        // Scale rises from 0.8 to 1.5, falls to 1.0 and ends at 0.6, while the coin turns three
        // full turns (1080 degrees).
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(coinView, "scaleX", 0.8f, 1.5f, 1.0f, 0.6f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(coinView, "scaleY", 0.8f, 1.5f, 1.0f, 0.6f);

        AnimatorSet transformSet = new AnimatorSet();
        transformSet.playTogether(rotation, scaleX, scaleY);

        // 位置更新监听器
        positionAnimator.addUpdateListener(animation -> updateCoinPosition(
                startX, controlX, endX, startY, controlY, endY, coinView, animation
        ));

        // 动画结束监听器
        positionAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // 移除金币视图
                if (coinView.getParent() != null) {
                    // The coin is removed only when the position animator ends. The parent check
                    // skips a coin that is already detached.
                    container.removeView(coinView);
                }

                coinViews.remove(coinView);

                // The flag is cleared as soon as the list empties, even with no listener, so a new
                // batch can start.
                if (coinViews.isEmpty()) isAnimating = false;

                // 通知单个金币到达
                if (listener != null) {
                    // The listener receives the coin's launch index, not its arrival order.
                    listener.onCoinArrived(index);

                    // 如果所有金币都完成了，停止动画
                    if (coinViews.isEmpty()) {
                        isAnimating = false;
                        listener.onAllCoinsArrived();
                        listener.onCoinFlyEnd();
                    }
                }
            }
        });

        // 启动动画
        AnimatorSet coinAnimatorSet = new AnimatorSet();
        coinAnimatorSet.playTogether(positionAnimator, transformSet);
        coinAnimatorSet.start();
    }

    /**
     * 创建金币视图
     */
    private ImageView createCoinView() {
        ImageView coin = new ImageView(context);
        coin.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.icon_transfer_desc_balance));
        // Created hidden; startCoinFlyAnimation makes it visible before adding it to the
        // container.
        coin.setVisibility(View.GONE);
        return coin;
    }

    /**
     * 更新金币位置
     */
    private static void updateCoinPosition(int startX, int controlX, int endX,
                                           int startY, int controlY, int endY,
                                           ImageView coinTarget, ValueAnimator animation) {
        // 二次贝塞尔曲线：B(t) = (1-t)²P0 + 2(1-t)tP1 + t²P2
        float t = (float) animation.getAnimatedValue();
        float oneMinusT = 1 - t;
        float startWeight = oneMinusT * oneMinusT;
        float controlWeight = 2 * oneMinusT * t;
        float endWeight = t * t;

        // t has passed through the DecelerateInterpolator, so the coin moves fast at first and
        // then slows. Example: at t = 0.5 the weights are 0.25, 0.5 and 0.25. With points (120,
        // 440), (360, -200) and (600, 100), that gives x = 30 + 180 + 150 = 360 and y = 110 - 100
        // + 25 = 35.
        float x = startWeight * startX + controlWeight * controlX + endWeight * endX;
        float y = startWeight * startY + controlWeight * controlY + endWeight * endY;

        // The curve point is treated as the coin's center, so half the coin's size is subtracted
        // to get its top-left position.
        coinTarget.setX(x - coinTarget.getWidth() / 2);
        coinTarget.setY(y - coinTarget.getWidth() / 2);

        // 确保金币在最上层
        coinTarget.bringToFront();
    }

    /**
     * dp 转 px
     */
    private int dpToPx(int dp) {
        // Multiplies by the display density and truncates; for example, 50 dp at density 2.75 is
        // 137 px.
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density);
    }

    /**
     * 清理所有动画金币
     */
    public void clearAllCoins() {
        // Removes every tracked coin from the container and resets the flag, so a new batch may
        // start at once.
        isAnimating = false;
        for (ImageView coinView : coinViews) {
            if (coinView.getParent() != null) {
                container.removeView(coinView);
            }
        }
        coinViews.clear();
    }

    /**
     * 获取当前动画中金币数量
     */
    public int getCoinCount() {
        return coinViews.size();
    }

    /**
     * 是否正在动画中
     */
    public boolean isAnimating() {
        return isAnimating;
    }

}
