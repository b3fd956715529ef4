/*
 * Runnable that calls one PhoneContactActivity static method chosen by type. 0 reads phone
 * contacts, 1 shows and 2 hides the loading dialog, 3 shows the empty view, 4 refreshes the list,
 * 5 shows the load failure, and any other value finishes the refresh.
 */
package com.gardera.daxin.ui_im.activity.contact;

public final class PhoneContactTask implements Runnable {
   public final int type;
   public final PhoneContactActivity activity;

   public PhoneContactTask(PhoneContactActivity activity, int type) {
      this.type = type;
      this.activity = activity;
   }

   @Override
   public final void run() {
      switch(this.type) {
      case 0:
         PhoneContactActivity.readPhoneContacts(this.activity);
         return;
      case 1:
         PhoneContactActivity.showLoadingDialog(this.activity);
         return;
      case 2:
         PhoneContactActivity.hideLoadingDialog(this.activity);
         return;
      case 3:
         PhoneContactActivity.showEmptyView(this.activity);
         return;
      case 4:
         PhoneContactActivity.refreshContactList(this.activity);
         return;
      case 5:
         PhoneContactActivity.showLoadFail(this.activity);
         return;
      default:
         PhoneContactActivity.finishRefresh(this.activity);
      }
   }
}
