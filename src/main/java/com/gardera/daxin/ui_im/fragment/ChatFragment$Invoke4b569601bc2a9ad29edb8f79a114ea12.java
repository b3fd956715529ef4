/*
 * Implements InvokeMethod by casting the target to ChatFragment and the first parameter to View,
 * running that fragment's click handler, and always returning null.
 */
package com.gardera.daxin.ui_im.fragment;

import android.view.View;

import com.flyjingfish.android_aop_annotation.utils.InvokeMethod;

public class ChatFragment$Invoke4b569601bc2a9ad29edb8f79a114ea12 implements InvokeMethod {
    @Override
    public Object invoke(Object target, Object[] params) {
        ((ChatFragment) target).onClick$$5d58f8ad1a8fa231d67e1adbc07b1a58$$AndroidAOP((View) params[0]);
        return null;
    }
}
