/*
 * Forwards two callbacks to MainActivity with owner first. A Play services task completion goes to
 * handleGmsRepairResult, and a permission grant goes to handleGmsAvailability. Only onGranted is
 * implemented, so a denial gets OnPermissionCallback's default.
 */
package com.gardera.daxin.ui_im.activity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.hjq.permissions.OnPermissionCallback;

import java.util.List;

public final class MainPermissionListener implements OnCompleteListener, OnPermissionCallback {

    public final MainActivity owner;

    public MainPermissionListener(MainActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onComplete(Task task) {
        MainActivity.handleGmsRepairResult(owner, task);
    }

    @Override
    public void onGranted(List permissions, boolean allGranted) {
        MainActivity.handleGmsAvailability(owner, permissions, allGranted);
    }

}
