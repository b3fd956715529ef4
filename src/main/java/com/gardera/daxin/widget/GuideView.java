/*
 * Draws a full-screen translucent overlay with rounded holes cut around one or more target views,
 * a pulsing outline around the holes, a white border, an inflated hint panel with text and a next
 * button, a skip button and two optional finger images. Construction runs init, which creates the
 * paints, adds the child views, starts the ripple animator and waits until every target has a
 * size. updateTargetRect then turns target screen positions into the shared rect fields, and
 * updateHintLayoutPosition and updateFingerPositions place the children from those rects. onDraw
 * repaints from the same fields on each animator frame. Fluent setters store settings and, once
 * isLayoutReady is true, recompute geometry through refreshLayout; before that their values are
 * read at first layout.
 */
package com.gardera.daxin.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.hjq.shape.layout.ShapeRelativeLayout;
import com.hjq.shape.view.ShapeButton;
import com.gardera.daxin.R;
import com.gardera.daxin.app.AppApplication;
import com.gardera.daxin.http.glide.GlideApp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Overlay meant to cover a screen. It is clickable, so a tap outside its children is consumed by
 * this view whether it lands in a hole or not; listener callbacks report skip, next and taps
 * inside a hole.
 */
public class GuideView extends FrameLayout {
    // 存储所有目标View
    private List<View> targetViews = new ArrayList<>();
    /**
     * Union of all per-target rects, in screen coordinates minus offsetX/offsetY; empty until
     * updateTargetRect finds at least one measured target.
     */
    private RectF combinedTargetRectF = new RectF();
    /**
     * One rect per measured, non-empty target, in targetViews order; holes, ripples, borders and
     * hit tests use these only when useCombinedMode is true.
     */
    private List<RectF> singleTargetRects = new ArrayList<>();
    /**
     * True draws a separate hole per target; false draws one hole covering the union of all
     * targets.
     */
    private boolean useCombinedMode = false;
    /**
     * Set once every target has reported a layout; setters check it before recomputing geometry.
     */
    private boolean isLayoutReady = false;
    private Paint backgroundPaint;
    private Paint ripplePaint;
    private Paint connectionPaint;
    private Paint dotPaint;
    /**
     * Null while stopped, which setRippleEnabled checks so it never starts a second animator.
     */
    private ValueAnimator rippleAnimator;
    // 水波纹控制参数
    private float rippleMaxDistance = dpToPx(10); // 默认10dp
    /**
     * Number of phase-shifted rings per hole; setRippleLayerCount keeps it between 1 and 5.
     */
    private int rippleLayerCount = 1; // 默认单层

    /**
     * updateTargetRect copies combinedTargetRectF into this, so it serves as the fallback in
     * drawing, hit testing and placement.
     */
    private RectF targetRectF = new RectF();
    /**
     * In dp; converted to pixels on each draw.
     */
    private float cornerRadius = 12;
    private float padding = 8;
    private HintPosition hintPosition = HintPosition.BELOW;
    /**
     * Screen rect of the hint content box, filled in a post after the panel is positioned; the
     * connection line is drawn only when it is non-empty.
     */
    private RectF contentRectF = new RectF();
    private boolean drawConnectionLine = false;
    /**
     * Pixel amounts subtracted from every target's screen position in calculateViewRect.
     */
    private float offsetX = 0;
    private float offsetY = 0;
    private ShapeButton nextButton;
    private LinearLayout hintLayout;
    private TextView tvHint;
    private ImageView ivLine;
    private ShapeRelativeLayout rlGuideContent;
    private View skipButton;
    private OnGuideListener listener;
    private ImageView fingerOnHole;
    private ImageView fingerOnButton;
    /**
     * True while the inflated panel is the REVERSE layout; setHintPosition compares against it to
     * decide whether to re-inflate.
     */
    private boolean isNewLayout = false;
    // 成员变量：缓存属性
    private String cachedHintText;
    private String cachedNextText;
    private boolean cachedShowNextButton = true;

    // 标记属性是否已设置
    private boolean hasSetHintText = false;
    private boolean hasSetNextText = false;


    /**
     * In pixels; -1 means unset, and applyIvLineMargins only overrides margins that are zero or
     * more, leaving the inflated values otherwise.
     */
    private int ivLineMarginLeft = -1;
    private int ivLineMarginTop = -1;
    private int ivLineMarginRight = -1;
    private int ivLineMarginBottom = -1;

    /**
     * Animator value in [0, 1], shared by all rings and holes.
     */
    private float rippleProgress = 0;

    // 挖孔扩展参数
    private float holeLeftMargin = 0;
    private float holeRightMargin = 0;
    private float holeTopMargin = 0;
    private float holeBottomMargin = 0;

    /**
     * In dp; -1 disables a side, and any side set to zero or more switches calculateViewRect into
     * screen mode.
     */
    private float holeScreenLeftMargin = -1;
    private float holeScreenRightMargin = -1;
    private float holeScreenTopMargin = -1;
    private float holeScreenBottomMargin = -1;

    /**
     * Gravity of ivLine inside its LinearLayout parent, applied by applyIvLineMargins and
     * applyIvLineAlignment.
     */
    public enum LineAlignment {
        CENTER,  // 居中（默认）
        START,   // 左对齐
        END      // 右对齐
    }

    /**
     * Used only when placing fingerOnHole.
     */
    public enum FingerPosition {
        BOTTOM_CENTER,  // 底部居中（默认）
        BOTTOM_RIGHT    // 右下角
    }

    private LineAlignment lineAlignment = LineAlignment.CENTER; // 默认居中
    private boolean rippleEnabled = true; // 默认开启水波纹
    private boolean showFingerOnHole = false;    // 是否在挖孔周围显示手指
    private boolean showFingerOnButton = true;   // 是否在按钮旁显示手指
    private FingerPosition fingerPosition = FingerPosition.BOTTOM_CENTER; // 默认底部居中

    // 公有枚举消息位置，供外部调用设置
    public enum HintPosition {
        ABOVE,
        BELOW,
        REVERSE
    }

    /**
     * onSkip comes from the skip button, onNext from the next button and onTargetClick from a
     * touch-down inside a hole; this view never dismisses itself in any of them.
     */
    public interface OnGuideListener {
        void onSkip();

        void onNext();

        void onTargetClick();
    }

