package com.gardera.daxin.utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.core.app.NotificationCompat;

import com.gardera.daxin.R;
import com.gardera.daxin.app.AppApplication;
import com.gardera.daxin.ui_im.service.NotificationChannels;

/**
 * The one notification that follows a resource-package update: downloading, extracting, then done or failed.
 * Progress updates are throttled: the newest one is posted after a short delay.
 */
public final class NotificationUtils {

    /** The notification id of the resource update (BadgeManager's badge notification is 1001). */
    public static final int RESOURCE_NOTIFICATION_ID = 1002;
    /**
     * At most one throttled progress update is posted per window of this length.
     */
    private static final long PROGRESS_DELAY_MS = 300;

    /**
     * volatile so the double-checked lock in getInstance never hands out a half-built instance.
     */
    private static volatile NotificationUtils sInstance;

    private final Context mContext;
    private final NotificationManager mManager;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private NotificationCompat.Builder mPending;

    private NotificationUtils(Context context) {
        mContext = context;
        mManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The channel is created only once, and it is badge-hidden before registering because a
        // channel's settings are fixed once it is created.
        if (NotificationChannels.getResourceUpdateChannel(mManager) == null) {
            NotificationChannel channel = NotificationChannels.createResourceUpdateChannel();
            NotificationChannels.hideBadge(channel);
            mManager.createNotificationChannel(channel);
        }
    }

    public static NotificationUtils getInstance() {
        if (sInstance == null) {
            synchronized (NotificationUtils.class) {
                if (sInstance == null) {
                    // The application context is used, so the singleton never holds on to an
                    // Activity.
                    sInstance = new NotificationUtils(AppApplication.getInstance());
                }
            }
        }
        return sInstance;
    }

    /** Posts the newest throttled progress update, if one is waiting. */
    public static void runPendingNotification(NotificationUtils utils) {
        // Runs on the main looper via mHandler; it clears mPending so the next showLater schedules
        // a new post.
        if (utils.mPending != null) {
            utils.mManager.notify(RESOURCE_NOTIFICATION_ID, utils.mPending.build());
            utils.mPending = null;
        }
    }

    private NotificationCompat.Builder builder(String text) {
        // setOnlyAlertOnce keeps the frequent updates under the same id from alerting again.
        return new NotificationCompat.Builder(mContext, "resource_update_channel")
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(mContext.getString(R.string.app_name))
                .setContentText(text)
                .setOnlyAlertOnce(true);
    }

    private void show(NotificationCompat.Builder builder) {
        // A state change drops any waiting progress update; otherwise an older percentage could
        // overwrite this state 300 ms later.
        mHandler.removeCallbacksAndMessages(null);
        mPending = null;
        mManager.notify(RESOURCE_NOTIFICATION_ID, builder.build());
    }

    private void showLater(NotificationCompat.Builder builder) {
        // Only the first call in a window posts; later calls just replace mPending, so the newest
        // builder is the one shown.
        boolean waiting = mPending != null;
        mPending = builder;
        if (!waiting) {
            mHandler.postDelayed(() -> runPendingNotification(this), PROGRESS_DELAY_MS);
        }
    }

    public void showResourceDownloading(String fileName) {
        show(builder(fileName).setProgress(0, 0, true).setOngoing(true));
    }

    public void updateDownloadProgress(long downloaded, long total) {
        // E.g. 512 of 2048 bytes gives 25%. With an unknown total (≤ 0) the text reads 0% and the
        // bar is indeterminate.
        int percent = total > 0 ? (int) (downloaded * 100 / total) : 0;
        showLater(builder(percent + "%").setProgress(100, percent, total <= 0).setOngoing(true));
    }

    public void showResourceExtracting() {
        show(builder("…").setProgress(0, 0, true).setOngoing(true));
    }

    public void updateExtractProgress(int current, int total) {
        // E.g. 3 of 10 shows "3/10" with the bar 30% full.
        showLater(builder(current + "/" + total).setProgress(total, current, false).setOngoing(true));
    }

    public void showResourceUpdateSuccess(String version) {
        // Not ongoing and auto-cancel, so the user can dismiss the final state.
        show(builder(version).setAutoCancel(true));
    }

    public void showResourceUpdateError(String error) {
        show(builder(mContext.getString(R.string.base_download_resource_failed) + " " + error).setAutoCancel(true));
    }

    public void dismissResourceNotification() {
        // Pending progress is dropped too, or a delayed update would bring the notification back
        // after cancel.
        mHandler.removeCallbacksAndMessages(null);
        mPending = null;
        mManager.cancel(RESOURCE_NOTIFICATION_ID);
    }
}
