/*
 * Runs a file task for the profile screen, chosen by kind: kind 0 starts cropping the given file,
 * and any other kind processes it as the cropped result. Both steps receive the same activity and
 * file captured at construction.
 */
package com.gardera.daxin.ui_im.activity.setting;

import java.io.File;

public final class PersonalFileRunnable
        implements Runnable {

    // Selects which file task is run
    public final int kind;
    public final PersonalFileActivity activity;
    public final File file;

    public PersonalFileRunnable(PersonalFileActivity activity, File file, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.file = file;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                PersonalFileActivity.invokeStartCropActivity(activity, file);
                break;
            default:
                PersonalFileActivity.invokeProcessCroppedFile(activity, file);
                break;
        }
    }
}
