/*
 * Bridges the AOP join point built in MyHostingActivity.onClick to the real click body by casting
 * the target and first argument, then returns null.
 */
package com.gardera.daxin.ui_im.activity.setting;

import android.view.View;

import com.flyjingfish.android_aop_annotation.utils.InvokeMethod;

public class MyHostingActivity$Invokec6269f96250f101e8327e5db0ab40133 implements InvokeMethod {
    @Override
    public Object invoke(Object obj, Object[] objArr) {
        ((MyHostingActivity) obj).onClick$$0c15d9aa027923a2300a9a6cfef87e1d$$AndroidAOP((View) objArr[0]);
        return null;
    }
}
