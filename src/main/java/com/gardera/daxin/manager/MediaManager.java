package com.gardera.daxin.manager;

import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.gardera.daxin.utils.AMRConverter;
import com.gardera.daxin.utils.LogUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Plays one voice clip at a time. A remote clip is downloaded into the audio cache first
 * (AudioDownloadManager), an AMR file is converted to AAC when FFmpeg can (AMRConverter; the AMR
 * file itself is played otherwise), then MediaPlayer plays it. Every listener call comes on the
 * main thread and carries the URL given to playAudio; starting a new clip or stopPlaying silences
 * the listener of the old one.
 */
public final class MediaManager {

    private static final String TAG = "MediaManager";
    private static final long PROGRESS_INTERVAL_MS = 500;

    public interface OnPlayListener {
        void onDownloadStart(String url);

        void onDownloadProgress(String url, int progress);

        /** Told false when an AMR clip starts converting and true once it is converted. */
        void onConverting(String url, boolean converted);

        void onPlayStart(String url);

        void onPlaying(String url, int current, int duration);

        void onPlayComplete(String url);

        void onPlayError(String url, String error);
    }

    private static volatile MediaManager sInstance;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /** Remote URL to the file downloaded for it, so a clip played again is not fetched again. */
    private final Map<String, String> mDownloaded = new HashMap<>();
    /**
     * The only task allowed to reach its listener: isActive compares against it, so a task
     * replaced here goes silent even before its cancel flag is set.
     */
    private PlaybackTask mCurrentTask;

    private MediaManager() {
    }

    public static MediaManager getInstance() {
        if (sInstance == null) {
            synchronized (MediaManager.class) {
                if (sInstance == null) {
                    sInstance = new MediaManager();
                }
            }
        }
        return sInstance;
    }

    /** Stops whatever is playing and starts {@code url}, a remote URL or a local path. */
    public void playAudio(String url, OnPlayListener listener) {
        // The old task is cancelled and its player released before the new task becomes current,
        // so two clips never play together.
        stopPlaying();
        // A null URL becomes "" so isRemote and startsWith never see null. The task is made
        // current even when empty, so the error posted below still passes isActive.
        PlaybackTask task = new PlaybackTask(this, url != null ? url : "", listener);
        mCurrentTask = task;
        if (TextUtils.isEmpty(url)) {
            // Posted rather than called, so the listener hears it after playAudio returns. It is
            // dropped if another playAudio has replaced this task by then.
            mHandler.post(() -> PlaybackTask.notifyPlaybackMessage(task, "No audio to play"));
            return;
        }
        task.start();
    }

    /** Stops the current clip, if any; its listener hears nothing more. */
    public void stopPlaying() {
        if (mCurrentTask != null) {
            mCurrentTask.cancel();
            mCurrentTask = null;
        }
    }

    /**
     * One playAudio call: fetch, convert, play. The static steps are its stages, each run on the
     * main thread; a cancelled task skips them all.
     */
    public static final class PlaybackTask implements AudioDownloadManager.OnDownloadListener {

        private final MediaManager mManager;
        private final String mUrl;
        private final OnPlayListener mListener;
        private MediaPlayer mPlayer;
        private String mLocalPath;
        private boolean mCancelled;
        /**
         * One Runnable instance, so removeCallbacks in releasePlayer finds the progress report
         * that was posted.
         */
        private final Runnable mProgressRunnable = () -> runSecondStep(this);

        PlaybackTask(MediaManager manager, String url, OnPlayListener listener) {
            mManager = manager;
            mUrl = url;
            mListener = listener;
        }

        void start() {
            if (isRemote(mUrl)) {
                String cached = mManager.mDownloaded.get(mUrl);
                // A cached entry whose file is gone or empty (File.length gives 0 for a missing
                // file) is downloaded again.
                if (cached != null && new File(cached).length() > 0) {
                    prepareFile(cached);
                    return;
                }
                AudioDownloadManager.getInstance().downloadAudio(mUrl, AMRConverter.getAudioCacheDir(), this);
                return;
            }
            // A file: URI is turned into its path; any other string is used as a path as it
            // stands. A URI without a path gives null, which prepareFile reports as not found.
            String path = mUrl.startsWith("file:") ? Uri.parse(mUrl).getPath() : mUrl;
            prepareFile(path);
        }

        void cancel() {
            mCancelled = true;
            releasePlayer();
        }

        private boolean isActive() {
            return !mCancelled && mManager.mCurrentTask == this;
        }

        private static boolean isRemote(String url) {
            String lower = url.toLowerCase(Locale.ROOT);
            return lower.startsWith("http://") || lower.startsWith("https://");
        }

        /** The clip is on disk: convert an AMR file off the main thread, else play at once. */
        private void prepareFile(String path) {
            if (path == null || !new File(path).isFile()) {
                mManager.mHandler.post(() -> notifyPlaybackMessage(this, "Audio file not found"));
                return;
            }
            if (!path.toLowerCase(Locale.ROOT).endsWith(".amr")) {
                mLocalPath = path;
                mManager.mHandler.post(() -> runFifthStep(this));
                return;
            }
            mManager.mHandler.post(() -> notifyPlaybackState(this, false));
            // FFmpeg conversion runs on a pool thread; its result is handed back to the main
            // thread, where mLocalPath is set. If the task was cancelled meanwhile, runFifthStep
            // stops at isActive.
            ThreadPoolManager.getInstance().execute(() -> {
                String converted = AMRConverter.convertAmrToAacM4a(path);
                mManager.mHandler.post(() -> {
                    if (converted != null) {
                        notifyPlaybackState(this, true);
                    }
                    // When conversion returns null, the AMR file itself is played, and
                    // onConverting(true) is never sent.
                    mLocalPath = converted != null ? converted : path;
                    runFifthStep(this);
                });
            });
        }

