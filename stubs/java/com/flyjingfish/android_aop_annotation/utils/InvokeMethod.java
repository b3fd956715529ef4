package com.flyjingfish.android_aop_annotation.utils;

/**
 * Stand-in for AndroidAOP (com.flyjingfish, not served): the generated invoker that calls a join
 * point's original method body ({@code Xxx$Invoke<hash>} classes implement it).
 */
public interface InvokeMethod {

    /** Calls the original body on {@code target} with {@code args}; returns its result or null. */
    Object invoke(Object target, Object[] args);
}
