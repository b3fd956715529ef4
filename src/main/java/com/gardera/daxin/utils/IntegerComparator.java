/*
 * Adapts DataProcessor.compareIntegers to a raw Comparator for sorting Integer values; any other
 * element type throws ClassCastException.
 */
package com.gardera.daxin.utils;

import java.util.Comparator;

public final class IntegerComparator implements Comparator {
    @Override // java.util.Comparator
    public final int compare(Object obj, Object obj2) {
        return DataProcessor.compareIntegers((Integer) obj, (Integer) obj2);
    }
}
