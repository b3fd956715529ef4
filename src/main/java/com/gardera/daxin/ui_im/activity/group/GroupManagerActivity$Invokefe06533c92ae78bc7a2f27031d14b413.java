/*
 * Casts the target to GroupManagerActivity and the first argument to a View, calls the activity's
 * real click handler with that view, and returns null.
 */
package com.gardera.daxin.ui_im.activity.group;

import android.view.View;

import com.flyjingfish.android_aop_annotation.utils.InvokeMethod;

public class GroupManagerActivity$Invokefe06533c92ae78bc7a2f27031d14b413 implements InvokeMethod {
    @Override
    public Object invoke(Object target, Object[] args) {
        ((GroupManagerActivity) target).onClick$$e00ca5a3902b9d50d9b2cb6de19a219c$$AndroidAOP((View) args[0]);
        return null;
    }
}
