package com.flyjingfish.android_aop_annotation.aop_anno;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Stand-in for AndroidAOP (com.flyjingfish, not served): marks a woven method whose name must
 * survive shrinking, because a join point reaches it by that name.
 */
@Retention(RetentionPolicy.CLASS)
@Target(ElementType.METHOD)
public @interface AopKeep {

    /** The names kept. */
    String[] keepName() default {};
}
