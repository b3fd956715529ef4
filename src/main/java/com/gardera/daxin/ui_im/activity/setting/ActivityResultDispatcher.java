/*
 * Routes an activity result to one of two static handlers, chosen by kind, and passes along the
 * stored target and payload, so one callback type serves both the camera screen and the crop
 * screen.
 */
package com.gardera.daxin.ui_im.activity.setting;

import android.content.Intent;

import com.hjq.base.BaseActivity;

import java.io.File;

public final class ActivityResultDispatcher
        implements BaseActivity.OnActivityCallback {

    // Selects which activity result handler is invoked
    public final int kind;
    public final Object target;
    public final Object payload;

    public ActivityResultDispatcher(int kind, Object target, Object payload) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    @Override
    public final void onActivityResult(int resultCode, Intent data) {
        switch (kind) {
            case 0:
                CameraActivity.onCameraResult((CameraActivity) target, (File) payload, resultCode, data);
                break;
            default:
                // Any kind other than 0 lands here, so target must be a crop listener and payload
                // a BaseActivity, or the casts throw ClassCastException.
                ImageCropActivity.onStartResult((ImageCropActivity.OnCropListener) target, (BaseActivity) payload, resultCode, data);
                break;
        }
    }
}
