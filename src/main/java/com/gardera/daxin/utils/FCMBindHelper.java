/*
 * Binds the device's FCM push token to the signed-in OpenIM account and keeps upload state in the
 * "openim_config" SharedPreferences. bindFCMAfterLogin guards against overlapping runs with
 * bindLock and isBinding, then starts a background thread. runBindingTask first tries a stored
 * pending token, otherwise fetches a fresh token (waiting up to 15 s), caches it and uploads it.
 * uploadTokenToOpenIM posts the SDK call to the main looper and blocks up to 30 s on a latch. Its
 * callbacks reach back through the static contextRef, so a failure records the token and schedules
 * a retry, while a success clears the failure keys.
 */
package com.gardera.daxin.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;
import com.gardera.daxin.ui_im.logic.LoginLogic;

import io.openim.android.sdk.OpenIMClient;
import io.openim.android.sdk.listener.OnBase;
import tasks.OpenImUploadRunnable;

import java.lang.ref.WeakReference;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import com.gardera.daxin.http.model.ModelHelpers;

/**
 * FCM绑定优化辅助类 - 用于优化OpenIM的FCM token绑定逻辑
 */
public class FCMBindHelper {

    private static final String TAG = "FCMBindHelper";


    // FCM绑定状态控制
    private static volatile boolean isBinding = false;
    /**
     * Guards both the check-and-set of isBinding in bindFCMAfterLogin and its reset in
     * runBindingTask's finally block; those are the only two writes to the flag.
     */
    private static final Object bindLock = new Object();

    /**
     * Written on each upload attempt for a logged-in user and read by the callback, timeout and
     * exception paths. It stays null until the first such attempt, and a later upload overwrites
     * it for any callbacks still pending.
     */
    private static WeakReference<Context> contextRef;

    /**
     * 立即更新FCM Token
     */
    public static void updateTokenOnClient(OpenIMClient client, OnBase callback, String token, CountDownLatch latch) {
        // 7 * 24 * 3600 = 604800, seven days counted in seconds, is passed as the expireTime
        // argument.
        callUpdateFcmToken(client, callback, token, 7 * 24 * 3600, latch);
    }

    /**
     * 登录完成后调用此方法来绑定FCM
     *
     * @param context 应用上下文
     */
    public static void bindFCMAfterLogin(Context context) {
        LogUtil.e(TAG, "开始FCM绑定流程");

        // 防止重复绑定
        synchronized (bindLock) {
            // isBinding is cleared only in runBindingTask's finally block, so it stays set until
            // that code runs.
            if (isBinding) {
                LogUtil.e(TAG, "FCM绑定已经在进行中，跳过本次调用");
                return;
            }

            // 判断是否为测试账号
            if (LoginLogic.getUserID().equals("110942")||LoginLogic.getUserID().equals("110684")){
                LogUtil.e(TAG, "测试账号，跳过本次调用");
                return;
            }
            // Set while the lock is held so that a second caller arriving before the thread starts
            // is still rejected.
            isBinding = true;
        }

        // 在后台线程执行绑定操作
        new Thread(new FcmBindRunnable(context, 2)).start();
    }

    /**
     * 执行FCM绑定任务
     */
    public static void runFcmBinding(Context context) {
        runBindingTask(context);
    }

    /**
     * 清除失败记录
     */
    public static void clearFailedToken(Context context) {
        clearFailedTokenRecord(context);
    }

    /**
     * 记录失败的Token
     */
    public static void recordFailedToken(Context context, int errorCode, String token) {
        saveFailedTokenForRetry(context, token, errorCode);
    }

    /**
     * 记录成功上传的Token
     */
    public static void recordSuccessUpload(Context context, String token) {
        saveSuccessUploadRecord(context, token);
    }

    /**
     * 判断错误码是否可重试
     */
    public static boolean isRetryableError(int errorCode) {
        return shouldRetry(errorCode);
    }

    /**
     * 上传Token到OpenIM服务器
     */
    public static void uploadToken(Context context, String token) {
        uploadTokenToOpenIM(context, token);
    }

    /**
     * 重试上传指定的Token
     */
    public static void retryUploadToken(Context context, String token) {
        retryUploadTokenNow(context, token);
    }

