/*
 * OpenIM callback that takes a weak reference to an AppActivity from its caller. On both error and
 * success it checks that the activity is still present and not destroyed. The reference passed in
 * must itself be non-null, because both callbacks dereference it.
 */
package com.gardera.daxin.ui_im.listener;

import android.app.Activity;

import com.gardera.daxin.app.AppActivity;

import io.openim.android.sdk.listener.OnBase;

import java.lang.ref.WeakReference;

public  class OnBaseListener<T> implements OnBase<T> {
    private final WeakReference<AppActivity> activityRef;

    public OnBaseListener(WeakReference<AppActivity> activityRef) {
        this.activityRef = activityRef;
    }

    @Override
    public void onError(int code, String error) {
        Activity activity = activityRef.get();
        if (activity != null && !activity.isDestroyed()) {

        }
    }

    @Override
    public void onSuccess(T t) {
        Activity activity = activityRef.get();
        if (activity != null && !activity.isDestroyed()) {

        }
    }
}
