/*
 * Downloads audio files over HTTP into a directory the caller gives and keeps them there as a
 * cache. A caller gets the shared instance from getInstance and then calls downloadAudio. The work
 * runs on a fixed pool of three threads, and every listener callback is posted to the main looper.
 * The file name for a URL always comes from generateFileName, so getCachedFilePath and the
 * download's own cache check look at the same path. Data is first written to a .tmp file and
 * renamed to the final name only after the stream ends, so a non-empty final file marks a finished
 * download.
 */
package com.gardera.daxin.manager;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 音频文件下载和缓存管理器
 */
public class AudioDownloadManager {
    
    private static final String TAG = "AudioDownloadManager";
    
    /**
     * Created lazily; getInstance is synchronized, so two threads can't each build an instance.
     */
    private static AudioDownloadManager instance;
    /**
     * Downloads and cache cleanup share this pool of three threads, and a fourth task waits in the
     * pool's queue until a thread is free.
     */
    private ExecutorService executorService;
    /**
     * Bound to the main looper, so listener callbacks run on the UI thread and may touch views.
     */
    private Handler mainHandler;
    
    // 下载监听器
    public interface OnDownloadListener {
        void onDownloadStart(String url);
        void onDownloadProgress(String url, int progress);
        void onDownloadComplete(String url, String localPath);
        void onDownloadError(String url, String error);
    }

    /**
     * Each notify helper skips the call when the listener is null, so callers may pass no
     * listener.
     */
    private static void notifyStart(OnDownloadListener l, String u) { if(l!=null) l.onDownloadStart(u); }
    private static void notifyProgress(OnDownloadListener l, String u, int p) { if(l!=null) l.onDownloadProgress(u, p); }
    /**
     * Only the exception's message is passed on, for example "HTTP error code: 404".
     */
    private static void notifyError(OnDownloadListener l, String u, Exception e) { if(l!=null) l.onDownloadError(u, e.getMessage()); }
    private static void notifyComplete(OnDownloadListener l, String u, String p) {if(l!=null) l.onDownloadComplete(u, p); }
    private static void notifyCompleteCached(OnDownloadListener l, String u, String p) {if(l!=null) l.onDownloadComplete(u, p); }
    /**
     * Deletes each file directly in dir whose last change is more than exp ms old. With exp
     * 86400000, a file touched 25 hours ago is deleted and one touched 23 hours ago is kept. A
     * missing directory does nothing, and any exception is swallowed.
     */
    private static void deleteExpiredFiles(String dir, long exp) { try{File d=new File(dir); if(d.exists()){File[] fs=d.listFiles(); if(fs!=null){long now=System.currentTimeMillis(); for(File f:fs) if(now-f.lastModified()>exp) f.delete();}}}catch(Exception ignored){} }

    private AudioDownloadManager() {
        executorService = Executors.newFixedThreadPool(3); // 最多3个并发下载
        mainHandler = new Handler(Looper.getMainLooper());
    }
    
    /**
     * 生成文件名
     */
    private String generateFileName(String url) {
        // 从URL中提取文件名
        String fileName;
        // Any exception, such as a null url, falls back to a random UUID name, which differs on
        // each call.
        try {
            // Takes the text after the last slash; a URL without a slash yields the whole string,
            // because lastIndexOf returns -1.
            String path = url.substring(url.lastIndexOf('/') + 1);
            if (path.contains("?")) {
                // Drops the query string, so "x.mp3?t=1" becomes "x.mp3".
                path = path.substring(0, path.indexOf('?'));
            }
            if (!path.contains(".")) {
                // Names without a dot get ".amr", which also ensures that lastIndexOf('.') below
                // finds a dot.
                path = path + ".amr";
            }
            
            // 在扩展名前添加URL哈希
            String urlHash = Integer.toHexString(url.hashCode());
            int dotIndex = path.lastIndexOf('.');
            // For example, "a.mp3" gives "a_<hash>.mp3", where the hash comes from the full url.
            // The same url always gives the same name.
            fileName = path.substring(0, dotIndex) + "_" + urlHash + path.substring(dotIndex);
            
        } catch (Exception e) {
            // 如果解析失败，使用UUID
            fileName = UUID.randomUUID().toString() + ".amr";
        }
        
        return fileName;
    }
    
    /**
     * 获取缓存的音频文件路径
     */
    public String getCachedFilePath(String audioUrl, String saveDir) {
        // 检查缓存文件
        String fileName = generateFileName(audioUrl);
        // Builds the same path that downloadAudioInternal renames a finished download to.
        String cachedFilePath = saveDir + File.separator + fileName;
        File file = new File(cachedFilePath);
        
        // 检查文件是否存在且大小大于0
        if (file.exists() && file.length() > 0) {
            // A zero-length file counts as missing; null tells the caller a download is needed.
            return cachedFilePath;
        }
        return null;
    }
    
