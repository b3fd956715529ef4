/*
 * Lets InvokeMethod callers run DailyAnnouncementsDialog.Builder's click handler with the
 * AndroidAOP suffix: invoke casts the target and first argument, calls the handler and returns
 * null.
 */
package com.gardera.daxin.ui_im.dialog;

import android.view.View;

import com.flyjingfish.android_aop_annotation.utils.InvokeMethod;

public class DailyAnnouncementsDialog$Builder$Invokea2160770683545acbac0ba0adc21784a implements InvokeMethod {
    @Override
    public Object invoke(Object obj,Object[] params) {
        ((DailyAnnouncementsDialog.Builder)obj).onClick$$f5e65a44e64f391133cde467337eab8e$$AndroidAOP((View) params[0]);
        return null;
    }
}
