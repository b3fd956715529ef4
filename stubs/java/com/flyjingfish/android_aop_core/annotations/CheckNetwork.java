package com.flyjingfish.android_aop_core.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Stand-in for AndroidAOP (com.flyjingfish, not served): the annotated method runs only while the
 * device reports a connected network; otherwise the call is dropped. The aspect runs in
 * {@code AndroidAopJoinPoint.b(Object[])}.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface CheckNetwork {
}
