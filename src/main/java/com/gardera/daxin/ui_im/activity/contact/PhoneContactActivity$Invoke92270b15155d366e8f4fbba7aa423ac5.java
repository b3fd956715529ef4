/*
 * Implements InvokeMethod by casting the target to PhoneContactActivity and args[0] to View,
 * calling its renamed click handler, and returning null.
 */
package com.gardera.daxin.ui_im.activity.contact;

import android.view.View;

import com.flyjingfish.android_aop_annotation.utils.InvokeMethod;

public class PhoneContactActivity$Invoke92270b15155d366e8f4fbba7aa423ac5 implements InvokeMethod {
    @Override
    public Object invoke(Object targetClass, Object[] args) {
        ((PhoneContactActivity)targetClass).onClick$$96b9f987361c14458206b3e6f2fb6db7$$AndroidAOP( (android.view.View)args[0]);
        return null;
    }
}
