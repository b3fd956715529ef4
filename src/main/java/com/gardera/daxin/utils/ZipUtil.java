/*
 * Extracts the entries of a ZIP archive into a directory, with or without progress callbacks. Both
 * overloads walk entries in archive order and skip names containing "..". They create directories
 * and missing parents, then copy file entries in 8 KB chunks. An existing file is rewritten only
 * when overWrite is true. Any IOException is printed and yields false, possibly after some files
 * were already written.
 */
package com.gardera.daxin.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * ZIP 解压
 */
public class ZipUtil {

    // 解压 zip，带路径安全校验（跳过包含 .. 的条目）
    public static boolean unzip(File zipFile, String outputDir, boolean overWrite) {
        try (ZipFile zip = new ZipFile(zipFile)) {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                String entryName = entry.getName();

                // The test is on the raw name, so a name such as "a..b.txt" is skipped too, not
                // only parent references.
                if (entryName.contains("..")) {
                    continue;
                }

                File outFile = new File(outputDir, entryName);
                if (entry.isDirectory()) {
                    outFile.mkdirs();
                    continue;
                }

                // With overWrite false an existing file is left as it is and the entry is passed
                // over without error.
                if (!outFile.exists() || overWrite) {
                    File parent = outFile.getParentFile();
                    // Parents are created on demand because an archive may list a file before, or
                    // without, its directory entry.
                    if (parent != null && !parent.exists()) {
                        parent.mkdirs();
                    }
                    try (InputStream is = zip.getInputStream(entry);
                         FileOutputStream fos = new FileOutputStream(outFile)) {
                        byte[] buffer = new byte[8192];
                        int length;
                        while ((length = is.read(buffer)) != -1) {
                            fos.write(buffer, 0, length);
                        }
                    }
                }
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    // 解压 zip，带进度回调
    public interface UnzipProgressListener {
        void onProgress(int current, int total);
    }

    public static boolean unzip(File zipFile, String outputDir, boolean overWrite, UnzipProgressListener listener) {
        try (ZipFile zip = new ZipFile(zipFile)) {
            // 统计文件条目数（不含目录）
            Enumeration<? extends ZipEntry> allEntries = zip.entries();
            // The count covers every non-directory entry, including ones later skipped for "..",
            // so current may never reach total.
            int total = 0;
            while (allEntries.hasMoreElements()) {
                ZipEntry e = allEntries.nextElement();
                if (!e.isDirectory()) {
                    total++;
                }
            }
            // 限制通知频率：目标约20次回调
            int notifyStep = Math.max(1, total / 20);
            int current = 0;
            allEntries = zip.entries();
            int nextNotifyAt = notifyStep;
            while (allEntries.hasMoreElements()) {
                ZipEntry entry = allEntries.nextElement();
                String entryName = entry.getName();
                if (entryName.contains("..")) {
                    continue;
                }
                File outFile = new File(outputDir, entryName);
                if (entry.isDirectory()) {
                    outFile.mkdirs();
                    continue;
                }
                if (!outFile.exists() || overWrite) {
                    File parent = outFile.getParentFile();
                    if (parent != null && !parent.exists()) {
                        parent.mkdirs();
                    }
                    try (InputStream is = zip.getInputStream(entry);
                         FileOutputStream fos = new FileOutputStream(outFile)) {
                        byte[] buffer = new byte[8192];
                        int length;
                        while ((length = is.read(buffer)) != -1) {
                            fos.write(buffer, 0, length);
                        }
                    }
                } else {
                    // 已存在且不覆盖：只计数，不触发进度回调
                    current++;
                    continue;
                }
                current++;
                // Only written or already-existing files advance current; directories and ".."
                // entries never do.
                if (listener != null && current >= nextNotifyAt) {
                    listener.onProgress(current, total);
                    nextNotifyAt += notifyStep;
                    // Capping keeps the last threshold reachable: with total 45 and step 2,
                    // thresholds run 2, 4, ... 44, then 46 is capped to 45.
                    if (nextNotifyAt > total) nextNotifyAt = total;
                }
            }
            // A final report of total follows whenever any file was counted, even if the loop
            // already reported it; with no counted files the listener is never called.
            if (listener != null && current > 0) {
                listener.onProgress(total, total);
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
