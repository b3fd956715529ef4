/*
 * Lets the click join point run the fragment's inner click body: invoke casts the target and first
 * argument, then returns null for the void method.
 */
package com.gardera.daxin.ui_im.fragment;

import android.view.View;

import com.flyjingfish.android_aop_annotation.utils.InvokeMethod;

public class MyCreateJoinGroupFragment$Invoke331f92bc3e201f18edd674e5e72be134 implements InvokeMethod {
  @Override
  public Object invoke(Object object, Object[] args) {
    ((MyCreateJoinGroupFragment)object).onClick$$bf5586ce6ec79eaaf5da76eedc749a68$$AndroidAOP((View)args[0]);
    return null;
  }
}
