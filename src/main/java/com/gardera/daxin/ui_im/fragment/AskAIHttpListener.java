/*
 * Handles the result of one AI request that doAskAI starts, carrying that request's type. Both
 * paths first return if the fragment is no longer added, then clear isProcessing, the activity's
 * process flag and the disabled send button, and remove the thinking placeholder. A code of 200
 * with data saves the reply as an assistant message and appends it with the next count id;
 * anything else, and any failure, becomes an error message through the fragment.
 */
package com.gardera.daxin.ui_im.fragment;

import android.os.Handler;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import com.hjq.http.listener.OnHttpListener;
import com.gardera.daxin.R;
import com.gardera.daxin.app.AppApplication;
import com.gardera.daxin.http.api_im.AIChatApi;
import com.gardera.daxin.http.model.HttpData;
import com.gardera.daxin.ui_im.activity.MainActivity;

class AskAIHttpListener implements OnHttpListener<HttpData<AIChatApi.Bean>> {
    final AIFragment fragment;
    /**
     * The request type, saved with the reply and used for the error message.
     */
    final int type;

    public AskAIHttpListener(AIFragment fragment, int type) {
        this.fragment = fragment;
        this.type = type;
    }

    @RequiresApi
    @Override
    public void onHttpSuccess(@NonNull HttpData<AIChatApi.Bean> result) {
        if (!fragment.isAdded()) return;
        AIFragment.clearProcessing(fragment);
        if (fragment.getActivity() instanceof MainActivity) ((MainActivity)fragment.getActivity()).setProcess(false);
        AIFragment.getSendButton(fragment).setClickable(true);

        // Both a 200 code and non-null data are needed; a 200 with null data goes to the error
        // branch with the server's message.
        if (result.getCode() == 200 && result.getData() != null) {
            AIFragment.clearThinkingMessage(fragment);
            AIChatApi.Bean response = result.getData();

            // 保存AI消息到数据库
            long aiTimestamp = System.currentTimeMillis();
            // The same timestamp goes into the database and into the shown item, so a report can
            // later match the stored row by it.
            AIFragment.getChatRepository(fragment).addMessage(
                    AIFragment.getCurrentSessionId(fragment),
                    "assistant",
                    response.getContent(),
                    type,
                    response.getFileUrl(),
                    "",
                    aiTimestamp
            );

            // 更新UI
            AIChatApi.Bean chatMessage = new AIChatApi.Bean();
            chatMessage.setId(AIFragment.getCount(fragment));
            chatMessage.setMe(false);
            chatMessage.setThinking(false);
            chatMessage.setContent(response.getContent());
            chatMessage.setStatus(2);
            chatMessage.setType(type);
            chatMessage.setTimestamp(aiTimestamp);
            // The file URL is set only when the reply has one.
            if (!TextUtils.isEmpty(response.getFileUrl())) {
                chatMessage.setFileUrl(response.getFileUrl());
            }

            AIFragment.getChatAdapter(fragment).addItem(chatMessage);
            AIFragment.setCount(fragment, AIFragment.getCount(fragment) + 1);

            AIFragment.scrollToBottomDelayed(fragment, 100);
            new Handler().postDelayed(new ObjectRunnable(this, 0), 500);
        } else {
            AIFragment.clearThinkingMessage(fragment); // 必须删除！
            AIFragment.showErrorMessage(fragment, "AI Failed: " + result.getMessage(), type);
        }
    }

    /**
     * Reloads the history drawer through the fragment, so a new or updated session shows up there.
     */
    public static void triggerHistoryReload(AskAIHttpListener listener) {
        listener.reloadHistory();
    }

    private void reloadHistory() {
        AIFragment.reloadHistoryList(fragment);
    }

    @Override
    public void onHttpFail(@NonNull Throwable throwable) {
        if (!fragment.isAdded()) return;
        AIFragment.clearProcessing(fragment);
        if (fragment.getActivity() instanceof MainActivity) ((MainActivity)fragment.getActivity()).setProcess(false);
        AIFragment.getSendButton(fragment).setClickable(true);

        AIFragment.clearThinkingMessage(fragment);   // 必须删除！
        // The error text joins the app's request-failure string with the exception's message.
        AIFragment.showErrorMessage(fragment, AppApplication.getInstance().getString(R.string.fail_to_request) + ": " + throwable.getMessage(), type);
    }
}
