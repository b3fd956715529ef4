/*
 * Extracts an OpenIM Message's send time as a long, usable as a sort or grouping key; non-Message
 * input throws ClassCastException.
 */
package com.gardera.daxin.utils;

import io.openim.android.sdk.models.Message;

import java.util.function.ToLongFunction;

public final class MessageSendTimeFunction implements ToLongFunction {
    @Override // java.util.function.ToLongFunction
    public final long applyAsLong(Object obj) {
        return ((Message) obj).getSendTime();
    }
}
