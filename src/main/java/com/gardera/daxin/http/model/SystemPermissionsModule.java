/*
 * Exposes device actions to Lynx script code: permission checks and requests, text sharing,
 * opening Telegram or Zalo, and saving a Base64 image to the gallery. Check and request methods
 * answer through the Lynx Callback with small integer codes rather than booleans. Intents start
 * from the context unwrapped from the LynxContext, so each one carries FLAG_ACTIVITY_NEW_TASK, and
 * permission dialogs attach to whatever activity ActivityManager reports on top. Image saving is
 * split so decoding and writing run on a new thread, with the result toast posted back to the UI
 * thread.
 */
package com.gardera.daxin.http.model;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Base64;

import androidx.annotation.NonNull;

import com.blankj.utilcode.util.ThreadUtils;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.hjq.toast.Toaster;
import com.zenlafen.jsbridge.LynxMethod;
import com.zenlafen.jsbridge.LynxModule;
import com.zenlafen.react.bridge.Callback;
import com.zenlafen.tasm.behavior.LynxContext;
import com.gardera.daxin.R;
import com.gardera.daxin.app.AppApplication;
import com.gardera.daxin.manager.ActivityManager;
import com.gardera.daxin.utils.LogUtil;
import com.gardera.daxin.utils.ScreenshotUtils;

import java.util.List;

public class SystemPermissionsModule extends LynxModule {
  public SystemPermissionsModule(Context ctx) {
    super(ctx);
  }


  /**
   * The cast throws ClassCastException if mContext is any Context other than a LynxContext.
   */
  public Context getContext(){
    return ((LynxContext)mContext).getContext();
  }

