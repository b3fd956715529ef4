/*
 * Bridges a dispatched click back into the contact picker: invoke casts the owner and first
 * argument, runs the real click body, and returns null.
 */
package com.gardera.daxin.ui_im.activity.chat;

import android.view.View;

import com.flyjingfish.android_aop_annotation.utils.InvokeMethod;

public class ChatContactActivity$Invoke328e636a2801d6246648cf92f3359a7d implements InvokeMethod {
  @Override
  public Object invoke(final Object owner, Object... args) {
    ((ChatContactActivity) owner).onClick$$134b5c3d32ec082679fc1dc9b5361b47$$AndroidAOP((View) args[0]);

    return null;
  }
}
