/*
 * Carries a download outcome to a listener, so the notification runs whenever something executes
 * this Runnable. Kind 0 calls notifyDownloadSuccess and any other kind calls
 * notifyDownloadFailure, each with the stored url and path.
 */
package com.gardera.daxin.manager;

public final class AudioDownloadTask implements Runnable {
    public final int kind;
    public final AudioDownloadManager.OnDownloadListener listener;
    public final String path;
    public final String url;

    /**
     * The arguments arrive as listener, url, path, kind. Both url and path are Strings, so
     * swapping them still compiles but hands them reversed to the notify methods.
     */
    public AudioDownloadTask(AudioDownloadManager.OnDownloadListener onDownloadListener, String str, String str2, int i) {
        this.kind = i;
        this.listener = onDownloadListener;
        this.url = str;
        this.path = str2;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0:
                AudioDownloadManager.notifyDownloadSuccess(this.listener, this.url, this.path);
                return;
            default:
                AudioDownloadManager.notifyDownloadFailure(this.listener, this.url, this.path);
                return;
        }
    }
}
