/*
 * Receives OpenIM message callbacks, logs each one and forwards it to every listener in IMEvent's
 * advance listener list, in list order. A new message gets extra handling first: a sound or
 * notification unless it is a signaling message, and an init API request when openIMAdmin sends
 * content type 110. After forwarding, the new message is posted on EventBus as newChatMessage,
 * except while the chat detail screen is on top. All other callbacks are only logged and
 * forwarded.
 */
package com.gardera.daxin.ui_im.im;

import com.blankj.utilcode.util.GsonUtils;
import com.hjq.http.EasyHttp;
import com.hjq.http.request.PostRequest;
import com.gardera.daxin.app.AppApplication;
import com.gardera.daxin.http.model.ModelHelpers;
import com.gardera.daxin.manager.ActivityManager;
import com.gardera.daxin.ui_im.activity.chat.ChatDescActivity;
import com.gardera.daxin.ui_im.bean.MessageEvent;
import com.gardera.daxin.ui_im.entity.EX;
import com.gardera.daxin.utils.JsonParserUtil;
import com.gardera.daxin.utils.LogUtil;

import io.openim.android.sdk.listener.OnAdvanceMsgListener;
import io.openim.android.sdk.models.C2CReadReceiptInfo;
import io.openim.android.sdk.models.GroupMessageReceipt;
import io.openim.android.sdk.models.KeyValue;
import io.openim.android.sdk.models.Message;
import io.openim.android.sdk.models.RevokedInfo;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

class AdvanceMsgListenerImpl implements OnAdvanceMsgListener {
    /**
     * IMEvent that owns the listener list. The list is fetched on every callback, so listeners
     * added later get the events that follow.
     */
    final /* synthetic */ IMEvent imEvent;

    public AdvanceMsgListenerImpl(IMEvent event) {
        this.imEvent = event;
    }

    @Override
    public void onRecvNewMessage(Message msg) {
        LogUtil.e(LogUtil.IM, "IMEvent|收到新消息|onRecvNewMessage|" + GsonUtils.toJson(msg));

        // Parsed before any branch; only the init request's callback uses it.
        EX ex = JsonParserUtil.safeExParseFromMessage(msg);

        if (!IMUtil.isSignalingMsg(msg)) {
            imEvent.promptSoundOrNotification(msg);
        }

        // Only content type 110 from the sender openIMAdmin starts the init request. Its reply
        // goes to IMEvent$8$1 together with the parsed ex.
        if (msg.getContentType() == 110 && msg.getSendID().equals("openIMAdmin")) {
            ((PostRequest) ModelHelpers.applyInitApi(EasyHttp.post(AppApplication.getInstance()))).request(new IMEvent$8$1(this, ex));
        }

        // Forwarding runs before the top-screen check, so registered listeners get the message
        // even while the chat detail screen is open.
        for (OnAdvanceMsgListener l : IMEvent.getAdvanceMsgListeners(imEvent)) {
            l.onRecvNewMessage(msg);
        }

        // While the chat detail screen is on top, no newChatMessage event is posted.
        if (ActivityManager.getInstance().getTopActivity() instanceof ChatDescActivity) {
            return;
        }

        IMUtil.isSignalingMsg(msg);
        // The whole message goes out as JSON text in the event payload.
        EventBus.getDefault().post(new MessageEvent<String>("newChatMessage", GsonUtils.toJson(msg)));

    }

    @Override
    public void onRecvC2CReadReceipt(List<C2CReadReceiptInfo> list) {
        // Read receipts are forwarded as received; this class keeps no state about them.
        LogUtil.e(LogUtil.IM, "IMEvent|单聊消息已读回执|onRecvC2CReadReceipt|" + GsonUtils.toJson(list));
        for (OnAdvanceMsgListener l : IMEvent.getAdvanceMsgListeners(imEvent)) {
            l.onRecvC2CReadReceipt(list);
        }
    }

