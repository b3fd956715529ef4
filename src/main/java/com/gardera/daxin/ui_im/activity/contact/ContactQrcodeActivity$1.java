/*
 * Handles the user-info response for the contact QR screen. On success it fills the avatar,
 * nickname and VIP badge views of the owning ContactQrcodeActivity and stores the share URL, then
 * starts a thread that encodes that URL as a QR bitmap. The bitmap, or an error, is posted back to
 * the UI thread through QrcodeCallbackTask or HttpListenerTask, whose run methods call the static
 * bridges here to reach the private handlers. The activity's views and url are reached only
 * through its static accessors. The URL must be stored before the thread starts, because
 * generation reads it.
 */
package com.gardera.daxin.ui_im.activity.contact;

import android.graphics.Bitmap;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.blankj.utilcode.util.GsonUtils;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.hjq.http.listener.HttpCallbackProxy;
import com.hjq.http.listener.OnHttpListener;
import com.hjq.toast.Toaster;
import com.gardera.daxin.R;
import com.gardera.daxin.app.AppApplication;
import com.gardera.daxin.http.api_im.GetUserApi;
import com.gardera.daxin.http.glide.GlideApp;
import com.gardera.daxin.http.model.HttpData;
import com.gardera.daxin.http.model.ModelHelpers;
import com.gardera.daxin.ui_im.entity.EX;
import com.gardera.daxin.ui_im.logic.LoginLogic;
import com.gardera.daxin.utils.LogUtil;
import com.gardera.daxin.utils.QRCodeUtils;

class ContactQrcodeActivity$1 extends HttpCallbackProxy<HttpData<GetUserApi.Bean>> {
   /**
    * The screen whose views this callback fills; every access to its private state goes through
    * that class's static accessors.
    */
   final ContactQrcodeActivity contactActivity;

   /**
    * ContactQrcodeActivity passes itself both as this owner and as the wrapped listener.
    */
   public ContactQrcodeActivity$1(ContactQrcodeActivity activity, OnHttpListener listener) {
      super(listener);
      this.contactActivity = activity;
   }

   /**
    * Static bridges let the task Runnables call the private methods below; each one just forwards
    * its argument.
    */
   public static void applyQrcodeBitmap(ContactQrcodeActivity$1 callback, Bitmap bitmap) {
      callback.showQrcode(bitmap);
   }

   public static void generateQrcodeInBackground(ContactQrcodeActivity$1 callback) {
      callback.generateQrcode();
   }

   public static void showQrcodeCreateError(ContactQrcodeActivity$1 callback) {
      callback.showCreateErrorToast();
   }

   /**
    * Runs on the UI thread via QrcodeCallbackTask type 0. A non-null bitmap is kept on the
    * activity and shown with Glide, which falls back to mine_top_qrcode if loading fails. A null
    * bitmap gets the create-fail toast, which is distinct from the create-error toast used when
    * generation throws.
    */
   private void showQrcode(Bitmap bitmap) {
      if (bitmap != null) {
         ContactQrcodeActivity.setQrcodeBitmap(this.contactActivity, bitmap);
         GlideApp.with(AppApplication.getInstance()).load(bitmap).error(R.drawable.mine_top_qrcode).into(ContactQrcodeActivity.getQrcodeContactView(this.contactActivity));
         return;
      } else {
         Toaster.d(this.contactActivity.getString(R.string.s_group_qrcode_create_fail));
      }

   }

   private void showCreateErrorToast() {
      Toaster.d(this.contactActivity.getString(R.string.s_group_qrcode_create_error));
   }

   /**
    * Runs on the background thread started in onHttpSuccess, so it hands its result back through
    * runOnUiThread instead of touching views. Any exception from encoding becomes HttpListenerTask
    * type 0, which shows the create-error toast.
    */
   private void generateQrcode() {
      try {
         int qrCodeSize = 200;
         Bitmap qrCode = QRCodeUtils.generateQRCode(ContactQrcodeActivity.getUrl(this.contactActivity), qrCodeSize);
         ContactQrcodeActivity activity = this.contactActivity;
         int type = 0;
         QrcodeCallbackTask task = new QrcodeCallbackTask(type, this, qrCode);
         activity.runOnUiThread(task);
      } catch (Exception e) {
         this.contactActivity.runOnUiThread(new HttpListenerTask(this, 0));
      }

   }

   @Override
   public void onHttpFail(Throwable throwable) {
      // Shows the same user-fail toast that onHttpSuccess shows for a non-200 or empty response.
      super.onHttpFail(throwable);
      throwable.printStackTrace();
      ContactQrcodeActivity activity = this.contactActivity;
      activity.toast(activity.getString(R.string.s_contact_info_user_fail));
   }

