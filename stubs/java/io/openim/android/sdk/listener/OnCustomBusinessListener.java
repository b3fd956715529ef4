// Stand-in for the OpenIM Android SDK (not served): the listener of custom business messages.
package io.openim.android.sdk.listener;

/**
 * A business message the server pushes to the logged-in user (a JSON object with "key" and
 * "data"), on the main thread. Such messages are not stored in any conversation.
 */
public interface OnCustomBusinessListener {
    void onRecvCustomBusinessMessage(String json);
}
