package com.gardera.daxin.ui_im.fragment;

import io.openim.android.sdk.models.UserInfo;

import java.util.Map;
import java.util.function.Consumer;

/**
 * Passes map and each accepted UserInfo to a helper. Type 0 uses the ContactListHttpListener one,
 * and any other value the FriendFragment one.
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
                ContactListHttpListener.setExtraFromMap(map, (UserInfo) obj);
                return;
            default:
                FriendFragment.applyExtra(map, (UserInfo) obj);
                return;
        }
    }
}
