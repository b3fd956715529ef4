// Stand-in for the OpenIM Android SDK (not served): the SDK's holder of the app's conversation listener.
package io.openim.android.sdk.listener;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.openim.android.sdk.models.ConversationInfo;
import io.openim.android.sdk.utils.CommonUtil;

import java.util.List;

/**
 * Holds the app's OnConversationListener and hands it conversation events on the main thread.
 * Conversation lists travel as JSON, so the app gets its own copies.
 */
public class _ConversationListener {
    private static final Gson GSON = new Gson();

    private final OnConversationListener listener;

    public _ConversationListener(OnConversationListener listener) {
        this.listener = listener;
    }

    public OnConversationListener getListener() {
        return listener;
    }

    public void postSyncStart(boolean reinstalled) {
        CommonUtil.post(() -> listener.onSyncServerStart(reinstalled));
    }

    public void postSyncProgress(long progress) {
        CommonUtil.post(() -> c(this, progress));
    }

    public void postSyncFinish(boolean reinstalled) {
        CommonUtil.post(() -> listener.onSyncServerFinish(reinstalled));
    }

    public void postChanged(List<ConversationInfo> list) {
        String json = GSON.toJson(list);
        CommonUtil.post(() -> g(this, json));
    }

    public void postNew(List<ConversationInfo> list) {
        String json = GSON.toJson(list);
        CommonUtil.post(() -> listener.onNewConversation(parse(json)));
    }

    public void postTotalUnread(int count) {
        CommonUtil.post(() -> listener.onTotalUnreadMessageCountChanged(count));
    }

    /** Delivers onSyncServerProgress on the main thread. */
    public static void c(_ConversationListener self, long progress) {
        CommonUtil.onMain(() -> self.listener.onSyncServerProgress(progress));
    }

    /** Delivers onConversationChanged for a JSON list of conversations on the main thread. */
    public static void g(_ConversationListener self, String conversationsJson) {
        CommonUtil.onMain(() -> self.listener.onConversationChanged(parse(conversationsJson)));
    }

    private static List<ConversationInfo> parse(String json) {
        return GSON.fromJson(json, new TypeToken<List<ConversationInfo>>() { }.getType());
    }
}
