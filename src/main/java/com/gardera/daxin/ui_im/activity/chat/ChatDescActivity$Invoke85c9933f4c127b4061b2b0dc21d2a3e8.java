/*
 * Lets the AndroidAOP runtime call the chat activity's content-click handler. The target is cast
 * to ChatDescActivity, args[0] is handed over after passing through Conversions.b, and null is
 * always returned.
 */
package com.gardera.daxin.ui_im.activity.chat;

import com.flyjingfish.android_aop_annotation.Conversions;
import com.flyjingfish.android_aop_annotation.utils.InvokeMethod;

public class ChatDescActivity$Invoke85c9933f4c127b4061b2b0dc21d2a3e8 implements InvokeMethod {
    public ChatDescActivity$Invoke85c9933f4c127b4061b2b0dc21d2a3e8() {
    }

     @Override
     public Object invoke(Object target, Object[] args) {
        ((ChatDescActivity)target).onContentClick$$b8f0900a3aaaf2154129da719a404efe$$AndroidAOP(Conversions.b(args[0]));
        return null;
     }
  }
