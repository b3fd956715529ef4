package com.flyjingfish.android_aop_core.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Stand-in for AndroidAOP (com.flyjingfish, not served): a call to the annotated method that comes
 * within {@link #value()} milliseconds of the last accepted call on the same join point is dropped.
 * The aspect runs in {@code AndroidAopJoinPoint.b(Object[])}.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface SingleClick {

    /** The interval in milliseconds. */
    long value() default 1000L;
}
