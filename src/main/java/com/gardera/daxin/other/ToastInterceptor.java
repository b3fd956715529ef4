/*
 * Routes toast log output through Timber under the tag Toaster, only while the app config reports
 * logging enabled.
 */
package com.gardera.daxin.other;

import com.hjq.toast.ToastLogInterceptor;

import timber.log.Timber;

/**
 *    desc   : Toast 拦截器
 */
public final class ToastInterceptor extends ToastLogInterceptor {

    @Override
    public boolean isLogEnable() {
        return AppConfig.isLogEnable();
    }

    @Override
    public void printLog(String s) {
        // Timber.tag applies only to the next log call, so it must stay directly before Timber.d.
        Timber.tag("Toaster");
        Timber.d(s);
    }
}
