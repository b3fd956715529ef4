/*
 * Adapter that casts the target to ApplyActivity and calls its AndroidAOP click handler with
 * args[0] as a View, returning null.
 */
package com.gardera.daxin.ui_im.activity.contact;

import android.view.View;

import com.flyjingfish.android_aop_annotation.utils.InvokeMethod;

public class ApplyActivity$Invoke2c1c1b4410a9bf1fd99aafc21816ff76 implements InvokeMethod {
  public Object invoke(Object invokeTarget, Object[] args) {
    ((ApplyActivity) invokeTarget).onClick$$a01b9b47cb73a1d9d2e5657dc2efb2c8$$AndroidAOP((android.view.View) args[0]);
    return null;
  }
}
