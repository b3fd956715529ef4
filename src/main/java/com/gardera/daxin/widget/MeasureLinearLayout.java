/*
 * A LinearLayout that hands each incoming height constraint to its KeyBoardObservable before
 * measuring as usual, so the observable sees the height the parent offers on every measure pass.
 */
package com.gardera.daxin.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class MeasureLinearLayout extends LinearLayout {

    private KeyBoardObservable keyBoardObservable = new KeyBoardObservable();

    public MeasureLinearLayout(Context context) {
        this(context, null);
    }

    public MeasureLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MeasureLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public KeyBoardObservable getKeyBoardObservable() {
        return keyBoardObservable;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Runs before super.onMeasure, so the observable gets the parent's height spec before the
        // children are measured.
        keyBoardObservable.beforeMeasure(getContext(), heightMeasureSpec);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
