// Stand-in for the OpenIM Android SDK (not served): the progress listener of uploadFile.
package io.openim.android.sdk.listener;

/**
 * Progress of uploadFile, on the main thread: onProgress with the percent stored, then complete
 * with the file size in bytes, the URL of the stored copy and the upload kind (0, a whole file).
 */
public interface OnPutFileListener {
    void complete(long size, String url, long type);

    default void onProgress(long percent) {
    }
}