    /**
     * FCM绑定任务的实现
     */
    private static void runBindingTask(Context context) {
        // Order matters: a pending token saved while logged out beats a fresh fetch, and a fresh
        // fetch beats the cached fallback.
        try {
            // 1. 优先检查并上传待上传的Token
            String pendingToken = getPendingToken(context);
            if (pendingToken != null) {
                LogUtil.e(TAG, "发现待上传的Token，优先上传");
                // True here also covers the still-not-logged-in case, where uploadTokenToOpenIM
                // just re-saves the token as pending and returns true, so the fresh fetch is
                // skipped.
                boolean pendingSuccess = uploadTokenToOpenIM(context, pendingToken);
                if (pendingSuccess) {
                    LogUtil.e(TAG, "待上传Token上传成功");
                    return;
                }
            }

            // 2. 获取FCM Token
            String fcmToken = getFCMTokenSync(context);

            // Null means the Firebase task failed, the 15 s wait ran out, or the wait was
            // interrupted.
            if (fcmToken == null) {
                LogUtil.e(TAG, "获取FCM Token失败");
                // 使用缓存的Token
                String cachedToken = getCachedToken(context);
                // The cached value is whatever saveTokenToPrefs last wrote under "fcm_token". If
                // nothing was ever written, the run ends without any upload.
                if (cachedToken != null) {
                    LogUtil.e(TAG, "使用缓存的Token");
                    uploadTokenToOpenIM(context, cachedToken);
                }
                return;
            }

            // 3. 保存Token到SharedPreferences
            saveTokenToPrefs(context, fcmToken);

            // 4. 上传Token到OpenIM服务器
            boolean uploadSuccess = uploadTokenToOpenIM(context, fcmToken);

            if (uploadSuccess) {
                LogUtil.e(TAG, "FCM绑定成功");
            } else {
                LogUtil.e(TAG, "FCM绑定失败");
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "FCM绑定异常", e);
        } finally {
            // Runs on success, failure and exception alike, so a later bindFCMAfterLogin call can
            // start again.
            synchronized (bindLock) {
                isBinding = false;
            }
        }
    }

    /**
     * 获取安全的Gson实例
     */
    private static Gson createSafeGson() {
        // Every field whose name contains one of the listed substrings is skipped, and so is every
        // field annotated @Expose(serialize = false); matching is case-sensitive.
        return new GsonBuilder()
                .setExclusionStrategies(new ExclusionStrategy() {
                    @Override
                    public boolean shouldSkipField(FieldAttributes f) {
                        String fieldName = f.getName();
                        // 跳过可能导致循环引用的字段
                        return fieldName.contains("parent") ||
                                fieldName.contains("child") ||
                                fieldName.contains("next") ||
                                fieldName.contains("previous") ||
                                fieldName.contains("back") ||
                                fieldName.contains("forward") ||
                                f.getAnnotation(Expose.class) != null && !f.getAnnotation(Expose.class).serialize();
                    }

                    @Override
                    public boolean shouldSkipClass(Class<?> clazz) {
                        return false;
                    }
                })
                .create();
    }

    // 读取缓存的FCM Token
    private static String getCachedToken(Context context) {
        try {
            return context.getSharedPreferences("openim_config", Context.MODE_PRIVATE).getString("fcm_token", null);
        } catch (Exception e) {
            LogUtil.e(TAG, "获取缓存Token异常", e);
            return null;
        }
    }

    // 同步获取FCM Token，最多等待15秒
    private static String getFCMTokenSync(Context context) {
        // The latch lets this background thread block until the asynchronous getToken task reports
        // back.
        CountDownLatch latch = new CountDownLatch(1);
        // A one-element array lets the completion listener hand the value back to this stack
        // frame.
        String[] tokenHolder = {null};
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(task -> handleTokenResult(tokenHolder, latch, task));
        try {
            if (!latch.await(15, TimeUnit.SECONDS)) {
                LogUtil.e(TAG, "获取FCM Token超时");
            }
        } catch (InterruptedException e) {
            LogUtil.e(TAG, "获取FCM Token被中断", e);
            Thread.currentThread().interrupt();
        }
        // Holds null unless the listener ran and succeeded before the wait ended.
        return tokenHolder[0];
    }

    // 处理FCM Token获取结果
    private static void handleTokenResult(String[] tokenHolder, CountDownLatch latch, Task<String> task) {
        if (task.isSuccessful()) {
            tokenHolder[0] = task.getResult();
            LogUtil.e(TAG, "获取到FCM Token: " + tokenHolder[0]);
        } else {
            Throwable exception = task.getException();
            LogUtil.e(TAG, "获取FCM Token失败: " + (exception != null ? exception.getMessage() : "未知错误"));
        }
        // Counted down on both branches, so the waiting thread wakes on failure as well as on
        // success.
        latch.countDown();
    }

