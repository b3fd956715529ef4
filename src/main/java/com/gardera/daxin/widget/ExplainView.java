/*
 * Draws a full-screen dimmed overlay with a rounded hole cut around one or more target views. It
 * also shows an inflated hint panel below the hole, which holds a Next button. Construction runs
 * init, which inflates the hint panel first and then waits until every target has a size, either
 * at once or through one-shot global-layout callbacks; only then is isLayoutReady set. From that
 * point, each chained setter, RecyclerView scroll event and added target recomputes the hole in
 * updateTargetRect and moves the hint through refreshLayout. onDraw and onTouchEvent read the same
 * rectangles, so the hole that is drawn and the area that can be tapped follow each other.
 */
package com.gardera.daxin.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.hjq.shape.layout.ShapeRelativeLayout;
import com.hjq.shape.view.ShapeButton;
import com.gardera.daxin.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 引导视图 - 基于FrameLayout实现
 * 支持链式调用
 */
public class ExplainView extends FrameLayout {

  private Paint backgroundPaint; // 背景画笔
  private List<View> targetViews = new ArrayList<>(); // 目标View列表
  /**
   * Grows by RectF.union over each target's rect, so targets at (0,0,10,10) and (50,50,60,60) give
   * one hole (0,0,60,60) that also covers the gap between them.
   */
  private RectF combinedTargetRectF = new RectF(); // 组合后的目标区域（联合所有视图的边界）
  /**
   * Rebuilt from scratch on each updateTargetRect; onDraw and onTouchEvent use each entry on its
   * own only when useCombinedMode is true.
   */
  private List<RectF> singleTargetRects = new ArrayList<>(); // 单独的目标区域列表（用于多个独立区域）
  @SuppressWarnings("unused")
  private boolean useCombinedMode = false; // 是否使用组合模式（每个目标一个独立孔洞）

  /**
   * Before this is set, setters only store their values, and the first updateTargetRect then
   * applies them all.
   */
  private boolean isLayoutReady = false; 
  private LinearLayout hintLayout; 
  private ShapeRelativeLayout rlGuideContent;   // 当前主引导内容容器（用于动态位置布局）
   
  private TextView tvHint;
  private ShapeButton nextButton;
  private OnGuideListener listener;
  private RecyclerView parentRecyclerView; 
  private RecyclerView.OnScrollListener scrollListener;
  @SuppressWarnings("unused")
  private int recyclerViewScrollOffset = 0;

  /**
   * Set to a copy of combinedTargetRectF on each updateTargetRect.
   */
  private RectF targetRectF = new RectF();
  private float cornerRadius = 12f;
  private float padding = 8f;  
  private RectF contentRectF = new RectF(); 
  /**
   * Subtracted from the target's screen coordinates. Drawing and touch work in this view's own
   * coordinates, so the offsets must cover the distance between the screen origin and this
   * overlay's origin.
   */
  private float offsetX = 0;
  private float offsetY = 0; 
  private boolean isNewLayout = false; 
  private boolean cachedShowNextButton = true; 
  private boolean hasSetHintText = false; 
  private boolean hasSetNextText = false; 
  /**
   * Margins in dp, converted by dp2px on each recompute: a positive value moves that edge of the
   * hole inward, a negative value moves it outward.
   */
  private float holeLeftMargin = 0f;
  private float holeRightMargin = 0f;
  private float holeTopMargin = 0f;
  private float holeBottomMargin = 0f; 
  @SuppressWarnings("unused")
  private float holeScreenLeftMargin = -1f;
  @SuppressWarnings("unused")
  private float holeScreenRightMargin = -1f;
  @SuppressWarnings("unused")
  private float holeScreenTopMargin = -1f;
  @SuppressWarnings("unused")
  private float holeScreenBottomMargin = -1f;
 
  public enum LineAlignment {
    CENTER,  
    START,   
    END      
  }
  @SuppressWarnings("unused")
  private LineAlignment lineAlignment = LineAlignment.CENTER; // 引导线对齐方式

  /**
   * onNext comes from the Next button; onTargetClick comes from a finger going down inside the
   * hole.
   */
  public interface OnGuideListener {
    void onNext();
    void onTargetClick();
  }


  /**
   * The single target is wrapped in a mutable ArrayList, so addTargetView can append to it later.
   */
  public ExplainView(Context context, View targetView) {
    super(context);
    targetViews = new ArrayList<>(Arrays.asList(targetView));
    init();
  }

