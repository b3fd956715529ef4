package com.gardera.daxin.other;

import android.app.Activity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;

import com.gardera.daxin.widget.PermissionDescriptionPopup;
import com.hjq.permissions.OnPermissionDescription;

import java.util.List;

/**
 * While the system asks for permissions, a popup at the top of the screen says what each one is
 * used for; it goes when the system has answered.
 */
public final class PermissionDescription implements OnPermissionDescription {

    private PermissionDescriptionPopup.Builder mPopup;
    private View mDecorView;
    private Runnable mShowRunnable;

    @Override
    public void onRequestPermissionStart(Activity activity, List<String> permissions) {
        // A popup left by an earlier request, shown or still waiting to be shown, is removed first
        // so only one is on screen.
        dismiss();
        String text = TextUtils.join("\n", PermissionInterceptor.permissionTexts(activity, permissions, true));
        PermissionDescriptionPopup.Builder popup = new PermissionDescriptionPopup.Builder(activity)
                .setDescription(text);
        View decorView = activity.getWindow().getDecorView();
        mPopup = popup;
        mDecorView = decorView;
        // Shown once the window can hold a popup (the request may come while the screen starts).
        mShowRunnable = () -> {
            // By the time the post runs, the activity may be gone or the window not yet attached;
            // a null window token means a popup cannot be shown.
            if (activity.isFinishing() || activity.isDestroyed() || decorView.getWindowToken() == null) {
                return;
            }
            popup.showAtLocation(decorView, Gravity.TOP, 0, 0);
        };
        decorView.post(mShowRunnable);
    }

    @Override
    public void onRequestPermissionEnd(Activity activity, List<String> permissions) {
        dismiss();
    }

    private void dismiss() {
        if (mDecorView != null && mShowRunnable != null) {
            // Removes a show that has not run yet, so a request that ends first never shows its
            // popup.
            mDecorView.removeCallbacks(mShowRunnable);
        }
        if (mPopup != null) {
            mPopup.dismiss();
        }
        mPopup = null;
        mDecorView = null;
        mShowRunnable = null;
    }
}
