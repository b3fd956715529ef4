/*
 * Runnable that dispatches on an int type: 0 shows the QR create-error toast and 1 runs QR
 * generation, with the listener cast to ContactQrcodeActivity$1. Any other value saves a
 * screenshot, with the listener cast to ContactQrcodeActivity.
 */
package com.gardera.daxin.ui_im.activity.contact;

import com.hjq.http.listener.OnHttpListener;

public final class HttpListenerTask implements Runnable {
   public final int type;
   public final OnHttpListener listener;

   public HttpListenerTask(OnHttpListener listener, int type) {
      this.type = type;
      this.listener = listener;
   }

   @Override
   public final void run() {
      switch(this.type) {
      case 0:
         ContactQrcodeActivity$1.showQrcodeCreateError((ContactQrcodeActivity$1)this.listener);
         return;
      case 1:
         ContactQrcodeActivity$1.generateQrcodeInBackground((ContactQrcodeActivity$1)this.listener);
         return;
      default:
         // doScreenShot's type 2 lands here; a listener that is not the activity makes this cast
         // throw ClassCastException.
         ContactQrcodeActivity.captureAndSaveScreenshot((ContactQrcodeActivity)this.listener);
      }
   }
}
