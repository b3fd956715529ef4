// Stand-in for the OpenIM Android SDK (not served): the kind of history view.
package io.openim.android.sdk.enums;

/**
 * Kind of history view asked of getAdvancedHistoryMessageList.
 */
public enum ViewType {
    History
}
