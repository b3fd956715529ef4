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

import com.gardera.daxin.R;

/**
 * Conversation long-press menu placed at the anchor's right edge, flipping above or below the
 * anchor to fit the screen.
 */
public class LongClickPopup extends PopupWindow {
    private OnPopupItemClickListener listener;
    private int currentPosition;
    private int screenHeight;
    private int popupHeight;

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
        // Real size includes system bars, so the space below the anchor counts the navigation bar
        // area.
        display.getRealSize(size);
        return size.y;
    }

    private void initView(Context context) {
        View contentView = LayoutInflater.from(context).inflate(R.layout.popup_conversation_menu, null);
        setContentView(contentView);

        // 初始化点击事件
        contentView.findViewById(R.id.tv_conversationList_top).setOnClickListener(v -> {
            // Pin, read and unread all report through onEditClick, so the listener cannot tell
            // them apart.
            if (listener != null) listener.onEditClick(currentPosition);
            dismiss();
        });

        contentView.findViewById(R.id.tv_conversationList_read).setOnClickListener(v -> {
            if (listener != null) listener.onEditClick(currentPosition);
            dismiss();
        });

        contentView.findViewById(R.id.tv_conversationList_unRead).setOnClickListener(v -> {
            if (listener != null) listener.onEditClick(currentPosition);
            dismiss();
        });

        contentView.findViewById(R.id.tv_conversationList_delete).setOnClickListener(v -> {
            if (listener != null) listener.onDeleteClick(currentPosition);
            dismiss();
        });
    }

    private void measurePopupHeight(Context context) {
        View contentView = getContentView();
        // Measured once unconstrained at construction; show() uses this height and width for
        // placement.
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
        // Right-aligns the popup with the anchor's right edge.
        int x = location[0] + anchorView.getWidth() - getContentView().getMeasuredWidth();

        // 高度自适应逻辑
        int y;
        // When there is room for neither, the upper-space check wins and the popup opens below the
        // anchor.
        if (anchorY < popupHeight) { // 上方空间不足
            y = anchorBottom;
        } else if (screenHeight - anchorBottom < popupHeight) { // 下方空间不足
            y = anchorY - popupHeight;
        } else {
            // With room both ways the popup's top lines up with the anchor's top, overlapping it.
            y = anchorY;
        }

        showAtLocation(anchorView, Gravity.NO_GRAVITY, x, y);
    }

    public interface OnPopupItemClickListener {
        void onEditClick(int position);
        void onDeleteClick(int position);
    }
}
