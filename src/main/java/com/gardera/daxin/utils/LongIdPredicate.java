/*
 * Adapts DataProcessor.isValidLongId to a raw Predicate over Long values, for filtering
 * collections of ids.
 */
package com.gardera.daxin.utils;

import java.util.function.Predicate;

public final class LongIdPredicate implements Predicate {
    @Override // java.util.function.Predicate
    public final boolean test(Object obj) {
        return DataProcessor.isValidLongId((Long) obj);
    }
}
