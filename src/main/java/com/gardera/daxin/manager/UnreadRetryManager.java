/*
 * Keeps a persisted set of conversation IDs whose mark-as-read call has to be tried again. The set
 * is read once from SharedPreferences as JSON when the singleton is built, written back in full
 * after each change, and drained by retryPending, which removes an ID only after the SDK reports
 * success.
 */
package com.gardera.daxin.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.blankj.utilcode.util.GsonUtils;
import com.google.common.reflect.TypeToken;
import com.gardera.daxin.utils.LogUtil;

import io.openim.android.sdk.OpenIMClient;
import io.openim.android.sdk.listener.OnBase;

import java.util.HashSet;
import java.util.Set;

/**
 * 未读重试管理器：记录待重试标记已读的会话ID
 */
public class UnreadRetryManager {
    private static UnreadRetryManager instance;
    private final SharedPreferences prefs;
    private Set<String> pendingSet = new HashSet<>();
    private static final String PREFS_NAME = "unread_retry";
    private static final String KEY_PENDING_CONVERSATIONS = "pending_conversations";

    private UnreadRetryManager(Context context) {
        // The application context is kept so the singleton does not hold on to an activity.
        prefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        loadPendingSet();
    }

    public static synchronized UnreadRetryManager getInstance(Context context) {
        if (instance == null) {
            instance = new UnreadRetryManager(context);
        }
        return instance;
    }

    private void loadPendingSet() {
        // A missing key yields an empty string, leaving the empty set in place.
        String json = prefs.getString(KEY_PENDING_CONVERSATIONS, "");
        if (!TextUtils.isEmpty(json)) {
            Set<String> loaded = GsonUtils.fromJson(json, new TypeToken<Set<String>>() {
            }.getType());
            if (loaded != null) {
                pendingSet = loaded;
            }
        }
    }

    private void savePendingSet() {
        String json = GsonUtils.toJson(pendingSet);
        // apply writes to disk asynchronously, so the call returns before the data is stored.
        prefs.edit().putString(KEY_PENDING_CONVERSATIONS, json).apply();
    }

    /**
     * 记录需要重试的会话ID
     */
    public void addPendingConversation(String conversationID) {
        if (TextUtils.isEmpty(conversationID)) return;
        pendingSet.add(conversationID);
        savePendingSet();
    }

    public Set<String> getPendingConversations() {
        // Returns a copy, so callers cannot change the stored set.
        return new HashSet<>(pendingSet);
    }

    /**
     * 从待重试列表中移除指定会话ID
     */
    public void removePendingConversation(String conversationID) {
        if (pendingSet.remove(conversationID)) {
            savePendingSet();
        }
    }

    /**
     * 批量重试：调用 markMessageAsReadByConID，成功后移除对应ID
     */
    public void retryPending() {
        // Iterates over a snapshot because success callbacks remove IDs from pendingSet.
        Set<String> pendings = getPendingConversations();
        if (pendings.isEmpty()) return;

        for (final String convId : pendings) {
            OpenIMClient.getInstance().messageManager.markMessageAsReadByConID(new OnBase<String>() {
                @Override
                public void onError(int code, String error) {
                    // On failure the ID stays in the set and is tried again on the next
                    // retryPending call.
                    LogUtil.e(LogUtil.IM,"重试标记已读失败 | convId=" + convId + " | " + code + "|" + error);
                }

                @Override
                public void onSuccess(String result) {
                    removePendingConversation(convId);
                    LogUtil.e(LogUtil.IM,"重试标记已读成功 | convId=" + convId);
                }
            }, convId);
        }
    }
}
