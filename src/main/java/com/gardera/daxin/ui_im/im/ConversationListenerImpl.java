package com.gardera.daxin.ui_im.im;

import android.os.Handler;
import android.os.Looper;

import com.gardera.daxin.ui_im.bean.MessageEvent;
import com.gardera.daxin.utils.LogUtil;

import io.openim.android.sdk.listener.OnConversationListener;
import io.openim.android.sdk.models.ConversationInfo;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import com.gardera.daxin.http.model.ModelHelpers;

/**
 * Relays SDK conversation callbacks to every registered listener and publishes the unread total on
 * EventBus.
 */
class ConversationListenerImpl implements OnConversationListener {
    final IMEvent this$0;

    public ConversationListenerImpl(IMEvent iMEvent) {
        this.this$0 = iMEvent;
    }

    public static void a(int i) {
        postUnreadCount(i);
    }

    private static void postUnreadCount(int i) {
        EventBus.getDefault().post(new MessageEvent("newMessageFromIM", String.valueOf(i)));
    }

    @Override // io.openim.android.sdk.listener.OnConversationListener
    public void onConversationChanged(List<ConversationInfo> list) {
        for (OnConversationListener onConversationListener : IMEvent.getConversationListeners(this.this$0)) {
            onConversationListener.onConversationChanged(list);
        }
    }

    @Override // io.openim.android.sdk.listener.OnConversationListener
    public void onNewConversation(List<ConversationInfo> list) {
        for (OnConversationListener onConversationListener : IMEvent.getConversationListeners(this.this$0)) {
            onConversationListener.onNewConversation(list);
        }
    }

    @Override
    public void onSyncServerFailed(boolean reinstalled) {
        for (OnConversationListener onConversationListener : IMEvent.getConversationListeners(this.this$0)) {
            onConversationListener.onSyncServerFailed(reinstalled);
        }
    }

    @Override
    public void onSyncServerFinish(boolean reinstalled) {
        // These two calls run before the listeners are told that sync has finished.
        IMEvent.markConversationSyncFinished(this.this$0);
        IMEvent.setConversationSyncReinstalled(this.this$0, reinstalled);
        for (OnConversationListener onConversationListener : IMEvent.getConversationListeners(this.this$0)) {
            onConversationListener.onSyncServerFinish(reinstalled);
        }
        LogUtil.e(LogUtil.IM, "onSyncServerFinish reinstalled:" + reinstalled);
    }

    @Override
    public void onSyncServerProgress(long j) {
        for (OnConversationListener onConversationListener : IMEvent.getConversationListeners(this.this$0)) {
            onConversationListener.onSyncServerProgress(j);
        }
        // The progress value is logged as a percentage.
        LogUtil.e(LogUtil.IM, String.valueOf(getClass()) + " \u540c\u6b65\u8fdb\u5ea6\uff1a" + j + "%");
    }

    @Override
    public void onSyncServerStart(boolean reinstalled) {
        LogUtil.e(LogUtil.IM, "onSyncServerStart reinstalled:" + reinstalled);
        for (OnConversationListener onConversationListener : IMEvent.getConversationListeners(this.this$0)) {
            onConversationListener.onSyncServerStart(reinstalled);
        }
    }

    @Override // io.openim.android.sdk.listener.OnConversationListener
    public void onTotalUnreadMessageCountChanged(int count) {
        ModelHelpers.logValue(count, "onTotalUnreadMessageCountChanged count:", LogUtil.IM);
        for (OnConversationListener onConversationListener : IMEvent.getConversationListeners(this.this$0)) {
            onConversationListener.onTotalUnreadMessageCountChanged(count);
        }
        // Unread count goes out as "newMessageFromIM" on the main thread, after all registered
        // listeners have been notified.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            EventBus.getDefault().post(new MessageEvent("newMessageFromIM", String.valueOf(count)));
            return;
        }
        new Handler(Looper.getMainLooper()).post(new IntActionRunnable(count, 1));
    }
}
