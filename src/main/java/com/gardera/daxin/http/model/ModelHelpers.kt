/*
 * Groups Java-callable static helpers that each wrap one small step. Some append a value to a
 * caller's StringBuilder, then show it in a TextView or log it through LogUtil.e. Others attach an
 * API object to a PostRequest, invoke an untyped lambda on one array element read as its unsigned
 * type, or store fresh lists in maps. The last group dismisses a dialog before building an H5 URL
 * from LoginLogic's base. Builders passed in are mutated and keep their earlier text, so each call
 * appends after it, and the object holds no state of its own.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_FUNCTION_RETURN_TYPE")

package com.gardera.daxin.http.model

import android.app.Dialog
import android.content.res.TypedArray
import android.media.MediaDrm
import android.media.MediaMetadataRetriever
import android.widget.TextView

import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustEvent
import com.hjq.http.request.HttpRequest
import com.hjq.http.request.PostRequest
import com.hjq.permissions.XXPermissions
import com.gardera.daxin.app.AppApplication
import com.gardera.daxin.http.api_im.InfApi
import com.gardera.daxin.http.api_im.InitializeApi
import com.gardera.daxin.other.PermissionInterceptor
import com.gardera.daxin.ui_im.entity.EX
import com.gardera.daxin.ui_im.logic.LoginLogic
import com.gardera.daxin.utils.IMTimeUtils
import com.gardera.daxin.utils.LogUtil

import java.util.concurrent.ExecutorService
import java.util.concurrent.ForkJoinPool
import java.util.concurrent.TimeUnit

import kotlin.KotlinNothingValueException
import kotlin.reflect.jvm.internal.impl.metadata.deserialization.Flags
import kotlin.reflect.jvm.internal.impl.name.FqName
import kotlin.reflect.jvm.internal.impl.name.Name
import kotlin.reflect.jvm.internal.impl.types.model.SimpleTypeMarker

import kotlinx.coroutines.flow.noImpl
import kotlinx.serialization.json.JsonElement

object ModelHelpers {

    /**
     * The view shows the whole builder, not just the VIP value: a builder holding "Level " with
     * vip 3 gives "Level 3", and the builder keeps that text for later appends.
     */
    @JvmStatic
    fun appendVipToView(ex: EX, builder: StringBuilder, view: TextView) {
        builder.append(ex.vip)
        view.text = builder.toString()
    }

    @JvmStatic
    fun checkedLength(
        sequence: CharSequence,
        sequenceName: String,
        function: Function1<*, *>,
        functionName: String,
    ): Int = sequence.length

    /**
     * i is reinterpreted bit for bit, so negatives wrap: 5u plus -1 adds 4294967295u, and UInt
     * addition wraps modulo 2^32 to give 4u.
     */
    @JvmStatic
    fun addToUInt(ui: UInt, i: Int): UInt = ui + i.toUInt()

    /**
     * Uses the inclusive end: 0..9 with 3 gives 12, and Int overflow wraps silently.
     */
    @JvmStatic
    fun addToRangeEnd(range: IntRange, i: Int): Int = range.endInclusive + i

    @JvmStatic
    fun applyInitApi(request: PostRequest): HttpRequest {
        // A new InitializeApi object is created on every call.
        return request.api(InitializeApi())
    }

    @JvmStatic
    fun withPermissionInterceptor(permissions: XXPermissions): XXPermissions {
        return permissions.interceptor(PermissionInterceptor())
    }

    @JvmStatic
    fun invokeOnCharAt(sequence: CharSequence, index: Int, function: Function1<*, *>): Any? {
        // The cast is unchecked, so a lambda taking a type other than Char fails with
        // ClassCastException when invoked; index must lie in 0 until sequence.length.
        return (function as Function1<Char, Any?>).invoke(sequence[index])
    }

    @JvmStatic
    fun invokeOnUByteElement(bytes: ByteArray, index: Int, function: Function1<*, *>): Any? {
        // The array is viewed as unsigned without copying, so a stored byte -1 reaches the lambda
        // as 255.
        return (function as Function1<UByte, Any?>).invoke(bytes.asUByteArray()[index])
    }

    @JvmStatic
    fun invokeOnUIntElement(ints: IntArray, index: Int, function: Function1<*, *>): Any? {
        // Same view as the byte case: an element -1 is passed as 4294967295u.
        return (function as Function1<UInt, Any?>).invoke(ints.asUIntArray()[index])
    }

    @JvmStatic
    fun invokeOnULongElement(longs: LongArray, index: Int, function: Function1<*, *>): Any? {
        return (function as Function1<ULong, Any?>).invoke(longs.asULongArray()[index])
    }

    @JvmStatic
    fun invokeOnUShortElement(shorts: ShortArray, index: Int, function: Function1<*, *>): Any? {
        return (function as Function1<UShort, Any?>).invoke(shorts.asUShortArray()[index])
    }

    @JvmStatic
    fun appendAppString(application: AppApplication, resId: Int, builder: StringBuilder): String {
        // getString throws Resources.NotFoundException for an unknown resId; otherwise the builder
        // is left appended to and its full text is returned.
        builder.append(application.getString(resId))
        return builder.toString()
    }

    @JvmStatic
    fun concatWithMarker(prefix: String, marker: SimpleTypeMarker, suffix: String): StringBuilder {
        return StringBuilder(prefix)
            .append(marker)
            .append(suffix)
    }

    @JvmStatic
    fun putNewList(map: LinkedHashMap<Any?, ArrayList<Any?>>, key: Any?): ArrayList<Any?> {
        // Any list already stored under key is replaced, and the returned list is the one in the
        // map, so items added to it show up through map[key].
        val list = ArrayList<Any?>()
        map[key] = list
        return list
    }

    @JvmStatic
    fun putNewListIntoMap(map: MutableMap<Any?, ArrayList<Any?>>, key: Any?): ArrayList<Any?> {
        // Same replacement rule as putNewList; whether a null key is accepted depends on the map
        // implementation passed in.
        val list = ArrayList<Any?>()
        map[key] = list
        return list
    }

    @JvmStatic
    fun iteratorOf(
        iterable: Iterable<*>,
        iterableName: String,
        function: Function1<*, *>,
        functionName: String,
    ): Iterator<*> = iterable.iterator()

    @JvmStatic
    fun sequenceIteratorOf(
        sequence: Sequence<*>,
        sequenceName: String,
        function: Function1<*, *>,
        functionName: String,
    ): Iterator<*> = sequence.iterator()

    @JvmStatic
    fun throwNoImpl(): KotlinNothingValueException {
        // noImpl is typed Nothing, so every call ends by throwing.
        noImpl()
        return KotlinNothingValueException()
    }

    @JvmStatic
    fun childFqName(identifier: String, parent: FqName, expression: String): FqName {
        // Appends one segment: parent a.b with identifier c yields a.b.c.
        return parent.child(Name.identifier(identifier))
    }

    @JvmStatic
    fun logConcatenated(value: Int, prefix: String, middle: String, suffix: String, tag: String) {
        // Order is prefix, value, middle, suffix: value 5 with "n=", "," and "ok" logs "n=5,ok".
        val message = StringBuilder(prefix)
            .append(value)
            .append(middle)
            .append(suffix)
            .toString()
        LogUtil.e(tag, message)
    }

    @JvmStatic
    fun appendAndLog(value: Int, tag: String, builder: StringBuilder) {
        // The builder keeps the appended value, so a reused builder logs its growing text each
        // time.
        builder.append(value)
        LogUtil.e(tag, builder.toString())
    }

    @JvmStatic
    fun appendOriginalVipToView(ex: EX, builder: StringBuilder, view: TextView) {
        builder.append(ex.originalVip)
        view.text = builder.toString()
    }

    // Releases the resource by the means its type offers; a null argument is rejected.
    @JvmStatic
    @Throws(Exception::class)
    fun closeResource(closeable: AutoCloseable?) {
        // Branches are tested top to bottom and the first matching type wins; null matches none
        // and gets an IllegalArgumentException with no message.
        when (closeable) {
            is AutoCloseable -> closeable.close()
            is ExecutorService -> {
                if (closeable === ForkJoinPool.commonPool()) return
                val terminated = closeable.isTerminated
                if (terminated) return
                closeable.shutdown()
                var interrupted = false
                var terminatedAfterShutdown = terminated
                while (!terminatedAfterShutdown) {
                    try {
                        terminatedAfterShutdown =
                            closeable.awaitTermination(1, TimeUnit.DAYS)
                    } catch (_: InterruptedException) {
                        if (!interrupted) {
                            interrupted = true
                            closeable.shutdownNow()
                        }
                    }
                }
                if (interrupted) {
                    Thread.currentThread().interrupt()
                }
            }
            is TypedArray -> closeable.recycle()
            is MediaMetadataRetriever -> closeable.release()
            is MediaDrm -> closeable.release()
            else -> throw IllegalArgumentException()
        }
    }

    @JvmStatic
    fun appendClassNames(
        type: Class<*>,
        builder: StringBuilder,
        separator: String,
        element: JsonElement,
        suffix: String,
    ) {
        // A null simple name, as for anonymous classes, is appended as "null"; the element's
        // runtime class is used, so a subclass name appears rather than JsonElement.
        builder
            .append(type.kotlin.simpleName)
            .append(separator)
            .append(element::class.simpleName)
            .append(suffix)
    }

    @JvmStatic
    fun logExceptionMessage(exception: Exception, builder: StringBuilder, tag: String) {
        // A null message is appended as the text "null".
        builder.append(exception.message)
        LogUtil.e(tag, builder.toString())
    }

    @JvmStatic
    fun addAllToSet(set: HashSet<String>, first: String, second: String, third: String, fourth: String) {
        // Duplicates collapse, so the set grows by between zero and four entries.
        set.add(first)
        set.add(second)
        set.add(third)
        set.add(fourth)
    }

    @JvmStatic
    fun getBooleanFlag(field: Flags.BooleanFlagField, index: Int, expression: String): Boolean {
        return field[index]
    }

    /** Closes the dialog the user answered and returns the H5 base URL its page opens under. */
    @JvmStatic
    fun h5BaseUrl(dialog: Dialog): String {
        dialog.dismiss()
        return LoginLogic.getInitH5()
    }

    /** Closes the dialog the user answered and returns an empty builder for buildH5Url. */
    @JvmStatic
    fun h5UrlBuilder(dialog: Dialog): StringBuilder {
        dialog.dismiss()
        return StringBuilder()
    }

    /** The H5 base URL followed by the page, appended to the builder. */
    @JvmStatic
    fun buildH5Url(builder: StringBuilder, page: String): String =
        builder.append(LoginLogic.getInitH5()).append(page).toString()

    /**
     * Plain concatenation with no separator inserted: "a/" and "b" give "a/b", but "a" and "b"
     * give "ab".
     */
    @JvmStatic
    fun joinUrl(base: String, page: String): String = base + page

    /** Attaches the user-info request ("user/inf"). */
    @JvmStatic
    fun applyUserInfoApi(request: PostRequest): HttpRequest {
        return request.api(InfApi())
    }

    /** Sends the event with the current time as the given callback parameter. */
    @JvmStatic
    fun trackAdjustEvent(event: AdjustEvent, key: String, tracked: AdjustEvent) {
        event.addCallbackParameter(key, IMTimeUtils.formatSystemTime())
        Adjust.trackEvent(tracked)
    }

    @JvmStatic
    fun logValue(prefix: String, value: Any?, tag: String) {
        // Template conversion turns a null value into "null": "x=" with null logs "x=null".
        LogUtil.e(tag, prefix + value)
    }

    @JvmStatic
    fun logValue(value: Number, prefix: String, tag: String) {
        // A call with a number first and two strings selects this overload; a string first selects
        // the one above.
        LogUtil.e(tag, prefix + value)
    }
}
