/*
 * Turns a denied XXPermissions request into feedback for the user. The caller's callback always
 * hears the denial first. Only then, if the activity is still usable, the denied permissions are
 * joined into one line of short names. That line goes into either a dialog that leads to the
 * settings page or a toast. permissionTexts maps each permission to a string resource and merges
 * duplicates; PermissionDescription also calls it, with descriptions, for its request-time popup.
 * onPermissionDialogConfirm closes the given dialog and opens the settings page for the denied
 * permissions through XXPermissions.
 */
package com.gardera.daxin.other;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.gardera.daxin.R;
import com.gardera.daxin.ui_im.dialog.BaseMessageDialog;
import com.hjq.base.BaseDialog;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.OnPermissionInterceptor;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.hjq.toast.Toaster;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's hooks around XXPermissions requests. A denial still reaches the caller's callback;
 * then, when the system will no longer ask (denied for good), a dialog offers the app's settings
 * page, otherwise a toast names what was denied.
 */
public final class PermissionInterceptor implements OnPermissionInterceptor {

    @Override
    public void deniedPermissionRequest(Activity activity, List<String> allPermissions,
            List<String> deniedPermissions, boolean doNotAskAgain, OnPermissionCallback callback) {
        if (callback != null) {
            // The callback runs before the activity check, so the caller learns of the denial even
            // when no dialog or toast can be shown.
            callback.onDenied(deniedPermissions, doNotAskAgain);
        }
        // The string lookups and the dialog below need a live activity, so a null, finishing or
        // destroyed one gets no feedback at all.
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        // Short names with duplicates merged: a denied READ_MEDIA_IMAGES plus READ_MEDIA_VIDEO
        // gives one media name, not two.
        String names = TextUtils.join(", ", permissionTexts(activity, deniedPermissions, false));
        if (doNotAskAgain) {
            showPermissionSettingDialog(activity, allPermissions, deniedPermissions, callback, names);
            return;
        }
        // The denied names are formatted into the toast's string resource.
        Toaster.d(activity.getString(R.string.permission_denied_toast, names));
    }

    private void showPermissionSettingDialog(Activity activity, List<String> allPermissions,
            List<String> deniedPermissions, OnPermissionCallback callback, String names) {
        BaseMessageDialog.Builder builder = new BaseMessageDialog.Builder(activity);
        builder.setTitle(activity.getString(R.string.permission_title));
        builder.setMessage(activity.getString(R.string.permission_settings_message, names));
        builder.setConfirm(activity.getString(R.string.permission_goto_settings));
        // The listener gets both permission lists and the callback; the dialog's own text holds
        // only the joined names.
        builder.setListener(new PermissionConfirmListener(activity, callback, this, allPermissions, deniedPermissions));
        builder.show();
    }

    /**
     * Confirm on the denial dialog: opens the settings page where the denied permissions can be
     * granted by hand.
     */
    public static void onPermissionDialogConfirm(PermissionInterceptor interceptor, Activity activity,
            List allPermissions, OnPermissionCallback callback, List deniedPermissions, BaseDialog dialog) {
        // A null dialog, or one that is no longer showing, is skipped.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // The lists arrive untyped, so each element is turned into its String form before
        // XXPermissions gets it.
        List<String> permissions = new ArrayList<>();
        for (Object permission : deniedPermissions) {
            permissions.add(String.valueOf(permission));
        }
        // Only the denied permissions are passed on, not all those asked for.
        XXPermissions.startPermissionActivity(activity, permissions);
    }

    /**
     * What the permissions are for, one text per kind (the media permissions are one kind), in the
     * order asked: short names ("Microphone") or, with {@code description}, a line on the use.
     */
    static List<String> permissionTexts(Context context, List<String> permissions, boolean description) {
        List<String> texts = new ArrayList<>();
        // Texts keep the order of the input list, so the first permission of each kind decides
        // where that kind appears.
        for (String permission : permissions) {
            String text;
            switch (permission) {
                case Permission.RECORD_AUDIO:
                    text = context.getString(description ? R.string.permission_desc_microphone : R.string.permission_name_microphone);
                    break;
                case Permission.CAMERA:
                    text = context.getString(description ? R.string.permission_desc_camera : R.string.permission_name_camera);
                    break;
                case Permission.READ_CONTACTS:
                    text = context.getString(description ? R.string.permission_desc_contacts : R.string.permission_name_contacts);
                    break;
                case Permission.READ_MEDIA_IMAGES:
                case Permission.READ_MEDIA_VIDEO:
                case Permission.READ_MEDIA_AUDIO:
                case Manifest.permission.READ_EXTERNAL_STORAGE:
                case Permission.WRITE_EXTERNAL_STORAGE:
                    text = context.getString(description ? R.string.permission_desc_media : R.string.permission_name_media);
                    break;
                case Permission.POST_NOTIFICATIONS:
                case Permission.NOTIFICATION_SERVICE:
                    text = context.getString(description ? R.string.permission_desc_notifications : R.string.permission_name_notifications);
                    break;
                default:
                    // For an unknown permission, the text after the last dot is used, so
                    // "android.permission.BODY_SENSORS" gives "BODY_SENSORS". A name without a dot
                    // gives index -1 + 1 = 0, which keeps the whole string.
                    String name = permission.substring(permission.lastIndexOf('.') + 1);
                    text = description ? context.getString(R.string.permission_desc_other, name) : name;
                    break;
            }
            // The check compares texts, so any two permissions whose texts are equal appear only
            // once.
            if (!texts.contains(text)) {
                texts.add(text);
            }
        }
        return texts;
    }
}
