package com.gardera.daxin.ui_im.adapter;

import android.view.View;

import io.openim.android.sdk.models.ConversationInfo;

/**
 * Avatar click of a chat list row: type 0 opens the contact page (single chat), any other value
 * opens the group page.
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
                this.holder.openContact(this.info);
                break;
            // Every nonzero type, including unexpected ones, opens the group page.
            default:
                this.holder.openGroup(this.info);
                break;
        }
    }
}
