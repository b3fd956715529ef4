/*
 * Top-level wrappers over standard collection functions: in-place filtering and adding, single,
 * first and last lookups, sorting, slicing, conversion to arrays and sets, set algebra, zipping,
 * binary search and masked joining. Most return new collections, but A, c, d, e, o and z change a
 * collection passed in, s appends to a builder, and g returns a view.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package kotlin.collections

import java.util.EnumSet

import kotlin.reflect.jvm.internal.impl.utils.SmartList

import okio.ByteString

public fun <E : Enum<E>> A(set: EnumSet<E>, predicate: Function1<E, Boolean>) {
    // Keeps only elements for which predicate returns true, removing the rest from set.
    set.retainAll(predicate)
}

/**
 * Throws NoSuchElementException when empty and IllegalArgumentException with more than one
 * element.
 */
public fun <T> B(collection: Collection<T>): T = collection.single()

/**
 * Returns null for both the empty and the multi-element case.
 */
public fun <T> C(collection: Collection<T>): T? = collection.singleOrNull()

public fun <T : Comparable<T>> D(list: List<T>): List<T> = list.sorted()

/**
 * A negative count throws IllegalArgumentException; a count past the size returns the whole list.
 */
public fun <T> E(count: Int, list: List<T>): List<T> = list.take(count)

public fun F(list: List<Boolean>): BooleanArray = list.toBooleanArray()

public fun <T> G(list: List<T>): HashSet<T> = list.toHashSet()

public fun H(list: ArrayList<Int>): IntArray = list.toIntArray()

public fun <T> I(collection: Collection<T>): Set<T> = collection.toMutableSet()

public fun <T> J(set: Set<T>, other: Set<T>): Set<T> = set.union(other)

public fun <T> K(list: List<T>): Iterable<IndexedValue<T>> = list.withIndex()

/**
 * Stops at the shorter input: [a, b, c] with [1, 2] gives [(a, 1), (b, 2)].
 */
public fun <T, R> L(iterable: Iterable<T>, other: Collection<R>): List<Pair<T, R>> = iterable.zip(other)

public fun <T> c(elements: Iterable<T>, collection: MutableCollection<in T>) {
    collection.addAll(elements)
}

public fun <T> d(collection: MutableCollection<in T>, sequence: Sequence<T>) {
    collection.addAll(sequence)
}

public fun <T> e(list: SmartList<T>, elements: Array<out T>) {
    list.addAll(elements)
}

public fun <T> f(collection: Collection<T>, predicate: Function1<T, Boolean>): Boolean = collection.all(predicate)

/**
 * Writes through: changes to the reversed view change list.
 */
public fun <T> g(list: ArrayList<T>): MutableList<T> = list.asReversed()

/**
 * list must be sorted ascending; a missing element returns minus the insertion point minus one, so
 * [a, c] searched for b gives -2.
 */
public fun h(list: List<ByteString>, element: ByteString): Int = list.binarySearch(element)

/**
 * Returns the actual size for a Collection, else 10.
 */
public fun <T> i(iterable: Iterable<T>): Int = iterable.collectionSizeOrDefault(10)

public fun j(element: Any?, collection: Collection<Any?>): Boolean = collection.contains(element)

public fun <T> k(count: Int, list: List<T>): List<T> = list.drop(count)

public fun <T> l(list: List<T>): List<T> = list.dropLast(1)

public fun <R> m(type: Class<R>, list: List<*>): List<R> = list.filterIsInstance(type)

public fun <T : Any> n(collection: Collection<T?>): List<T> = collection.filterNotNull()

public fun <T : Any> o(set: Set<T?>, destination: ArrayList<T>) {
    set.filterNotNullTo(destination)
}

public fun <T> p(collection: Collection<T>): T = collection.first()

public fun <T> q(list: ArrayList<Iterable<T>>): List<T> = list.flatten()

public fun <T> r(set: Set<T>, other: Set<T>): Set<T> = set.intersect(other)

// Each set bit of defaultMask makes joinTo use its own default for that argument.
public fun <T> s(
    collection: Collection<T>,
    builder: StringBuilder,
    separator: String?,
    prefix: String?,
    postfix: String?,
    transform: Function1<T, CharSequence>?,
    defaultMask: Int,
): Appendable {
    // Bits are shifted one place here: 2 for separator through 64 for transform.
    return collection.joinTo(
        builder,
        if (defaultMask and 2 != 0) ", " else separator!!,
        if (defaultMask and 4 != 0) "" else prefix!!,
        if (defaultMask and 8 != 0) "" else postfix!!,
        if (defaultMask and 16 != 0) -1 else 0,
        if (defaultMask and 32 != 0) "..." else throw NullPointerException(),
        if (defaultMask and 64 != 0) null else transform,
    )
}

// Each set bit of defaultMask makes joinToString use its own default for that argument.
public fun <T> t(
    iterable: Iterable<T>,
    separator: String?,
    prefix: String?,
    postfix: String?,
    transform: Function1<T, CharSequence>?,
    defaultMask: Int,
): String {
    return iterable.joinToString(
        if (defaultMask and 1 != 0) ", " else separator!!,
        if (defaultMask and 2 != 0) "" else prefix!!,
        if (defaultMask and 4 != 0) "" else postfix!!,
        if (defaultMask and 8 != 0) -1 else 0,
        if (defaultMask and 16 != 0) "..." else throw NullPointerException(),
        if (defaultMask and 32 != 0) null else transform,
    )
}

public fun <T> u(collection: Collection<T>): T = collection.last()

public fun <T> v(collection: Collection<T>): T? = collection.lastOrNull()

public fun <T, R> w(collection: Collection<T>, transform: Function1<T, R>): List<R> = collection.map(transform)

public fun <T : Comparable<T>> x(list: ArrayList<T>): T? = list.minOrNull()

/**
 * Removes only the first element equal to "value": ["value", 1, "value"] gives [1, "value"].
 */
public fun y(iterable: Iterable<Any?>): List<Any?> = iterable.minus("value")

public fun <T> z(list: ArrayList<T>) {
    // An empty list is left as is, with no exception.
    list.removeLastOrNull()
}
