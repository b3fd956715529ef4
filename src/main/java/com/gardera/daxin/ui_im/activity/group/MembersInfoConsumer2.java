/*
 * Acts as a Consumer that receives a GetMembersInfoApi.Bean and forwards it, together with the
 * stored OnBase listener and map, to one of two handlers. The kind value picks GroupInfoActivity$6
 * or GroupManagerActivity$5, and base is cast to match.
 */
package com.gardera.daxin.ui_im.activity.group;

import com.gardera.daxin.http.api_im.group.GetMembersInfoApi;

import io.openim.android.sdk.listener.OnBase;

import java.util.Map;
import java.util.function.Consumer;

/**
 * Passes a members info result, together with the map, to the callback selected by {@code kind}.
 */
public final class MembersInfoConsumer2 implements Consumer {
    public final Map map;

    public final OnBase base;

    public final int kind;

    public MembersInfoConsumer2(final OnBase base, final Map map, final int kind) {
        this.kind = kind;
        this.base = base;
        this.map = map;
    }

    @Override
    public final void accept(final Object value) {
        switch (this.kind) {
            case 0:

                GroupInfoActivity$6.applyMembersInfo((GroupInfoActivity$6) this.base, this.map, (GetMembersInfoApi.Bean) value);
                break;

            default:
                GroupManagerActivity$5.applyOnlineStatus((GroupManagerActivity$5) this.base, this.map, (GetMembersInfoApi.Bean) value);
        }
    }
}
