/*
 * Turns a finished photo capture into a picked item for MediaSelectActivity. It does what the
 * video listener does, but builds an image bean, so the shot joins the selection, the lists and
 * its folder album before a refresh is queued. Errors are toasted.
 */
package com.gardera.daxin.ui_im.activity;

import com.gardera.daxin.ui_im.activity.setting.CameraActivity;
import com.gardera.daxin.ui_im.bean.MediaBean;

import java.io.File;

class MediaSelectActivity$3 implements CameraActivity.OnCameraListener {
    final MediaSelectActivity activity;

    public MediaSelectActivity$3(MediaSelectActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSelected(File file) {
        // The photo is kept only below the limit; at 1 of 1 picked, nothing is added.
        if (MediaSelectActivity.getSelectMedia(activity).size() < MediaSelectActivity.getMaxSelect(activity)){
            MediaBean mediaBean = MediaSelectActivity.createImageBean(activity,file);
            if (mediaBean != null) {
                MediaSelectActivity.getSelectMedia(activity).add(mediaBean);
                MediaSelectActivity.addMediaToLists(activity,mediaBean);
                // The lists are already updated when the posted refresh rebuilds the grid and the
                // confirm button.
                activity.post(() -> refreshAfterCapture(this));
            }
        }
    }

    /**
     * Shows the grid again with the capture at the top, and the confirm button.
     */
    static void refreshAfterCapture(MediaSelectActivity$3 listener) {
        MediaSelectActivity.refreshDisplay(listener.activity);
        MediaSelectActivity.refreshFloatingButton(listener.activity);
    }

    @Override
    public void onError(String details) {
        activity.toast(details);
    }
}
