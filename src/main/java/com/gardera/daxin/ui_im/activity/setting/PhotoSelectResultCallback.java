/*
 * Routes a selection screen's activity result to the image or video handler by kind, passing the
 * stored listener with the result code and data.
 */
package com.gardera.daxin.ui_im.activity.setting;

import android.content.Intent;

import com.hjq.base.BaseActivity;

public final class PhotoSelectResultCallback
        implements BaseActivity.OnActivityCallback {

    // Selects which activity result handler is invoked
    public final int kind;
    public final Object target;

    /**
     * Target comes before kind; for kind 0 it must be an image selection listener and for any
     * other kind a video selection listener, or the cast in onActivityResult fails.
     */
    public PhotoSelectResultCallback(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onActivityResult(int resultCode, Intent data) {
        switch (kind) {
            case 0:
                ImageSelectActivity.onStartResult((ImageSelectActivity.OnPhotoSelectListener) target, resultCode, data);
                break;
            default:
                VideoSelectActivity.onStartResult((VideoSelectActivity.OnVideoSelectListener) target, resultCode, data);
                break;
        }
    }
}
