/*
 * Adapts ConversationStatusCache.mergeStatus to a raw BiFunction; both arguments are cast to
 * Integer, so any other type throws ClassCastException.
 */
package com.gardera.daxin.utils;

import java.util.function.BiFunction;

public final class ConversationStatusMerger implements BiFunction {
    @Override // java.util.function.BiFunction
    public final Object apply(Object obj, Object obj2) {
        return DataProcessor.ConversationStatusCache.mergeStatus((Integer) obj, (Integer) obj2);
    }
}
