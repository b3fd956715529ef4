/*
 * Holds a typed payload plus sender, receiver and type strings. Values are set only in the
 * constructor and read through getters, since there are no setters.
 */
package com.gardera.daxin.vm;

public class GlobalMessage<T> {
    private String sender;
    private String receiver;
    private String type; // 消息类型，例如 "submit"、"update" 等
    /**
     * Generic payload. The constructor does no checks, so it may be null.
     */
    private T data;

    public GlobalMessage(String sender, String receiver, String type, T data) {
        this.sender = sender;
        this.receiver = receiver;
        this.type = type;
        this.data = data;
    }

    public T getData() {
        return data;
    }

    public String getReceiver() {
        return receiver;
    }

    public String getSender() {
        return sender;
    }

    public String getType() {
        return type;
    }
}
