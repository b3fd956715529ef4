/*
 * Bridges an untyped invocation to SendContactDialog.Builder's inner click handler, casting the
 * target to Builder and the first parameter to View, and returns null because the handler is void.
 */
package com.gardera.daxin.ui_im.dialog;

import android.view.View;

import com.flyjingfish.android_aop_annotation.utils.InvokeMethod;

public class SendContactDialog$Builder$Invoke546c03186afa2f45e5b8b7ef3142ae9a implements InvokeMethod {
  @Override
  public Object invoke(Object $this, Object[] params) {
    ((SendContactDialog.Builder) $this).onClick$$3955967861a839489d5a83017f9d6791$$AndroidAOP((View) params[0]);
    return null;
  }
}
