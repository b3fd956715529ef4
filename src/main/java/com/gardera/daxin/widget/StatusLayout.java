/*
 * Lays one full-size state panel over this FrameLayout's children. The panel shows a progress
 * spinner for loading, or a text hint that calls a retry listener when tapped. showLoading and
 * showHint both go through show, which builds the panel on the first call, sets which of its parts
 * are visible and brings it to the front. hide only sets the panel to GONE, so the same panel is
 * used again next time.
 */
package com.gardera.daxin.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A container that lays a state view (loading, empty, error with retry) over its content; the state view is
 * built on first use and hidden again by hide().
 */
public final class StatusLayout extends FrameLayout {

    private LinearLayout mStateView;
    private ProgressBar mProgressView;
    private TextView mHintView;
    private OnRetryListener mRetryListener;

    public StatusLayout(Context context) {
        this(context, null);
    }

    public StatusLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StatusLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void showLoading() {
        show(true, null, null);
    }

    public void showHint(CharSequence hint, OnRetryListener listener) {
        show(false, hint, listener);
    }

    public void hide() {
        if (mStateView != null) {
            mStateView.setVisibility(GONE);
        }
    }

    public boolean isShowing() {
        return mStateView != null && mStateView.getVisibility() == VISIBLE;
    }

    private void show(boolean loading, CharSequence hint, OnRetryListener listener) {
        if (mStateView == null) {
            mStateView = new LinearLayout(getContext());
            mStateView.setOrientation(LinearLayout.VERTICAL);
            mStateView.setGravity(Gravity.CENTER);
            mStateView.setBackgroundColor(0xFFF5F5F5);
            // The panel is clickable, so taps on it never reach the content beneath.
            mStateView.setClickable(true);
            mProgressView = new ProgressBar(getContext());
            mHintView = new TextView(getContext());
            mHintView.setTextColor(0xFF666666);
            mHintView.setGravity(Gravity.CENTER);
            mStateView.addView(mProgressView);
            mStateView.addView(mHintView);
            // The listener reads mRetryListener at the moment of the tap, so it uses whatever the
            // latest show call set. While loading the listener is null and taps do nothing.
            mStateView.setOnClickListener(v -> {
                if (mRetryListener != null) {
                    mRetryListener.onRetry(this);
                }
            });
            addView(mStateView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        // Each show replaces the listener, and showLoading clears it.
        mRetryListener = listener;
        mProgressView.setVisibility(loading ? VISIBLE : GONE);
        // A null hint hides the text, while an empty string still shows an empty TextView.
        mHintView.setVisibility(hint == null ? GONE : VISIBLE);
        mHintView.setText(hint);
        mStateView.setVisibility(VISIBLE);
        // bringToFront keeps the panel above children added after it was created.
        mStateView.bringToFront();
    }

    public interface OnRetryListener {

        void onRetry(StatusLayout layout);
    }
}
