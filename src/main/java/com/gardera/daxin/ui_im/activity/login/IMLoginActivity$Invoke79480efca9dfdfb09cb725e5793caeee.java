/*
 * Bridges the join point to the real click handler: casts the target to IMLoginActivity and
 * args[0] to View, then returns null.
 */
package com.gardera.daxin.ui_im.activity.login;

import android.view.View;

import com.flyjingfish.android_aop_annotation.utils.InvokeMethod;

public class IMLoginActivity$Invoke79480efca9dfdfb09cb725e5793caeee implements InvokeMethod {
    @Override
    public Object invoke(Object originObj, Object[] args) {
        ((IMLoginActivity)originObj).onClick$$c78f0335a554d4d2460e3a054963ed26$$AndroidAOP((View) args[0]);
        return null;
    }
}
