// Stand-in for the OpenIM Android SDK (not served): the SDK's holder of an uploadFile progress listener.
package io.openim.android.sdk.listener;

import io.openim.android.sdk.utils.CommonUtil;

/**
 * Hands the progress and the completion of one stored file to its OnPutFileListener.
 */
public class _PutFileCallback {
    private final OnPutFileListener listener;
    private final long size;

    public _PutFileCallback(OnPutFileListener listener, long size) {
        this.listener = listener;
        this.size = size;
    }

    public void postProgress(long percent) {
        CommonUtil.post(() -> a(this, percent));
    }

    public void postComplete(String url) {
        CommonUtil.post(() -> h(this, url));
    }

    /** Delivers onProgress on the main thread. */
    public static void a(_PutFileCallback self, long percent) {
        if (self.listener != null) {
            CommonUtil.onMain(() -> self.listener.onProgress(percent));
        }
    }

    /** Delivers complete(size, url, 0) on the main thread. */
    public static void h(_PutFileCallback self, String url) {
        if (self.listener != null) {
            CommonUtil.onMain(() -> self.listener.complete(self.size, url, 0));
        }
    }
}
