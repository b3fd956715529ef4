/*
 * Lets the join point run the fragment's click body: invoke casts the target and its first
 * argument, forwards them, and returns null for the void method.
 */
package com.gardera.daxin.ui_im.fragment;

import android.view.View;

import com.flyjingfish.android_aop_annotation.utils.InvokeMethod;

public class SearchResultFragment$Invokea909e8f02bb7e2576f8c6d57608dadf0 implements InvokeMethod {
    @Override
    public Object invoke(Object o, Object[] args) {
        ((SearchResultFragment)o).onClick$$6e1d4eee5077b32589fff596e9499e60$$AndroidAOP((View) args[0]);
        return null;
    }
}
