/*
 * Defers one of two CreateGroupActivity static calls on a file captured at construction: kind 0
 * calls prepareUploadFile and every other kind calls startCropFor, both with the stored activity.
 */
package com.gardera.daxin.ui_im.activity.group;

import java.io.File;

public final class GroupFileTask implements Runnable {
    public final int kind;
    public final CreateGroupActivity activity;
    public final File file;

    public GroupFileTask(CreateGroupActivity activity, File file, int i) {
        this.kind = i;
        this.activity = activity;
        this.file = file;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                CreateGroupActivity.prepareUploadFile(this.activity, this.file);
                return;
            default:
                CreateGroupActivity.startCropFor(this.activity, this.file);
                return;
        }
    }
}