   @Override
   public void onHttpSuccess(@NonNull HttpData<GetUserApi.Bean> result) {
      // Both a 200 code and non-null data are required; anything else is treated as a failed
      // lookup.
      if (result.getCode() == 200 && result.getData() != null) {
         GetUserApi.Bean userData = (GetUserApi.Bean)result.getData();
         LogUtil.e("ContactInfo", "获得用户信息：" + GsonUtils.toJson(userData));
         // The avatar is center-cropped and then circle-cropped, in that order; a failed load
         // shows icon_default_avatar.
         GlideApp.with(AppApplication.getInstance()).load(userData.getFaceURL()).error(R.drawable.icon_default_avatar).transform(new MultiTransformation(new CenterCrop(), new CircleCrop())).into(ContactQrcodeActivity.getContactAvatarView(this.contactActivity));
         ContactQrcodeActivity.getContactNameView(this.contactActivity).setText(userData.getNickname());
         EX ex = userData.getEx();
         // This must be set before the generation thread starts below, because generateQrcode
         // reads it through getUrl.
         ContactQrcodeActivity.setUrl(this.contactActivity, LoginLogic.getInitH5() + ex.getRemcode());
         // The badges are hidden (8 is View.GONE) when init info is missing, when its status is 1,
         // or when vip and originalVip are both at most 0. For example, vip 0 with originalVip 0
         // hides them, while vip 0 with originalVip 3 shows them.
         if (LoginLogic.getInitInfoBean() == null || LoginLogic.getInitInfoBean().getStatus() == 1 || ex.getVip() <= 0 && ex.getOriginalVip() <= 0) {
            ContactQrcodeActivity.getVipImageView(this.contactActivity).setVisibility(8);
            ContactQrcodeActivity.getLevelView(this.contactActivity).setVisibility(8);
            ContactQrcodeActivity.getContactLevelView(this.contactActivity).setVisibility(8);
         } else {
            ContactQrcodeActivity.getVipImageView(this.contactActivity).setVisibility(0);
            ContactQrcodeActivity.getLevelView(this.contactActivity).setVisibility(0);
            ContactQrcodeActivity.getContactLevelView(this.contactActivity).setVisibility(0);
            // A lapsed level (vip 0 but originalVip above 0, say 3) is drawn from originalVip with
            // gray text, icon and background. Any other shown case, such as vip 2, is drawn from
            // vip with the white and gold styling.
            if (ex.getVip() == 0 && ex.getOriginalVip() > 0) {
               TextView levelView = ContactQrcodeActivity.getLevelView(this.contactActivity);
               ModelHelpers.appendOriginalVipToView(ex, new StringBuilder("V"), levelView);
               ContactQrcodeActivity.getLevelView(this.contactActivity).setTextColor(this.contactActivity.getColor(R.color.im_textColor_CCCCCC));
               ContactQrcodeActivity.getVipImageView(this.contactActivity).setImageDrawable(this.contactActivity.getDrawable(R.drawable.char_desc_level_gray));
               ContactQrcodeActivity.getContactLevelView(this.contactActivity).setBackground(this.contactActivity.getDrawable(R.drawable.icon_chat_desc_name_vip_gray));
               TextView contactLevelView = ContactQrcodeActivity.getContactLevelView(this.contactActivity);
               ModelHelpers.appendOriginalVipToView(ex, new StringBuilder("V"), contactLevelView);
               ContactQrcodeActivity.getContactLevelView(this.contactActivity).setTextColor(this.contactActivity.getColor(R.color.im_textColor_BBBBBB));
            } else {
               TextView levelView = ContactQrcodeActivity.getLevelView(this.contactActivity);
               ModelHelpers.appendVipToView(ex, new StringBuilder("V"), levelView);
               ContactQrcodeActivity.getLevelView(this.contactActivity).setTextColor(this.contactActivity.getColor(com.hjq.base.R.color.white));
               ContactQrcodeActivity.getVipImageView(this.contactActivity).setImageDrawable(this.contactActivity.getDrawable(R.drawable.char_desc_level));
               ContactQrcodeActivity.getContactLevelView(this.contactActivity).setBackground(this.contactActivity.getDrawable(R.drawable.icon_chat_desc_name_vip));
               TextView contactLevelView = ContactQrcodeActivity.getContactLevelView(this.contactActivity);
               ModelHelpers.appendVipToView(ex, new StringBuilder("V"), contactLevelView);
               ContactQrcodeActivity.getContactLevelView(this.contactActivity).setTextColor(this.contactActivity.getColor(R.color.im_textColor_ECC15B));
            }
         }

         // Type 1 makes the task call generateQrcode, so the QR encoding runs off the UI thread.
         HttpListenerTask generateTask = new HttpListenerTask(this, 1);
         (new Thread(generateTask)).start();
      } else {
         ContactQrcodeActivity activity = this.contactActivity;
         activity.toast(activity.getString(R.string.s_contact_info_user_fail));
      }

   }
}
