// Stand-in for the OpenIM Android SDK (not served): the SDK's holder of a sendMessage callback.
package io.openim.android.sdk.listener;

import io.openim.android.sdk.utils.CommonUtil;

/**
 * Hands the upload progress of a media message to its OnMsgSendCallback.
 */
public class _MsgSendProgressListener {
    private final OnMsgSendCallback callback;

    public _MsgSendProgressListener(OnMsgSendCallback callback) {
        this.callback = callback;
    }

    public void postProgress(long progress) {
        CommonUtil.post(() -> a(this, progress));
    }

    /** Delivers onProgress on the main thread. */
    public static void a(_MsgSendProgressListener self, long progress) {
        if (self.callback != null) {
            CommonUtil.onMain(() -> self.callback.onProgress(progress));
        }
    }
}
