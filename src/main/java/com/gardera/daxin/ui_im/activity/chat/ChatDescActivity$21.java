/*
 * Routes the camera screen's results into the chat activity: an error message is shown as a toast,
 * and a picked file is handed to W1 by its absolute path.
 */
package com.gardera.daxin.ui_im.activity.chat;

import com.gardera.daxin.ui_im.activity.setting.CameraActivity;

import java.io.File;

class ChatDescActivity$21 implements CameraActivity.OnCameraListener {
    final ChatDescActivity activity;

    public ChatDescActivity$21(ChatDescActivity activity) {
        this.activity = activity;
    }

     @Override
     public void onError(String message) {
        this.activity.toast(message);
     }

     @Override
     public void onSelected(File file) {
        // A file that no longer exists on disk is dropped without any message, so W1 only receives
        // paths that existed at this check.
        if (file.exists()) {
           ChatDescActivity.W1(this.activity, file.getAbsolutePath());
        }
     }

     
  }
