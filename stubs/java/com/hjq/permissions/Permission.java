// Stand-in for Permission (com.hjq.permissions, not served): names of the permissions the app asks for.
package com.hjq.permissions;

import android.Manifest;

/** Permission names: the platform's runtime permissions and one special permission of this library. */
public final class Permission {

    /**
     * Only these names exist here; the library's Permission class defines many more.
     */
    public static final String CAMERA = Manifest.permission.CAMERA;
    public static final String RECORD_AUDIO = Manifest.permission.RECORD_AUDIO;
    public static final String READ_CONTACTS = Manifest.permission.READ_CONTACTS;
    public static final String READ_MEDIA_IMAGES = Manifest.permission.READ_MEDIA_IMAGES;
    public static final String READ_MEDIA_VIDEO = Manifest.permission.READ_MEDIA_VIDEO;
    public static final String READ_MEDIA_AUDIO = Manifest.permission.READ_MEDIA_AUDIO;
    public static final String WRITE_EXTERNAL_STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    public static final String POST_NOTIFICATIONS = Manifest.permission.POST_NOTIFICATIONS;

    /**
     * Not a platform permission: "the app may show notifications", granted while notifications are
     * enabled for the app and asked for through the app's notification settings page.
     */
    public static final String NOTIFICATION_SERVICE = "android.permission.NOTIFICATION_SERVICE";

    private Permission() {
    }
}
