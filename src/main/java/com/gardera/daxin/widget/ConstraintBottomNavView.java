/*
 * A bottom navigation bar that inflates a constraint layout holding up to four item views in left
 * and right containers around an optional center image. The constructor inflates the layout,
 * caches each item's icon, title and badge views, wires click handlers, sets edge margins and
 * applies styled attributes. Data passed to setItems fills text, icon and badge; selection changes
 * from taps or setSelectedPosition update selectedPosition and repaint every item. Hiding the
 * center container posts a width recalculation that runs once the view has a measured width.
 */
package com.gardera.daxin.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.gardera.daxin.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Item views are matched to positions 0 to 3 through NAV_ITEM_IDS; the cache arrays below are
 * sized to match.
 */
public class ConstraintBottomNavView extends ConstraintLayout {
    
    // -------------------------- 静态内部类：NavItemData --------------------------
    public static class NavItemData {
        private Drawable icon;
        private String text;
        /**
         * An empty string means no badge is shown.
         */
        private String messageNumber = "";

        public NavItemData(@NonNull String text, @Nullable Drawable icon) {
            this.text = text;
            this.icon = icon;
        }

        public NavItemData(@NonNull String text, @Nullable Drawable icon, @NonNull String messageNumber) {
            this.text = text;
            this.icon = icon;
            this.messageNumber = messageNumber;
        }

        @Nullable public Drawable getIcon() { return icon; }
        /**
         * Falls back to an empty string if null was stored, which updateNavItemView treats as no
         * badge.
         */
        @NonNull public String getMessageNumber() { 
            return messageNumber != null ? messageNumber : ""; 
        }
        @NonNull public String getText() { 
            return text != null ? text : ""; 
        }
        public void setIcon(@Nullable Drawable icon) { this.icon = icon; }
        public void setMessageNumber(@NonNull String messageNumber) { this.messageNumber = messageNumber; }
        public void setText(@NonNull String text) { this.text = text; }
    }

    // -------------------------- 监听器接口 --------------------------
    public interface OnNavigationListener {
        /**
         * Returning true accepts the new position; returning false leaves selectedPosition and the
         * highlighting unchanged.
         */
        boolean onNavigationItemSelected(int position);
    }

    // -------------------------- 常量定义 --------------------------
    private static final int[] NAV_ITEM_IDS = {
            R.id.nav_item_0, R.id.nav_item_1, R.id.nav_item_2, R.id.nav_item_3
    };

    // -------------------------- 核心成员变量 --------------------------
    private final List<NavItemData> navItems = new ArrayList<>();
    private OnNavigationListener listener;
    
    // 导航项视图缓存
    private final View[] navItemViews = new View[4];
    /**
     * Each slot wraps one view in a one-element array; a slot stays null when its item view is not
     * found, which viewsInitialized guards.
     */
    private final ImageView[][] cachedIconViews = new ImageView[4][];
    private final TextView[][] cachedTitleViews = new TextView[4][];
    private final TextView[][] cachedTipViews = new TextView[4][];
    /**
     * True only for positions whose item view was found during initView.
     */
    private final boolean[] viewsInitialized = new boolean[4];

    /**
     * Starts at 0 even before any items exist, so setItems paints item 0 as selected.
     */
    private int selectedPosition = 0;
    
    // 样式属性
    private int selectedColor = Color.parseColor("#222222");
    private int unselectedColor = Color.parseColor("#999999");
    /**
     * Held in pixels; applyStyleToNavItems converts it to sp. Field initializers run after the
     * super constructor, so getResources is available here.
     */
    private float textSize = dp(12);
    private float iconSize = dp(24);

    private FrameLayout centerContainer;
    private ImageView centerImageView;
    private LinearLayout leftContainer;
    private LinearLayout rightContainer;
    
    // 动态布局参数
    private boolean centerImageVisible = true;

    // -------------------------- 构造函数 --------------------------
    public ConstraintBottomNavView(@NonNull Context context) {
        super(context);
        initView(context, null);
    }