    /**
     * Copies the array into a mutable ArrayList, since Arrays.asList alone is fixed-size and
     * addTargetView needs to append.
     */
    public GuideView(@NonNull Context context, View... targetViews) {
        super(context);
        if (targetViews == null || targetViews.length == 0) {
            throw new IllegalArgumentException("targetViews cannot be null or empty");
        }
        this.targetViews = new ArrayList<>(Arrays.asList(targetViews));
        init();
    }

    /**
     * Copies the list, so later changes to the caller's list do not change the targets.
     */
    public GuideView(@NonNull Context context, List<View> targetViews) {
        super(context);
        if (targetViews == null || targetViews.isEmpty()) {
            throw new IllegalArgumentException("targetViews cannot be null or empty");
        }
        this.targetViews = new ArrayList<>(targetViews);
        init();
    }

    /**
     * Wraps one target in a mutable list so addTargetView can extend it.
     */
    public GuideView(@NonNull Context context, @NonNull View targetView) {
        super(context);
        this.targetViews = new ArrayList<>(Arrays.asList(targetView));
        init();
    }

    /**
     * Order matters: skip button, hint panel and fingers must all exist before
     * setupTargetViewListeners, which may position the panel and fingers at once if targets are
     * already measured. hintPosition is still BELOW here, so the first panel is the normal layout.
     */
    private void init() {
        // ViewGroups skip onDraw by default; the overlay, holes and rings are all painted there.
        setWillNotDraw(false);
        // Makes super.onTouchEvent consume taps outside the holes.
        setClickable(true);
        setLayoutParams(new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // The overlay renders in a software layer, so each animator invalidate repaints it on the
        // CPU.
        setLayerType(LAYER_TYPE_SOFTWARE, null);

        backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Translucent black (alpha 0x99 of 0xFF, about 60%).
        backgroundPaint.setColor(0x99000000);

        connectionPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        connectionPaint.setColor(Color.WHITE);
        connectionPaint.setStrokeWidth(dpToPx(2));
        connectionPaint.setStyle(Paint.Style.STROKE);
        // Dashes of 4dp drawn, 4dp gap.
        connectionPaint.setPathEffect(new DashPathEffect(new float[]{dpToPx(4), dpToPx(4)}, 0));

        dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dotPaint.setColor(Color.parseColor("#FCCCB0"));
        dotPaint.setStyle(Paint.Style.FILL);

        ripplePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        ripplePaint.setStyle(Paint.Style.STROKE);
        // Color is read through the application instance, not this view's context.
        ripplePaint.setColor(AppApplication.getInstance().getColor(R.color.im_textColor_FFF5EF));
        ripplePaint.setStrokeWidth(dpToPx(2));

        addGlobalSkipButton();
        addDynamicHintArea();
        addFingerViews();

        // 初始启动水波纹动画（根据rippleEnabled状态）
        if (rippleEnabled) {
            startRippleAnimation();
        }

        setupTargetViewListeners();
    }

    /**
     * Adds 0.5 and truncates, rounding half up for positive input: 10dp at density 2.75 is 27.5 +
     * 0.5 = 28px. Negative input truncates toward zero: -6dp at density 2 gives -12 + 0.5 = -11.5,
     * cast to -11px.
     */
    private int dpToPx(float dp) {
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * If every target already has a size, geometry is applied at once below. Otherwise, at the
     * first unmeasured target, it registers a one-shot global-layout listener on every target and
     * returns; the shared counter reaches the target count only after each listener fired once.
     * With three targets and one unmeasured, all three register and setup runs on the third
     * callback.
     */
    private void setupTargetViewListeners() {
        for (View targetView : targetViews) {
            if (targetView.getWidth() > 0 && targetView.getHeight() > 0) {
                continue;
            }

            // 存在尚未测量的视图时，等待所有目标视图都完成布局
            final int[] listenerCount = {0};
            final int totalTargets = targetViews.size();

            for (final View view : targetViews) {
                view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // Removing itself makes each listener add exactly one to the count.
                        view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        listenerCount[0]++;
                        if (listenerCount[0] == totalTargets) {
                            isLayoutReady = true;
                            updateTargetRect();
                            if (hintLayout != null) {
                                updateHintLayoutPosition();
                                // The panel was inflated INVISIBLE and is shown only now, after it
                                // has its real position.
                                hintLayout.setVisibility(VISIBLE);
                                updateFingerPositions();
                            }
                            invalidate();
                        }
                    }
                });
            }
            // Returning here keeps the outer loop from registering a second set of listeners for
            // another unmeasured target.
            return;
        }

