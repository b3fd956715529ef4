// Stand-in for the request machinery of XXPermissions (com.hjq.permissions, not served): asks the system and reports.
package com.hjq.permissions;

import android.app.Activity;
import android.content.Intent;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Asks the system for permissions through the activity's {@code ActivityResultRegistry}: first
 * the runtime permissions in one system dialog, then, one by one, the settings page of each
 * special permission still missing. When all answers are in it tells the interceptor which
 * permissions are granted and which denied, then that the request is over.
 * <p>
 * Under Robolectric the system dialog is answered by the test: it grants with
 * {@code ShadowApplication.grantPermissions(..)} or not, then calls
 * {@code activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode, ..)};
 * a settings page is answered with {@code shadowOf(activity).receiveResult(..)}.
 */
public final class PermissionRequester {

    private static final AtomicInteger NEXT_KEY = new AtomicInteger();

    private final Activity mActivity;
    private final List<String> mPermissions;
    private final OnPermissionInterceptor mInterceptor;
    private final OnPermissionCallback mCallback;
    private final OnPermissionDescription mDescription;
    private final Map<String, Boolean> mAnswers = new HashMap<>();
    private final List<String> mPendingSpecial = new ArrayList<>();

    private PermissionRequester(Activity activity, List<String> permissions,
            OnPermissionInterceptor interceptor, OnPermissionCallback callback) {
        mActivity = activity;
        mPermissions = permissions;
        mInterceptor = interceptor;
        mCallback = callback;
        mDescription = callback instanceof XXPermissions.DescribedCallback
                ? ((XXPermissions.DescribedCallback) callback).description : null;
    }

    /**
     * Asks the system for those of {@code permissions} that are not granted and reports the
     * outcome through {@code interceptor} (to {@code callback}). Call on the main thread.
     */
    public static void launch(Activity activity, List<String> permissions,
            OnPermissionInterceptor interceptor, OnPermissionCallback callback) {
        new PermissionRequester(activity, new ArrayList<>(permissions), interceptor, callback).start();
    }

    private void start() {
        List<String> runtime = new ArrayList<>();
        for (String permission : mPermissions) {
            if (PermissionChecker.isGranted(mActivity, permission)) {
                continue;
            }
            if (PermissionChecker.isSpecial(permission)) {
                if (!mPendingSpecial.contains(permission)) {
                    mPendingSpecial.add(permission);
                }
            } else {
                String systemName = PermissionChecker.systemName(permission);
                if (!runtime.contains(systemName)) {
                    runtime.add(systemName);
                }
            }
        }
        if (!(mActivity instanceof ComponentActivity) || mActivity.isFinishing() || mActivity.isDestroyed()) {
            // No live activity that could carry the request: report the permissions as they are.
            mPendingSpecial.clear();
            finish();
            return;
        }
        if (mDescription != null) {
            mDescription.onRequestPermissionStart(mActivity, Collections.unmodifiableList(mPermissions));
        }
        if (runtime.isEmpty()) {
            requestNextSpecial();
            return;
        }
        ComponentActivity activity = (ComponentActivity) mActivity;
        String key = "com.hjq.permissions#" + NEXT_KEY.incrementAndGet();
        ActivityResultLauncher<?>[] holder = new ActivityResultLauncher<?>[1];
        ActivityResultLauncher<String[]> launcher = activity.getActivityResultRegistry().register(key,
                new ActivityResultContracts.RequestMultiplePermissions(), result -> {
                    holder[0].unregister();
                    mAnswers.putAll(result);
                    requestNextSpecial();
                });
        holder[0] = launcher;
        launcher.launch(runtime.toArray(new String[0]));
    }

    private void requestNextSpecial() {
        if (mPendingSpecial.isEmpty()) {
            if (mDescription != null) {
                mDescription.onRequestPermissionEnd(mActivity, Collections.unmodifiableList(mPermissions));
            }
            finish();
            return;
        }
        String permission = mPendingSpecial.remove(0);
        ComponentActivity activity = (ComponentActivity) mActivity;
        String key = "com.hjq.permissions#" + NEXT_KEY.incrementAndGet();
        ActivityResultLauncher<?>[] holder = new ActivityResultLauncher<?>[1];
        ActivityResultLauncher<Intent> launcher = activity.getActivityResultRegistry().register(key,
                new ActivityResultContracts.StartActivityForResult(), result -> {
                    holder[0].unregister();
                    requestNextSpecial();
                });
        holder[0] = launcher;
        launcher.launch(PermissionChecker.settingsIntent(mActivity, Collections.singletonList(permission)));
    }

    private void finish() {
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        boolean doNotAskAgain = false;
        for (String permission : mPermissions) {
            Boolean answer = mAnswers.get(PermissionChecker.systemName(permission));
            if (Boolean.TRUE.equals(answer) || PermissionChecker.isGranted(mActivity, permission)) {
                granted.add(permission);
                continue;
            }
            denied.add(permission);
            if (PermissionChecker.isSpecial(permission)
                    || !mActivity.shouldShowRequestPermissionRationale(PermissionChecker.systemName(permission))) {
                doNotAskAgain = true;
            }
        }
        if (!granted.isEmpty()) {
            mInterceptor.grantedPermissionRequest(mActivity, mPermissions, granted, denied.isEmpty(), mCallback);
        }
        if (!denied.isEmpty()) {
            mInterceptor.deniedPermissionRequest(mActivity, mPermissions, denied, doNotAskAgain, mCallback);
        }
        mInterceptor.finishPermissionRequest(mActivity, mPermissions, false, mCallback);
    }
}
