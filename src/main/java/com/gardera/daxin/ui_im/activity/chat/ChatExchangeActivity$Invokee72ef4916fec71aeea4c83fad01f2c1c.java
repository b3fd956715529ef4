/*
 * Invoker handed to the AndroidAOP join point in ChatExchangeActivity.onClick; it casts the target
 * to ChatExchangeActivity and args[0] to View, runs the renamed click body, and returns null.
 */
package com.gardera.daxin.ui_im.activity.chat;

import android.view.View;

import com.flyjingfish.android_aop_annotation.utils.InvokeMethod;

public class ChatExchangeActivity$Invokee72ef4916fec71aeea4c83fad01f2c1c implements InvokeMethod {
    @Override
    public Object invoke(Object target, Object[] args) {
        ((ChatExchangeActivity)target).onClick$$b624a773125ae869222e648319b8d918$$AndroidAOP((View) args[0]);
        return null;
    }
}
