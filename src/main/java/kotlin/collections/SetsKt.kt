/*
 * Set difference and union wrappers that return new sets and leave their inputs unchanged, so {1,
 * 2, 3} minus {2} gives {1, 3}.
 */
package kotlin.collections

import kotlin.reflect.jvm.internal.impl.load.java.AnnotationQualifierApplicabilityType

public fun <T> a(set: Set<T>, elements: Set<T>): Set<T> = set.minus(elements)

public fun b(
    set: Set<AnnotationQualifierApplicabilityType>,
    element: AnnotationQualifierApplicabilityType,
): Set<AnnotationQualifierApplicabilityType> = set.minus(element)

public fun <T> c(set: Set<T>, elements: Collection<T>): Set<T> = set.plus(elements)
