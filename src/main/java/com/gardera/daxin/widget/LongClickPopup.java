/*
 * Shows a conversation's long-press menu beside a list row and reports the chosen action with that
 * row's position. The constructor reads the full display height, inflates the menu, wires each
 * entry to report currentPosition and then dismiss, and measures the menu; show() stores the
 * position and picks a place from the anchor's on-screen bounds and that measured size.
 * setMenuState re-measures after changing entries, so the height show() uses matches the visible
 * entries.
 */
package com.gardera.daxin.widget;

import android.content.Context;
import android.graphics.Point;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.gardera.daxin.R;

public class LongClickPopup extends PopupWindow {
    private OnPopupItemClickListener listener;
    /**
     * Set by show() and passed to whichever callback the user taps.
     */
    private int currentPosition;
    /**
     * Full display height from getRealSize, used to test the room below the anchor.
     */
    private int screenHeight;
    private int popupHeight;
    private TextView pinView;
    private TextView readView;
    private TextView unreadView;

    public LongClickPopup(Context context) {
        super(context);
        screenHeight = getScreenHeight(context);
        initView(context);
        setPopupAttributes();
        measurePopupHeight(context);
    }

    private int getScreenHeight(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getRealSize(size);
        return size.y;
    }

    private void initView(Context context) {
        View contentView = LayoutInflater.from(context).inflate(R.layout.popup_conversation_menu, null);
        setContentView(contentView);

        // 初始化点击事件
        pinView = contentView.findViewById(R.id.tv_conversationList_top);
        readView = contentView.findViewById(R.id.tv_conversationList_read);
        unreadView = contentView.findViewById(R.id.tv_conversationList_unRead);
        pinView.setOnClickListener(v -> {
            if (listener != null) listener.onPinClick(currentPosition);
            dismiss();
        });

        readView.setOnClickListener(v -> {
            if (listener != null) listener.onReadClick(currentPosition);
            dismiss();
        });

        unreadView.setOnClickListener(v -> {
            if (listener != null) listener.onUnreadClick(currentPosition);
            dismiss();
        });

        contentView.findViewById(R.id.tv_conversationList_delete).setOnClickListener(v -> {
            if (listener != null) listener.onDeleteClick(currentPosition);
            dismiss();
        });
    }

    /**
     * Fits the menu to the conversation: "Pin" or "Unpin", and "Mark as read" only while it has unread
     * messages. The IM SDK cannot mark a conversation unread again, so that entry stays hidden.
     */
    public void setMenuState(boolean pinned, boolean hasUnread) {
        pinView.setText(pinned ? R.string.s_chat_list_top_cancel : R.string.s_chat_list_top);
        readView.setVisibility(hasUnread ? View.VISIBLE : View.GONE);
        unreadView.setVisibility(View.GONE);
        measurePopupHeight(getContentView().getContext());
    }

    private void measurePopupHeight(Context context) {
        View contentView = getContentView();
        // Measured unconstrained at construction and after setMenuState changes the entries; show()
        // uses this height and width for placement.
        contentView.measure(
                View.MeasureSpec.UNSPECIFIED,
                View.MeasureSpec.UNSPECIFIED
        );
        popupHeight = contentView.getMeasuredHeight();
    }

    private void setPopupAttributes() {
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        // Focusable with outside touches enabled, so the popup takes key focus and is informed of
        // touches outside its window.
        setOutsideTouchable(true);
        setAnimationStyle(R.style.PopupAnimation);
    }

    public void setOnPopupItemClickListener(OnPopupItemClickListener listener) {
        this.listener = listener;
    }

    public void show(View anchorView, int position) {
        currentPosition = position;
        int[] location = new int[2];
        anchorView.getLocationOnScreen(location);

        int anchorY = location[1];
        int anchorBottom = anchorY + anchorView.getHeight();
        // Lines up the popup's right edge with the anchor's right edge, using the width from the
        // last measure.
        int x = location[0] + anchorView.getWidth() - getContentView().getMeasuredWidth();

        // 高度自适应逻辑
        int y;
        // Example with popupHeight 300: an anchor at y=200 has too little room above, so the menu
        // opens at the anchor's bottom; an anchor at 1800 with height 150 on a 2000px screen
        // leaves 50px below, so the menu ends at the anchor's top, at y=1500; otherwise the menu's
        // top meets the anchor's top and covers the row.
        if (anchorY < popupHeight) { // 上方空间不足
            y = anchorBottom;
        } else if (screenHeight - anchorBottom < popupHeight) { // 下方空间不足
            y = anchorY - popupHeight;
        } else {
            y = anchorY;
        }

        showAtLocation(anchorView, Gravity.NO_GRAVITY, x, y);
    }

    /**
     * Pin, read and unread report through their own callbacks; each falls back to onEditClick for listeners that
     * handle them alike.
     */
    public interface OnPopupItemClickListener {
        void onEditClick(int position);

        void onDeleteClick(int position);

        default void onPinClick(int position) {
            onEditClick(position);
        }

        default void onReadClick(int position) {
            onEditClick(position);
        }

        default void onUnreadClick(int position) {
            onEditClick(position);
        }
    }
}
