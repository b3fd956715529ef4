/*
 * Adapter the AOP join point uses to run the real click body: it casts the target to
 * UsernameResetActivity and the first argument to View, and returns null.
 */
package com.gardera.daxin.ui_im.activity.account;

import android.view.View;

import com.flyjingfish.android_aop_annotation.utils.InvokeMethod;

public class UsernameResetActivity$Invoked4182286ac34b6dca32bc698c1ebf8d0 implements InvokeMethod {

    @Override
    public Object invoke(Object invoker, Object[] methodParam) {
        ((UsernameResetActivity) invoker).onClick$$a70c45ea75d506d8c76b530aaed9ae46$$AndroidAOP((View) methodParam[0]);
        return null;
    }
}