  public ExplainView(Context context, View... targetViews) {
    super(context);
    // Rejected up front; the copy made below keeps later writes to the caller's array out of this
    // view.
    if (targetViews == null || targetViews.length == 0) {
      throw new IllegalArgumentException("targetViews cannot be null or empty");
    }
    this.targetViews = new ArrayList<>(Arrays.asList(targetViews));
    init();
  }

  public ExplainView(Context context, List<View> targetViews) {
    super(context);
    if (targetViews == null || targetViews.isEmpty()) {
      throw new IllegalArgumentException("targetViews cannot be null or empty");
    }
    this.targetViews = new ArrayList<>(targetViews);
    init();
  }

  /**
   * 关闭/隐藏引导视图
   */
  public void dismiss() {
    // Detaching is the whole teardown here; no field is reset, so the instance keeps its settings
    // if it is added to a parent again.
    if (getParent() instanceof ViewGroup) {
      ((ViewGroup) getParent()).removeView(this);
    }
  }

  /**
   * 计算目标区域
   */
  private void updateTargetRect() {
    // An empty list returns early and leaves the previous rectangles in place rather than clearing
    // them.
    if (targetViews.isEmpty()) {
      return;
    } 
    singleTargetRects.clear();
    combinedTargetRectF.setEmpty(); 
    // Each hole starts 6dp outside its view, then the margins move its edges. At density 2, a
    // target at screen (100,200) sized 80x40 with no margins or offsets gets basePadding 12 and
    // the rect (88,188,192,252); a left margin of 4dp moves left to 96.
    float basePadding = dp2px(6f);
    float leftMargin = dp2px(holeLeftMargin);
    float rightMargin = dp2px(holeRightMargin);
    float topMargin = dp2px(holeTopMargin);
    float bottomMargin = dp2px(holeBottomMargin); 
    for (View targetView : targetViews) {
      if (targetView == null) {
        continue;
      }
      
      RectF viewRect = calculateViewRect(targetView, basePadding, 
          leftMargin, topMargin, rightMargin, bottomMargin);
      // Targets with no size yield null and are skipped, so they neither add a hole nor widen the
      // union.
      if (viewRect != null && !viewRect.isEmpty()) {
        singleTargetRects.add(new RectF(viewRect));  
        // The first valid rect seeds the union; each later one can only widen it.
        if (combinedTargetRectF.isEmpty()) {
            combinedTargetRectF.set(viewRect);
        } else {
            combinedTargetRectF.union(viewRect);
        }
      }
    } 
    // Both branches copy the union, so targetRectF equals combinedTargetRectF whatever the mode or
    // the number of targets.
    if (!useCombinedMode && singleTargetRects.size() > 1) { 
      targetRectF.set(combinedTargetRectF);
    } else {
      targetRectF.set(combinedTargetRectF);
    }
  }
   
  private RectF calculateViewRect(View targetView, float basePadding, 
      float leftMargin, float topMargin, float rightMargin, float bottomMargin) { 
      
    int[] locationOnScreen = new int[2]; 
    // Screen coordinates are used as they are; only offsetX and offsetY shift them toward this
    // view's coordinate space.
    targetView.getLocationOnScreen(locationOnScreen);
    int width = targetView.getWidth();
    int height = targetView.getHeight();
    
    // 如果 getWidth/getHeight 返回 0，可能是该 View 尚未布局
    if (width <= 0 || height <= 0) {
        // 尝试使用测量尺寸
        width = targetView.getMeasuredWidth();
        height = targetView.getMeasuredHeight();
    }

    // A view that reports no size from either layout or measure yields no rectangle.
    if (width > 0 && height > 0) {
        int[] myLocationOnScreen = new int[2];
        // 父容器位置目前不参与计算，区域直接使用屏幕坐标
        if (getParent() != null && getParent() instanceof View) {
            ((View) getParent()).getLocationOnScreen(myLocationOnScreen);
        }
        return new RectF(
            locationOnScreen[0] - basePadding + leftMargin - offsetX, 
            locationOnScreen[1] - basePadding + topMargin - offsetY, 
            locationOnScreen[0] + width + basePadding - rightMargin - offsetX, 
            locationOnScreen[1] + height + basePadding - bottomMargin - offsetY 
        );
    }
    return null;
  }

