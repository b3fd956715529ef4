// Stand-in for OnPermissionCallback (com.hjq.permissions, not served): the outcome of a permission request.
package com.hjq.permissions;

import java.util.List;

/**
 * The outcome of {@link XXPermissions#request(OnPermissionCallback)}. When some permissions are
 * granted and some denied, {@link #onGranted} comes first (with {@code allGranted} false), then
 * {@link #onDenied}.
 */
public interface OnPermissionCallback {

    /** The granted permissions; {@code allGranted} tells whether they are all that were asked for. */
    void onGranted(List<String> permissions, boolean allGranted);

    /**
     * The denied permissions; {@code doNotAskAgain} is true when at least one of them can no longer
     * be asked for by the system dialog (only the settings page can grant it).
     */
    default void onDenied(List<String> permissions, boolean doNotAskAgain) {
    }
}
