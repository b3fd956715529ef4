// Stand-in for OnPermissionDescription (com.hjq.permissions, not served): explains a permission while the system asks for it.
package com.hjq.permissions;

import android.app.Activity;

import java.util.List;

/**
 * Shows why permissions are needed while the system asks for them, e.g. a popup over the
 * activity. Set with {@link XXPermissions#description(OnPermissionDescription)}.
 */
public interface OnPermissionDescription {

    /** The system is about to ask for these permissions. */
    default void onRequestPermissionStart(Activity activity, List<String> permissions) {
    }

    /** The system has answered (or the request could not be made). */
    default void onRequestPermissionEnd(Activity activity, List<String> permissions) {
    }
}
