package com.gardera.daxin.ui_im.activity.chat;

import io.openim.android.sdk.models.Message;

import java.util.function.Predicate;

/**
 * The type that value must hold depends on kind. It is a Message for 0 and a String for anything
 * else, and a mismatch throws ClassCastException in test.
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
            case 0: return ChatDescActivity.lambda$updateMessageReadStatus$145((Message) value, (Message) obj);
            default: return ChatDescActivity.lambda$onUpComingMessage$203((String) value, (Message) obj);
        }
    }
}
