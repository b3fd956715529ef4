/*
 * Invoker for the click join point. It casts the target to TransferDescActivity and runs the click
 * body with the first argument as its View, returning null.
 */
package com.gardera.daxin.ui_im.activity.chat;

import android.view.View;

import com.flyjingfish.android_aop_annotation.utils.InvokeMethod;

public class TransferDescActivity$Invoke0ce00058bea97226a91d02530f0d2c74 implements InvokeMethod {
  @Override
  public Object invoke(Object activity, Object[] argsClone) {
    ((TransferDescActivity) activity).onClick$$76540caf0ab7e114a3e7ec2e38b2f26e$$AndroidAOP((View) argsClone[0]);
    return null;
  }
}
