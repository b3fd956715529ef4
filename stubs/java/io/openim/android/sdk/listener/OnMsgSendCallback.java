// Stand-in for the OpenIM Android SDK (not served): the callback of sendMessage.
package io.openim.android.sdk.listener;

import io.openim.android.sdk.models.Message;

/**
 * Answer of sendMessage, on the main thread: onProgress (percent of the file upload, for media
 * messages) and then onSuccess with the sent message, or onError.
 */
public interface OnMsgSendCallback {
    void onError(int code, String error);

    void onSuccess(Message message);

    default void onProgress(long progress) {
    }
}
