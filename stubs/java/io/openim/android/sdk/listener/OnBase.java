// Stand-in for the OpenIM Android SDK (not served): the callback of an asynchronous SDK call.
package io.openim.android.sdk.listener;

/**
 * Answer of an asynchronous SDK call, always delivered on the main thread after the call has
 * returned. Both methods have empty default bodies, so an implementation overrides the ones it needs.
 */
public interface OnBase<T> {
    default void onError(int code, String error) {
    }

    default void onSuccess(T data) {
    }
}
