/*
 * Lets the AndroidAOP runtime call the chat activity's click handler. invoke casts the target to
 * ChatDescActivity, passes args[0] as the View, and returns null in every case.
 */
package com.gardera.daxin.ui_im.activity.chat;

import android.view.View;

import com.flyjingfish.android_aop_annotation.utils.InvokeMethod;

public class ChatDescActivity$Invoke6cf3d3368cd2fa8e3277ae68ddc6e551 implements InvokeMethod {
    public ChatDescActivity$Invoke6cf3d3368cd2fa8e3277ae68ddc6e551() {
    }

     @Override
     public Object invoke(Object target, Object[] args) {
        ((ChatDescActivity)target).onClick$$fc507a8ed4f1311b889bca687d47e38a$$AndroidAOP((View)args[0]);
        return null;
     }
  }
