/*
 * Draws a vertical strip of index letters, one equal-weight TextView per letter, and maps finger
 * position to a letter. setLetters stores a deduplicated, sorted list and rebuilds the child
 * views. onTouchEvent splits the view height evenly across that list to find the letter under the
 * finger. It shows that letter in a centered popup and reports it to the listener until the finger
 * lifts. The listener list, the child views and the touch math all rely on the same
 * mDisplayLetters order.
 */
package com.gardera.daxin.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.gardera.daxin.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * 联系人侧边栏字母索引控件
 * <p>
 * 特性：
 * - 字母索引等高显示（LinearLayout + weight）
 * - 电话本风格弹窗
 * - 触摸时显示背景
 */
public class SideBar extends LinearLayout {

    /**
     * onLetterChange fires on ACTION_DOWN and on every MOVE of a gesture, so the same letter can
     * repeat; onLetterSelected fires once on UP or CANCEL.
     */
    public interface OnLetterChangeListener {
        void onLetterChange(String letter);
        void onLetterSelected(String letter);
    }

    /**
     * Used at construction and whenever setLetters receives null or an empty list.
     */
    private static final String[] DEFAULT_LETTERS = {
            "A", "B", "C", "D", "E", "F", "G",
            "H", "I", "J", "K", "L", "M", "N",
            "O", "P", "Q", "R", "S", "T", "U",
            "V", "W", "X", "Y", "Z", "#"
    };

    /**
     * Kept deduplicated and sorted; child index i shows entry i, which the touch mapping depends
     * on.
     */
    private List<String> mDisplayLetters = new ArrayList<>();
    private PopupWindow mPopupWindow;
    private TextView mPopupTextView;
    private OnLetterChangeListener mListener;
    /**
     * Set on DOWN and cleared on UP/CANCEL; MOVE events only update the popup and listener while
     * it is true.
     */
    private boolean isTouching = false;

    /**
     * Puts "#" after every other string and orders the rest with String.compareTo, so "#" vs "Z"
     * gives 1 and "A" vs "B" gives a negative value.
     */
    public static int compareLetters(String a, String b) {
        return compareLettersHashLast(a, b);
    }

    public SideBar(Context context) {
        this(context, null);
    }

    public SideBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SideBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // initView already builds the letter rows through setLetters; the popup is created
        // afterwards, which showLetterPopup tolerates via its null check.
        initView(context);
        initPopupWindow(context);
    }

    private int dp2px(float dp) {
        // Rounds to the nearest pixel, e.g. 4dp at density 2.75 gives 11.0 + 0.5 = 11.5, truncated
        // to 11.
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }

    private void initView(Context context) {
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        setBackgroundColor(android.graphics.Color.TRANSPARENT);

        List<String> letters = Arrays.asList(DEFAULT_LETTERS);
        setLetters(letters);
    }

    private void initPopupWindow(Context context) {
        mPopupTextView = new TextView(context);
        mPopupTextView.setBackgroundResource(R.drawable.bg_letter_dialog);
        mPopupTextView.setTextColor(android.graphics.Color.WHITE);
        mPopupTextView.setTextSize(24);
        mPopupTextView.setGravity(Gravity.CENTER);
        mPopupTextView.setMinWidth(dp2px(60));
        mPopupTextView.setMinHeight(dp2px(60));

        // Not focusable, so showing it does not take focus from the window under the finger.
        mPopupWindow = new PopupWindow(mPopupTextView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
        mPopupWindow.setOutsideTouchable(false);
    }

    // "#" 始终排在最后
    private static int compareLettersHashLast(String a, String b) {
        if ("#".equals(a) && !"#".equals(b)) return 1;
        if (!"#".equals(a) && "#".equals(b)) return -1;
        return a.compareTo(b);
    }

    private void refreshLetters() {
        removeAllViews();

        if (mDisplayLetters.isEmpty()) return;

        for (int i = 0; i < mDisplayLetters.size(); i++) {
            String letter = mDisplayLetters.get(i);
            TextView tv = new TextView(getContext());
            tv.setText(letter);
            tv.setTextSize(12);
            tv.setTextColor(Color.parseColor("#666666"));
            tv.setGravity(Gravity.CENTER);
            tv.setTag(letter);

            LayoutParams lp = new LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // Weight 1 on every row gives each an equal share of the leftover height.
            lp.weight = 1f;

            // With a single letter only the top margin is applied, because the first-item branch
            // wins.
            if (i == 0) {
                lp.topMargin = dp2px(4);
            } else if (i == mDisplayLetters.size() - 1) {
                lp.bottomMargin = dp2px(4);
            }

            addView(tv, lp);
        }
    }

    private void showLetterPopup(String letter, float rawX, float rawY) {
        if (mPopupWindow == null) return;

        mPopupTextView.setText(letter);

        // Shown once per gesture at the root view's center; later calls only change the text.
        if (!mPopupWindow.isShowing()) {
            View rootView = getRootView();
            int[] sideBarLocation = new int[2];
            getLocationOnScreen(sideBarLocation);
            mPopupWindow.showAtLocation(rootView, Gravity.CENTER, 0, 0);
        }
    }

    private void hideLetterPopup() {
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mDisplayLetters.isEmpty()) return false;

        float y = event.getY();
        int totalHeight = getHeight();
        // Before layout the height is zero; returning false leaves the event unconsumed instead of
        // dividing by zero.
        if (totalHeight == 0) return false;

        int itemCount = mDisplayLetters.size();
        // Example: height 540 with 27 letters gives rows of 20px; y = 105 maps to index 5, "F".
        // Touches above or below the strip are clamped to the first or last letter.
        float itemHeight = (float) totalHeight / itemCount;
        int index = (int) (y / itemHeight);
        index = Math.max(0, Math.min(index, itemCount - 1));

        String letter = mDisplayLetters.get(index);

        // 调试日志
        String.format("Touch y: %.2f, Total height: %d, Item height: %.2f, Index: %d, Letter: %s",
                y, totalHeight, itemHeight, index, letter);

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                isTouching = true;
                // Translucent black highlight that stays until UP or CANCEL.
                setBackgroundColor(android.graphics.Color.parseColor("#20000000"));
                showLetterPopup(letter, event.getRawX(), event.getRawY());
                if (mListener != null) {
                    mListener.onLetterChange(letter);
                }
                break;

            case MotionEvent.ACTION_MOVE:
                if (isTouching) {
                    showLetterPopup(letter, event.getRawX(), event.getRawY());
                    if (mListener != null) {
                        mListener.onLetterChange(letter);
                    }
                }
                break;

            // The letter under the release point is reported as selected, even when the gesture
            // was cancelled.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                isTouching = false;
                setBackgroundColor(android.graphics.Color.TRANSPARENT);
                hideLetterPopup();
                if (mListener != null) {
                    mListener.onLetterSelected(letter);
                }
                break;
        }
        // Consuming DOWN is what makes the view receive the later MOVE and UP events.
        return true;
    }

    public void setLetters(List<String> letters) {
        mDisplayLetters.clear();
        if (letters != null && !letters.isEmpty()) {
            mDisplayLetters.addAll(letters);
        } else {
            mDisplayLetters.addAll(Arrays.asList(DEFAULT_LETTERS));
        }

        // 去重并排序
        LinkedHashSet<String> set = new LinkedHashSet<>(mDisplayLetters);
        mDisplayLetters.clear();
        mDisplayLetters.addAll(set);
        Collections.sort(mDisplayLetters, SideBar::compareLetters);

        refreshLetters();
    }

    public void setOnLetterChangeListener(OnLetterChangeListener listener) {
        mListener = listener;
    }
}
