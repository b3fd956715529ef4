// Stand-in for the OpenIM Android SDK (not served): the listener of conversation events.
package io.openim.android.sdk.listener;

import io.openim.android.sdk.models.ConversationInfo;

import java.util.List;

/**
 * Conversation events of the logged-in user, on the main thread. Sync start/progress/finish come
 * once after each login.
 */
public interface OnConversationListener {
    default void onConversationChanged(List<ConversationInfo> list) {
    }

    default void onNewConversation(List<ConversationInfo> list) {
    }

    default void onSyncServerStart(boolean reinstalled) {
    }

    default void onSyncServerFinish(boolean reinstalled) {
    }

    default void onSyncServerFailed(boolean reinstalled) {
    }

    default void onSyncServerProgress(long progress) {
    }

    default void onTotalUnreadMessageCountChanged(int count) {
    }
}