    @Override
    public void onRecvGroupMessageReadReceipt(GroupMessageReceipt r) {
        LogUtil.e(LogUtil.IM, "IMEvent|群聊消息已读回执|onRecvGroupMessageReadReceipt|" + GsonUtils.toJson(r));
        for (OnAdvanceMsgListener l : IMEvent.getAdvanceMsgListeners(imEvent)) {
            l.onRecvGroupMessageReadReceipt(r);
        }
    }

    @Override
    public void onRecvMessageExtensionsChanged(String msgID, List<KeyValue> list) {
        LogUtil.e(LogUtil.IM, "IMEvent|接收到消息扩展变更事件|onRecvMessageExtensionsChanged|" + msgID);
        LogUtil.e(LogUtil.IM, "IMEvent|接收到消息扩展变更事件|onRecvMessageExtensionsChanged|list|" + GsonUtils.toJson(list));

        for (OnAdvanceMsgListener l : IMEvent.getAdvanceMsgListeners(imEvent)) {
            l.onRecvMessageExtensionsChanged(msgID, list);
        }
    }

    @Override
    public void onRecvMessageExtensionsDeleted(String msgID, List<String> list) {
        LogUtil.e(LogUtil.IM, "IMEvent|消息扩展被删除事件|onRecvMessageExtensionsDeleted|" + msgID);
        LogUtil.e(LogUtil.IM, "IMEvent|消息扩展被删除事件|onRecvMessageExtensionsDeleted|list|" + GsonUtils.toJson(list));

        for (OnAdvanceMsgListener l : IMEvent.getAdvanceMsgListeners(imEvent)) {
            l.onRecvMessageExtensionsDeleted(msgID, list);
        }
    }

    @Override
    public void onRecvMessageExtensionsAdded(String msgID, List<KeyValue> list) {
        LogUtil.e(LogUtil.IM, "IMEvent|消息被阅读回执，将消息标记为已读|onRecvMessageExtensionsAdded|" + msgID);
        LogUtil.e(LogUtil.IM, "IMEvent|消息被阅读回执，将消息标记为已读|onRecvMessageExtensionsAdded|list|" + GsonUtils.toJson(list));

        for (OnAdvanceMsgListener l : IMEvent.getAdvanceMsgListeners(imEvent)) {
            l.onRecvMessageExtensionsAdded(msgID, list);
        }
    }

    @Override
    public void onRecvOnlineOnlyMessage(String s) {
        LogUtil.e(LogUtil.IM, "IMEvent|接收到在线消息|onRecvOnlineOnlyMessage|" + s);
        for (OnAdvanceMsgListener l : IMEvent.getAdvanceMsgListeners(imEvent)) {
            l.onRecvOnlineOnlyMessage(s);
        }
    }

    @Override
    public void onRecvOfflineNewMessage(List<Message> list) {
        LogUtil.e(LogUtil.IM, "IMEvent|收到离线消息|onRecvOfflineNewMessage|" + GsonUtils.toJson(list));
        // Offline batches are only forwarded: they get no sound, no notification and no EventBus
        // event.
        for (OnAdvanceMsgListener l : IMEvent.getAdvanceMsgListeners(imEvent)) {
            l.onRecvOfflineNewMessage(list);
        }


    }

    @Override
    public void onMsgDeleted(Message message) {
        LogUtil.e(LogUtil.IM, "IMEvent|消息被删除事件|onMsgDeleted|" + GsonUtils.toJson(message));
        for (OnAdvanceMsgListener l : IMEvent.getAdvanceMsgListeners(imEvent)) {
            l.onMsgDeleted(message);
        }
    }

    @Override
    public void onRecvMessageRevokedV2(RevokedInfo Information) {
        // Revocations go only to the registered listeners; nothing else here reacts to them.
        LogUtil.e(LogUtil.IM, "IMEvent|消息成功撤回，从界面移除消息|onRecvMessageRevokedV2|" + GsonUtils.toJson(Information));
        for (OnAdvanceMsgListener l : IMEvent.getAdvanceMsgListeners(imEvent)) {
            l.onRecvMessageRevokedV2(Information);
        }
    }
}
