/*
 * Shows a context menu for one chat message: it dims the activity content with a clickable mask,
 * highlights and slightly enlarges the anchor bubble, inflates a popup layout whose String-tagged
 * child views act as menu items, and places it near the anchor inside the window's visible area.
 * showMenu stores selectedMessageView, adds the mask, highlights, then builds the PopupWindow.
 * Dismissal ends in performMenuDismiss, which restores the bubble and clears the mask, popup
 * reference, tag map and pending handler callbacks. Item visibility follows a MessageMenuConfig
 * tag list, and item clicks are routed by tag to MessageMenuListener.
 */
package com.gardera.daxin.manager;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.gardera.daxin.R;
import com.gardera.daxin.utils.MessageMenuConfig;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * 消息菜单管理类
 */
public class MessageMenuManager {

    private static final String TAG = "MessageMenuManager";

    /**
     * If this is null when the popup is built, no item gets a click listener, so taps on items
     * neither call back nor close the menu.
     */
    private MessageMenuListener listener;
    /**
     * Held weakly; each method that needs the activity calls get() and returns early or falls back
     * when it has been collected.
     */
    private WeakReference<Activity> activityWeakReference;
    private WeakReference<RecyclerView> recyclerViewRef;
    /**
     * Non-null from showPopupWindow until performMenuDismiss; most methods treat null as no menu
     * being open.
     */
    private PopupWindow popupWindow;
    private View selectedMessageView;        // 当前被选中（需要高亮）的消息气泡
    /**
     * One instance built in the constructor and set as the background of each bubble that gets
     * highlighted.
     */
    private Drawable highlightDrawable;
    /**
     * Saved by highlightSelectedMessage and put back by removeHighlight, which needs
     * selectedMessageView to still point at the same bubble.
     */
    private Drawable originalBackground;
    private OnMenuDismissListener menuDismissListener;

    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that built
     * this manager; used for the delayed reposition and purged on dismiss and release.
     */
    private Handler handler = new Handler();

    // 使用 Map 来快速查找菜单项
    private Map<String, View> menuItemViews = new HashMap<>();

    /**
     * 菜单消失监听接口
     */
    public interface OnMenuDismissListener {
        /**
         * Both dismiss paths in this class call only this no-argument form.
         */
        void onMenuDismiss();

        default void onMenuDismiss(boolean isUserDismiss, @Nullable String reason) {
        }
    }

    /**
     * 消息菜单监听器接口
     */
    public interface MessageMenuListener {
        void onPinClick(Object message);

        void onTransClick(Object message);

        void onForwardClick(Object message);

        void onSaveClick(Object message);

        void onCopyClick(Object message);

        void onDeleteClick(Object message);

        /**
         * Receives every tag that is not one of the six fixed tags in handleMenuItemClick; the
         * empty default means such items only close the menu.
         */
        default void onCustomMenuClick(String key, Object message) {
        }
    }

    /**
     * The activity must be non-null here, since the highlight drawable reads its density right
     * away.
     */
    public MessageMenuManager(Activity activity) {
        activityWeakReference = new WeakReference<>(activity);
        initHighlightDrawable(activity);
    }

