/*
 * Carries an activity, a file and a boolean flag so that a cropped or picked file can be handed
 * back to one of three activities later. The kind value picks the receiver, and the activity is
 * cast to that receiver's type.
 */
package com.gardera.daxin.ui_im.activity.group;

import com.gardera.daxin.app.AppActivity;
import com.gardera.daxin.ui_im.activity.login.RegisterModifyActivity;
import com.gardera.daxin.ui_im.activity.setting.PersonalFileActivity;

import java.io.File;

/**
 * Hands a picked or compressed file back to the activity selected by {@code kind}.
 */
public final class GroupFileActionRunnable implements Runnable {
    public final int kind;

    public final boolean flag;

    public final File file;

    public final AppActivity activity;

    public GroupFileActionRunnable(final AppActivity activity, final File file, final boolean flag, final int kind) {
        this.kind = kind;
        this.activity = activity;
        this.file = file;
        this.flag = flag;
    }

    @Override
    public final void run() {
        // Kinds 0 and 1 name fixed receivers, and every other value falls through to
        // PersonalFileActivity, so the activity passed in must match the kind or the cast throws
        // ClassCastException at run time.
        switch (this.kind) {
            case 0:
                CreateGroupActivity.updateCropImageDeferred((CreateGroupActivity) this.activity, this.file, this.flag);
                break;

            case 1:
                RegisterModifyActivity.prepareAndUpdateCropImage((RegisterModifyActivity) this.activity, this.file, this.flag);
                break;

            default:
                PersonalFileActivity.invokePrepareAndUpload((PersonalFileActivity) this.activity, this.file, this.flag);
        }
    }
}
