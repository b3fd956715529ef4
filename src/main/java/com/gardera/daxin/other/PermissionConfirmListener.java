/*
 * Bridges a message dialog's confirm click back to the permission interceptor: the constructor
 * captures the activity, callback, interceptor and both permission lists, and onConfirm forwards
 * them unchanged, together with the clicked dialog, to the interceptor's static handler.
 */
package com.gardera.daxin.other;

import android.app.Activity;

import com.hjq.base.BaseDialog;
import com.hjq.permissions.OnPermissionCallback;
import com.gardera.daxin.ui_im.dialog.BaseMessageDialog;

import java.util.List;

/**
 *    desc   : 权限弹窗确认点击
 */
public final class PermissionConfirmListener implements BaseMessageDialog.OnListener {

    public final PermissionInterceptor interceptor;
    public final Activity activity;
    /**
     * Both lists are raw and stored by reference, not copied here, so the caller's later changes
     * are visible when confirm runs.
     */
    public final List permissions;
    public final OnPermissionCallback callback;
    public final List deniedPermissions;

    public PermissionConfirmListener(Activity activity, OnPermissionCallback callback, PermissionInterceptor interceptor, List permissions, List deniedPermissions) {
        this.interceptor = interceptor;
        this.activity = activity;
        this.permissions = permissions;
        this.callback = callback;
        this.deniedPermissions = deniedPermissions;
    }

    @Override
    public final void onConfirm(BaseDialog dialog) {
        // The clicked dialog is passed last so the handler gets the instance that fired.
        PermissionInterceptor.onPermissionDialogConfirm(this.interceptor,
                this.activity,
                this.permissions,
                this.callback,
                this.deniedPermissions,
                dialog);
    }
}
