package com.flyjingfish.android_aop_annotation;

/**
 * Stand-in for AndroidAOP (com.flyjingfish, not served): unboxing helpers used by the generated
 * invokers, which receive every argument as an Object.
 */
public final class Conversions {

    private Conversions() {
    }

    /** Unboxes an int argument (an Integer or any other Number). */
    public static int b(Object value) {
        return ((Number) value).intValue();
    }
}
