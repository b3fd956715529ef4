/*
 * Bundles six single-argument mappings behind one raw Function. The variant chosen at construction
 * selects the mapping, so stream map calls can share one class.
 */
package com.gardera.daxin.utils;

import java.util.function.Function;

public final class ValueMapper implements Function {
    public final int variant;

    public ValueMapper(int i) {
        this.variant = i;
    }

    @Override // java.util.function.Function
    public final Object apply(Object obj) {
        // Each case casts to its own input type: Integer for 0, 2, 3 and the default,
        // GrabInfoModel for 1, String for 4. A wrong type throws ClassCastException.
        switch (this.variant) {
            case 0:
                return DataProcessor.ConversationStatusCache.mapStatus((Integer) obj);
            case 1:
                return ((DataProcessor.GrabInfoModel) obj).getGradUserId();
            case 2:
                return DataProcessor.mapInteger((Integer) obj);
            case 3:
                return DataProcessor.convertInteger((Integer) obj);
            case 4:
                return DataProcessor.mapString((String) obj);
            default:
                return NotificationUtils.mapNotificationId((Integer) obj);
        }
    }
}