    /**
     * 单例获取实例
     */
    public static synchronized AudioDownloadManager getInstance() {
        if (instance == null) {
            instance = new AudioDownloadManager();
        }
        return instance;
    }
    
    /**
     * 获取文件大小
     */
    public long getFileSize(String filePath) {
        File file = new File(filePath);
        // Returns 0 both for a missing file and for an empty one.
        return file.exists() ? file.length() : 0;
    }
    
    /**
     * 清理缓存文件（异步），删除修改时间超过 maxAgeMs 毫秒的文件
     * @param cacheDir 缓存目录
     * @param maxAgeMs 最大保留时长（毫秒）
     */
    public void clearCache(String cacheDir, long maxAgeMs) {
        // Runs on the download pool, so cleanup may wait while all three threads are busy with
        // downloads.
        executorService.execute(() -> deleteExpiredFiles(cacheDir, maxAgeMs));
    }
    
    /**
     * 下载音频文件
     * @param audioUrl 音频文件URL
     * @param saveDir 保存目录
     * @param listener 下载监听器
     */
    public void downloadAudio(String audioUrl, String saveDir, OnDownloadListener listener) {
        // Returns at once; the result arrives only through the listener, on the main thread.
        executorService.execute(() -> downloadAudioInternal(listener, audioUrl, saveDir));
    }
    
    /**
     * 内部下载实现
     */
    private void downloadAudioInternal(OnDownloadListener listener, String audioUrl, String saveDir) {
        // From here on, any failure, such as a malformed URL or a status other than 200, is
        // reported through onDownloadError and is not thrown. Start is posted before the cache
        // check.
        try {
            // 通知下载开始
            mainHandler.post(() -> notifyStart(listener, audioUrl));
            
            // 创建保存目录
            File dir = new File(saveDir);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            
            // 生成本地文件路径
            String fileName = generateFileName(audioUrl);
            String localFilePath = saveDir + File.separator + fileName;
            
            // 检查本地文件是否已存在且有效
            File localFile = new File(localFilePath);
            // On a cache hit the listener sees start and then complete, with no progress calls.
            if (localFile.exists() && localFile.length() > 0) {
                // 通知已缓存
                mainHandler.post(() -> notifyCompleteCached(listener, audioUrl, localFilePath));
                return;
            }
            
            // 创建临时文件用于下载
            String tempFilePath = localFilePath + ".tmp";
            // The .tmp suffix keeps a partial file off the final name, which the cache checks
            // treat as done once it is non-empty.
            File tempFile = new File(tempFilePath);
            
            // 建立连接
            URL url = new URL(audioUrl);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            // Connect and read timeouts are 15 s each; a stalled connection ends in an exception
            // and an error callback.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.setRequestMethod("GET");
            
            // 检查响应码
            int responseCode = connection.getResponseCode();
            // Only 200 counts as success; any other code, such as 206 or 404, becomes an error
            // that carries the code.
            if (responseCode != HttpURLConnection.HTTP_OK) {
                throw new Exception("HTTP error code: " + responseCode);
            }
            
            // 获取文件大小
            int fileSize = connection.getContentLength();
            
            // 开始下载
            InputStream inputStream = connection.getInputStream();
            FileOutputStream outputStream = new FileOutputStream(tempFile);
            
            byte[] buffer = new byte[4096];
            int bytesRead;
            int totalBytesRead = 0;
            long lastProgressTime = 0;
            
            while ((bytesRead = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, bytesRead);
                totalBytesRead += bytesRead;
                
                // 更新进度（限制更新频率）
                long currentTime = System.currentTimeMillis();
                // Progress is posted at most about every 200 ms. It is also posted when the count
                // reaches the reported length, so 100 is sent. Because lastProgressTime starts at
                // 0, the first chunk always posts.
                if (currentTime - lastProgressTime > 200 || totalBytesRead == fileSize) { // 200ms更新一次
                    // Percent of the reported length, multiplied in long to avoid int overflow:
                    // 1,500,000 of 3,000,000 bytes gives 50. When the length is unknown,
                    // getContentLength returns -1 and every update reports 0.
                    int progress = (fileSize > 0) ? (int) ((totalBytesRead * 100L) / fileSize) : 0;
                    mainHandler.post(() -> notifyProgress(listener, audioUrl, progress));
                    lastProgressTime = currentTime;
                }
            }
            
            // 关闭流
            outputStream.close();
            inputStream.close();
            
            // 重命名文件
            if (tempFile.renameTo(new File(localFilePath))) {
                // 通知下载完成
                mainHandler.post(() -> notifyComplete(listener, audioUrl, localFilePath));
            } else {
                // Sends a failed rename to the error callback along with this message.
                throw new Exception("文件重命名失败");
            }
            
        } catch (Exception e) {
            // 通知下载错误
            mainHandler.post(() -> notifyError(listener, audioUrl, e));
        }
    }
}
