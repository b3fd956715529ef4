/*
 * Shares one Runnable among three deferred list actions by keeping target and item as Object and
 * casting them in run() according to the selector. The typed three-argument constructor fixes the
 * selector at 0, while the four-argument one accepts any selector, so its caller must supply
 * objects that match the branch.
 */
package com.gardera.daxin.ui_im.fragment;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.gardera.daxin.app.AppFragment;
import com.gardera.daxin.utils.ChatListDataProcessor;

public final class ChatListRunnable implements Runnable {
    public final int type;
    public final Object target;
    public final Object item;
    public final int position;

    /**
     * This constructor always yields type 0, so target is a ChatFragment and item a ChatListItem:
     * the guide is laid over that row.
     */
    public ChatListRunnable(ChatFragment target, int position, ChatListDataProcessor.ChatListItem item) {
        this.type = 0;
        this.target = target;
        this.position = position;
        this.item = item;
    }

    /**
     * Branch 0 needs a ChatFragment and a ChatListItem, 1 a ChatFragment and a String, and any
     * other value a ContactFragment and a LinearLayoutManager. A mismatch throws
     * ClassCastException only when run() executes. The position passes through in every branch.
     */
    public ChatListRunnable(AppFragment fragment, Object item, int position, int type) {
        this.type = type;
        this.target = fragment;
        this.item = item;
        this.position = position;
    }

    @Override
    public final void run() {
        switch (type) {
            case 0:
                ChatFragment chatFragment = (ChatFragment) this.target;
                ChatListDataProcessor.ChatListItem item = (ChatListDataProcessor.ChatListItem) this.item;
                ChatFragment.showGuideOnItem(chatFragment, position, item);
                return;
            case 1:
                ChatFragment.retryShowGuideStep((ChatFragment) this.target, (String) this.item, position);
                return;
            default:
                ContactFragment.scrollItemIntoView((ContactFragment) this.target, (LinearLayoutManager) this.item, position);
                return;
        }
    }
}
