/*
 * Receives the result of reprocessing one changed conversation and swaps that row into
 * ChatFragment's shared item list on the UI thread. onItemUpdated checks the position, hides the
 * loading dialog, re-checks the row against the conversation ID, replaces the row and notifies the
 * adapter. It then reapplies any search filter, and when the receive option is 0 it schedules
 * ChatListChangeDelayedRefresh after 500 ms to end the loading state. onDataLoaded is ignored, and
 * onError either triggers a full reload or logs the code.
 */
package com.gardera.daxin.ui_im.fragment;

import android.text.TextUtils;

import com.blankj.utilcode.util.ThreadUtils;
import com.gardera.daxin.utils.ChatListDataProcessor;
import com.gardera.daxin.utils.LogUtil;

import java.util.List;

/**********************************
 * 会话内容变化数据处理回调
 * 
 * 完成单个会话变化的异步数据处理逻辑
 * 实现会话内容变化后的单项更新流程和错误处理
 * 
 **********************************/
class ChatListChangeCallback implements ChatListDataProcessor.DataLoadCallback {

    /*********** 外部类引用 **********/

    /* 外部引用，用于访问外部类的成员和方法 */
    final ChatFragment chatFragment;

    public ChatListChangeCallback(ChatFragment chatFragment) {
        this.chatFragment = chatFragment;
    }

    /*********** 数据处理回调实现 **********/

    /* 单项数据更新回调 */
    @Override
    public void onItemUpdated(int position, ChatListDataProcessor.ChatListItem updatedItem) {

        // 检查Fragment状态
        if (!chatFragment.isAdded())
            return;

        // 更新单项数据
        if (position >= 0 && position < ChatFragment.getChatListItems(chatFragment).size()) {
            // The bounds check runs before posting and is repeated on the UI thread with the row's
            // conversation, since the list may have changed by the time set() runs.
            ThreadUtils.runOnUiThread(() -> {

                // 更新UI
                chatFragment.hideLoadingDialog();

                List<ChatListDataProcessor.ChatListItem> items = ChatFragment.getChatListItems(chatFragment);
                // The update is also dropped when the row at this position now holds a different
                // conversation, so a stale result never overwrites another conversation's row;
                // hideLoadingDialog has already run in that case.
                if (position >= items.size() || !TextUtils.equals(items.get(position).getConversationInfo().getConversationID(),
                        updatedItem.getConversationInfo().getConversationID()))
                    return;

                ChatFragment.getChatListItems(chatFragment).set(position, updatedItem);
                ChatFragment.getChatAdapter(chatFragment).notifyItemChanged(position);

                // 如果有搜索关键词，重新应用搜索过滤
                if (!TextUtils.isEmpty(ChatFragment.getSearchEditText(chatFragment).getText())) {
                    // Filtering again after set() keeps the visible results in line with the
                    // updated row; this only happens while the search box text is non-empty.
                    ChatFragment.filterChatList(chatFragment, ChatFragment.getSearchEditText(chatFragment).getText().toString());
                }

                // 已开启免打扰的会话不再做延迟处理
                if (updatedItem.getConversationInfo().getRecvMsgOpt() != 0) {
                    // Any non-zero receive option returns here, so no delayed
                    // finishChatListLoading is posted for that update.
                    return;
                }

                // 延迟关闭加载UI显示
                chatFragment.postDelayed(new ChatListChangeDelayedRefresh(this), 500);
            });
        }
    }

    /* 数据加载完成回调 */
    @Override
    public void onDataLoaded(List<ChatListDataProcessor.ChatListItem> processedList) {
        // 单项更新不需要处理全量数据加载回调
    }

    /* 数据处理失败回调 */
    @Override
    public void onError(String errorCode) {

        // 如果是需要全量刷新的错误标识，则直接重新加载所有会话
        if ("NEED_FULL_REFRESH".equals(errorCode)) {
            // The error code is compared as a string constant, so a null code falls through to the
            // log line instead of reloading.
            ChatFragment.reloadChatList(chatFragment);
            return;
        }

        LogUtil.e(LogUtil.IM, "处理会话变化失败: " + errorCode);
    }
}
