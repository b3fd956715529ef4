package com.gardera.daxin.ui_im.fragment;

import io.openim.android.sdk.models.UserInfo;

import java.util.Map;
import java.util.function.Consumer;

/**
 * Passes map and each accepted UserInfo to a helper. Type 0 uses the ContactFragment one, and any
 * other value the FriendFragment one.
 */
public final class MapConsumer implements Consumer {
    public final int type;
    public final Map map;

    public MapConsumer(int type, Map map) {
        this.type = type;
        this.map = map;
    }

    @Override
    public final void accept(Object obj) {
        switch (type) {
            case 0:
                ContactFragment$6$1.setExtraFromMap(map, (UserInfo) obj);
                return;
            default:
                FriendFragment$2$1.applyExtra(map, (UserInfo) obj);
                return;
        }
    }
}
