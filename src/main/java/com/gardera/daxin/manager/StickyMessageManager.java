/*
 * Drives the pinned banner at the top of a chat: it holds an ordered list of sticky items, shows
 * one at a time in the icon, title and content views, and draws up to five line indicators that
 * mark the current position. updateStickyData replaces the list and starts again at index 0. A tap
 * on the banner either opens the group notice screen or moves to the next item, wrapping around.
 * Each time an item is shown, its message ID goes to the scroll listener so the host can move the
 * chat to that message. Until updateStickyData fills the list, the click handler, switchToNext and
 * switchToIndex do nothing.
 */
package com.gardera.daxin.manager;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.gardera.daxin.R;
import com.gardera.daxin.app.AppApplication;
import com.gardera.daxin.ui_im.activity.group.GroupNoticeActivity;

import java.util.ArrayList;
import java.util.List;

public class StickyMessageManager {

    /**
     * Colour resource IDs, not colour values; getIndicatorColor resolves them through
     * ContextCompat each time an indicator is painted.
     */
    private static final int COLOR_SELECTED = R.color.im_textColor_0063BA;
    private static final int COLOR_UNSELECTED = R.color.im_textColor_C4DEF5;
    private final LinearLayout noticeLayout;
    private final LinearLayout lineIndicatorsContainer;
    private final ImageView ivIcon;
    private final TextView tvTitle;
    private final TextView tvContent;
    private final ImageView ivClose;

    private final Context context;

    /**
     * Position in stickyItems of the item on screen; updateStickyData resets it to 0 when the new
     * list is not empty, and switchToNext wraps it back to 0.
     */
    private int currentIndex = 0;
    /**
     * updateStickyData replaces this reference with its freshly built list instead of copying
     * items into it.
     */
    private List<StickyItem> stickyItems = new ArrayList<>();

    // 当前会话ID（群聊ID）
    private String targetId = "";

    private final OnScrollToMessageListener scrollToMessageListener;

    // 定义粘性消息类型
    public enum StickyType {
        GROUP_ANNOUNCEMENT, // 群公告
        STICKY_MESSAGE      // 置顶消息
    }

    // 滚动到消息接口
    public interface OnScrollToMessageListener {

        void onScrollToMessage(String messageID);
    }

    // 数据项结构
    public static class StickyItem {

        private final StickyType type;
        private final String title;
        private final int iconRes;
        private final String content;
        private final String messageId;
        private final long timestamp;

        /**
         * Stamps the item with the current wall-clock time in milliseconds.
         */
        public StickyItem(StickyType type, String title, int iconRes, String content, String messageId) {
            this(type, title, iconRes, content, messageId, System.currentTimeMillis());
        }

        public StickyItem(StickyType type, String title, int iconRes, String content, String messageId, long timestamp) {
            this.type = type;
            this.title = title;
            this.iconRes = iconRes;
            this.content = content;
            this.messageId = messageId;
            this.timestamp = timestamp;
        }

        public String getContent() {
            return content;
        }

        public int getIconRes() {
            return iconRes;
        }

        public String getMessageId() {
            return messageId;
        }

        public long getTimestamp() {
            return timestamp;
        }

        public String getTitle() {
            return title;
        }

        public StickyType getType() {
            return type;
        }
    }

    /**
     * parentView must contain the banner views by these IDs; without ll_group_notice_top the
     * setOnClickListener call below fails.
     */
    public StickyMessageManager(View parentView, String targetId, OnScrollToMessageListener scrollToMessageListener) {
        this.context = parentView.getContext();
        this.scrollToMessageListener = scrollToMessageListener;
        this.targetId = targetId;

        // 初始化视图组件
        noticeLayout = parentView.findViewById(R.id.ll_group_notice_top);
        lineIndicatorsContainer = parentView.findViewById(R.id.ll_line_indicators);
        ivIcon = parentView.findViewById(R.id.iv_group_icon);
        tvTitle = parentView.findViewById(R.id.tv_group_title);
        tvContent = parentView.findViewById(R.id.tv_group_content);
        ivClose = parentView.findViewById(R.id.iv_group_close);

        noticeLayout.setOnClickListener(v -> {
            if (stickyItems.isEmpty()) return;

            // 群公告则跳转，否则切换到下一条
            if (!TextUtils.isEmpty(tvTitle.getText()) && tvTitle.getText().toString().equals(AppApplication.getInstance().getString(R.string.s_chat_content_group_notice))) {
                GroupNoticeActivity.start(AppApplication.getInstance(), targetId);
            } else {
                switchToNext();
            }
        });

    }

