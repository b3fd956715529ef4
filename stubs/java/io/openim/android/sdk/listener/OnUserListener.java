// Stand-in for the OpenIM Android SDK (not served): the listener of user events.
package io.openim.android.sdk.listener;

/**
 * Listener of user events; the stand-in reports none.
 */
public interface OnUserListener {
}
