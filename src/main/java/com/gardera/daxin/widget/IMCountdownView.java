/*
 * Turns a text view into a countdown button: start() saves the current label, disables the view
 * and posts itself as a Runnable that shows the remaining seconds with a unit suffix once per
 * second, and stop() restores the saved label and enables the view again. The seconds counter is
 * the only running state, and isRunning reads it.
 */
package com.gardera.daxin.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

import com.hjq.shape.view.ShapeTextView;
import com.gardera.daxin.R;

public final class IMCountdownView extends ShapeTextView implements Runnable {

    private int mTotalSecond = 60;
    private int mCurrentSecond;
    private String TIME_UNIT = "s";
    private CharSequence mRecordText;

    public IMCountdownView(Context context) {
        super(context);
        init(context);
    }

    public IMCountdownView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public IMCountdownView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }
    private void init(Context context) {
        // Replaces the default "s" suffix with the unit text from resources.
        TIME_UNIT = context.getString(R.string.s_login_verifyCode_countdown);
    }

    public boolean isRunning() {
        return mCurrentSecond > 0;
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeCallbacks(this);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void run() {
        // With a 60-second total the view shows 59 down to 0, then one tick later lands here and
        // restores the label.
        if (mCurrentSecond == 0) {
            stop();
            return;
        }

        setText((--mCurrentSecond) + TIME_UNIT);
        postDelayed(this, 1000);
    }

    public void setTotalTime(int second) {
        mTotalSecond = second;
    }

    public void start() {
        mRecordText = getText();
        setEnabled(false);
        mCurrentSecond = mTotalSecond;
        post(this);
    }

    public void stop() {
        mCurrentSecond = 0;
        setText(mRecordText);
        setEnabled(true);
    }
}