        // Reached only when every target has a nonzero width and height.
        isLayoutReady = true;
        updateTargetRect();
        if (hintLayout != null) {
            updateHintLayoutPosition();
            hintLayout.setVisibility(VISIBLE);
            updateFingerPositions();
        }
        invalidate();
    }

    /**
     * Removes any previous panel, inflates the one matching hintPosition as INVISIBLE, looks up
     * its children and restores cached settings. The new panel is added last, so it sits above the
     * fingers in child order until a bringToFront call reorders them. The field references to the
     * children change with every re-inflation.
     */
    private void addDynamicHintArea() {
        LayoutInflater inflater = LayoutInflater.from(getContext());

        // ABOVE and BELOW share layout_guide_hint; only REVERSE uses the alternate layout.
        int layoutResId = hintPosition == HintPosition.REVERSE ? R.layout.layout_guide_hint_above : R.layout.layout_guide_hint;
        isNewLayout = hintPosition == HintPosition.REVERSE;

        if (hintLayout != null && hintLayout.getParent() != null) {
            removeView(hintLayout);
        }

        // attachToRoot false returns the panel itself, with FrameLayout params from this parent;
        // addView below attaches it. The cast requires the layout root to be a LinearLayout.
        hintLayout = (LinearLayout) inflater.inflate(layoutResId, this, false);
        hintLayout.setVisibility(INVISIBLE);

        rlGuideContent = hintLayout.findViewById(R.id.rl_guide_content);
        tvHint = hintLayout.findViewById(R.id.tv_guide_hint);
        nextButton = hintLayout.findViewById(R.id.sb_guide_next);
        ivLine = hintLayout.findViewById(R.id.iv_line);

        if (ivLine != null) {
            // Flips the line so it points up toward a target lying above the panel.
            if (hintPosition == HintPosition.REVERSE) {
                ivLine.setRotation(180);
            } else {
                ivLine.setRotation(0);
            }
            // 应用连线边距
            applyIvLineMargins();
        }

        // Runs before addView so the replacement panel shows the same texts, button visibility and
        // next-click handler as the old one.
        restoreCachedAttributes();
        addView(hintLayout);
    }

    /**
     * Inflates two separate ImageViews from the same layout and gives each a generated id. They
     * get their image only when updateFingerPositions or positionButtonFinger loads it through
     * Glide.
     */
    private void addFingerViews() {
        LayoutInflater inflater = LayoutInflater.from(getContext());

// 创建用于小区域挖孔的手指
        fingerOnHole = (ImageView) inflater.inflate(R.layout.layout_guide_finger, this, false);
        fingerOnHole.setId(View.generateViewId());
        addView(fingerOnHole);

        // 创建用于Next按钮的手指
        fingerOnButton = (ImageView) inflater.inflate(R.layout.layout_guide_finger, this, false);
        fingerOnButton.setId(View.generateViewId());
        addView(fingerOnButton);

        // 默认置顶，确保在最上层
        fingerOnHole.bringToFront();
        fingerOnButton.bringToFront();
    }

    /**
     * The next-button click handler is reattached only if a listener was already set;
     * setOnGuideListener covers the other order.
     */
    private void restoreCachedAttributes() {
        // 恢复提示文本
        if (hasSetHintText && tvHint != null) {
            tvHint.setText(cachedHintText);
        }

        // 恢复按钮文本
        if (hasSetNextText && nextButton != null) {
            nextButton.setText(cachedNextText);
        }

        if (nextButton != null) {
            // Applied on every restore; the cached default is visible.
            nextButton.setVisibility(cachedShowNextButton ? VISIBLE : GONE);
        }

        if (listener != null && nextButton != null) {
            nextButton.setOnClickListener(v -> notifyNext(listener, v));
        }
    }

    /**
     * Pinned top-right, 90dp from the top and 16dp from the end. It is added once and never
     * re-inflated, so the click handler from setOnGuideListener stays on it.
     */
    private void addGlobalSkipButton() {
        skipButton = LayoutInflater.from(getContext()).inflate(R.layout.layout_guide_skip, this, false);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.TOP | Gravity.END;
        params.topMargin = dpToPx(90);
        params.rightMargin = dpToPx(16);
        skipButton.setLayoutParams(params);
        addView(skipButton);
    }

    /**
     * Builds fresh params each time: full width less 30dp per side, vertical spot from the target
     * rect. At density 2, BELOW with target bottom 400 gives topMargin 400 + 40 = 440. ABOVE with
     * target top 600 and a 300px panel gives 600 - 300 - 40 = 260; anything under 20px (10dp) is
     * raised to 20.
     */
    private void updateHintLayoutPosition() {
        LayoutParams params = new LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.leftMargin = dpToPx(30);
        params.rightMargin = dpToPx(30);

        // Since updateTargetRect copies the union into targetRectF, both choices give the same
        // rect once geometry has run.
        RectF rectF = combinedTargetRectF.isEmpty() ? targetRectF : combinedTargetRectF;

        if (hintPosition == HintPosition.ABOVE || hintPosition == HintPosition.REVERSE) {
            // measure(0, 0) passes UNSPECIFIED for both axes, so the height used is the panel's
            // natural height without the width limit the real layout applies.
            hintLayout.measure(0, 0);
            int hintHeight = hintLayout.getMeasuredHeight();
            params.topMargin = (int) (rectF.top - hintHeight - dpToPx(20));
            // Only the above-target case is clamped, and only at the top; a BELOW panel can extend
            // past the screen bottom.
            if (params.topMargin < dpToPx(10)) {
                params.topMargin = dpToPx(10);
            }
        } else {
            params.topMargin = (int) (rectF.bottom + dpToPx(20));
        }

        hintLayout.setLayoutParams(params);
        // 布局完成后记录提示内容区域在屏幕上的位置
        hintLayout.post(() -> {
            if (rlGuideContent != null) {
                int[] contentLocation = new int[2];
                rlGuideContent.getLocationOnScreen(contentLocation);
                contentRectF.set(contentLocation[0], contentLocation[1],
                        contentLocation[0] + rlGuideContent.getWidth(),
                        contentLocation[1] + rlGuideContent.getHeight());
                invalidate();
            }
        });
    }

    /**
     * Rebuilds all target rects from scratch, skipping null targets, unmeasured ones
     * (calculateViewRect returns null) and empty ones, for example when inward margins make right
     * <= left. Union example: A (10,10,50,50) and B (100,20,150,60) give combined (10,10,150,60).
     */
    private void updateTargetRect() {
        if (targetViews.isEmpty()) {
            return;
        }

        singleTargetRects.clear();
        combinedTargetRectF.setEmpty();

        // Every hole starts 6dp larger than its view on each side before margins apply.
        float outsetPx = dpToPx(6);

        float leftMarginPx = dpToPx(holeLeftMargin);
        float rightMarginPx = dpToPx(holeRightMargin);
        float topMarginPx = dpToPx(holeTopMargin);
        float bottomMarginPx = dpToPx(holeBottomMargin);

        for (View targetView : targetViews) {
            if (targetView == null) continue;
            RectF singleRect = calculateViewRect(targetView, outsetPx, leftMarginPx, topMarginPx, rightMarginPx, bottomMarginPx);
            if (singleRect != null && !singleRect.isEmpty()) {
                singleTargetRects.add(new RectF(singleRect));
                // The first valid rect seeds the union; later ones grow it.
                if (combinedTargetRectF.isEmpty()) {
                    combinedTargetRectF.set(singleRect);
                } else {
                    combinedTargetRectF.union(singleRect);
                }
            }
        }

        // Both branches copy the union, so targetRectF always equals combinedTargetRectF after
        // this method; useCombinedMode affects only drawing and hit testing through
        // singleTargetRects.
        if (!useCombinedMode && singleTargetRects.size() > 1) {
            targetRectF.set(combinedTargetRectF);
        } else {
            targetRectF.set(combinedTargetRectF);
        }
    }

    /**
     * Default mode: outset the view's screen bounds by 6dp, subtract offsets, then apply hole
     * margins. At density 2, a 200x80 view at (100,300) with no margins gives (88,288,312,392); a
     * 5dp left margin moves left to 98. Screen mode: a set left or right value measures from the
     * screen edges and ignores offsetX, while set top or bottom values still shift from the
     * target's outset edges. Sides left at -1 use the normal hole margins.
     */
    private RectF calculateViewRect(View targetView, float outsetPx, float leftMarginPx, float topMarginPx, float rightMarginPx, float bottomMarginPx) {
        int[] location = new int[2];
        targetView.getLocationOnScreen(location);

        int width = targetView.getWidth();
        int height = targetView.getHeight();

        // Null tells updateTargetRect to skip this target.
        if (width <= 0 || height <= 0) return null; // 视图尚未测量

        float left, top, right, bottom;

        // 判断是否使用屏幕挖孔模式 (根据任意一个屏幕参数是否被设置来判断)
        boolean isScreenMode = holeScreenLeftMargin >= 0 || holeScreenRightMargin >= 0 ||
                holeScreenTopMargin >= 0 || holeScreenBottomMargin >= 0;

        // Example, screen width 1080 at density 2: screen left 16 and right 16 give left 32 and
        // right 1048, whatever the target's width.
        if (isScreenMode) {
            // --- 屏幕挖孔模式 ---
            int screenWidth = getResources().getDisplayMetrics().widthPixels;
            
            // 左边：有设置则贴着屏幕左边，没设置则按默认逻辑走
            if (holeScreenLeftMargin >= 0) {
                left = dpToPx(holeScreenLeftMargin);
            } else {
                left = location[0] - offsetX - outsetPx + leftMarginPx;
            }

            // 右边：有设置则贴着屏幕右边，没设置则按默认逻辑走
            if (holeScreenRightMargin >= 0) {
                right = screenWidth - dpToPx(holeScreenRightMargin);
            } else {
                right = location[0] - offsetX + width + outsetPx - rightMarginPx;
            }

            // 上边：有设置则按屏幕上方距离算，没设置则按默认逻辑走
            if (holeScreenTopMargin >= 0) {
                top = location[1] - offsetY - outsetPx + dpToPx(holeScreenTopMargin);
            } else {
                top = location[1] - offsetY - outsetPx + topMarginPx;
            }

            // 下边：有设置则按挖孔区域下方距离算，没设置则按默认逻辑走
            if (holeScreenBottomMargin >= 0) {
                bottom = location[1] - offsetY + height + outsetPx - dpToPx(holeScreenBottomMargin);
            } else {
                bottom = location[1] - offsetY + height + outsetPx - bottomMarginPx;
            }

        } else {
            // --- 默认模式 ---
            left = location[0] - offsetX - outsetPx + leftMarginPx;
            top = location[1] - offsetY - outsetPx + topMarginPx;
            right = location[0] - offsetX + width + outsetPx - rightMarginPx;
            bottom = location[1] - offsetY + height + outsetPx - bottomMarginPx;
        }

        return new RectF(left, top, right, bottom);
    }

    /**
     * Ignores null and targets already in the list. Once ready, geometry is recomputed at once,
     * though a new unmeasured view adds no rect until a later recompute. Before that, a one-shot
     * listener on the new view finishes setup when every target has a size.
     */
    public GuideView addTargetView(View targetView) {
        if (targetView != null && !targetViews.contains(targetView)) {
            targetViews.add(targetView);
            if (isLayoutReady) {
                updateTargetRect();
                refreshLayout();
            } else {
                // 需要等待布局完成后再更新
                targetView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        targetView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        // Skips setup if the listeners from setupTargetViewListeners already
                        // marked the layout ready.
                        if (!isLayoutReady) {
                            // 检查是否所有视图都准备好了
                            boolean allReady = true;
                            for (View view : targetViews) {
                                // Checks every target, not just the new one.
                                if (view.getWidth() <= 0 || view.getHeight() <= 0) {
                                    allReady = false;
                                    break;
                                }
                            }
                            if (allReady) {
                                isLayoutReady = true;
                                updateTargetRect();
                                refreshLayout();
                            }
                        }
                    }
                });
            }
        }
        return this;
    }

    /**
     * Does nothing until layout is ready.
     */
    private void refreshLayout() {
        if (isLayoutReady && hintLayout != null) {
            updateHintLayoutPosition();
            hintLayout.setVisibility(VISIBLE);
            updateFingerPositions();
            // 保持手指和跳过按钮在最上层
            post(() -> {
                if (fingerOnHole != null && showFingerOnHole) {
                    fingerOnHole.bringToFront();
                }
                if (fingerOnButton != null && showFingerOnButton) {
                    fingerOnButton.bringToFront();
                }
                if (skipButton != null) {
                    skipButton.bringToFront();
                }
            });
            invalidate();
        }
    }

    /**
     * Returns early while no target has a rect. The hole finger uses a 50dp box for the math but
     * receives WRAP_CONTENT params, which replace any size from setFingerSize. At density 2,
     * BOTTOM_CENTER with centerX 500 and bottom 400 gives left 450, top 400 - 50 - 40 = 310;
     * BOTTOM_RIGHT with right 700 gives left 700 - 100 - 30 = 570, top 400 - 50 - 30 = 320.
     */
    private void updateFingerPositions() {
        RectF rectF = combinedTargetRectF.isEmpty() ? targetRectF : combinedTargetRectF;
        if (rectF.isEmpty()) return;

        // 更新挖孔区域的手指位置
        if (fingerOnHole != null) {
            if (showFingerOnHole) {
                int fingerSize = dpToPx(50);
                int fingerHeight = dpToPx(50);

                FrameLayout.LayoutParams fingerParams = new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);

                // 根据设置的位置放置手指：底部居中或右下角
                if (fingerPosition == FingerPosition.BOTTOM_CENTER) {
                    // 底部居中
                    fingerParams.leftMargin = (int) (rectF.centerX() - fingerSize / 2);
                    fingerParams.topMargin = (int) (rectF.bottom - fingerHeight / 2 - dpToPx(20));
                } else {
                    // 右下角
                    fingerParams.leftMargin = (int) (rectF.right - fingerSize - dpToPx(15));
                    fingerParams.topMargin = (int) (rectF.bottom - fingerHeight / 2 - dpToPx(15));
                }

                // 边界检查
                int screenHeight = getResources().getDisplayMetrics().heightPixels;
                int screenWidth = getResources().getDisplayMetrics().widthPixels;

                // Off-screen positions are pulled back to 8dp from the edge, not to zero.
                if (fingerParams.leftMargin < 0) fingerParams.leftMargin = dpToPx(8);
                if (fingerParams.leftMargin + fingerSize > screenWidth) {
                    fingerParams.leftMargin = screenWidth - fingerSize - dpToPx(8);
                }

                if (fingerParams.topMargin < 0) fingerParams.topMargin = dpToPx(8);
                if (fingerParams.topMargin + fingerHeight > screenHeight) {
                    fingerParams.topMargin = screenHeight - fingerHeight - dpToPx(8);
                }

                fingerOnHole.setLayoutParams(fingerParams);

                if (showFingerOnHole) {
                    fingerOnHole.setVisibility(VISIBLE);
                    fingerOnHole.bringToFront();
                    // The image is loaded again on each positioning pass.
                    GlideApp.with(AppApplication.getInstance()).load(AppApplication.getInstance().getDrawable(R.drawable.icon_guide_click)).into(fingerOnHole);
                }
            } else {
                // 不显示时，隐藏并释放资源
                fingerOnHole.setVisibility(GONE);
                GlideApp.with(AppApplication.getInstance()).clear(fingerOnHole);
            }
        }

        // 更新Next按钮旁的手指位置
        if (fingerOnButton != null) {
            // Posted on the panel so the button's screen position reflects the panel's new params;
            // nextButton was non-null when the post was queued.
            if (showFingerOnButton && nextButton != null && nextButton.getVisibility() == VISIBLE) {
                // 等待hintLayout布局完成后再定位
                hintLayout.post(() -> positionButtonFinger());
            } else {
                fingerOnButton.setVisibility(GONE);
                // 不显示时，释放资源
                GlideApp.with(AppApplication.getInstance()).clear(fingerOnButton);
            }
        }
    }

    /**
     * Puts the finger's top-left at the button's bottom-right corner, converting the button's
     * screen position into this view's coordinates. Button at screen (600,1200), 200x80, with this
     * view at (0,60): left 800, top 1220. The flag is checked again because it may change between
     * posting and running.
     */
    private void positionButtonFinger() {

        if (!showFingerOnButton) {
            // 如果设置不显示，则直接返回
            fingerOnButton.setVisibility(GONE);
            return;
        }

        int[] buttonLocation = new int[2];
        nextButton.getLocationOnScreen(buttonLocation);

        int[] rootLocation = new int[2];
        getLocationOnScreen(rootLocation);

        int fingerSize = dpToPx(50);
        int fingerHeight = dpToPx(50); // 保持高度一致

        FrameLayout.LayoutParams fingerParams = new FrameLayout.LayoutParams(
                fingerSize,
                fingerHeight);

        fingerParams.leftMargin = buttonLocation[0] - rootLocation[0] + nextButton.getWidth();
        fingerParams.topMargin = buttonLocation[1] - rootLocation[1] + nextButton.getHeight();

        fingerOnButton.setLayoutParams(fingerParams);

        // 设置手指视图可见
        if (showFingerOnButton) {
            fingerOnButton.setVisibility(VISIBLE);
            GlideApp.with(AppApplication.getInstance()).load(AppApplication.getInstance().getDrawable(R.drawable.icon_guide_click)).into(fingerOnButton);
        }
    }

    /**
     * Fills the whole view minus the hole shapes (Path.op DIFFERENCE) with the translucent paint,
     * so content under the holes shows untinted. Then it draws rings, a 1dp white border around
     * each hole and the optional connection line. New Path and Paint objects are created every
     * frame.
     */
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        float cornerRadiusPx = dpToPx(cornerRadius);

        Path backgroundPath = new Path();
        backgroundPath.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);

        Path holePath = new Path();
        // Combined mode cuts one rounded hole per target; overlapping holes merge in the path op.
        if (useCombinedMode) {
            for (RectF singleRect : singleTargetRects) {
                if (singleRect != null && !singleRect.isEmpty()) {
                    holePath.addRoundRect(singleRect, cornerRadiusPx, cornerRadiusPx, Path.Direction.CW);
                }
            }
        } else {
            if (!combinedTargetRectF.isEmpty()) {
                holePath.addRoundRect(combinedTargetRectF, cornerRadiusPx, cornerRadiusPx, Path.Direction.CW);
            } else if (!targetRectF.isEmpty()) {
                holePath.addRoundRect(targetRectF, cornerRadiusPx, cornerRadiusPx, Path.Direction.CW);
            }
        }

        // With no holes yet, as before layout is ready, the whole view is dimmed.
        if (!holePath.isEmpty()) {
            backgroundPath.op(holePath, Path.Op.DIFFERENCE);
        }
        canvas.drawPath(backgroundPath, backgroundPaint);

        if (rippleEnabled) {
            if (useCombinedMode) {
                for (RectF singleRect : singleTargetRects) {
                    if (singleRect != null && !singleRect.isEmpty()) {
                        drawRippleEffect(canvas, singleRect, cornerRadiusPx);
                    }
                }
            } else {
                if (!combinedTargetRectF.isEmpty()) {
                    drawRippleEffect(canvas, combinedTargetRectF, cornerRadiusPx);
                } else if (!targetRectF.isEmpty()) {
                    drawRippleEffect(canvas, targetRectF, cornerRadiusPx);
                }
            }
        }

        Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStrokeWidth(dpToPx(1));

        if (useCombinedMode) {
            for (RectF singleRect : singleTargetRects) {
                if (singleRect != null && !singleRect.isEmpty()) {
                    canvas.drawRoundRect(singleRect, cornerRadiusPx, cornerRadiusPx, borderPaint);
                }
            }
        } else {
            if (!combinedTargetRectF.isEmpty()) {
                canvas.drawRoundRect(combinedTargetRectF, cornerRadiusPx, cornerRadiusPx, borderPaint);
            } else if (!targetRectF.isEmpty()) {
                canvas.drawRoundRect(targetRectF, cornerRadiusPx, cornerRadiusPx, borderPaint);
            }
        }

        if (drawConnectionLine && !contentRectF.isEmpty()) {
            drawConnectionToContent(canvas);
        }

        // Reorders children on every draw so visible fingers and the skip button stay above the
        // hint panel.
        if (fingerOnHole != null && fingerOnHole.getVisibility() == VISIBLE) {
            fingerOnHole.bringToFront();
        }
        if (fingerOnButton != null && fingerOnButton.getVisibility() == VISIBLE) {
            fingerOnButton.bringToFront();
        }
        if (skipButton != null) {
            skipButton.bringToFront();
        }
    }

    // 水波纹绘制方法 - 支持多层和可配置距离
    private void drawRippleEffect(Canvas canvas, RectF targetRect, float cornerRadiusPx) {
        for (int i = 0; i < rippleLayerCount; i++) {
            // 每层水波纹有轻微的延迟
            float layerProgress = (rippleProgress + (float) i / rippleLayerCount) % 1f;
            float extraSize = layerProgress * rippleMaxDistance; // 使用可配置的最大距离

            // This replaces the alpha of the paint's color every layer, including any alpha passed
            // to setRippleColor.
            ripplePaint.setAlpha((int) (255 * (1f - layerProgress)));

            RectF currentRect = new RectF(
                    targetRect.left - extraSize,
                    targetRect.top - extraSize,
                    targetRect.right + extraSize,
                    targetRect.bottom + extraSize
            );

            float currentCornerRadius = cornerRadiusPx + extraSize / 2;
            canvas.drawRoundRect(currentRect, currentCornerRadius, currentCornerRadius, ripplePaint);
        }
    }

    /**
     * Draws a dashed cubic curve from the target edge facing the panel to the panel edge facing
     * the target. Both control points sit at the middle y, so the curve leaves and arrives
     * vertically: start (500,400) and end (540,440) give control y 420. Each end gets a 4dp dot
     * with a smaller circle drawn over it.
     */
    private void drawConnectionToContent(Canvas canvas) {
        if ((combinedTargetRectF.isEmpty() && targetRectF.isEmpty()) || contentRectF.isEmpty()) {
            return;
        }

        RectF rectF = combinedTargetRectF.isEmpty() ? targetRectF : combinedTargetRectF;

        float startX = rectF.centerX();
        float startY;

        if (hintPosition == HintPosition.BELOW) {
            startY = rectF.bottom;
        } else if (hintPosition == HintPosition.ABOVE) {
            startY = rectF.top;
        } else if (hintPosition == HintPosition.REVERSE) {
            startY = rectF.top;
        } else {
            startY = rectF.bottom;
        }

        float endX = contentRectF.centerX();
        float endY;

        if (hintPosition == HintPosition.BELOW) {
            endY = contentRectF.top;
        } else if (hintPosition == HintPosition.ABOVE) {
            endY = contentRectF.bottom;
        } else if (hintPosition == HintPosition.REVERSE) {
            endY = contentRectF.bottom;
        } else {
            endY = contentRectF.top;
        }

        Path curvePath = new Path();
        curvePath.moveTo(startX, startY);

        float controlY = (startY + endY) / 2;
        curvePath.cubicTo(
                startX, controlY,
                endX, controlY,
                endX, endY
        );

        canvas.drawPath(curvePath, connectionPaint);
        canvas.drawCircle(startX, startY, dpToPx(4), dotPaint);
        canvas.drawCircle(startX, startY, dpToPx(2), new Paint(Color.WHITE));
        canvas.drawCircle(endX, endY, dpToPx(4), dotPaint);
        canvas.drawCircle(endX, endY, dpToPx(2), new Paint(Color.WHITE));
    }

    /**
     * Loops 0 to 1 every 1500ms with linear timing; each frame stores the value and redraws. It
     * runs from init until dismiss or setRippleEnabled(false).
     */
    private void startRippleAnimation() {
        rippleAnimator = ValueAnimator.ofFloat(0f, 1f);
        rippleAnimator.setDuration(1500);
        rippleAnimator.setRepeatCount(ValueAnimator.INFINITE);
        rippleAnimator.setInterpolator(new LinearInterpolator());
        rippleAnimator.addUpdateListener(this::onRippleProgress);
        rippleAnimator.start();
    }

    private void onRippleProgress(@NonNull ValueAnimator animation) {
        rippleProgress = (float) animation.getAnimatedValue();
        invalidate();
    }

    // 停止水波纹动画的方法
    private void stopRippleAnimation() {
        if (rippleAnimator != null) {
            rippleAnimator.cancel();
            rippleAnimator = null;
        }
    }

    /**
     * Only touch-down is tested, in this view's coordinates, against rects built from screen
     * positions minus offsets. Outside combined mode the test uses the union rect, so gaps between
     * targets count as inside. A hit reports onTargetClick and consumes the event; any other touch
     * goes to super, which also consumes it because the view is clickable.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            float x = event.getX();
            float y = event.getY();

            boolean clickInTarget = false;

            if (useCombinedMode) {
                for (RectF singleRect : singleTargetRects) {
                    if (singleRect != null && singleRect.contains(x, y)) {
                        clickInTarget = true;
                        break;
                    }
                }
            } else {
                if (targetRectF.contains(x, y) || combinedTargetRectF.contains(x, y)) {
                    clickInTarget = true;
                }
            }

            if (clickInTarget) {
                if (listener != null) {
                    listener.onTargetClick();
                }
                return true;
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * Static helpers take the listener captured when the handler was set, so switching listeners
     * needs another setOnGuideListener call.
     */
    private static void notifySkip(OnGuideListener listener, View v) {
        if (listener != null) {
            listener.onSkip();
        }
    }

    private static void notifyNext(OnGuideListener listener, View v) {
        if (listener != null) {
            listener.onNext();
        }
    }

    /**
     * Stops the animator, clears both finger images and detaches from the parent; no listener
     * method is called.
     */
    public void dismiss() {
        stopRippleAnimation();
        if (fingerOnHole != null) {
            GlideApp.with(AppApplication.getInstance()).clear(fingerOnHole);
        }
        if (fingerOnButton != null) {
            GlideApp.with(AppApplication.getInstance()).clear(fingerOnButton);
        }
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    // Setter 方法
    public GuideView setCombinedMode(boolean useCombinedMode) {
        this.useCombinedMode = useCombinedMode;
        if (isLayoutReady) {
            updateTargetRect();
            refreshLayout();
        }
        return this;
    }

    /**
     * Null or empty input is ignored. Before layout is ready, no listeners are added for the new
     * views; readiness still comes from the listeners registered for the previous targets.
     */
    public GuideView setTargetViews(List<View> targetViews) {
        if (targetViews != null && !targetViews.isEmpty()) {
            this.targetViews = new ArrayList<>(targetViews);
            if (isLayoutReady) {
                updateTargetRect();
                refreshLayout();
            }
        }
        return this;
    }

    /**
     * Re-inflates only when switching between REVERSE and the other two values, since ABOVE and
     * BELOW share a layout. BELOW to ABOVE just repositions; ABOVE to REVERSE re-inflates. Before
     * layout is ready a new panel stays INVISIBLE until setup shows it.
     */
    public GuideView setHintPosition(HintPosition hintPosition) {
        boolean needChangeLayout = hintPosition == HintPosition.REVERSE ? !isNewLayout : isNewLayout;
        this.hintPosition = hintPosition;
        if (needChangeLayout) {
            addDynamicHintArea();
        }
        if (isLayoutReady) {
            refreshLayout();
        }
        return this;
    }

    /**
     * Cached so the text survives a panel re-inflation.
     */
    public GuideView setHintText(String text) {
        this.cachedHintText = text;
        hasSetHintText = true;
        if (tvHint != null) {
            tvHint.setText(text);
        }
        return this;
    }

    public GuideView setNextText(String text) {
        this.cachedNextText = text;
        hasSetNextText = true;
        if (nextButton != null) {
            nextButton.setText(text);
        }
        return this;
    }

    /**
     * The line appears only after contentRectF has been measured.
     */
    public GuideView setDrawConnectionLine(boolean draw) {
        this.drawConnectionLine = draw;
        invalidate();
        return this;
    }

    /**
     * Values are pixels, not dp.
     */
    public GuideView setOffset(float offsetX, float offsetY) {
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        if (isLayoutReady) {
            updateTargetRect();
            refreshLayout();
        }
        return this;
    }

    /**
     * Attaches click handlers to the skip button and the current next button; a re-inflated next
     * button gets its handler from restoreCachedAttributes.
     */
    public GuideView setOnGuideListener(OnGuideListener listener) {
        this.listener = listener;
        if (skipButton != null) {
            skipButton.setOnClickListener(v -> notifySkip(listener, v));
        }
        if (nextButton != null) {
            nextButton.setOnClickListener(v -> notifyNext(listener, v));
        }
        return this;
    }

    /**
     * Hiding also turns the button finger off; showing the button again does not turn it back on,
     * which takes setShowFingerOnButton(true).
     */
    public GuideView showNextButton(boolean show) {
        this.cachedShowNextButton = show;
        if (nextButton != null) {
            nextButton.setVisibility(show ? VISIBLE : GONE);
        }
        if (!show) {
            showFingerOnButton = false;
            if (fingerOnButton != null) {
                GlideApp.with(AppApplication.getInstance()).clear(fingerOnButton);
                fingerOnButton.setImageDrawable(null); // 清除引用
                fingerOnButton.setVisibility(GONE);
            }
        }
        return this;
    }

    /**
     * Only hides; false leaves the button as it is.
     */
    public GuideView setSkipHide(boolean hide) {
        if (hide) {
            skipButton.setVisibility(GONE);
        }
        return this;
    }

    /**
     * Stored only; used by the next updateFingerPositions pass.
     */
    public GuideView setFingerPosition(FingerPosition position) {
        this.fingerPosition = position;
        return this;
    }

    /**
     * When layout is ready, the updateFingerPositions call below installs new params for both
     * fingers (WRAP_CONTENT for the hole finger, 50dp for the button finger after a post),
     * replacing these sizes.
     */
    public GuideView setFingerSize(int widthDp, int heightDp) {
        if (fingerOnHole != null) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) fingerOnHole.getLayoutParams();
            params.width = dpToPx(widthDp);
            params.height = dpToPx(heightDp);
            fingerOnHole.setLayoutParams(params);
        }
        if (fingerOnButton != null) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) fingerOnButton.getLayoutParams();
            params.width = dpToPx(widthDp);
            params.height = dpToPx(heightDp);
            fingerOnButton.setLayoutParams(params);
        }
        if (isLayoutReady) {
            updateFingerPositions();
        }
        return this;
    }

    /**
     * Sets visibility at once, even before the fingers have images or positions.
     */
    public GuideView setShowFinger(boolean showOnHole, boolean showOnButton) {
        this.showFingerOnHole = showOnHole;
        this.showFingerOnButton = showOnButton;

        if (fingerOnHole != null) {
            fingerOnHole.setVisibility(showOnHole ? VISIBLE : GONE);
        }

        if (fingerOnButton != null) {
            fingerOnButton.setVisibility(showOnButton ? VISIBLE : GONE);
        }

        if (isLayoutReady) {
            updateFingerPositions();
        }
        return this;
    }

    /**
     * Before layout is ready this only stores the flag.
     */
    public GuideView setShowFingerOnHole(boolean show) {
        this.showFingerOnHole = show;
        if (fingerOnHole != null) {
            if (isLayoutReady) {
                if (show) {
                    updateFingerPositions();
                } else {
                    fingerOnHole.setVisibility(GONE);
                    GlideApp.with(AppApplication.getInstance()).clear(fingerOnHole);
                }
            }
        }
        return this;
    }

    /**
     * Hiding takes effect at once, even before layout; showing waits for layout to be ready.
     */
    public GuideView setShowFingerOnButton(boolean show) {
        this.showFingerOnButton = show;
        if (fingerOnButton != null) {
            if (show) {
                if (isLayoutReady) {
                    updateFingerPositions();
                }
            } else {
                GlideApp.with(AppApplication.getInstance()).clear(fingerOnButton);
                fingerOnButton.setImageDrawable(null); // 清除引用
                fingerOnButton.setVisibility(GONE);
            }
        }
        return this;
    }

    /**
     * 设置所有方向的单独边距 (左, 上, 右, 下)
     * 数值为正数时挖孔变小（向内缩），数值为负数时挖孔变大（向外扩）
     */
    public GuideView setHoleMargins(float left, float top, float right, float bottom) {
        this.holeLeftMargin = left;
        this.holeTopMargin = top;
        this.holeRightMargin = right;
        this.holeBottomMargin = bottom;

        if (isLayoutReady) {
            updateTargetRect();
            refreshLayout();
        }
        return this;
    }

    /**
     * 设置挖孔区域的统一扩展大小（与高亮区域的 Padding 类似）
     * 正数向外扩展，负数向内收缩
     */
    public GuideView setHoleExpand(float padding) {
        return setHoleMargins(-padding, -padding, -padding, -padding);
    }

    /**
     * 左边距：正数向里收，负数向外扩
     */
    public GuideView setHoleLeftMargin(float left) {
        this.holeLeftMargin = left;
        if (isLayoutReady) {
            updateTargetRect();
            refreshLayout();
        }
        return this;
    }

    /**
     * 右边距：正数向左收，负数向右扩
     */
    public GuideView setHoleRightMargin(float right) {
        this.holeRightMargin = right;
        if (isLayoutReady) {
            updateTargetRect();
            refreshLayout();
        }
        return this;
    }

    /**
     * 上边距：正数向下收，负数向上扩
     */
    public GuideView setHoleTopMargin(float top) {
        this.holeTopMargin = top;
        if (isLayoutReady) {
            updateTargetRect();
            refreshLayout();
        }
        return this;
    }

    /**
     * 下边距：正数向上收，负数向下扩
     */
    public GuideView setHoleBottomMargin(float bottom) {
        this.holeBottomMargin = bottom;
        if (isLayoutReady) {
            updateTargetRect();
            refreshLayout();
        }
        return this;
    }

    /**
     * 设置水平方向的统一边距（左、右）
     */
    public GuideView setHoleHorizontalMargin(float horizontal) {
        // Same value on both sides, same sign rule as the single-side setters.
        this.holeLeftMargin = horizontal;
        this.holeRightMargin = horizontal;
        if (isLayoutReady) {
            updateTargetRect();
            refreshLayout();
        }
        return this;
    }

    /**
     * 设置垂直方向的统一边距（上、下）
     */
    public GuideView setHoleVerticalMargin(float vertical) {
        this.holeTopMargin = vertical;
        this.holeBottomMargin = vertical;
        if (isLayoutReady) {
            updateTargetRect();
            refreshLayout();
        }
        return this;
    }

    /**
     * 设置左右边距均为指定数值
     */
    public GuideView setHoleScreenHorizontalMargin(float horizontal) {
        this.holeScreenLeftMargin = horizontal;
        this.holeScreenRightMargin = horizontal;
        if (isLayoutReady) {
            updateTargetRect();
            refreshLayout();
        }
        return this;
    }

    /**
     * 设置挖孔四个方向的边距 (左, 上, 右, 下)
     */
    public GuideView setHoleScreenMargins(float left, float top, float right, float bottom) {
        this.holeScreenLeftMargin = left;
        this.holeScreenTopMargin = top;
        this.holeScreenRightMargin = right;
        this.holeScreenBottomMargin = bottom;
        if (isLayoutReady) {
            updateTargetRect();
            refreshLayout();
        }
        return this;
    }

    /**
     * 设置连线的边距（单位：dp）
     */
    public GuideView setIvLineMargins(int leftDp, int topDp, int rightDp, int bottomDp) {
        this.ivLineMarginLeft = dpToPx(leftDp);
        this.ivLineMarginTop = dpToPx(topDp);
        this.ivLineMarginRight = dpToPx(rightDp);
        this.ivLineMarginBottom = dpToPx(bottomDp);
        applyIvLineMargins();
        return this;
    }

    /**
     * Writes straight to the current params; the stored value is reused after re-inflation.
     */
    public GuideView setIvLineMarginLeft(int leftDp) {
        this.ivLineMarginLeft = dpToPx(leftDp);
        if (ivLine != null) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) ivLine.getLayoutParams();
            params.leftMargin = this.ivLineMarginLeft;
            ivLine.setLayoutParams(params);
        }
        return this;
    }

    public GuideView setIvLineMarginTop(int topDp) {
        this.ivLineMarginTop = dpToPx(topDp);
        if (ivLine != null) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) ivLine.getLayoutParams();
            params.topMargin = this.ivLineMarginTop;
            ivLine.setLayoutParams(params);
        }
        return this;
    }

    public GuideView setIvLineMarginRight(int rightDp) {
        this.ivLineMarginRight = dpToPx(rightDp);
        if (ivLine != null) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) ivLine.getLayoutParams();
            params.rightMargin = this.ivLineMarginRight;
            ivLine.setLayoutParams(params);
        }
        return this;
    }

    public GuideView setIvLineMarginBottom(int bottomDp) {
        this.ivLineMarginBottom = dpToPx(bottomDp);
        if (ivLine != null) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) ivLine.getLayoutParams();
            params.bottomMargin = this.ivLineMarginBottom;
            ivLine.setLayoutParams(params);
        }
        return this;
    }

    /**
     * Applies the alignment gravity and every stored margin that is zero or more; the cast
     * requires ivLine's parent to be a LinearLayout.
     */
    private void applyIvLineMargins() {
        if (ivLine == null) return;
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) ivLine.getLayoutParams();

        // 根据对齐方式设置 gravity
        switch (this.lineAlignment) {
            case START:
                params.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
                break;
            case END:
                params.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
                break;
            case CENTER:
            default:
                params.gravity = Gravity.CENTER;
                break;
        }

        if (this.ivLineMarginLeft >= 0) params.leftMargin = this.ivLineMarginLeft;
        if (this.ivLineMarginTop >= 0) params.topMargin = this.ivLineMarginTop;
        if (this.ivLineMarginRight >= 0) params.rightMargin = this.ivLineMarginRight;
        if (this.ivLineMarginBottom >= 0) params.bottomMargin = this.ivLineMarginBottom;

        ivLine.setLayoutParams(params);
    }

    /**
     * Only gravity changes here; the stored alignment also survives re-inflation because
     * applyIvLineMargins applies it.
     */
    public GuideView setIvLineAlignment(LineAlignment alignment) {
        this.lineAlignment = alignment;
        applyIvLineAlignment();
        return this;
    }

    private void applyIvLineAlignment() {
        if (ivLine == null) {
            return;
        }

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) ivLine.getLayoutParams();

        switch (lineAlignment) {
            case START:
                params.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
                break;
            case END:
                params.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
                break;
            case CENTER:
            default:
                params.gravity = Gravity.CENTER;
                break;
        }

        ivLine.setLayoutParams(params);
    }

    /**
     * The null check avoids a second animator; when disabled, onDraw also skips the rings.
     */
    public GuideView setRippleEnabled(boolean enabled) {
        this.rippleEnabled = enabled;
        if (enabled) {
            if (rippleAnimator == null) {
                startRippleAnimation();
            }
        } else {
            stopRippleAnimation();
        }
        invalidate();
        return this;
    }

    /**
     * 设置挖孔四边统一边距（单位：dp）
     * 正数缩小可见区域，负数向四周扩大可见区域
     */
    public GuideView setHolePadding(float padding) {
        return setHoleMargins(padding, padding, padding, padding);
    }

    /**
     * Converted to pixels once, at the current density.
     */
    public GuideView setRippleMaxDistance(float distanceDp) {
        this.rippleMaxDistance = dpToPx(distanceDp);
        invalidate();
        return this;
    }

    // 设置水波纹颜色
    public GuideView setRippleColor(int color) {
        this.ripplePaint.setColor(color);
        invalidate();
        return this;
    }

    // 设置水波纹描边宽度
    public GuideView setRippleStrokeWidth(float widthDp) {
        this.ripplePaint.setStrokeWidth(dpToPx(widthDp));
        invalidate();
        return this;
    }

    // 设置水波纹层数
    public GuideView setRippleLayerCount(int layerCount) {
        // Out-of-range values are clamped: 0 becomes 1 and 8 becomes 5.
        this.rippleLayerCount = Math.max(1, Math.min(5, layerCount)); // 限制在1-5层之间
        invalidate();
        return this;
    }

}
