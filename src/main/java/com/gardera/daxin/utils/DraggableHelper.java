/*
 * Makes a view draggable inside a parent of known size. The touch listener installed by setup
 * starts a drag only after a short hold, then moves the view with the finger and clamps it to the
 * parent. On release it snaps the view to a side edge, next to the nearest peer view, or just back
 * inside bounds. Peers are linked both ways through addOtherHelper, and their live view positions
 * are read to push this view off overlaps while dragging. Touch handling begins only after setup;
 * destroy drops the listener, the pending hold callback and this helper's peer list.
 */
package com.gardera.daxin.utils;

import android.animation.ValueAnimator;
import android.graphics.RectF;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;

import java.util.ArrayList;
import java.util.List;

public class DraggableHelper {
    /**
     * Hold time in milliseconds between ACTION_DOWN and the start of drag mode; moving past touch
     * slop within this time cancels the drag start.
     */
    private final long longPressDelay = 100;
    
    private final View targetView;
    /**
     * Offset from the raw touch point to the view's top-left, captured on ACTION_DOWN, so raw plus
     * offset gives the view position without a jump. Example: view x=100, finger raw x=130 gives
     * dX=-30; finger at 180 puts the view at 150.
     */
    private float dX, dY;
    private int parentWidth, parentHeight;
    /**
     * Fixed at construction; all clamping and collision rectangles use these stored sizes rather
     * than the measured view size, except the width fallback in snapToEdge.
     */
    private final int viewWidth, viewHeight;
    
    /**
     * The no-argument Handler binds to the constructing thread's Looper, so the helper must be
     * created on a thread that has one, normally the UI thread.
     */
    private final Handler longPressHandler = new Handler();
    private final Runnable longPressRunnable;
    /**
     * isDragging is true once the hold has fired and the finger moves the view; isMoving is true
     * once the finger passed touch slop, which suppresses the click on release.
     */
    private boolean isDragging = false;
    private boolean isMoving = false;
    
    private OnClickListener clickListener;
    private OnDragListener dragListener;
    
    private float collisionMargin = 20f;
    
    /**
     * Peer helpers whose views this one avoids and snaps to; addOtherHelper and removeOtherHelper
     * keep the links symmetric.
     */
    private List<DraggableHelper> otherHelpers = new ArrayList<>();
    
    private boolean enableCollisionAvoidance = true;
    
    private boolean enableSnapToEdge = false;
    
    private boolean snapToLeft = false;
    private boolean snapToRight = false;
    
    private int snapDuration = 300;
    
    /**
     * isBeingDragged follows the slop test, while isBeingTouched spans ACTION_DOWN to ACTION_UP or
     * ACTION_CANCEL; both are only read through the public getters.
     */
    private boolean isBeingDragged = false;
    private boolean isBeingTouched = false;
    
    public interface OnClickListener {
        void onClick(View view);
    }
    
    public interface OnDragListener {
        void onDragStart(View view);
        
        void onDragging(View view, float x, float y);
        
        void onDragEnd(View view);
    }
    
    public DraggableHelper(View targetView, int parentWidth, int parentHeight,
                           int viewWidth, int viewHeight) {
        this.targetView = targetView;
        this.parentWidth = parentWidth;
        this.parentHeight = parentHeight;
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;
        
        // Runs on the handler after longPressDelay unless a slop-crossing move or a release
        // removed it first; it enters drag mode, fades the view and reports onDragStart.
        longPressRunnable = () -> {
            isDragging = true;
            targetView.animate().alpha(0.8f).setDuration(200).start();
            
            if (dragListener != null) {
                dragListener.onDragStart(targetView);
            }
        };
    }
    
    /**
     * Clamps a top-left position so the stored size fits in the parent. Example: parent width
     * 1080, view width 200 gives x in [0, 880], so 950 becomes 880; if the view is wider than the
     * parent the bound goes negative and max pins x to 0.
     */
    private float[] applyBoundaryConstraints(float x, float y) {
        float newX = Math.max(0, Math.min(x, parentWidth - viewWidth));
        float newY = Math.max(0, Math.min(y, parentHeight - viewHeight));
        return new float[]{newX, newY};
    }
    