    /**
     * 初始化高亮Drawable
     */
    private void initHighlightDrawable(Context context) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(Color.parseColor("#33B5E5")); // 高亮背景色
        // The 8dp radius becomes 16 px at density 2.0.
        gradientDrawable.setCornerRadius(dp2px(context, 8));
        this.highlightDrawable = gradientDrawable;
    }

    /**
     * 设置菜单消失监听器
     */
    public void setOnMenuDismissListener(OnMenuDismissListener listener) {
        this.menuDismissListener = listener;
    }

    /**
     * At most one mask is attached at a time, because addMaskView removes the previous one first.
     */
    private View maskView;

    /**
     * 添加遮罩层
     */
    private void addMaskView(Activity activity) {
        // 先移除旧的遮罩层
        removeMaskView();

        View decorView = activity.getWindow().getDecorView();
        // The mask is added as the last child of the content frame, so it is drawn above every
        // existing content view.
        ViewGroup contentView = decorView.findViewById(android.R.id.content);

        maskView = new View(activity);
        maskView.setBackgroundColor(Color.parseColor("#80000000"));
        // A 50% black color (0x80) at alpha 0.7 gives an effective dim of about 35%.
        maskView.setAlpha(0.7f);
        // Being clickable, the mask consumes touches instead of letting them reach the message
        // list underneath.
        maskView.setClickable(true);

        // 确保遮罩层消耗触摸事件
        maskView.setOnClickListener(v -> {
            dismissMenu();
        });

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        contentView.addView(maskView, params);
    }

    /**
     * 移除遮罩层
     */
    private void removeMaskView() {
        // Only an attached mask is removed and forgotten; a detached one keeps its reference.
        if (maskView != null && maskView.getParent() != null) {
            ((ViewGroup) maskView.getParent()).removeView(maskView);
            maskView = null;
        }
    }

    /**
     * 执行菜单消失逻辑
     */
    private void performMenuDismiss() {
        // 移除遮罩层
        removeMaskView();

        // 移除高亮
        removeHighlight();

        // 清理状态
        popupWindow = null;
        // Nulled only after removeHighlight has used it to restore the bubble, so these two steps
        // cannot be swapped.
        selectedMessageView = null;
        // After this getMenuItem returns null and updateMenuItemVisibility does nothing until the
        // next showMenu.
        menuItemViews.clear();

        // 清理Handler
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * 移除消息气泡高亮
     */
    private void removeHighlight() {
        // Puts back the saved background and animates the 2% enlargement back to 1.0 over 200 ms.
        if (selectedMessageView != null) {
            selectedMessageView.setBackground(originalBackground);
            selectedMessageView.animate()
                    .scaleX(1.0f)
                    .scaleY(1.0f)
                    .setDuration(200)
                    .start();
        }

        originalBackground = null;
    }

    /**
     * 计算简单弹窗位置
     */
    private int[] calculateSimplePopupPosition(View anchorView, View popupView) {
        // Works in raw screen coordinates from display metrics. Example at density 2 (gap 16,
        // margin 32), screenHeight 2000, anchorY 1800, anchorHeight 100, popupHeight 300: below
        // gives 1916, and 1916+300 exceeds 1968, so above gives 1484; 1484 is not under 32 and not
        // over 1668, so Y stays 1484.
        int[] location = new int[2];
        anchorView.getLocationOnScreen(location);

        int anchorX = location[0];
        int anchorY = location[1];
        int anchorWidth = anchorView.getWidth();
        int anchorHeight = anchorView.getHeight();

        int popupWidth = popupView.getMeasuredWidth();
        int popupHeight = popupView.getMeasuredHeight();

        Activity activity = activityWeakReference.get();
        if (activity != null) {
            DisplayMetrics metrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

            int screenWidth = metrics.widthPixels;
            int screenHeight = metrics.heightPixels;

            // 默认放在下方
            int popupY = anchorY + anchorHeight + dp2px(activity, 8);

            // 检查下方是否有足够空间
            if (popupY + popupHeight > screenHeight - dp2px(activity, 16)) {
                // 放上方
                popupY = anchorY - popupHeight - dp2px(activity, 8);

                // 如果上方也不够，贴近屏幕底部
                if (popupY < dp2px(activity, 16)) {
                    popupY = screenHeight - popupHeight - dp2px(activity, 16);
                }
            }

            // 水平居中
            int popupX = anchorX + (anchorWidth / 2) - (popupWidth / 2);
            // Example: anchorX 40, anchorWidth 200, popupWidth 292 give 40+100-146 = -6, raised
            // here to the 32 px margin.
            popupX = Math.max(dp2px(activity, 16), popupX);
            popupX = Math.min(screenWidth - popupWidth - dp2px(activity, 16), popupX);

            // 确保Y轴在安全区域内
            popupY = Math.max(dp2px(activity, 16), popupY);
            popupY = Math.min(screenHeight - popupHeight - dp2px(activity, 16), popupY);

            return new int[]{popupX, popupY};
        }

        // 默认位置
        int popupX = anchorX + (anchorWidth / 2) - (popupWidth / 2);
        // Without an activity no screen bounds are known, so the popup is only centred under the
        // anchor with no clamping.
        int popupY = anchorY + anchorHeight + dp2px(anchorView.getContext(), 8);
        return new int[]{popupX, popupY};
    }

    /**
     * 获取锚点在屏幕中的绝对Y坐标
     */
    private int getAnchorScreenY(View anchorView) {
        int[] location = new int[2];
        anchorView.getLocationOnScreen(location);
        // Top edge of the anchor in screen coordinates.
        return location[1];
    }

    /**
     * 手动重新定位PopupWindow（用于解决布局变化问题）
     */
    public void repositionPopupWindow() {
        // Needs an open popup and an anchor; otherwise there is nothing to move.
        if (popupWindow == null || !popupWindow.isShowing() ||
                selectedMessageView == null || popupWindow.getContentView() == null) {
            return;
        }

        Activity activity = activityWeakReference.get();
        if (activity == null || activity.isFinishing()) {
            return;
        }

        View popupView = popupWindow.getContentView();
        int[] newPos = calculateSmartPopupPosition(selectedMessageView, popupView);

        // Passes back the width and height the popup already holds, so only the position is
        // changed.
        popupWindow.update(newPos[0], newPos[1], popupWindow.getWidth(), popupWindow.getHeight());
    }

    /**
     * 添加键盘监听，确保键盘弹出时菜单位置正确
     */
    public void setKeyboardListener() {
        Activity activity = activityWeakReference.get();
        if (activity == null) {
            return;
        }

        View decorView = activity.getWindow().getDecorView();
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            // Per-listener baseline starting at 0; each call of setKeyboardListener registers a
            // separate listener with its own baseline.
            private int previousKeyboardHeight = 0;

            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                decorView.getWindowVisibleDisplayFrame(r);
                int screenHeight = decorView.getRootView().getHeight();
                // Height of the root view below the visible frame's bottom edge, which grows when
                // the soft keyboard covers the window.
                int keyboardHeight = screenHeight - r.bottom;

                // 键盘高度变化超过100dp认为键盘状态发生了变化
                if (Math.abs(keyboardHeight - previousKeyboardHeight) > dp2px(activity, 100)) {
                    previousKeyboardHeight = keyboardHeight;

                    // 键盘显示或隐藏时，重新定位菜单
                    if (popupWindow != null && popupWindow.isShowing() && selectedMessageView != null) {
                        // Runs 100 ms later, after this layout pass, so the new visible frame is
                        // read during repositioning.
                        handler.postDelayed(() -> {
                            repositionPopupWindow();
                        }, 100);
                    }
                }
            }
        });
    }

    /**
     * 基于窗口可视区域定位菜单：默认放下方，不够放上方，仍不够则居中
     */
    private int[] calculateSmartPopupPosition(View anchorView, View popupView) {
        // Works in coordinates relative to the visible frame, then converts back to screen Y at
        // the end.
        Activity activity = activityWeakReference.get();
        if (activity == null) {
            return calculateSimplePopupPosition(anchorView, popupView);
        }

        View decorView = activity.getWindow().getDecorView();
        Rect visibleRect = new Rect();
        decorView.getWindowVisibleDisplayFrame(visibleRect);
        int visibleTop = visibleRect.top;
        int visibleBottom = visibleRect.bottom;
        int visibleHeight = visibleRect.height();

        int[] location = new int[2];
        anchorView.getLocationOnScreen(location);
        int anchorX = location[0];
        int anchorY = location[1];
        int anchorWidth = anchorView.getWidth();
        int anchorHeight = anchorView.getHeight();
        // 锚点相对可视区域顶部的Y坐标
        int anchorTopInVisible = anchorY - visibleTop;

        int popupWidth = popupView.getMeasuredWidth();
        int popupHeight = popupView.getMeasuredHeight();

        int margin = dp2px(activity, 16);
        int gap = dp2px(activity, 8);

        // 默认放在下方
        int popupY = anchorTopInVisible + anchorHeight + gap;
        int requiredHeight = popupHeight + margin;
        // Example at density 2 (margin 32, gap 16): visible top 80, bottom 2000, height 1920,
        // anchorY 1700 so anchorTopInVisible 1620, anchorHeight 150, popupHeight 400. Below gives
        // 1786; 432 is over the 134 px left, so above gives 1204; 432 is not over 1620, so it
        // stays.
        if (requiredHeight > visibleHeight - popupY) {
            // 放上方
            popupY = anchorTopInVisible - popupHeight - gap;
            // 上方也不够，放可视区域中间
            if (requiredHeight > anchorTopInVisible) {
                // Neither side fits, so the popup is centred vertically in the visible area.
                popupY = (visibleHeight - popupHeight) / 2;
            }
        }

        // 水平居中并限制在安全区域内
        int popupX = Math.max(margin, anchorX + anchorWidth / 2 - popupWidth / 2);
        // X stays in screen coordinates and is clamped against the decor width; when the popup is
        // wider than that width minus both margins, this min step decides the result.
        popupX = Math.min(decorView.getWidth() - popupWidth - margin, popupX);

        // 转回屏幕坐标并限制在可视区域内
        int screenY = Math.min(visibleBottom - popupHeight - margin,
                Math.max(visibleTop + margin, popupY + visibleTop));

        // For the example above: max(112, 1204+80) = 1284, min(1568, 1284) = 1284.
        return new int[]{popupX, screenY};
    }

    /**
     * 根据菜单配置设置各菜单项的可见性：
     * 先隐藏所有已收集的菜单项，再显示配置中指定的菜单项。
     */
    private void setupMenuVisibility(MessageMenuConfig config) {
        // 1. 先隐藏所有菜单项
        for (Map.Entry<String, View> entry : menuItemViews.entrySet()) {
            View menuItem = entry.getValue();
            // Separators are in the map too, so they are hidden here along with the items.
            menuItem.setVisibility(View.GONE); // 初始隐藏所有项
        }

        // 2. 显示指定的菜单项
        for (String item : config.getVisibleItems()) {
            // Tags in the config that have no view in the layout are skipped.
            View menuItem = menuItemViews.get(item);
            if (menuItem != null) {
                menuItem.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 在菜单项状态变化后，重新设置分隔符可见性
     */
    private void setupSeparatorVisibility() {
        // Only direct children of R.id.menu_container are checked, so separators and items must be
        // siblings there.
        ViewGroup container = getMenuContainer();
        if (container == null) return;

        int childCount = container.getChildCount();

        for (int i = 0; i < childCount; i++) {
            View child = container.getChildAt(i);
            Object tag = child.getTag();

            // 检查是否是分隔符
            if (tag instanceof String) {
                String tagStr = (String) tag;
                if (tagStr.startsWith("separator")) {
                    // 检查分隔符前后是否有可见的菜单项
                    boolean hasVisibleItemBefore = hasVisibleMenuItemBefore(container, i);
                    boolean hasVisibleItemAfter = hasVisibleMenuItemAfter(container, i);

                    // 只有当前后都有可见菜单项时，才显示分隔符
                    int separatorVisibility = (hasVisibleItemBefore && hasVisibleItemAfter)
                            ? View.VISIBLE : View.GONE;
                    child.setVisibility(separatorVisibility);
                }
            }
        }
    }

    /**
     * 更新菜单项可见性（供外部调用）
     */
    public void updateMenuItemVisibility(String menuTag, boolean visible) {
        View menuItem = menuItemViews.get(menuTag);
        // Acts only while the menu is open and the tag is known, then fixes separators and resizes
        // to fit the changed content.
        if (menuItem != null && popupWindow != null && popupWindow.isShowing()) {
            menuItem.setVisibility(visible ? View.VISIBLE : View.GONE);
            setupSeparatorVisibility();
            updatePopupWindowSize();
        }
    }

    private void updatePopupWindowSize() {

        if (popupWindow == null || popupWindow.getContentView() == null) {
            return;
        }

        View contentView = popupWindow.getContentView();
        // Measured with no constraints, so the size becomes the content's natural size and
        // replaces the 146dp width given at creation.
        contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

        int newWidth = contentView.getMeasuredWidth();
        int newHeight = contentView.getMeasuredHeight();

        popupWindow.update(newWidth, newHeight);
    }

    /**
     * 显示消息菜单
     */
    public void showMenu(View anchorView, Object message, MessageMenuConfig menuConfig) {
        Activity activity = activityWeakReference.get();
        if (activity == null || activity.isFinishing()) {
            return;
        }

        // 1. 如果已经显示，先关闭
        if (isShowing()) {
            // Dismissing the previous menu first matters: its cleanup nulls selectedMessageView
            // and restores the old bubble, which would wipe the new state if it ran afterwards.
            dismissMenu();
        }

        // 2. 保存当前选中的消息气泡
        this.selectedMessageView = anchorView;

        // 3. 显示遮罩层
        addMaskView(activity);

        // 4. 高亮消息气泡
        highlightSelectedMessage(anchorView);

        // 5. 显示弹窗
        showPopupWindow(activity, anchorView, message, menuConfig);
    }

    /**
     * 高亮气泡并轻微放大
     */
    private void highlightSelectedMessage(View anchorView) {
        // A null anchor only skips the highlight.
        if (anchorView == null) {
            return;
        }
        // 保存原始背景
        originalBackground = anchorView.getBackground();
        // 设置高亮背景
        anchorView.setBackground(highlightDrawable);

        // 轻微放大效果
        anchorView.animate()
                .scaleX(1.02f)
                .scaleY(1.02f)
                .setDuration(200)
                .start();
    }

    /**
     * 显示PopupWindow
     */
    private void showPopupWindow(Activity activity, View anchorView, Object message, MessageMenuConfig menuConfig) {
        // 1. 使用固定的弹窗布局
        int popupLayoutResId = R.layout.window_chat_desc_popup;

        // 2. 创建弹窗视图
        View popupView = LayoutInflater.from(activity).inflate(popupLayoutResId, null);

        // 3. 收集所有可用的菜单项
        collectAllMenuItems(popupView);

        // 4. 根据菜单配置设置菜单项的显示/隐藏
        setupMenuVisibility(menuConfig);
        // Collection must come before these steps because both read menuItemViews.
        setupSeparatorVisibility(); // 确保分隔线也正确显示

        // 5. 测量视图大小
        popupView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

        // 6. 创建PopupWindow
        int popupWidth = dp2px(activity, 146);
        // The window is fixed at 146dp wide and wraps its content vertically.
        int popupHeight = ViewGroup.LayoutParams.WRAP_CONTENT;

        // The focusable flag lets a touch outside the popup or the back key close it, which
        // reaches the dismiss listener below.
        popupWindow = new PopupWindow(
                popupView,
                popupWidth,
                popupHeight,
                true  // 可点击外部关闭
        );

        // 7. 配置PopupWindow
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // 在顶层显示
        popupWindow.setElevation(dp2px(activity, 8));

        // 8. 计算位置
        int[] position = calculateSmartPopupPosition(anchorView, popupView);
        // The position calculation reads popupView's measured size, which is why measure runs
        // first.
        int popupY = position[1];
        int anchorY = getAnchorScreenY(anchorView);

        // 9. 显示PopupWindow
        popupWindow.showAtLocation(anchorView, Gravity.NO_GRAVITY, position[0], position[1]);

        // 10. 设置消失监听
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // 确保执行消失逻辑
                performMenuDismiss();

                // 通知外部监听器
                if (menuDismissListener != null) {
                    // Cleanup runs before the outside listener is told, so the listener sees the
                    // menu fully closed.
                    menuDismissListener.onMenuDismiss();
                }
            }
        });

        // 11. 设置点击监听
        setupMenuClickListeners(message);
    }

    /**
     * 收集所有菜单项
     */
    private void collectAllMenuItems(View popupView) {
        // 清空之前的引用
        menuItemViews.clear();

        // 遍历并收集所有带标签的菜单项
        if (popupView instanceof ViewGroup) {
            // Clearing before collecting keeps views from an earlier popup out of the map.
            collectMenuItemsRecursive((ViewGroup) popupView);
        }
    }

    /**
     * 递归收集菜单项
     */
    private void collectMenuItemsRecursive(ViewGroup parent) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            Object tag = child.getTag();

            if (tag instanceof String) {
                // Depth-first, so a tag that appears twice keeps the later view; tagged ViewGroups
                // are recorded and still searched below.
                String tagStr = (String) tag;
                // 收集所有菜单项和分隔线
                menuItemViews.put(tagStr, child);
            }

            // 如果是ViewGroup，继续递归
            if (child instanceof ViewGroup) {
                collectMenuItemsRecursive((ViewGroup) child);
            }
        }
    }

    /**
     * 设置菜单点击监听
     */
    private void setupMenuClickListeners(Object message) {
        // Reads the listener only once, when the menu is built; setting a listener while a menu is
        // open adds no click handling to it.
        if (listener == null) return;

        // 遍历所有收集到的菜单项，设置点击监听
        for (Map.Entry<String, View> entry : menuItemViews.entrySet()) {
            String menuTag = entry.getKey();
            View menuItem = entry.getValue();

            // 为所有非分隔符菜单项设置监听器（隐藏项之后可能被显示）
            if (!isSeparator(menuItem)) {
                // Hidden items also get a listener, so an item later revealed through
                // updateMenuItemVisibility responds to taps.
                setupClickListenerForMenuItem(menuTag, menuItem, message);
            }
        }
    }

    /**
     * 为单个菜单项设置点击监听
     */
    private void setupClickListenerForMenuItem(String menuTag, View menuItem, Object message) {
        // The callback runs before dismissMenu, so the highlight and menu state are still in place
        // while it handles the message.
        menuItem.setOnClickListener(v -> {
            if (listener != null) {
                handleMenuItemClick(menuTag, message);
            }
            // 点击后关闭菜单
            dismissMenu();
        });
    }

    /**
     * 获取菜单容器（用于控制分隔线）
     */
    private ViewGroup getMenuContainer() {
        // Null when no popup exists or the layout has no ViewGroup with R.id.menu_container;
        // callers then skip separator work.
        if (popupWindow == null || popupWindow.getContentView() == null) {
            return null;
        }

        View contentView = popupWindow.getContentView();
        View root = contentView.findViewById(R.id.menu_container);
        if (root instanceof ViewGroup) {
            return (ViewGroup) root;
        }

        // 如果没找到，返回null
        return null;
    }

    /**
     * 检查分隔符前面是否有可见的菜单项
     */
    private boolean hasVisibleMenuItemBefore(ViewGroup parent, int separatorIndex) {
        for (int i = separatorIndex - 1; i >= 0; i--) {
            View child = parent.getChildAt(i);
            // Any visible non-separator child counts, tagged or not.
            if (child.getVisibility() == View.VISIBLE && !isSeparator(child)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 检查分隔符后面是否有可见的菜单项
     */
    private boolean hasVisibleMenuItemAfter(ViewGroup parent, int separatorIndex) {
        for (int i = separatorIndex + 1; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (child.getVisibility() == View.VISIBLE && !isSeparator(child)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 判断是否是分隔符
     */
    private boolean isSeparator(View view) {
        Object tag = view.getTag();
        // Matches any tag with that prefix, such as "separator_1".
        return tag instanceof String && ((String) tag).startsWith("separator");
    }

    /**
     * 处理菜单项点击事件
     */
    private void handleMenuItemClick(String menuTag, Object message) {
        // Separators never reach here, because setupMenuClickListeners skips them.
        switch (menuTag) {
            case "pin":
                listener.onPinClick(message);
                break;
            case "trans":
                listener.onTransClick(message);
                break;
            case "copy":
                listener.onCopyClick(message);
                break;
            case "forward":
                listener.onForwardClick(message);
                break;
            case "save":
                listener.onSaveClick(message);
                break;
            case "delete":
                listener.onDeleteClick(message);
                break;
            default:
                listener.onCustomMenuClick(menuTag, message);
                break;
        }
    }

    private int dp2px(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adds 0.5 before truncating to round to the nearest pixel: 146dp at density 2.75 is
        // 401.5, which becomes 402.
        return (int) (dp * density + 0.5f);
    }

    /**
     * 检查菜单是否显示
     */
    public boolean isShowing() {
        return popupWindow != null && popupWindow.isShowing();
    }

    /**
     * 获取菜单项视图
     */
    public View getMenuItem(String key) {
        // Keys include separator tags; returns null once the menu has been dismissed.
        return menuItemViews.get(key);
    }

    /**
     * 设置消息菜单监听
     */
    public void setMessageMenuListener(MessageMenuListener listener) {
        // Must be set before showMenu for the items of that menu to respond to taps.
        this.listener = listener;
    }

    /**
     * 设置RecyclerView
     */
    public void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerViewRef = new WeakReference<>(recyclerView);
    }

    /**
     * 显示消息菜单（使用默认配置）
     */
    public void showMenu(View anchorView, Object message) {
        // 默认使用文本消息的完整菜单
        showMenu(anchorView, message, MessageMenuConfig.createForTextMessage());
    }

    /**
     * 关闭菜单
     */
    public void dismissMenu() {
        // When the popup is open, dismiss() fires its OnDismissListener, which cleans up and
        // notifies; otherwise cleanup and notification run here, so the listener is notified even
        // when no menu was open.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        } else {
            performMenuDismiss();

            if (menuDismissListener != null) {
                menuDismissListener.onMenuDismiss();
            }
        }
    }

    /**
     * 释放资源
     */
    public void release() {
        // Dismisses before the references and the dismiss listener are cleared, so that final
        // dismissal still notifies; afterwards showMenu returns early because the activity
        // reference is empty.
        dismissMenu();
        if (activityWeakReference != null) {
            activityWeakReference.clear();
        }
        if (recyclerViewRef != null) {
            recyclerViewRef.clear();
        }
        menuDismissListener = null;

        handler.removeCallbacksAndMessages(null);
    }

    /**
     * 读取定位相关信息（调试用）
     */
    public void debugPositionInfo(View anchorView) {
        // Reads the same inputs calculateSmartPopupPosition uses, namely the anchor's screen
        // location and the window's visible frame, and returns early when the activity is gone.
        Activity activity = activityWeakReference.get();
        if (activity == null) return;

        int[] location = new int[2];
        anchorView.getLocationOnScreen(location);

        View decorView = activity.getWindow().getDecorView();
        Rect visibleRect = new Rect();
        decorView.getWindowVisibleDisplayFrame(visibleRect);

        anchorView.getWidth();
        anchorView.getHeight();
        visibleRect.height();
    }
}
