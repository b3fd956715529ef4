package com.gardera.daxin.ui_im.activity.setting;

import java.util.List;

/**
 * Receives a permission grant for the image preview screen and hands it to one of two static
 * handlers, along with the list of granted permissions and whether all of them were granted.
 */
public final class ImagePreviewPermissionCallback
        implements com.hjq.permissions.OnPermissionCallback {

    // Selects which permission handler is invoked
    public final int kind;
    public final ImagePreviewActivity activity;

    public ImagePreviewPermissionCallback(ImagePreviewActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onGranted(List permissions, boolean allGranted) {
        switch (kind) {
            case 0:
                ImagePreviewActivity.onStoragePermissionGranted(activity, permissions, allGranted);
                break;
            // Kind 0 selects the storage handler; every other kind goes to the general one.
            default:
                ImagePreviewActivity.onPermissionGranted(activity, permissions, allGranted);
                break;
        }
    }
}
