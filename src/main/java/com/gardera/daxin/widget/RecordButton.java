/*
 * Records the microphone while the button is held. ACTION_DOWN calls startRecording, which opens a
 * cache file, starts a MediaRecorder writing into its descriptor, and posts two runnables: a tick
 * that refreshes the label every second and a one-shot that ends the recording at the maximum
 * length. MOVE switches the cancel state. UP, CANCEL, the max-length runnable and release all lead
 * into finishRecording, which stops and frees the recorder, restores the label, and then either
 * deletes the file or passes it on. A non-null mRecorder is the shared sign that a recording is in
 * progress.
 */
package com.gardera.daxin.widget;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatButton;

import com.gardera.daxin.R;
import com.gardera.daxin.utils.LogUtil;
import com.hjq.toast.Toaster;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Press-to-talk button. Pressing starts recording the microphone (AMR) into a new file in the
 * cache; releasing finishes it and hands the file and its length in seconds to the
 * OnFinishedRecordListener. Sliding the finger up off the button and releasing cancels, as does a
 * recording shorter than a second; a recording stops by itself after a minute.
 */
public class RecordButton extends AppCompatButton {

    /**
     * A recording shorter than this is deleted and reported as too short, even when it was not
     * cancelled.
     */
    private static final long MIN_DURATION_MS = 1000;
    /**
     * After 60000 ms mMaxDurationRunnable fires and sends what has been recorded so far.
     */
    private static final long MAX_DURATION_MS = 60 * 1000;
    /** How far above the button the finger must go to cancel. */
    private static final int CANCEL_DISTANCE_DP = 50;

    public interface OnFinishedRecordListener {
        /** {@code time} is the length in whole seconds, at least 1. */
        void onFinishedRecord(String audioPath, int time);
    }

    public interface OnRecordStateListener {
        void onRecordStart();

        void onRecordEnd();
    }

    /**
     * Both listeners are optional; a null listener is simply skipped.
     */
    private OnFinishedRecordListener mFinishedListener;
    private OnRecordStateListener mStateListener;

    private CharSequence mNormalText;
    /**
     * mRecorder is non-null exactly while recording, and every path checks it before touching it.
     */
    private MediaRecorder mRecorder;
    /**
     * The stream stays open until finishRecording, because the recorder writes through its
     * descriptor.
     */
    private FileOutputStream mOutput;
    private File mFile;
    private long mStartTime;
    private boolean mWillCancel;

    /**
     * The tick rebuilds the label and schedules itself again one second later. It stops once
     * mRecorder is null or its callbacks are removed.
     */
    private final Runnable mTickRunnable = new Runnable() {
        @Override
        public void run() {
            if (mRecorder == null) {
                return;
            }
            updateText();
            postDelayed(this, 1000);
        }
    };

    private final Runnable mMaxDurationRunnable = new Runnable() {
        @Override
        public void run() {
            if (mRecorder != null) {
                finishRecording(false);
            }
        }
    };

    public RecordButton(Context context) {
        this(context, null);
    }

    public RecordButton(Context context, AttributeSet attrs) {
        this(context, attrs, androidx.appcompat.R.attr.buttonStyle);
    }

