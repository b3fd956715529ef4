/*
 * Keeps a local set of downloadable resource files under the app's files directory, plus a
 * manifest that maps short keys to relative paths. An update check sends the stored version to the
 * server. Depending on the reply, it downloads either one full zip or a list of increment zips
 * into the cache directory, unzips them into the resource directory, rebuilds the key map and
 * stores the new version in SharedPreferences. Update tasks are queued on a single-thread
 * executor. Progress goes to a notification helper through the main looper, and each run reports
 * its outcome through an UpdateCallback. Validity checks require a non-empty manifest mapping plus
 * fixed sets of dice-frame and red-packet animation files.
 */
package com.gardera.daxin.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.hjq.http.EasyHttp;
import com.hjq.http.listener.OnHttpListener;
import com.gardera.daxin.R;
import com.gardera.daxin.app.AppApplication;
import com.gardera.daxin.http.api_im.GetResourceApi;
import com.gardera.daxin.http.model.HttpData;
import com.gardera.daxin.utils.FileUtil;
import com.gardera.daxin.utils.LogUtil;
import com.gardera.daxin.utils.NotificationUtils;
import com.gardera.daxin.utils.ZipUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One process-wide instance; update runs submitted through checkUpdate and processUpdate execute
 * one at a time because they share a single-thread executor.
 */
public class ResourceManager {

    private static final String TAG = "ResourceManager";
    private static final String SP_NAME = "resource_sp";
    private static final String KEY_CURRENT_VERSION = "current_version";
    /**
     * Used to move notification progress updates and the final success callback onto the main
     * thread.
     */
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    /**
     * volatile is required by the double-checked locking in getInstance so another thread never
     * sees a partly constructed instance.
     */
    private static volatile ResourceManager instance;

    private Context context;
    private File manifestFile;
    /**
     * Key-to-relative-path lookup built by loadManifest; it is an empty map, never null, once the
     * constructor finishes.
     */
    private Map<String, String> resMap;
    private String resourceDir;
    /**
     * "0" means no resources are installed; this field mirrors the value stored under
     * KEY_CURRENT_VERSION.
     */
    private String currentVersion;
    private ExecutorService executor = Executors.newSingleThreadExecutor();

    private ResourceManager(Context context) {
        // Keeping the application context means the singleton does not hold on to an activity or
        // other short-lived context.
        this.context = context.getApplicationContext();
        this.resourceDir = context.getFilesDir().getAbsolutePath() + File.separator + "resources";

        File dir = new File(resourceDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }

        this.manifestFile = new File(resourceDir, "manifest.json");

        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        // A missing preference yields "0", which runUpdate treats as needing the full package.
        this.currentVersion = sp.getString(KEY_CURRENT_VERSION, "0");

        // Runs last because it reads manifestFile, which is set just above.
        loadManifest();
    }

    /**
     * The context argument only matters on the first call; later calls return the existing
     * instance and ignore it.
     */
    public static ResourceManager getInstance(Context context) {
        if (instance == null) {
            synchronized (ResourceManager.class) {
                if (instance == null) {
                    instance = new ResourceManager(context);
                }
            }
        }
        return instance;
    }

    public String getCurrentVersion() {
        return currentVersion;
    }

    public void checkUpdate(UpdateCallback callback) {
        executor.execute(() -> runCheckUpdate(callback));
    }

    public void processUpdate(GetResourceApi.Bean updateInfo, UpdateCallback callback) {
        executor.execute(() -> runUpdate(updateInfo, callback));
    }

    /**
     * Builds the path from the mapping without checking that the file exists. For example, a
     * mapping of "logo" to "img/logo.png" gives <filesDir>/resources/img/logo.png, and an unknown
     * key gives null.
     */
    public File getResourceFile(String fileName) {
        if (resMap != null && resMap.containsKey(fileName)) {
            return new File(resourceDir, resMap.get(fileName));
        }
        return null;
    }

    /**
     * Reads the manifest from disk rather than trusting resMap. It returns false for a missing
     * file, unparsable JSON, an absent or empty mapping, or missing animation files, and logs and
     * swallows any exception.
     */
    public boolean isResourcesValid() {
        if (!manifestFile.exists()) return false;
        try {
            String content = FileUtil.readFileToString(manifestFile);
            JSONObject jsonObject = new JSONObject(content);
            JSONObject mapping = jsonObject.optJSONObject("mapping");
            if (mapping == null || mapping.length() == 0) return false;

            if (!checkDiceAnimResources()) {
                LogUtil.e(TAG, "Dice anim resources invalid");
                return false;
            }
            if (!checkGrabRedPacketResources()) {
                LogUtil.e(TAG, "Grab red packet resources invalid");
                return false;
            }
            return true;
        } catch (Exception e) {
            LogUtil.e(TAG, "isResourcesValid error", e);
            return false;
        }
    }

