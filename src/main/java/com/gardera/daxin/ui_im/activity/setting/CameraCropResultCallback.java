/*
 * Routes an activity result either to the camera start handler or to the crop result handler,
 * chosen by kind, and passes the stored target, value and extra along with the result code and
 * data.
 */
package com.gardera.daxin.ui_im.activity.setting;

import android.content.Intent;
import android.net.Uri;

import com.hjq.base.BaseActivity;

import java.io.File;

public final class CameraCropResultCallback
        implements com.hjq.base.BaseActivity.OnActivityCallback {

    // Selects which activity result handler is invoked
    public final int kind;
    public final Object target;
    /**
     * Typed as Comparable so it can hold either a File for kind 0 or a Uri for other kinds, since
     * both implement Comparable.
     */
    public final Comparable value;
    public final Object extra;

    /**
     * Kind comes last here, after the three values.
     */
    public CameraCropResultCallback(Object target, Comparable value, Object extra, int kind) {
        this.kind = kind;
        this.target = target;
        this.value = value;
        this.extra = extra;
    }

    @Override
    public final void onActivityResult(int resultCode, Intent data) {
        switch (kind) {
            case 0:
                com.gardera.daxin.ui_im.activity.setting.CameraActivity.onStartResult((CameraActivity.OnCameraListener) target,
                        (File) value, (BaseActivity) extra, resultCode, data);
                break;
            default:
                ImageCropActivity.onCropResult((ImageCropActivity) target, (Uri) value, (String) extra, resultCode, data);
                break;
        }
    }
}
