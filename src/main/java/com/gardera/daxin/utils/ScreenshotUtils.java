package com.gardera.daxin.utils;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.RequiresApi;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.gardera.daxin.R;
import com.gardera.daxin.app.AppApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Các công cụ chụp ảnh màn hình và chia sẻ ảnh chụp màn hình
 * Được sử dụng để chụp ảnh màn hình của các hoạt động hoặc chế độ xem và chia sẻ với các ứng dụng cụ thể
 */
public class ScreenshotUtils {

    private static final String TAG = "ScreenshotUtils";

    /**
     * Chụp nội dung của một hoạt động (không gồm thanh trạng thái và nút điều hướng).
     */
    public static Bitmap captureActivityWithoutNavBar(Activity activity) {
        try {
            View contentView = activity.getWindow().getDecorView().findViewById(android.R.id.content);
            // The drawing cache is enabled only for this capture and switched off afterwards. If
            // the view has not been laid out, the cache is null, and createBitmap throws, which
            // gives a null result.
            contentView.setDrawingCacheEnabled(true);
            contentView.buildDrawingCache();
            
            // The bitmap is copied out of the drawing cache before the cache is destroyed.
            // Returning the cache bitmap itself would leave the caller holding a recycled image.
            Bitmap screenshot = Bitmap.createBitmap(contentView.getDrawingCache());
            
            contentView.setDrawingCacheEnabled(false);
            contentView.destroyDrawingCache();
            
            return screenshot;
        } catch (Exception e) {
            // Any failure, including a view of zero size, is reported as null rather than thrown,
            // so callers must check for null.
            return null;
        }
    }
    
    /**
     * Chụp toàn màn hình (bao gồm thanh trạng thái và nút điều hướng)
     */
    public static Bitmap captureFullScreen(Activity activity) {
        try {
            View decorView = activity.getWindow().getDecorView();
            // The decor view includes the system bar areas, so this image is larger than the one
            // from the content-only capture.
            decorView.setDrawingCacheEnabled(true);
            decorView.buildDrawingCache();
            
            Bitmap screenshot = Bitmap.createBitmap(decorView.getDrawingCache());
            
            decorView.setDrawingCacheEnabled(false);
            decorView.destroyDrawingCache();
            
            return screenshot;
        } catch (Exception e) {
            return null;
        }
    }
    /**
     * Chụp ảnh màn hình của một chế độ xem cụ thể
     */
    public static Bitmap captureView(View view) {
        try {
            // The view must already be measured and laid out. Otherwise the cache is null and the
            // method returns null.
            view.setDrawingCacheEnabled(true);
            view.buildDrawingCache();
            
            Bitmap screenshot = Bitmap.createBitmap(view.getDrawingCache());
            
            view.setDrawingCacheEnabled(false);
            view.destroyDrawingCache();
            
            return screenshot;
        } catch (Exception e) {
            return null;
        }
    }
    
    /**
     * Kiểm tra xem có quyền lưu trữ hay không
     */
    public static boolean checkStoragePermission(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Android 10 trở lên không cần làm điều này
            return true;
        } else {
            return ContextCompat.checkSelfPermission(context, 
                    Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        }
    }
    
    /**
     * Tạo Intent để chia sẻ Uri
     */
    private static Intent createShareIntent(Uri uri) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        // The read grant lets the receiving app open the content URI without holding storage
        // permission.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // The new-task flag allows starting from a non-activity context such as the application.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }
    
    /**
     * Tạo văn bản Intent Share
     */
    private static Intent createTextShareIntent(String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }
    