    public String getResourceDir() {
        return resourceDir;
    }

    /**
     * A 200 response with data does not update inline; it queues runUpdate on the executor through
     * processUpdate. Any other code, or a transport failure, goes straight to callback.onError.
     */
    private void runCheckUpdate(UpdateCallback callback) {
        String currentVersion = getCurrentVersion();
        EasyHttp.post(AppApplication.getInstance())
                .api(new GetResourceApi().setOriginalVersion(currentVersion))
                .request(new OnHttpListener<com.gardera.daxin.http.model.HttpData<GetResourceApi.Bean>>() {
                    @Override
                    public void onHttpSuccess(@NonNull com.gardera.daxin.http.model.HttpData<GetResourceApi.Bean> result) {
                        if (result.getCode() == 200 && result.getData() != null) {
                            processUpdate(result.getData(), callback);
                        } else {
                            callback.onError(result.getMessage());
                        }
                    }

                    @Override
                    public void onHttpFail(@NonNull Throwable throwable) {
                        callback.onError(throwable.getMessage());
                    }
                });
    }

    /**
     * Chooses between three outcomes: no update needed, a full package when nothing usable is
     * installed, or a chain of increments applied on top of existing files.
     */
    private void runUpdate(GetResourceApi.Bean data, UpdateCallback callback) {
        NotificationUtils notificationUtils = NotificationUtils.getInstance();
        try {
            String newVer = data.getVersion();
            // Skipping requires both a matching version and intact files, so a matching version
            // with deleted frames still proceeds to download.
            if (newVer.equals(currentVersion) && isResourcesValid()) {
                notificationUtils.dismissResourceNotification();
                callback.onNoUpdate();
                return;
            }

            // Full package when nothing is installed yet or local resources are broken; otherwise apply increments
            if ("0".equals(currentVersion) || !isResourcesValid()) {
                String fullUrl = data.getFullUrl();
                if (TextUtils.isEmpty(fullUrl)) {
                    notificationUtils.showResourceUpdateError("Empty url");
                    callback.onError("Empty url");
                    return;
                }
                // The notification shows only the last URL segment; for example, a URL ending in
                // "/pack/full_12.zip" is shown as "full_12.zip".
                notificationUtils.showResourceDownloading(
                        fullUrl.substring(fullUrl.lastIndexOf('/') + 1));
                File fullZip = downloadWithProgress(fullUrl, notificationUtils);
                if (fullZip != null) {
                    notificationUtils.showResourceExtracting();
                    boolean success = ZipUtil.unzip(fullZip, resourceDir, true,
                            (current, total) -> {
                                MAIN_HANDLER.post(() -> NotificationUtils.getInstance()
                                        .updateExtractProgress(current, total));
                            });
                    if (success) {
                        // The downloaded zip is removed only after a successful unzip; a failed
                        // unzip leaves it in the cache directory.
                        fullZip.delete();
                        // The order matters: flattening first puts manifest.json at the top level,
                        // reloading then reads it, and the version is saved last. A failure before
                        // this point therefore keeps the old version, and the next check retries.
                        fixNestedResources();
                        loadManifest();
                        saveVersion(newVer);
                        currentVersion = newVer;
                        // The success callback runs on the main thread about 300 ms later and
                        // reads currentVersion at that moment.
                        MAIN_HANDLER.postDelayed(() -> {
                            notificationUtils.showResourceUpdateSuccess(newVer);
                            callback.onSuccess(currentVersion);
                        }, 300);
                    } else {
                        notificationUtils.showResourceUpdateError("Unzip failed");
                        callback.onError("Unzip failed");
                    }
                } else {
                    notificationUtils.showResourceUpdateError("Download failed");
                    callback.onError("Download failed");
                }
            } else {
                // Increments are applied in list order into the same directory. The first URL that
                // fails to download or unzip stops the loop; archives already extracted stay on
                // disk, and the version is not advanced.
                List<String> increments = data.getIncrementUrl();
                if (increments == null || increments.isEmpty()) {
                    notificationUtils.showResourceUpdateError("Empty url");
                    callback.onError("Empty url");
                    return;
                }
                for (String url : increments) {
                    notificationUtils.showResourceDownloading(
                            url.substring(url.lastIndexOf('/') + 1));
                    File file = downloadWithProgress(url, notificationUtils);
                    if (file == null) {
                        notificationUtils.showResourceUpdateError(
                                AppApplication.getInstance().getString(R.string.base_download_resource_failed) + url);
                        callback.onError(AppApplication.getInstance().getString(R.string.base_download_resource_failed) + url);
                        return;
                    }
                    notificationUtils.showResourceExtracting();
                    boolean success = ZipUtil.unzip(file, resourceDir, true,
                            (current, total) -> {
                                MAIN_HANDLER.post(() -> NotificationUtils.getInstance()
                                        .updateExtractProgress(current, total));
                            });
                    if (!success) {
                        notificationUtils.showResourceUpdateError(
                                AppApplication.getInstance().getString(R.string.base_unzip_resource_failed) + url);
                        callback.onError(AppApplication.getInstance().getString(R.string.base_unzip_resource_failed) + url);
                        return;
                    }
                    file.delete();
                }
                // Increment archives may add files the manifest does not list, so the directory is
                // scanned and any new keys are appended before the map is reloaded.
                mergeNewFilesToManifest();
                loadManifest();
                saveVersion(newVer);
                currentVersion = newVer;
                MAIN_HANDLER.postDelayed(() -> {
                    notificationUtils.showResourceUpdateSuccess(newVer);
                    callback.onSuccess(currentVersion);
                }, 300);
            }
        } catch (Exception e) {
            // Any exception in either branch ends the run here, with the message sent to both the
            // notification and onError.
            LogUtil.e(TAG, "processUpdate error", e);
            NotificationUtils.getInstance().showResourceUpdateError(e.getMessage());
            callback.onError(e.getMessage());
        }
    }