    /**
     * Pushes a candidate position out of overlaps in small steps. Each pass builds this view's
     * rectangle, finds the first peer rectangle it intersects, moves 5 units away along the
     * centre-to-centre direction, clamps, and rescans; it stops when nothing overlaps or after 30
     * passes, so the shift is at most 150 units per axis.
     */
    private float[] avoidCollision(float newX, float newY) {
        if (!enableCollisionAvoidance || otherHelpers.isEmpty()) {
            return new float[]{newX, newY};
        }
        
        // 存储当前位置
        float[] currentPos = new float[]{newX, newY};
        
        // 最大调整次数，防止极端情况下的无限循环
        int maxAdjustments = 30;
        int adjustmentCount = 0;
        
        // 持续调整直到没有碰撞或达到最大调整次数
        while (adjustmentCount < maxAdjustments) {
            boolean hasCollision = false;
            // RectF.intersects requires a strict overlap, so rectangles that merely share an edge
            // do not count as a collision.
            RectF myBounds = new RectF(currentPos[0], currentPos[1],
                    currentPos[0] + viewWidth, currentPos[1] + viewHeight);
            
            for (DraggableHelper other : otherHelpers) {
                if (other == this) continue;
                
                // Peer positions are read live from their views, while their sizes come from the
                // peers' stored widths and heights.
                View otherView = other.getTargetView();
                RectF otherBounds = new RectF(
                        otherView.getX(),
                        otherView.getY(),
                        otherView.getX() + other.getViewWidth(),
                        otherView.getY() + other.getViewHeight()
                );
                
                if (RectF.intersects(myBounds, otherBounds)) {
                    hasCollision = true;
                    
                    float myCenterX = currentPos[0] + viewWidth / 2f;
                    float myCenterY = currentPos[1] + viewHeight / 2f;
                    
                    float otherCenterX = otherView.getX() + other.getViewWidth() / 2f;
                    float otherCenterY = otherView.getY() + other.getViewHeight() / 2f;
                    
                    float directionX = myCenterX - otherCenterX;
                    float directionY = myCenterY - otherCenterY;
                    
                    // Example: this centre (100,100) and peer centre (96,97) give direction (4,3)
                    // and length 5, so the step is (+4,+3).
                    float length = (float) Math.hypot(directionX, directionY);
                    
                    if (length > 0) {
                        // 每次推开5单位
                        currentPos[0] += 5 * (directionX / length);
                        currentPos[1] += 5 * (directionY / length);
                    } else {
                        // Coinciding centres give no direction, so each axis moves 5 units in a
                        // randomly chosen sign.
                        currentPos[0] += 5 * (Math.random() > 0.5 ? 1 : -1);
                        currentPos[1] += 5 * (Math.random() > 0.5 ? 1 : -1);
                    }
                    
                    // Clamping each step can pin the view against a parent edge, so when all 30
                    // passes are used the returned position may still overlap a peer.
                    currentPos[0] = Math.max(0, Math.min(currentPos[0], parentWidth - viewWidth));
                    currentPos[1] = Math.max(0, Math.min(currentPos[1], parentHeight - viewHeight));
                    
                    // Only one peer pushes per pass; the loop rescans every peer from the start
                    // against the moved rectangle.
                    break;
                }
            }
            
            // 如果没有碰撞，结束循环
            if (!hasCollision) {
                break;
            }
            
            adjustmentCount++;
        }
        
        return new float[]{currentPos[0], currentPos[1]};
    }
    
    /**
     * Snaps the current view position back inside the parent at once, without animation.
     */
    private void keepWithinBounds() {
        float currentX = targetView.getX();
        float currentY = targetView.getY();
        
        float correctedX = Math.max(0, Math.min(currentX, parentWidth - viewWidth));
        float correctedY = Math.max(0, Math.min(currentY, parentHeight - viewHeight));
        
        targetView.setX(correctedX);
        targetView.setY(correctedY);
    }
    
    public void setCollisionMargin(float margin) {
        this.collisionMargin = margin;
    }
    
    /**
     * Skips null, self and duplicates, then links back. Trace: A.addOtherHelper(B) adds B to A,
     * sees A missing from B and calls B.addOtherHelper(A), which adds A and stops because A
     * already holds B.
     */
    public void addOtherHelper(DraggableHelper helper) {
        if (helper != null && helper != this && !otherHelpers.contains(helper)) {
            otherHelpers.add(helper);
            
            if (!helper.getOtherHelpers().contains(this)) {
                helper.addOtherHelper(this);
            }
        }
    }
    