    public ConstraintBottomNavView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public ConstraintBottomNavView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    // -------------------------- 初始化方法 --------------------------
    private void initView(@NonNull Context context, @Nullable AttributeSet attrs) {
        // attachToRoot is true, so the layout's children become children of this view and the
        // findViewById calls below can reach them.
        LayoutInflater.from(context).inflate(R.layout.constraint_bottom_nav, this, true);
        
        // 允许子View超出边界
        setClipChildren(false);
        setClipToPadding(false);

        // 初始化中心容器
        centerContainer = findViewById(R.id.center_container);
        centerImageView = findViewById(R.id.iv_center_image);
        
        // 初始化左右容器
        leftContainer = findViewById(R.id.ll_left_container);
        rightContainer = findViewById(R.id.ll_right_container);

        // 初始化导航项缓存
        for (int i = 0; i < navItemViews.length; i++) {
            // A missing id yields null; that position keeps viewsInitialized false and every later
            // update skips it.
            navItemViews[i] = findViewById(NAV_ITEM_IDS[i]);
            if (navItemViews[i] != null) {
                ImageView iconView = navItemViews[i].findViewById(R.id.iv_nav_icon);
                TextView titleView = navItemViews[i].findViewById(R.id.tv_nav_title);
                TextView tipView = navItemViews[i].findViewById(R.id.tv_nav_tip);

                cachedIconViews[i] = new ImageView[]{iconView};
                cachedTitleViews[i] = new TextView[]{titleView};
                cachedTipViews[i] = new TextView[]{tipView};
                viewsInitialized[i] = true;

                // Copied into a local so the lambda captures this iteration's index.
                int position = i;
                navItemViews[i].setOnClickListener(v -> onItemClick(position));
            }
        }

        // 应用边距
        applyEdgePadding();
        
        // 初始化样式属性
        if (attrs != null) {
            initAttrs(context, attrs);
            // Only the hidden case needs a call, because the inflated layout shows the center by
            // default; this avoids a needless posted width pass.
            if (!centerImageVisible) {
                setCenterImageVisible(false);
            }
        }
        // Runs even without attrs, so the default 12dp text and 24dp icon sizes still get applied.
        applyStyleToNavItems();
    }

    // -------------------------- 核心逻辑 --------------------------
    public int getCenterContainerWidth() {
        // Returns 0 before the first layout pass.
        return centerContainer != null ? centerContainer.getWidth() : 0;
    }

    /**
     * 动态隐藏/显示中心图片，并自动调整其他组件的宽度
     * @param visible 是否显示
     */
    public void setCenterImageVisible(boolean visible) {
        this.centerImageVisible = visible;
        centerContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
        
        // 等待布局完成后调整宽度
        post(() -> adjustWidthsOf(ConstraintBottomNavView.this));
    }

    /**
     * 调整左右容器和中心容器的宽度
     */
    private void adjustNavItemWidths() {
        int totalWidth = getWidth();
        if (totalWidth <= 0) return; // 等待布局完成
        
        // With 1080px, the center gets 216 and each side 432; hidden, each side gets 540. With
        // 1081px, the sides get 432 each and one pixel is left over by integer division.
        int centerWidth = centerImageVisible ? totalWidth / 5 : 0; // 中心图片宽度
        int sideWidth = totalWidth - centerWidth; // 左右两侧总宽度
        
        // 调整中心容器宽度
        if (centerImageVisible) {
            // The cast relies on these containers being direct children of this ConstraintLayout.
            ConstraintLayout.LayoutParams centerParams = (ConstraintLayout.LayoutParams) centerContainer.getLayoutParams();
            centerParams.width = centerWidth;
            centerContainer.setLayoutParams(centerParams);
        }
        
        // 调整左右容器宽度
        if (leftContainer != null) {
            ConstraintLayout.LayoutParams leftParams = (ConstraintLayout.LayoutParams) leftContainer.getLayoutParams();
            leftParams.width = sideWidth / 2;
            leftContainer.setLayoutParams(leftParams);
        }
        
        if (rightContainer != null) {
            ConstraintLayout.LayoutParams rightParams = (ConstraintLayout.LayoutParams) rightContainer.getLayoutParams();
            rightParams.width = sideWidth / 2;
            rightContainer.setLayoutParams(rightParams);
        }
        
        requestLayout();
    }    
    // 供延迟任务调用，调整导航宽度
    public static void adjustWidthsOf(ConstraintBottomNavView view) {
        view.adjustNavItemWidths();
    }