    /**
     * Uses the system display density and truncates, e.g. 2 dp at density 2.75 gives 5.5, so 5 px.
     */
    private int dpToPx(int dp) {
        float density = Resources.getSystem().getDisplayMetrics().density;
        return (int) (dp * density);
    }

    // 超过5条时，把当前索引映射到5个指示器之一
    private int getIndicatorColor(int index, int totalCommands) {
        // With more than five items the index is scaled onto five slots, e.g. 12 items and index 7
        // gives 35 / 12 = 2, and index 11 gives 4; the result never passes 4.
        int selected = (totalCommands > 5) ? (currentIndex * 5 / totalCommands) : currentIndex;
        int colorRes = index == selected ? COLOR_SELECTED : COLOR_UNSELECTED;
        return ContextCompat.getColor(context, colorRes);
    }

    /**
     * Rebuilds every indicator from scratch, one line per item but capped at five.
     */
    private void refreshIndicators() {
        lineIndicatorsContainer.removeAllViews();
        int totalCommands = stickyItems.size();
        int indicatorCount = Math.min(totalCommands, 5);
        for (int i = 0; i < indicatorCount; i++) {
            View line = new View(context);
            // Each line is 2 dp wide with zero height and weight 1, so in a vertical container the
            // lines share its height evenly.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    dpToPx(2), 0, 1.0f
            );
            line.setLayoutParams(params);
            line.setBackgroundColor(getIndicatorColor(i, totalCommands));
            lineIndicatorsContainer.addView(line);
        }
    }

    // 显示当前索引对应的消息
    private void showCurrentItem() {
        // Out-of-range index, including an empty list, leaves the views untouched and fires no
        // callback.
        if (currentIndex < 0 || currentIndex >= stickyItems.size()) return;

        StickyItem item = stickyItems.get(currentIndex);
        ivIcon.setImageResource(item.getIconRes());
        tvTitle.setText(item.getTitle());
        tvContent.setText(item.getContent());
        // Recolours the existing indicator lines rather than rebuilding them, since only the
        // highlight changes.
        updateIndicatorsHighlight();

        // Fires on every display, including the first item right after updateStickyData.
        if (scrollToMessageListener != null) {
            scrollToMessageListener.onScrollToMessage(item.getMessageId());
        }
    }

    // 切换到下一条消息
    private void switchToNext() {
        if (stickyItems.isEmpty()) return;

        // Wraps around, e.g. with 3 items index 2 moves to 0.
        currentIndex = (currentIndex + 1) % stickyItems.size();
        showCurrentItem();
    }

    // 切换到指定索引的消息
    public void switchToIndex(int index) {
        // An index outside the list is ignored without any change or callback.
        if (index >= 0 && index < stickyItems.size()) {
            currentIndex = index;
            showCurrentItem();
        }
    }

    public void updateStickyData(StickyItem stickyItem, List<StickyItem> items, boolean isGroup) {
        // 合并置顶项与列表
        List<StickyItem> list = new ArrayList<>();

        // The extra item is used only for group chats and is always placed first.
        if (isGroup && stickyItem != null) {
            list.add(stickyItem);
        }

        if (items != null) {
            list.addAll(items);
        }

        // Nothing to show: the banner is hidden and the old items are dropped, so later taps
        // return early.
        if (list.isEmpty()) {
            noticeLayout.setVisibility(View.GONE);
            stickyItems.clear();
            return;
        }
        // The merged list becomes the working list; later changes to the caller's items list do
        // not affect it.
        stickyItems = list;
        // 重置轮播状态
        currentIndex = 0;

        noticeLayout.setVisibility(View.VISIBLE); // 显示容器
        refreshIndicators(); // 刷新指示器
        showCurrentItem(); // 展示第一条消息
    }

    // 更新指示器高亮状态
    private void updateIndicatorsHighlight() {
        // childCount is at most five, matching what refreshIndicators built for the current list.
        int totalCommands = stickyItems.size();
        int childCount = lineIndicatorsContainer.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View line = lineIndicatorsContainer.getChildAt(i);
            line.setBackgroundColor(getIndicatorColor(i, totalCommands));
        }
    }
}
