/*
 * Hands each accepted GetMembersInfoApi.Bean, together with three maps captured at construction,
 * to a static applyMemberExtras helper chosen by kind. Kind 0 uses AddAdminActivity$6, kind 1 uses
 * GroupInfoActivity$4, and any other value uses GroupManagerActivity$3.
 */
package com.gardera.daxin.ui_im.activity.group;

import com.gardera.daxin.http.api_im.group.GetMembersInfoApi;

import java.util.Map;
import java.util.function.Consumer;

public final class MembersInfoConsumer implements Consumer {
    public final int kind;
    public final Map firstMap;
    public final Map secondMap;
    public final Map thirdMap;

    /**
     * Unlike MemberInfoConsumer, the kind comes last here. The maps are held by reference, not
     * copied, so whatever the helper writes into them lands in the caller's maps.
     */
    public MembersInfoConsumer(Map map, Map map2, Map map3, int i) {
        this.kind = i;
        this.firstMap = map;
        this.secondMap = map2;
        this.thirdMap = map3;
    }

    @Override
    public final void accept(Object obj) {
        switch (this.kind) {
            case 0:
                AddAdminActivity$6.applyMemberExtras(this.firstMap, this.secondMap, this.thirdMap, (GetMembersInfoApi.Bean) obj);
                return;
            case 1:
                GroupInfoActivity$4.applyMemberExtras(this.firstMap, this.secondMap, this.thirdMap, (GetMembersInfoApi.Bean) obj);
                return;
            default:
                GroupManagerActivity$3.applyMemberExtras(this.firstMap, this.secondMap, this.thirdMap, (GetMembersInfoApi.Bean) obj);
                return;
        }
    }
}
