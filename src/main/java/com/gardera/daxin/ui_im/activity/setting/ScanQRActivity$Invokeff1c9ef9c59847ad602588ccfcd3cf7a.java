/*
 * Bridges a join-point call to ScanQRActivity's click handler. It casts the target to
 * ScanQRActivity, passes args[0] as the View and returns null, since the handler returns void.
 */
package com.gardera.daxin.ui_im.activity.setting;

import android.view.View;

import com.flyjingfish.android_aop_annotation.utils.InvokeMethod;

public class ScanQRActivity$Invokeff1c9ef9c59847ad602588ccfcd3cf7a implements InvokeMethod {
  @Override
  public Object invoke(Object obj, Object[] args) {
    ((ScanQRActivity)obj).onClick$$57106f57dab485c33fc26cc14e11e8c6$$AndroidAOP((android.view.View) args[0]);
    return null;
  }
}