    // 获取待上传的Token，超过7天则丢弃
    private static String getPendingToken(Context context) {
        try {
            SharedPreferences prefs = context.getSharedPreferences("openim_config", Context.MODE_PRIVATE);
            String pendingToken = prefs.getString("pending_fcm_token", null);
            long timestamp = prefs.getLong("pending_token_timestamp", 0);
            // Whole days since the token was saved. With the default timestamp 0 the age is huge,
            // so the token is treated as expired.
            long ageDays = (System.currentTimeMillis() - timestamp) / 86400000L;
            // Example: a token saved 6.5 days ago gives 6 and is returned; at exactly 7 days it is
            // dropped.
            if (pendingToken != null && ageDays < 7) {
                return pendingToken;
            }
            // Reached when no token is stored or it is 7 or more days old; only the token key is
            // removed.
            prefs.edit().remove("pending_fcm_token").apply();
            return null;
        } catch (Exception e) {
            LogUtil.e(TAG, "获取待上传Token异常", e);
            return null;
        }
    }

    /**
     * 重试上传失败的Token
     */
    public static void retryFailedUpload(Context context) {
        retryFailedUploadNow(context);
    }

    private static boolean shouldRetry(int errorCode) {
        // Codes 0, 2001, 2002 and 2003 are not retried. Every other code is retried, including the
        // -1 (timeout) and -2 (exception) codes this class records itself.
        switch (errorCode) {
            case 0:
            case 2001:
            case 2002:
            case 2003:
                return false;
            default:
                return true; // 默认重试
        }
    }

    /**
     * 上传Token到OpenIM服务器
     */
    private static boolean uploadTokenToOpenIM(Context context, String fcmToken) {
        ModelHelpers.logValue("开始上传FCM Token到OpenIM: ", fcmToken, TAG);

        Gson safeGson = createSafeGson();

        // Count-down happens in onSuccess, in onError, or in callUpdateFcmToken when the SDK call
        // throws.
        CountDownLatch latch = new CountDownLatch(1);
        // A one-element array lets the callback, which runs on the main thread, pass the outcome
        // back to this waiting thread.
        boolean[] result = {false};

        try {
            OpenIMClient client = OpenIMClient.getInstance();
            if (client == null) {
                LogUtil.e(TAG, "OpenIMClient实例为空，无法上传FCM Token");
                return false;
            }

            // 检查用户是否已登录
            if (TextUtils.isEmpty(LoginLogic.getUserID())) {
                LogUtil.e(TAG, "用户未登录，跳过FCM Token上传");
                // 保存待上传的Token，等待用户登录后上传
                saveTokenForLaterUpload(context, fcmToken);
                // Callers treat true as handled: runBindingTask stops and logs success although
                // nothing reached the server.
                return true; // 返回true表示已处理（不是失败）
            }

            // 设置上下文引用，方便回调中使用
            contextRef = new WeakReference<>(context);

            OnBase<String> callback = new OnBase<String>() {
                @Override
                public void onError(int code, String error) {
                    LogUtil.e(TAG, "上传FCM Token到OpenIM失败，code: " + code + ", error: " + error);

                    // 记录失败的Token，用于重试
                    Context ctx = contextRef.get();
                    if (ctx != null) {
                        // 根据错误码决定是否需要重试
                        if (isRetryableError(code)) {
                            // 可以重试的错误，记录失败信息
                            recordFailedToken(ctx, code, fcmToken);
                        }
                    }

                    // An error that is not retryable only logs and returns false; no failure
                    // record is written for it.
                    result[0] = false;
                    latch.countDown();
                }

                @Override
                public void onSuccess(String data) {
                    LogUtil.e(TAG, "上传FCM Token到OpenIM成功");
                    // Set before the latch is counted down so the waiting thread sees true once
                    // await returns.
                    result[0] = true;

                    // 清除任何之前的失败记录
                    Context ctx = contextRef.get();
                    if (ctx != null) {
                        // Order matters: clearing resets retry_count to 0, then the success record
                        // removes the pending and failed token keys.
                        clearFailedToken(ctx);
                        recordSuccessUpload(ctx, fcmToken);
                    }

                    latch.countDown();
                }
            };

            // 在主线程执行上传操作
            new Handler(Looper.getMainLooper()).post(
                    new OpenImUploadRunnable(6, client, callback, fcmToken, latch));

            // 等待上传完成
            boolean finished = latch.await(30, TimeUnit.SECONDS);
            // The upload must be started off the main thread. Called on the main thread, the
            // posted runnable could not run until await gave up, so each attempt would time out.
            if (!finished) {
                LogUtil.e(TAG, "上传FCM Token超时");
                // 超时也记录失败，用于重试
                Context ctx = contextRef.get();
                if (ctx != null) {
                    // -1 is retryable under shouldRetry, so a timeout leads to another retry.
                    recordFailedToken(ctx, -1, fcmToken);
                }
                return false;
            }

            // This is read only after the latch opened, so it reflects whichever callback fired.
            return result[0];
        } catch (Exception e) {
            LogUtil.e(TAG, "上传FCM Token异常", e);

            // 异常也记录失败
            Context ctx = contextRef.get();
            if (ctx != null) {
                // Like a timeout, an exception is recorded with a retryable code, so it also
                // triggers a retry.
                recordFailedToken(ctx, -2, fcmToken);
            }

            return false;
        }
    }

