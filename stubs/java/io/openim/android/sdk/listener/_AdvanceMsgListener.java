// Stand-in for the OpenIM Android SDK (not served): the SDK's holder of the app's message listener.
package io.openim.android.sdk.listener;

import io.openim.android.sdk.models.Message;
import io.openim.android.sdk.models.RevokedInfo;
import io.openim.android.sdk.utils.CommonUtil;

/**
 * Holds the app's OnAdvanceMsgListener and hands it message events on the main thread.
 */
public class _AdvanceMsgListener {
    private final OnAdvanceMsgListener listener;

    public _AdvanceMsgListener(OnAdvanceMsgListener listener) {
        this.listener = listener;
    }

    public OnAdvanceMsgListener getListener() {
        return listener;
    }

    /** Queues onRecvNewMessage. */
    public void postNewMessage(Message message) {
        CommonUtil.post(() -> listener.onRecvNewMessage(message));
    }

    /** Queues onRecvMessageRevokedV2. */
    public void postRevoked(RevokedInfo info) {
        CommonUtil.post(() -> d(this, info));
    }

    /** Delivers a revoked-message report on the main thread. */
    public static void d(_AdvanceMsgListener self, RevokedInfo info) {
        CommonUtil.onMain(() -> self.listener.onRecvMessageRevokedV2(info));
    }

    /** Delivers an online-only message on the main thread. */
    public static void e(_AdvanceMsgListener self, String message) {
        CommonUtil.onMain(() -> self.listener.onRecvOnlineOnlyMessage(message));
    }
}
