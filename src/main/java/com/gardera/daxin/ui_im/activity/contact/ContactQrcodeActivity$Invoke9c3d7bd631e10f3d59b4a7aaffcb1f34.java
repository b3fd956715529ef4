/*
 * Adapter whose invoke casts the target to ContactQrcodeActivity, passes args[0] as a View to its
 * onClick body method and returns null.
 */
package com.gardera.daxin.ui_im.activity.contact;

import android.view.View;

import com.flyjingfish.android_aop_annotation.utils.InvokeMethod;

public class ContactQrcodeActivity$Invoke9c3d7bd631e10f3d59b4a7aaffcb1f34 implements InvokeMethod {
   @Override
   public Object invoke(Object target, Object[] args) {
      ((ContactQrcodeActivity)target).onClick$$697539247f54edea02b073685d07f1ea$$AndroidAOP((View)args[0]);
      return null;
   }
}
