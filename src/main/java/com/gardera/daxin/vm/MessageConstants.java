/*
 * String constants for the sender, receiver and type fields of GlobalMessage, so callers share one
 * spelling instead of literals.
 */
package com.gardera.daxin.vm;

/**
 * 消息常量类，用于替代魔法值，规范消息中涉及的各个字段
 */
public class MessageConstants {
    // 消息发送者常量
    public static final String SENDER_LEVEL1 = "level1";
    public static final String SENDER_LEVEL2 = "level2";
    public static final String SENDER_LEVEL3 = "level3";
    public static final String SENDER_ACTIVITY = "activity";

    // 消息接收者常量
    public static final String RECEIVER_ALL = "all";
    /**
     * Receiver values reuse the sender strings, so a level or activity name compares equal whether
     * it appears as sender or receiver.
     */
    public static final String RECEIVER_LEVEL1 = "level1";
    public static final String RECEIVER_LEVEL2 = "level2";
    public static final String RECEIVER_LEVEL3 = "level3";
    public static final String RECEIVER_ACTIVITY = "activity";

    // 消息类型常量
    public static final String TYPE_SUBMIT = "submit";
    public static final String TYPE_UPDATE = "update";
    public static final String TYPE_REFRESH = "refresh";
}
