/*
 * Routes a row click to one of two holder actions picked by type: 0 shows coupon help on a red
 * coupon row, and any other value opens a chat from a chat list row.
 */
package com.gardera.daxin.ui_im.adapter;

import android.view.View;

import com.gardera.daxin.app.AppAdapter;
import com.gardera.daxin.http.api_im.redPacket.CouponListApi;
import com.gardera.daxin.utils.ChatListDataProcessor;

public final class HolderClickListener implements View.OnClickListener {
    public final int type;
    public final AppAdapter.AppViewHolder holder;
    public final Object data;

    public HolderClickListener(AppAdapter.AppViewHolder appViewHolder, Object obj, int type) {
        this.type = type;
        this.holder = appViewHolder;
        this.data = obj;
    }

    @Override
    public final void onClick(View view) {
        // The holder and data are cast according to type, so the caller must pair them to match
        // it, or the click throws ClassCastException.
        switch (this.type) {
            case 0:
                ((RedCouponAdapter.ViewHolder) this.holder).showCouponHelp((CouponListApi.CouponsRecord) this.data);
                break;
            default:
                ((ChatListAdapter.ViewHolder) this.holder).openChat((ChatListDataProcessor.ChatListItem) this.data);
                break;
        }
    }
}
