/*
 * Formats millisecond timestamps as date and time text in the China locale and the device's time
 * zone. Every public method builds its text through format or a new SimpleDateFormat.
 * getTimeShowString picks a chat-style label by comparing the timestamp with the current calendar
 * day.
 */
package com.garridex.xiaoshi.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 时间格式化，参数均为毫秒
 */
public class TimeUtil {
    private static String format(long ms, String pattern) {
        // A new formatter is made on every call, because SimpleDateFormat is not safe to share
        // across threads.
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(ms));
    }

    public static String convertAllTime(long ms) {
        return format(ms, "yyyy-MM-dd HH:mm:ss");
    }

    public static String convertMiddleTime(long ms) {
        return format(ms, "yyyy-MM-dd HH:mm");
    }

    public static String convertShortTime(long ms) {
        return format(ms, "yyyy-MM-dd");
    }

    public static String convertShortTime2(long ms) {
        return format(ms, "yyyy.MM.dd");
    }

    public static String convertHHTime(long ms) {
        return format(ms, "HH:mm");
    }

    public static String convertMMddTime(long ms) {
        return format(ms, "MM-dd");
    }

    public static String convertYYYYMMTime(long ms) {
        return format(ms, "yyyy-MM");
    }

    public static String convertYYYYMMTime(String ms) {
        // Throws NumberFormatException for text that isn't a whole number.
        return convertYYYYMMTime(Long.parseLong(ms));
    }

    /** 年月，点分隔（如 2015.09），用于工作、教育经历 */
    public static String convertYYYYMMTime2(long ms) {
        return format(ms, "yyyy.MM");
    }

    public static String clanderTodatetime(Calendar calendar, String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(calendar.getTime());
    }

    /** 聊天时间：今天只显示时分，昨天显示“昨天”，今年显示月日，更早显示年月日 */
    public static String getTimeShowString(long ms, boolean abbreviate) {
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(ms);
        String hm = format(ms, "HH:mm");
        // A different year always shows the full date, so a message sent on 31 December and read
        // on 1 January is not called yesterday.
        if (now.get(Calendar.YEAR) != then.get(Calendar.YEAR)) {
            return abbreviate ? format(ms, "yyyy-MM-dd") : format(ms, "yyyy-MM-dd ") + hm;
        }
        // Both dates are in the same year, so the day-of-year difference counts calendar days, not
        // 24-hour spans: 23:50 yesterday read at 00:10 gives 1. A future time gives a negative
        // count and falls through to month-day.
        int days = now.get(Calendar.DAY_OF_YEAR) - then.get(Calendar.DAY_OF_YEAR);
        if (days == 0) return hm;
        if (days == 1) return abbreviate ? "昨天" : "昨天 " + hm;
        return abbreviate ? format(ms, "MM-dd") : format(ms, "MM-dd ") + hm;
    }

    public static long getSecondsByMilliseconds(long ms) {
        // Rounds to the nearest second: 1500 gives 2, 1499 gives 1.
        return Math.round(ms / 1000.0);
    }
}
