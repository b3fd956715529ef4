/*
 * Lets InvokeMethod callers run CreateGroupAmountDialog.Builder's click handler with the
 * AndroidAOP suffix: invoke casts the target and first argument, calls the handler and returns
 * null.
 */
package com.gardera.daxin.ui_im.dialog;

import android.view.View;

import com.flyjingfish.android_aop_annotation.utils.InvokeMethod;

public class CreateGroupAmountDialog$Builder$Invokeeb54026f1ab62f3159498cda2a28e631 implements InvokeMethod {
    @Override
    public Object invoke(Object obj,Object[] params) {
        ((CreateGroupAmountDialog.Builder)obj).onClick$$7d699a12d903d81610806112a10983b5$$AndroidAOP((View) params[0]);
        return null;
    }
}
