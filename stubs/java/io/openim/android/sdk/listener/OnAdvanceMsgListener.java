// Stand-in for the OpenIM Android SDK (not served): the listener of message events.
package io.openim.android.sdk.listener;

import io.openim.android.sdk.models.C2CReadReceiptInfo;
import io.openim.android.sdk.models.GroupMessageReceipt;
import io.openim.android.sdk.models.KeyValue;
import io.openim.android.sdk.models.Message;
import io.openim.android.sdk.models.RevokedInfo;

import java.util.List;

/**
 * Message events of the logged-in user, on the main thread.
 */
public interface OnAdvanceMsgListener {
    default void onRecvNewMessage(Message msg) {
    }

    default void onRecvC2CReadReceipt(List<C2CReadReceiptInfo> list) {
    }

    default void onRecvGroupMessageReadReceipt(GroupMessageReceipt receipt) {
    }

    default void onRecvMessageRevokedV2(RevokedInfo info) {
    }

    default void onMsgDeleted(Message message) {
    }

    default void onRecvOnlineOnlyMessage(String s) {
    }

    default void onRecvOfflineNewMessage(List<Message> list) {
    }

    default void onRecvMessageExtensionsChanged(String msgID, List<KeyValue> list) {
    }

    default void onRecvMessageExtensionsDeleted(String msgID, List<String> list) {
    }

    default void onRecvMessageExtensionsAdded(String msgID, List<KeyValue> list) {
    }
}
