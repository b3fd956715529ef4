/*
 * One click listener shared by three holder types. kind chooses which holder class's static method
 * a receives the stored holder, bean and clicked view: 0 goes to AiHistoryAdapter.HeaderViewHolder
 * with a DateGroup, 1 goes to GroupInfoAdapter.AdminViewHolder, and any other value goes to
 * GroupManagerAdapter.OwnerViewHolder, both of the latter with a GetMembersInfoApi.Bean. The
 * holder and bean must match the kind given at construction, or the casts throw ClassCastException
 * when the view is clicked.
 */
package com.gardera.daxin.ui_im.adapter.group;

import android.view.View;

import com.gardera.daxin.app.AppAdapter;
import com.gardera.daxin.http.api_im.group.GetMembersInfoApi;
import com.gardera.daxin.ui_im.DB.DateGroup;

public final class HolderClickListener implements View.OnClickListener{
    public final AppAdapter.AppViewHolder holder;
    public final Object bean;
    public final int kind;
    public HolderClickListener(AppAdapter.AppViewHolder appViewHolder, Object obj, int i) {
        this.kind = i;
        this.holder = appViewHolder;
        this.bean = obj;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                // Each case returns right after dispatching, so only one handler runs per click.
                AiHistoryAdapter.HeaderViewHolder.a((AiHistoryAdapter.HeaderViewHolder) this.holder, (DateGroup) this.bean, view);
                return;
            case 1:
                GroupInfoAdapter.AdminViewHolder.a((GroupInfoAdapter.AdminViewHolder) this.holder, (GetMembersInfoApi.Bean) this.bean, view);
                return;
            default:
                GroupManagerAdapter.OwnerViewHolder.a((GroupManagerAdapter.OwnerViewHolder) this.holder, (GetMembersInfoApi.Bean) this.bean, view);
                return;
        }
    }
}
