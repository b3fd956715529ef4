package com.gardera.daxin.ui_im.bean;

import java.util.Objects;

/**
 * An EventBus event: a type key that subscribers switch on, and the data that goes with it. Two events with the
 * same type and data are equal, so a sticky event can be removed with an equal one.
 */
public class MessageEvent<T> {

    private final String type;
    private final T data;

    public MessageEvent(String type, T data) {
        this.type = type;
        this.data = data;
    }

    public String getType() {
        return type;
    }

    public T getData() {
        return data;
    }

    @Override
    public boolean equals(Object o) {
        // instanceof also rejects null. The type argument is not checked, so equality rests only
        // on type and data.
        if (!(o instanceof MessageEvent)) {
            return false;
        }
        MessageEvent<?> other = (MessageEvent<?>) o;
        return Objects.equals(type, other.type) && Objects.equals(data, other.data);
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals, so equal events give the same hash.
        return Objects.hash(type, data);
    }
}
