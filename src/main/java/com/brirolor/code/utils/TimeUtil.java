/*
 * Formats a date as year-month-day and 24-hour hour:minute in the default time zone. A new
 * formatter is made on each call, so calls from several threads never share one.
 */
package com.brirolor.code.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtil {

    /** e.g. "2019-05-01 08:30". */
    public static String dateToyyyy_MM_dd_HH_mm(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(date);
    }
}
