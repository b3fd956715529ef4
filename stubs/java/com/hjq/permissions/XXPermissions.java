// Stand-in for XXPermissions (com.hjq.permissions, not served): builds and runs a runtime-permission request.
package com.hjq.permissions;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A permission request: {@code XXPermissions.with(activity).permission(..).interceptor(..)
 * .request(callback)}. When every permission is granted already the callback hears
 * {@code onGranted(all, true)} at once; otherwise the interceptor's
 * {@link OnPermissionInterceptor#launchPermissionRequest} runs, which by default asks the system
 * through {@link PermissionRequester}. Made with a context that is no activity, a request that
 * would need the system reports the missing permissions as denied straight to the callback. Which permissions count as granted on this SDK level, and
 * which are special, is told in {@link PermissionChecker}.
 */
public final class XXPermissions {

    /** Used when no interceptor is set: every hook does its default work. */
    private static final OnPermissionInterceptor DEFAULT_INTERCEPTOR = new OnPermissionInterceptor() {
    };

    private final Context mContext;
    private final List<String> mPermissions = new ArrayList<>();
    private OnPermissionInterceptor mInterceptor;
    private OnPermissionDescription mDescription;

    private XXPermissions(Context context) {
        mContext = context;
    }

    public static XXPermissions with(Context context) {
        return new XXPermissions(context);
    }

    public static XXPermissions with(Activity activity) {
        return new XXPermissions(activity);
    }

    public static XXPermissions with(Fragment fragment) {
        return new XXPermissions(fragment.requireActivity());
    }

    public XXPermissions permission(String... permissions) {
        return permission(Arrays.asList(permissions));
    }

    public XXPermissions permission(List<String> permissions) {
        for (String permission : permissions) {
            if (!mPermissions.contains(permission)) {
                mPermissions.add(permission);
            }
        }
        return this;
    }

    public XXPermissions interceptor(OnPermissionInterceptor interceptor) {
        mInterceptor = interceptor;
        return this;
    }

    /** Told when the system starts asking and when it has answered. */
    public XXPermissions description(OnPermissionDescription description) {
        mDescription = description;
        return this;
    }

    public void request(OnPermissionCallback callback) {
        if (mPermissions.isEmpty()) {
            throw new IllegalArgumentException("No permission to request");
        }
        OnPermissionInterceptor interceptor = mInterceptor != null ? mInterceptor : DEFAULT_INTERCEPTOR;
        OnPermissionCallback target = mDescription != null
                ? new DescribedCallback(callback, mDescription) : callback;
        List<String> permissions = new ArrayList<>(mPermissions);
        Activity activity = findActivity(mContext);
        if (PermissionChecker.isGranted(mContext, permissions)) {
            interceptor.grantedPermissionRequest(activity, permissions, new ArrayList<>(permissions), true, target);
            interceptor.finishPermissionRequest(activity, permissions, true, target);
            return;
        }
        if (activity == null) {
            // Without an activity the system cannot be asked: the missing permissions are denied.
            List<String> granted = new ArrayList<>();
            List<String> denied = new ArrayList<>();
            for (String permission : permissions) {
                (PermissionChecker.isGranted(mContext, permission) ? granted : denied).add(permission);
            }
            if (callback != null) {
                if (!granted.isEmpty()) {
                    callback.onGranted(granted, false);
                }
                callback.onDenied(denied, false);
            }
            return;
        }
        interceptor.launchPermissionRequest(activity, permissions, target);
    }

    public static boolean isGrantedPermissions(Context context, String... permissions) {
        return PermissionChecker.isGranted(context, Arrays.asList(permissions));
    }

    /**
     * Opens the settings page where the user can grant these permissions by hand (the app's
     * notification settings for the special notification permission, else the app's details page).
     */
    public static void startPermissionActivity(Context context, List<String> permissions) {
        Intent intent = PermissionChecker.settingsIntent(context, permissions);
        if (findActivity(context) == null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /** The caller's callback together with the description of this request. */
    static final class DescribedCallback implements OnPermissionCallback {

        final OnPermissionCallback callback;
        final OnPermissionDescription description;

        DescribedCallback(OnPermissionCallback callback, OnPermissionDescription description) {
            this.callback = callback;
            this.description = description;
        }

        @Override
        public void onGranted(List<String> permissions, boolean allGranted) {
            if (callback != null) {
                callback.onGranted(permissions, allGranted);
            }
        }

        @Override
        public void onDenied(List<String> permissions, boolean doNotAskAgain) {
            if (callback != null) {
                callback.onDenied(permissions, doNotAskAgain);
            }
        }
    }
}