    /**
     * Runs the blocking upload on the caller's thread and ignores its result.
     */
    private static void retryUploadTokenNow(Context context, String fcmToken) {
        // 立即重试上传
        uploadTokenToOpenIM(context, fcmToken);
    }

    private static void retryFailedUploadNow(Context context) {
        LogUtil.e(TAG, "立即重试上传FCM Token");

        SharedPreferences prefs = context.getSharedPreferences("openim_config", Context.MODE_PRIVATE);
        // Only the most recent failed token is kept; each new failure overwrites this key.
        String failedToken = prefs.getString("failed_fcm_token", null);

        if (failedToken != null) {
            // 立即重试上传
            new Thread(new FcmBindStringRunnable(context, failedToken, 0)).start();
        }
    }

    // 保存失败的Token，并根据重试次数安排重试
    private static void saveFailedTokenForRetry(Context context, String token, int errorCode) {
        try {
            SharedPreferences prefs = context.getSharedPreferences("openim_config", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("failed_fcm_token", token);
            editor.putInt("last_error_code", errorCode);
            editor.putLong("last_fail_time", System.currentTimeMillis());
            editor.putInt("retry_count", prefs.getInt("retry_count", 0) + 1);
            editor.apply();
            LogUtil.e(TAG, "已保存失败Token，错误码: " + errorCode);
            // apply() updates the in-memory map at once, so this reads the count just written.
            // Example: a stored 3 becomes 4, which is over 3 and gives the one-hour alarm; a
            // stored 0 becomes 1 and gives the 1 s retry.
            if (prefs.getInt("retry_count", 0) > 3) {
                LogUtil.e(TAG, "重试次数过多，延迟重试");
                scheduleDelayedRetry(context, token);
                return;
            }
            scheduleImmediateRetry(context);
        } catch (Exception e) {
            LogUtil.e(TAG, "保存失败Token异常", e);
        }
    }

    // 记录成功上传
    private static void saveSuccessUploadRecord(Context context, String token) {
        // 记录最后一次成功上传的Token和时间
        try {
            SharedPreferences prefs = context.getSharedPreferences("openim_config", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            // Written only from the onSuccess callback, after the failure record has been cleared.
            editor.putString("last_success_token", token);
            editor.putLong("last_success_time", System.currentTimeMillis());
            // 清除待上传的Token
            editor.remove("pending_fcm_token");
            editor.remove("failed_fcm_token");
            editor.apply();
            LogUtil.e(TAG, "已保存成功上传记录");
        } catch (Exception e) {
            LogUtil.e(TAG, "保存成功记录异常", e);
        }
    }

    private static void clearFailedTokenRecord(Context context) {
        // 清除失败记录
        try {
            SharedPreferences prefs = context.getSharedPreferences("openim_config", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.remove("failed_fcm_token");
            editor.remove("last_error_code");
            editor.remove("last_fail_time");
            // Reset to 0 rather than removed; it is read with a default of 0, so either gives the
            // same count.
            editor.putInt("retry_count", 0);
            editor.apply();
            LogUtil.e(TAG, "已清除失败记录");
        } catch (Exception e) {
            LogUtil.e(TAG, "清除失败记录异常", e);
        }
    }


    /**
     * 立即重新绑定FCM
     */
    public static void rebindFcm(Context context) {
        // Goes through the same duplicate-run and test-account guards as a normal post-login bind.
        rebindFcmNow(context);
    }

    /**
     * 立即重新绑定FCM
     */
    private static void rebindFcmNow(Context context) {
        // 立即重新绑定FCM
        bindFCMAfterLogin(context);
    }

    /**
     * A raw, possibly null reference to whichever context the latest logged-in upload attempt
     * stored.
     */
    public static WeakReference getContextRef() {
        return contextRef;
    }

    /**
     * 调用OpenIMClient的updateFcmToken方法
     */
    private static void callUpdateFcmToken(OpenIMClient client, OnBase callback, String token, long expireTime, CountDownLatch latch) {
        try {
            // 尝试直接调用updateFcmToken方法
            client.updateFcmToken(callback, token, expireTime);
        } catch (Exception e) {
            LogUtil.e(TAG, "调用updateFcmToken异常", e);
            // Without this count-down, a throwing SDK call would leave the uploader waiting the
            // full 30 seconds.
            latch.countDown();
        }
    }

    /**
     * 调度延迟重试
     */
    private static void scheduleDelayedRetry(Context context, String token) {
        // Request code 0 and FLAG_UPDATE_CURRENT give each scheduling the same PendingIntent with
        // the newest token extra. Setting an alarm with an equal PendingIntent replaces the
        // earlier one, so only one delayed retry is outstanding.
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, FCMBindReceiver.class);
        intent.setAction("RETRY_FCM_UPLOAD");
        intent.putExtra("fcm_token", token);

        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // 1小时后重试
        long retryTime = System.currentTimeMillis() + 3600000;

        // RTC_WAKEUP with setExactAndAllowWhileIdle fires at the wall-clock time even in idle
        // mode. 3600000 ms is one hour.
        alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, retryTime, pendingIntent);

        LogUtil.e(TAG, "已设置延迟重试，1小时后执行");
    }

    // 保存待上传的Token
    private static void saveTokenForLaterUpload(Context context, String token) {
        try {
            SharedPreferences prefs = context.getSharedPreferences("openim_config", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            // Consumed by getPendingToken on the next binding run, which honors it for under 7
            // days from the timestamp written next.
            editor.putString("pending_fcm_token", token);
            editor.putLong("pending_token_timestamp", System.currentTimeMillis());
            editor.apply();
            LogUtil.e(TAG, "已保存FCM Token等待登录后上传");
        } catch (Exception e) {
            LogUtil.e(TAG, "保存待上传Token异常", e);
        }
    }

    // 保存FCM Token到SharedPreferences
    private static void saveTokenToPrefs(Context context, String token) {
        try {
            SharedPreferences prefs = context.getSharedPreferences("openim_config", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            // The "fcm_token" key is the fallback getCachedToken reads when a later fresh fetch
            // fails.
            editor.putString("fcm_token", token);
            editor.putLong("token_timestamp", System.currentTimeMillis());
            editor.apply();
            LogUtil.e(TAG, "FCM Token保存成功");
        } catch (Exception e) {
            LogUtil.e(TAG, "保存FCM Token异常", e);
        }
    }

    /**
     * Posted to the main looper with a 1000 ms delay.
     */
    private static void scheduleImmediateRetry(Context context) {
        // 延迟1秒后重试上传失败的Token
        new Handler(Looper.getMainLooper()).postDelayed(new FcmBindRunnable(context, 0), 1000);
    }

    private static void scheduleRetry(Context context) {
        // 延迟5秒后重试
        new Handler(Looper.getMainLooper()).postDelayed(new FcmBindRunnable(context, 1), 5000);
    }

    /**
     * FCM绑定广播接收器 - 用于接收重试上传的广播
     */
    public static class FCMBindReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Must match the action set in scheduleDelayedRetry; other broadcasts are ignored.
            if ("RETRY_FCM_UPLOAD".equals(intent.getAction())) {
                String fcmToken = intent.getStringExtra("fcm_token");
                // A delivery without the token extra does nothing.
                if (fcmToken != null) {
                    LogUtil.e(TAG, "收到重试广播，开始重试上传FCM Token");
                    // The upload blocks on a latch waiting for a main-thread callback, so the work
                    // is handed to a new thread instead of running in onReceive.
                    new Thread(new FcmBindStringRunnable(context, fcmToken, 1)).start();
                }
            }
        }

        /**
         * Uploads on the caller's thread through the outer class's public uploadToken wrapper.
         */
        public static void retryUploadFromReceiver(Context context, String fcmToken) {
            callUploadToken(context, fcmToken);
        }

        private static void callUploadToken(Context context, String fcmToken) {
            // 调用主类的uploadTokenToOpenIM方法上传Token
            uploadToken(context, fcmToken);
        }
    }
}
