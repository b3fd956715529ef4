// Stand-in for the OpenIM Android SDK (not served): the listener of connection events.
package io.openim.android.sdk.listener;

/**
 * Connection events, on the main thread: onConnecting and onConnectSuccess/onConnectFailed at
 * login, onKickedOffline and onUserTokenExpired when the server ends the session.
 */
public interface OnConnListener {
    default void onConnectFailed(int code, String error) {
    }

    default void onConnectSuccess() {
    }

    default void onConnecting() {
    }

    default void onKickedOffline() {
    }

    default void onUserTokenExpired() {
    }

    default void onUserTokenInvalid(String errMsg) {
    }
}
