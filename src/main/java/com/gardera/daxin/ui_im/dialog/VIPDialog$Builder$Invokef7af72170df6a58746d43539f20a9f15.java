/*
 * Lets the AOP join point call VIPDialog.Builder's click handler body by casting the target and
 * first argument, returning null because the handler is void.
 */
package com.gardera.daxin.ui_im.dialog;

import android.view.View;

import com.flyjingfish.android_aop_annotation.utils.InvokeMethod;

public class VIPDialog$Builder$Invokef7af72170df6a58746d43539f20a9f15 implements InvokeMethod {
  @Override
  public Object invoke(Object obj, Object[] args) {
    ((VIPDialog.Builder)obj).onClick$$a64dff09f486979eaf69a8bd1fa262f8$$AndroidAOP((View) args[0]);
    return null;
  }
}
