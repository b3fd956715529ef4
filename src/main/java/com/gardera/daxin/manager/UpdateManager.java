/*
 * Keeps bundle files in the app's internal files directory up to date against versions returned by
 * the UpdateH5Api request. A check compares each server version with the integer stored in
 * SharedPreferences. When the server's version is higher, the bundle is downloaded on a new thread
 * to a .tmp file and renamed over the bundle, and only then is the new version saved. A
 * per-package AtomicBoolean lets one download per package run at a time. Helpers resolve bundle
 * paths and seed a bundle from assets when no file exists yet.
 */
package com.gardera.daxin.manager;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.hjq.http.EasyHttp;
import com.hjq.http.listener.OnHttpListener;
import com.gardera.daxin.app.AppApplication;
import com.gardera.daxin.http.api_im.UpdateH5Api;
import com.gardera.daxin.http.model.HttpData;
import com.gardera.daxin.utils.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Bundle 动态更新管理器:
 * 1. 支持多个包更新
 * 2. 版本控制
 * 3. 进入页面检测当前版本是否需要重新下载
 */

public class UpdateManager {
    private static final String SP_NAME = "lynx_update";
    /**
     * Prefixed to the package name to form the preference key; campaign.lynx, for example, is
     * stored under version_code_campaign.lynx.
     */
    private static final String KEY_VERSION_CODE_PREFIX = "version_code_";
    /**
     * Used as the asset name and the internal file name. It is also the only package for which
     * getBundleFileWithFallback returns a path even when the file is missing.
     */
    public static final String DEFAULT_PACKAGE = "campaign.lynx";
    public static final String DEFAULT_PACKAGE_TYPE = ".bundle";
    /**
     * The application context, so a long-lived manager holds no Activity.
     */
    private final Context context;
    private final SharedPreferences prefs;
    /**
     * One flag per package name, true while that package's download thread runs. Entries are
     * created on first use and never removed; they are only reset to false.
     */
    private final ConcurrentHashMap<String, AtomicBoolean> downloadingMap = new ConcurrentHashMap<>();

    public interface UpdateCallback {
        void onResult(boolean success, int versionCode);
    }

