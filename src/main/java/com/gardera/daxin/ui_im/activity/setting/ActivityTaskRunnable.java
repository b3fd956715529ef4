/*
 * Runs one of nine deferred tasks on a stored target, chosen by kind, so a single Runnable type
 * can be posted for image and video selection, password guide steps, profile-screen failures and
 * QR scanning.
 */
package com.gardera.daxin.ui_im.activity.setting;

public final class ActivityTaskRunnable
        implements Runnable {

    // Selects which task is run on the target
    public final int kind;
    public final Object target;

    /**
     * Takes target before kind, the reverse of the field order; each kind must be paired with a
     * target of the type its case casts to.
     */
    public ActivityTaskRunnable(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                ImageSelectActivity.onItemsUpdated((ImageSelectActivity) target);
                break;
            case 1:
                SetPasswordInitListener.runDelayedGuideStep2((SetPasswordInitListener) target);
                break;
            case 2:
                VideoSelectActivity.onItemsUpdated((VideoSelectActivity) target);
                break;
            case 3:
                ImageSelectActivity.loadImages((ImageSelectActivity) target);
                break;
            case 4:
                PersonalFileActivity.invokeShowCropFailure((PersonalFileActivity) target);
                break;
            case 5:
                // Here target is cast to Exception rather than to an activity, so the stored
                // object is the failure itself.
                PersonalFileActivity.invokeLogUploadFailure((Exception) target);
                break;
            case 6:
                ScanQRActivity.restartCameraAfterImageFail((ScanQRActivity) target);
                break;
            case 7:
                SetPasswordActivity.positionGuideStep1Finger((SetPasswordActivity) target);
                break;
            default:
                // Every kind above 7, and any negative kind, falls through to loading videos.
                VideoSelectActivity.loadVideos((VideoSelectActivity) target);
                break;
        }
    }
}
