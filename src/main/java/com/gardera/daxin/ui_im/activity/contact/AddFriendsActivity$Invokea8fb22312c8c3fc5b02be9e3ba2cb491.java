/*
 * Adapter that casts the target to AddFriendsActivity and calls its AndroidAOP click handler with
 * args[0] as a View, returning null.
 */
package com.gardera.daxin.ui_im.activity.contact;

import android.view.View;

import com.flyjingfish.android_aop_annotation.utils.InvokeMethod;

public class AddFriendsActivity$Invokea8fb22312c8c3fc5b02be9e3ba2cb491 implements InvokeMethod {
  public Object invoke(Object invokeTarget, Object[] args) {
    ((AddFriendsActivity) invokeTarget).onClick$$30ae7e7ab8484bf61674aa49b857bbb3$$AndroidAOP((android.view.View) args[0]);
    return null;
  }
}
