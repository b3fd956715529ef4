/*
 * Runnable that ChatListChangeCallback posts 500 ms after a single-row update; run() reaches the
 * fragment through that callback and ends the chat list loading state.
 */
package com.gardera.daxin.ui_im.fragment;

/**********************************
 * 会话变化后的延迟处理
 * 
 * 在单项会话更新后延迟结束列表加载状态
 * 
 **********************************/
class ChatListChangeDelayedRefresh implements Runnable {

    final ChatListChangeCallback outer;

    public ChatListChangeDelayedRefresh(ChatListChangeCallback outer) {
        this.outer = outer;
    }

    /* 隐藏加载视图并完成刷新流程 */
    @Override
    public void run() {
        ChatFragment.finishChatListLoading(outer.chatFragment);
    }
}
