/*
 * Wraps Timber logging behind one switch: the level methods d, i, w, e and v, the stack-trace
 * printers, System and e_log do nothing unless AppConfig.isLogEnable() returns true, while
 * e_output logs regardless. Callers pass a tag, often one of the string constants, and a plain
 * message, and getThreadName prefixes that message with the calling thread's name before it
 * reaches Timber.
 */
package com.gardera.daxin.utils;

import android.annotation.SuppressLint;

import com.gardera.daxin.other.AppConfig;

import timber.log.Timber;

/**
 * 统一日志处理
 */
public class LogUtil {

    /**
     * Tag values for callers to pass to the logging methods; they are public and not final, so any
     * code can reassign them.
     */
    public static String LOG = "log";
    public static String APP = "app";

    public static String LOGIN = "autoLogin";
    public static String MINE = "mine";
    public static String MAIN = "main";
    public static String UTILS = "utils";
    public static String INFO = "info";
    public static String TEST = "test";
    public static String DEMO = "demo";
    public static String PAY = "pay";
    public static String HTTP = "http";
    public static String IM = "im";
    public static String STOMP = "stomp";

    public static String LOG_FILE = "file";


    /**
     * Private so the class is used only through its static methods.
     */
    private LogUtil(){}

    /**
     * Goes to standard output rather than Timber, so it carries no tag and no thread-name prefix.
     */
    public static void System(String log) {
        if (AppConfig.isLogEnable()) {
            System.out.println(log);
        }
    }

    // 线程名 + "|" + 消息
    public static String getThreadName(String msg){
        // Keeps only the first whitespace-separated token of the trimmed thread name, e.g. thread
        // "pool-2-thread-1 extra" with msg "done" gives "pool-2-thread-1|done"; an empty name
        // splits to one empty token, giving "|done".
        return Thread.currentThread().getName().trim().split("\\s+")[0]
                + "|"
                + msg;
    }

    //有log功能的输出
    @SuppressLint("LogNotTimber")
    public static void d(String tag, String msg){
        if (AppConfig.isLogEnable()) {
            // Timber.tag applies to the next log call only, so tag and log are made in one
            // statement.
            Timber.tag(tag).d(getThreadName(msg));
        }
    }

    public static void d(String tag, String msg, Throwable t){
        if (AppConfig.isLogEnable()) {
            Timber.tag(tag).d(t,getThreadName(msg));
        }
    }

    public static void i(String tag, String msg){
        if (AppConfig.isLogEnable()) {
            Timber.tag(tag).i(getThreadName(msg));
        }
    }

    public static void i(String tag, String msg, Throwable t){
        if (AppConfig.isLogEnable()) {
            Timber.tag(tag).i(t,getThreadName(msg));
        }
    }

    public static void w(String tag, String msg){
        if (AppConfig.isLogEnable()) {
            Timber.tag(tag).w(getThreadName(msg));
        }
    }

    public static void w(String tag, String msg, Throwable t){
        if (AppConfig.isLogEnable()) {
            Timber.tag(tag).w(t,getThreadName(msg));
        }
    }

    public static void e(String tag, String msg){
        if (AppConfig.isLogEnable()) {
            Timber.tag(tag).e(getThreadName(msg));
        }
    }

    public static void e(String tag, String msg, Throwable t){
        if (AppConfig.isLogEnable()) {
            Timber.tag(tag).e(t,getThreadName(msg));
        }
    }

    /**
     * Prints to standard error through the exception itself, bypassing Timber, the tag and the
     * thread prefix.
     */
    public static void printException(Exception e) {
        if (AppConfig.isLogEnable()) {
            e.printStackTrace();
        }
    }


    public static void printException(Throwable t) {
        if (AppConfig.isLogEnable()) {
            t.printStackTrace();
        }
    }

    public static void v(String tag, String msg){
        if (AppConfig.isLogEnable()) {
            Timber.tag(tag).v(getThreadName(msg));
        }
    }

    public static void v(String tag, String msg, Throwable t){
        if (AppConfig.isLogEnable()) {
            Timber.tag(tag).v(t,getThreadName(msg));
        }
    }

    /**
     * Logs only the throwable with no message, so no thread-name prefix is added.
     */
    public static void w(String tag, Throwable t){
        if (AppConfig.isLogEnable()) {
            Timber.tag(tag).w(t);
        }
    }

    //无条件打印在终端输出
    public static void e_output(String tag, String msg){
        // No isLogEnable check, so this logs whenever a Timber tree is planted, even with logging
        // switched off.
        Timber.tag(tag).e(getThreadName(msg));
    }

    //根据配置条件打印在终端输出
    public static void e_log(String tag, String msg){
        if (AppConfig.isLogEnable()) {
            Timber.tag(tag).e(getThreadName(msg));
        }
    }

    //线程名
    public static String getThreadName(){
        // The same thread-name token getThreadName(msg) uses as its prefix, without the separator
        // or message.
        return Thread.currentThread().getName().trim().split("\\s+")[0];
    }
}
