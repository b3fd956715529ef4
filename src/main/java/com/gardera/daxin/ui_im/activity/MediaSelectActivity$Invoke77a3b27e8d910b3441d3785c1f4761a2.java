/*
 * Bridges the title bar's right-click join point to the activity: invoke casts the target and
 * first argument, calls onRightClick$$e501a2d54993e6d05779e9c0d4b063d0$$AndroidAOP, and returns
 * null for the void method.
 */
package com.gardera.daxin.ui_im.activity;

import com.flyjingfish.android_aop_annotation.utils.InvokeMethod;

public class MediaSelectActivity$Invoke77a3b27e8d910b3441d3785c1f4761a2 implements InvokeMethod {
   public java.lang.Object invoke(java.lang.Object target,java.lang.Object[] args){
        ((MediaSelectActivity)target).onRightClick$$e501a2d54993e6d05779e9c0d4b063d0$$AndroidAOP((com.hjq.bar.TitleBar)(args[0]));
  return null;
  }

}
