package com.gardera.daxin.ui_im.activity.chat;

import com.gardera.daxin.http.api_im.redPacket.RedPacketInfApi;

import java.util.HashMap;
import java.util.function.Consumer;

/**
 * Each RedPacketInfApi.RedPacketRecord goes, together with both maps, to DiceDescActivity$3 for
 * kind 0 or to RedPacketDescActivity$6 otherwise. The maps are stored as given, so the lambdas
 * fill the caller's maps.
 */
public final class RedPacketRecordConsumer implements Consumer {
    // 1. declare the selector and the captured maps
    public final int kind;
    public final HashMap firstMap;
    public final HashMap secondMap;

    // 2. the constructor stores them
    public RedPacketRecordConsumer(HashMap firstMap, HashMap secondMap, int kind) {
        this.kind = kind;
        this.firstMap = firstMap;
        this.secondMap = secondMap;
    }

    // 3. pass them to the lambda body chosen by the selector
    @Override
    public final void accept(Object obj) {
        switch (kind) {
            case 0: {
                DiceDescActivity$3.lambda$loadVipList$3(firstMap, secondMap, (RedPacketInfApi.RedPacketRecord) obj);
                break;
            }
            default: {
                RedPacketDescActivity$6.lambda$loadVipMapDirect$6(firstMap, secondMap, (RedPacketInfApi.RedPacketRecord) obj);
            }
        }
    }
}
