// Stand-in for OnPermissionInterceptor (com.hjq.permissions, not served): hooks around a permission request.
package com.hjq.permissions;

import android.app.Activity;

import java.util.List;

/**
 * Hooks that {@link XXPermissions#request(OnPermissionCallback)} calls along the request; the
 * defaults do the plain work, an implementation may override any of them (e.g. show a dialog
 * before asking, or one that leads to the settings page after a denial).
 * <ol>
 * <li>{@link #launchPermissionRequest}: some permissions are not granted yet; the default asks the
 * system at once through {@link PermissionRequester#launch}. An override that asks later (after its
 * own dialog) calls that method itself.</li>
 * <li>{@link #grantedPermissionRequest} / {@link #deniedPermissionRequest}: the outcome; the
 * defaults hand it to the callback.</li>
 * <li>{@link #finishPermissionRequest}: the request is over; {@code skipRequest} is true when
 * everything was granted already and the system was not asked.</li>
 * </ol>
 * {@code activity} is null only when the request was made with a context that is no activity and
 * all permissions were granted already. {@code callback} is the one given to {@code request}.
 */
public interface OnPermissionInterceptor {

    default void launchPermissionRequest(Activity activity, List<String> allPermissions,
            OnPermissionCallback callback) {
        PermissionRequester.launch(activity, allPermissions, this, callback);
    }

    default void grantedPermissionRequest(Activity activity, List<String> allPermissions,
            List<String> grantedPermissions, boolean allGranted, OnPermissionCallback callback) {
        if (callback != null) {
            callback.onGranted(grantedPermissions, allGranted);
        }
    }

    default void deniedPermissionRequest(Activity activity, List<String> allPermissions,
            List<String> deniedPermissions, boolean doNotAskAgain, OnPermissionCallback callback) {
        if (callback != null) {
            callback.onDenied(deniedPermissions, doNotAskAgain);
        }
    }

    default void finishPermissionRequest(Activity activity, List<String> allPermissions,
            boolean skipRequest, OnPermissionCallback callback) {
    }
}
