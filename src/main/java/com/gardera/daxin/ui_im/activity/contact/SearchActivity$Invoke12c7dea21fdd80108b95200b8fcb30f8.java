/*
 * Forwards an InvokeMethod call to SearchActivity's real click handler, casting the target and
 * args[0] to View, and returns null.
 */
package com.gardera.daxin.ui_im.activity.contact;

import android.view.View;

import com.flyjingfish.android_aop_annotation.utils.InvokeMethod;

public class SearchActivity$Invoke12c7dea21fdd80108b95200b8fcb30f8 implements InvokeMethod {

  @Override
  public Object invoke(Object object, Object[] args) {
    ((SearchActivity)object).onClick$$77104778421129f05b34231e8a4ed962$$AndroidAOP((View) args[0]);
    return null;
  }
}
