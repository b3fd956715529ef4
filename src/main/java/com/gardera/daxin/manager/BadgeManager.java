/*
 * Keeps the app's launcher badge count in sync by picking a device-specific way to publish it.
 * Callers go through the singleton: init stores the application context and creates the badge
 * notification channel, and until init runs every update is silently dropped. updateBadge clamps
 * the count, stores it, and hands the work to a single background thread, so updates run one at a
 * time in the order they were requested. That thread matches Build.MANUFACTURER against a few
 * substrings and then uses a launcher content-provider call, a broadcast, reflection, or a posted
 * notification with a fixed ID.
 */
package com.gardera.daxin.manager;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.gardera.daxin.ui_im.service.NotificationChannels;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BadgeManager {
    private static final String TAG = "BadgeManager";
    /**
     * Created lazily by the synchronized getInstance, so only one instance and one executor exist
     * per process.
     */
    private static BadgeManager instance;
    private Context applicationContext;
    /**
     * A single-thread executor, so a later count can never be applied before an earlier one.
     */
    private ExecutorService badgeExecutor;
    /**
     * Last count requested by a caller, already clamped to zero or more. It is not confirmation
     * that the launcher showed it.
     */
    private int currentBadgeCount = 0;
    private boolean useNotificationBadge = true;

    private Handler mainHandler;
    /**
     * Fixed ID for every badge notification, so each new post replaces the previous one and cancel
     * removes it.
     */
    public static final int NOTIFICATION_ID_BADGE = 1001;

    // 各厂商的Broadcast Action
    private static final String XIAOMI_BADGE_BROADCAST = "android.intent.action.APPLICATION_MESSAGE_UPDATE";
    private static final String HUAWEI_BADGE_PROVIDER = "content://com.huawei.android.launcher.settings/badge/";
    private static final String VIVO_BADGE_BROADCAST = "launcher.action.CHANGE_APPLICATION_NOTIFICATION_NUM";
    private static final String OPPO_BADGE_BROADCAST = "com.oppo.unsettledevent";


    private BadgeManager() {
        this.badgeExecutor = Executors.newSingleThreadExecutor();
        this.mainHandler = new Handler(Looper.getMainLooper());
    }

    public static synchronized BadgeManager getInstance() {
        if (instance == null) {
            instance = new BadgeManager();
        }
        return instance;
    }

    public void init(Context context) {
        // Keeps the application context rather than the caller's, so an Activity passed in is not
        // held by the singleton.
        this.applicationContext = context.getApplicationContext();
        // The Samsung and MIUI badges are notifications on their own channel.
        NotificationManager manager = (NotificationManager) applicationContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // The channel is created only when getBadgeChannel returns null, so calling init more than
        // once does not recreate it.
        if (NotificationChannels.getBadgeChannel(manager) == null) {
            manager.createNotificationChannel(NotificationChannels.createBadgeChannel());
        }
    }

    public void updateBadge(int count) {
        if (applicationContext == null) {
            return;
        }

        // Negative counts become 0. For example, updateBadge(-3) stores and publishes 0.
        currentBadgeCount = Math.max(0, count);
        // Copied into a local so the lambda captures a fixed value, even if currentBadgeCount
        // changes before the task runs.
        int badgeCount = currentBadgeCount;

        badgeExecutor.execute(() -> runBadgeUpdate(badgeCount));
    }

    /**
     * 执行角标更新
     */
    private void runBadgeUpdate(int count) {
        updateBadgeInternal(count);
    }

    /**
     * 内部更新方法 - 根据不同厂商调用对应的角标设置方法
     */
    private void updateBadgeInternal(int count) {
        try {
            // If the dispatch itself throws, every setter is tried in turn as a fallback. The
            // exception's message is read but not kept.
            updateBadgeByManufacturer(count);
        } catch (Exception e) {
            e.getMessage();
            tryFallbackMethods(count);
        }
    }

    /**
     * 根据厂商调用对应的角标设置方法
     */
    private void updateBadgeByManufacturer(int count) {
        String manufacturer = Build.MANUFACTURER.toLowerCase();
        // Uses case-insensitive substring matching in a fixed order, and the first matching branch
        // wins. A manufacturer that matches none of them gets no update.
        if (manufacturer.contains("huawei") || manufacturer.contains("honor")) {
            setHuaweiBadge(count);
        } else if (manufacturer.contains("xiaomi") || manufacturer.contains("redmi")) {
            setXiaomiBadge(count);
        } else if (manufacturer.contains("samsung")) {
            setSamsungBadge(count);
        } else if (manufacturer.contains("oppo")) {
            setOppoBadge(count);
        } else if (manufacturer.contains("vivo")) {
            setVivoBadge(count);
        }
    }

    /**
     * 华为角标设置
     */
    private void setHuaweiBadge(int count) {
        try {
            Bundle extra = new Bundle();
            extra.putString("package", applicationContext.getPackageName());
            extra.putString("class", getLauncherClassName());
            extra.putInt("badgenumber", count);

            ContentResolver resolver = applicationContext.getContentResolver();
            Uri uri = Uri.parse(HUAWEI_BADGE_PROVIDER);
            // Passes the count through the launcher provider's "change_badge" method. The class
            // extra may be null when getLauncherClassName finds no launcher activity.
            resolver.call(uri, "change_badge", null, extra);
        } catch (Exception ignored) {
        }
    }

    /**
     * 小米角标设置
     */
    private void setXiaomiBadge(int count) {
        // Does nothing unless the UI version-name system property is non-empty.
        if (!isMIUI()) return;
        int miuiVersion = getMIUIMajorVersion();

        // Version 12 or above goes straight to the notification path. Anything lower, including -1
        // for an unreadable version, tries reflection first and posts a notification only if
        // reflection returns false. For example, a code of "10" takes the reflection path.
        if (miuiVersion >= 12) {
            setXiaomiBadgeByNotification(count);
        } else if (miuiVersion >= 6) {
            if (!setXiaomiBadgeByReflection(count)) {
                setXiaomiBadgeByNotification(count);
            }
        } else {
            if (!setXiaomiBadgeByReflection(count)) {
                setXiaomiBadgeByNotification(count);
            }
        }
    }

    /**
     * 小米角标设置-广播方式
     */
    private void setXiaomiBadgeByBroadcast(int count) {
        try {
            Intent intent = new Intent(XIAOMI_BADGE_BROADCAST);
            String launcherClassName = getLauncherClassName();
            // Sends nothing when no launcher activity resolves. The component extra has the form
            // "package/LauncherClass".
            if (launcherClassName != null) {
                String componentName = applicationContext.getPackageName() + "/" + launcherClassName;
                intent.putExtra("android.intent.extra.update_application_component_name", componentName);
                // A count of 0 is sent as an empty string, and any other count as its decimal
                // text.
                String numStr = count == 0 ? "" : String.valueOf(count);
                intent.putExtra("android.intent.extra.update_application_message_text", numStr);
                applicationContext.sendBroadcast(intent);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * 小米角标设置 (通知方式)
     */
    private void setXiaomiBadgeByNotification(int count) {
        try {
            Context context = applicationContext;
            android.app.NotificationManager notificationManager =
                    (android.app.NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager == null) return;

            // A zero count cancels the badge notification instead of posting one with number 0.
            // Because updateBadge clamps first, count is never negative here.
            if (count <= 0) {
                notificationManager.cancel(BadgeManager.NOTIFICATION_ID_BADGE);
                return;
            }
            // Without a launch intent for this package there is nothing to open on tap, so no
            // notification is posted.
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            if (intent == null) return;

            // Request code 0 with FLAG_UPDATE_CURRENT makes repeated posts reuse and refresh the
            // same PendingIntent.
            android.app.PendingIntent pendingIntent = android.app.PendingIntent.getActivity(context, 0, intent,
                    android.app.PendingIntent.FLAG_UPDATE_CURRENT | android.app.PendingIntent.FLAG_IMMUTABLE);
            android.app.Notification.Builder builder;
            // Channels exist only from Android O, so older releases use the channel-less builder.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                builder = new android.app.Notification.Builder(context, "channel_badge");
            } else {
                builder = new android.app.Notification.Builder(context);
            }

            android.app.Notification notification = builder.setNumber(count)
                    .setContentIntent(pendingIntent)
                    .setAutoCancel(false)
                    .setOngoing(false)
                    .build();

            // On releases before O, the public number field is also set directly on the built
            // notification.
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.O) {
                try {
                    notification.number = count;
                } catch (Exception ignored) {
                }
            }
            notificationManager.notify(BadgeManager.NOTIFICATION_ID_BADGE, notification);
        } catch (Exception ignored) {
        }
    }



    /**
     * 小米角标设置 (反射方式)
     */
    private boolean setXiaomiBadgeByReflection(int count) {
        try {
            Notification miuiNotification = new Notification();
            // Reads the extraNotification field of a fresh Notification. If it is null, the
            // messageCount field is tried instead. Any reflection failure returns false, which
            // makes setXiaomiBadge fall back to the notification path.
            Field field = miuiNotification.getClass().getDeclaredField("extraNotification");
            field.setAccessible(true);
            Object extraNotification = field.get(miuiNotification);

            if (extraNotification == null) {
                return setXiaomiBadgeByReflectionV2(count);
            }

            java.lang.reflect.Method method = extraNotification.getClass().getDeclaredMethod("setMessageCount", int.class);
            method.invoke(extraNotification, count);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private boolean setXiaomiBadgeByReflectionV2(int count) {
        try {
            Notification miuiNotification = new Notification();
            // Returns true as soon as messageCount is written on a new Notification instance, and
            // false if the field is missing or inaccessible.
            Field field = miuiNotification.getClass().getDeclaredField("messageCount");
            field.setAccessible(true);
            field.set(miuiNotification, count);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 三星角标设置
     */
    private void setSamsungBadge(int count) {
        try {
            NotificationManager notificationManager =
                    (NotificationManager) applicationContext.getSystemService(Context.NOTIFICATION_SERVICE);
            // Uses the same notification approach and fixed ID as setXiaomiBadgeByNotification.
            // Unlike that method, a zero count is posted with number 0 rather than cancelled.
            if (notificationManager == null) return;

            Intent intent = applicationContext.getPackageManager()
                    .getLaunchIntentForPackage(applicationContext.getPackageName());
            if (intent == null) return;

            int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
            PendingIntent pendingIntent = PendingIntent.getActivity(applicationContext, 0, intent, flags);

            Notification.Builder builder;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                builder = new Notification.Builder(applicationContext, "channel_badge");
            } else {
                builder = new Notification.Builder(applicationContext);
            }

            builder.setNumber(count)
                    .setAutoCancel(false)
                    .setOngoing(false);

            // The lowest priority is applied only before O. From O onwards, importance comes from
            // the channel instead.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                builder.setPriority(Notification.PRIORITY_MIN);
            }

            Notification notification = builder.build();
            notificationManager.notify(NOTIFICATION_ID_BADGE, notification);
        } catch (Exception ignored) {
        }
    }


    /**
     * OPPO角标设置
     */
    private void setOppoBadge(int count) {
        try {

            Intent intent = new Intent(OPPO_BADGE_BROADCAST);
            // The extra keys are written exactly as the receiving side expects, and the same count
            // goes into both "number" and "upgradeNumber".
            intent.putExtra("pakeageName", applicationContext.getPackageName());
            intent.putExtra("number", count);
            intent.putExtra("upgradeNumber", count);

            applicationContext.sendBroadcast(intent);

        } catch (Exception ignored) {
        }
    }


    /**
     * VIVO角标设置
     */
    private void setVivoBadge(int count) {
        try {

            Intent intent = new Intent(VIVO_BADGE_BROADCAST);
            intent.putExtra("packageName", applicationContext.getPackageName());
            // className may be null when no launcher activity resolves, and the broadcast is still
            // sent.
            intent.putExtra("className", getLauncherClassName());
            intent.putExtra("notificationNum", count);

            applicationContext.sendBroadcast(intent);
        } catch (Exception ignored) {
        }
    }

    /**
     * 获取启动类名
     */
    private String getLauncherClassName() {
        try {
            PackageManager packageManager = applicationContext.getPackageManager();
            // Resolves this package's MAIN/LAUNCHER activities and returns the first one's class
            // name. It returns null when none resolve or the query throws.
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.setPackage(applicationContext.getPackageName());

            List<ResolveInfo> resolveInfos = packageManager.queryIntentActivities(intent, 0);

            if (resolveInfos != null && !resolveInfos.isEmpty()) {
                return resolveInfos.get(0).activityInfo.name;
            }
        } catch (Exception ignored) {
        }
        return null;
    }

    /**
     * 判断是否为MIUI系统
     */
    private boolean isMIUI() {
        // Any non-empty value of the version-name property counts as a match. An empty value, or a
        // failed property read, returns false.
        String miuiVersion = getSystemProperty("ro.miui.ui.version.name", "");
        return !TextUtils.isEmpty(miuiVersion);
    }

    /**
     * 获取MIUI主版本号
     */
    private int getMIUIMajorVersion() {
        try {
            // Returns -1 when the property is empty or not a plain integer. For example, "12"
            // gives 12, while a value that parseInt rejects gives -1.
            String versionName = getSystemProperty("ro.miui.ui.version.code", "");
            if (TextUtils.isEmpty(versionName)) {
                return -1;
            }

            return Integer.parseInt(versionName);
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * 获取系统属性
     */
    private String getSystemProperty(String key, String defaultValue) {
        try {
            // SystemProperties is a hidden platform class reached by reflection. Any failure, such
            // as the class or method missing, returns defaultValue.
            Class<?> systemProperties = Class.forName("android.os.SystemProperties");
            java.lang.reflect.Method get = systemProperties.getDeclaredMethod("get", String.class, String.class);
            return (String) get.invoke(null, key, defaultValue);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    /**
     * 是否为 MIUI 12 及以上版本
     */
    private boolean isMIUI12OrAbove() {
        return getMIUIMajorVersion() >= 12;
    }


    /**
     * 尝试所有可用的角标设置方法
     */
    private void tryFallbackMethods(int count) {
        // Calls every setter whatever the device is. Each setter catches its own exceptions, so a
        // failure in one does not stop the ones after it.
        try {
            setHuaweiBadge(count);
            setXiaomiBadge(count);
            setSamsungBadge(count);
            setOppoBadge(count);
            setVivoBadge(count);

        } catch (Exception ignored) {
        }
    }

    public void increaseBadge(int increment) {
        // The sum is not clamped here, but updateBadge clamps it. For example, a count of 3 with
        // increaseBadge(-5) gives -2, which becomes 0. A sum that overflows int wraps negative and
        // also becomes 0.
        int newCount = currentBadgeCount + increment;
        updateBadge(newCount);
    }

    public void decreaseBadge(int decrement) {
        // Clamped before the call. For example, a count of 2 with decreaseBadge(5) gives 0.
        int newCount = Math.max(0, currentBadgeCount - decrement);
        updateBadge(newCount);
    }

    public void clearBadge() {
        updateBadge(0);
    }

    public int getCurrentBadgeCount() {
        return currentBadgeCount;
    }

    public void setUseNotificationBadge(boolean use) {
        this.useNotificationBadge = use;
    }

    /**
     * Returns false before init. The substring list matches the one updateBadgeByManufacturer
     * dispatches on.
     */
    public boolean isBadgeSupported() {
        if (applicationContext == null) return false;

        try {
            String manufacturer = Build.MANUFACTURER.toLowerCase();

            return manufacturer.contains("huawei") || manufacturer.contains("honor") ||
                    manufacturer.contains("xiaomi") || manufacturer.contains("redmi") ||
                    manufacturer.contains("samsung") || manufacturer.contains("oppo") ||
                    manufacturer.contains("vivo");
        } catch (Exception e) {
            return false;
        }
    }



}
