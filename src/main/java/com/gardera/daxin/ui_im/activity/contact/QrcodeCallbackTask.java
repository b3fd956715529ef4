/*
 * Runnable that routes an untyped target and argument by type. 0 gives a Bitmap to
 * ContactQrcodeActivity$1, 1 gives a List to PhoneContactActivity, and any other value gives an
 * Exception to ContactQrcodeActivity. The objects must match the type, or the casts throw
 * ClassCastException.
 */
package com.gardera.daxin.ui_im.activity.contact;

import android.graphics.Bitmap;

import java.util.List;

public final class QrcodeCallbackTask implements Runnable {
   public final int type;
   public final Object target;
   public final Object argument;

   public QrcodeCallbackTask(int type, Object target, Object argument) {
      this.type = type;
      this.target = target;
      this.argument = argument;
   }

   @Override
   public final void run() {
      switch(this.type) {
      case 0:
         ContactQrcodeActivity$1.applyQrcodeBitmap((ContactQrcodeActivity$1)this.target, (Bitmap)this.argument);
         return;
      case 1:
         PhoneContactActivity.applyContactList((PhoneContactActivity)this.target, (List)this.argument);
         return;
      default:
         ContactQrcodeActivity.showScreenshotError((ContactQrcodeActivity)this.target, (Exception)this.argument);
      }
   }
}
