// Stand-in for the OpenIM Android SDK (not served): the SDK's holder of the app's business-message listener.
package io.openim.android.sdk.listener;

import io.openim.android.sdk.utils.CommonUtil;

/**
 * Holds the app's OnCustomBusinessListener and hands it business messages on the main thread.
 */
public class _CustomBusinessListener {
    private final OnCustomBusinessListener listener;

    public _CustomBusinessListener(OnCustomBusinessListener listener) {
        this.listener = listener;
    }

    public OnCustomBusinessListener getListener() {
        return listener;
    }

    public void postMessage(String json) {
        CommonUtil.post(() -> a(this, json));
    }

    /** Delivers a business message on the main thread. */
    public static void a(_CustomBusinessListener self, String json) {
        CommonUtil.onMain(() -> self.listener.onRecvCustomBusinessMessage(json));
    }
}
