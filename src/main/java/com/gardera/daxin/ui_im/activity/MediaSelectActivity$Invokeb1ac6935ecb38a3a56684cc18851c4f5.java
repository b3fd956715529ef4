/*
 * Bridges the click join point to the activity: invoke casts the target and the single View
 * argument, calls onClick$$f8efe3003858c731a7a6125cefee91ef$$AndroidAOP, and returns null.
 */
package com.gardera.daxin.ui_im.activity;

import com.flyjingfish.android_aop_annotation.utils.InvokeMethod;

public class MediaSelectActivity$Invokeb1ac6935ecb38a3a56684cc18851c4f5 implements InvokeMethod {
   public java.lang.Object invoke(java.lang.Object target,java.lang.Object[] args){
        ((MediaSelectActivity)target).onClick$$f8efe3003858c731a7a6125cefee91ef$$AndroidAOP((android.view.View)(args[0]));
  return null;
  }

}
