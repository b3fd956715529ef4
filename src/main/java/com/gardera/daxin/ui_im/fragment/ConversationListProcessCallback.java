/*
 * Receives the processed list that ConversationListLoadCallback.onSuccess started and, on the UI
 * thread, replaces ChatFragment's shared item list and refreshes the list UI. An error is logged
 * and still refreshes the UI if the fragment is attached, so both outcomes end in
 * updateChatListUi.
 */
package com.gardera.daxin.ui_im.fragment;

import com.blankj.utilcode.util.ThreadUtils;
import com.gardera.daxin.utils.ChatListDataProcessor;
import com.gardera.daxin.utils.LogUtil;

import java.util.List;

/**********************************
 * 会话列表数据加载回调处理
 * 
 * 完成会话列表的异步数据处理逻辑
 * 实现数据加载成功后的UI更新流程和错误处理
 * 
 **********************************/
class ConversationListProcessCallback implements ChatListDataProcessor.DataLoadCallback {

    /*********** 外部类引用 **********/

    /* 外部会话列表加载回调 */
    final ConversationListLoadCallback outer;

    public ConversationListProcessCallback(ConversationListLoadCallback outer) {
        this.outer = outer;
    }

    /*********** 数据处理回调实现 **********/

    /* 数据加载完成回调 */
    @Override
    public void onDataLoaded(List<ChatListDataProcessor.ChatListItem> processedList) {

        // 检查Fragment状态
        if (!outer.chatFragment.isAdded())
            return;

        ThreadUtils.runOnUiThread(() -> {
            LogUtil.e(LogUtil.IM, "数据处理器返回数据，数量：" + processedList.size());

            // 更新适配器数据
            ChatFragment.getChatListItems(outer.chatFragment).clear();
            ChatFragment.getChatListItems(outer.chatFragment).addAll(processedList);

            // 更新UI状态
            ChatFragment.updateChatListUi(outer.chatFragment);
        });
    }

    /* 数据处理失败回调 */
    @Override
    public void onError(String errorCode) {

        // Here updateChatListUi is called on the thread that reported the error, not posted
        // through ThreadUtils as in onDataLoaded.
        LogUtil.e(LogUtil.IM, "数据处理失败: " + errorCode);

        // 更新UI状态
        if (outer.chatFragment.isAdded())
            ChatFragment.updateChatListUi(outer.chatFragment);
    }

    /* 单项数据更新回调 */
    @Override
    public void onItemUpdated(int position, ChatListDataProcessor.ChatListItem updatedItem) {
        // 检查Fragment状态
        if (!outer.chatFragment.isAdded())
            return;

        if (position >= 0 && position < ChatFragment.getChatListItems(outer.chatFragment).size()) {

        }
    }
}
