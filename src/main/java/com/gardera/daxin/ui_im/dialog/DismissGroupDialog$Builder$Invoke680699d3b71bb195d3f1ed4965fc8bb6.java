/*
 * Bridge for the join point: casts the invoker to DismissGroupDialog.Builder and args[0] to View,
 * runs the Builder's real click handler and returns null.
 */
package com.gardera.daxin.ui_im.dialog;

import android.view.View;

import com.flyjingfish.android_aop_annotation.utils.InvokeMethod;

/**
 * 实际调用的方法类
 */
public class DismissGroupDialog$Builder$Invoke680699d3b71bb195d3f1ed4965fc8bb6 implements InvokeMethod{
    @Override
    public Object invoke(Object invoker, Object[] args) {
        ((DismissGroupDialog.Builder)invoker).onClick$$b8b64248cf921cee058bd9f51937206e$$AndroidAOP((View)args[0]);
        return null;
    }
}
