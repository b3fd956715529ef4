package com.gardera.daxin.ui_im.adapter;

import android.view.View;

import io.openim.android.sdk.models.ConversationInfo;

/**
 * Routes a click to one of two static handlers on ChatListAdapter.ViewHolder: type 0 goes to c,
 * any other value goes to d.
 */
public final class ChatListClickListener implements View.OnClickListener {
    public final int type;
    public final ChatListAdapter.ViewHolder holder;
    public final ConversationInfo info;

    public ChatListClickListener(ChatListAdapter.ViewHolder viewHolder, ConversationInfo conversationInfo, int type) {
        this.type = type;
        this.holder = viewHolder;
        this.info = conversationInfo;
    }

    @Override
    public final void onClick(View view) {
        switch (this.type) {
            case 0:
                ChatListAdapter.ViewHolder.c(this.holder, this.info, view);
                break;
            // Every nonzero type, including unexpected ones, falls through to d.
            default:
                ChatListAdapter.ViewHolder.d(this.holder, this.info, view);
                break;
        }
    }
}