    /**
     * Removal mirrors adding; the contains check ends the mutual calls after one round.
     */
    public void removeOtherHelper(DraggableHelper helper) {
        otherHelpers.remove(helper);
        
        if (helper.getOtherHelpers().contains(this)) {
            helper.removeOtherHelper(this);
        }
    }
    
    /**
     * Returns the live list, so changes made through it affect this helper's collision and snap
     * behaviour.
     */
    public List<DraggableHelper> getOtherHelpers() {
        return otherHelpers;
    }
    
    public void setEnableCollisionAvoidance(boolean enable) {
        this.enableCollisionAvoidance = enable;
    }
    
    public void setEnableSnapToEdge(boolean enable) {
        this.enableSnapToEdge = enable;
    }
    
    public boolean isEnableSnapToEdge() {
        return enableSnapToEdge;
    }
    
    /**
     * Replaces any touch listener on the view and consumes every event, so the view's own click
     * handling does not run; taps reach this helper's OnClickListener instead.
     */
    public void setup() {
        targetView.setOnTouchListener((view, event) -> {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    isDragging = false;
                    isMoving = false;
                    isBeingDragged = false;
                    isBeingTouched = true;
                    
                    dX = view.getX() - event.getRawX();
                    dY = view.getY() - event.getRawY();
                    
                    longPressHandler.postDelayed(longPressRunnable, longPressDelay);
                    
                    // Raises the view in its parent's drawing order so it is drawn above peers.
                    view.bringToFront();
                    
                    return true;
                
                case MotionEvent.ACTION_MOVE:
                    // Distance between where the finger would put the view and where the view is;
                    // before the drag starts the view is still, so this is the travel since
                    // ACTION_DOWN.
                    float moveDx = Math.abs(event.getRawX() + dX - view.getX());
                    float moveDy = Math.abs(event.getRawY() + dY - view.getY());
                    // Crossing slop before the hold fires cancels the drag start, so a quick swipe
                    // neither moves the view nor clicks.
                    if (Math.hypot(moveDx, moveDy) > ViewConfiguration.get(view.getContext()).getScaledTouchSlop()) {
                        longPressHandler.removeCallbacks(longPressRunnable);
                        isMoving = true;
                        isBeingDragged = true;
                    }
                    
                    if (isDragging) {
                        float newX = event.getRawX() + dX;
                        float newY = event.getRawY() + dY;
                        
                        float[] constrainedPos = applyBoundaryConstraints(newX, newY);
                        newX = constrainedPos[0];
                        newY = constrainedPos[1];
                        
                        // Clamping runs before the push, and the push clamps each of its own
                        // steps, so the final position stays inside the parent.
                        if (enableCollisionAvoidance && !otherHelpers.isEmpty()) {
                            float[] avoidedPos = avoidCollision(newX, newY);
                            newX = avoidedPos[0];
                            newY = avoidedPos[1];
                        }
                        
                        view.setX(newX);
                        view.setY(newY);
                        
                        if (dragListener != null) {
                            dragListener.onDragging(view, newX, newY);
                        }
                    }
                    
                    return true;
                
                // CANCEL follows the same path as UP, except that it never fires the click.
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    isBeingTouched = false;
                    // Settling after a drag takes one path: edge snapping first, then snapping
                    // beside the nearest peer, else plain clamping. onDragEnd fires once any
                    // animation has only been started, not finished.
                    if (isDragging) {
                        targetView.animate().alpha(1.0f).setDuration(100).start();
                        
                        if (enableSnapToEdge) {
                            snapToEdge();
                        } else if (enableCollisionAvoidance && !otherHelpers.isEmpty()) {
                            smartSnapToOther();
                        } else {
                            keepWithinBounds();
                        }
                        
                        if (dragListener != null) {
                            dragListener.onDragEnd(targetView);
                        }
                    } else {
                        // A click needs ACTION_UP, no slop crossing and no drag; a hold past
                        // longPressDelay starts a drag and so rules out the click.
                        if (!isMoving && clickListener != null && event.getActionMasked() == MotionEvent.ACTION_UP) {
                            clickListener.onClick(targetView);
                        }
                    }
                    
                    // Removes a still-pending hold so a tap released within longPressDelay never
                    // starts a drag afterwards.
                    longPressHandler.removeCallbacks(longPressRunnable);
                    isDragging = false;
                    isMoving = false;
                    isBeingDragged = false;
                    return true;
                
                default:
                    return true;
            }
        });
    }
    
    /**
     * Moves the view horizontally to the forced side, or to the nearer half. Example: parent 1080,
     * width 200 gives range 880 and integer half 440; x=400 goes to 0 and x=500 goes to 880.
     */
    public void snapToEdge() {
        // A zero width means sizes are not known yet. A zero viewWidth falls back to the view's
        // laid-out width. The snap is retried after the next layout pass and keeps retrying while
        // either stays zero.
        int width = viewWidth != 0 ? viewWidth : targetView.getWidth();
        if (parentWidth == 0 || width == 0) {
            targetView.post(this::snapToEdgeManually);
            return;
        }
        
        float currentX = targetView.getX();
        float currentY = targetView.getY();
        
        float targetX;
        
        if (snapToLeft) {
            targetX = 0;
        } else if (snapToRight) {
            targetX = parentWidth - width;
        } else {
            int range = parentWidth - width;
            targetX = currentX < range / 2 ? 0 : range;
        }
        
        // Each frame takes the view's current position as the start and covers the animated
        // fraction of the remaining gap, so motion runs ahead of the interpolator and lands
        // exactly on target at fraction 1. The Y target is the Y from before the snap, which keeps
        // the view's height on screen.
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(snapDuration);
        animator.setInterpolator(new DecelerateInterpolator());
        
        float finalTargetX = targetX;
        animator.addUpdateListener(animation -> {
            float fraction = animation.getAnimatedFraction();
            float startX = targetView.getX();
            float startY = targetView.getY();
            
            float newX = startX + fraction * (finalTargetX - startX);
            float newY = startY + fraction * (currentY - startY);
            
            targetView.setX(newX);
            targetView.setY(newY);
        });
        
        animator.start();
    }
    
    public void snapToEdgeManually() {
        snapToEdge();
    }
    
    /**
     * Stores the new parent size and shifts the view left or up only where its right or bottom
     * edge now overhangs.
     */
    public void updateParentSize(int width, int height) {
        this.parentWidth = width;
        this.parentHeight = height;
        
        float currentX = targetView.getX();
        float currentY = targetView.getY();
        
        if (currentX + viewWidth > parentWidth) {
            targetView.setX(parentWidth - viewWidth);
        }
        
        if (currentY + viewHeight > parentHeight) {
            targetView.setY(parentHeight - viewHeight);
        }
    }
    
    /**
     * Chooses the peer with the nearest centre and snaps only if the top edges differ by less than
     * this view's height. The view then sits 10 units above or below that peer, aligned to the
     * peer's left or right edge by which side of the peer's centre it lies on.
     */
    private void smartSnapToOther() {
        if (this.otherHelpers.isEmpty()) {
            keepWithinBounds();
            return;
        }
        
        float currentX = this.targetView.getX();
        float currentY = this.targetView.getY();
        
        DraggableHelper closestOther = null;
        float minDistance = Float.MAX_VALUE;
        
        for (DraggableHelper other : this.otherHelpers) {
            if (other == this) continue;
            
            View otherView = other.getTargetView();
            float otherX = otherView.getX() + other.getViewWidth() / 2f;
            float otherY = otherView.getY() + other.getViewHeight() / 2f;
            float myX = currentX + this.viewWidth / 2f;
            float myY = currentY + this.viewHeight / 2f;
            
            float distance = (float) Math.hypot(myX - otherX, myY - otherY);
            if (distance < minDistance) {
                minDistance = distance;
                closestOther = other;
            }
        }
        
        if (closestOther == null) {
            keepWithinBounds();
            return;
        }
        
        View otherView = closestOther.getTargetView();
        float otherTop = otherView.getY();
        float otherBottom = otherView.getY() + closestOther.getViewHeight();
        
        // Example: own height 120, own top 500, peer top 560 gives a difference of 60, under 120,
        // so it snaps above with targetY = 560 - 120 - 10 = 430.
        float verticalDistance = Math.abs(currentY - otherTop);
        
        LogUtil.e(LogUtil.IM, "📍 智能吸附检查 | 当前顶部:" + currentY + " | 其他顶部:" + otherTop + " | 顶部差值:" + verticalDistance + " | 按钮高度:" + this.viewHeight);
        
        if (verticalDistance >= this.viewHeight) {
            LogUtil.e(LogUtil.IM, "⏭️ 顶部差距大于按钮高度，不吸附，仅约束边界");
            keepWithinBounds();
            return;
        }
        
        LogUtil.e(LogUtil.IM, "✅ 顶部差距小于按钮高度，执行吸附");
        
        boolean shouldSnapAbove = currentY < otherTop;
        float myCenterX = currentX + this.viewWidth / 2f;
        float otherCenterX = otherView.getX() + closestOther.getViewWidth() / 2f;
        boolean shouldSnapLeft = myCenterX < otherCenterX;
        
        float targetX;
        float targetY;
        float snapMargin = 10f;
        
        if (shouldSnapAbove) {
            targetY = otherTop - this.viewHeight - snapMargin;
            
            if (shouldSnapLeft) {
                targetX = otherView.getX();
            } else {
                // Right-aligns the two views: peer x plus peer width minus own width.
                targetX = otherView.getX() + closestOther.getViewWidth() - this.viewWidth;
            }
        } else {
            targetY = otherBottom + snapMargin;
            
            if (shouldSnapLeft) {
                targetX = otherView.getX();
            } else {
                targetX = otherView.getX() + closestOther.getViewWidth() - this.viewWidth;
            }
        }
        
        targetX = Math.max(0, Math.min(targetX, parentWidth - this.viewWidth));
        targetY = Math.max(0, Math.min(targetY, parentHeight - this.viewHeight));
        
        // Under 5 units on both axes, the position is set directly and no animation runs.
        if (Math.abs(targetX - currentX) < 5 && Math.abs(targetY - currentY) < 5) {
            this.targetView.setX(targetX);
            this.targetView.setY(targetY);
            LogUtil.e(LogUtil.IM, "📍 位置变化很小，直接设置");
            return;
        }
        
        float finalTargetX = targetX;
        float finalTargetY = targetY;
        
        // This snap uses a fixed 200 ms; snapDuration affects only snapToEdge.
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(200);
        animator.setInterpolator(new DecelerateInterpolator());
        
        animator.addUpdateListener(animation -> {
            float fraction = animation.getAnimatedFraction();
            float startX = this.targetView.getX();
            float startY = this.targetView.getY();
            
            float newX = startX + fraction * (finalTargetX - startX);
            float newY = startY + fraction * (finalTargetY - startY);
            
            this.targetView.setX(newX);
            this.targetView.setY(newY);
        });
        
        animator.start();
        
        LogUtil.e(LogUtil.IM, "📍 智能吸附完成 | 目标X:" + finalTargetX + " | 目标Y:" + finalTargetY + " | isAbove:" + shouldSnapAbove + " | isLeft:" + shouldSnapLeft);
    }
    
    public View getTargetView() {
        return targetView;
    }
    
    public int getViewHeight() {
        return viewHeight;
    }
    
    public int getViewWidth() {
        return viewWidth;
    }
    
    public void setOnClickListener(OnClickListener listener) {
        this.clickListener = listener;
    }
    
    public void setOnDragListener(OnDragListener listener) {
        this.dragListener = listener;
    }
    
    public void setSnapDuration(int duration) {
        this.snapDuration = duration;
    }
    
    /**
     * true forces the left edge and false forces the right, so after either setter exactly one
     * side is forced; setAutoSnapDirection clears both to restore the nearer-half choice.
     */
    public void setSnapToLeft(boolean snapToLeft) {
        this.snapToLeft = snapToLeft;
        this.snapToRight = !snapToLeft;
    }
    
    public void setSnapToRight(boolean snapToRight) {
        this.snapToRight = snapToRight;
        this.snapToLeft = !snapToRight;
    }
    
    public void setAutoSnapDirection() {
        this.snapToLeft = false;
        this.snapToRight = false;
    }
    
    public boolean isBeingDragged() {
        return isBeingDragged;
    }
    
    public boolean isBeingTouched() {
        return isBeingTouched;
    }
    
    /**
     * Updates only the height, then applies the same overhang correction as updateParentSize
     * against the current parentWidth.
     */
    public void setParentHeight(int parentHeight) {
        this.parentHeight = parentHeight;
        float currentX = targetView.getX();
        float currentY = targetView.getY();
        
        if (currentX + viewWidth > parentWidth) {
            targetView.setX(parentWidth - viewWidth);
        }
        
        if (currentY + viewHeight > parentHeight) {
            targetView.setY(parentHeight - viewHeight);
        }
    }
    
    /**
     * Only this helper's own peer list is cleared; peers keep this helper in theirs.
     */
    public void destroy() {
        longPressHandler.removeCallbacks(longPressRunnable);
        targetView.setOnTouchListener(null);
        otherHelpers.clear();
    }
}
