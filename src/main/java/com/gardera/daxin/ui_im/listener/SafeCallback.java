/*
 * OpenIM SDK callback that delivers a result to onErrorSafe or onSuccessSafe only while the
 * Fragment or Activity it was built for is still usable. The target is held in a weak reference,
 * so the callback does not keep it alive. Once the target is collected, every later result is
 * dropped silently.
 */
package com.gardera.daxin.ui_im.listener;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import io.openim.android.sdk.listener.OnBase;

import java.lang.ref.WeakReference;

public abstract class SafeCallback<T> implements OnBase<T> {
    private final WeakReference<Object> ref;

    public SafeCallback(Fragment fragment) {
        this.ref = new WeakReference<>(fragment);
    }

    public SafeCallback(Activity activity) {
        this.ref = new WeakReference<>(activity);
    }

    private boolean isSafeToRun() {
        Object obj = ref.get();
        // A null passed to either constructor behaves the same as a collected target, so delivery
        // is blocked.
        if (obj == null) return false;

        // 如果是Fragment，检查其状态
        if (obj instanceof Fragment) {
            Fragment fragment = (Fragment) obj;
            // A Fragment counts as usable only while it is added, not detached and not being
            // removed. An Activity counts as usable only while it is neither finishing nor
            // destroyed.
            return fragment.isAdded() &&
                    !fragment.isDetached() &&
                    !fragment.isRemoving();
        }

        // 如果是Activity，检查其状态
        if (obj instanceof Activity) {
            Activity activity = (Activity) obj;
            return !activity.isFinishing() && !activity.isDestroyed();
        }

        return true;
    }

    @Override
    public final void onError(int code, String error) {
        if (!isSafeToRun()) return;
        onErrorSafe(code, error);
    }

    @Override
    public final void onSuccess(T data) {
        if (!isSafeToRun()) return;
        onSuccessSafe(data);
    }

    /**
     * 子类实现此方法处理错误，无需再检查视图状态
     */
    public abstract void onErrorSafe(int code, String error);

    /**
     * 子类实现此方法处理成功，无需再检查视图状态
     */
    public abstract void onSuccessSafe(T data);
}