    public RecordButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The label from XML is kept so it can be restored after each recording; a missing or
        // empty label gets the default string.
        mNormalText = getText();
        if (mNormalText == null || mNormalText.length() == 0) {
            mNormalText = context.getString(R.string.record_hold_to_talk);
            setText(mNormalText);
        }
    }

    public void setOnFinishedRecordListener(OnFinishedRecordListener listener) {
        mFinishedListener = listener;
    }

    public void setOnRecordStateListener(OnRecordStateListener listener) {
        mStateListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While disabled the button behaves as a plain button and never records.
        if (!isEnabled()) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startRecording();
                // Returning true on DOWN makes the view receive the later MOVE and UP events of
                // the same gesture.
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mRecorder != null) {
                    // getY is relative to the button's top, so a negative value means above it. At
                    // density 3 the finger must be more than 150 px above the top edge, and the
                    // label changes only when this line is crossed.
                    boolean cancel = event.getY() < -CANCEL_DISTANCE_DP * getResources().getDisplayMetrics().density;
                    if (cancel != mWillCancel) {
                        mWillCancel = cancel;
                        updateText();
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
                // performClick lets click listeners and accessibility services see the tap.
                performClick();
                if (mRecorder != null) {
                    finishRecording(mWillCancel);
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (mRecorder != null) {
                    // When the system cancels the gesture, the recording is always discarded.
                    finishRecording(true);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    /**
     * Stops any recording without sending it and frees the recorder; call when the screen goes.
     */
    public void release() {
        if (mRecorder != null) {
            finishRecording(true);
        }
        removeCallbacks(mTickRunnable);
        removeCallbacks(mMaxDurationRunnable);
    }

    private void startRecording() {
        // A second DOWN while already recording is ignored.
        if (mRecorder != null) {
            return;
        }
        File dir = new File(getContext().getCacheDir(), "voice_record");
        if (!dir.exists() && !dir.mkdirs()) {
            Toaster.d(getContext().getString(R.string.record_failed));
            return;
        }
        // Each recording gets a new file named after the current time in milliseconds.
        mFile = new File(dir, "voice_" + System.currentTimeMillis() + ".amr");
        // The constructor that takes a Context is used on Android 12 (S) and later; older systems
        // use the one without arguments.
        MediaRecorder recorder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                ? new MediaRecorder(getContext()) : new MediaRecorder();
        try {
            // The file is opened here and handed over as a descriptor, so it exists once
            // recording has started.
            mOutput = new FileOutputStream(mFile);
            // MediaRecorder needs these calls in this order: source, format, encoder, output,
            // prepare, start. A wrong state throws a RuntimeException, which the catch below
            // handles.
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setOutputFile(mOutput.getFD());
            recorder.prepare();
            recorder.start();
        } catch (IOException | RuntimeException e) {
            LogUtil.e(LogUtil.IM, "录音启动失败: " + e);
            // On failure the recorder is released and the partial file is closed and deleted.
            // mRecorder stays null, so the next press starts afresh.
            recorder.release();
            closeOutput();
            deleteFile();
            Toaster.d(getContext().getString(R.string.record_failed));
            return;
        }
        // mRecorder is assigned only after start() has succeeded.
        mRecorder = recorder;
        mStartTime = SystemClock.elapsedRealtime();
        mWillCancel = false;
        setPressed(true);
        updateText();
        // The first tick comes after one second, because updateText has already shown 0 seconds.
        postDelayed(mTickRunnable, 1000);
        postDelayed(mMaxDurationRunnable, MAX_DURATION_MS);
        if (mStateListener != null) {
            mStateListener.onRecordStart();
        }
    }

    private void finishRecording(boolean cancel) {
        // Both runnables are removed first, so neither of them fires for a recording that has
        // already finished.
        removeCallbacks(mTickRunnable);
        removeCallbacks(mMaxDurationRunnable);
        // The length is measured before stop(), from the start time set in startRecording.
        long duration = SystemClock.elapsedRealtime() - mStartTime;
        boolean stopped = true;
        try {
            mRecorder.stop();
        } catch (RuntimeException e) {
            // stop() fails when nothing was recorded yet.
            stopped = false;
        }
        // The recorder is released and cleared whether or not stop() succeeded.
        mRecorder.release();
        mRecorder = null;
        closeOutput();
        mWillCancel = false;
        setPressed(false);
        setText(mNormalText);
        if (mStateListener != null) {
            mStateListener.onRecordEnd();
        }

        // A cancelled recording is deleted without a toast.
        if (cancel) {
            deleteFile();
            return;
        }
        if (!stopped || duration < MIN_DURATION_MS) {
            deleteFile();
            Toaster.d(getContext().getString(R.string.record_too_short));
            return;
        }
        // The length is rounded to the nearest second: 1499 ms gives 1, 1500 ms gives 2, and 59600
        // ms gives 60.
        int seconds = (int) Math.max(1, Math.round(duration / 1000.0));
        String path = mFile.getAbsolutePath();
        // mFile is cleared so that a later deleteFile cannot remove the file that was handed on.
        mFile = null;
        if (mFinishedListener != null) {
            mFinishedListener.onFinishedRecord(path, seconds);
        }
    }

    private void updateText() {
        if (mRecorder == null) {
            setText(mNormalText);
            return;
        }
        // Elapsed whole seconds are truncated, so 2.9 s shows as 2.
        int seconds = (int) ((SystemClock.elapsedRealtime() - mStartTime) / 1000);
        String state = getContext().getString(mWillCancel
                ? R.string.record_release_to_cancel : R.string.record_release_to_send);
        setText(getContext().getString(R.string.record_state_with_time, state, seconds));
    }

    private void closeOutput() {
        if (mOutput != null) {
            try {
                mOutput.close();
            } catch (IOException ignored) {
                // Nothing more can be done with a file that fails to close.
            }
            // The stream is cleared even when close fails, so it is never closed a second time.
            mOutput = null;
        }
    }

    private void deleteFile() {
        if (mFile != null) {
            mFile.delete();
            // Clearing mFile stops the same path from being deleted twice.
            mFile = null;
        }
    }
}
