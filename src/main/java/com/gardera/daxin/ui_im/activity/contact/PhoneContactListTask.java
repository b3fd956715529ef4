/*
 * Runnable that carries a PhoneContactActivity, a flag, a list and an index. On run it passes all
 * four to showContactResult when type is 0, or to appendContactResult for any other type.
 */
package com.gardera.daxin.ui_im.activity.contact;

import java.util.ArrayList;

public final class PhoneContactListTask implements Runnable {
   public final int type;
   public final PhoneContactActivity activity;
   public final boolean flag;
   /**
    * Held as a raw ArrayList and passed on unchanged.
    */
   public final ArrayList list;
   public final int index;

   public PhoneContactListTask(PhoneContactActivity activity, boolean flag, ArrayList list, int index, int type) {
      this.type = type;
      this.activity = activity;
      this.flag = flag;
      this.list = list;
      this.index = index;
   }

   @Override
   public final void run() {
      switch(this.type) {
      case 0:
         PhoneContactActivity.showContactResult(this.activity, this.flag, this.list, this.index);
         return;
      default:
         PhoneContactActivity.appendContactResult(this.activity, this.flag, this.list, this.index);
      }
   }
}
