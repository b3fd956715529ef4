// Stand-in for the permission checks of XXPermissions (com.hjq.permissions, not served).
package com.hjq.permissions;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import java.util.List;

/**
 * What "granted" means for each permission on the running SDK level.
 * <ul>
 * <li>Runtime permissions: the platform's check. READ_MEDIA_* below Android 13 are checked and
 * asked for as READ_EXTERNAL_STORAGE.</li>
 * <li>WRITE_EXTERNAL_STORAGE from Android 11 on: scoped storage needs no grant (and the system
 * grants none), so it counts as granted.</li>
 * <li>Special permissions, asked for on a settings page rather than in the system dialog:
 * {@link Permission#NOTIFICATION_SERVICE}, and POST_NOTIFICATIONS below Android 13; both are
 * granted while notifications are enabled for the app.</li>
 * </ul>
 */
final class PermissionChecker {

    private PermissionChecker() {
    }

    static boolean isGranted(Context context, String permission) {
        if (isSpecial(permission)) {
            return NotificationManagerCompat.from(context).areNotificationsEnabled();
        }
        if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission)
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            return true;
        }
        return ContextCompat.checkSelfPermission(context, systemName(permission))
                == PackageManager.PERMISSION_GRANTED;
    }

    static boolean isGranted(Context context, List<String> permissions) {
        for (String permission : permissions) {
            if (!isGranted(context, permission)) {
                return false;
            }
        }
        return true;
    }

    static boolean isSpecial(String permission) {
        return Permission.NOTIFICATION_SERVICE.equals(permission)
                || (Manifest.permission.POST_NOTIFICATIONS.equals(permission)
                        && Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU);
    }

    /** The name the system knows the permission by on this SDK level. */
    static String systemName(String permission) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU
                && (Manifest.permission.READ_MEDIA_IMAGES.equals(permission)
                        || Manifest.permission.READ_MEDIA_VIDEO.equals(permission)
                        || Manifest.permission.READ_MEDIA_AUDIO.equals(permission))) {
            return Manifest.permission.READ_EXTERNAL_STORAGE;
        }
        return permission;
    }

    /**
     * The settings page where the user grants the permissions: the app's notification settings
     * when they are all special ones, else the app's details page.
     */
    static Intent settingsIntent(Context context, List<String> permissions) {
        boolean allSpecial = !permissions.isEmpty();
        for (String permission : permissions) {
            allSpecial &= isSpecial(permission);
        }
        Intent intent;
        if (allSpecial) {
            intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                    .putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
        } else {
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", context.getPackageName(), null));
        }
        return intent;
    }
}