        private void releasePlayer() {
            mManager.mHandler.removeCallbacks(mProgressRunnable);
            if (mPlayer != null) {
                try {
                    // isPlaying throws IllegalStateException in some player states, which is
                    // caught below.
                    if (mPlayer.isPlaying()) {
                        mPlayer.stop();
                    }
                } catch (IllegalStateException ignored) {
                    // Not started yet; release below is enough.
                }
                mPlayer.release();
                mPlayer = null;
            }
        }

        @Override
        public void onDownloadStart(String url) {
            runFourthStep(this);
        }

        @Override
        public void onDownloadProgress(String url, int progress) {
            runStepWithValue(this, progress);
        }

        @Override
        public void onDownloadComplete(String url, String localPath) {
            // A cancelled task neither records the file in the cache nor plays it.
            if (mCancelled) {
                return;
            }
            // Keyed by the URL the downloader reports, which is the one passed to downloadAudio.
            mManager.mDownloaded.put(url, localPath);
            prepareFile(localPath);
        }

        @Override
        public void onDownloadError(String url, String error) {
            notifyPlaybackMessage(this, error != null ? error : "Download failed");
        }

        /** The player is prepared: start it and the progress reports. */
        public static void runFirstStep(PlaybackTask task) {
            // mPlayer is null once cancel or an error has released it, so a late prepared callback
            // does nothing.
            if (!task.isActive() || task.mPlayer == null) {
                return;
            }
            task.mPlayer.start();
            task.mListener.onPlayStart(task.mUrl);
            // The first position report comes one interval (500 ms) after start.
            task.mManager.mHandler.postDelayed(task.mProgressRunnable, PROGRESS_INTERVAL_MS);
        }

        /** Reports the position while the clip plays. */
        public static void runSecondStep(PlaybackTask task) {
            if (!task.isActive() || task.mPlayer == null) {
                return;
            }
            try {
                // The position is reported only while playing, but the loop keeps rescheduling
                // itself until the task is released.
                if (task.mPlayer.isPlaying()) {
                    task.mListener.onPlaying(task.mUrl, task.mPlayer.getCurrentPosition(), task.mPlayer.getDuration());
                }
            } catch (IllegalStateException e) {
                // The player has left a valid state; the report loop ends here without
                // rescheduling.
                return;
            }
            task.mManager.mHandler.postDelayed(task.mProgressRunnable, PROGRESS_INTERVAL_MS);
        }

        /** The clip has played to its end. */
        public static void runThirdStep(PlaybackTask task) {
            if (!task.isActive()) {
                return;
            }
            task.releasePlayer();
            // Cleared before the listener is told, so calling playAudio from onPlayComplete does
            // not stop a finished task.
            task.mManager.mCurrentTask = null;
            task.mListener.onPlayComplete(task.mUrl);
        }

        /** The download has started. */
        public static void runFourthStep(PlaybackTask task) {
            if (task.isActive()) {
                task.mListener.onDownloadStart(task.mUrl);
            }
        }

        /** The file to play is known: open the player on it. */
        public static void runFifthStep(PlaybackTask task) {
            if (!task.isActive()) {
                return;
            }
            MediaPlayer player = new MediaPlayer();
            // Stored before setup, so a failure in setDataSource below is released by
            // notifyPlaybackMessage.
            task.mPlayer = player;
            try {
                player.setAudioAttributes(new AudioAttributes.Builder()
                        .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                        .setUsage(AudioAttributes.USAGE_MEDIA)
                        .build());
                player.setOnPreparedListener(mp -> runFirstStep(task));
                player.setOnCompletionListener(mp -> runThirdStep(task));
                player.setOnErrorListener((mp, what, extra) -> {
                    notifyPlaybackMessage(task, "MediaPlayer error " + what + "/" + extra);
                    // Returning true marks the error as handled, so MediaPlayer does not also call
                    // the completion listener and report success.
                    return true;
                });
                player.setDataSource(task.mLocalPath);
                // The prepared, completion and error callbacks come on this looper, the main one,
                // since the player is made here.
                player.prepareAsync();
            } catch (Exception e) {
                // String.valueOf turns a null exception message into the text "null".
                notifyPlaybackMessage(task, String.valueOf(e.getMessage()));
            }
        }

        /** Download progress in percent. */
        public static void runStepWithValue(PlaybackTask task, int progress) {
            if (task.isActive()) {
                task.mListener.onDownloadProgress(task.mUrl, progress);
            }
        }

        /** Conversion of an AMR clip: false when it starts, true when it is done. */
        public static void notifyPlaybackState(PlaybackTask task, boolean converted) {
            if (task.isActive()) {
                task.mListener.onConverting(task.mUrl, converted);
            }
        }

        /** The clip cannot be played; {@code error} says why. */
        public static void notifyPlaybackMessage(PlaybackTask task, String error) {
            if (!task.isActive()) {
                return;
            }
            LogUtil.e(TAG, "播放失败 " + task.mUrl + ": " + error);
            task.releasePlayer();
            // Cleared before onPlayError, so the listener may start another clip at once.
            task.mManager.mCurrentTask = null;
            task.mListener.onPlayError(task.mUrl, error);
        }
    }
}