  private void init() {
    // ViewGroups skip onDraw by default; this turns drawing on so the dimmed mask is painted.
    setWillNotDraw(false); 
    // Because the view is clickable, the inherited onTouchEvent consumes touches outside the hole,
    // so views under the overlay do not get them.
    setClickable(true); 
    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
        FrameLayout.LayoutParams.MATCH_PARENT, 
        FrameLayout.LayoutParams.MATCH_PARENT
    );
    setLayoutParams(layoutParams); 
    setLayerType(LAYER_TYPE_SOFTWARE, null); 
    backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    // Semi-transparent black (alpha 0x99), painted over everything outside the hole.
    backgroundPaint.setColor(0x99000000);  
    // The hint panel must exist before the listeners below run, because the already-laid-out path
    // positions and shows it at once.
    addDynamicHintArea(); 
    setupTargetViewListeners();
  }

  /**
   * 设置 Next 按钮的内容
   */
  public ExplainView setNextText(String text) { 
    // Cached so that restoreCachedAttributes can apply the text again whenever the hint panel is
    // inflated.
    this.cachedNextText = text;
    this.hasSetNextText = true;
    if (nextButton != null) {
      nextButton.setText(text);
    } 
    return this;
  }

  /**
   * 设置目标View的偏移量
   */
  public ExplainView setOffset(float offsetX, float offsetY) {
    // 偏移量改变后，如果布局已经准备好，需要立即刷新
    this.offsetX = offsetX;
    this.offsetY = offsetY;
    if (isLayoutReady) {
        updateTargetRect();
        refreshLayout();
    }
    return this;
  }

  /**
   * 设置孔洞边距 - 用于控制高亮区域向外扩展或内缩
   */
  public ExplainView setHoleMargins(float leftMargin, float topMargin, float rightMargin, float bottomMargin) {
    this.holeLeftMargin = leftMargin;
    this.holeTopMargin = topMargin;
    this.holeRightMargin = rightMargin;
    this.holeBottomMargin = bottomMargin;
    if (isLayoutReady) {
        updateTargetRect();  
        refreshLayout();  
    }
    return this;
  }

  /**
   * 设置孔洞四边相同的边距
   */
  public ExplainView setHolePadding(float margin) {
    // A positive value shrinks the hole on all four sides, since each margin moves its edge
    // inward.
    return setHoleMargins(margin, margin, margin, margin);
  }

  /**
   * 设置孔洞边距 - 用于控制高亮区域向外扩展或内缩
   */
  public ExplainView setHoleScreenMargins(float leftMargin, float topMargin, float rightMargin, float bottomMargin) {
    // Writes the same dp margin fields as setHoleMargins; the holeScreen fields are left
    // unchanged.
    this.holeLeftMargin = leftMargin;
    this.holeTopMargin = topMargin;
    this.holeRightMargin = rightMargin;
    this.holeBottomMargin = bottomMargin; 
    if (isLayoutReady) {
        updateTargetRect();  
        refreshLayout();  
    }
    return this;
  }

  /**
   * 设置孔洞向外扩展的距离 - 以 dp 为单位，所有方向同时扩展
   */
  public ExplainView setHoleExpand(float expandDp) {
    // Negated so the hole grows. dp2px adds 0.5 and then truncates toward zero, so at density 2 an
    // expand of 5dp gives -10 + 0.5 = -9.5 and then -9 px, not -10.
    float margin = -expandDp; // 负值表示向外扩展
    return setHoleMargins(margin, margin, margin, margin);
  }

  public ExplainView setHoleLeftMargin(float leftMargin) {
    this.holeLeftMargin = leftMargin;
    if (isLayoutReady) {
        updateTargetRect();
        refreshLayout();
    }
    return this;
  }

  public ExplainView setHoleRightMargin(float rightMargin) {
    this.holeRightMargin = rightMargin;
    if (isLayoutReady) {
        updateTargetRect();
        refreshLayout();
    }
    return this;
  }

  public ExplainView setHoleTopMargin(float topMargin) {
    this.holeTopMargin = topMargin;
    if (isLayoutReady) {
        updateTargetRect();
        refreshLayout();
    }
    return this;
  }

  public ExplainView setHoleBottomMargin(float bottomMargin) {
    this.holeBottomMargin = bottomMargin;
    if (isLayoutReady) {
        updateTargetRect();
        refreshLayout();
    }
    return this;
  }

  /**
   * 设置孔洞水平边距（左右相同）
   */
  public ExplainView setHoleHorizontalMargin(float margin) {
    this.holeLeftMargin = margin;
    this.holeRightMargin = margin;
    if (isLayoutReady) {
        updateTargetRect();
        refreshLayout();
    }
    return this;
  }

  public ExplainView setHoleScreenHorizontalMargin(float margin) {
    this.holeLeftMargin = margin;
    this.holeRightMargin = margin;
    if (isLayoutReady) {
        updateTargetRect();
        refreshLayout();
    }
    return this;
  }

  /**
   * 设置孔洞垂直边距（上下相同）
   */
  public ExplainView setHoleVerticalMargin(float margin) {
    this.holeTopMargin = margin;
    this.holeBottomMargin = margin;
    if (isLayoutReady) {
        updateTargetRect();
        refreshLayout();
    }
    return this;
  }

  /***
   * 设置目标引导的提示文字
   */
  public ExplainView setHintText(String hint) {
    this.cachedHintText = hint; // 缓存提示文本
    this.hasSetHintText = true; // 标记已设置提示文本
    if (tvHint != null) {
      tvHint.setText(hint);
    }
    return this;
  }

  public ExplainView setOnGuideListener(OnGuideListener listener) {
    this.listener = listener;
    if (nextButton != null) {
      // The button is wired here only if it is already inflated; restoreCachedAttributes wires it
      // again from listener after any inflation.
      nextButton.setOnClickListener(v -> {
        if (listener != null) {
          listener.onNext();
        }
      });
    }
    return this;
  }

  /**
   * 设置父RecyclerView，用于监听滚动事件
   * 当RecyclerView滚动时，自动刷新引导区域
   */
  public ExplainView setParentRecyclerView(RecyclerView recyclerView) {
    // Only this overlay's own previous listener is removed; listeners added elsewhere stay.
    if (parentRecyclerView != null && scrollListener != null) {
      parentRecyclerView.removeOnScrollListener(scrollListener);
    }
    this.parentRecyclerView = recyclerView;
    if (recyclerView != null) {
      // Scrolling moves the targets on screen, so each scroll step and the final idle state
      // recompute the hole and the hint position. Before layout is ready, these events do nothing.
      recyclerView.addOnScrollListener(scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
          // 记录滚动偏移量
          recyclerViewScrollOffset += dx;
          
          // 滚动时更新目标区域
          if (isLayoutReady) {
            updateTargetRect();
            refreshLayout();
          }
        }
        
        @Override
        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
          // 当滚动停止时刷新布局
          if (newState == RecyclerView.SCROLL_STATE_IDLE && isLayoutReady) {
            updateTargetRect();
            refreshLayout();
          }
        }
      });
    }
    return this;
  }

  /**
   * 设置是否使用组合模式
   * true: 每个目标视图显示为独立的孔洞
   * false: 所有目标视图显示为一个大的孔洞（联合边界，默认）
   */
  public ExplainView setCombinedMode(boolean combined) {
    this.useCombinedMode = combined;
    if (isLayoutReady) {
        updateTargetRect();
        refreshLayout();
    }
    return this;
  }

  /**
   * 设置目标视图列表
   */
  public ExplainView setTargetViews(List<View> targetViews) {
    // Null or empty input is ignored and the current targets stay.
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
   * 添加单个目标视图（追加到现有列表）
   */
  public ExplainView addTargetView(View targetView) {
    // Null and duplicates (by equals) are ignored.
    if (targetView != null && !targetViews.contains(targetView)) {
      targetViews.add(targetView);
      if (isLayoutReady) {
        updateTargetRect();
        refreshLayout();
      } else {
        // 为新视图设置监听器
        ViewTreeObserver observer = targetView.getViewTreeObserver();
        // While not ready, this one-shot listener checks every target, not only the new one, and
        // marks the overlay ready only when all of them have a size. refreshLayout then positions
        // and shows the hint.
        observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
          @Override
          public void onGlobalLayout() {
            targetView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            if (!isLayoutReady) {
              // 检查所有视图是否都准备好了
              boolean allReady = true;
              for (View view : targetViews) {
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

  private void setupTargetViewListeners() {
    // Runs from the constructor, where targets already inside a laid-out hierarchy can have sizes.
    // A single target with no size sends all of them down the listener path.
    boolean needLayout = false;
    for (View targetView : targetViews) {
      if (targetView.getWidth() <= 0 || targetView.getHeight() <= 0) {
        needLayout = true;
        break;
      }
    }
    if (!needLayout) {
      // 所有视图都已准备好
      isLayoutReady = true;
      updateTargetRect();
      if (hintLayout != null) {
        updateHintLayoutPosition();
        hintLayout.setVisibility(VISIBLE);
      }
      invalidate();
    } else {
      // The counter is held in an array because the anonymous listeners cannot reassign a captured
      // local. Each listener removes itself after its first callback, so readiness comes once
      // every target has had one global layout pass: three targets need three callbacks.
      final int[] readyCount = {0};
      final int totalCount = targetViews.size();
      
      for (View targetView : targetViews) {
        ViewTreeObserver observer = targetView.getViewTreeObserver();
        observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
          @Override
          public void onGlobalLayout() {
            targetView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            readyCount[0]++;
            if (readyCount[0] == totalCount) {
              isLayoutReady = true;
              updateTargetRect();
              if (hintLayout != null) {
                updateHintLayoutPosition();
                hintLayout.setVisibility(VISIBLE);
              }
              invalidate();
            }
          }
        });
      }
    }
  }

  /**
   * 添加动态提示区域
   */
  private void addDynamicHintArea() {
    LayoutInflater inflater = LayoutInflater.from(getContext());
    int layoutId = R.layout.layout_explain_hint;
    isNewLayout = false;
    // Removes an earlier panel first, so a repeat call leaves only one hint panel attached.
    if (hintLayout != null && hintLayout.getParent() != null) {
      removeView(hintLayout);
    }
    // Inflated with this view as parent so that its root gets FrameLayout params, but not attached
    // yet. It stays invisible until the hole is known.
    hintLayout = (LinearLayout) inflater.inflate(layoutId, this, false);
    hintLayout.setVisibility(INVISIBLE);
    
    tvHint = hintLayout.findViewById(R.id.tv_explain_hint);
    nextButton = hintLayout.findViewById(R.id.sb_explain_next);  

    // Applied before addView, so the cached text, button visibility and click handler are in place
    // when the panel first appears.
    restoreCachedAttributes();
    addView(hintLayout);  
  }

  private String cachedHintText;
  private String cachedNextText;
  
  /** 恢复所有已设置的属性到UI */
  private void restoreCachedAttributes() {
    if (hasSetHintText && tvHint != null) {
      tvHint.setText(cachedHintText);
    }
    if (hasSetNextText && nextButton != null) {
      nextButton.setText(cachedNextText);
    }
    
    if (nextButton != null) {
      nextButton.setVisibility(cachedShowNextButton ? VISIBLE : GONE);
    }
     
    if (listener != null && nextButton != null) {
      nextButton.setOnClickListener(v -> {
        if (listener != null) {
          listener.onNext();
        }
      });
    }
  }
    
  private void updateHintLayoutPosition() {
    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
        FrameLayout.LayoutParams.MATCH_PARENT,
        FrameLayout.LayoutParams.WRAP_CONTENT
    );
    
    // The panel spans the width minus 30dp on each side and starts 20dp below the hole. With a
    // hole bottom of 252 px at density 2, its top margin is 252 + 40 = 292 px.
    params.leftMargin = dp2px(30f);
    params.rightMargin = dp2px(30f);
    
    // 使用组合边界或目标区域来定位提示文字
    RectF targetBounds = combinedTargetRectF.isEmpty() ? targetRectF : combinedTargetRectF;
    params.topMargin = (int) (targetBounds.bottom + dp2px(20f));
    hintLayout.setLayoutParams(params);
    
    // Posted so the content container is measured after this layout change; contentRectF is
    // refreshed only when rlGuideContent is set.
    hintLayout.post(() -> {
      if (rlGuideContent != null) {
        int[] location = new int[2];
        rlGuideContent.getLocationOnScreen(location);
        contentRectF.set(
            location[0],
            location[1],
            location[0] + rlGuideContent.getWidth(),
            location[1] + rlGuideContent.getHeight()
        );
        
        invalidate();
      }
    });
  }

  private int dp2px(float dp) {
    // Rounds by adding 0.5 before the int cast: at density 2.75, a 6dp value gives 16.5 + 0.5 = 17
    // px.
    return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
  }

  /**
   * 刷新布局位置
   */
  private void refreshLayout() {
    // Setters and scroll events can call this before the targets are measured; until then it does
    // nothing.
    if (!isLayoutReady || hintLayout == null) {
      return;
    } 
    updateHintLayoutPosition();
    
    hintLayout.setVisibility(VISIBLE);
    
    invalidate();
  }
 
  // 重写 onDraw 方法
  @Override
  public void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    // 绘制半透明的全屏背景，在指定矩形区域挖空
    RectF fullRect = new RectF(0, 0, getWidth(), getHeight());
    float rectCornerRadius = dp2px(12f);
     
    Path fullPath = new Path();
    fullPath.addRect(fullRect, Path.Direction.CW);
    
    // 创建目标区域路径
    Path targetPath = new Path();
    if (useCombinedMode) {
      // 组合模式：每个单独区域创建独立的圆角矩形，形成多个孔洞
      for (RectF rect : singleTargetRects) {
        if (rect != null && !rect.isEmpty()) {
          targetPath.addRoundRect(rect, rectCornerRadius, rectCornerRadius, Path.Direction.CW);
        }
      }
    } else {
      // 单独模式：使用联合边界，创建一个大孔洞
      if (!combinedTargetRectF.isEmpty()) {
        targetPath.addRoundRect(combinedTargetRectF, rectCornerRadius, rectCornerRadius, Path.Direction.CW);
      } else if (!targetRectF.isEmpty()) {
        targetPath.addRoundRect(targetRectF, rectCornerRadius, rectCornerRadius, Path.Direction.CW);
      }
    }
    
    if (!targetPath.isEmpty()) {
        Path combinedPath = new Path(fullPath);
        // DIFFERENCE removes every hole from the full-view rectangle, so the dim paint covers only
        // what lies outside them; holes that overlap in combined mode merge into one opening.
        combinedPath.op(targetPath, Path.Op.DIFFERENCE);
        canvas.drawPath(combinedPath, backgroundPaint);
    } else {
        // With no hole yet, the whole view is dimmed.
        canvas.drawPath(fullPath, backgroundPaint);
    }
 
    // A white 1dp outline is drawn on the same rounded rectangles as the holes, with the same 12dp
    // corner radius.
    Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    strokePaint.setStyle(Paint.Style.STROKE);
    strokePaint.setColor(Color.WHITE);
    strokePaint.setStrokeWidth(dp2px(1f));
    
    if (useCombinedMode) {
      // 组合模式：绘制多个孔洞的边框
      for (RectF rect : singleTargetRects) {
        if (rect != null && !rect.isEmpty()) {
          canvas.drawRoundRect(rect, rectCornerRadius, rectCornerRadius, strokePaint);
        }
      }
    } else {
      // 单独模式：绘制联合边界的边框
      if (!combinedTargetRectF.isEmpty()) {
        canvas.drawRoundRect(combinedTargetRectF, rectCornerRadius, rectCornerRadius, strokePaint);
      } else if (!targetRectF.isEmpty()) {
        canvas.drawRoundRect(targetRectF, rectCornerRadius, rectCornerRadius, strokePaint);
      }
    }
  } 

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    // Only the down event is tested. Its x and y are in this view's coordinates, the same space
    // the hole rectangles use.
    if (event.getAction() == MotionEvent.ACTION_DOWN) {
      float x = event.getX();
      float y = event.getY();
      boolean isInTarget = false;
      
      if (useCombinedMode) {
        // 组合模式：检查是否在任一孔洞区域内
        for (RectF rect : singleTargetRects) {
          if (rect != null && rect.contains(x, y)) {
            isInTarget = true;
            break;
          }
        }
      } else {
        // 单独模式：检查是否在联合边界内
        isInTarget = targetRectF.contains(x, y) || combinedTargetRectF.contains(x, y);
      }
      
      if (isInTarget) {
        if (listener != null) {
          listener.onTargetClick();
        }
        // The tap is reported through onTargetClick. It is consumed either way, since the
        // inherited handler of a clickable view also consumes it.
        return true;
      }
    }
    return super.onTouchEvent(event);
  }
}
