/*
 * Connects the activity's click join point to the renamed click body: it casts the target and the
 * first argument, calls the body, and returns null because the body is void.
 */
package com.gardera.daxin.ui_im.activity.login;

import android.view.View;

import com.flyjingfish.android_aop_annotation.utils.InvokeMethod;

public  class RegisterModifyActivity$Invoke9e0c565442e0b634352127625f54f191 implements InvokeMethod {
    @Override
    public Object invoke(Object invokeObject, Object[] inputParams) {
       ((RegisterModifyActivity) invokeObject).onClick$$afaa5d75c1417118101b2cf298822045$$AndroidAOP((View) inputParams[0]
                 );
         return null;
    }
}