    /**
     * Tiện ích gỡ lỗi: duyệt các hoạt động chia sẻ ảnh của một gói
     */
    public static void debugShareActivities(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/*");
        
        // This queries every activity that handles an image send and filters them to one package.
        // The values read are kept only as locals.
        java.util.List<ResolveInfo> activities = pm.queryIntentActivities(shareIntent, 0);
        for (ResolveInfo activity : activities) {
            if (activity.activityInfo.packageName.equals(packageName)) {
                ActivityInfo activityInfo = activity.activityInfo;
                String pkg = activityInfo.packageName;
                String act = activityInfo.name;
            }
        }
    }
    
    /**
     * Tạo tên tệp duy nhất
     */
    public static String generateFileName() {
        // The seconds-level timestamp gives names like Screenshot_20240101_093005.png. Names are
        // only unique if calls are at least a second apart, and the digits follow the default
        // locale.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault());
        String timestamp = sdf.format(new Date());
        return "Screenshot_" + timestamp + ".png";
    }
    
    /**
     * Ứng dụng mục tiêu cho tham chiếu nhanh
     */
    public static class TargetApp {
        public String packageName;
        public String[] possibleClasses;
        public String marketUri;
        
        public TargetApp(String packageName, String[] possibleClasses, String marketUri) {
            this.packageName = packageName;
            this.possibleClasses = possibleClasses;
            this.marketUri = marketUri;
        }
    }
    
    public static final TargetApp TELEGRAM = new TargetApp(
        "org.telegram.messenger.web",
        new String[] {
            "org.telegram.ui.LaunchActivity",
            "org.telegram.ui.Components.ShareActivity", 
            "org.telegram.messenger.ShareActivity"
        },
        "market://details?id=org.telegram.messenger"
    );
    
    public static final TargetApp WHATSAPP = new TargetApp(
        "com.whatsapp",
        new String[] {
            "com.whatsapp.ContactPicker",
            "com.whatsapp.IntentChooserActivity"
        },
        "market://details?id=com.whatsapp"
    );
    
    public static final TargetApp FACEBOOK = new TargetApp(
        "com.facebook.katana",
        new String[] {
            "com.facebook.composer.shareintent.ImplicitShareIntentHandlerDefaultAlias",
            "com.facebook.composer.shareintent.ShareIntentHandlerActivity"
        },
        "market://details?id=com.facebook.katana"
    );
    
    public static final TargetApp ZALO = new TargetApp(
        "com.zing.zalo",
        new String[] {
            "com.zing.zalo.mediashare.ImagePickerActivity",
            "com.zing.zalo.share.ShareActivity",
            "com.zing.zalo.ui.ShareViaActivity",
            "com.zing.zalo.ui.MainActivity"
        },
        "market://details?id=com.zing.zalo"
    );
    /**
     * Lưu ảnh chụp màn hình vào bộ nhớ cache và chia sẻ với các ứng dụng khác
     */
    public static void getShareScreenshotIntent(Context context,Bitmap bitmap) {
        String imagePath = saveBitmapToCache(context, bitmap);
        if (imagePath != null) {
            File imageFile = new File(imagePath);
            Uri uri = FileProvider.getUriForFile(
                    context,
                    context.getPackageName() + ".provider",
                    imageFile
            );


            Intent shareScreenshotIntent = new Intent(Intent.ACTION_SEND);
            shareScreenshotIntent.setType("image/png");
            shareScreenshotIntent.putExtra(Intent.EXTRA_STREAM, uri);
            shareScreenshotIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Intent chooser = Intent.createChooser(shareScreenshotIntent, AppApplication.getInstance().getResources().getString(R.string.s_add_member_share_screenshots));
            // The check runs on the plain send intent rather than the chooser. When no app can
            // take a PNG, nothing is started and the method returns quietly.
            if (shareScreenshotIntent.resolveActivity(context.getPackageManager()) != null) {
                try {
                    context.startActivity(chooser);
                } catch (Exception e) {
                    e.printStackTrace();
                    // If the chooser fails to start, the plain intent is tried instead.
                    try {
                        context.startActivity(shareScreenshotIntent);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }

        }
    }

    /**
     * Lưu ảnh chụp màn hình Bitmap vào bộ nhớ cache rồi chia sẻ
     *
     * @param context   context
     * @param bitmap    Bitmap ảnh
     * @param targetPackage ứng dụng mục tiêu (ví dụ: com.whatsapp, com.facebook.katana, để trống để không chỉ định ứng dụng)
     */
    public static void shareScreenshotToApp(Context context, Bitmap bitmap, String targetPackage) {
        // Lưu ảnh vào bộ nhớ cache
        String imagePath = saveBitmapToCache(context, bitmap);
        if (imagePath == null) {
            return;
        }

        File imageFile = new File(imagePath);
        Uri uri;

        try {
            uri = FileProvider.getUriForFile(
                    context,
                    context.getPackageName() + ".provider",
                    imageFile
            );
        } catch (Exception e) {
            return;
        }

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/png");
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        // Nếu chỉ định, APP mục tiêu được đặt
        if (!TextUtils.isEmpty(targetPackage)) {
            // An empty target leaves the package unset, so any app that handles a PNG send can
            // receive it.
            shareIntent.setPackage(targetPackage);
        }
        
        try {
            if (shareIntent.resolveActivity(context.getPackageManager()) != null) {
                context.startActivity(shareIntent);
            } else {
                // Clearing the package lets the chooser list every app that accepts a PNG when the
                // named app has no matching activity.
                shareIntent.setPackage(null);
                context.startActivity(Intent.createChooser(shareIntent, context.getString(R.string.s_add_member_share_screenshots)));
            }
        } catch (Exception e) {
            // If starting the activity throws, the same widening to all apps is retried through a
            // chooser. A second failure is swallowed, so the caller gets no signal either way.
            shareIntent.setPackage(null);
            Intent chooser = Intent.createChooser(shareIntent, context.getString(R.string.s_add_member_share_screenshots));
            try {
                context.startActivity(chooser);
            } catch (Exception chooserException) {
            }
        }
    }
    
    /**
     * Lưu bitmap vào bộ nhớ cache (để chia sẻ)
     */
    private static String saveBitmapToCache(Context context, Bitmap bitmap) {
        try {

            // External cache is preferred. Internal cache is the fallback when external storage is
            // unavailable.
            File cacheDir = context.getExternalCacheDir();
            if (cacheDir == null) {

                cacheDir = context.getCacheDir();
            }

            // Every call writes to the same fixed file name, so each new screenshot overwrites the
            // previous one, and a share still reading the old file sees the new content.
            File imageFile = new File(cacheDir, "temp_screenshot.png");

            try (FileOutputStream fos = new FileOutputStream(imageFile)) {
                // The quality value 100 is ignored for PNG because the format is lossless. A false
                // result means nothing usable was written, and null is returned.
                boolean success = bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                if (success) {
                    return imageFile.getAbsolutePath();
                }
            }
        } catch (IOException e) {
        }
        return null;
    }
    /**
     * Lưu ảnh chụp màn hình vào bộ nhớ ngoài, cập nhật album và giúp ảnh chụp màn hình xuất hiện trong ứng dụng Gallery
     *
     * @param context     context
     * @param bitmap      ảnh cần lưu
     * @param fileName    Tên tệp
     * @return Có lưu thành công không
     */
    public static boolean saveBitmapToGallery(Context context, Bitmap bitmap, String fileName) {
        if (bitmap == null) {
            return false;
        }


        // On Android 10 and above this check always passes, so only older versions can fail here.
        if (!checkStoragePermission(context)) {
            return false;
        }

        try {
            // The storage path depends on the Android version: scoped MediaStore on 10 and above,
            // direct file writes below 10.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // Android 10+ sử dụng MediaStore API (bộ nhớ được phân vùng)
                return saveBitmapToGalleryQ(context, bitmap, fileName);
            } else {
                // Android 9 và thấp hơn sử dụng phương pháp truyền thống
                return saveBitmapToGalleryLegacy(context, bitmap, fileName);
            }
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Lưu vào bộ sưu tập trên Android 9 trở xuống (phương pháp truyền thống)
     */
    private static boolean saveBitmapToGalleryLegacy(Context context, Bitmap bitmap, String fileName) {

        // Nhận thư mục hình ảnh công cộng
        File picturesDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File screenshotDir = new File(picturesDir, "Screenshots");
        
        // Tạo thư mục (nếu nó không tồn tại)
        if (!screenshotDir.exists()) {
            // The mkdirs call fails when external storage is not writable or permission is
            // missing, so the save stops before any file is opened.
            if (!screenshotDir.mkdirs()) {
                screenshotDir.getAbsolutePath();
                return false;
            }
        }
        
        // Tạo tệp ảnh
        File imageFile = new File(screenshotDir, fileName);

        // An existing file with the same name is overwritten. With names from generateFileName,
        // two saves within the same second collide.
        try (FileOutputStream fos = new FileOutputStream(imageFile)) {
            boolean success = bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
            
            if (success) {

                // Bắt buộc quét phương tiện để cập nhật thư viện
                MediaScannerConnection.scanFile(context, 
                    new String[]{imageFile.getAbsolutePath()}, 
                    new String[]{"image/png"}, 
                    null);
                return true;
            }
        } catch (IOException e) {
            // Lưu bitmap vào bộ nhớ ngoài thất bại
        }
        
        return false;
    }

    /**
     * Lưu vào bộ sưu tập Android 10+ (Sử dụng MediaStore API)
     */
    @RequiresApi
    private static boolean saveBitmapToGalleryQ(Context context, Bitmap bitmap, String fileName) {

        ContentResolver resolver = context.getContentResolver();
        ContentValues contentValues = new ContentValues();
        
        // Đặt thông tin tệp
        contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
        contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/png");
        

        // The file goes to Pictures/Screenshots relative to shared storage, the same folder the
        // legacy path uses.
        String relativePath = Environment.DIRECTORY_PICTURES + "/Screenshots";
        contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, relativePath);
        
        // Phương thức chèn vào MediaStore
        Uri imageUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
        // The insert returns null when the resolver rejects the row. In that case nothing has been
        // written and no stream is opened.
        if (imageUri == null) {
            return false;
        }
        
        // Đầu ra dòng dữ liệu
        try (OutputStream outputStream = resolver.openOutputStream(imageUri)) {
            // The resolver may return a null stream. That case falls through to the final false.
            if (outputStream != null) {
                boolean success = bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                outputStream.flush();

                if (success) {
                    // Bắt buộc quét phương tiện để cập nhật thư viện
                    MediaScannerConnection.scanFile(context, 
                        new String[]{imageUri.toString()}, 
                        new String[]{"image/png"}, 
                        null);
                }
                // If compression fails, the inserted MediaStore row is not removed, so an empty
                // entry may remain.
                return success;
            }
        } catch (IOException e) {
            // Lưu bitmap vào MediaStore thất bại
        }
        
        return false;
    }

    /**
     * Kiểm tra xem ứng dụng có được cài đặt không
     *
     * @param context context
     * @param packageName gói ứng dụng mục tiêu
     * @return việc Cài đặt hay không
     */
    public static boolean isAppInstalled(Context context, String packageName) {
        // An empty or null package name counts as not installed, so there is no lookup.
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }

        try {
            PackageManager pm = context.getPackageManager();
            // Flags 0 request only basic package info. The lookup throws when the package is
            // absent, and that exception becomes false.
            pm.getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }


    public static boolean shareDirectlyToApp(Context context, Uri screenshotUri, TargetApp target) {
        // Kiểm tra xem ứng dụng có được cài đặt không
        if (!isAppInstalled(context, target.packageName)) {
            // If the target is missing, the store page is opened and false is returned, even when
            // the store opens fine.
            openAppStore(context, target);
            return false;
        }

        // Thử mở các lớp cụ thể do ứng dụng chỉ định trước
        for (String className : target.possibleClasses) {
            if (tryOpenComponent(context, screenshotUri, target.packageName, className)) {
                return true;
            }
        }



        // Cố gắng gửi trực tiếp Intent đến package
        if (trySendIntent(context, screenshotUri, target.packageName)) {
            return true;
        }

        // Phương án cuối: mở màn hình chính của ứng dụng
        return launchMainActivity(context, target.packageName);
    }

    /**
     * Thử mở một thành phần và gửi dữ liệu chia sẻ
     */
    private static boolean tryOpenComponent(Context context, Uri screenshotUri, String packageName, String className) {
        try {
            ComponentName componentName = new ComponentName(packageName, className);
            Intent shareIntent = createShareIntent(screenshotUri);
            shareIntent.setComponent(componentName);
            // Resolving first avoids an ActivityNotFoundException when the class name is not
            // exported or does not exist in the installed version.
            if (shareIntent.resolveActivity(context.getPackageManager()) != null) {

                context.startActivity(shareIntent);
                return true;
            }
        } catch (Exception e) {
            // Bỏ qua lỗi, thử cách tiếp theo
        }
        return false;
    }

    /**
     * Thử gửi Intent vào một gói cụ thể
     */
    private static boolean trySendIntent(Context context, Uri screenshotUri, String packageName) {
        try {
            Intent shareIntent = createShareIntent(screenshotUri);
            shareIntent.setPackage(packageName);
            // Restricting to the package lets the system pick any matching activity of the target,
            // without naming a class.
            if (shareIntent.resolveActivity(context.getPackageManager()) != null) {

                context.startActivity(shareIntent);
                return true;
            }
        } catch (Exception e) {
            // Bỏ qua lỗi, thử cách tiếp theo
        }
        return false;
    }

    /**
     * Mở cửa hàng ứng dụng
     */
    private static void openAppStore(Context context, TargetApp target) {
        try {
            // When no store app can handle the market URI, this falls back to the web page for the
            // same package id.
            Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(target.marketUri));
            marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(marketIntent);
        } catch (Exception e) {
            // nếu ứng dụng Market không thể mở, bạn có thể sử dụng trang web
            Intent webIntent = new Intent(Intent.ACTION_VIEW, 
                Uri.parse("https://play.google.com/store/apps/details?id=" + target.packageName));
            // The web fallback also carries the new-task flag, and a failure to start it, such as
            // having no browser, is ignored.
            webIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                context.startActivity(webIntent);
            } catch (Exception webException) {
                // không mở được
            }
        }
    }

    /**
     * Mở ứng dụng chính
     */
    private static boolean launchMainActivity(Context context, String packageName) {
        try {
            // The launch intent is null for packages with no launcher activity, and then false is
            // returned.
            Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
            if (launchIntent != null) { context.startActivity(launchIntent);
                return true;
            }
        } catch (Exception e) {
          // không mở được
        }
        return false;
    }

    public static void shareTextSystem(Context context, String imagePath) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, imagePath);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The chooser lets the user pick an app. The text is sent as plain text, so the path
        // string is shared, not the file itself.
        context.startActivity(Intent.createChooser(intent, "Share Text"));
    }
    public static boolean shareTextDirectlyToApp(Context context, String text, TargetApp target) {
        // Kiểm tra xem ứng dụng có được cài đặt không
        if (!isAppInstalled(context, target.packageName)) {
            openAppStore(context, target);
            return false;
        }
        // One intent is built and reused across every attempt below.
        Intent textIntent = createTextShareIntent(text);

        // Thử mở các lớp cụ thể do ứng dụng chỉ định trước
        for (String className : target.possibleClasses) {
            if (tryOpenComponentWithIntent(context, textIntent, target.packageName, className)) {
                return true;
            }
        }

        // Cố gắng gửi trực tiếp Intent đến package
        if (trySendIntentWithPackage(context, textIntent, target.packageName)) {
            return true;
        }

        // Phương án cuối: mở màn hình chính của ứng dụng
        return launchMainActivity(context, target.packageName);
    }

    /**
     * Thử mở một thành phần và gửi dữ liệu chia sẻ
     */
    private static boolean tryOpenComponentWithIntent(Context context, Intent textIntent, String packageName, String className) {
        try {
            ComponentName componentName = new ComponentName(packageName, className);
            // This mutates the caller's intent, so the component set by one attempt stays on the
            // intent for the next attempt and for the package-only attempt after the loop.
            textIntent.setComponent(componentName);
            if (textIntent.resolveActivity(context.getPackageManager()) != null) {
                context.startActivity(textIntent);
                return true;
            }
        } catch (Exception e) {
            // Bỏ qua lỗi, thử cách tiếp theo
        }
        return false;
    }

    /**
     * Thử gửi Intent vào một gói cụ thể
     */
    private static boolean trySendIntentWithPackage(Context context, Intent textIntent, String packageName) {
        try {
            // The intent arriving here is the same object the component loop changed: the component
            // that loop left on it is cleared, so any activity of the package that takes the text
            // can resolve.
            textIntent.setComponent(null);
            textIntent.setPackage(packageName);
            if (textIntent.resolveActivity(context.getPackageManager()) != null) {

                context.startActivity(textIntent);
                return true;
            }
        } catch (Exception e) {
            // Bỏ qua lỗi, thử cách tiếp theo
        }
        return false;
    }

}
