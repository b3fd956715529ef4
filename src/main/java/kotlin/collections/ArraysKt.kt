/*
 * Top-level wrappers that forward to standard array operations: range copies with copyInto, fill,
 * null filtering, indexOf, bracketed or masked joining, and sorting into a new list. Each function
 * touches only its arguments and returns the library result unchanged.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_PARAMETER_TYPE")

package kotlin.collections

import java.io.Serializable

import kotlinx.coroutines.internal.Symbol

/**
 * Copies source indices startIndex until endIndex to destination from destinationOffset: start 2,
 * end 5, offset 1 writes source[2..4] into destination[1..3]; ranges that do not fit throw
 * IndexOutOfBoundsException.
 */
public fun j(destinationOffset: Int, startIndex: Int, source: IntArray, destination: IntArray, endIndex: Int) {
    source.copyInto(destination, destinationOffset, startIndex, endIndex)
}

public fun k(source: CharArray, destination: CharArray, startIndex: Int, endIndex: Int) {
    // The copy always lands at destination index 0.
    source.copyInto(destination, 0, startIndex, endIndex)
}

public fun l(source: LongArray, destination: LongArray, destinationOffset: Int, startIndex: Int, endIndex: Int) {
    source.copyInto(destination, destinationOffset, startIndex, endIndex)
}

public fun m(source: Array<Any?>, destination: Array<Any?>, destinationOffset: Int, startIndex: Int, endIndex: Int) {
    source.copyInto(destination, destinationOffset, startIndex, endIndex)
}

public fun n(source: ShortArray, destination: ShortArray, destinationOffset: Int, startIndex: Int, endIndex: Int) {
    source.copyInto(destination, destinationOffset, startIndex, endIndex)
}

public fun o(source: ByteArray, startIndex: Int, endIndex: Int, destination: ByteArray) {
    source.copyInto(destination, startIndex = startIndex, endIndex = endIndex)
}

public fun p(source: Array<Any?>, destination: Array<Any?>) {
    // Copies the whole source to the front of destination, which must be at least as long.
    source.copyInto(destination)
}

public fun q(value: Float, array: FloatArray) {
    array.fill(value)
}

public fun r(array: IntArray) {
    array.fill(-1)
}

public fun s(array: Array<Any?>, symbol: Symbol) {
    array.fill(symbol)
}

public fun t(array: Array<Any?>, destination: ArrayList<Any>) {
    // Nulls are skipped and the rest are appended in order to destination.
    array.filterNotNullTo(destination)
}

/**
 * Returns the index of the first match by equals, or -1 when absent.
 */
public fun u(array: Array<Any?>, element: Serializable): Int = array.indexOf(element)

public fun v(array: Array<Any?>, builder: StringBuilder, transform: Function1<Any?, CharSequence>?) {
    // With the default separator and a null transform, [1, null] becomes "<1, null>".
    array.joinTo(builder, prefix = "<", postfix = ">", transform = transform)
}

// Each set bit of defaultMask makes joinToString use its own default for that argument.
public fun w(
    array: ByteArray,
    separator: String?,
    prefix: String?,
    postfix: String?,
    limit: Int,
    transform: Function1<Byte, CharSequence>?,
    defaultMask: Int,
): String {
    // Bit 1 picks ", ", bits 2 and 4 the empty prefix and postfix, bit 8 limit -1 and bit 32 a
    // null transform; a cleared bit for separator, prefix or postfix needs a non-null value, since
    // !! throws on null.
    return array.joinToString(
        if (defaultMask and 1 != 0) ", " else separator!!,
        if (defaultMask and 2 != 0) "" else prefix!!,
        if (defaultMask and 4 != 0) "" else postfix!!,
        if (defaultMask and 8 != 0) -1 else limit,
        if (defaultMask and 16 != 0) "..." else throw NullPointerException(),
        if (defaultMask and 32 != 0) null else transform,
    )
}

// Each set bit of defaultMask makes joinToString use its own default for that argument.
public fun x(
    array: Array<Any?>,
    separator: String?,
    prefix: String?,
    postfix: String?,
    transform: Function1<Any?, CharSequence>?,
    defaultMask: Int,
): String {
    return array.joinToString(
        if (defaultMask and 1 != 0) ", " else separator!!,
        if (defaultMask and 2 != 0) "" else prefix!!,
        if (defaultMask and 4 != 0) "" else postfix!!,
        if (defaultMask and 8 != 0) -1 else 0,
        if (defaultMask and 16 != 0) "..." else throw NullPointerException(),
        if (defaultMask and 32 != 0) null else transform,
    )
}

/**
 * The array is left unchanged; the sort is stable, so equal elements keep their order.
 */
public fun y(array: Array<Any?>, comparator: Comparator<Any?>): List<Any?> = array.sortedWith(comparator)
