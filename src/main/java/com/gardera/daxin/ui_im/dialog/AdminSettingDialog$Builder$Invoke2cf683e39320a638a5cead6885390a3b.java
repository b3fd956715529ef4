/*
 * Bridges a reflective call to the admin dialog's click handler: it casts the target to
 * AdminSettingDialog.Builder, passes the first argument as a View to its renamed onClick body, and
 * returns null.
 */
package com.gardera.daxin.ui_im.dialog;

import android.view.View;

import com.flyjingfish.android_aop_annotation.utils.InvokeMethod;

/**
 * 这个类是AndroidAOP框架自动生成的，请不要修改此文件
 */
public class AdminSettingDialog$Builder$Invoke2cf683e39320a638a5cead6885390a3b implements InvokeMethod{

    @Override
    public Object invoke(final Object target, final Object[] args) {
        AdminSettingDialog.Builder cast = (AdminSettingDialog.Builder) target;
        cast.onClick$$5f601077cc9c4c0b69b319fdc5f8ff42$$AndroidAOP((View)args[0]);
        return null;
    }
}
