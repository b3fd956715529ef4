/*
 * Adapter the AOP join point uses to run the real click body: it casts the target to
 * ChangeLanguageActivity and the first argument to View, and returns null.
 */
package com.gardera.daxin.ui_im.activity.account;

import android.view.View;

import com.flyjingfish.android_aop_annotation.utils.InvokeMethod;

public class ChangeLanguageActivity$Invoke53f96483a7d1d2213d62fce12d951212 implements InvokeMethod {

    @Override
    public Object invoke(Object invoker, Object[] methodParam) {
        ((ChangeLanguageActivity) invoker).onClick$$11b6904ac8dfcc55ee2bf469dbf9cc21$$AndroidAOP((View) methodParam[0]);
        return null;
    }
}
