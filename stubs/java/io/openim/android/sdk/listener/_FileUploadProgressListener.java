// Stand-in for the OpenIM Android SDK (not served): the SDK's holder of the callbacks of one uploadFile call.
package io.openim.android.sdk.listener;

import io.openim.android.sdk.utils.CommonUtil;

/**
 * Holds the callback and the progress listener of one uploadFile call.
 */
public class _FileUploadProgressListener {
    private final OnBase<String> callback;
    private final OnPutFileListener listener;

    public _FileUploadProgressListener(OnBase<String> callback, OnPutFileListener listener) {
        this.callback = callback;
        this.listener = listener;
    }

    /** Delivers the upload percent to the progress listener on the main thread. */
    public static void a(_FileUploadProgressListener self, long percent) {
        if (self.listener != null) {
            CommonUtil.onMain(() -> self.listener.onProgress(percent));
        }
    }

    /** Delivers the upload result (JSON with "url") to the callback on the main thread. */
    public static void b(_FileUploadProgressListener self, String result) {
        if (self.callback != null) {
            CommonUtil.onMain(() -> self.callback.onSuccess(result));
        }
    }
}
