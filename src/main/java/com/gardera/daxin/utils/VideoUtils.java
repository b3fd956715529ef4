/*
 * Extracts a thumbnail frame from a video path and saves it as a JPEG in the app's cache.
 * getVideoThumbnailPath asks ThumbnailUtils for a MINI_KIND bitmap and places it in a
 * VideoThumbnails folder chosen by getAppPrivateCacheDir, external cache first and internal cache
 * otherwise. It compresses the bitmap at quality 85 and returns the absolute path, or null on any
 * failure.
 */
package com.gardera.daxin.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import com.gardera.daxin.app.AppApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class VideoUtils {
    private static final String TAG = "VideoUtils";
    private static final String THUMBNAIL_DIR = "VideoThumbnails";

    /**
     * 获取应用私有缓存目录
     *
     * @param context 上下文
     * @return 私有缓存目录File对象，失败时返回null
     */
    private static File getAppPrivateCacheDir(Context context) {
        // Only builds the File path. The directory is created later by getVideoThumbnailPath when
        // it is missing.
        try {
            // 优先使用外部缓存目录
            File cacheDir = context.getExternalCacheDir();
            if (cacheDir != null) {
                return new File(cacheDir, THUMBNAIL_DIR);
            }

            // 外部缓存目录不可用时，使用内部缓存目录
            cacheDir = context.getCacheDir();
            return new File(cacheDir, THUMBNAIL_DIR);
        } catch (Exception e) {
            e.getMessage();
            return null;
        }
    }

    /**
     * 从视频路径提取缩略图
     *
     * @param videoUrl 视频路径
     * @return 缩略图文件的绝对路径，失败时返回null
     */
    public static String getVideoThumbnailPath(String videoUrl) {
        Bitmap bitmap = null;
        FileOutputStream fos = null;

        try {
            // 创建缩略图
            bitmap = ThumbnailUtils.createVideoThumbnail(videoUrl, MediaStore.Images.Thumbnails.MINI_KIND);
            // No frame could be extracted (for example an unreadable path), so no file is written.
            if (bitmap == null) {
                return null;
            }

            // 获取应用私有缓存目录
            File thumbnailDir = getAppPrivateCacheDir(AppApplication.getInstance());
            if (thumbnailDir == null) {
                return null;
            }

            // 生成唯一文件名（使用视频文件名的哈希值）
            String fileName = new File(videoUrl).getName();
            // The name combines the current time with the absolute hash of the video's file name.
            // For a video named "a", whose hash is 97, this gives thumb_<millis>_97.jpg. The time
            // part means repeated calls for the same video create new files instead of
            // overwriting.
            String thumbnailFileName = "thumb_" + String.valueOf(System.currentTimeMillis()) + "_" + Math.abs(fileName.hashCode()) + ".jpg";
            File thumbnailFile = new File(thumbnailDir, thumbnailFileName);
            String thumbnailPath = thumbnailFile.getAbsolutePath();

            // 确保目录存在
            if (!thumbnailDir.exists()) {
                boolean dirCreated = thumbnailDir.mkdirs();
                String absolutePath = thumbnailDir.getPath();
                if (!dirCreated) {
                    // 尝试创建父目录
                    File parentDir = thumbnailDir.getParentFile();
                    if (parentDir != null && !parentDir.exists()) {
                        parentDir.mkdirs();
                        thumbnailDir.mkdirs();
                    }
                }
            }

            fos = new FileOutputStream(thumbnailFile);
            boolean compressed = bitmap.compress(Bitmap.CompressFormat.JPEG, 85, fos);
            fos.flush();

            if (!compressed) {
                return null;
            }

            long fileSize = thumbnailFile.length();
            // A zero-length file is deleted so that no empty thumbnail path is handed back.
            if (fileSize <= 0) {
                thumbnailFile.delete();
                return null;
            }

            return thumbnailPath;
        } catch (Exception e) {
            e.getMessage();
            e.printStackTrace();
            return null;
        } finally {
            // The stream is closed on every exit path after it was opened, including the early
            // returns.
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.getMessage();
                }
            }
        }
    }

}
