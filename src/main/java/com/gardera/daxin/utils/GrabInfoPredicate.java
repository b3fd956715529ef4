/*
 * Turns one of seven DataProcessor matchers into a raw Predicate that tests candidate
 * GrabInfoModel items against a fixed reference model, for calls such as stream filter or
 * removeIf. The reference model is always passed first and the tested object second.
 */
package com.gardera.daxin.utils;

import java.util.function.Predicate;

public final class GrabInfoPredicate implements Predicate {
    public final int variant;
    /**
     * Reference model that every tested item is compared with.
     */
    public final DataProcessor.GrabInfoModel model;

    public GrabInfoPredicate(DataProcessor.GrabInfoModel grabInfoModel, int i) {
        this.variant = i;
        this.model = grabInfoModel;
    }

    @Override // java.util.function.Predicate
    public final boolean test(Object obj) {
        // Variants 0 to 5 each pick a specific matcher, and any other value uses
        // matchesStatusRecord. Every branch casts the argument, so a non-GrabInfoModel input
        // throws ClassCastException.
        switch (this.variant) {
            case 0:
                return DataProcessor.matchesGrabInfo(this.model, (DataProcessor.GrabInfoModel) obj);
            case 1:
                return DataProcessor.matchesGrabUser(this.model, (DataProcessor.GrabInfoModel) obj);
            case 2:
                return DataProcessor.matchesGrabRecord(this.model, (DataProcessor.GrabInfoModel) obj);
            case 3:
                return DataProcessor.matchesGrabEntry(this.model, (DataProcessor.GrabInfoModel) obj);
            case 4:
                return DataProcessor.matchesGrabItem(this.model, (DataProcessor.GrabInfoModel) obj);
            case 5:
                return DataProcessor.RedPacketFullStatus.matchesStatusUser(this.model, (DataProcessor.GrabInfoModel) obj);
            default:
                return DataProcessor.RedPacketFullStatus.matchesStatusRecord(this.model, (DataProcessor.GrabInfoModel) obj);
        }
    }
}
