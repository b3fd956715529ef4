/*
 * Shares image files with other apps through Android send intents. Each method first turns files
 * into FileProvider content URIs with getImageUri and grants read permission on them. shareImage
 * sends one image through a chooser, and shareImageToApp aims one image at a given package or
 * component and falls back to shareImage if that launch throws. shareMultipleImages sends
 * whichever files exist and resolve, as one or many streams. AppInfo supplies package and activity
 * class names that can be passed to shareImageToApp.
 */
package com.gardera.daxin.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 分享工具类，用于处理图片分享功能
 */
public class ShareUtils {

    /**
     * 应用包名和Activity类名常量
     */
    public static class AppInfo {
        // 微信
        public static final String WECHAT_PACKAGE = "com.tencent.mm";
        public static final String WECHAT_CLASS = "com.tencent.mm.ui.tools.ShareImgUI";
        
        // Facebook
        public static final String FACEBOOK_PACKAGE = "com.facebook.katana";
        public static final String FACEBOOK_CLASS = "com.facebook.composer.shareintent.ImplicitShareIntentHandlerDefaultAlias";
        
        // Twitter
        public static final String TWITTER_PACKAGE = "com.twitter.android";
        public static final String TWITTER_CLASS = "com.twitter.composer.ComposerActivity";
        
        // Instagram
        public static final String INSTAGRAM_PACKAGE = "com.instagram.android";
        public static final String INSTAGRAM_CLASS = "com.instagram.share.handleractivity.ShareHandlerActivity";
        
        // WhatsApp
        public static final String WHATSAPP_PACKAGE = "com.whatsapp";
        public static final String WHATSAPP_CLASS = "com.whatsapp.ContactPicker";
        
        // Telegram
        public static final String TELEGRAM_PACKAGE = "org.telegram.messenger";
        public static final String TELEGRAM_CLASS = "org.telegram.ui.LaunchActivity";
    }

    /**
     * 获取图片的Uri
     * @param context 上下文
     * @param imageFile 图片文件
     * @return 图片Uri
     */
    private static Uri getImageUri(Context context, File imageFile) {
        // Returns null for missing input instead of throwing. Every caller checks the result and
        // drops the file or returns quietly.
        if (context == null || imageFile == null) {
            return null;
        }
        
        // 使用FileProvider获取安全的Uri
        String authority = context.getPackageName() + ".fileprovider";
        // The authority is the package name plus ".fileprovider". For example, com.gardera.daxin gives
        // com.gardera.daxin.fileprovider. It has to match the app's FileProvider declaration.
        return FileProvider.getUriForFile(context, authority, imageFile);
    }

    /**
     * 分享单张图片
     * @param context 上下文
     * @param imageFile 图片文件
     * @param shareTitle 分享标题
     */
    public static void shareImage(Context context, File imageFile, String shareTitle) {
        // A null context, a null file or a file that does not exist ends the call silently, with
        // no chooser and no error.
        if (context == null || imageFile == null || !imageFile.exists()) {
            return;
        }

        Uri imageUri = getImageUri(context, imageFile);
        if (imageUri == null) {
            return;
        }

        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        // 设置分享类型为图片
        shareIntent.setType("image/*");
        // 添加图片Uri
        shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
        // 添加标志，允许其他应用读取Uri
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        // 创建分享选择器
        Intent chooserIntent = Intent.createChooser(shareIntent, shareTitle);
        
        // 检查是否有应用可以处理该Intent
        if (shareIntent.resolveActivity(context.getPackageManager()) != null) {
            try {
                context.startActivity(chooserIntent);
            } catch (Exception e) {
                // 如果分享选择器不可用，尝试直接分享
                e.printStackTrace();
                try {
                    context.startActivity(shareIntent);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * 分享图片到特定应用
     * @param context 上下文
     * @param imageFile 图片文件
     * @param packageName 目标应用包名
     * @param componentName 目标应用组件类名（可选）
     */
    public static void shareImageToApp(Context context, File imageFile, String packageName, String componentName) {
        if (context == null || imageFile == null || !imageFile.exists()) {
            return;
        }

        Uri imageUri = getImageUri(context, imageFile);
        if (imageUri == null) {
            return;
        }

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/*");
        shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        // 设置目标应用
        if (packageName != null) {
            // Limiting the intent to one package makes Android pick only among that package's
            // share targets.
            shareIntent.setPackage(packageName);
        }
        // A component class is applied only together with a package name. A class name given
        // without a package is ignored.
        if (componentName != null && packageName != null) {
            shareIntent.setComponent(new ComponentName(packageName, componentName));
        }

        try {
            // If the target cannot be launched (for example the app is not installed), the generic
            // chooser is shown instead, with the fixed title "分享图片".
            context.startActivity(shareIntent);
        } catch (Exception e) {
            e.printStackTrace();
            // 如果直接分享到特定应用失败，尝试使用通用分享
            shareImage(context, imageFile, "分享图片");
        }
    }

    /**
     * 分享多张图片
     * @param context 上下文
     * @param imageFiles 图片文件列表
     * @param shareTitle 分享标题
     */
    public static void shareMultipleImages(Context context, List<File> imageFiles, String shareTitle) {
        if (context == null || imageFiles == null || imageFiles.isEmpty()) {
            return;
        }

        ArrayList<Uri> imageUris = new ArrayList<>();
        // Files that do not exist, or whose URI comes back null, are left out without notice.
        for (File imageFile : imageFiles) {
            if (imageFile.exists()) {
                Uri imageUri = getImageUri(context, imageFile);
                if (imageUri != null) {
                    imageUris.add(imageUri);
                }
            }
        }

        if (imageUris.isEmpty()) {
            return;
        }

        Intent shareIntent = new Intent();
        // The action follows the number of usable URIs. For example, three files with one missing
        // give two URIs, so ACTION_SEND_MULTIPLE with an ArrayList extra is used; a single URI
        // uses ACTION_SEND with a single stream extra.
        if (imageUris.size() == 1) {
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.putExtra(Intent.EXTRA_STREAM, imageUris.get(0));
        } else {
            shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
            shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
        }

        shareIntent.setType("image/*");
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        Intent chooserIntent = Intent.createChooser(shareIntent, shareTitle);
        
        // Unlike shareImage, a failure to start the chooser has no fallback here and is only
        // printed.
        if (shareIntent.resolveActivity(context.getPackageManager()) != null) {
            try {
                context.startActivity(chooserIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
