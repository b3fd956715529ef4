/*
 * Bridges the AOP join point to the activity's real click handler: it casts the target and the
 * first argument and returns null because the handler is void.
 */
package com.gardera.daxin.ui_im.activity.login;

import android.view.View;

import com.flyjingfish.android_aop_annotation.utils.InvokeMethod;

public class IMRegisterActivity$Invokebee6ef8777475af997a661c86811b5ac implements InvokeMethod {
    @Override
    public Object invoke(Object targetObject,Object[] args) {
        IMRegisterActivity _this = (IMRegisterActivity) targetObject;
        _this.onClick$$1e67e4355f1ad52f77dabdf3e6790d89$$AndroidAOP((View)args[0]);
        return null;
    }
}
