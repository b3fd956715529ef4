// Stand-in for the OpenIM Android SDK (not served): the SDK's holder of the extension events of one message.
package io.openim.android.sdk.listener;

import io.openim.android.sdk.models.KeyValue;
import io.openim.android.sdk.utils.CommonUtil;

import java.util.List;

/**
 * Hands the changed extension keys of one message to the app's message listener.
 */
public class _MessageKvInfoListener {
    private final OnAdvanceMsgListener listener;
    private final String msgID;

    public _MessageKvInfoListener(OnAdvanceMsgListener listener, String msgID) {
        this.listener = listener;
        this.msgID = msgID;
    }

    /** Delivers onRecvMessageExtensionsChanged on the main thread. */
    @SuppressWarnings("unchecked")
    public static void a(_MessageKvInfoListener self, List list) {
        CommonUtil.onMain(() -> self.listener.onRecvMessageExtensionsChanged(self.msgID, (List<KeyValue>) list));
    }
}