    private void applyEdgePadding() {
        // Rounds to nearest: at density 2.75, 10dp gives 27.5 + 0.5, truncated to 28px.
        int paddingPx = dpToPxInt(10); // 10dp边距
        
        if (navItemViews[0] != null) {
            // Only the outer items 0 and 3 get a margin, on their outside edge; the cast assumes
            // their parent is a LinearLayout container.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) navItemViews[0].getLayoutParams();
            params.leftMargin = paddingPx;
            navItemViews[0].setLayoutParams(params);
        }

        if (navItemViews[3] != null) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) navItemViews[3].getLayoutParams();
            params.rightMargin = paddingPx;
            navItemViews[3].setLayoutParams(params);
        }
    }

    private void onItemClick(int position) {
        // A repeated tap on the selected item is ignored and the listener is not called.
        if (position == selectedPosition) return;

        // With no listener, every tap is accepted.
        boolean result = listener == null || listener.onNavigationItemSelected(position);
        
        if (result) {
            int oldPosition = selectedPosition;
            selectedPosition = position;
            updateSelection(oldPosition, position);
        }
    }

    /**
     * Non-numeric text yields 0, so such a badge is shown as given rather than capped.
     */
    private long parseLong(@Nullable String text) {
        try {
            return Long.parseLong(text);
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    private float pxToSp(float px) {
        // Dividing by scaledDensity lets setTextSize, which takes sp, reproduce the pixel size:
        // 36px at scaledDensity 3 gives 12sp.
        return px / getResources().getDisplayMetrics().scaledDensity;
    }

    private void updateNavItemView(int position, NavItemData item, boolean isSelected) {
        // Skips positions outside the four slots or whose views were never found.
        if (position < 0 || position >= 4 || !viewsInitialized[position]) return;

        ImageView iconView = cachedIconViews[position][0];
        TextView titleView = cachedTitleViews[position][0];
        TextView tipView = cachedTipViews[position][0];

        if (iconView != null) {
            Drawable newIcon = item.getIcon();
            // Reference comparison avoids resetting the same drawable on each repaint.
            if (iconView.getDrawable() != newIcon) {
                iconView.setImageDrawable(newIcon);
            }
            // Setting selected state lets state-list drawables on the icon switch appearance.
            iconView.setSelected(isSelected);
        }

        if (titleView != null) {
            String newText = item.getText();
            String currentText = titleView.getText().toString();
            if (!currentText.equals(newText)) {
                titleView.setText(newText);
            }
            titleView.setTextColor(isSelected ? selectedColor : unselectedColor);
            titleView.setSelected(isSelected);
        }

        if (tipView != null) {
            String messageNumber = item.getMessageNumber();
            // Empty text and "0" hide the badge; any other text shows it.
            boolean needDisplay = messageNumber != null && !messageNumber.isEmpty() && !messageNumber.equals("0");

            if (needDisplay) {
                // "150" becomes "99+"; "99" stays as is; "abc" parses to 0 and is shown unchanged.
                if (messageNumber.equals("99+") || parseLong(messageNumber) > 99L) {
                    messageNumber = "99+";
                }
                
                String currentText = tipView.getText().toString();
                if (!currentText.equals(messageNumber)) {
                    tipView.setText(messageNumber);
                }
                tipView.setVisibility(VISIBLE);
            } else {
                tipView.setVisibility(GONE);
            }
        }
    }

    private void updateSelection(int oldPosition, int newPosition) {
        for (int i = 0; i < navItemViews.length; i++) {
            // Only positions that have both a view and data are repainted, and every such item is
            // redrawn, not just the old and new ones.
            if (navItemViews[i] != null && i < navItems.size()) {
                NavItemData item = navItems.get(i);
                updateNavItemView(i, item, i == newPosition);
            }
        }
    }

    // -------------------------- 公开方法 --------------------------
    public FrameLayout getCenterContainer() { return centerContainer; }
    public ImageView getCenterImageView() { return centerImageView; }
    public int getItemCount() { return navItems.size(); }
    public ImageView getNavItemIconView(int position) {
        View navItemView = getNavItemView(position);
        // Looks the view up again instead of using the cache; it returns the same child view.
        return navItemView != null ? navItemView.findViewById(R.id.iv_nav_icon) : null;
    }
    public TextView getNavItemTitleView(int position) {
        View navItemView = getNavItemView(position);
        return navItemView != null ? navItemView.findViewById(R.id.tv_nav_title) : null;
    }
    public View getNavItemView(int position) {
        // Out-of-range positions return null instead of throwing.
        return (position >= 0 && position < 4) ? navItemViews[position] : null;
    }
    public OnNavigationListener getOnNavigationListener() { return listener; }
    public int getSelectedPosition() { return selectedPosition; }
    public boolean isCenterImageVisible() { return centerImageVisible; }

    public void setAdapter(Object object) {
    }

    public void setItems(@NonNull List<NavItemData> newItems) {
        navItems.clear();
        // Items beyond the fourth are dropped because only four views exist.
        for (int i = 0; i < Math.min(newItems.size(), 4); i++) {
            navItems.add(newItems.get(i));
        }

        for (int i = 0; i < 4; i++) {
            if (navItemViews[i] != null) {
                if (i < navItems.size()) {
                    updateNavItemView(i, navItems.get(i), i == selectedPosition);
                    navItemViews[i].setVisibility(VISIBLE);
                } else {
                    // INVISIBLE keeps the empty slot's space, so the remaining items do not shift.
                    navItemViews[i].setVisibility(INVISIBLE);
                }
            }
        }
    }

    public void setMessageTip(int position, @NonNull String msgNum) {
        // Ignores positions without data; it changes the same NavItemData instance passed to
        // setItems.
        if (position >= 0 && position < navItems.size()) {
            navItems.get(position).setMessageNumber(msgNum);
            if (navItemViews[position] != null) {
                updateNavItemView(position, navItems.get(position), position == selectedPosition);
            }
        }
    }

    public void setOnNavigationListener(@Nullable OnNavigationListener listener) {
        this.listener = listener;
    }

    public void setSelectedPosition(int position) {
        // Checked against the item count, so nothing can be selected before setItems; the listener
        // is not consulted here.
        if (position < 0 || position >= navItems.size()) return;
        int oldPosition = selectedPosition;
        if (position != oldPosition) {
            selectedPosition = position;
            updateSelection(oldPosition, selectedPosition);
        }
    }

    // -------------------------- 辅助方法 --------------------------
    private float dp(float dp) {
        // Returns unrounded float pixels, used for the default text and icon sizes.
        return dp * getResources().getDisplayMetrics().density;
    }

    private int dpToPxInt(float dp) {
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }

    // -------------------------- 自定义属性支持 --------------------------
    private void initAttrs(@NonNull Context context, @Nullable AttributeSet attrs) {
        // The TypedArray must be recycled after reading, as done at the end.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ConstraintBottomNav);
        selectedColor = a.getColor(R.styleable.ConstraintBottomNav_cbn_selectedColor, 
                                  Color.parseColor("#222222"));
        unselectedColor = a.getColor(R.styleable.ConstraintBottomNav_cbn_unselectedColor, 
                                    Color.parseColor("#999999"));
        textSize = a.getDimension(R.styleable.ConstraintBottomNav_cbn_textSize, 
                                 dp(12));
        iconSize = a.getDimension(R.styleable.ConstraintBottomNav_cbn_iconSize, 
                                 dp(24));
        // When false, initView hides the center container after this method returns.
        centerImageVisible = a.getBoolean(R.styleable.ConstraintBottomNav_cbn_svgaVisible, 
                                         true);
        a.recycle();
    }
    
    private void applyStyleToNavItems() {
        for (int i = 0; i < 4; i++) {
            if (viewsInitialized[i]) {
                ImageView iconView = cachedIconViews[i][0];
                TextView titleView = cachedTitleViews[i][0];
                
                if (titleView != null) {
                    // textSize is in pixels, so it is converted back to sp for setTextSize.
                    titleView.setTextSize(pxToSp(textSize));
                }
                
                if (iconView != null) {
                    ConstraintLayout.LayoutParams params = 
                        (ConstraintLayout.LayoutParams) iconView.getLayoutParams();
                    // The float pixel size is truncated; 24dp at density 2.75 is 66px exactly, but
                    // fractional sizes lose their remainder.
                    params.width = (int) iconSize;
                    params.height = (int) iconSize;
                    iconView.setLayoutParams(params);
                }
            }
        }
    }
}
