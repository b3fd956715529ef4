/*
 * Implements InvokeMethod by casting the target to TestIMActivity and passing args[0], cast to
 * View, to its onClick$$…$$AndroidAOP method, then returning null.
 */
package com.gardera.daxin.ui_im.activity.test;

import android.view.View;

import com.flyjingfish.android_aop_annotation.utils.InvokeMethod;

public class TestIMActivity$Invoke415faee1f8fb7e1730191aa368c06c31 implements InvokeMethod {
  @Override
  public Object invoke(Object _this, Object[] args) {
    ((TestIMActivity)_this).onClick$$c0a96620821847e2f8c2aae41658be66$$AndroidAOP((android.view.View)args[0]);

    return null;
  }
}
