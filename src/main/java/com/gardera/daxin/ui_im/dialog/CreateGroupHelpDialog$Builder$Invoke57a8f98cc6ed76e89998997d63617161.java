/*
 * Lets InvokeMethod callers run CreateGroupHelpDialog.Builder's click handler with the AndroidAOP
 * suffix: invoke casts the target and first argument, calls the handler and returns null.
 */
package com.gardera.daxin.ui_im.dialog;

import android.view.View;

import com.flyjingfish.android_aop_annotation.utils.InvokeMethod;

public class CreateGroupHelpDialog$Builder$Invoke57a8f98cc6ed76e89998997d63617161 implements InvokeMethod {
    @Override
    public Object invoke(Object obj,Object[] params) {
        ((CreateGroupHelpDialog.Builder)obj).onClick$$44172da6e022ccde73c3b68b1d396506$$AndroidAOP((View) params[0]);
        return null;
    }
}
