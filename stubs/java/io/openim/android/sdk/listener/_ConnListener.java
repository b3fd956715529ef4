// Stand-in for the OpenIM Android SDK (not served): the SDK's holder of the app's connection listener.
package io.openim.android.sdk.listener;

import io.openim.android.sdk.utils.CommonUtil;

/**
 * Holds the app's OnConnListener and hands it connection events on the main thread.
 */
public class _ConnListener {
    private final OnConnListener listener;

    public _ConnListener(OnConnListener listener) {
        this.listener = listener;
    }

    public OnConnListener getListener() {
        return listener;
    }

    public void postConnecting() {
        CommonUtil.post(listener::onConnecting);
    }

    public void postConnectSuccess() {
        CommonUtil.post(listener::onConnectSuccess);
    }

    public void postConnectFailed(int code, String error) {
        CommonUtil.post(() -> listener.onConnectFailed(code, error));
    }

    public void postKickedOffline() {
        CommonUtil.post(listener::onKickedOffline);
    }

    public void postTokenExpired() {
        CommonUtil.post(listener::onUserTokenExpired);
    }

    /** Delivers onUserTokenInvalid on the main thread. */
    public static void a(_ConnListener self, String errMsg) {
        CommonUtil.onMain(() -> self.listener.onUserTokenInvalid(errMsg));
    }
}
