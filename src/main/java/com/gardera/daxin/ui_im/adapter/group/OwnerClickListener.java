/*
 * Click listener for GroupInfoAdapter.OwnerViewHolder that stores a holder and a member bean. On
 * click, kind picks one of two static methods on that holder class: 0 calls a, and any other value
 * calls b.
 */
package com.gardera.daxin.ui_im.adapter.group;

import android.view.View;

import com.gardera.daxin.http.api_im.group.GetMembersInfoApi;

public final class OwnerClickListener implements View.OnClickListener {
    public final int kind;
    public final GroupInfoAdapter.OwnerViewHolder holder;
    public final GetMembersInfoApi.Bean bean;

    public OwnerClickListener(GroupInfoAdapter.OwnerViewHolder ownerViewHolder, GetMembersInfoApi.Bean bean, int i) {
        this.kind = i;
        this.holder = ownerViewHolder;
        this.bean = bean;
    }

    @Override
    public final void onClick(View view) {
        // Only 0 is handled specially; every other kind goes to the default case.
        switch (kind) {
            case 0:
                GroupInfoAdapter.OwnerViewHolder.a(holder, bean, view);
                return;
            default:
                GroupInfoAdapter.OwnerViewHolder.b(holder, bean, view);
                return;
        }
    }
}
