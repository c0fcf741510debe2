/*
 * Formats the current time as text, and measures the gap between two such texts as hours, minutes
 * and seconds.
 */
package com.brirolor.global.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtil {

    private static final String PATTERN = "yyyy-MM-dd HH:mm:ss";

    /** Now, as "yyyy-MM-dd HH:mm:ss". */
    public static String getCurrentTime() {
        return new SimpleDateFormat(PATTERN, Locale.CHINA).format(new Date());
    }

    /** The time between two getCurrentTime values as "HH:mm:ss"; "00:00:00" if either is unreadable. */
    public static String getDurationTime(String startTime, String endTime) {
        long seconds = 0;
        try {
            SimpleDateFormat format = new SimpleDateFormat(PATTERN, Locale.CHINA);
            // Dividing by 1000 drops the milliseconds, and a start later than the end clamps to 0.
            seconds = Math.max(0, (format.parse(endTime).getTime() - format.parse(startTime).getTime()) / 1000);
        } catch (ParseException | NullPointerException e) {
            e.printStackTrace();
        }
        // E.g. a gap of 3725 seconds gives 3725/3600 = 1, 3725/60 % 60 = 2 and 3725 % 60 = 5, so
        // "01:02:05"; hours do not wrap at 24.
        return String.format(Locale.CHINA, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }
}
