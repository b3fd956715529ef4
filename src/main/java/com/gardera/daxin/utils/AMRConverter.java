/*
 * Converts AMR audio to AAC in an M4A container with FFmpegKit and writes the result into a
 * converted subfolder of an app audio cache directory; it can also delete old files there on
 * request. convertAmrToAacM4a builds its output path from getConvertedAudioDir, which calls
 * getAudioCacheDir, and both create their folders when missing.
 */
package com.gardera.daxin.utils;

import android.os.Environment;

import com.arthenica.ffmpegkit.FFmpegKit;
import com.arthenica.ffmpegkit.FFmpegSession;
import com.arthenica.ffmpegkit.ReturnCode;
import com.gardera.daxin.app.AppApplication;

import java.io.File;

public class AMRConverter {
    private static final String TAG = "AMRConverter";

    /**
     * 使用 AAC 编码转换并保存到应用缓存目录
     */
    public static String convertAmrToAacM4a(String amrPath) {
        // Returns null for a null or missing input, a failed FFmpeg run or any exception;
        // otherwise returns the M4A path.
        if (amrPath == null || !new File(amrPath).exists()) {
            return null;
        }

        // 构造 M4A (AAC) 输出路径
        String fileName = new File(amrPath).getName().replace(".amr", ".m4a");
        // e.g. voice.amr becomes voice.m4a inside the converted folder; every occurrence of ".amr"
        // in the name is replaced.
        String outputPath = getConvertedAudioDir() + File.separator + fileName;

        // 如果已存在有效文件，直接返回
        if (new File(outputPath).exists()) {
            // Only existence is checked, so a later call for the same file name returns the cached
            // path without running FFmpeg.
            return outputPath;
        }

        try {
            // 使用 AAC 编码的 FFmpeg 命令
            String convertCommand = "-i " + amrPath +
                    " -c:a aac " +
                    "-b:a 128k " +  // AAC 通常用 128k 就够了
                    "-ar 44100 " +  // 采样率 44.1kHz
                    "-ac 2 " +      // 双声道（AAC 支持立体声）
                    "-profile:a aac_low " +  // AAC-LC 配置
                    "-movflags +faststart " +  // 优化播放
                    "-y " +
                    outputPath;

            long startTime = System.currentTimeMillis();
            
            // FFmpegKit.execute runs synchronously, so the calling thread waits until the
            // conversion ends.
            FFmpegSession session = FFmpegKit.execute(convertCommand);
            ReturnCode code = session.getReturnCode();

            if (ReturnCode.isSuccess(code)) {
                return outputPath;
            } else {
                return null;
            }

        } catch (Exception e) {
            return null;
        }
    }

    // 清理旧文件
    public static void cleanupOldFiles(long maxAgeHours) {
        File convertedDir = new File(getConvertedAudioDir());
        if (!convertedDir.exists()) return;

        File[] files = convertedDir.listFiles();
        if (files == null) return;

        long now = System.currentTimeMillis();
        // Hours to milliseconds, e.g. 24 hours gives 86,400,000.
        long maxAge = maxAgeHours * 60 * 60 * 1000;

        for (File file : files) {
            // Deletes each file in the converted folder whose last change is older than the limit.
            if (now - file.lastModified() > maxAge) {
                file.delete();
            }
        }
    }

    // 获取音频缓存目录
    public static String getAudioCacheDir() {
        File cacheDir;

        // 检查外部存储
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            // With external storage mounted, uses the app-specific external files folder; if that
            // returns null, it builds the matching Android/data path by hand. Without external
            // storage it uses internal files storage.
            cacheDir = AppApplication.getInstance().getExternalFilesDir("audio_cache");
            if (cacheDir == null) {
                cacheDir = new File(
                        Environment.getExternalStorageDirectory(),
                        "Android/data/" + AppApplication.getInstance().getPackageName() + "/audio_cache"
                );
            }
        } else {
            cacheDir = new File(AppApplication.getInstance().getFilesDir(), "audio_cache");
        }

        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        return cacheDir.getAbsolutePath();
    }

    public static String getConvertedAudioDir() {
        File dir = new File(getAudioCacheDir(), "converted");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }
}
