/*
 * Handles the SDK's answer to a conversation list refresh. On success the list goes to the
 * fragment's processor with a ConversationListRefreshProcessCallback, which runs onComplete once
 * the result is installed. On error onComplete runs straight away. onComplete may be null, and
 * each call to it is guarded.
 */
package com.gardera.daxin.ui_im.fragment;

import io.openim.android.sdk.listener.OnBase;
import io.openim.android.sdk.models.ConversationInfo;

import java.util.List;

/**********************************
 * 会话列表刷新回调
 * 
 * 专门处理会话列表刷新时的数据更新和UI刷新
 * 实现刷新完成后的状态管理和回调执行
 * 
 **********************************/
class ConversationListRefreshCallback implements OnBase<List<ConversationInfo>> {

    /*********** 外部类引用 **********/

    /* 关联的会话列表Fragment实例，用于访问UI组件和数据 */
    final ChatFragment chatFragment;

    /* 刷新完成后的回调接口 */
    final Runnable onComplete;

    /***********
     * 构造函数，初始化必要的外部依赖
     *
     * @param chatFragment 会话列表Fragment实例
     * @param onComplete   刷新完成后的回调接口
     */
    public ConversationListRefreshCallback(ChatFragment chatFragment, Runnable onComplete) {
        this.chatFragment = chatFragment;
        this.onComplete = onComplete;
    }

    /*********** 数据刷新回调实现 **********/

    /* 数据刷新失败处理 */
    @Override
    public void onError(int code, String error) {

        // 执行完成回调
        if (onComplete != null) {
            // A failure skips processing and leaves the current list as it is; the caller is only
            // told that the refresh ended.
            onComplete.run();
        }
    }

    /* 数据刷新成功处理 */
    @Override
    public void onSuccess(List<ConversationInfo> conversationInfos) {

        // 使用数据处理器处理刷新的会话列表数据
        ChatFragment.getListProcessor(chatFragment).processConversationList(conversationInfos,
                new ConversationListRefreshProcessCallback(this));
    }
}
