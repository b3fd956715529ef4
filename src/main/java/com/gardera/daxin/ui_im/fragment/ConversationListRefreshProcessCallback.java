/*
 * Installs the processed list from a refresh: on the UI thread it replaces ChatFragment's shared
 * item list, updates the list UI, and then runs the caller's onComplete. A processing error skips
 * the list update and runs onComplete directly. Single-item updates are ignored during a refresh.
 */
package com.gardera.daxin.ui_im.fragment;

import com.blankj.utilcode.util.ThreadUtils;
import com.gardera.daxin.utils.ChatListDataProcessor;

import java.util.List;

/**********************************
 * 会话列表刷新数据处理回调
 * 
 * 负责处理会话列表刷新后的数据更新和UI刷新
 * 实现数据处理完成后的状态管理和回调执行
 * 
 **********************************/
class ConversationListRefreshProcessCallback implements ChatListDataProcessor.DataLoadCallback {

    /*********** 外部类引用 **********/

    /* 外部引用，用于访问外部类的成员和方法 */
    final ConversationListRefreshCallback outer;

    public ConversationListRefreshProcessCallback(ConversationListRefreshCallback outer) {
        this.outer = outer;
    }

    /*********** 数据处理回调实现 **********/

    /* 数据加载完成回调 */
    @Override
    public void onDataLoaded(List<ChatListDataProcessor.ChatListItem> processedList) {

        // 在局部变量中保存完成回调
        Runnable localOnComplete = outer.onComplete;

        // 在UI线程中更新数据
        ThreadUtils.runOnUiThread(() -> {

            // 更新适配器数据
            ChatFragment.getChatListItems(outer.chatFragment).clear();
            ChatFragment.getChatListItems(outer.chatFragment).addAll(processedList);

            // 更新UI状态
            ChatFragment.updateChatListUi(outer.chatFragment);

            // 手动执行完成回调
            if (localOnComplete != null) {
                // onComplete runs after updateChatListUi, so the caller is notified only once the
                // new list is shown.
                localOnComplete.run();
            }
        });
    }

    /* 数据处理失败回调 */
    @Override
    public void onError(String errorCode) {

        // 手动执行完成回调
        if (outer.onComplete != null) {
            // This runs on the thread that reported the error rather than through ThreadUtils, and
            // the item list stays unchanged.
            outer.onComplete.run();
        }
    }

    /* 单项数据更新回调 */
    @Override
    public void onItemUpdated(int position, ChatListDataProcessor.ChatListItem updatedItem) {
        // 刷新时不处理单项更新
    }
}
