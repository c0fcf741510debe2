package com.cymenia.cloudparking.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/** Dates of the parking screens, all "yyyy-MM-dd HH:mm:ss" as the server sends them. */
public class DateUtil {

    private static final String PATTERN = "yyyy-MM-dd HH:mm:ss";
    private static final long MINUTE = 60 * 1000L;
    private static final long DAY = 24 * 60 * MINUTE;

    private static SimpleDateFormat format() {
        return new SimpleDateFormat(PATTERN, Locale.CHINA);
    }

    private static long parse(String time) {
        try {
            return format().parse(time).getTime();
        } catch (ParseException | NullPointerException e) {
            throw new IllegalArgumentException("not a date: " + time, e);
        }
    }

    /** Now. */
    public static String getCurDateTime() {
        return format().format(new Date());
    }

    /** Today at 00:00:00. */
    public static String getTodayStart() {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return format().format(c.getTime());
    }

    /** Whether date1 is before date2. */
    public static boolean isSmallerDate(String date1, String date2) {
        return parse(date1) < parse(date2);
    }

    /**
     * The time from start to end as days, hours and minutes, e.g. "2小时15分钟", "1天0小时5分钟";
     * "0分钟" when end is not after start.
     */
    public static String getDuration(String start, String end) {
        long minutes = Math.max(0, parse(end) - parse(start)) / MINUTE;
        long days = minutes / (24 * 60);
        long hours = minutes / 60 % 24;
        StringBuilder sb = new StringBuilder();
        if (days > 0) {
            sb.append(days).append("天");
        }
        if (days > 0 || hours > 0) {
            sb.append(hours).append("小时");
        }
        return sb.append(minutes % 60).append("分钟").toString();
    }

    /** The days from start to end, a started day counting whole, e.g. "30天"; "0天" when past. */
    public static String getDayDuration(String start, String end) {
        long ms = Math.max(0, parse(end) - parse(start));
        return (ms + DAY - 1) / DAY + "天";
    }
}
