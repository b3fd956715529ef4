/*
 * Adapter whose invoke casts the target to ContactQrcodeActivity, calls its initData body method,
 * ignores args and returns null.
 */
package com.gardera.daxin.ui_im.activity.contact;

import com.flyjingfish.android_aop_annotation.utils.InvokeMethod;

public class ContactQrcodeActivity$Invoke0df3fd3f00e8975eed362cfc1a1349c4 implements InvokeMethod {
   @Override
   public Object invoke(Object target, Object[] args) {
      ((ContactQrcodeActivity)target).initData$$4c50d66adee1e384f122be092aba7f01$$AndroidAOP();
      return null;
   }
}