    public UpdateManager(Context context) {
        this.context = context.getApplicationContext();
        this.prefs = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    /**
     * 检查所有Bundle的更新情况
     */
    public void checkAllUpdates() {
        // A null name leaves the package parameter off the request, so every bean the server
        // returns is checked.
        checkUpdate(null);
    }

    /**
     * 打开页面时检测指定包是否需要更新，结果通过回调返回
     * @param packageName 包名
     * @param callback 回调
     */
    public void checkUpdateOnPageOpen(String packageName, UpdateManager.UpdateCallback callback) {
        // An empty name is answered at once with (false, 0), before any request is made.
        if (TextUtils.isEmpty(packageName)) {
            if (callback != null) callback.onResult(false, 0);
            return;
        }
        UpdateH5Api api = new UpdateH5Api().setPackageName(packageName);
        EasyHttp.post(AppApplication.getInstance())
                .api(api)
                .request(new OnHttpListener<HttpData<List<UpdateH5Api.Bean>>>() {
                    @Override
                    public void onHttpSuccess(@NonNull HttpData<List<UpdateH5Api.Bean>> data) {
                        // A code other than 200, a missing list or an empty list all fall through
                        // to the (false, 0) callback below.
                        if (data.getCode() == 200
                                && data.getData() != null
                                && !data.getData().isEmpty()) {
                            // 只处理第一个Bean
                            UpdateH5Api.Bean bean = data.getData().get(0);
                            int currentVersion = getCurrentVersion(packageName);
                            try {
                                // Example: with 3 stored, a server version of 5 starts a download.
                                // A server version of 3 or 2 falls through to (false, 0). A
                                // non-numeric version throws, is logged, and also ends in (false,
                                // 0).
                                int newVersion = Integer.parseInt(bean.getVersion());
                                String url = bean.getUrl();
                                if (newVersion > currentVersion && !TextUtils.isEmpty(url)) {
                                    downloadAndReplace(
                                            url, packageName, newVersion, callback);
                                    // Returning here leaves the callback to downloadAndReplace,
                                    // which reports the real outcome once its thread finishes.
                                    return;
                                }
                            } catch (NumberFormatException e) {
                                LogUtil.e(
                                        "UpdateManager", "版本号解析失败", e);
                            }
                        }
                        if (callback != null) {
                            callback.onResult(false, 0);
                        }
                    }

                    @Override
                    public void onHttpFail(@NonNull Throwable e) {
                        LogUtil.e("UpdateManager", "检查更新失败", e);
                        if (callback != null) callback.onResult(false, 0);
                    }
                });
    }

    /**
     * 检查指定包的更新，包名为空时检测全部
     * @param packageName 包名，如 campaign.lynx
     */
    public void checkUpdate(String packageName) {
        // Same request as checkUpdateOnPageOpen, except there is no callback and every returned
        // bean is processed, not only the first.
        UpdateH5Api api = new UpdateH5Api();
        // 仅当传入非空时才加参数
        if (!TextUtils.isEmpty(packageName)) {
            api.setPackageName(packageName);
        }

        EasyHttp.post(AppApplication.getInstance())
                .api(api)
                .request(new OnHttpListener<HttpData<List<UpdateH5Api.Bean>>>() {
                    @Override
                    public void onHttpSuccess(
                            @NonNull HttpData<List<UpdateH5Api.Bean>> data) {
                        if (data.getCode() == 200 && data.getData() != null) {
                            final List<UpdateH5Api.Bean> dataBeans = data.getData();
                            // 处理每个更新包
                            if (dataBeans == null || dataBeans.isEmpty()) {
                                return;
                            }
                            for (
                                    final UpdateH5Api.Bean bean :
                                    dataBeans) {
                                // Each bean is handled on its own, so a bad version in one bean is
                                // logged inside checkAndDownload and does not stop the rest.
                                checkAndDownload(bean);
                            }
                        }
                    }

                    // 不带回调的逻辑，不需要跟踪下载结果

                    @Override
                    public void onHttpFail(@NonNull Throwable e) {
                        LogUtil.e("UpdateManager", "检查更新失败", e);
                    }
                });
    }

    private void checkAndDownload(UpdateH5Api.Bean bean) {
        // The package name keys the file, the stored version and the download flag, so a bean
        // without one is dropped.
        if (bean == null || TextUtils.isEmpty(bean.getPackageName())) {
            return;
        }

        // A package never saved reads as version 0, so any positive server version triggers a
        // download.
        int currentVersion = getCurrentVersion(bean.getPackageName());
        try {
            int newVersion = Integer.parseInt(bean.getVersion());
            String url = bean.getUrl();
            if (newVersion > currentVersion && !TextUtils.isEmpty(url)) {
                LogUtil.e(
                        "UpdateManager",
                        "发现新版本: "
                                + bean.getPackageName()
                                + ", 当前版本: "
                                + currentVersion
                                + ", 新版本: "
                                + newVersion);
                downloadAndReplace(url, bean.getPackageName(), newVersion, null);
            }
        } catch (NumberFormatException e) {
            LogUtil.e("UpdateManager", "版本号解析失败: " + bean.getVersion(), e);
        }
    }

    private void downloadAndReplace(
            String url, String packageName, int newVersion, UpdateManager.UpdateCallback callback) {
        AtomicBoolean flag = downloadingMap.get(packageName);
        if (flag == null) {
            flag = new AtomicBoolean(false);
            downloadingMap.put(packageName, flag);
        }
        // compareAndSet claims the package. A second call while a download runs finds the flag
        // already true, skips, and reports (false, newVersion) rather than (false, 0).
        if (!flag.compareAndSet(false, true)) {
            LogUtil.e("UpdateManager", "已有下载任务进行中，跳过: " + packageName);
            if (callback != null) {
                callback.onResult(false, newVersion);
            }
            return;
        }

        // Copied to a final local because flag is reassigned above and the lambda can only capture
        // effectively final variables.
        final AtomicBoolean downloading = flag;
        // Each download gets its own new thread, so the callback runs on that thread, not on the
        // caller's.
        new Thread(
                        () -> {
                            boolean success = false;
                            try {
                                // 获取最终文件位置
                                File bundleFile = getBundleFile(packageName);
                                // 创建临时文件
                                File tempFile = new File(context.getFilesDir(), packageName + ".tmp");
                                // Canonical paths resolve segments such as "..". A package name
                                // like ../x resolves outside filesDir, throws here, and ends with
                                // success false without touching any file.
                                if (!isInsideFilesDir(bundleFile) || !isInsideFilesDir(tempFile)) {
                                    throw new IOException("Invalid package name: " + packageName);
                                }

                                // 下载到临时文件
                                downloadFile(url, tempFile);

                                // 删除旧文件
                                if (bundleFile.exists()) {
                                    // The old bundle is removed first so the rename has no
                                    // existing target. If the download throws before this point,
                                    // the old bundle and its version are left as they were.
                                    bundleFile.delete();
                                }

                                // 替换文件
                                if (tempFile.renameTo(bundleFile)) {
                                    // The version is saved only after a successful rename. If the
                                    // rename fails, the old version stays stored, so the next
                                    // check sees the newer version again and retries.
                                    saveVersionCode(packageName, newVersion);
                                    success = true;
                                    LogUtil.e(
                                            "UpdateManager", "Bundle 更新成功，包名：" + packageName + "，版本：" + newVersion);
                                } else {
                                    LogUtil.e("UpdateManager", "替换文件失败，包名：" + packageName);

                                }
                            } catch (Exception e) {
                                LogUtil.e("UpdateManager", "下载替换失败", e);
                            } finally {
                                // Clearing the flag in finally releases the package even after an
                                // exception. It runs before the callback, so a callback that
                                // starts another check is not rejected as a duplicate.
                                downloading.set(false);
                            }
                            if (callback != null) {
                                callback.onResult(success, newVersion);
                            }
                        })
                .start();
    }

    private boolean isInsideFilesDir(File file) throws IOException {
        String base = context.getFilesDir().getCanonicalPath();
        // The separator is appended so that a sibling such as files_x, whose path starts with the
        // same text, is rejected, as is the files directory itself.
        return file.getCanonicalPath().startsWith(base + File.separator);
    }

    private void downloadFile(String url, File outputFile) throws IOException {
        URL urlObj = new URL(url);
        HttpURLConnection connection = (HttpURLConnection) urlObj.openConnection();
        // Connecting and each read are limited to 15 seconds; a timeout throws and the download is
        // reported as failed.
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        
        // getInputStream throws IOException for HTTP status 400 and above, so error bodies are
        // never written. FileOutputStream truncates the file, so a leftover .tmp is overwritten
        // from the start.
        try (InputStream inputStream = connection.getInputStream();
                FileOutputStream outputStream = new FileOutputStream(outputFile)) {
            
            byte[] buffer = new byte[8192];
            int bytesRead;
            while ((bytesRead = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, bytesRead);
            }
            outputStream.flush();
        } finally {
            // Runs after try-with-resources has closed both streams, whether or not copying
            // succeeded.
            connection.disconnect();
        }
    }

    private void saveVersionCode(String packageName, int versionCode) {
        String key = KEY_VERSION_CODE_PREFIX + packageName;
        // apply updates the in-memory value at once and writes to disk in the background, so
        // getCurrentVersion sees the new code immediately.
        prefs.edit().putInt(key, versionCode).apply();
    }

    /**
     * 获取Bundle文件
     * @param packageName 包名
     * @return 文件对象
     */
    public File getBundleFile(String packageName) {
        // The path is only built here, never checked or created; callers test exists() themselves.
        return new File(context.getFilesDir(), packageName);
    }

    /**
     * 获取外部存储的Bundle文件
     * @return 外部存储中的Bundle文件
     */
    public File getExternalBundleFile() {
        // The frontend directory is created on demand so the returned file can be written
        // directly; the file itself is not created.
        File dir = new File(context.getExternalFilesDir(null), "frontend");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return new File(dir, DEFAULT_PACKAGE);
    }

    /**
     * 调试入口，当前为空实现
     * @param context 应用上下文
     */
    public static void copyBundleToPublicDirForDebug(Context context) {
    }

    /**
     * 调试用：将assets中打包好的bundle文件拷贝到手机公共Downloads目录下的AILetter文件夹
     * @param context 应用上下文
     */
    private static void copyBundleToPublicDir(Context context) {

        String assetBundleName = DEFAULT_PACKAGE;

        // 直接复制到公共Downloads目录

        try {
            // Below Android 10 the public Downloads folder is written through a plain File; from
            // Android 10 the same folder is reached through a MediaStore insert.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                // Android 9 (API 28) 及以下
                File publicDir =
                        new File(
                                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                                "AILetter");
                if (!publicDir.exists()) {
                    publicDir.mkdirs();
                }

                File publicFile = new File(publicDir, assetBundleName);
                try (InputStream inputStream = context.getAssets().open(assetBundleName)) {
                    try (FileOutputStream out = new FileOutputStream(publicFile)) {
                        byte[] buf = new byte[8192];
                        int len;
                        while ((len = inputStream.read(buf)) > 0) {
                            out.write(buf, 0, len);
                        }
                        out.flush();
                        LogUtil.e("UpdateManager", "File copied to: " + publicFile.getAbsolutePath());
                    }
                }
            } else {
                // Android 10 (API 29) 及以上
                ContentValues values = new ContentValues();
                values.put(
                        MediaStore.MediaColumns.DISPLAY_NAME,
                        assetBundleName); // 使用原始文件名，不添加后缀
                values.put(MediaStore.MediaColumns.MIME_TYPE, "application/octet-stream");
                // RELATIVE_PATH places the entry in the same Downloads subfolder that the older
                // branch writes to.
                values.put(
                        MediaStore.MediaColumns.RELATIVE_PATH,
                        Environment.DIRECTORY_DOWNLOADS + "/AILetter");

                ContentResolver resolver = context.getContentResolver();
                Uri uri =
                        resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, values);
                // insert returns null when no entry can be created; in that case nothing is copied
                // and nothing is logged.
                if (uri != null) {
                    try (OutputStream out = resolver.openOutputStream(uri);
                            InputStream is = context.getAssets().open(assetBundleName)) {
                        byte[] buf = new byte[8192];
                        int len;
                        while ((len = is.read(buf)) > 0) {
                            out.write(buf, 0, len);
                        }
                        out.flush();
                        LogUtil.e("UpdateManager", "File copied to: " + uri.toString());
                    }
                }
            }
        } catch (Exception e) {
            // A failure in either branch is logged and swallowed, so callers never see an
            // exception.
            LogUtil.e("UpdateManager", "Copy to public dir failed", e);
        }
    }

    /**
     * 检查Bundle是否存在
     * @param packageName 包名
     * @return 是否存在
     */
    public boolean isBundleExist(String packageName) {
        // Only existence is tested, not the stored version, so a bundle copied from assets counts
        // even while its version reads 0.
        return getBundleFile(packageName).exists();
    }

    /**
     * 获取当前版本号
     * @param packageName 包名
     * @return 版本号，默认为0
     */
    public int getCurrentVersion(String packageName) {
        String key = KEY_VERSION_CODE_PREFIX + packageName;
        return prefs.getInt(key, 0);
    }

    /**
     * 获取可用的Bundle文件
     * 已存在的Bundle文件直接返回；默认包即使文件尚不存在也返回其内部存储路径
     * 
     * @param packageName 包名
     * @return 可用的Bundle文件，非默认包且文件不存在时返回null
     */
    public File getBundleFileWithFallback(String packageName) {
        // 检查新下载的更新版本
        File bundleFile = getBundleFile(packageName);
        // An existing internal file takes priority. For the default package the path is returned
        // even when missing, and copyDefaultBundleFromAssets is what creates it.
        if (bundleFile.exists()) {
            return bundleFile;
        }
        
        // 如果是默认包，直接返回文件
        if (DEFAULT_PACKAGE.equals(packageName)) {
            return bundleFile;
        }
        
        return null;
    }

    /**
     * 拷贝默认包到内部存储（如果不存在）
     */
    public void copyDefaultBundleFromAssets() {
        copyInitialBundleIfNeeded(DEFAULT_PACKAGE);
    }

    /**
     * 惰性首次拷贝首个Bundle到内部存储
     * 若目标文件不存在，则从assets拷贝到 filesDir
     */
    public void copyInitialBundleIfNeeded(String packageName) {
        File target = getBundleFile(packageName);
        // An existing file is never overwritten, so a downloaded newer bundle is not replaced by
        // the asset copy.
        if (target.exists()) {
            LogUtil.e("UpdateManager", "Bundle已存在，无需复制: " + packageName);
            return;
        }

        // The asset is opened before the output file. If the asset is missing, the exception comes
        // first, no target file is created, and the next call tries again.
        try (InputStream inputStream = context.getAssets().open(packageName);
                FileOutputStream outputStream = new FileOutputStream(target)) {

            byte[] buffer = new byte[8192];
            int length;
            while ((length = inputStream.read(buffer)) > 0) {
                outputStream.write(buffer, 0, length);
            }
            outputStream.flush();

            // No version is stored for the copied asset, so getCurrentVersion keeps returning 0
            // and any positive server version still replaces it.
            LogUtil.e("UpdateManager", "初始 bundle 复制成功: " + target.getAbsolutePath());
        } catch (IOException e) {
            LogUtil.e(
                    "UpdateManager",
                    "复制 assets bundle 失败",
                    e);
        }
    }
}
