/*
 * Takes the processed list for a locally created conversation and, on the UI thread, replaces
 * ChatFragment's shared item list, switches between the empty view and the recycler container, and
 * hands the list to the adapter. It then posts ChatListDataRefreshRunnable after 500 ms to end the
 * loading state. Single-item updates are ignored and errors are only logged.
 */
package com.gardera.daxin.ui_im.fragment;

import android.view.View;

import com.blankj.utilcode.util.ThreadUtils;
import com.gardera.daxin.utils.ChatListDataProcessor;
import com.gardera.daxin.utils.LogUtil;

import java.util.List;

/**********************************
 * 新会话数据处理回调
 *
 * 负责处理本地创建的新会话数据
 * 管理新会话的异步处理流程和列表刷新
 **********************************/
class ChatListDataCallback implements ChatListDataProcessor.DataLoadCallback {

    /*********** 外部类引用 **********/

    /* 外部引用，用于访问外部类的成员和方法 */
    final ChatFragment chatFragment;

    public ChatListDataCallback(ChatFragment chatFragment) {
        this.chatFragment = chatFragment;
    }

    /*********** 数据处理回调实现 **********/

    /* 数据加载完成回调 */
    @Override
    public void onDataLoaded(List<ChatListDataProcessor.ChatListItem> processedList) {

        // 检查Fragment状态
        if (!chatFragment.isAdded())
            return;

        ThreadUtils.runOnUiThread(() -> {

            // 更新适配器数据
            ChatFragment.getChatListItems(chatFragment).clear();
            // The shared list is cleared and refilled in place, and addAll throws if processedList
            // is null.
            ChatFragment.getChatListItems(chatFragment).addAll(processedList);

            // 更新空视图状态
            if (ChatFragment.getChatListItems(chatFragment).isEmpty() ||
                    (ChatFragment.getChatListItems(chatFragment).size() == 1 && ChatFragment.getChatListItems(chatFragment).get(0).isCustomerService())) {
                // The list counts as empty when it has no items or only one item that is the
                // customer service entry; for example, a list holding just the customer service
                // row still shows the empty view.
                ChatFragment.getEmptyView(chatFragment).setVisibility(View.VISIBLE);
                ChatFragment.getRecyclerContainer(chatFragment).setVisibility(View.GONE);
            } else {
                ChatFragment.getEmptyView(chatFragment).setVisibility(View.GONE);
                ChatFragment.getRecyclerContainer(chatFragment).setVisibility(View.VISIBLE);
            }

            ChatFragment.getChatAdapter(chatFragment).setData(ChatFragment.getChatListItems(chatFragment));

            // 延迟关闭加载UI显示
            chatFragment.postDelayed(new ChatListDataRefreshRunnable(this), 500);
        });
    }

    /* 单项数据更新回调 */
    @Override
    public void onItemUpdated(int position, ChatListDataProcessor.ChatListItem updatedItem) {
        // 新会话处理不需要单项更新回调
    }

    /* 数据处理失败回调 */
    @Override
    public void onError(String errorCode) {
        LogUtil.e(LogUtil.IM, "处理新会话失败: " + errorCode);
    }
}
