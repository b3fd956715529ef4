package com.gardera.daxin.utils;

/**
 * Small log-text helpers for IM callbacks.
 */
public final class Logs {

    private Logs() {
    }

    /** Joins the parts of an error line, e.g. ("send onError:", error, "(", code, ")"). */
    public static String format(String prefix, String error, String open, int code, String close) {
        // Plain concatenation with the code in decimal, e.g. "send onError:" + "timeout" + "(" +
        // 408 + ")" gives "send onError:timeout(408)".
        return prefix + error + open + code + close;
    }

    /** Logs {@code prefix + data} at info level under {@code tag}. */
    public static void info(String prefix, String data, String tag) {
        LogUtil.i(tag, prefix + data);
    }
}
