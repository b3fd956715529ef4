/*
 * Declares a scroll view that takes part in AndroidX nested scrolling both as a child, offering
 * its scroll and fling deltas to an enclosing view, and as a parent, receiving deltas from
 * descendants, on top of the base scroll view contract. Several callbacks are declared in both the
 * untyped form and the typed form, so implementations must handle each.
 */
package com.zenlafen.tasm.behavior.ui.scroll.base;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.NestedScrollingChild2;
import androidx.core.view.NestedScrollingParent2;

public interface LynxBaseScrollViewNestedInternal
    extends LynxBaseScrollViewInternal, NestedScrollingParent2, NestedScrollingChild2 {
  @Override
  boolean isNestedScrollingEnabled();

  @Override
  void setNestedScrollingEnabled(boolean enabled);

  @Override
  boolean startNestedScroll(int axes);

  @Override
  void stopNestedScroll();

  @Override
  boolean hasNestedScrollingParent();

  @Override
  boolean dispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed,
      @Nullable int[] offsetInWindow);

  /**
   * Offers dx and dy to the enclosing view before this view scrolls; in AndroidX the call returns
   * true when any part was consumed, and a non-null consumed array receives those amounts.
   */
  @Override
  boolean dispatchNestedPreScroll(
      int dx, int dy, @Nullable int[] consumed, @Nullable int[] offsetInWindow);

  @Override
  boolean dispatchNestedFling(float velocityX, float velocityY, boolean consumed);

  @Override
  boolean dispatchNestedPreFling(float velocityX, float velocityY);

  @Override
  boolean onStartNestedScroll(@NonNull View child, @NonNull View target, int nestedScrollAxes);

  @Override
  void onNestedScrollAccepted(@NonNull View child, @NonNull View target, int axes);

  @Override
  void onStopNestedScroll(@NonNull View target);

  @Override
  void onNestedScroll(@NonNull View target, int dxConsumed, int dyConsumed, int dxUnconsumed,
      int dyUnconsumed);

  /**
   * Implementations write the x distance they take into consumed[0] and the y distance into
   * consumed[1], and the child scrolls only the rest: with dy 30 and consumed[1] set to 10, the
   * child scrolls 20.
   */
  @Override
  void onNestedPreScroll(@NonNull View target, int dx, int dy, @NonNull int[] consumed);

  @Override
  boolean onNestedFling(@NonNull View target, float velocityX, float velocityY, boolean consumed);

  @Override
  boolean onNestedPreFling(@NonNull View target, float velocityX, float velocityY);

  int getForwardNestedScrollMode();

  int getBackwardNestedScrollMode();

  @Override
  boolean hasNestedScrollingParent(int type);

  /**
   * The type argument is ViewCompat.TYPE_TOUCH or TYPE_NON_TOUCH, which separates finger drags
   * from fling-driven scrolling.
   */
  @Override
  boolean dispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed,
      @Nullable int[] offsetInWindow, int type);

  @Override
  boolean dispatchNestedPreScroll(
      int dx, int dy, @Nullable int[] consumed, @Nullable int[] offsetInWindow, int type);

  @Override
  boolean onStartNestedScroll(@NonNull View child, @NonNull View target, int axes, int type);

  @Override
  void onNestedScrollAccepted(@NonNull View child, @NonNull View target, int axes, int type);

  @Override
  void onStopNestedScroll(@NonNull View target, int type);

  @Override
  void onNestedScroll(@NonNull View target, int dxConsumed, int dyConsumed, int dxUnconsumed,
      int dyUnconsumed, int type);

  @Override
  void onNestedPreScroll(@NonNull View target, int dx, int dy, @NonNull int[] consumed, int type);

  /**
   * The result has this interface's type, so callers can use its nested-scroll methods, including
   * both mode getters, without casting.
   */
  LynxBaseScrollViewNestedInternal getNestedScrollingParentForType(int type);
}