    /**
     * Handles a full archive whose top level is itself a "resources" folder, which unzips to
     * resources/resources/.... Each child is moved up one level, replacing any existing entry of
     * the same name; for example, resources/resources/manifest.json becomes
     * resources/manifest.json.
     */
    private void fixNestedResources() {
        File nestedDir = new File(resourceDir, "resources");
        if (nestedDir.exists() && nestedDir.isDirectory()) {
            File[] nestedFiles = nestedDir.listFiles();
            if (nestedFiles != null) {
                for (File nestedFile : nestedFiles) {
                    File targetFile = new File(resourceDir, nestedFile.getName());
                    if (targetFile.exists()) {
                        deleteRecursive(targetFile);
                    }
                    boolean moved = nestedFile.renameTo(targetFile);
                    if (!moved) {
                        LogUtil.e(TAG, "Failed to move: " + nestedFile.getAbsolutePath());
                    }
                }
            }
            // File.delete only removes empty directories, so this fails, and logs, when any child
            // above could not be moved.
            boolean deleted = nestedDir.delete();
            if (!deleted) {
                LogUtil.e(TAG, "Failed to delete nested resources dir");
            }
        }
    }

    /**
     * Children are deleted first because File.delete refuses a non-empty directory. Failures are
     * logged and do not stop the walk.
     */
    private void deleteRecursive(File file) {
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteRecursive(child);
                }
            }
        }
        boolean deleted = file.delete();
        if (!deleted) {
            LogUtil.w(TAG, "Delete failed: " + file.getAbsolutePath());
        }
    }

    /**
     * Streams the body to the cache directory under the last URL segment, replacing a file of the
     * same name. It returns null for a non-2xx status, a missing body or any IOException.
     */
    private File downloadWithProgress(String urlStr, NotificationUtils notificationUtils) {
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder().url(urlStr).build();
        try (Response response = client.newCall(request).execute()) {
            if (!response.isSuccessful()) return null;
            ResponseBody body = response.body();
            if (body == null) return null;
            // contentLength is -1 when the server sends no length, and that value is passed
            // unchanged to the notification.
            long total = body.contentLength();
            String fileName = urlStr.substring(urlStr.lastIndexOf('/') + 1);
            File outputFile = new File(context.getCacheDir(), fileName);
            try (InputStream in = body.byteStream();
                 FileOutputStream out = new FileOutputStream(outputFile)) {
                byte[] buffer = new byte[8192];
                long downloaded = 0;
                int len;
                long lastUpdateTime = System.currentTimeMillis();
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                    downloaded += len;
                    long now = System.currentTimeMillis();
                    // Limits progress posts to about one per 200 ms; a 5-second download posts
                    // roughly 25 updates no matter how many 8 KB reads it takes.
                    if (now - lastUpdateTime >= 200) {
                        lastUpdateTime = now;
                        // The lambda needs an effectively final copy, because downloaded keeps
                        // changing in the loop.
                        long finalDownloaded = downloaded;
                        new android.os.Handler(android.os.Looper.getMainLooper()).post(() ->
                                reportProgress(notificationUtils, finalDownloaded, total));
                    }
                }
                // The final report passes total as both values so the bar reaches its end even
                // when the last throttled update came earlier.
                new android.os.Handler(android.os.Looper.getMainLooper()).post(() ->
                        reportDownloaded(notificationUtils, total));
            }
            return outputFile;
        } catch (IOException e) {
            LogUtil.e(TAG, "downloadWithProgress error", e);
            return null;
        }
    }

    private static void reportProgress(NotificationUtils nu, long downloaded, long total) {
        nu.updateDownloadProgress(downloaded, total);
    }

    private static void reportDownloaded(NotificationUtils nu, long total) {
        nu.updateDownloadProgress(total, total);
    }

    /**
     * Same copy into the cache directory without progress reporting; it returns null only for a
     * non-2xx status and lets IOException propagate to the caller.
     */
    private File downloadFile(String urlStr) throws IOException {
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder().url(urlStr).build();
        try (Response response = client.newCall(request).execute()) {
            if (!response.isSuccessful()) return null;
            String fileName = urlStr.substring(urlStr.lastIndexOf('/') + 1);
            File outputFile = new File(context.getCacheDir(), fileName);
            try (InputStream in = response.body().byteStream();
                 FileOutputStream out = new FileOutputStream(outputFile)) {
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
            }
            return outputFile;
        }
    }

    /**
     * Always starts from a new empty map, so a missing manifest leaves every lookup returning
     * null. A parse error partway through keeps the entries read before it.
     */
    private void loadManifest() {
        resMap = new HashMap<>();
        if (manifestFile.exists()) {
            try {
                String content = FileUtil.readFileToString(manifestFile);
                JSONObject jsonObject = new JSONObject(content);
                JSONObject mapping = jsonObject.getJSONObject("mapping");
                Iterator<String> keys = mapping.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    resMap.put(key, mapping.getString(key));
                }
            } catch (Exception e) {
                LogUtil.e(TAG, "loadManifest error", e);
            }
        }
    }

    /**
     * When no manifest exists, it builds a skeleton with version, mapping and delete_list.
     * Existing mapping entries are never replaced or removed, and the result is written with
     * two-space indentation.
     */
    private void mergeNewFilesToManifest() {
        try {
            JSONObject manifest;
            if (manifestFile.exists()) {
                String content = FileUtil.readFileToString(manifestFile);
                manifest = new JSONObject(content);
            } else {
                manifest = new JSONObject();
                manifest.put("version", currentVersion);
                manifest.put("mapping", new JSONObject());
                manifest.put("delete_list", new JSONArray());
            }
            JSONObject mapping = manifest.getJSONObject("mapping");
            scanAndAddFiles(new File(resourceDir), "", mapping);
            FileUtil.writeStringToFile(manifestFile, manifest.toString(2));
        } catch (Exception e) {
            LogUtil.e(TAG, "mergeNewFilesToManifest error", e);
        }
    }

    /**
     * The key is the file name without its last extension, and the value is the path relative to
     * the resource root with "/" separators. For example, anim_dice_win/win_frame_03.png adds
     * "win_frame_03". A name such as ".nomedia" keeps its dot because dotIndex is 0. When two
     * folders hold the same base name, whichever listFiles returns first wins.
     */
    private void scanAndAddFiles(File dir, String relativePath, JSONObject mapping) throws JSONException {
        File[] files = dir.listFiles();
        if (files == null) return;
        for (File file : files) {
            if (file.isDirectory()) {
                scanAndAddFiles(file, relativePath + file.getName() + "/", mapping);
            } else {
                // Skipped at every depth, so no manifest file is ever mapped to itself.
                if (file.getName().equals("manifest.json")) continue;
                String name = file.getName();
                int dotIndex = name.lastIndexOf('.');
                String key = dotIndex > 0 ? name.substring(0, dotIndex) : name;
                if (!mapping.has(key)) {
                    mapping.put(key, relativePath + name);
                }
            }
        }
    }

    /**
     * apply() writes asynchronously; callers set the in-memory currentVersion separately.
     */
    private void saveVersion(String version) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        sp.edit().putString(KEY_CURRENT_VERSION, version).apply();
    }

    /**
     * Resetting to "0" makes the next update run take the full-package branch.
     */
    public void clearVersion() {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        sp.edit().putString(KEY_CURRENT_VERSION, "0").apply();
        currentVersion = "0";
    }

    /**
     * Requires frames 00 to 29 in each folder, each a non-empty regular file; extra frames beyond
     * 29 are not checked.
     */
    public boolean checkDiceAnimResources() {
        File loseDir = new File(resourceDir, "anim_dice_lose");
        File winDir = new File(resourceDir, "anim_dice_win");
        if (!loseDir.exists() || !loseDir.isDirectory()) return false;
        if (!winDir.exists() || !winDir.isDirectory()) return false;
        if (!checkFrameCount(loseDir, "lose_frame_%02d.png", 30)) return false;
        if (!checkFrameCount(winDir, "win_frame_%02d.png", 30)) return false;
        return true;
    }

    private boolean checkFrameCount(File dir, String pattern, int count) {
        for (int i = 0; i < count; i++) {
            // With %02d, the loop checks names such as lose_frame_00.png through
            // lose_frame_29.png.
            String fileName = String.format(pattern, i);
            File file = new File(dir, fileName);
            if (!file.exists() || !file.isFile() || file.length() == 0) {
                LogUtil.e(TAG, "Missing or empty: " + fileName);
                return false;
            }
        }
        return true;
    }

    /**
     * type is inserted directly into both the folder name and the regex; "win" reads anim_dice_win
     * and keeps only names like win_frame_07.png with exactly two digits. A missing folder gives
     * an empty list.
     */
    public List<File> getDiceFrames(String type) {
        List<File> frames = new ArrayList<>();
        String animName = "anim_dice_" + type;
        File dir = new File(resourceDir, animName);
        if (!dir.exists() || !dir.isDirectory()) return frames;
        String pattern = type + "_frame_\\d{2}\\.png";
        File[] files = dir.listFiles((d, name) -> name.matches(pattern));
        if (files != null) {
            // Sorts by the parsed number, since listFiles returns names in no guaranteed order.
            Arrays.sort(files, (f1, f2) -> {
                int num1 = extractFrameNumber(f1.getName());
                int num2 = extractFrameNumber(f2.getName());
                return Integer.compare(num1, num2);
            });
            frames.addAll(Arrays.asList(files));
        }
        return frames;
    }

    /**
     * Reads the text between the last underscore and the last dot, so "win_frame_07.png" gives 7.
     * Any parse failure gives -1, which sorts first.
     */
    private int extractFrameNumber(String fileName) {
        try {
            int start = fileName.lastIndexOf('_') + 1;
            int end = fileName.lastIndexOf('.');
            String numStr = fileName.substring(start, end);
            return Integer.parseInt(numStr);
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * All four .svga files must exist with non-zero length; a missing folder or any missing file
     * returns false and logs its name.
     */
    public boolean checkGrabRedPacketResources() {
        String[] fileNames = {"getCoupons", "highAmount", "lastDigit", "useCoupon"};
        File dir = new File(resourceDir, "anim_grab_red_packet");
        if (!dir.exists() || !dir.isDirectory()) {
            LogUtil.e(TAG, "anim_grab_red_packet directory not found");
            return false;
        }
        for (String name : fileNames) {
            File file = new File(dir, name + ".svga");
            if (!file.exists() || file.length() == 0) {
                LogUtil.e(TAG, "Missing or empty: " + name + ".svga");
                return false;
            }
        }
        return true;
    }

    /**
     * When the files are present, onSuccess runs synchronously on the caller's thread. Otherwise
     * the update check runs, and because isResourcesValid includes this check, runUpdate takes the
     * full-package branch.
     */
    public void ensureGrabRedPacketResources(UpdateCallback callback) {
        if (checkGrabRedPacketResources()) {
            callback.onSuccess(getCurrentVersion());
        } else {
            checkUpdate(callback);
        }
    }

    /**
     * Each update run calls exactly one of these methods. onSuccess is posted to the main looper,
     * while onNoUpdate and onError from runUpdate run on the executor thread.
     */
    public interface UpdateCallback {
        void onSuccess(String version);

        void onNoUpdate();

        void onError(String error);
    }

    public interface DownloadProgressListener {
        void onProgress(long downloaded, long total);

        void onComplete(File file);

        void onError(Exception e);
    }
}
