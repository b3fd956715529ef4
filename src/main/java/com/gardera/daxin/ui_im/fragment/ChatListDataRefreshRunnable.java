/*
 * Runnable that ChatListDataCallback posts 500 ms after installing a new list; run() reaches the
 * fragment through that callback and ends the chat list loading state.
 */
package com.gardera.daxin.ui_im.fragment;

/**********************************
 * 新会话数据刷新延迟处理
 * 
 * 在新会话数据加载后延迟结束列表加载状态
 * 
 **********************************/
class ChatListDataRefreshRunnable implements Runnable {

    /*********** 外部类引用 **********/
    
    /* 外部数据回调接口，用于与会话数据层交互 */
    final ChatListDataCallback outer;

    public ChatListDataRefreshRunnable(ChatListDataCallback outer) {
        this.outer = outer;
    }

    /*********** 延迟刷新处理 **********/
    
    /* 执行延迟刷新操作的主逻辑 */
    @Override
    public void run() {
        ChatFragment.finishChatListLoading(outer.chatFragment);
    }
}
