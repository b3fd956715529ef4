package com.gardera.daxin.ui_im.activity.chat;

import io.openim.android.sdk.models.Message;

import java.util.function.Predicate;

/**
 * Matches messages by clientMsgID. The type that value must hold depends on kind: a Message for 0
 * (same message) and a String id for anything else, and a mismatch throws ClassCastException in
 * test.
 */
public final class MessageFilter implements Predicate {
    // 1. declare the selector and the captured value
    public final int kind;
    public final Object value;

    // 2. the constructor stores them
    public MessageFilter(Object value, int kind) {
        this.kind = kind;
        this.value = value;
    }

    // 3. pass them to the lambda body chosen by the selector
    @Override
    public final boolean test(Object obj) {
        switch (kind) {
            case 0: return ChatDescActivity.isSameMessage((Message) value, (Message) obj);
            default: return ChatDescActivity.matchesMessageId((String) value, (Message) obj);
        }
    }
}