  // 保存 Base64 图片到相册
  private void saveBase64Image(String base64Image) {
    try {
      // Invalid Base64 makes decode throw IllegalArgumentException, which the catch below turns
      // into the failure toast.
      byte[] imageBytes = Base64.decode(base64Image, Base64.NO_WRAP);

      // 转成 Bitmap
      Bitmap bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);


      // decodeByteArray returns null when the bytes are not an image format it can read, so valid
      // Base64 holding non-image data stops here.
      if (bitmap == null) {
        Toaster.d(AppApplication.getInstance().getString(R.string.s_group_qrcode_screenshot_fail));
        return;
      }

      //执行保存
      String fileName = "img_" + System.currentTimeMillis();
      boolean isSuccess = ScreenshotUtils.saveBitmapToGallery(getContext(), bitmap, fileName);
      // The toast is posted to the main thread because this method runs on the background thread
      // started by saveImage.
      ThreadUtils.runOnUiThread(() -> {
        if (isSuccess) {
          Toaster.d(AppApplication.getInstance().getString(R.string.s_group_qrcode_screenshot_success));
        } else {
          Toaster.d(AppApplication.getInstance().getString(R.string.s_group_qrcode_screenshot_fail));
        }
      });
    } catch (Exception e) {
      Toaster.d(AppApplication.getInstance().getString(R.string.s_group_qrcode_screenshot_fail));
    }
  }

  /**
   * Unlike the Telegram and Zalo openers, this catches nothing, so an ActivityNotFoundException
   * for a URL no app can handle goes to the caller.
   */
  private void openInBrowser(String url) {
    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); // 确保在非Activity上下文中可以启动
    getContext().startActivity(intent);
  }

  private void openTelegram(String username) {
    try {
      Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("tg://resolve?domain=" + username));
      // Pinning the package makes startActivity throw ActivityNotFoundException when Telegram is
      // absent, which triggers the web fallback below.
      intent.setPackage("org.telegram.messenger");
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); // 确保在非Activity上下文中可以启动
      getContext().startActivity(intent);
    } catch (ActivityNotFoundException e) {
      // 如果没有安装Telegram，可以尝试通过浏览器打开
      openInBrowser("https://t.me/" + username);
    }
  }

  private void openZalo(String user) {
    try {
      Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://zalo.me/" + user));
      intent.setPackage("com.zing.zalo");
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); // 确保在非Activity上下文中可以启动
      getContext().startActivity(intent);
    } catch (ActivityNotFoundException e) {
      // 如果没有安装Zalo，可以尝试通过浏览器打开
      openInBrowser("https://zalo.me/" + user);
    }
  }

  private void shareToTelegram(String text) {
    // The text goes to ScreenshotUtils.shareTextSystem only when the direct share into Telegram
    // returns false.
    if (!ScreenshotUtils.shareTextDirectlyToApp(getContext(), text, ScreenshotUtils.TELEGRAM)) {
      ScreenshotUtils.shareTextSystem(getContext(),  text);
    }
  }

  private void shareToZalo(String text) {
    if (!ScreenshotUtils.shareTextDirectlyToApp(getContext(), text, ScreenshotUtils.ZALO)) {
      ScreenshotUtils.shareTextSystem(getContext(),  text);
    }
  }

  /**
   * Returns at once; the outcome is shown only as a toast from the worker thread.
   */
  private void saveImage(String imageUrl) {
    // 去掉 Base64 前缀（如 "data:image/png;base64,"）
    if (imageUrl.contains(",")) {
      // Only the text after the first comma is kept, e.g. "abc,xyz" becomes "xyz"; input with no
      // comma is used whole.
      imageUrl = imageUrl.substring(imageUrl.indexOf(",") + 1);
    }

    // A new local is needed because imageUrl is reassigned above, and a lambda may capture only
    // effectively final variables.
    String base64Image = imageUrl;
    new Thread(() -> saveBase64Image(base64Image)).start();
  }


  private void shareToIntent(String text) {
    ScreenshotUtils.shareTextSystem(getContext(),  text);
  }


  /**
   * Answers 2 when the camera permission is granted and 1 otherwise; it only checks and never
   * shows a dialog.
   */
  @LynxMethod
  public void checkCamera(Callback callback) {
    int res;
    if (XXPermissions.isGrantedPermissions(AppApplication.getInstance(), Permission.CAMERA)) {
      res = 2;
    } else {
      res = 1;
    }
    LogUtil.e(LogUtil.IM, "相机权限 = " + res);
    callback.invoke(res);
  }

  @LynxMethod
  public void checkPhotoLibrary(Callback callback) {
    int res;
    // All three media permissions must be granted for 2; if any one is missing the answer is 1.
    if (XXPermissions.isGrantedPermissions(AppApplication.getInstance(), Permission.READ_MEDIA_IMAGES, Permission.READ_MEDIA_VIDEO, Permission.READ_MEDIA_AUDIO)) {
      res = 2;
    } else {
      res = 1;
    }
    callback.invoke(res);
  }

  @LynxMethod
  public void requestCamera(Callback callback) {
    // Requests storage, media, camera and microphone access together. Codes: 3 when all are
    // granted, 1 when only some are, 2 from onDenied.
    ModelHelpers.withPermissionInterceptor(ModelHelpers.withPermissionInterceptor(XXPermissions.with(ActivityManager.getInstance().getTopActivity())
        .permission(Permission.WRITE_EXTERNAL_STORAGE)
        .permission(Permission.READ_MEDIA_IMAGES)
        .permission(Permission.READ_MEDIA_VIDEO)
        .permission(Permission.READ_MEDIA_AUDIO)
        .permission(Permission.CAMERA)
        .permission(Permission.RECORD_AUDIO))).request(new OnPermissionCallback() {
      @Override
      public void onGranted(@NonNull List<String> permissions, boolean allGranted) {
        if (!allGranted) {
          callback.invoke(1);
        } else {
          callback.invoke(3);
        }
      }

      @Override
      public void onDenied(@NonNull List<String> permissions, boolean all) {
       callback.invoke(2);
      }
    });
  }

  @LynxMethod
  public void checkMicrophone(Callback callback) {
    callback.invoke(
        XXPermissions.isGrantedPermissions(AppApplication.getInstance(),Permission.RECORD_AUDIO) ? 2 : 1);
  }

  @LynxMethod
  public void requestMicrophone(Callback callback) {
    // Requests the microphone plus video and audio media access, using the same 3, 1 and 2 codes
    // as requestCamera.
    ModelHelpers.withPermissionInterceptor(ModelHelpers.withPermissionInterceptor(XXPermissions.with(ActivityManager.getInstance().getTopActivity())
        .permission(Permission.RECORD_AUDIO)
        .permission(Permission.READ_MEDIA_VIDEO)
        .permission(Permission.READ_MEDIA_AUDIO))).request(new OnPermissionCallback() {
      @Override
      public void onGranted(@NonNull List<String> permissions, boolean allGranted) {
        if (!allGranted) {
          callback.invoke(1);
        } else {
          callback.invoke(3);
        }
      }

      @Override
      public void onDenied(@NonNull List<String> permissions, boolean all) {
        callback.invoke(2);
      }
    });
  }

  @LynxMethod
  public void requestPhotoLibrary(Callback callback) {
    ModelHelpers.withPermissionInterceptor(ModelHelpers.withPermissionInterceptor(XXPermissions.with(ActivityManager.getInstance().getTopActivity())
        .permission(Permission.READ_MEDIA_IMAGES)
        .permission(Permission.READ_MEDIA_VIDEO)
        .permission(Permission.READ_MEDIA_AUDIO))).request(new OnPermissionCallback() {
      @Override
      public void onGranted(@NonNull List<String> permissions, boolean allGranted) {
        if (!allGranted) {
          callback.invoke(1);
        } else {
          callback.invoke(3);
        }
      }

      @Override
      public void onDenied(@NonNull List<String> permissions, boolean all) {
        callback.invoke(2);
      }
    });
  }

  /**
   * 0 and 1 share content as text to Zalo or Telegram, 2 uses the system share, 3 and 4 treat
   * content as a Telegram or Zalo user name, and 5 treats it as Base64 image data to save.
   */
  @LynxMethod
  public void share(int platform, String content) {
    switch (platform) {
      case 0 : {
        // sharetext
        shareToZalo(content);
        break;
      }
      case 1 : {
        // sharetext
        shareToTelegram(content);
        break;
      }
      case 2 : {
        // sharetext
        shareToIntent(content);
        break;
      }
      case 3 : {
        openTelegram(content);
        break;
      }
      case 4 : {
        openZalo(content);
        break;
      }
      case 5 : {
        saveImage(content);
        break;
      }
      // Any other platform value is ignored, and nothing is reported back.
      default:
    }
  }

}
