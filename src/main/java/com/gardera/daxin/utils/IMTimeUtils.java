package com.gardera.daxin.utils;

import com.gardera.daxin.ui_im.entity.DateGroupedMessage;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import io.openim.android.sdk.models.Message;

/** Time texts for chat screens: message times in Philippine time, server times and date headers in local time. */
public final class IMTimeUtils {

    /** The app's market runs on Philippine time (UTC+8). */
    private static final TimeZone PH_TIME_ZONE = TimeZone.getTimeZone("Asia/Manila");

    private IMTimeUtils() {
    }

    /** Now, as "yyyy-MM-dd HH:mm:ss" local time (the time attached to tracking events). */
    public static String formatSystemTime() {
        return format(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss", TimeZone.getDefault());
    }

    /** A message time in Philippine time: "HH:mm" today, "MM-dd HH:mm" this year, else "yyyy-MM-dd HH:mm". */
    public static String formatPhTime(long millis) {
        return formatRelative(millis, PH_TIME_ZONE);
    }

    /** A message time in local time, shaped as formatPhTime. */
    public static String formatChatTime(long millis) {
        return formatRelative(millis, TimeZone.getDefault());
    }

    /** The time of a conversation's last message: "HH:mm" today, "MM-dd" this year, else "yyyy-MM-dd"; empty for none. */
    public static String formatLastMessageTime(long millis) {
        if (millis <= 0) {
            return "";
        }
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(millis);
        if (now.get(Calendar.YEAR) != then.get(Calendar.YEAR)) {
            return format(millis, "yyyy-MM-dd", TimeZone.getDefault());
        }
        if (now.get(Calendar.DAY_OF_YEAR) != then.get(Calendar.DAY_OF_YEAR)) {
            return format(millis, "MM-dd", TimeZone.getDefault());
        }
        return format(millis, "HH:mm", TimeZone.getDefault());
    }

    /** A server timestamp (seconds or milliseconds since the epoch) in local time with the given pattern. */
    public static String formatServerToLocal(long timestamp, String pattern) {
        long millis = timestamp < 100_000_000_000L ? timestamp * 1000 : timestamp;
        return format(millis, pattern, TimeZone.getDefault());
    }

    /** Messages in send-time order under one "yyyy-MM-dd" header per local day. */
    public static List<DateGroupedMessage> groupMessagesByDate(List<Message> messages) {
        List<Message> sorted = new ArrayList<>(messages);
        sorted.sort((a, b) -> Long.compare(a.getSendTime(), b.getSendTime()));
        Map<String, List<Message>> byDay = new LinkedHashMap<>();
        for (Message message : sorted) {
            String day = format(message.getSendTime(), "yyyy-MM-dd", TimeZone.getDefault());
            byDay.computeIfAbsent(day, key -> new ArrayList<>()).add(message);
        }
        List<DateGroupedMessage> groups = new ArrayList<>();
        for (Map.Entry<String, List<Message>> entry : byDay.entrySet()) {
            groups.add(new DateGroupedMessage(entry.getKey(), entry.getValue()));
        }
        return groups;
    }

    private static String formatRelative(long millis, TimeZone zone) {
        Calendar now = Calendar.getInstance(zone);
        Calendar then = Calendar.getInstance(zone);
        then.setTimeInMillis(millis);
        if (now.get(Calendar.YEAR) != then.get(Calendar.YEAR)) {
            return format(millis, "yyyy-MM-dd HH:mm", zone);
        }
        if (now.get(Calendar.DAY_OF_YEAR) != then.get(Calendar.DAY_OF_YEAR)) {
            return format(millis, "MM-dd HH:mm", zone);
        }
        return format(millis, "HH:mm", zone);
    }

    private static String format(long millis, String pattern, TimeZone zone) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
        format.setTimeZone(zone);
        return format.format(new Date(millis));
    }
}
